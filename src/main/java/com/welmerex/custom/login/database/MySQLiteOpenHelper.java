package com.welmerex.custom.login.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;

import java.io.File;

/**
 * SQLiteOpenHelper whose database file lives in the logged-in user's offline folder,
 * <file root>data/offline/<userid>/<name>, so that clearing that folder clears the data.
 */
public abstract class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public MySQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, getDatabaseFile(context, name), factory, version);
	}

	private static String getDatabaseFile(Context context, String name) {
		String userid = CustomLoginGlobal.getGlobal().getLoginUserId(context);
		File dir = new File(Global.getGlobal().getFileRootPath() + "data/offline/" + userid + "/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name).getAbsolutePath();
	}
}
