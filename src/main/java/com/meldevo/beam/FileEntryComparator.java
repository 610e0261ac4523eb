/*
 * Orders FileEntry items by type, higher type first, then by name ignoring case.
 */
package com.meldevo.beam;

import java.util.Comparator;

//Compares file name/ directories
class FileEntryComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        return compareEntries((FileEntry) obj1, (FileEntry) obj2);
    }

    public int compareEntries(FileEntry obj1, FileEntry obj2) {
        // Example: a type-1 entry against a type-2 entry gives 2 - 1 = 1, so the type-1 entry
        // sorts after.
        if (obj1.type != obj2.type)
            return obj2.type - obj1.type;

        // A null name on the first entry always makes it sort as smaller.
        return obj1.name != null ? obj1.name.compareToIgnoreCase(obj2.name) : -1;
    }
}
