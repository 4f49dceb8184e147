/*
 * Keeps push records in an SQLite file opened through SDSQLiteOpenHelper, and copies directory
 * trees under the global file root. avaible() prepares everything. It checks the data/db folder,
 * creates the database file and the xpush folders, creates three tables if missing, and adds any
 * t_messageinfo or t_pushcookie columns the stored schema lacks. update, query and querys each
 * build a fresh helper, run one statement and close the helper in finally, so no connection is
 * held between calls. Failures are logged and reported as -1, false or null rather than thrown.
 */
package com.welmerex.xpush.framework.store;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.framework.util.LogPush;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * use sqlite database to store xpush payload
 */
public class Database {
	/**
	 * Every method builds its helper from these two constants, so all of them open the same file
	 * at the same version.
	 */
	private static final String DATABASE_NAME = "pushdata.db";
	private static final int DATABASE_VERSION = 1;	

	/**
	 * 
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf/ff
	 * @return int 0 成功 -1 原路径不存在
	 */
	public int copy(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		if (!oldFile.exists()) {
			
			// -1 is returned only when the source path is missing.
			return -1;
		} else {
			// listFiles gives only the immediate children; subdirectories are handled by the
			// recursive call below.
			File[] sourceFile = oldFile.listFiles();
			File file = new File(newPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Target paths are built by plain concatenation, so newPath must end with "/". For
			// example, copy("a/", "b/") writes a/x.txt to b/x.txt and recurses with "a/sub/" and
			// "b/sub/".
			for (int i = 0; i < sourceFile.length; i++) {
				if (sourceFile[i].isDirectory()) {
					// 复制文件夹
					copy(sourceFile[i].getPath() + "/", newPath
							+ sourceFile[i].getName() + "/");
				} else {
					// 复制文件
					CopySdcardFile(sourceFile[i].getPath(),
							newPath + sourceFile[i].getName());
				}
			}
			
			// Results from CopySdcardFile are not checked, so 0 only means the source existed.
			return 0;
		}

	}

	// 要复制的目录下的所有非子目录(文件夹)文件拷贝
	public int CopySdcardFile(String fromFile, String toFile) {
		InputStream fosfrom = null;
		OutputStream fosto = null;
		try {
			fosfrom = new FileInputStream(fromFile);
			fosto = new FileOutputStream(toFile);
			// Copies in 1024-byte chunks until read reports end of stream (-1); a 2500-byte file
			// takes three writes: 1024, 1024 and 452.
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c); // 将内容写到新文件当中
			}
			// On success the streams are closed here and again by closeQuietly in finally; a
			// second close of a closed file stream does nothing.
			fosfrom.close();
			fosto.close();
			return 0;
		} catch (Exception ex) {
			// Any failure gives -1, and a partly written target file is left in place.
			return -1;
		} finally {
			closeQuietly(fosfrom);
			closeQuietly(fosto);
		}
	}

	/**
	 * Swallows close errors so that cleanup in finally cannot replace the value already being
	 * returned.
	 */
	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * detect whether database avaible, create it if not exist, if exist and
	 * diffrent, upgrade to new version if exist database is old version
	 * 
	 * @return true database is avaible
	 */
	public boolean avaible() {
		SDSQLiteOpenHelper sddb = null;
		try {
			
			// The data/db folder must already exist under the root; this method does not create it
			// and returns false when it is missing.
			String path = Global.getGlobal().getFileRootPath()
					+ "data/db/";
			File file_path = new File(path);
			if (!file_path.exists()) {
		
				return false;
			} else {
				
				File dbfile = new File(path + DATABASE_NAME);
				if (!dbfile.exists()) {
					// Makes sure the database file exists at this path before the helper is built.
					dbfile.createNewFile();
				}
				sddb = new SDSQLiteOpenHelper(DATABASE_NAME, null,
						DATABASE_VERSION);
				
				File file_xpush = new File(Global.getGlobal().getFileRootPath() + "xpush");
				if (!file_xpush.exists()) {
					file_xpush.mkdir();					
				}
				File file_docs = new File(Global.getGlobal().getFileRootPath() + "xpush/docs");
				if (!file_docs.exists()) {
					file_docs.mkdir();
				}
				File channels = new File(Global.getGlobal().getFileRootPath() + "xpush/channels");
				if (!channels.exists()) {
					channels.mkdir();					
				}
				// When newpushfile already exists, the contents of xpush/docs are copied into it
				// on every call; otherwise it is only created empty.
				File newpushfile =new File(Global.getGlobal().getFileRootPath() + "newpushfile");
				if (!newpushfile.exists()) {
					newpushfile.mkdir();
				}
				else
				{
					copy(Global.getGlobal().getFileRootPath() + "xpush/docs",Global.getGlobal().getFileRootPath() + "newpushfile/");
				}
				
				// IF NOT EXISTS keeps repeat calls harmless, but an existing table keeps its older
				// column set, which is why addTableField runs afterwards.
				sddb.getWritableDatabase()
						.execSQL(
								"CREATE TABLE IF NOT EXISTS t_messageinfo (appid TEXT  NOT NULL, "
										+ "title TEXT ,cookie TEXT,id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,"
										+ "messageinfo TEXT,doctype TEXT,docid TEXT,updated TEXT,channel TEXT,pushid TEXT," +
												"isreaded INTEGER DEFAULT '0',addational TEXT" +
										");"
							
								);
				
				sddb.getWritableDatabase()
				.execSQL(
						"CREATE TABLE IF NOT EXISTS t_apptochannel (appid TEXT  NOT NULL, "
							+"channelid TEXT"
								+ ") ;"
					
						);
				
				sddb.getWritableDatabase()
				.execSQL(
						"CREATE TABLE IF NOT EXISTS t_pushcookie (cookie TEXT  NOT NULL"
								+ ");"
					
						);
				
				addTableField(sddb);
				addTableField(sddb,"t_pushcookie",new String[]{"cookietime"},new String[]{"INTEGER"});
				return true;
				

			}

		} catch (Exception ex) {
			// Any exception, including I/O from createNewFile, is logged and turned into false.
			Log.e("Database",
					"check database fail", ex);
			return false;
		} finally {
			if (sddb != null) {
				sddb.close();
			}
		}

	}

	/**
	 * execute a non-query sql statement
	 * 
	 * @param sql
	 * @param param
	 *            可以为null
	 * @return 0 执行成功 -1 执行失败
	 */
	public int update(String sql, Object[] param) {
		
		SDSQLiteOpenHelper sddb = null;
		// A null param becomes an empty array, so execSQL runs with no bind arguments.
		if (param == null) {
			param = new Object[0];
		}
		try {
			sddb = new SDSQLiteOpenHelper(DATABASE_NAME, null,
					DATABASE_VERSION);
			SQLiteDatabase aa = sddb.getWritableDatabase();
			if (aa == null) {
				return -1;
			} else {
				aa.execSQL(sql, param);
				
				return 0;
			}

		} catch (Exception e) {
			Log.e("database",
					"update database fail,sql=" + sql, e);
		return -1;
		} finally {
			if (sddb != null) {
				sddb.close();
			}
		}

	}

	/**
	 * 返回数据库查询到的第一条数据
	 * 
	 * @param sql
	 * @param param
	 * @return
	 */
	public String[] query(String sql, String[] param) {
		// The limit of 1 is ignored by the three-argument querys, so the full result is read and
		// only the first row is kept. The result is null both on error and when there are no rows.
		List<String[]> rs = querys(sql, param == null ? new String[0] : param,
				1);
		if (rs == null || rs.isEmpty()) {
			return null;
		}
		return rs.get(0);
	}

	/**
	 * 返回数据库查询到的所有数据
	 * 
	 * @param sql
	 * @param param
	 * @return
	 */
	public List<String[]> querys(String sql, String[] param) {
		// Like the limit in query, 500 is not applied; every row is returned.
		return querys(sql, param, 500);
	}

	/**
	 * 返回数据库查询到的所有数据
	 * 
	 * @param sql
	 * @param param
	 * @param topmost
	 *            未使用
	 * @return 失败时返回null
	 */
	public List<String[]> querys(String sql, String[] param, int topmost) {
		SDSQLiteOpenHelper sddb = null;
		List<String[]> result = null;
		String[] line = null;
		Cursor cursor = null;
		if (param == null) {
			param = new String[0];
		}
		try {
			sddb = new SDSQLiteOpenHelper(DATABASE_NAME, null,
					DATABASE_VERSION);

			SQLiteDatabase database = sddb.getReadableDatabase();
			cursor = database.rawQuery(sql, param);
			// On an empty result the cursor is already after the last row, so the loop is skipped
			// and an empty list, not null, is returned.
			cursor.moveToFirst();
			int size = cursor.getColumnCount();
			result = new ArrayList<String[]>(cursor.getCount());

			while (!cursor.isAfterLast()) {
				line = new String[size];
				for (int i = 0; i < size; i++) {
					// Every column is read with getString, so numbers come back as text and SQL
					// NULL comes back as null.
					String re = cursor.getString(i);
					line[i] = re;
				}
				result.add(line);
				cursor.moveToNext();
			}

			cursor.close();

		} catch (Exception e) {
			LogPush.debugMessagePush("database  query database fail, sql="+sql +"\n" +e.getMessage());
			// Returning null on failure lets callers tell an error apart from an empty result.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (sddb != null) {
				sddb.close();
			}
		}

		return result;
	}
	
	/**
	 * Reads the CREATE statement of t_messageinfo from sqlite_master and adds any of seven known
	 * columns that it does not mention.
	 */
	private void addTableField(SDSQLiteOpenHelper sddb){
		boolean hasisreaded=false;
		boolean hasaddational=false;
		boolean haspushid=false;
		boolean hasdoctype=false;	
		boolean hasdocid=false;
		boolean hasupdated=false;
		boolean haschannel=false;
		try{
			 Cursor cursor = sddb.getWritableDatabase().rawQuery( "select * from sqlite_master where type=? and name=? ;", new String[]{"table","t_messageinfo"} );
			 LogPush.i("table getColumnCount==\n"+cursor.getColumnCount());
			 cursor.moveToFirst();	
		      int size = cursor.getColumnCount();
		      List<String[]> result = new ArrayList<String[]>(cursor.getCount());
		      String[] line = null;
		      while(!cursor.isAfterLast())
		      {
		        line = new String[size];	
		        for(int i=0;i<size;i++)
		        {
		        	String re=cursor.getString(i);
		          line[i]=re;
		          LogPush.i("columnCnt="+re);
		          // column 4 of sqlite_master holds the CREATE statement
		          if (i==4) {
		        	  // Each check is a substring search anywhere in the CREATE text, not a
		        	  // comparison with exact column names.
		        	  if (re.indexOf("isreaded")>-1) {
		        		  hasisreaded=true;
		        	  }else {
		        		  hasisreaded=false;
		        	  }
		        	  if (re.indexOf("addational")>-1) {
		        		  hasaddational=true;
		        	  }else {
		        		  hasaddational=false;
		        	  }
		        	  if (re.indexOf("pushid")>-1) {
		        		  haspushid=true;
		        	  }else {
		        		  haspushid=false;
		        	  }
		        	  if (re.indexOf("doctype")>-1) {
		        		  hasdoctype=true;
		        	  }else {
		        		  hasdoctype=false;
		        	  }
		        	  if (re.indexOf("docid")>-1) {
		        		  hasdocid=true;
		        	  }else {
		        		  hasdocid=false;
		        	  }
		        	  if (re.indexOf("updated")>-1) {
		        		  hasupdated=true;
		        	  }else {
		        		  hasupdated=false;
		        	  }
		        	  if (re.indexOf("channel")>-1) {
		        		  haschannel=true;
		        	  }else {
		        		  haschannel=false;
		        	  }
		          }
		        }
		        result.add(line);	
		        cursor.moveToNext();
		      }
		      cursor.close();
			  // If no sqlite_master row matched, every flag stays false and each ALTER is
			  // attempted; the first one that throws ends the method through the catch below.
			  if (hasisreaded==false) {
				  // ALTER TABLE ADD keeps existing rows, which take the column default, here 0 for
				  // isreaded.
				  sddb.getWritableDatabase().execSQL("alter TABLE t_messageinfo add isreaded INTEGER DEFAULT '0'");
			  }
			  if (hasaddational==false) {
				  sddb.getWritableDatabase().execSQL("alter TABLE t_messageinfo add addational TEXT");
			  }
			  if (haspushid==false) {
				  sddb.getWritableDatabase().execSQL("alter TABLE t_messageinfo add pushid TEXT");
			  }
			  if (hasdoctype==false) {
				  sddb.getWritableDatabase().execSQL("alter TABLE t_messageinfo add doctype TEXT");
			  }
			  if (hasdocid==false) {
				  sddb.getWritableDatabase().execSQL("alter TABLE t_messageinfo add docid TEXT");
			  }
			  if (hasupdated==false) {
				  sddb.getWritableDatabase().execSQL("alter TABLE t_messageinfo add updated TEXT");
			  }
			  if (haschannel==false) {
				  sddb.getWritableDatabase().execSQL("alter TABLE t_messageinfo add channel TEXT");
			  }
			
		}catch (SQLException e) {
			LogPush.w(e.getMessage());
		}
	}
	
	/**
	 * A general version of the method above. It records one flag per requested field, in tblfields
	 * order, so ishas index i lines up with tblfields[i] and tblfieldstype[i]; the two arrays must
	 * be the same length. For t_pushcookie with {"cookietime"} and {"INTEGER"}, a CREATE text
	 * without "cookietime" leads to "alter TABLE t_pushcookie add cookietime INTEGER;".
	 */
	private void addTableField(SDSQLiteOpenHelper sddb,String tblname,String[] tblfields,String[] tblfieldstype){
		ArrayList<Boolean>  ishas=new ArrayList<Boolean>();
	
		try{
			 Cursor cursor = sddb.getWritableDatabase().rawQuery( "select * from sqlite_master where type=? and name=? ;", new String[]{"table",tblname} );
			 LogPush.i("table getColumnCount==\n"+cursor.getColumnCount());
			 cursor.moveToFirst();	
		      int size = cursor.getColumnCount();
		      List<String[]> result = new ArrayList<String[]>(cursor.getCount());
		      String[] line = null;
		      while(!cursor.isAfterLast())
		      {
		        line = new String[size];	
		        for(int i=0;i<size;i++)
		        {
		        	String re=cursor.getString(i);
		          line[i]=re;
		          LogPush.i("columnCnt="+re);
		          // column 4 of sqlite_master holds the CREATE statement
		          if (i==4) {
		        	 for (String fild : tblfields) {
		        		 ishas.add(re.indexOf(fild)>-1);
					}
		          }
		        }
		        result.add(line);	
		        cursor.moveToNext();
		      }
		      cursor.close();
			  // When the table has no sqlite_master row, ishas stays empty and no column is added.
			  for (int i = 0; i < ishas.size(); i++) {
				  if (ishas.get(i)==false) {
					  sddb.getWritableDatabase().execSQL("alter TABLE "+tblname+" add "+tblfields[i]+" "+tblfieldstype[i]+";");
				  }
			}
			 
			
		}catch (SQLException e) {
			LogPush.w(e.getMessage());
		}
	}
}
