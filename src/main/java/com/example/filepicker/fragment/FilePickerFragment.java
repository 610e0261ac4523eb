package com.example.filepicker.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.filepicker.CompressionLevel;
import com.example.filepicker.DimenIds;
import com.example.filepicker.PickerConfig;
import com.example.filepicker.StringResIds;
import com.example.filepicker.adapter.FileAdapter;
import com.example.filepicker.adapter.FilePickerAdapter;
import com.example.filepicker.adapter.items.FileItem;
import com.example.filepicker.adapter.items.FolderItem;
import com.example.filepicker.callback.ItemListener;
import com.example.filepicker.callback.PickerCallback;
import com.example.filepicker.utils.FileLoader;
import com.example.filepicker.utils.ImageCompressor;
import com.example.filepicker.utils.PopupHelper;
import com.technologyservices.cme.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Full-screen picker: the loaded files in a grid (images, videos) or a list (audio, documents), a
 * bottom sheet with the folders, search, sort and refresh. The selection goes to the callback
 * given to newInstance, compressed first when the config asks for it.
 */
public class FilePickerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, ItemListener {

    FileAdapter fileAdapter;
    PickerConfig config;
    PickerCallback callback;
    EditText searchInput;
    View bottomSheet;
    View dimOverlay;
    View bottomBar;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView titleText;
    String title;
    int filterMode;
    TextView compressionStatus;
    final Handler handler = new Handler();

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView folderList;
    private TextView emptyView;
    private final ArrayList<FileItem> fileItems = new ArrayList<>();

