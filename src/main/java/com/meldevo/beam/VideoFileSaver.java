/*
 * TimerTask that copies a recorded video into the device's public Movies folder under the same
 * file name. It then registers the copy with the media scanner under a MIME type taken from its
 * extension, shows a success toast, and deletes the source. On an I/O error it shows an error
 * dialog instead.
 */
package com.meldevo.beam;

import android.os.Environment;

import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.GalleryHelper;
import com.technologyservices.cme.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

class VideoFileSaver extends TimerTask
{
  private final String filePath;
  private final VideoShareActivity activity;
  
  public VideoFileSaver(VideoShareActivity videoCallActivity, String path)
  {
    this.activity = videoCallActivity;
    this.filePath = path;
  }
  
  // Copies the video into the public Movies folder and removes the source file.
  public void run()
  {
    File sourceFile = new File(this.filePath);
    File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    File targetFile = new File(moviesDir, sourceFile.getName());
    try
    {
      // mkdirs returns false if the folder already exists and its result is ignored. A real
      // failure shows up as an IOException when the output stream opens.
      moviesDir.mkdirs();
      InputStream input = new FileInputStream(sourceFile);
      OutputStream output = new FileOutputStream(targetFile);
      byte[] buffer = new byte[8192];
      int count;
      // read returns -1 at end of file. Only count bytes of each 8 KB chunk are written, so a
      // short final read adds no stale bytes.
      while ((count = input.read(buffer)) != -1)
        output.write(buffer, 0, count);
      input.close();
      output.close();
      String mimeType = ActivityTracker.getMimeTypeFromExtension(ActivityTracker.getFileExtension(targetFile.getAbsolutePath()));
      GalleryHelper.scan(this.activity, targetFile.getAbsolutePath(), mimeType);
      ActivityTracker.showToastMessage(this.activity, this.activity.getString(R.string.dialog_store_video_success), true, true);
      // Reached only after the copy, scan and toast all ran. Any IOException jumps to the catch
      // and leaves the source file in place.
      sourceFile.delete();
    }
    catch (IOException e)
    {
      ActivityTracker.showDialog(this.activity.getString(R.string.dialog_info),
          this.activity.getString(R.string.dialog_store_file_error));
    }
  }
}
