/*
 * Orders FileItems by name, ignoring case, for FileAdapter.sortByName; for example, "apple" sorts
 * before "Banana".
 */
package com.example.filepicker.adapter;

import java.util.Comparator;

import com.example.filepicker.adapter.items.FileItem;

class NameComparator implements Comparator {
    final FileAdapter adapter;

    NameComparator(FileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Casts both arguments to FileItem, so other element types throw ClassCastException.
        return compareByName((FileItem) o1, (FileItem) o2);
    }

    public int compareByName(FileItem o1, FileItem o2) {
        return o1.getName().compareToIgnoreCase(o2.getName());

    }
}
