package com.welmerex.xpush.manager;

import com.welmerex.gaea.client.os.Global;

import java.io.File;

/**
 * Checks the storage the push client keeps its database and documents in.
 */
public class EnvMng {

	/**
	 * True when the push folders (under the app's file root) can be written.
	 */
	public boolean isSdcardAvaible() {
		try {
			File root = new File(Global.getGlobal().getFileRootPath());
			return root.isDirectory() && root.canWrite();
		} catch (Exception e) {
			return false;
		}
	}
}
