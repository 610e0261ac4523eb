package com.meldevo.beam;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.portal.controllers.ActivityTracker;
import com.meldevo.utils.Log;
import com.meldevo.utils.TaskScheduler;
import com.technologyservices.cme.R;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileBrowser2Activity extends OblafenActivity implements View.OnClickListener {
	
	/**
	 * Uses include making sure we are using a specific context and making it globally available.
	 */
	static Context appContext;

	FilenameFilter fileNameFilter;
	
	public HashMap<String,Long> mediaIds;
	
	ListView selectedListView;
	
	GridView gridView;
	
	FileThumbAdapter gridAdapter;
	
	SelectedFilesAdapter selectedAdapter;
	
	private static final String TAG = "FileBrowser2Activity";
	
	private static final String DMSG = " :  ";
	
	public static final String EXTRA_PICK_FILE_ABS_PATH ="EXTRA_PICK_FILE_ABS_PATH";
	
	public static final String EXTRA_MODE = "EXTRA_MODE";
	
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	
	private static final String ROTATION_KEY_SELECTED_ITEM = "ROTATION_KEY_SELECTED_ITEM";
	
	private static final String ROTATION_KEY_PATH_TRACK = "ROTATION_KEY_PATH_TRACK";
	
	private static final String ROTATION_KEY_SCROLL_POSITION = "ROTATION_KEY_SCROLL_POSITION";
	
	private static final String ROTATION_KEY_IS_LIST_VIEW = "ROTATION_KEY_IS_LIST_VIEW";
	
	private static final String ROTATION_KEY_CURRENT_FILE_TYPE = "ROTATION_KEY_CURRENT_FILE_TYPE";
	

	/**
	 * Used for auto-entering folders.
	 */
	public boolean autoEnterEnabled = true;
	
	/**
	 * Used to determine if its in folder browse mode for the main list.
	 */
	public boolean byFolderMode = false;
	
	/**
	 * Determines if multiple files can be selected at once.
	 */
	public boolean multipleSelection = true;
	
	/**
	 * Root path of the external storage.
	 */
	private static String rootPath = "/";
	
	int mode = 0;
	
	/**
	 * True if list view mode is enabled.
	 */
	public boolean listViewMode=false;
	
	int fileType = 10;
	
	int numColumns = 0;
	
	ArrayList<String> restoredSelectPaths = null;
	
	public int cellWidth = 72;
	
	/**
	 * Contains all the current directory and subdirectories in the current directory. 
	 */
	ArrayList<BeamFile> itemList;
	
	/**
	 * The list currently shown in the grid.
	 */
	ArrayList<BeamFile> loadedItemList = null;

	/**
	 * Selected items from last screen or current selection. 
	 */
	HashMap<String, BeamFile> selectedItems = new HashMap<String, BeamFile>();

	/**
	 * Mapping of selected checkviews. Used to enable checkview.
	 */
	HashMap<String, ImageView> selectedCheckViews = new HashMap<String,ImageView>();

	/**
	 * Items in selected list that have been selected from that list.
	 */
	ArrayList<BeamFile> unselectedItems = new ArrayList<BeamFile>();

	
	/**
	 * Keeps track of dirs/paths that we have in our panel. Gets pre-saved if device rotation occurs.
	 */
	ArrayList<String> pathTrack = new ArrayList<String>();
	
	/**
	 * Component view for the grid view.
	 */
	ImageView showMenuButton, hideMenuButton;
	LinearLayout upButton, swapViewButton, topBarSubZone;
	Button selectedDoneButton;
	Button cancelButton;
	TextView selectedCounterView,selectedCounterView2;
	TextView currentPathView;
	LinearLayout selectedListContainer;
	RelativeLayout viewSelectedListZone;
	TextView cancelUnselectedView,doneUnselectedView;
	
	Bitmap previewBitmap;
	
	/**
	 * Cleans the unselected item list, removes unchecked items from the selected item list.
	 * Also applies to removal of selected checkview. Only done if "done" is selected.
	 */
	public void unselectChosenItems(){
		Log.log(TAG, DMSG+"doUnselectedChoosenItem unselectedItemList: "+unselectedItems.size());
		if(!unselectedItems.isEmpty()){
			for(BeamFile unselectedItem : unselectedItems){
				
				Log.log(TAG, DMSG+"doUnselectedChoosenItem selectedItemList: "+unselectedItem.getName());
				
				removeSelectedItem(unselectedItem);
			}
			// always cleared after use.
			unselectedItems.clear();
		}
		
	}
	
	/**
	 * Clears the unselected items, takes place if cancel is selected.
	 */
	public void clearUnselectedItems(){
		unselectedItems.clear();
	}
	
	/**
	 * Determines if an item should be marked as "unselected" meaning when the orginial thumbnail or 
	 * list item is loaded it should not be checked(approciate checkview visibility should be on/off).
	 * One nuance is that if a entry is selected and then unselected then the item should be
	 * used in removeSelectedItem()
	 * @param unselectedCheckView
	 * @param unSelectedItem
	 */
	public void toggleUnselectItem(ImageView unselectedCheckView, BeamFile unSelectedItem){
		boolean itemInList=false;
		// If list is not empty and item is in the list.
		if(!unselectedItems.isEmpty()){
			// The loop compares by file path, not by identity, so a different BeamFile instance
			// for the same file toggles the same entry. The loop breaks after removal because the
			// index would otherwise shift.
			for(int runner=0;runner<unselectedItems.size();runner++){
			
				if(unselectedItems.get(runner).getFilePath().equals(unSelectedItem.getFilePath())){

					itemInList=true;
					unselectedCheckView.setImageResource(R.drawable.newgroup_checkempty);
					unselectedItems.remove(runner);

					Log.log(TAG,DMSG +"addItemToBeUnselected remove: "+unSelectedItem.getName());
					break;
				}
			}
		}
		
		// List is empty or item is NOT in the list.
		if(!itemInList){
			
			unselectedItems.add(unSelectedItem);
			
			unselectedCheckView.setImageResource(R.drawable.newgroup_check);
			
			Log.log(TAG,DMSG +"addItemToBeUnselected add: "+unSelectedItem.getName());
		}
		
		// The Done action is dimmed while nothing is marked for removal.
		if(unselectedItems.isEmpty()){
			doneUnselectedView.setAlpha(0.3f);
		}else{
			doneUnselectedView.setAlpha(1);
		}
	}
	
	/**
	 * Removes the selected checkview.
	 * @param selectedItem
	 */
	public void removeSelectedItem(BeamFile selectedItem){
		// remove item from both selection maps
		selectedItems.remove(selectedItem.path);
		// This assumes a check view was registered for the path when it was selected; a path with
		// no check view gives null here.
		selectedCheckViews.get(selectedItem.path).setVisibility(View.GONE);
		selectedCheckViews.remove(selectedItem.path);
		
		if(selectedItems.isEmpty()){
			findViewById(R.id.file_browser_2_selected_list_counter_zone).setVisibility(View.GONE);
			findViewById(R.id.file_browser_2_selected_list_counter_zone2).setVisibility(View.GONE);
		}else{
			findViewById(R.id.file_browser_2_selected_list_counter_zone).setVisibility(View.VISIBLE);
			if(showMenuButton.getVisibility()==View.VISIBLE)
				findViewById(R.id.file_browser_2_selected_list_counter_zone2).setVisibility(View.VISIBLE);
			// set the counter to be accurate
			selectedCounterView.setText(String.valueOf(selectedItems.size()));
			selectedCounterView2.setText(String.valueOf(selectedItems.size()));
		}
		
		Log.log(TAG,DMSG+"selItemList.size()"+selectedItems.size());
	}
	
	/**
	 * Most recently selected or entered item.
	 */
	BeamFile justSelectedBeamFile = null;
	
	/**
	 * Adds a new item to the selected item list(not array list).
	 * @param selectedItem
	 * @param selectedCheckView
	 */
	public void addSelectedItem(BeamFile selectedItem, ImageView selectedCheckView){
		// see if file mode is single or multiple
		try{
			// In single selection mode the previous selection is cleared and its check marks are
			// hidden before the new item is added. The iterator removal keeps the map consistent
			// while looping over it.
			if(!multipleSelection){
			
			// clear items from both selected list and selected item hashmap list 
				
				selectedItems.clear();
				
				// go thru our list clearing all checks
				Iterator<Map.Entry<String, ImageView>> iterator = selectedCheckViews.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ImageView> selectedItem2 = iterator.next();
				    
					if (selectedCheckViews.containsKey(selectedItem2.getKey())) {
						selectedCheckViews.get(selectedItem2.getKey()).setVisibility(View.GONE);
					}
				    
					iterator.remove();
					
				}
			}
			
			selectedCheckViews.put(selectedItem.path, selectedCheckView);
			selectedItems.put(selectedItem.path, selectedItem);
			
			justSelectedBeamFile = selectedItem;
			
			// rebuild the selected list adapter from the current selection
			selectedAdapter = new SelectedFilesAdapter(this,this,new ArrayList<BeamFile>(selectedItems.values()));
			
			// make counter visible
			findViewById(R.id.file_browser_2_selected_list_counter_zone).setVisibility(View.VISIBLE);
			
			if(showMenuButton.getVisibility()==View.VISIBLE)
				findViewById(R.id.file_browser_2_selected_list_counter_zone2).setVisibility(View.VISIBLE);
			
			Log.log(TAG, DMSG+"selItemList.size() = "+selectedItems.size());
			
			// set the counter to be accurate
			selectedCounterView.setText(String.valueOf(selectedItems.size()));
			selectedCounterView2.setText(String.valueOf(selectedItems.size()));
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Determines if item is within our selected list or not. NOTE: This method only compares if the filepath is
	 * the same. 
	 * @param item BeamFile item
	 * @return true if it is within list else its false.
	 */
	boolean isSelected(BeamFile item){
		return selectedItems.containsKey(item.path);
	}
	
	/**
	 * Use to obtain the first selected item from the given map. Typically used to obtain first entry only.
	 * @param selItems Map of string,beamitems
	 * @return Beam selected item.
	 */
	private BeamFile firstSelectedItem(HashMap<String,BeamFile> selItems){
		// The caller must ensure the map is not empty, since next() throws on an empty map.
		// HashMap order is unspecified, so in single mode this works because only one entry
		// exists.
		Iterator<Map.Entry<String, BeamFile>> iterator = selItems.entrySet().iterator();
		iterator.hasNext();
		return selItems.get(iterator.next().getKey());
	}
	
	/**
	 * This is used in conjunction with numColumns, which is used for grid mode. Its objective is
	 * to find the number of columns (width).
	 */
	private void updateColumnCount() {
		try{
			if(listViewMode){
				
				if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					gridView.setNumColumns(1);
				} else {
					gridView.setNumColumns(2);
				}
			}else{
				
				int width = getResources().getDisplayMetrics().widthPixels;

				int cellW = dpToPx(getResources(), cellWidth);
				// Integer division already floors, so nbCol is the count of whole cells that fit;
				// the next line rounds up when the leftover exceeds half a cell. With 1080 px and
				// 72 dp at density 3 (216 px), 1080/216 gives 5 with no remainder, so 5 columns.
				int nbCol = (int) Math.floor(width / cellW);
				// The leftover strip is counted as one more column only when it is wider than half
				// a cell. With 1000 px and 216 px cells, 4 fit with 136 px left over; 136 > 108,
				// so 5 columns.
				if (width % cellW > cellW/2) {nbCol=nbCol+1;}
				Log.log(TAG, " : setNumberOfColumn : width = " + width + ", cellWidth = " + cellW
						+ ", reajuste cellWidth = " + cellWidth + ", nbCol = " + nbCol);
				numColumns=nbCol;
				gridView.setNumColumns(numColumns);
			}
			
        } catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.file_browser_2_activity);
		
		appContext = getApplicationContext();
		
		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		try{
			
			// Multiple selection only when mode is 1
			mode = this.getIntent().getIntExtra(EXTRA_MODE, 0);
			// Only mode 1 allows multiple selection. Mode 0 and any other value select a single
			// file.
			multipleSelection = mode==1;
			
			Log.log(TAG,DMSG+"onCreate : isMultipleSelection = "+multipleSelection);
			
			fileType = this.getIntent().getIntExtra(EXTRA_TYPE, 10);
			
			// ensure parsed correctly
			
			switch(fileType){
			case 11:
				byFolderMode=true;
				break;
				
			case 12:
				byFolderMode=true;
				break;
				
			case 13:
			case 14:
				byFolderMode=true;
				break;
				
				// consider them as special case and default params
			case 0:
			case 10:
			default:
				// anything else falls back to all files
				fileType = 10;
				break;
			}
			
			String path =  this.getIntent().getStringExtra(EXTRA_PICK_FILE_ABS_PATH);

			Log.log(TAG, DMSG +"onCreate : path="+path+" | mode="+mode+" | "
			+"currentFileType="+fileType+" | isByFolderMode="+byFolderMode);
			
			
			// Fall back to the root if no path was passed in
			if(path==null || path.trim().isEmpty())
				path = rootPath;
			else{
				// if the file passed in doesnt exist, put us at the root
				if(!new File(path).exists())
					path = rootPath;
			}

			gridView = (GridView) this.findViewById(R.id.file_browser_2_gridview);
			selectedListView = (ListView)this.findViewById(R.id.file_browser_2_selected_list);
			
			// setup our current path view
			currentPathView = (TextView) this.findViewById(R.id.file_browser_2_current_path);
			currentPathView.setOnClickListener(this);
			
			// setup grid
			gridView.setOnItemClickListener(new FileItemClickListener(this));
			gridView.setOnItemLongClickListener(new FileItemLongClickListener(this));
			
			swapViewButton = (LinearLayout) this.findViewById(R.id.file_browser_2_swap_view);
			swapViewButton.setOnClickListener(this);
			
			selectedDoneButton = (Button) this.findViewById(R.id.file_browser_2_selected_btn);
			selectedDoneButton.setOnClickListener(this);
			
			cancelButton = (Button) this.findViewById(R.id.file_browser_2_cancel_btn);
			cancelButton.setOnClickListener(this);
			
			cancelUnselectedView = (TextView) this.findViewById(R.id.file_browser_2_cancel_unselected);
			cancelUnselectedView.setOnClickListener(this);
			
			doneUnselectedView = (TextView) this.findViewById(R.id.file_browser_2_done_unselected);
			doneUnselectedView.setOnClickListener(this);
			
			
			upButton = (LinearLayout) this.findViewById(R.id.file_browser_2_up_btn);
			upButton.setOnClickListener(this);
			
			showMenuButton = (ImageView) this.findViewById(R.id.file_browser_2_show_menu_btn);
			showMenuButton.setOnClickListener(this);
			
			hideMenuButton = (ImageView) this.findViewById(R.id.file_browser_2_hide_menu_btn);
			hideMenuButton.setOnClickListener(this);
			
			viewSelectedListZone = (RelativeLayout) this.findViewById(R.id.file_browser_2_view_selected_list_zone);
			viewSelectedListZone.setOnClickListener(this);
			this.findViewById(R.id.file_browser_2_selected_list_counter_zone2).setOnClickListener(this);
			selectedCounterView = (TextView) this.findViewById(R.id.file_browser_2_selected_list_counter_desc);
			selectedCounterView2 = (TextView) this.findViewById(R.id.file_browser_2_selected_list_counter_desc2);
			
			topBarSubZone = (LinearLayout) this.findViewById(R.id.file_browser_2_top_bar_sub_zone);
			
			selectedListContainer = (LinearLayout) this.findViewById(R.id.file_browser_2_selected_list_container);
			
			selectedListContainer.setFocusable(true);
			
			fileNameFilter = new MediaTypeFileFilter(this);
			
			updateColumnCount();
			
			// Only go into this if we are starting the app and not resuming.
			if(pathTrack.size()==0){
				
				switch(fileType){
				case 13:
					
				case 11:
					// images and videos default to grid view
					listViewMode=false;
					break;
				default:
					// everything else defaults to list view
					listViewMode=true;
					break;
				}
				
				if(byFolderMode){
					currentPathView.setText("Please choose the folder to view more");
					// By-folder mode always starts at the root so the media folder list is shown
					// first.
					path = rootPath;
				}else{
					currentPathView.setText(path);
				}
				
				
				pathTrack.add(path);
				
				loadGridView(pathTrack.get(0), true);
				
				// apply view mode to this.
				applyViewMode(listViewMode);
			
				
			}
			
			
		}
		catch(Exception e){e.printStackTrace();}
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.log(TAG, " : onRestoreInstanceState");
		try{
			super.onRestoreInstanceState(savedInstanceState);
			String[] selectList = savedInstanceState.getStringArray(ROTATION_KEY_SELECTED_ITEM);
			
			Log.log(TAG, " : onRestoreInstanceState : selectList.length = "+selectList.length);
			
			restoredSelectPaths = new ArrayList<String>();
			
			if(selectList!=null || selectList.length==0)
				Collections.addAll(restoredSelectPaths,selectList);
			
			Log.log(TAG, " : onRestoreInstanceState : tSelectList.size()="+restoredSelectPaths.size()+" | selectList.length = "+selectList.length);
			
			// pathTrack is replaced by the saved list, and its last entry is the directory to
			// reload.
			pathTrack = savedInstanceState.getStringArrayList(ROTATION_KEY_PATH_TRACK);
			
			fileType = savedInstanceState.getInt(ROTATION_KEY_CURRENT_FILE_TYPE);
			
			listViewMode = savedInstanceState.getBoolean(ROTATION_KEY_IS_LIST_VIEW);
			
			// take the last string, which is the last path.
			String path = pathTrack.get(pathTrack.size()-1);
			
			updateColumnCount();

			loadGridView(path, true);
			
			applyViewMode(listViewMode);
			
			
		}catch(Exception e){e.printStackTrace();}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.log(TAG, " : onSaveInstanceState");
		super.onSaveInstanceState(outState);
		try{
			
			String[] tSelectList = new String[selectedItems.size()];
			Iterator<Map.Entry<String, BeamFile>> iterator = new HashMap<String, BeamFile>(selectedItems).entrySet().iterator();
			int index = 0;

			while (iterator.hasNext()) {

			    Map.Entry<String, BeamFile> selectedItem2 = iterator.next();

			    tSelectList[index++]=selectedItems.get(selectedItem2.getKey()).getPath();

			    // Entries are removed from a copy of the map, so selectedItems keeps the live
			    // selection after saving.
			    iterator.remove();

			}
		
			Log.log(TAG," : onSaveInstanceState : selectList.length = "+tSelectList.length);
			
			outState.putStringArray(ROTATION_KEY_SELECTED_ITEM, tSelectList);
			
			outState.putStringArrayList(ROTATION_KEY_PATH_TRACK, pathTrack);
		
			outState.putInt(ROTATION_KEY_SCROLL_POSITION, gridView.getScrollY());
			
			outState.putBoolean(ROTATION_KEY_IS_LIST_VIEW, listViewMode);
			
			outState.putInt(ROTATION_KEY_CURRENT_FILE_TYPE, fileType);
			
		}catch(Exception e){e.printStackTrace();}
		
	}

	/**
	 * Populates the fileList with BeamFile objects which represent a path
	 * or a file.
	 * 
	 * These files are compared against a filter to determine if they are
	 * selectable or not. Hidden files are skipped.
	 * @param path -  A valid root path to find files in.
	 * @return Arraylist consisting of a list of BeamFile objects.
	 */
	public ArrayList<BeamFile> createFileList(String path) {
		
		Log.log(TAG, " : createFileList : path = " +  path);
		try{
			File levelFileList = null;
			
			levelFileList = new File(path);

			// If the path does not exist, fall back to the root.
			if (!levelFileList.exists()) { levelFileList = new File(rootPath); }
	
			ArrayList<BeamFile> fileList = new ArrayList<BeamFile>();

			if (levelFileList != null) {
				// get all the raw files.
				ArrayList<File> rawlist = new ArrayList<File>();
				File[] rawlist2 = levelFileList.listFiles();
	
				Log.log(TAG, " : createFileList : levelFileList.listFiles() = " + levelFileList.listFiles());
				
				// listFiles returns null for unreadable paths or non-directories; in that case an
				// empty list is returned.
				if(rawlist2==null){
					return fileList;
				}
	
				Collections.addAll(rawlist, rawlist2);
	
				String imageType = null;
	
				for (File element : rawlist) {
					BeamFile tmpItem = new BeamFile();
	
					Log.log(TAG, " : createFileList : element.getName() = " + element.getName());
	
					tmpItem.setName(element.getName());
	
					tmpItem.setFilePath(element.getPath());
	
					tmpItem.setPath(element.getAbsolutePath());
	
					tmpItem.setDescription(formatFileSize(element.length()));
	
					tmpItem.setDate(formatDate(element.lastModified()));
					
					// Hidden files are marked checked and skip typing and filtering entirely, so
					// they are never added to the list.
					if (element.isHidden()) { tmpItem.setChecked(true);}
					else {
					
					if (element.isDirectory()) {
						tmpItem.setType(1000);
					} else {
						imageType = ActivityTracker.getMimeType(element.getAbsolutePath());
	
						Log.log(TAG, DMSG + "mimeType=" + imageType);
						
						// we got a valid image type
						if (imageType != null) {
							if(imageType.toLowerCase().contains("image")){
								tmpItem.setType(11);
							}else if(imageType.toLowerCase().contains("audio") || imageType.toLowerCase().contains("ogg")){
								tmpItem.setType(12);
	
							}else if(imageType.toLowerCase().contains("video") || imageType.toLowerCase().contains("ogg")){
								tmpItem.setType(13);
							}
							
						}
					} // end isDir
					
					// An item is kept when all types are wanted (10), when it stays untyped (10),
					// when it is a directory (1000), or when its type matches the requested one.
					if (fileType == 10 || tmpItem.getType() == 10
							|| tmpItem.getType() == 1000 || tmpItem.getType() == fileType) {
						// mark items restored from a previous selection as selected
						if(restoredSelectPaths!=null && !restoredSelectPaths.isEmpty()){
							
							String temp =null;
							for(Iterator<String> iterator=restoredSelectPaths.iterator();iterator.hasNext();){
								temp=iterator.next();
								
								if(temp.equalsIgnoreCase(tmpItem.getPath())){
									selectedItems.put(tmpItem.path, tmpItem);
									restoredSelectPaths.remove(temp);
									break;
								}
							
							}
							
						}
						
						// only add files to our list we desire
						if(byFolderMode && element.isDirectory()){
							// folders are not listed in by-folder mode
						}else{
							fileList.add(tmpItem);
						}
						
					}
					}
					
				} // end for loop here
	
				ArrayList<BeamFile> tfileList = sortFileList(fileList, 0);
	
				fileList = tfileList;
	
				Log.log(TAG, DMSG + "fileList.size()=" + fileList.size());
				
				// Restored paths apply only to the first listing after a restore, so they are
				// dropped here.
				restoredSelectPaths = null;
				
				return fileList;
			}
			// end if statement
	
		} catch (Exception e) {e.printStackTrace();}
		
			return null;

	}

	/**
	 * Makes folders at the back of the arraylist and files
	 * at front.
	 * @param list
	 * @param type
	 * @return
	 */
	private ArrayList<BeamFile> sortFileList(ArrayList<BeamFile> list, int type) {
		Collections.sort(list, new FileNameComparator(this, type));
		// The name sort runs first so that files and folders each keep name order after folders
		// are moved to the end.
		return moveFoldersToEnd(list);
	}

	private ArrayList<BeamFile> moveFoldersToEnd(ArrayList<BeamFile> list) {
		ArrayList<BeamFile> sortedList = new ArrayList<BeamFile>();
		ArrayList<BeamFile> filePart = new ArrayList<BeamFile>();
		ArrayList<BeamFile> folderPart = new ArrayList<BeamFile>();
		for (BeamFile fileItem : list) {
			if (fileItem.getType() == 1000) {
				folderPart.add(fileItem);
			} else {
				filePart.add(fileItem);
			}
		}
		sortedList.addAll(filePart);
		sortedList.addAll(folderPart);

		return sortedList;
	}

	/**
	 * always (re)load objects to their respected view based on conditions.
	 * @param path Path at which we are at.
	 * @param reloadList True if the item list is rebuilt for the path. If false, it only re-adds the existing
	 * list.
	 */
	void loadGridView(String path, boolean reloadList) {
		
		try {
			
			Log.log(TAG, DMSG + "loadGridView :"+path+", isByFolderMode = "+byFolderMode+", justSelectedBeamFile="+justSelectedBeamFile);
			// only load if we are told to do so
			if(reloadList){
				
				String txtUpdate=path;
				
				// By-folder mode at the root lists the media folders.
				if(byFolderMode && justSelectedBeamFile==null && path.equalsIgnoreCase(rootPath)){
					loadedItemList = itemList = queryFilesByKinds(new int[]{fileType},byFolderMode);
					
					currentPathView.setText("Please choose the folder to view more");
				}else{
					
					String listPath;
					
					// In by-folder mode the path is a file path standing for its folder. The
					// listing uses the parent directory, and the header shows only the last
					// segment of that directory.
					if(byFolderMode){
						
						if(path.contains(File.separator)){
							listPath = path.substring(0, path.lastIndexOf(File.separator));
						}else{
							listPath = path;
						}
						
						if(listPath.contains(File.separator)){
							txtUpdate=listPath.split(File.separator)[listPath.split(File.separator).length-1];
						}else{
							txtUpdate=listPath;
						}
						
						currentPathView.setText("Folder : "+txtUpdate);
						
					}else{
						// not in by-folder mode
						currentPathView.setText(path);
						listPath = path;
						
					}
					
				
					loadedItemList = itemList = createFileList(listPath);
					
				}
				
				
			}
			
			// When exactly one media folder exists, it is entered automatically once.
			// autoEnterEnabled is cleared first so the recursive load below and later returns to
			// the root do not enter it again.
			if(autoEnterEnabled && byFolderMode && justSelectedBeamFile==null && path.equalsIgnoreCase(rootPath) 
					&& itemList.size()==1){
				
				// Turn off front loaded auto populate 
				autoEnterEnabled = false;
				
				BeamFile selTmpKf = itemList.get(0);
				
				// The auto-entered folder is pushed onto pathTrack so the back key can return to
				// the root folder list.
				pathTrack.add(selTmpKf.getFilePath());
				
				justSelectedBeamFile = selTmpKf;
				
				loadGridView(selTmpKf.getFilePath(),true);
			}
			
			Log.log(TAG, " : loadGridView : itemList.size() ="+itemList.size()+", loadedItemList.size() ="+loadedItemList.size());
			
			gridAdapter = new FileThumbAdapter(this,loadedItemList, listViewMode);
			
			gridAdapter.notifyDataSetChanged();
			
			gridView.setAdapter(gridAdapter);	
			
			gridView.smoothScrollToPosition(0);
			
		}catch(Exception e){e.printStackTrace();}

	}
	
	/**
	 * Loads up the ListView looking thing that has the list of current selected files.
	 */
	private void loadSelectedListView(){
		try{
			Log.log("FileBrowserActivity : ", " loadSelectedListView : selectedItemList.size = "+selectedItems.size());
			
			// The progress dialog is shown and dismissed on the same thread around the adapter
			// rebuild. Opening the list also discards pending removals.
			ProgressDialog tmpProgDialog = ProgressDialog.show(this, "", "Loading...");
			
			unselectedItems.clear();
			
			selectedAdapter = new SelectedFilesAdapter(this,this,new ArrayList<BeamFile>(selectedItems.values()));
			
			selectedAdapter.notifyDataSetChanged();
			
			selectedListView.setAdapter(selectedAdapter);	
			
			selectedListView.smoothScrollToPosition(0);

			tmpProgDialog.dismiss();
			
		}catch(Exception e){e.printStackTrace();}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back steps one level through pathTrack. With only the starting path left, the
			// activity finishes as cancelled.
			if (pathTrack.size() > 1) {
				// drop the current path to go back one level
				pathTrack.remove(pathTrack.size() - 1);

				if (pathTrack.size() > 0) {
					// take the last string, which is the last path.
					String path = pathTrack.get(pathTrack.size() - 1);
					
					// Returning to the root in by-folder mode clears the current folder so the
					// folder list is shown again.
					if(byFolderMode && path.equalsIgnoreCase(rootPath)){
						justSelectedBeamFile = null;
					}
					loadGridView(path, true);
					toggleSelectedList(true);
					// Returning false after navigating hands the key event back to the system.
					return false;
				}
			}

			setResult(RESULT_CANCELED);
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Show as a popup dialog the path parts to choose from.
	 * @param absPath
	 */
	public void showPathSelector(String absPath){
		try{
			
			ArrayList<String> forDisplay= new ArrayList<String>(Arrays.asList(absPath.split("/")));
			
			int index=0;
			// Empty segments from the leading "/" are removed one at a time. At the first
			// non-empty segment the last element, the current directory, is dropped and the loop
			// ends.
			while (index < forDisplay.size()) {
				
				if(forDisplay.get(index).equals(" ") || forDisplay.get(index).length()==0){
					forDisplay.remove(index);
					index++;
					continue;
				}
				// removes the last as we dont care nor should be displayed
				if(forDisplay.size()>1)
					forDisplay.remove(forDisplay.size()-1);
				// immediate leave this block and loop
				break;

			}
			
			String[] pathParts = forDisplay.toArray(new String[forDisplay.size()]);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("Path Selector");
			builder.setItems(pathParts,  new PathSegmentClickListener(this, pathParts)).show();
			
		}catch(Exception e){e.printStackTrace();}
		
	}
	
	/**
	 * Fetch a formated file size from a given long size value.
	 * @param size
	 * @return
	 */
	public static String formatFileSize(long size) {

		// just do a quick bound check
		if (size <= 0)
			return "0";

		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };

		// find out which unit conversion is correct
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));

		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " " + units[digitGroups];

	}
	
	@Override
	public void onClick(View v) {
	try{
		switch (v.getId()) {
		
			case R.id.file_browser_2_show_menu_btn:
				
				
				toggleSelectedList(true);
				toggleTopMenu(true);
				
				break;
			
			case R.id.file_browser_2_hide_menu_btn:
				
				toggleSelectedList(true);
				toggleTopMenu(false);
				
				break;
			
			case R.id.file_browser_2_selected_btn:
	
			
				switch (mode) {
				case 0:
					if(selectedItems.size()>0){
						Intent returnIntent = new Intent();
						
						
						BeamFile tBeamFile = firstSelectedItem(selectedItems);
						Log.log("FileBrowserActivity : ", " onClick file_browser_2_selected_btn  : EXTRA_PICK_FILE_ABS_PATH="+tBeamFile.getPath());
						returnIntent.putExtra(EXTRA_PICK_FILE_ABS_PATH, tBeamFile.getPath());
						setResult(RESULT_OK, returnIntent);
						this.finish();
					}else{
						ActivityTracker.showMessage("Selection", "Please select one file to proceed");
					}
					
					break;
					
				case 1:
					if(selectedItems.size()>0){
						Iterator<Map.Entry<String, BeamFile>> iterator = selectedItems.entrySet().iterator();
						Map.Entry<String, BeamFile> selEntry=null;
						ArrayList<BeamFile> selBeamItemList=new ArrayList<BeamFile>();
						while (iterator.hasNext()) {
						    selEntry = iterator.next();
						    System.out.println(selEntry.getKey() + " = "+selEntry.getValue());
						}
						
					}else{
						ActivityTracker.showMessage("Selection", "Please select one file to proceed");
					}
					
					break;
					
				default:
	    			
	    			this.setResult(RESULT_CANCELED);
	    			this.finish();
	    			break;
					
				}
				
				break;
			
			// Cancel clicked	
			case R.id.file_browser_2_cancel_btn:
				
				
					this.setResult(RESULT_CANCELED);
					this.finish();
				
					break;
			
			case R.id.file_browser_2_cancel_unselected:
				
				toggleSelectedList(true);
				
				clearUnselectedItems();
				
				break;
	
				
			case R.id.file_browser_2_current_path:
				
				if(!byFolderMode){
					toggleSelectedList(true);
					// when we click the path get a prompt of how to get there
					showPathSelector(currentPathView.getText().toString());
				}
					
				
					break;
					
			case R.id.file_browser_2_done_unselected:
				
				toggleSelectedList(true);
				
				unselectChosenItems();
				
				break;
				
			case R.id.file_browser_2_view_selected_list_zone:
				
			case R.id.file_browser_2_selected_list_counter_zone2:
				
				toggleSelectedList(false);
				
				break;
				
			// Does the swapping of viewing mode.	
			case R.id.file_browser_2_swap_view:
				
				toggleSelectedList(true);
				listViewMode = !listViewMode;
				
				applyViewMode(listViewMode);
	
	
				// The first visible position is read before the adapter is replaced so the scroll
				// position can be restored after the view mode changes.
				int fvpos=gridView.getFirstVisiblePosition();
				gridAdapter = new FileThumbAdapter(this,loadedItemList, listViewMode);
				gridAdapter.notifyDataSetChanged();
				
				gridView.setAdapter(gridAdapter);
				gridView.smoothScrollToPosition(fvpos);
				
				break;
			
			case R.id.file_browser_2_up_btn:
	
	
				toggleSelectedList(true);
				
				// goes to parent directory when not at the root nor having an empty path value
				if(currentPathView.length() > 0) {
					
					String path = pathTrack.get(pathTrack.size()-1);
					
					Log.log(TAG," : file_browser_2_up_btn : isByFolderM;ode="+byFolderMode+", pathTrack.size() = "+pathTrack.size()+", path= "+path);
					
					if(byFolderMode && rootPath.equalsIgnoreCase(path)){
						Toast.makeText(appContext,"Cannot go upper!", Toast.LENGTH_SHORT).show();
						break;
					}else{
						String newPath= currentPathView.getText().toString();

						if(byFolderMode && !rootPath.equalsIgnoreCase(path)){
							justSelectedBeamFile=null;
							newPath = rootPath;
						}else{
							newPath = currentPathView.getText().toString();
							String[] tmpArry = newPath.split("/");
							newPath=tmpArry[0];
							for(int i=1; i<tmpArry.length-1;i++){
								newPath = newPath + "/"+tmpArry[i];
							}
						}
						
						// An empty result, for example when the path is already "/", is not pushed
						// or loaded.
						if(!newPath.trim().isEmpty()){
							pathTrack.add(newPath);
							loadGridView(newPath, true);
						}
						
					}

					
				}else{
					// nothing to go up from
					Toast.makeText(appContext,"Cannot go upper!", Toast.LENGTH_SHORT).show();
				}
				

				break;
				
			default:
				
				break;
		}
	} catch(Exception e){e.printStackTrace();}
	
	}

	/**
	 * List mode uses one column in portrait and two in landscape. Grid mode uses numColumns, so
	 * updateColumnCount must run before this.
	 */
	private void applyViewMode(Boolean listViewMode){
		
		if(listViewMode){
			
			if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				gridView.setNumColumns(1);
			} else {
				gridView.setNumColumns(2);
			}
			
			findViewById(R.id.file_browser_2_swap_view_iv).setBackgroundResource(R.drawable.file_browser_2_view_choose_grid_view);
		}else{
			gridView.setNumColumns(numColumns);
			findViewById(R.id.file_browser_2_swap_view_iv).setBackgroundResource(R.drawable.file_browser_2_view_choose_list_view);
		}
		
	}
	
	private void toggleSelectedList(boolean hideOnly){
		Log.log(TAG, DMSG +"showSelectedList : selItemList = "+selectedItems.size());
		// The selected list only opens when it is hidden, the call is not hide-only, and something
		// is selected. Every other call just hides it.
		if(selectedListContainer.getVisibility() == View.GONE && !hideOnly && !selectedItems.isEmpty()){
			
			loadSelectedListView();
			
			selectedListContainer.setVisibility(View.VISIBLE);
			
			// when we just populate the list, reset the done button to an alpha of 0.3f
			doneUnselectedView.setAlpha(0.3f);
			
		}else{
			
			if(selectedListContainer.getVisibility() != View.GONE){
				selectedListContainer.setVisibility(View.GONE);
			}
			
		}
	}
	
	private void toggleTopMenu(boolean showMenu){
		
		Log.log(TAG, " : showTopMenu!");
		// The top menu toggles by its current visibility, not by showMenu. The second counter is
		// hidden while the menu is open because the menu covers it.
		if(topBarSubZone.getVisibility()==View.GONE){
		   	topBarSubZone.setVisibility(View.VISIBLE);
		   	showMenuButton.setVisibility(View.GONE);
		   	hideMenuButton.setVisibility(View.VISIBLE);
		   	findViewById(R.id.file_browser_2_selected_list_counter_zone2).setVisibility(View.GONE);
		   	
		   	Animation slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
		   	slideUpAnim.setDuration(100);
		   	slideUpAnim.setInterpolator(new AccelerateInterpolator());
		   	topBarSubZone.startAnimation(slideUpAnim);
		}else{
			topBarSubZone.setVisibility(View.GONE); 
			showMenuButton.setVisibility(View.VISIBLE);
			hideMenuButton.setVisibility(View.GONE);
			if(selectedItems.size()>0)
				findViewById(R.id.file_browser_2_selected_list_counter_zone2).setVisibility(View.VISIBLE);
			Animation slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout);
			slideDownAnim.setDuration(100);
			slideDownAnim.setInterpolator(new AccelerateInterpolator());
			topBarSubZone.startAnimation(slideDownAnim);
		}
	}
	
	public String formatDate(long epoch) {
		String formattedDate = "";
		Date date = new Date(epoch);
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");

		formattedDate = df2.format(date).toString();
		return formattedDate;

	}
	
	int previewRotation=0;
	
	public void showPicturePreview(Context context, final String imagePath, final String name, final String date, final String desc){
		Log.log(TAG, " : picturePreviewAlertDialog context="+context.toString());

		try {
			
			final Dialog dialog = new Dialog(this);

			
			// Rotation restarts at 0 for each newly opened preview.
			previewRotation = 0;
			
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			dialog.setContentView(R.layout.file_browser_2_preview_dialog);
			
			dialog.setCancelable(true);
			
			TextView nameTV = (TextView) dialog.findViewById(R.id.file_browser_2_preview_dialog_name);
			
			nameTV.setText(name);
			
			TextView pathTV = (TextView) dialog.findViewById(R.id.file_browser_2_preview_dialog_path);
			
			pathTV.setText(imagePath);
			
			TextView dateTV = (TextView) dialog.findViewById(R.id.file_browser_2_preview_dialog_date);
			
			dateTV.setText(date);
			
			TextView descTV = (TextView) dialog.findViewById(R.id.file_browser_2_preview_dialog_desc);
			
			descTV.setText(desc);
			
			
			final ProgressBar progressBar = (ProgressBar)dialog.findViewById(R.id.file_browser_2_preview_dialog_progress);
		
			progressBar.setVisibility(View.VISIBLE);
			
			
			final ImageView previewImageView = (ImageView)dialog.findViewById(R.id.file_browser_2_preview_dialog_picture);
			
			final ImageView rotateImageRight = (ImageView)dialog.findViewById(R.id.file_browser_2_preview_rotate);
			
			rotateImageRight.setOnClickListener(new RotateImageClickListener(this, progressBar, previewImageView));
			
			// pinch zoom and drag on the preview
			previewImageView.setOnTouchListener(new ImageZoomTouchListener(this));

			// load the picture in the background
			TaskScheduler.schedule(new PicturePreviewLoader(this,imagePath, previewImageView, rotateImageRight, progressBar),0);
			
			previewImageView.setOnClickListener(new DialogCancelListener4(this,dialog));

			Button close_btn = (Button)dialog.findViewById(R.id.file_browser_2_preview_dialog_close);
			
			close_btn.setOnClickListener(new DialogCancelListener3(this,dialog));
			dialog.show();
			
		} catch (Exception e) {
			Log.log(TAG, " : picturePreviewAlertDialog Error");
			e.printStackTrace();
		}

	}
	
	public ArrayList<BeamFile> queryMediaFiles(Uri medias, String selectionStatement, boolean isByFolder){
		Log.log(TAG," : getAllOneKindFilesFromSDCARD : isByFolder ="+isByFolder);
		BeamFile fileItem=null;
		ArrayList<BeamFile> gridItemList = new ArrayList<BeamFile>();

		HashMap<String,String> folderMap=new HashMap<String,String>();
        
        // The map is replaced on each query call, so it only holds ids from the most recent URI
        // queried.
        mediaIds = new HashMap<String,Long>();
        
        Cursor cursor=null;
		File file=null;
		
		try {
			
			// just getting all of our files
			cursor = managedQuery(medias,  new String[] {"*"}, selectionStatement, null, null);

			if ((cursor != null) && (cursor.moveToFirst())) {
				
				String path=null,tmp;
				String name;

				do {
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					Log.log(TAG," : getAllOneKindFilesFromSDCARD : path ="+path);
					file = new File(path);
					
					// MediaStore rows can point to files that were deleted or that are
					// directories. These rows are skipped so every entry refers to an existing
					// file.
					if(!file.exists() || file.isDirectory())
						continue;
						
					
					// Here name holds the parent directory path, not a file name. In by-folder
					// mode it is the key that keeps only one entry per folder.
					name = path.substring(0, path.lastIndexOf(File.separator));
					
					fileItem = new BeamFile();
				
					fileItem.setFilePath(file.getPath());
					fileItem.setDescription(formatFileSize(file.length()));
					fileItem.setDate(formatDate(file.lastModified()));
					
					tmp = ActivityTracker.getMimeType(file.getAbsolutePath());
					
					Log.log(TAG," : getAllOneKindFilesFromSDCARD : mimeType = "+tmp+" >> "+file.getAbsolutePath());
					
					// we got a valid image type
					if (tmp != null) {
						
						if(tmp.toLowerCase().contains("image")){
							fileItem.setType(11);
							
							// The ids are keyed by absolute path so thumbnails can be looked up
							// per file. Every branch reads the generic _ID column, which
							// MediaStore tables share.
							mediaIds.put(path, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
							
						}else if(tmp.toLowerCase().contains("audio") || tmp.toLowerCase().contains("ogg")){
							fileItem.setType(12);
							mediaIds.put(path, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
							
						}else if(tmp.toLowerCase().contains("video") || tmp.toLowerCase().contains("ogg")){
							fileItem.setType(13);
							fileItem.videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
							mediaIds.put(path, cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
							Log.log(TAG," : getAllOneKindFilesFromSDCARD : beamFile.videoThumbnailID = "+fileItem.videoId);
						}
						
					}
					

					if(file.isHidden()){
						fileItem.setChecked(true);
					}

					// In by-folder mode the first file found in each directory stands for that
					// folder. Its name is cut down to the last path segment, and subfileCount
					// counts the files in that folder that pass the media type filter.
					if(isByFolder){
						// one entry per containing folder
						if(!folderMap.containsKey(name)){
							folderMap.put(name, path);

							fileItem.setPath(path);
							
							if(name.contains(File.separator)){
								name = name.split(File.separator)[name.split(File.separator).length-1];
							}
							
							String dir = path.substring(0, path.lastIndexOf("/"));
							
							fileItem.setName(name);
							
							
							fileItem.subfileCount = new File(dir).listFiles(fileNameFilter).length;
							
							gridItemList.add(fileItem);
						}
					}else{
						
						fileItem.setName(file.getName());
				        fileItem.setPath(file.getAbsolutePath());
				        
				        gridItemList.add(fileItem);
					}

				} while (cursor.moveToNext());

			}
			
        } catch(Exception e){
        	e.printStackTrace();
        }
		
		return gridItemList;
	}
	
	
	public ArrayList<BeamFile> queryFilesByKinds(int[] kind, boolean isByFolder){
		Log.log(TAG," : getSelectTypeOfFilesFromSDCARD : isByFolder = "+isByFolder+", kind.length= "+kind.length);
		
		ArrayList<BeamFile> fileList=new ArrayList<BeamFile>();
		
		for(int i:kind){
		// internalItems and externalItems are assigned on every switch branch, so the null checks
		// below only guard against a query returning null.
		ArrayList<BeamFile> internalItems;
		ArrayList<BeamFile> externalItems;
		switch(i){
			
		// images
		case 11:

			internalItems = queryMediaFiles(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, isByFolder);
			externalItems = queryMediaFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, isByFolder);
			break;
		// audio
		case 12:
			
			internalItems = queryMediaFiles(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_MUSIC+" != 0", isByFolder);
			externalItems = queryMediaFiles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_MUSIC+" != 0", isByFolder);
			break;
		// videos
		case 13:
			
			internalItems = queryMediaFiles(MediaStore.Video.Media.INTERNAL_CONTENT_URI, null, isByFolder);
			externalItems = queryMediaFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, isByFolder);
			break;
		// Treat default as ALL
		case 0:
		case 10:
		default:
			// An "all files" kind merges images, music and video from both internal and external
			// storage. Audio is restricted to rows where IS_MUSIC is not 0, which leaves out
			// ringtones and other sounds.
			internalItems = queryMediaFiles(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, isByFolder);
			externalItems = queryMediaFiles(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, isByFolder);
			internalItems.addAll(queryMediaFiles(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_MUSIC+" != 0", isByFolder));
			externalItems.addAll(queryMediaFiles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_MUSIC+" != 0", isByFolder));
			internalItems.addAll(queryMediaFiles(MediaStore.Video.Media.INTERNAL_CONTENT_URI, null, isByFolder));
			externalItems.addAll(queryMediaFiles(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, isByFolder));
			
			break;
			
		
		}
		
		    if(internalItems!=null){
		    	fileList.addAll(internalItems);
		    }
		    
		    if(externalItems!=null){
		    	fileList.addAll(externalItems);
		    }
		    
		}

		return fileList;
	}
	
	public static int dpToPx(Resources resources, int dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For 72
		// dp at density 1.5 this gives 108.5, which becomes 108.
		return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
	}

	/**
	 * State for pinch zoom and drag on the picture preview.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	int touchMode = 0;
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	float oldDist = 1f;

	/**
	 * Distance between the first two pointers, used as the pinch baseline. The event must carry at
	 * least two pointers.
	 */
	float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	} 
	
	void logTouchEvent(MotionEvent event) {
		
		
		String[] names = {"DOWN","UP","MOVE","CANCEL","OUTSIDE","POINTER_DOWN","POINTER_UP","7?","8?","9?"};
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		// Masking removes the pointer index bits so the action code indexes the names table, which
		// covers codes 0 to 9.
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
		sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
		sb.append(")" );
		}
		sb.append("[" );
		for (int i = 0; i < event.getPointerCount(); i++) {
			sb.append("#" ).append(i);
			sb.append("(pid " ).append(event.getPointerId(i));
			sb.append(")=" ).append((int) event.getX(i));
			sb.append("," ).append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				sb.append(";" );
		}
		sb.append("]" );
		Log.log(TAG,sb.toString());
	}
	
}
