/*
 * Runs ImageCompressor.compressAll on AsyncTask's background thread, using the context, items,
 * options and listener given to the constructor. The listener's callbacks therefore arrive on that
 * background thread rather than the UI thread, and the task produces no result.
 */
package com.example.filepicker.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.example.filepicker.PickerConfig;
import com.example.filepicker.adapter.items.FileItem;
import com.example.filepicker.callback.ItemListener;

import java.util.ArrayList;

class CompressTask extends AsyncTask<Void,Void,Void> {



    private PickerConfig options;
    private Context context;
    private ItemListener callback;
    private ArrayList<FileItem> files;

    public CompressTask(Context context, ArrayList<FileItem> items, PickerConfig options, ItemListener listener) {
        this.context = context;
        this.files = items;
        this.options = options;
        this.callback = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        ImageCompressor.compressAll(context, files, options, callback);

        return null;
    }
}
