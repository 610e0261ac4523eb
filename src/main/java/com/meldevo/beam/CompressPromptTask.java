package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.meldevo.beam.dialog.DialogHelper;
import com.technologyservices.cme.R;

import java.io.File;

/**
 * Waits in the background for a file to stop growing, then asks whether to compress it. params[0]
 * is the file path, and params[1] is a Boolean that picks the preselected choice.
 */
class CompressPromptTask extends AsyncTask {
    final PreviewFragment owner;

    boolean compressByDefault;
    Context context;
    long fileSize;
    ProgressDialog progressDialog;
    long startTime;
    final int timeoutMs;

    CompressPromptTask(PreviewFragment fragment) {
        owner = fragment;
        // Caps the wait on an empty file only; a file whose length keeps changing is waited on
        // past this limit.
        timeoutMs = 10000;
        fileSize = 0;
        context = owner.getContext();
        progressDialog = new ProgressDialog(context);
        // The clock starts at construction, not at execute, so any delay before execute counts
        // against the timeout.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return waitForFileSize(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showCompressDialog((Void) result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Style 0 is the spinner style.
        progressDialog.setProgressStyle(0);
        progressDialog.setMessage(owner.getString(R.string.dialog_wait));
        progressDialog.show();
    }

    protected Void waitForFileSize(Object... params) {
        // poll until the file size stops changing; an empty file is waited on for up to timeoutMs
        compressByDefault = (Boolean) params[1];
        fileSize = (new File((String) params[0])).length();
        // A file still empty when the timeout passes is reported with size 0.
        while ((fileSize != (new File((String) params[0])).length()) || ((fileSize == 0) && (System.currentTimeMillis() - startTime < timeoutMs))) {
            fileSize = (new File((String) params[0])).length();
        }
        return null;
    }

    protected void showCompressDialog(Void result) {
        progressDialog.dismiss();
        String formattedFileSize = UiCommons.formatFileSize(fileSize);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(DialogHelper.buildTitleSpannableFromResources(context, R.string.dialog_info, 0));
        builder.setMessage(String.format(context.getString(R.string.beamdialog_compress_file_msg), formattedFileSize));
        // Index 0 is compress and index 1 is keep; CompressChoiceListener relies on this order.
        RadioButton[] rbs = new RadioButton[2];
        String[] labels = {context.getString(R.string.beamdialog_imageshare_compress_file),
                String.format(context.getString(R.string.beamdialog_compress_file_keep), formattedFileSize)};
        RadioGroup rg = new RadioGroup(context);
        for (int i = 0; i < 2; i++) {
            rbs[i] = new RadioButton(context);
            rg.addView(rbs[i]);
            rbs[i].setText(labels[i]);
        }
        if (compressByDefault) {
            rbs[0].setChecked(true);
        } else {
            rbs[1].setChecked(true);
        }
        rg.setOrientation(RadioGroup.VERTICAL);
        CheckBox cb = new CheckBox(context);
        cb.setText(String.format(context.getString(R.string.beamdialog_default_action), formattedFileSize));
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(0, 0, 10, 0);
        rg.setPadding(0, 10, 0, 10);
        ll.addView(rg);
        ll.addView(cb);
        builder.setView(ll);
        // Not cancelable, so the dialog closes only through OK or Cancel.
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.dialog_ok), new CompressChoiceListener(
                this, rg, rbs, cb));
        builder.setNegativeButton(context.getString(R.string.dialog_cancel), new CompressCancelListener(this));
        builder.show();
        super.onPostExecute(result);
    }
}
