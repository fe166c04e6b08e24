package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

public final class MapUtils {

    private MapUtils() { }

    /**
     * The value stored under the key, or defaultValue where the key is missing or holds null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(MRGSMap map, String key, T defaultValue) {
        Object value = map.get(key);
        return value != null ? (T) value : defaultValue;
    }
}
