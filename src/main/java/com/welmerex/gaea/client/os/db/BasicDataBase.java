/*
 * Wraps one SQLite connection whose file can be kept encrypted with a password between sessions.
 * open resolves the directory and, if an ".aes" copy exists, compares the key's digest with the
 * entry for the full path in the key file, decrypts the copy and drops that entry before opening
 * the plain file. Each query and update method checks isOpenSuccess, swallows exceptions and
 * returns 0, an empty list or false. close then encrypts the plain file again when a key is set
 * and the open, rekey and table-count flags call for it, records the key's digest in the key file
 * and closes the connection. Callers open first, may rekey, and close last.
 */
package com.welmerex.gaea.client.os.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.KAesUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库基础类
 */

public class BasicDataBase {

	/**
	 * Makes sure the key file exists under the root path; a failed create is only printed, and
	 * later reads of the file fall into the catch blocks in open and close.
	 */
	public BasicDataBase() {
		String keyFileName =  Global.getGlobal().getFileRootPath()+ "data/sys/key.xml";
		keyFile = new File(keyFileName);
		if(!keyFile.exists())
			try {
				keyFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/** 数据库连接 */
	public SQLiteDatabase mpDB;

	/**
	 * Set only once open has a connection; gates every query and update and the encryption branch
	 * of close.
	 */
	private boolean isOpenSuccess;// 数据库是否打开成功

	private String dbPath;// 数据库绝对路径

	/**
	 * Trimmed password used for decryption in open and encryption in close; an empty value turns
	 * encryption off at close.
	 */
	private String key_ = "";
	private boolean needEncrypt; 
	/**
	 * True when open decrypted an ".aes" copy in this session, so close must encrypt the file
	 * again.
	 */
	private boolean isDecryptFile;// 解密文件成功
	/**
	 * True when open created the file, which forces encryption at close whatever the table count.
	 */
	private boolean isNewCreate;// 数据库为新建,
	/**
	 * Set by rekey and forces encryption at close.
	 */
	private boolean isRekeySuccess; 

	/**
	 * In-memory copy of the key file: full database path mapped to the stored key digest.
	 */
	private Map<String, String> map  = new HashMap<String, String>();
	private File keyFile ;//key xml 文件
	
	/**
     * 打开数据库
     * 
     * @param dataName  数据库文件名
     * @param isNeedCreate  数据库不存在是否需要新建
     * @param path   数据库目录，不包含文件名
     * @param key   密码
     * @return true or false
     */
    public boolean open(String dataName, boolean isNeedCreate, String path, String key) {
        // Flags are reset so a reused instance keeps nothing from an earlier session.
        isOpenSuccess = false;
        isDecryptFile = false;
        isNewCreate = false;
        isRekeySuccess = false;
        try {
            // A blank path selects the default directory; "dir" becomes "dir/" and "dir/" is kept.
            // A null path or key throws here and the catch returns false.
            if(path.trim().equals(""))
            	dbPath = Global.getGlobal().getFileRootPath()+ "data/db/"; // 数据库路径
            else{
            	if(path.endsWith("/")){
            		dbPath = path;
            	}else{
            		dbPath = path + "/";
            	}
            }
            key_ = key.trim();

            File dbPathFile = new File(dbPath);
            // The directory is made only when creation is allowed; if it is missing and creation
            // is not allowed, the file check further down returns false.
            if (!dbPathFile.exists() && isNeedCreate) {
                if (!dbPathFile.mkdirs())
                    return false;
            }
            // ------------文件加密处理-------------
            dbPath += dataName; // 数据库路径
            // An encrypted copy wins over the plain file, e.g. dataName "a.db" checks
            // ".../a.db.aes".
            File aesFile = new File(dbPath + ".aes");
            if (aesFile.exists()) {
                String keyMD5 = "";
                // A path with no entry gives null, and equals(null) is false, so open returns
                // false.
                try{
                    map = XmlUtils.readMapXml( new FileInputStream( keyFile));
                    keyMD5 = map.get(dbPath);
                }catch(Exception e){
                }
                if (!Utils.md5(key_).equals(keyMD5)){
                    return false;// 密码错误
                }
                // Decrypts with the bytes of the trimmed key in the platform default charset.
                boolean isSuccess = KAesUtil.decryptFile(key_.getBytes(), dbPath + ".aes");// 解密
                if (isSuccess==false)
                    return false;// 解密失败
                // The entry is removed once the copy is decrypted; close writes a fresh digest
                // when it encrypts again.
                map.remove(dbPath);//删除密码
                XmlUtils.writeMapXml( map, new FileOutputStream( keyFile));
                    
                isDecryptFile = true;
            }
            // ------------结束------------------------

            File dbFile = new File(dbPath);
            // A missing file fails unless creation is allowed, in which case an empty file is
            // created and flagged as new.
            if (!dbFile.exists()){
                if(!isNeedCreate){//不存在，且不支持创建
                    return false;
                }
                if (!dbFile.createNewFile())    //创建数据库文件
                	return false;
                isNewCreate = true;
            }
            
            mpDB = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);//打开数据库
            if(mpDB!=null){//打开成功
                isOpenSuccess = true;
            }else{
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }

    }

	/**
	 * 关闭数据库，有密码时按需加密数据库文件
	 */
	public void close() {
		if (isOpenSuccess && key_.length() > 0) {
			needEncrypt = true;

			// Encryption is skipped for a file that was not decrypted this session and does not
			// hold exactly one table, e.g. a plain file with 3 tables stays plain, while one with
			// exactly 1 table is encrypted; a new file or a rekey still forces it.
			if (!isDecryptFile && isTableExist())
				needEncrypt = false;
			if (needEncrypt || isNewCreate || isRekeySuccess) {// 加密数据库
				try {
				    boolean isSuccess = KAesUtil.encryptFile(key_.getBytes(), dbPath);
					if (isSuccess){
	                    try{
	                        // The key file is read again so entries written since open are kept;
	                        // if the read fails or gives null, the in-memory map is used instead.
	                        Map<String, String> stored = XmlUtils.readMapXml( new FileInputStream( keyFile));
	                        if (stored != null)
	                            map = stored;
	                    }catch(Exception e){
	                    }
	                    // The digest is stored under the full path so the next open of the ".aes"
	                    // copy can check the key.
	                    map.put(dbPath,Utils.md5( key_ ));
	                    XmlUtils.writeMapXml( map, new FileOutputStream( keyFile));

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		// The connection is closed whether or not encryption ran or succeeded.
		try {
			if (mpDB != null)
			{
				mpDB.close();
				mpDB = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            sql脚本
	 * @return 结果集个数
	 */
	public int getQueryCount(String sql) {
		// Returns 0 when the database is not open, when the query fails or when there are no rows.
		int sz = 0; // 结果集个数

		Cursor c = null;
		try {
			if (!isOpenSuccess)
				return 0; // 数据库未打开

			c = mpDB.rawQuery(sql, null);
			if (c != null)
				sz = c.getCount();
		} catch (Exception e) {
		} finally {
			// c is still null if rawQuery threw; the resulting exception is caught here.
			try {
				c.close(); // 释放连接,防止泄漏
			} catch (Exception e1) {
			}
		}

		return sz;
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            sql脚本
	 * @return 结果集表格
	 */
	public ArrayList<String[]> executeQuery(String sql) {
		// The first entry holds the column names and each later entry one row read with getString;
		// e.g. "select id,name from t" over two rows gives three arrays, the first being
		// {"id","name"}.
		Cursor c = null; 
		ArrayList<String[]> data = null;
		try {
			if (!isOpenSuccess){
				data = new ArrayList<String[]>();
				return data; // 数据库未打开
			}
				
			c = mpDB.rawQuery(sql, null);
			data = new ArrayList<String[]>();
			
			if (c == null || c.getCount() < 0){
				return data;
			}	
            int colcnt = c.getColumnCount();
            String[] colNames = new String[colcnt]; 
            for(int i = 0; i< colcnt; i++)
        	    colNames[i] = c.getColumnName(i);
            
            data.add(colNames);

			if (c.moveToFirst()) {// 转入首行
										 
				// 循环读入数据
				while (!c.isAfterLast()) {// 当前行存在
				    String[] rs = new String[colcnt]; // 结果集
					for (int i = 0; i < colcnt; i++)
												   
						rs[i] = c.getString(i);			

					data.add(rs);
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			// Rows already read are dropped, so a failure always yields an empty list.
			data = new ArrayList<String[]>();
		} finally {
			try {
				c.close(); // 释放连接,防止泄漏
			} catch (Exception e1) {
			}
		}
		return data;
	}

	/**
	 * 执行更新
	 * 
	 * @param sql
	 *            sql脚本
	 * @return 成功返回true
	 */
	public boolean executeUpdate(String sql) {
		// False when not open or when execSQL throws.
		try {
			if (!isOpenSuccess)
				return false; // 数据库未打开
			mpDB.execSQL(sql);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 执行更新，这个方法是为了支持输入带"的字符串
	 * 
	 * @param sql
	 *            sql脚本
	 * @return 成功返回true
	 */
	public boolean executeUpdate(String sql, String[] data) {
		try {
			if (!isOpenSuccess)
				return false; // 数据库未打开
			// The values in data are bound to the "?" placeholders in sql instead of being written
			// into the text.
			mpDB.execSQL(sql, data);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * 连接超时设置
	 * 
	 * @param nMillisecond
	 *            查询超时时间
	 */
	public void setTimeOut(int nMillisecond) {
	}

	/**
	 * 判断表个数是否不为1
	 * 
	 * @return true or false
	 */
	private boolean isTableExist() {
		// Counts the table entries in sqlite_master; returns true for any count other than 1, and
		// false for exactly one, for a closed database or for a failed query. Only close uses it.
		Cursor c = null;
		try {
			String sql = "select count(*) xcount  from sqlite_master where type='table'";
			if (!isOpenSuccess)
				return false;// 数据库未打开
			c = mpDB.rawQuery(sql, null);
			c.moveToFirst();
			int xcount = c.getInt(0);
            
			return xcount != 1;
		} catch (Exception e) {
		} finally {
			try {
				c.close(); // 释放连接,防止泄漏
			} catch (Exception e1) {
			}
		}

		return false;
	}

	/**
	 * 判断table是否存在
	 * 
	 * @param tabName
	 *            表名
	 * @return true or false
	 */
	public boolean isTableExist(String tabName) {
		// Matches on tbl_name, so an index or trigger entry that belongs to the table also counts
		// as a hit.
		Cursor c = null;
		try {
			String sql = "select count(*) xcount  from sqlite_master where tbl_name=?";

			if (!isOpenSuccess)
				return false;// 数据库未打开
			c = mpDB.rawQuery(sql, new String[] { tabName });
			c.moveToFirst();
			int xcount = c.getInt(0);

			return xcount != 0;
		} catch (Exception e) {
		} finally {
			try {
				c.close(); // 释放连接,防止泄漏
			} catch (Exception e1) {
			}
		}

		return false;
	}

	/**** 事务处理begin *******************************/
	/**
	 * 事务开始
	 * 
	 */
	public void beginTransaction() {
		// beginTransaction, setTransactionSuccessful and commitTransaction do nothing when there
		// is no connection and swallow errors.
		try {

			if (mpDB != null)
				mpDB.beginTransaction();

		}
		catch (Exception e) {
		}
	}

	/**
	 * 设定事务成功 mpDB.setTransactionSuccessful()
	 * 
	 */
	public void setTransactionSuccessful() {
		try {
			if (mpDB != null)
				mpDB.setTransactionSuccessful();
		} catch (Exception e) {
		}
	}

	/**
	 * 事务提交 mpDB.endTransaction()
	 * 
	 */
	public void commitTransaction() {
		try {
			// endTransaction commits only if setTransactionSuccessful was called since begin;
			// otherwise the transaction is rolled back.
			if (mpDB != null)
				mpDB.endTransaction();

		}
		catch (Exception e) {
		}
	}

	/**
	 * 数据库查询字段个数
	 * 
	 * @param tableName
	 *            表名
	 * @return 结果集字段个数
	 */
	public int queryColumnNum(String tableName) {
		// Reads the column count from the cursor without fetching rows; -1 when not open or the
		// query fails. tableName is concatenated straight into the SQL.
		int num = -1; // 字段个数
		String sql = "SELECT * FROM " + tableName;
		Cursor c = null;
		if (isOpenSuccess) {
			try {
				c = mpDB.rawQuery(sql, null);
				num = c.getColumnCount(); // 字段的个数
			} catch (SQLiteException e) {
				Log.e("queryColumnNum exception =" + e.getMessage());
			} catch (Exception e) {
				Log.e("queryColumnNum other exception =" + e.getMessage());
			}
			if (c != null)
				c.close();
		}
		return num;
	}
    
	/**
	 * Only replaces the in-memory key that close will use; the database content is not touched
	 * until close encrypts it.
	 */
	public boolean rekey(String key) {
		if(!isOpenSuccess)		
		return false;
		key = key.trim();
        if(key.length()!=0){ // 密码只允许字母和数字
            // Only ASCII letters and digits pass: "ab12" is accepted, while "ab-1" returns false
            // and leaves the old key.
            for(int i=0;i<key.length();i++){
                char ch = key.charAt(i);
                if(ch>='a' && ch<='z')
                    continue;
                if(ch>='A' && ch<='Z')
                    continue;
                if(ch>='0' && ch<='9')
                    continue;
                return false;
            }
            key_ = key;
        }else{
            // A blank key clears the password, so close skips encryption even though the rekey
            // flag is set.
            key_ = "";
        }
        isRekeySuccess = true;
		return true;
	}
}
