/*
 * Provides null-tolerant checks for emptiness and for string equality.
 */
package com.galvano.platform.common.utils;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
    /** null, an empty text, collection or map. */
    public static boolean isEmpty(Object object) {
        if (object == null) return true;
        if (object instanceof CharSequence) return ((CharSequence) object).length() == 0;
        if (object instanceof Collection) return ((Collection<?>) object).isEmpty();
        if (object instanceof Map) return ((Map<?, ?>) object).isEmpty();
        // Any other object, even an empty array, counts as non-empty.
        return false;
    }

    public static boolean isEquals(String a, String b) {
        // Two nulls are equal; null and any string are not.
        return a == null ? b == null : a.equals(b);
    }
}
