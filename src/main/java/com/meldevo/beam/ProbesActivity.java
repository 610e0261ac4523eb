/*
 * Lists the .xml probe scripts found in a probes folder on external storage and lets the user
 * view, edit, save, save-as, delete or run the selected one. onCreate scans the folder with
 * listProbeFiles and toFileNames and shows the names in a single-choice list. onItemClick relies
 * on the name list and the file list matching by position. Tapping a row loads the file into the
 * editor and flips from the front (list) panel to the back (editor) panel; the back key flips
 * back. Save As and delete go through dialogs whose listeners are separate classes, and
 * reloadProbes rebuilds the list from disk.
 */
package com.meldevo.beam;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meldevo.beam.dialog.DialogHelper;
import com.meldevo.portal.android.OblafenActivity;
import com.meldevo.utils.Log;
import com.technologyservices.cme.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class ProbesActivity 
			extends OblafenActivity
			implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Together with probesSubdir this gives the probes folder: "/sdcard/probes" when /sdcard
	 * exists, otherwise the external storage path followed by "/probes".
	 */
	static String sdcardDir="/sdcard";
	static String probesSubdir="/probes";
	/**
	 * Evaluated once, when the class is loaded, not on each scan.
	 */
	static String externalStorageDir=Environment.getExternalStorageDirectory().getPath();

	ProgressDialog progressDialog;
	View frontPanel, backPanel;
	TextView executeButton,saveButton, saveAsButton, cancelSaveButton;
	private TextView getScriptButton;
	EditText scriptEditor;
	ImageView editButton, deleteButton;
	private ListView probesList;
	private ScrollView scrollContainer;
	private ArrayAdapter<String> listAdapter;
	/**
	 * Kept position-parallel with probeNames so that an adapter position also indexes the matching
	 * File.
	 */
	private ArrayList<File> probeFiles;
	private ArrayList<String> probeNames;
	private String selectedName;
	/**
	 * Set by onItemClick and used as the target of load, save, save-as and execute.
	 */
	String selectedPath;
	
	/** This value decides whether to enable the getScriptFromCapButton */
	private boolean showScriptFromCap = true;
	
	/** Whether or not the file edit fragment is visible or hidden */
	boolean showingBack;
	
	/** Whether the last call to saveProbe failed to write the file */
	private boolean saveFailed;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView( R.layout.probes_list_file );
		
		frontPanel=findViewById(R.id.probes_layout_front);
		backPanel=findViewById(R.id.probes_layout_back);
		probeFiles=listProbeFiles();
		probeNames=toFileNames(probeFiles);
		probesList=(ListView) findViewById(R.id.probes_listview);
		executeButton=(TextView)findViewById(R.id.execute_probe_button);
		saveButton=(TextView)findViewById(R.id.save_probe_button);
		saveAsButton=(TextView)findViewById(R.id.saveas_probe_button);
		cancelSaveButton=(TextView)findViewById(R.id.cancel_save_probe_button);
		scriptEditor=(EditText)findViewById(R.id.probe_test_edittext);
		editButton=(ImageView)findViewById(R.id.edit_test_case_button);
		deleteButton=(ImageView)findViewById(R.id.delete_test_case_button);
		scrollContainer=(ScrollView) findViewById(R.id.test_case_scroll);
		
		deleteButton.setEnabled(false);
		editButton.setEnabled(false);
		executeButton.setEnabled(false);
		
		// False means the front (list) panel is visible; flipPanels reads this flag to choose the
		// rotation direction.
		showingBack=false;
		
		if(showScriptFromCap){
			getScriptButton=(TextView) findViewById(R.id.get_script_from_cap_probe_button);
			getScriptButton.setOnClickListener(this);
		}
		
		// With no probes a placeholder row is shown and the list is disabled, because probeFiles
		// has no entry for it and onItemClick's probeFiles.get(0) would throw.
		if(probeNames.isEmpty()){
			probeNames.add(getResources().getString(R.string.beam_settings_probes_list_empty));
			probesList.setEnabled(false);
		}
		
		listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, probeNames);

		probesList.setAdapter(listAdapter);
		probesList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		executeButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		saveAsButton.setOnClickListener(this);
		cancelSaveButton.setOnClickListener(this);
		probesList.setOnItemClickListener(this);

		backPanel.setOnTouchListener(new ProbesTouchListener(this, this));
		frontPanel.setOnTouchListener(new ProbesTouchListener(this, this));
		scrollContainer.setOnTouchListener(new ProbesTouchListener(this, this));

		// Not cancelable, so back presses and taps outside the dialog cannot dismiss it.
		progressDialog = new ProgressDialog(this.getContext());
		progressDialog.setMessage(getResources().getString(R.string.beam_settings_probes_prog_msg_progress));
		progressDialog.setCancelable(false);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The same position indexes the adapter and probeFiles, which only works while the two
		// lists stay aligned.
		selectedName=listAdapter.getItem(position);
		selectedPath=probeFiles.get(position).getPath();
		
		executeButton.setEnabled(true);
		editButton.setEnabled(true);
		deleteButton.setEnabled(true);
		
		//Animate to back
		loadProbe(selectedPath);
		if(!showingBack){
			this.flipPanels(frontPanel, backPanel, 400);
			showingBack=true;
		}
	}
	
	@Override
	public void onClick(View view) {
		
		int id = view.getId();		
		// Runs only with a non-empty name and path. It starts ProbesProgressActivity with the
		// "fileName" and "fileNamePath" extras and finishes this activity, so back does not return
		// to this list.
		if(id==R.id.execute_probe_button){
			if(!(selectedName==null || selectedName.equals("")
				|| selectedPath==null || selectedPath.equals(""))){
				Intent mIntent = new Intent(this, ProbesProgressActivity.class);
				Bundle extras=new Bundle();
				extras.putString("fileName", selectedName);
				extras.putString("fileNamePath", selectedPath);
				mIntent.putExtras(extras);
				this.startActivity(mIntent);
				this.finish();
			}
			return;
		} else if(id==R.id.get_script_from_cap_probe_button){
			// This button is only wired up in onCreate when showScriptFromCap is true.
			ScriptFromCapTask task=new ScriptFromCapTask(this);
			task.execute();
		} else if(id==R.id.edit_test_case_button){
			//Enable text box and show save buttons, hide execute, edit and delete buttons
			scriptEditor.setEnabled(true);
			// Entering edit mode swaps the execute/edit/delete buttons for save, save-as and
			// cancel, and forces the soft keyboard to appear.
			scriptEditor.requestFocus();
			saveButton.setVisibility(View.VISIBLE);
			saveAsButton.setVisibility(View.VISIBLE);
			cancelSaveButton.setVisibility(View.VISIBLE);
			executeButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			return;
		} else if(id==R.id.delete_test_case_button){
			//Confirm dialog
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			// The dialog is not cancelable, so it closes only through its yes or no button
			// listeners.
			dialog.setTitle(DialogHelper
					.buildTitleSpannableFromResources(this,
			        		R.string.beam_settings_probes_prog_delete_title, 0));	
			dialog.setMessage(
					getResources().getString(R.string.beam_settings_probes_prog_detele_msg));
			dialog.setCancelable(false);
			dialog.setPositiveButton(
					getResources().getString(R.string.dialog_yes), 
					new DeleteConfirmListener(this));
			dialog.setNegativeButton(
					getResources().getString(R.string.dialog_no), 
					new DeleteCancelListener(this)
					);
			dialog.show();
			
			return;
		} else if(id==R.id.cancel_save_probe_button){
			// Cancel throws away the edits by rereading the file from disk, then returns to
			// read-only mode.
			loadProbe(selectedPath);
			scriptEditor.setEnabled(false);
			scriptEditor.requestFocus();
			saveButton.setVisibility(View.INVISIBLE);
			saveAsButton.setVisibility(View.INVISIBLE);
			cancelSaveButton.setVisibility(View.INVISIBLE);
			executeButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			return;
		} else if(id==R.id.save_probe_button){
			// saveProbe reports failure only through the saveFailed field, which is read
			// immediately below.
			saveProbe(selectedPath);
			// A failed write keeps the editor open with the unsaved text and tells the user.
			if(saveFailed){
				Toast.makeText(this, "The probe could not be saved", Toast.LENGTH_LONG).show();
				return;
			}
			// Rereading after the save shows what actually reached the file.
			loadProbe(selectedPath);
			scriptEditor.setEnabled(false);
			scriptEditor.requestFocus();
			saveButton.setVisibility(View.INVISIBLE);
			saveAsButton.setVisibility(View.INVISIBLE);
			cancelSaveButton.setVisibility(View.INVISIBLE);
			executeButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			return;
		} else if(id==R.id.saveas_probe_button){
			showSaveAsDialog(selectedPath);
			return;
		}
		
	}
	
	/**
	 * Each flip is five steps played in sequence: rotate the hiding view to ±90° over half the
	 * duration, hide it, turn the showing view to the opposite edge, make it visible, and rotate
	 * it to 0° over the other half. With 400 that is 200 ms per half. Callers update showingBack
	 * only after calling, so the flip from list to editor takes the else branch and the flip back
	 * takes the first.
	 */
	public void flipPanels(final View hidingView, final View showingView, final int duration){
		   AnimatorSet set=new AnimatorSet();
			
			if (showingBack==true) {
				set.playSequentially(
						ObjectAnimator
							.ofFloat(hidingView, "rotationY", 90)
							.setDuration(duration/2),
						ObjectAnimator
							.ofInt(hidingView, "visibility", View.GONE)
							.setDuration(0),
						ObjectAnimator
							.ofFloat(showingView, "rotationY", -90)
							.setDuration(0),
						ObjectAnimator
							.ofInt(showingView, "visibility", View.VISIBLE)
							.setDuration(0),
						ObjectAnimator
							.ofFloat(showingView, "rotationY", 0)
							.setDuration(duration/2)
						);
			} else {
				set.playSequentially(
						ObjectAnimator
							.ofFloat(hidingView, "rotationY", -90)
							.setDuration(duration/2),
						ObjectAnimator
							.ofInt(hidingView, "visibility", View.GONE)
							.setDuration(0),
						ObjectAnimator
							.ofFloat(showingView, "rotationY", 90)
							.setDuration(0),
						ObjectAnimator
							.ofInt(showingView, "visibility", View.VISIBLE)
							.setDuration(0),
						ObjectAnimator
							.ofFloat(showingView, "rotationY", 0)
							.setDuration(duration/2)
						);
			}
			set.start();
		}
	
	public ArrayList<File> listProbeFiles(){
		ArrayList<File> files=new ArrayList<File>();
		try{
			File probesDir=null;
			// /sdcard is preferred when it exists; otherwise the path from Environment is used.
			if(!(new File(sdcardDir).exists())){
				probesDir=new File(externalStorageDir+probesSubdir);
			} else{
				probesDir=new File(sdcardDir+probesSubdir);
			}
			// Creates the folder if it is missing. listFiles returns null when the path is not a
			// readable directory, and that case leaves the list empty.
			probesDir.mkdirs();
			File[] fileList=probesDir.listFiles();
			if(fileList!=null){
				if(fileList.length==0){
					return files;
				}
				for (File file: fileList) {
					if(file.isFile()){
						String fileName=file.getName();
						// The name needs a dot that is not its first character, so ".xml" is
						// skipped. The extension match is case-sensitive: "a.xml" is kept and
						// "a.XML" is not.
						if(fileName.lastIndexOf(".")!=-1 && fileName.lastIndexOf(".")!=0){
							String ext=fileName.substring(fileName.lastIndexOf(".")+1);
							if(ext.equals("xml")){
								files.add(file);
							}
						}
					}
								        
				}
			}
        } catch (Exception e){ 
        	// Any failure is logged and the files collected up to that point are still returned.
        	Log.log("ProbesActivity: getFiles error");
        	e.printStackTrace();
        }
        return files;
	}
	
	public ArrayList<String> toFileNames(ArrayList<File> files){
		ArrayList<String> fileNames=new ArrayList<String>();
		for (File file : files) {
			// Names are added only for entries that still exist as regular files at this moment.
			if(file.exists() && file.isFile()){
				fileNames.add(file.getName());
			}
		}
		return fileNames;
	}
	
	//Right panel functions (test cases display)
	public void loadProbe(String path){
		// Reads the file line by line and appends each line plus "\n", so "\r\n" endings become
		// "\n" and the text always ends with a newline. If the file cannot be opened, the editor
		// keeps its previous text, because it is cleared only after the reader opens.
		FileReader fw = null;
		BufferedReader br = null;
		try {
			fw = new FileReader(new File(path));
			br=new BufferedReader(fw);
			String line;
			scriptEditor.setText("");
			while((line=br.readLine())!=null){
				scriptEditor.append(line);
				scriptEditor.append("\n");
			}
			// Each load starts at the top of the script.
			scrollContainer.scrollTo(0, 0);
			return;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException ioe){
			ioe.printStackTrace();
		} finally{
			try {
				if(fw!=null){
					fw.close();
				}
				if(br!=null){
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void saveProbe(String path){
		FileOutputStream fos=null;
		byte[] data;
		// Reset first so that a failure from an earlier save does not carry over.
		saveFailed=false;
		try {
			File file=new File(path);
			// FileOutputStream creates the file or truncates an existing one, so the editor text
			// fully replaces the old contents.
			fos=new FileOutputStream(file);
			if(!file.exists()){
				file.createNewFile();
			}
			// The text is encoded with the platform default charset.
			data=scriptEditor.getText().toString().getBytes();
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			saveFailed=true;
			e.printStackTrace();
		} finally{
			// If the write threw, this closes the stream.
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void showSaveAsDialog(String fileName){
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		
		// The typed new name lives in this plain EditText, which is handed to
		// SaveAsConfirmListener.
		final EditText text=new EditText(this);
		dialog.setView(text);
		dialog.setPositiveButton(
				getResources().getString(R.string.dialog_ok), 
				new SaveAsConfirmListener(this, text));
		dialog.setNegativeButton(
				getResources().getString(R.string.dialog_cancel), 
				new SaveAsCancelListener(this)
				);
		dialog.show();
	}
	
	/**
	 * Rescans the folder and installs a new adapter over fresh lists. The list is re-enabled
	 * because the empty placeholder in onCreate may have disabled it.
	 */
	public void reloadProbes(){
		probeFiles=listProbeFiles();
		probeNames=toFileNames(probeFiles);
		listAdapter = new ArrayAdapter<String>
						(getContext(), android.R.layout.simple_list_item_single_choice, probeNames);
		probesList.setAdapter(listAdapter);
		probesList.setEnabled(true);
		return;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// While the editor is showing, back flips to the list and consumes the event; otherwise
		// the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && showingBack) {
			flipPanels(backPanel, frontPanel, 400);
			showingBack=false;
			return true;
		}
        return super.onKeyDown(keyCode, event);
    }
}
