/*
 * Lets the user pick a file and returns its absolute path as the "filename" extra with RESULT_OK.
 * The browse root is external storage when that path is readable, with home and up buttons shown;
 * otherwise it is the parent of the app's file root, the buttons are hidden, and paths in the text
 * field are shown relative to that root. browseTo changes currentDirectory, refreshList rebuilds
 * the entries, and selectInList highlights the entry just left. The pick button resolves the text
 * field to a file and either returns it or browses into a directory. The current directory and the
 * context fields survive restarts through the saved instance state.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.gaea.client.html.customview.IconText;
import com.welmerex.gaea.client.html.customview.IconTextListAdapter;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManagerActivity extends ListActivity {
	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate.
	 */
	private static final String BUNDLE_SHOW_DIRECTORY_INPUT = "show_directory_input";
	private static final String BUNDLE_CURRENT_DIRECTORY = "current_directory";
	private static final String BUNDLE_CONTEXT_FILE = "context_file";
	private static final String BUNDLE_CONTEXT_TEXT = "context_text";
	private static final String BUNDLE_STEPS_BACK = "steps_back";
	/**
	 * Separate buckets fix the display order: the external storage folder entry first, then sorted
	 * directories, then sorted files. directoryEntries is the merged list behind the adapter and
	 * is indexed by list position in onListItemClick.
	 */
	private List<IconText> mListDir = new ArrayList<IconText>();
	private List<IconText> mListFile = new ArrayList<IconText>();
	private List<IconText> mListSdCard = new ArrayList<IconText>();

	private List<IconText> directoryEntries = new ArrayList<IconText>();
    /**
     * Starts as an empty path so the first browseTo to any real directory counts as a change.
     */
    private File currentDirectory = new File("");
    private File rootFile;
    private String mSdCardPath = ""; 

    private File mContextFile = new File("");
    private String mContextText;
    private EditText mEditFilename;
    private Button mButtonPick;

	/**
	 * Chooses the path mode: absolute paths in the text field when true, paths relative to
	 * rootFile when false.
	 */
	private boolean isSdcard = false;
    
	private LinearLayout mDirectoryInput;
    /**
     * Counts directories entered by list clicks; upOneLevel lowers it, never below zero, and Back
     * resets it.
     */
    private int mStepsBack;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
		if (!Global.getGlobal().supportLandscape) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}        
        setContentView(R.layout.filelist);
        this.getListView().setEmptyView(this.findViewById(R.id.empty));
        this.getListView().setCacheColorHint(0);

        getSdCardPath();
        
        // Falls back to app storage when no external storage path was found or it cannot be read.
        if (TextUtils.isEmpty(mSdCardPath) || !new File(mSdCardPath).canRead()){
        	this.isSdcard = false;
        	((LinearLayout) findViewById(R.id.directory_buttons)).setVisibility(View.GONE);
        	rootFile = new File(Global.getGlobal().getFileRootPath());
        	// The parent is used so that the app's root folder itself is listed as an entry.
        	rootFile = rootFile.getParentFile(); 
        	
        }else{
        	this.isSdcard = true;
            Button homeButton = (Button) findViewById(R.id.button_home_pick);
            homeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    isSdcard = true;
                    rootFile = new File(mSdCardPath);
                    browseTo(rootFile);
                }
            });
            Button sdcardButton = (Button) findViewById(R.id.button_sdcard_pick);
            sdcardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    upOneLevel();
                }
            });
            rootFile = new File(mSdCardPath);
        }
        mEditFilename = (EditText) findViewById(R.id.directory_text);
        mButtonPick = (Button) findViewById(R.id.button_directory_pick);
        mButtonPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFileOrDirectory();
            }
        });
        // Never assigned elsewhere, so isDirectoryInputVisible always returns false.
        mDirectoryInput = null;
        Intent intent = getIntent();
        String filepath = intent.getStringExtra("filepath");
        File browseto = null;
        // A "filepath" extra sets the starting location; otherwise browsing starts at rootFile.
        if (filepath != null && filepath.length() > 0) {
            browseto = new File(filepath);
        } else {
            browseto = rootFile;
        }
        if (browseto != null) {
            mEditFilename.setText(transferToRelativePath(browseto));
        }
        this.setTitle(R.string.selectfile_info);
        mStepsBack = 0;
        // Saved state overrides the starting location from the intent.
        if (icicle != null) {
            browseto = new File(icicle.getString(BUNDLE_CURRENT_DIRECTORY));
            mContextFile = new File(icicle.getString(BUNDLE_CONTEXT_FILE));
            mContextText = icicle.getString(BUNDLE_CONTEXT_TEXT);
            mStepsBack = icicle.getInt(BUNDLE_STEPS_BACK);
        }
        browseTo(browseto);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_CURRENT_DIRECTORY, currentDirectory.getAbsolutePath());
        outState.putString(BUNDLE_CONTEXT_FILE, mContextFile.getAbsolutePath());
        outState.putString(BUNDLE_CONTEXT_TEXT, mContextText);
        boolean show = this.isDirectoryInputVisible();
        outState.putBoolean(BUNDLE_SHOW_DIRECTORY_INPUT, show);
        outState.putInt(BUNDLE_STEPS_BACK, mStepsBack);
    }

    private boolean isDirectoryInputVisible() {
        return mDirectoryInput != null && mDirectoryInput.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the file shown in the input field to the caller, or browses
     * into it if it is a directory.
     */
    private void pickFileOrDirectory() {
    	String editFileName = mEditFilename.getText().toString();
        File file;
        if (isSdcard)
        {
            // In external storage mode the text is an absolute path; otherwise it is resolved
            // under rootFile, so root /data/x and text "/a.txt" give /data/x/a.txt.
            file = new File(editFileName);
        } else {
            file = new File(rootFile, editFileName);
        }
        String filename = file.getAbsolutePath();
        if (!file.exists()){
        	Toast.makeText(this, "选择的文件不存在,请重新选择!", Toast.LENGTH_SHORT).show();
        }else if (file.isDirectory()){
			Toast.makeText(this, "选择的是文件目录，请选择文件!", Toast.LENGTH_SHORT).show();
			browseTo(file);
        } else{
			// Reuses the launching intent as the result, so its original extras go back along with
			// "filename".
			Intent intent = getIntent();
			intent.putExtra("filename", filename);
            setResult(RESULT_OK, intent); 
            FileManagerActivity.this.finish();							
        }
        
    }

    /**
     * Goes up one level if possible.
     */
    private void upOneLevel() {
        // Keeps the counter at zero or above.
        if (mStepsBack > 0)
            mStepsBack--;
        // Stops at rootFile: the two absolute paths are compared, so the user cannot browse above
        // the root.
        if (!currentDirectory.getAbsolutePath().equals(rootFile.getAbsolutePath()))
            browseTo(currentDirectory.getParentFile());
    }

   /**
    * Takes the user to a certain directory.
    *  
    * @param aDirectory The directory to browse to.
    */
    private void browseTo(File aDirectory) {
        if (aDirectory != null) {
            // A directory is listed only if it differs from the current one. A path that is
            // neither a directory nor a file also becomes current and lists as empty. A regular
            // file leaves the listing unchanged and only fills the text field.
            if (aDirectory.isDirectory()) {
                if (!aDirectory.equals(currentDirectory)) {
                    File previousDirectory = currentDirectory;
                    currentDirectory = aDirectory;
                    refreshList();
                    // Going up highlights the child directory the user came from, since its name
                    // appears in the parent's list.
                    selectInList(previousDirectory);
                }
            } else if (!aDirectory.isFile()) {
                File previousDirectory = currentDirectory;
                currentDirectory = aDirectory;
                refreshList();
                selectInList(previousDirectory);
            }
            mEditFilename.setText(transferToRelativePath(aDirectory));
        }
    }

    private String transferToRelativePath(File file){
    	String path = file.getAbsolutePath();
    	//如果是sd卡，则直接返回绝对路径
    	if (isSdcard){
    		return path;
    	};
    	//否则去掉应用内根目录
    	String rootpath = rootFile.getAbsolutePath();
    	// Strips the root prefix, e.g. root /data/x and path /data/x/docs give /docs, while the
    	// root itself gives "" and is shown as "/".
    	if (path.startsWith(rootpath)){
    		try{
    			path = path.substring(rootpath.length());
    		}catch(Exception e){
    			path = "/";
    		}
    		if(path.equals("")){
    			path = "/";
    		}
        	return path;
    	}
    	return path;
    }
    
   /**
    * Rebuilds the list of files for the current directory.
    */
    private void refreshList() {
        // listFiles returns null for an unreadable path or a non-directory; the lists are still
        // cleared, so the view shows the empty view.
        File[] files = currentDirectory.listFiles();
        // clear the master list
        directoryEntries.clear();
        mListDir.clear();
        mListFile.clear();
        mListSdCard.clear();
        if (files != null) {
        	for (File currentFile : files) {
                Drawable currentIcon = null;
                if (currentFile.isDirectory()) {
                	// The external storage folder goes into its own bucket so that it is listed
                	// ahead of the sorted directories.
                	if (currentFile.getAbsolutePath().equals(mSdCardPath)){
                		currentIcon = this.getResources().getDrawable(R.drawable.folder_default_inputfileview);
                		IconText it = new IconText(currentFile.getName(), currentIcon);
                        it.SetmTextColor(Color.BLACK);
                        mListSdCard.add(it);
                	}else {
                		currentIcon = this.getResources().getDrawable(R.drawable.folder_default_inputfileview);
                		IconText it = new IconText(currentFile.getName(), currentIcon);
                		it.SetmTextColor(Color.BLACK);
                		mListDir.add(it);
                	}
                	
                } else {
                	String filename = currentFile.getName();
                	String ending = FileUtil.getExtension(filename);
                	// File icons are chosen by file extension rather than by inspecting the file.
                	currentIcon = Utils.getDrawableByMimetype(this, ending);
                	IconText it = new IconText(currentFile.getName(), currentIcon);
                    it.SetmTextColor(Color.BLACK);
                    mListFile.add(it);
                }
            }
        }
        // Sorted by IconText's own ordering; the external storage bucket is not sorted.
        Collections.sort(mListDir);
        Collections.sort(mListFile);
        addAllElements(directoryEntries, mListSdCard);
        addAllElements(directoryEntries, mListDir);
        addAllElements(directoryEntries, mListFile);
        // A new adapter is set on each refresh, which resets the selection; browseTo calls
        // selectInList afterwards.
        IconTextListAdapter itla = new IconTextListAdapter(this);
        itla.setListItems(directoryEntries);
        // refresh the user interface
        this.setListAdapter(itla);
    }
    
   
    /**
     * Selects the first entry whose text equals the file's name; with no match the selection is
     * left alone.
     */
    private void selectInList(File selectFile) {
        String filename = selectFile.getName();
        
        // look for the filename in the data
        IconTextListAdapter la = (IconTextListAdapter) getListAdapter();
        int count = la.getCount();
        
        for (int i = 0; i < count; i++) {
            IconText it = (IconText) la.getItem(i);
            if (it.getText().equals(filename)) {
                getListView().setSelection(i);
                break;
            }
        }
    }
    
    private void addAllElements(List<IconText> addTo, List<IconText> addFrom) {
        int size = addFrom.size();
        for (int i = 0; i < size; i++) {
            addTo.add(addFrom.get(i));
        }
    }
    
    /**
     * Invoked when the user selects an item from the File list.
     * 
     * @param l The ListView
     * @param v The clicked View
     * @param position The position in the list
     * @param id The rendered view id
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (directoryEntries.get(position).getText().equals("..")) {
            this.upOneLevel();
        } else {
            String curdir = currentDirectory.getAbsolutePath();
            String file = directoryEntries.get(position).getText();
        	// A null from FileUtil.getFile leaves the view unchanged.
        	File clickedFile = FileUtil.getFile(curdir, file);
        	if (clickedFile != null){
        		// Only directories add a step; clicking a file just puts its path in the text
        		// field through browseTo.
        		if (clickedFile.isDirectory())
        			mStepsBack++;
        		this.browseTo(clickedFile);
        	}
        }
    }
    
    private void getSdCardPath() {
        // Absolute path of external storage, checked in onCreate for being empty or unreadable.
        mSdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bHandle = true;
        switch (keyCode){
        case KeyEvent.KEYCODE_BACK:
        		// Back finishes at once without setting a result, whatever the browse depth.
        		mStepsBack = 0;
        		this.finish();
        	break;
        default:
            bHandle = super.onKeyDown(keyCode, event);
        }
        return bHandle;
    }

    
    
}
