/*
 * Long-press handler that passes the path, name, date and description of a type-11 entry to
 * showPicturePreview.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;

class FileItemLongClickListener implements AdapterView.OnItemLongClickListener {
      final FileBrowser2Activity activity;

   FileItemLongClickListener(FileBrowser2Activity activity) {
      this.activity = activity;
   }

   @Override
   public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
      BeamFile file = this.activity.itemList.get(position);
      if (file.getType() == 11) {
         this.activity.showPicturePreview(this.activity.getApplication().getApplicationContext(), file.getPath(), file.getName(), file.getDate(), file.getDescription());
         // It returns true, consuming the press, only for type-11 entries; for other entries it
         // returns false, so other long-press handling can run.
         return true;
      }

      return false;
   }
}
