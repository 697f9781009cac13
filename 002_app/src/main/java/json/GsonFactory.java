/*
 * Builds Gson instances that write booleans as 1 or 0 and dates as UTC text in the pattern
 * yyyy-MM-dd HH:mm:ss.
 */
package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * Returns a new Gson instance each time it's called.
 */
public class GsonFactory {
    
    public static Gson createGson() {
        return buildGson("yyyy-MM-dd HH:mm:ss", "UTC");
    }
    
    /**
     * rawOffset is handed to DateAdapter as a time zone name, so it must be a zone ID such as UTC.
     */
    private static Gson buildGson(String dateFormat, String rawOffset) {
        BooleanAdapter boolAdapter = new BooleanAdapter();
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Boolean.class, boolAdapter);
        builder.registerTypeAdapter(boolean.class, boolAdapter);
        builder.registerTypeAdapter(Date.class, new DateAdapter(dateFormat, rawOffset));
        return builder.create();
    }

}
