/*
 * File-name filter for the file browser that keeps a file when its MIME type, looked up from the
 * name, fits the activity's current fileType. Type 11 keeps images, 12 audio or ogg, 13 video or
 * ogg, and 14 any of these; any other fileType keeps every file whose MIME type is known.
 */
package com.meldevo.beam;

import com.meldevo.portal.controllers.ActivityTracker;

import java.io.File;
import java.io.FilenameFilter;

class MediaTypeFileFilter implements FilenameFilter {
      final FileBrowser2Activity activity;

   MediaTypeFileFilter(FileBrowser2Activity activity) {
      this.activity = activity;
   }

   @Override
   public boolean accept(File dir, String name) {
      String mimeType = ActivityTracker.getMimeType(name);
      // A name with no MIME type is rejected whatever the fileType is.
      if (mimeType == null) {
         return false;
      } else {
         switch(this.activity.fileType) {
         case 11:
            if (!mimeType.toLowerCase().contains("image")) {
               return false;
            }
            break;
         case 12:
            // Matching uses substrings of the lower-cased type, so "application/ogg" passes here
            // and also in case 13.
            if (!mimeType.toLowerCase().contains("audio") && !mimeType.toLowerCase().contains("ogg")) {
               return false;
            }
            break;
         case 13:
            if (!mimeType.toLowerCase().contains("video") && !mimeType.toLowerCase().contains("ogg")) {
               return false;
            }
            break;
         case 14:
            if (!mimeType.toLowerCase().contains("image") && !mimeType.toLowerCase().contains("video") && !mimeType.toLowerCase().contains("audio") && !mimeType.toLowerCase().contains("ogg")) {
               return false;
            }
         }

         return true;
      }
   }
}
