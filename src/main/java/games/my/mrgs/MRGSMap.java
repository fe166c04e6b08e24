package games.my.mrgs;

import java.util.HashMap;

/**
 * Map of String keys to Object values, such as billing post params. Nested maps are MRGSMap too.
 */
public class MRGSMap extends HashMap<String, Object> {
}
