/*
 * Tap handler for the file browser grid. Tapping a plain entry toggles its selection and check
 * mark; tapping an entry that opens pushes its path onto pathTrack and reloads the grid there. Any
 * exception is printed and swallowed.
 */
package com.meldevo.beam;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

class FileItemClickListener implements AdapterView.OnItemClickListener {
      final FileBrowser2Activity activity;

   FileItemClickListener(FileBrowser2Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
      try {
         // Any manual tap turns off automatic entering.
         this.activity.autoEnterEnabled = false;
         BeamFile file = this.activity.itemList.get(position);
         // Entries of type 1000, or with a subfileCount of zero or more, are navigated into
         // instead of selected.
         if (file.getType() != 1000 && file.subfileCount <= -1) {
            boolean selected = this.activity.isSelected(file);
            Log.log("FileBrowser2Activity", " :  isBeamSelected = " + selected);
            ImageView checkedView = (ImageView) itemView.findViewById(R.id.file_browser_2_checked);
            if (selected) {
               checkedView.setVisibility(View.GONE);
               this.activity.removeSelectedItem(file);
            } else {
               this.activity.addSelectedItem(file, checkedView);
               checkedView.setVisibility(View.VISIBLE);
            }

            this.activity.loadedItemList.set(position, file);
            this.activity.selectedItems.size();
         } else {
            // The path is pushed before loading, so the last element of pathTrack names the
            // directory being shown, which PathSegmentClickListener relies on.
            this.activity.pathTrack.add(file.getFilePath());
            this.activity.justSelectedBeamFile = file;
            this.activity.loadGridView(file.getFilePath(), true);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
