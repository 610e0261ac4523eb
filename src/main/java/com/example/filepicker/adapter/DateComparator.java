/*
 * Orders FileItems by modification date for FileAdapter.sortByDate; the dates are String
 * timestamps, compared with String.compareTo.
 */
package com.example.filepicker.adapter;

import java.util.Comparator;

import com.example.filepicker.adapter.items.FileItem;

class DateComparator implements Comparator {
    final FileAdapter adapter;

    DateComparator(FileAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Casts both arguments to FileItem, so any other element type throws ClassCastException.
        return compareByDate((FileItem) o1, (FileItem) o2);
    }

    public int compareByDate(FileItem o1, FileItem o2) {
        return o1.getDateModified().compareTo(o2.getDateModified());

    }
}
