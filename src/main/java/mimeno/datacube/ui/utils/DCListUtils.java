/*
 * Treats a null list and an empty list alike as empty.
 */
package mimeno.datacube.ui.utils;

import java.util.List;

public class DCListUtils {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