    public static FilePickerFragment newInstance(PickerCallback callback) {
        FilePickerFragment fragment = new FilePickerFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (callback == null) {
            dismiss();
        }

        setStyle(DialogFragment.STYLE_NORMAL, R.style.PopupTheme);

        // Arguments carry the PickerConfig under "config", as FilePicker puts it.
        this.config = (PickerConfig) getArguments().getSerializable("config");
        this.title = getString(StringResIds.allFoldersTitle);

        Context cx = getActivity().getBaseContext();
        switch (config.mediaType) {
            case AUDIO:
            case DOCUMENT:
                layoutManager = new LinearLayoutManager(getActivity());
                break;
            default:
                layoutManager = new GridLayoutManager(getActivity(), 3);
                break;
        }
        fileAdapter = new FileAdapter(cx, fileItems, new ItemClickListener(this), config, layoutManager);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_file_picker, container, false);
        recyclerView = (RecyclerView) root.findViewById(android.R.id.list);
        emptyView = (TextView) root.findViewById(R.id.empty_view);
        searchInput = (EditText) root.findViewById(R.id.filepicker_search_input);
        bottomSheet = root.findViewById(R.id.filepicker_bottom_sheet);
        folderList = (RecyclerView) root.findViewById(R.id.filepicker_folder_list);
        dimOverlay = root.findViewById(R.id.filepicker_dim_overlay);
        bottomBar = root.findViewById(R.id.filepicker_bottom_bar);
        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.filepicker_swipe_refresh);
        titleText = (TextView) root.findViewById(R.id.filepicker_title);
        compressionStatus = (TextView) root.findViewById(R.id.filepicker_compression_status);
        FloatingActionButton fab = (FloatingActionButton) root.findViewById(R.id.fab_confirm);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(
                (int) getResources().getDimension(DimenIds.dimenFirst)));
        recyclerView.setAdapter(fileAdapter);
        folderList.setLayoutManager(new LinearLayoutManager(getActivity()));

        titleText.setText(title);
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheet();
            }
        });
        root.findViewById(R.id.filepicker_search).setOnClickListener(new SearchClickListener(this));
        root.findViewById(R.id.filepicker_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupHelper.showPopupWindowMenu(getContext(), view, 0, null, null, new MenuListener(FilePickerFragment.this),
                        Arrays.asList(getString(R.string.refresh), getString(R.string.sort_by_name),
                                getString(R.string.sort_by_date)));
            }
        });
        dimOverlay.setOnClickListener(new SendClickListener(this));
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        fab.setBackgroundTintList(ColorStateList.valueOf(config.spanCount));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSelection(true);
            }
        });

        // The back key hides the folder sheet first, then cancels the picker.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new BackKeyListener(this));

        updateEmptyView();
        refreshList();
        return root;
    }

    @Override
    public Loader<List<FileItem>> onCreateLoader(int id, Bundle args) {
        return new FileLoader(getActivity(), config);
    }

    /**
     * Keeps the items with a size above 0, and the folders built from them.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<FileItem> items = (List<FileItem>) data;
        Log.d("FilePickerFragment", "onLoadFinished data.size=" + items.size());
        fileItems.clear();
        for (FileItem item : items) {
            if (item.getSize() > 0) {
                fileItems.add(item);
            }
        }
        ArrayList<FolderItem> folders = fileAdapter.buildFolders();
        if (folderList != null) {
            folderList.setAdapter(new FilePickerAdapter(getContext(), config, folders, new FolderClickListener(this, folders)));
        }
        fileAdapter.filterByFolder(filterMode < folders.size() ? filterMode : 0);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
            updateEmptyView();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        fileItems.clear();
        fileAdapter.notifyDataSetChanged();
    }

    /** Loads the files again */
    void refresh() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /** Shows the selection: badges in the list, the bottom bar while something is selected */
    void refreshList() {
        fileAdapter.notifyDataSetChanged();
        if (bottomBar == null) {
            return;
        }
        if (fileAdapter.getSelectedCount() > 0 || isCameraInUse()) {
            bottomBar.setVisibility(View.VISIBLE);
        } else if (bottomBar.getVisibility() == View.VISIBLE) {
            Animation hide = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
            hide.setAnimationListener(new SendHideListener(this));
            bottomBar.startAnimation(hide);
        }
    }

    /** The camera button of the bottom bar is offered */
    boolean isCameraInUse() {
        return config.showCamera;
    }

    void showBottomSheet() {
        dimOverlay.setVisibility(View.VISIBLE);
        bottomSheet.setVisibility(View.VISIBLE);
        bottomSheet.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
    }

    void hideBottomSheet() {
        Animation hide = AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right);
        hide.setAnimationListener(new SheetHideListener(this));
        bottomSheet.startAnimation(hide);
    }

    /** Items whose name holds the text, within the folder shown */
    void filterFiles(String text) {
        ArrayList<FileItem> filtered = new ArrayList<>();
        for (FileItem item : fileItems) {
            String name = item.getName() != null ? item.getName() : item.getPath();
            if (name.toLowerCase().contains(text.toLowerCase())) {
                filtered.add(item);
            }
        }
        fileAdapter.setFilteredItems(filtered, filterMode);
    }

    void showSearch(EditText input) {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    void hideSearch(EditText input) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.setVisibility(View.GONE);
    }

    void updateEmptyView() {
        if (fileAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.no_files));
        } else {
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hands the selection to the callback, compressing the images first unless the config says
     * NONE; done also tells the callback that picking is over.
     */
    void finishSelection(boolean done) {
        ArrayList<FileItem> selected = new ArrayList<>(fileAdapter.getSelectedItems());
        if (config.compressionLevel != CompressionLevel.NONE && !selected.isEmpty()) {
            compressionStatus.setVisibility(View.VISIBLE);
            ImageCompressor.compressAsync(getContext(), selected, config, this);
            return;
        }
        deliver(selected, done);
    }

    private void deliver(List<FileItem> selected, boolean done) {
        callback.onItemsSelected(selected);
        if (done) {
            callback.onPickerDone();
        }
        dismissAllowingStateLoss();
    }

    void cancelSelection() {
        callback.onPickerCancel();
        dismissAllowingStateLoss();
    }

    @Override
    public void onItemsChanged(ArrayList<FileItem> items) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                compressionStatus.setVisibility(View.GONE);
                deliver(items, true);
            }
        });
    }

    @Override
    public void onRangeChanged(int index, int size) {
        handler.post(new CompressionProgressRunnable(this, index, size));
    }

    @Override
    public void onClear() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                compressionStatus.setVisibility(View.GONE);
                callback.onPickerError();
            }
        });
    }
}
