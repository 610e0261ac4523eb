/*
 * Shows media in a full-screen dialog as one horizontal row and reports choices to a FilePicker
 * callback. onCreate reads the PickerConfig from the arguments, builds the adapter over fileItems
 * and starts loader 0. onCreateView inflates the layout and attaches that adapter, except for
 * audio. Each loader result refills fileItems; the adapter is then notified, the empty text is
 * updated and the loading dialog opened in onAttach is closed. Tapping an item selects it and
 * passes the adapter's whole selection to the callback, and the other PickerCallback methods
 * forward straight to it.
 */
package com.example.filepicker.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.filepicker.FilePicker;
import com.example.filepicker.PickerConfig;
import com.technologyservices.cme.R;
import com.example.filepicker.adapter.FileAdapter;
import com.example.filepicker.adapter.items.FileItem;
import com.example.filepicker.callback.PickerCallback;
import com.example.filepicker.utils.FileLoader;

import java.util.ArrayList;
import java.util.List;

public class HorizontalGalleryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, PickerCallback {

    protected RecyclerView recyclerView;
    protected FileAdapter adapter;
    /**
     * Created once in onCreate and afterwards only cleared and refilled, never reassigned, before
     * the adapter is notified.
     */
    protected List<FileItem> fileItems;
    protected TextView emptyView;

    /**
     * Loading dialog opened in onAttach; dismissProgress closes it after a load or reset, or on
     * pause, stop or detach.
     */
    protected ProgressDialog progressDialog;
    protected FloatingActionButton fab;
    protected PickerConfig config;
    protected LinearLayoutManager layoutManager;
    /**
     * Target that every PickerCallback method of this fragment forwards to.
     */
    protected FilePicker callback;


    /**
     * onCreate expects arguments holding a PickerConfig under "config", and this method does not
     * set them.
     */
    public static HorizontalGalleryFragment newInstance(FilePicker callback) {
        HorizontalGalleryFragment fragment = new HorizontalGalleryFragment();

        // The callback is kept only in this field, so an instance created any other way (the system
        // recreating the gallery after a turn of the phone) has a null callback and closes in
        // onCreate.
        fragment.callback = callback;

        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The rest of onCreate still runs after dismiss is called.
        if (callback == null) {
            dismiss();
        }

        setStyle(
                DialogFragment.STYLE_NORMAL,
                R.style.PopupTheme);


        Context cx = getActivity().getBaseContext();
        // The config drives the adapter, the loader and the branch onCreateView takes.
        this.config = (PickerConfig) getArguments().getSerializable("config");


        // Keeps a list that is already set, so only the first onCreate creates one.
        if (fileItems == null) {
            fileItems = new ArrayList<>();
        }

        ItemSelectListener listener = new ItemSelectListener(this);
        // This layout manager goes only to the adapter; onCreateView gives the RecyclerView a
        // separate horizontal one.
        layoutManager = new LinearLayoutManager(
                getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false);

        adapter = new FileAdapter(
                cx,
                fileItems,
                listener,
                config,
                layoutManager);

        Log.d("HorizontalGallery", "onCreate fileItems.size=" + fileItems.size());
        // Loader id 0 with no args; onCreateLoader builds a FileLoader from config, and the result
        // arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);


    }

    @Override
    public void onStart() {

        super.onStart();
        Dialog dialog = getDialog();

        // Stretches the dialog window over the whole screen; getDialog is null when the fragment
        // is not shown as a dialog.
        if (dialog != null) {
            int width = WindowManager.LayoutParams.MATCH_PARENT;
            int height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_picker, container, false);
        emptyView = (TextView) root.findViewById(R.id.empty_view);
        fab = (FloatingActionButton) root.findViewById(R.id.fab_confirm);
        recyclerView = (RecyclerView) root.findViewById(android.R.id.list);

        fab.setBackgroundTintList(ColorStateList.valueOf(config.spanCount));
        fab.setOnClickListener(new DoneClickListener(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(),
                LinearLayoutManager.HORIZONTAL,
                false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getLayoutManager().setMeasuredDimension(recyclerView.getHeight(), recyclerView.getHeight());
        // Audio files get no adapter in this gallery.
        switch (config.mediaType) {
            case AUDIO:


                break;

            default:
                switch (config.mediaType) {
                    case AUDIO:


                        break;

                    default:
                        recyclerView.setAdapter(adapter);

                        break;
                }

                break;
        }

        // While the list is still empty the no-files text shows, until onFilesLoaded or
        // onLoaderReset calls this again.
        updateEmptyView();

        return root;
    }

    /**
     * Shows the empty text when fileItems has no entries; INVISIBLE keeps the view's space in the
     * layout, unlike GONE.
     */
    protected void updateEmptyView() {

        if (fileItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);

            showEmptyText();
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {


            // Shows a cancelable loading dialog as soon as the fragment attaches; it stays up
            // until a load finishes or a lifecycle method below closes it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading Photos...");
            progressDialog.setCancelable(true);
            progressDialog.show();

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Closing the dialog on detach, pause and stop keeps it from outliving the fragment's screen.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        dismissProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgress();
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissProgress();
    }

    public void showEmptyText() {
        emptyView.setText(getContext().getString(R.string.no_files));
    }

    @Override
    public Loader<List<FileItem>> onCreateLoader(int id, Bundle args) {
        return new FileLoader(getActivity(), config);
    }

    /**
     * The raw LoaderCallbacks type delivers the data as Object, so it is cast to a list before
     * handling.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {

        onFilesLoaded(loader, (List) data);
    }

    /**
     * Copies only items whose size is above zero; for example, sizes 0, 120 and 4096 leave two
     * items shown.
     */
    public void onFilesLoaded(Loader<List<FileItem>> loader, List<FileItem> data) {
        Log.d("HorizontalGallery", "onLoadFinished data.size=" + data.size());
        // Clearing first means a repeated delivery replaces the shown items rather than adding to
        // them.
        fileItems.clear();

        for (int i = 0; i < data.size(); i++) {
            FileItem item = data.get(i);
            if (item.getSize() > 0) {
                fileItems.add(item);
            }
        }

        adapter.notifyDataSetChanged();
        updateEmptyView();
        dismissProgress();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the list when the loader's data is dropped, so the adapter holds no items from
        // an old result.
        fileItems.clear();
        adapter.notifyDataSetChanged();
        updateEmptyView();
        dismissProgress();
    }

    private void dismissProgress() {
        // The null and isShowing checks make the repeated calls from several lifecycle methods do
        // nothing after the first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * Reached from the confirm button; hands control to the callback's grid picker instead of
     * reporting a result.
     */
    protected void confirmSelection() {

        callback.showGridFilePicker();
    }

    /**
     * ItemSelectListener calls this with the adapter's whole current selection, not only the
     * tapped item.
     */
    @Override
    public void onItemsSelected(List<FileItem> selection) {

        callback.onItemsSelected(selection);
    }

    @Override
    public void onItemsDeselected(List<FileItem> deselection) {

        callback.onItemsDeselected(deselection);
    }

    @Override
    public void onPickerCancel() {

        callback.onPickerCancel();
    }

    @Override
    public void onPickerDone() {

        callback.onPickerDone();
    }

    @Override
    public void onPickerError() {

        callback.onPickerError();
    }
}
