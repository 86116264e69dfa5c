/*
 * Small helpers that always hand back a list the caller can grow.
 */
package py.com.datapar.maestro.lib.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XList {

    /**
     * A new modifiable list of the given items.
     */
    @SafeVarargs
    public static <T> List<T> toList(T... items) {
        // Copying makes the list resizable, unlike a bare Arrays.asList.
        return new ArrayList<>(Arrays.asList(items));
    }

    public static <T> List<T> createIfNull(List<T> list) {
        // Returns the same list when it is not null.
        return list == null ? new ArrayList<>() : list;
    }
}
