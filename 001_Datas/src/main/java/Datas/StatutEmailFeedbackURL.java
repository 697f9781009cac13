/*
 * Integer codes for email feedback events: read, clicked, unsubscribe.
 */
package Datas;

public class StatutEmailFeedbackURL {

    public static final int mailRead = 1000;
    public static final int mailClicked = 1001;
    public static final int mailUnsubscribe = 1002;

}
