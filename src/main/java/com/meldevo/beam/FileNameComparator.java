/*
 * Case-insensitive comparator on BeamFile names. Order 0 sorts ascending and any other value swaps
 * the operands to sort descending, so "apple" comes before "Banana" only in order 0.
 */
package com.meldevo.beam;

import java.util.Comparator;

class FileNameComparator implements Comparator {
      final FileBrowser2Activity activity;
      final int order;

   FileNameComparator(FileBrowser2Activity activity, int order) {
      this.activity = activity;
      this.order = order;
   }

   @Override
   public int compare(Object first, Object second) {
      return this.compareNames((BeamFile) first, (BeamFile) second);
   }

   public int compareNames(BeamFile first, BeamFile second) {
      return this.order == 0 ? first.getName().compareToIgnoreCase(second.getName()) : second.getName().compareToIgnoreCase(first.getName());
   }
}
