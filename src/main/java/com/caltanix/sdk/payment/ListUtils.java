package com.caltanix.sdk.payment;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class ListUtils {
    /** Removes null and empty strings from the list itself; a null list is left as it is. */
    public static void removeEmptyStrings(List<String> list) {
        if (list == null) {
            return;
        }
        // Removing through the iterator avoids ConcurrentModificationException. The list must
        // allow removal, because an unmodifiable list throws UnsupportedOperationException.
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (TextUtils.isEmpty(iterator.next())) {
                iterator.remove();
            }
        }
    }
}
