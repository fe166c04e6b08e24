/*
 * Null-safe check that treats null and the empty string alike.
 */
package games.my.mrgs.utils;

public final class MRGSStringUtils {

    private MRGSStringUtils() { }

    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }
}
