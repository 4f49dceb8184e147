package com.welmerex.gaea.client.html.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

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

/**
 * Picks where to save a file. It opens on the folder of the "filepath" extra (else the external
 * storage, else the app's storage), lists folders and then files, and shows in the input field the
 * folder browsed to, or the file tapped. The pick button returns RESULT_OK with the field's path
 * in "filename": an existing folder, a file to replace, or a new path.
 */
public class SelectDirActivity extends ListActivity {
	private File rootFile;
	private File currentDirectory = new File("");
	private EditText mEditFilename;
	private List<IconText> entries = new ArrayList<IconText>();

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.filelist);
		getListView().setEmptyView(findViewById(R.id.empty));
		getListView().setCacheColorHint(0);
		setTitle(R.string.selectfile_info);

		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (new File(sdcard).canRead()) {
			rootFile = new File(sdcard);
		} else {
			rootFile = new File(Global.getGlobal().getFileRootPath()).getParentFile();
		}
		((Button) findViewById(R.id.button_home_pick)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				browseTo(rootFile);
			}
		});
		((Button) findViewById(R.id.button_sdcard_pick)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				File parent = currentDirectory.getParentFile();
				if (parent != null && !currentDirectory.getAbsolutePath().equals(rootFile.getAbsolutePath())) {
					browseTo(parent);
				}
			}
		});
		mEditFilename = (EditText) findViewById(R.id.directory_text);
		((Button) findViewById(R.id.button_directory_pick)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String path = mEditFilename.getText().toString().trim();
				if (path.length() == 0) {
					return;
				}
				Intent intent = getIntent();
				intent.putExtra("filename", path);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		File start = rootFile;
		String filepath = getIntent().getStringExtra("filepath");
		if (filepath != null && filepath.length() > 0) {
			File parent = new File(filepath).getParentFile();
			if (parent != null && parent.isDirectory()) {
				start = parent;
			}
		}
		browseTo(start);
	}

	private void browseTo(File dir) {
		currentDirectory = dir;
		mEditFilename.setText(dir.getAbsolutePath());
		entries.clear();
		List<IconText> dirs = new ArrayList<IconText>();
		List<IconText> files = new ArrayList<IconText>();
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				Drawable icon;
				IconText it;
				if (f.isDirectory()) {
					icon = getResources().getDrawable(R.drawable.folder_default_inputfileview);
					it = new IconText(f.getName(), icon);
					dirs.add(it);
				} else {
					icon = Utils.getDrawableByMimetype(this, FileUtil.getExtension(f.getName()));
					it = new IconText(f.getName(), icon);
					files.add(it);
				}
				it.SetmTextColor(Color.BLACK);
			}
		}
		Collections.sort(dirs);
		Collections.sort(files);
		entries.addAll(dirs);
		entries.addAll(files);
		IconTextListAdapter adapter = new IconTextListAdapter(this);
		adapter.setListItems(entries);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		File clicked = new File(currentDirectory, entries.get(position).getText());
		if (clicked.isDirectory()) {
			browseTo(clicked);
		} else {
			mEditFilename.setText(clicked.getAbsolutePath());
		}
	}
}
