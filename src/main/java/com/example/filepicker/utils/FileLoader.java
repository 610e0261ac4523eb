/*
 * Loads the media list for a PickerConfig in the background with MediaQueries and caches the last
 * result. A restarted loader then redelivers the cached list without querying again.
 * onStartLoading delivers the cache or forces a load. deliverResult and onCanceled cast the raw
 * Object and hand it to setResult and cancelResult. releaseFiles does nothing here; a subclass can
 * override it to free a list that has been replaced or discarded.
 */
package com.example.filepicker.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.example.filepicker.PickerConfig;
import com.example.filepicker.adapter.items.FileItem;

import java.util.List;

public class FileLoader extends AsyncTaskLoader{
    private PickerConfig options;
    private List<FileItem> files;

    public FileLoader(Context context, PickerConfig options) {
        super(context);
        this.options = options;
    }

    public List<FileItem> loadFiles(){
        return MediaQueries.queryMedia(getContext(), options);
    }

    public void setResult(List<FileItem> files){
        if (isReset() && files != null) {
            releaseFiles(files);
        }
        // The previous list is released only after the new list is stored and, if the loader is
        // started, delivered. A list is therefore never released while it is still the current
        // result.
        List<FileItem> oldFiles = this.files;
        this.files = files;
        if (isStarted()) {
            super.deliverResult(files);
        }
        if (oldFiles != null) {
            releaseFiles(oldFiles);
        }
    }

    @Override
    protected void onStartLoading() {
        if(files != null) {
            setResult(files);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    public void cancelResult(List<FileItem> data) {
        super.onCanceled(data);
        releaseFiles(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any load still in flight before the cached list is released and cleared.
        onStopLoading();

        if (files != null) {
            releaseFiles(files);
            files = null;
        }
    }

    @Override
    public void deliverResult(Object data) {
        setResult((List<FileItem>) data);
    }

    @Override
    public void onCanceled(Object data) {
        cancelResult((List<FileItem>) data);
    }


    @Override
    public Object loadInBackground() {
        return loadFiles();
    }

     protected void releaseFiles(List<FileItem> files){
     }
}
