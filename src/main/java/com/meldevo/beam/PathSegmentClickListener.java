/*
 * Dialog handler for path segments: the chosen index sets how many segments are joined, and the
 * browser moves there unless that path is already the current one.
 */
package com.meldevo.beam;

import android.content.DialogInterface;

class PathSegmentClickListener implements DialogInterface.OnClickListener {
      final String[] segments;
      final FileBrowser2Activity activity;

   PathSegmentClickListener(FileBrowser2Activity activity, String[] segments) {
      this.activity = activity;
      this.segments = segments;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      String path = this.segments[0];

      // Example: segments {"root", "a", "b"} with which 2 builds "root/a/b", and which 0 gives
      // just "root".
      for(int index = 1; index <= which; ++index) {
         path = path + "/" + this.segments[index];
      }

      // Comparing against the last pathTrack entry stops a duplicate of the shown directory from
      // being pushed.
      if (!path.equals(this.activity.pathTrack.get(this.activity.pathTrack.size() - 1))) {
         this.activity.pathTrack.add(path);
         this.activity.loadGridView(path, true);
      }

   }
}
