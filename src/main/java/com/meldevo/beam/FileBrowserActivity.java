/*
 * Lets the user browse the file system and either pick a file or, in mode 1, pick the folder being
 * shown. The chosen absolute path goes back to the caller as the "EXTRA_PICK_FILE_ABS_PATH" extra
 * with RESULT_OK. Callers start it through start or startWithPath, which put the start path and
 * mode in the intent. onCreate reads them and calls navigateTo, which rebuilds the whole list from
 * listEntries plus a "back" entry. currentDir, set only by navigateTo, is what list taps and the
 * select button build their paths from.
 */
package com.meldevo.beam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.meldevo.portal.android.OblafenListActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lightweight file browser. Can be used either to pick a folder (in selection
 * mode) or to browse items and pick a file (in non-selection mode)
 */
public class FileBrowserActivity extends OblafenListActivity implements
		View.OnClickListener {

	/**
	 * Only entry listed when the path is exactly "/", so the root view shows this one folder
	 * instead of the real contents of "/".
	 */
	private static final File ROOT_DIR = new File("/mnt");

	private TextView pathText;
	private FileListAdapter adapter;
	private File currentDir;
	/** 0 shows all allowed items, 1 shows only folders and lets one be picked */
	private int mode = 0;

	/**
	 * Passes no path, so onCreate opens "/sdcard".
	 */
	public static void start(Activity parent, int requestId, int mode) {
		startWithPath(parent, null, requestId, mode);
	}

	public static void startWithPath(Activity parent, String path,
			int requestId, int mode) {
		Intent browserIntent = new Intent(parent, FileBrowserActivity.class);
		// The extra is set only when a path is given, and onCreate falls back to "/sdcard" when it
		// is missing.
		if (path != null) {
			browserIntent.putExtra("EXTRA_PICK_FILE_ABS_PATH", path);
		}
		browserIntent.putExtra("EXTRA_MODE", mode);
		parent.startActivityForResult(browserIntent, requestId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_broswer);
		// A missing mode extra gives mode 0, the file-picking mode.
		mode = getIntent().getIntExtra("EXTRA_MODE", 0);
		pathText = (TextView) findViewById(R.id.path_text);

		String startPath = getIntent().getStringExtra(
				"EXTRA_PICK_FILE_ABS_PATH");
		if (startPath == null) {
			navigateTo("/sdcard");
		} else {
			File sp = new File(startPath);
			// A start path that no longer exists opens the root view. An existing file path is
			// still navigated to; listFiles then gives null and the no-files message shows.
			if (!sp.exists()) {
				navigateTo("/");
			} else {
				navigateTo(sp.getAbsolutePath());
			}
		}

		findViewById(R.id.close).setOnClickListener(this);

		// The select and cancel bar appears only in mode 1; in mode 0 a pick is made by tapping a
		// file.
		if (mode == 1) {
			findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.select).setOnClickListener(this);
			findViewById(R.id.cancel).setOnClickListener(this);
		} else {
			findViewById(R.id.bottom_bar).setVisibility(View.GONE);
		}
		getListView().setSelector(R.drawable.gen_selector);
	}

	/**
	 * Back always ends the screen with RESULT_CANCELED rather than going up a folder; going up is
	 * done through the "back" list entry.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent result = new Intent();
			setResult(RESULT_CANCELED, result);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onListItemClick(ListView parent, View v, int position,
			long id) {
		try {
			super.onListItemClick(parent, v, position, id);
			FileEntry selected = adapter.getItem(position);
			// Type 3 is the "back" entry and cuts the path at its last "/": "/mnt/sdcard" gives
			// "/mnt", and "/mnt" gives "", which navigateTo turns into "/".
			if (selected.type == 3) {
				String curPath = currentDir.getAbsolutePath();
				navigateTo(curPath.substring(0, curPath.lastIndexOf("/")));
			} else if (selected.type == 1) {
				String path = currentDir.getAbsolutePath() + "/"
						+ selected.name;
				Log.logToSinks("FileBrowserActivity: onlistItemClick: TYPE_FILE", path);
				Intent result = new Intent();
				result.putExtra("EXTRA_PICK_FILE_ABS_PATH", path);
				setResult(RESULT_OK, result);
				finish();
			} else if (selected.type == 2) {
				String path = currentDir.getAbsolutePath() + "/"
						+ selected.name;
				Log.logToSinks("FileBrowserActivity: onlistItemClick: onlistItemClick", path);
				navigateTo(path);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets currentDir and replaces the list adapter for path. Any exception is only printed, which
	 * leaves the previous list on screen.
	 */
	private void navigateTo(String path) {
		try {
			TextView error = (TextView) findViewById(R.id.error_message);
			error.setVisibility(View.GONE);

			// An empty path comes from going up from a top-level folder, e.g. from "/mnt".
			if (path.length() == 0) {
				path = "/";
			}

			currentDir = new File(path);

			final String absolutePath = currentDir.getAbsolutePath();

			Log.logToSinks("FileBrowserActivity: goToPath: absolutePath=", absolutePath);
			try {
				pathText.setText(absolutePath);
			} catch (Exception e) {
				e.printStackTrace();
			}

			File[] files;
			List<FileEntry> entries;
			if ("/".equals(path)) {
				files = new File[] { ROOT_DIR };
				entries = listEntries(files);
			} else {
				files = currentDir.listFiles();
				entries = listEntries(files);
			}
			// The no-files message shows when listFiles gave null or nothing. The no-folders
			// message shows in mode 1 when files exist but none passed the filter.
			if (files == null || files.length < 1) {
				error.setText(getString(R.string.file_browser_no_files));
				error.setVisibility(View.VISIBLE);
			} else if (entries.size() < 1 && mode == 1) {
				error.setText(getString(R.string.file_browser_no_folders));
				error.setVisibility(View.VISIBLE);
			}

			// The "back" entry is added after the emptiness checks, so it never hides an
			// empty-folder message. Only the root view lacks it.
			if (!path.equals("/")) {
				FileEntry ed = new FileEntry();
				ed.type = 3;
				ed.name = "back";
				entries.add(ed);
			}
			Collections.sort(entries, new FileEntryComparator());

			// onListItemClick reads items by position from this field, so it must be the adapter
			// the list is showing.
			adapter = new FileListAdapter(this, this, R.layout.file_broswer_row,
					entries);
			adapter.notifyDataSetChanged();
			getListView().setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Folders become type 2 and everything else type 1. Mode 0 keeps both, mode 1 keeps only
	 * folders, and each name must also pass UiCommons.isFileExtensionAllowed, folder names
	 * included. A null array gives an empty list.
	 */
	private List<FileEntry> listEntries(File[] files) {
		List<FileEntry> entries = new ArrayList<FileEntry>(10);
		if (files != null) {
			for (File file : files) {
				FileEntry ed = new FileEntry();
				if (file.isDirectory()) {
					ed.type = 2;
				} else {
					ed.type = 1;
				}
				ed.name = file.getName();
				boolean suitableForMode = (mode == 1 && ed.type == 2)
						|| (mode == 0);
				if (suitableForMode
						&& UiCommons.isFileExtensionAllowed(getContext(), ed.name)) {
					entries.add(ed);
				}
			}
		}
		return entries;
	}

	/**
	 * Does nothing unless currentDir is a directory.
	 */
	private void selectCurrentDir() {
		if (currentDir.isDirectory()) {
			String path = currentDir.getAbsolutePath();
			Intent result = new Intent();
			result.putExtra("EXTRA_PICK_FILE_ABS_PATH", path);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * Cancel and close finish without setting a result, so the caller receives RESULT_CANCELED.
	 */
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.select) {
			selectCurrentDir();
		} else if (id == R.id.cancel) {
			finish();
		} else if (id == R.id.close) {
			finish();
		}
	}
}
