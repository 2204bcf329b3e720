/*
 * Converts between integer priority codes and the short text tokens stored for them, in both
 * directions; any value outside the four known ones collapses to NO, so toInteger(toString(7))
 * gives 0.
 */
package de.dorrotix.jHelper.WFFile;

public class Priority {
    public static final int NO = 0;
    private static final String HIGH_STR = "hoch";
    private static final String NO_STR = "";
    public static final int HIGH = 1;
    public static final int DEADLINE = 2;
    private static final String DEADLINE_STR = "frist";
    public static final int RIGHT_NOW = 3;
    private static final String RIGHT_NOW_STR = "msg";

    public static String toString(int priority) {
        switch (priority) {
            // Unknown codes, including negatives, share the NO branch and yield the empty token.
            default:
            case NO:
                return NO_STR;
            case HIGH:
                return HIGH_STR;
            case DEADLINE:
                return DEADLINE_STR;
            case RIGHT_NOW:
                return RIGHT_NOW_STR;
        }
    }

    public static int toInteger(String prioStr) {
        // A null argument makes this string switch throw NullPointerException; any unrecognised
        // token returns NO.
        switch (prioStr) {
            case NO_STR:
            default:
                return NO;
            case HIGH_STR:
                return HIGH;
            case DEADLINE_STR:
                return DEADLINE;
            case RIGHT_NOW_STR:
                return RIGHT_NOW;
        }
    }
}
