/*
 * Media scanner client that asks for one path to be scanned once the activity's connection is up.
 */
package com.meldevo.beam;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener implements MediaScannerConnection.MediaScannerConnectionClient {
    final FileTransferActivity activity;
    final String path;

    MediaScanListener(FileTransferActivity activity, String path) {
      this.activity = activity;
      this.path = path;
    }

    @Override
    public void onMediaScannerConnected() {
      activity.mediaScanner.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
      // Other paths' completions are ignored. The connection stays open until this file's scan
      // finishes.
      if (path.equals(this.path)) {
          activity.mediaScanner.disconnect();
      }
    }
  }
