package kd.epm.eb.common.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe checks of collections and maps.
 */
public class CollectionUtils {

    /**
     * True when the collection is null or holds nothing.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True when the collection holds something.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        // Also false for null.
        return !isEmpty(collection);
    }

    /**
     * True when the map is null or holds nothing.
     */
    public static boolean isEmpty(Map<?, ?> map) {
        // Same rule as for collections: null and empty both count as empty.
        return map == null || map.isEmpty();
    }
}
