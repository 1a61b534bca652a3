package kd.epm.eb.common.utils;

/**
 * Conversions of ids, where 0 stands for no id.
 */
public class IDUtils {

    /**
     * The id as a Long, from a number or a string; null gives 0.
     */
    public static Long toLong(Object id) {
        if (id == null) {
            return 0L;
        }
        if (id instanceof Number) {
            // A fractional number is cut: 12.9 gives 12.
            return ((Number) id).longValue();
        }
        // Surrounding blanks are trimmed. A non-numeric string throws NumberFormatException.
        return Long.parseLong(id.toString().trim());
    }

    /**
     * True when the id is set, that is, not 0.
     */
    public static boolean isNotNull(long id) {
        return id != 0L;
    }
}
