/*
 * Holds two strings that start null and are set by package-private setters. Each setter returns
 * the same instance, so calls can be chained.
 */
package Datas;

/**
 * Simple pair of strings.
 */
public class TextPair {

    private String first;
    private String second;

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    TextPair withFirst(String first) {
        this.first = first;
        return this;
    }

    TextPair withSecond(String second) {
        this.second = second;
        return this;
    }
}
