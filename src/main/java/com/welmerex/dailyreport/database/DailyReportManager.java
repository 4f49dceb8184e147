/*
 * Keeps a local SQLite cache of feed items, the pictures attached to them, and comments, in three
 * tables. Rows in each table are grouped by a cache_type string that callers pass in. One shared
 * instance comes from getInstance, and most data methods call openDataBase first, so they work
 * again after closeDataBase. Inserting a feed item also inserts its pictures, and reading one
 * loads its pictures through buildMainitem and queryAllPictureinfoByInfoid. The builders read
 * columns by position, so they rely on the table column order matching their index order.
 */
package com.welmerex.dailyreport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;
import com.welmerex.dailyreport.util.LogDaily;

import java.util.ArrayList;

/**
 * Nearly every method is synchronized on this one instance, so calls from different threads run
 * one at a time. The nested picture query inside buildMainitem re-enters the lock on the same
 * thread, which Java monitors allow.
 */
public class DailyReportManager {
	private DailyReportHelper mOpenHelper;
	private SQLiteDatabase mDb;
	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static DailyReportManager dbmanager = null;
	/**
	 * These three names are used as table names and are also spliced straight into the raw SQL
	 * strings below.
	 */
	private String maininfoablename = "maininfotab";//首页表名
	private String pictureinfotablename = "pictureinfotab";//图片表名
	private String commentinfotablename = "commentinfotab";//评论表名
	
	/**
	 * Tries a writable handle first and falls back to a readable one. If both fail, mDb stays
	 * null, and the next openDataBase call tries again.
	 */
	private DailyReportManager(Context context) {
		mOpenHelper = new DailyReportHelper(context);
		try {
			mDb = mOpenHelper.getWritableDatabase();
		} catch (Exception e) {
			try {
				mDb = mOpenHelper.getReadableDatabase();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Only the Context from the first call is used; later calls ignore their argument and return
	 * the same instance.
	 */
	public static DailyReportManager getInstance(Context context) {
		if (dbmanager == null) {
			dbmanager = new DailyReportManager(context);
		}
		return dbmanager;
	}

	/**
	 * Does nothing while a handle is held, so callers can invoke it before every operation. The
	 * readable fallback is not wrapped in a try, so if it also fails the exception reaches the
	 * caller.
	 */
	public synchronized void openDataBase() {
		if (mDb == null) {
			try {
				mDb = mOpenHelper.getWritableDatabase();
			} catch (Exception e) {
				mDb = mOpenHelper.getReadableDatabase();
			}
			
		}
	}

	/**
	 * Setting mDb to null is what makes the next openDataBase reopen the database.
	 */
	public synchronized void closeDataBase() {
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
	}
	
	// 清空某个表数据
	public synchronized void clearData(String tableName) {
		// Unlike the insert and query methods, this does not call openDataBase, so it does nothing
		// after closeDataBase. It only reopens a handle that is non-null but closed.
		if (mDb != null) {
			if(!mDb.isOpen()){
				mDb = mOpenHelper.getWritableDatabase();
			}

			// A null where clause deletes every row of the named table.
			mDb.delete(tableName, null, null);
		}
	}
	
	// 删除表
		public synchronized void deleteTable() {

			// Drops all three tables and then runs the helper's onCreate on the same handle, so
			// the result is the schema rebuilt with empty tables.
			if (mDb != null) {
				mDb.execSQL("DROP TABLE IF EXISTS " + maininfoablename);
				mDb.execSQL("DROP TABLE IF EXISTS " + pictureinfotablename);
				mDb.execSQL("DROP TABLE IF EXISTS " + commentinfotablename);
			}
			if ((mOpenHelper != null) && (mDb != null))
				mOpenHelper.onCreate(mDb);

		}
	
	/**
	 * 插入一条首页信息(暂时不支持批量插入)
	 */
	public synchronized boolean insertMainItem(MainListItemInfo item,String cachetype) {
		// Requires item.pictureinfoList to be non-null, because its size is read without a check.
		openDataBase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("id", item.id);
			values.put("promulgator", item.promulgator);
			values.put("promu_name", item.promu_name);
			values.put("promu_pic_path", item.promu_pic_path);
			values.put("small_promu_pic_path", item.small_promu_pic_path);
			values.put("promu_pic_upd_time", item.promu_pic_upd_time);
			values.put("published_time", item.published_time);
			values.put("terminal_type", item.terminal_type);
			values.put("content", item.content);
			values.put("info_type", item.info_type);
			values.put("location_a", item.location_a);
			values.put("comment_times", item.comment_times);
			values.put("cache_type", cachetype);
			values.put("score", item.score);
			// The column is named surper_code and gets its value from item.super_code.
			values.put("surper_code", item.super_code);
			
			// Each picture is stored under the parent's cachetype so
			// queryAllPictureinfoByInfoid(id, cache_type) finds it later. Picture rows are written
			// before the feed row and their results are ignored, so if the feed insert then fails,
			// the pictures stay in the table.
			int arraysize = item.pictureinfoList.size();
			for (int i = 0; i < arraysize; i++) {
				PictureGetInfo srcinfo = item.pictureinfoList.get(i);
				insertPictureItem(srcinfo,cachetype);
			}

			// SQLiteDatabase.insert returns -1 on failure, and that is the only case that yields
			// false.
			long rowId = mDb.insert(maininfoablename, null, values);
			if (rowId != -1)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * 插入一条图片信息(暂时不支持批量插入)
	 */
	public synchronized boolean insertPictureItem(PictureGetInfo item,String cacheType) {
		openDataBase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("id", item.id);
			values.put("info_id", item.info_id);
			values.put("picture_path", item.picture_path);
			values.put("small_picture_path", item.small_picture_path);
			values.put("cache_type", cacheType);

			long rowId = mDb.insert(pictureinfotablename, null, values);
			if (rowId != -1)
				return true;
			else
				return false;
		} else
			return false;
	}

	/**
	 * 更新Main子项的评论个数
	 */
	public synchronized boolean UpdateMainItem(String infoid,String commentcount) {
		// Matches on id alone, so rows with that id are updated under every cache type.
		openDataBase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("comment_times", commentcount);
			String clause = "id=?";
			String[] args = {String.valueOf(infoid)};

			// update returns how many rows changed, not -1, so this method returns true whenever
			// the call does not throw, even if no row has that id.
			long rowId = mDb.update(maininfoablename, values, clause,
					args);
			if (rowId != -1)
				return true;
			else
				return false;
		} else
			return false;
	}
	
	/**
	 * 更新Main子项的点赞个数
	 */
	public synchronized boolean UpdateMainItemScore(String infoid,String score) {
		// Same pattern as UpdateMainItem, but for the score column; it also spans all cache types.
		openDataBase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("score", score);
			String clause = "id=?";
			String[] args = {String.valueOf(infoid)};

			long rowId = mDb.update(maininfoablename, values, clause,
					args);
			if (rowId != -1)
				return true;
			else
				return false;
		} else
			return false;
	}
	
	/**
	 * 更新所有的发表者、评论者的头像最后更新时间 和small头像路径
	 */
	public synchronized void UpdateHeadTime(String userid,String smallPath,String updatetime) {
		// Writes the new small avatar path and update time into two places: the feed rows where
		// the user is the publisher, and the comment rows where the user is the commenter. Neither
		// row count is returned.
		openDataBase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("small_promu_pic_path", smallPath);
			values.put("promu_pic_upd_time", updatetime);
			String clause = "promulgator=?";
			String[] args = {String.valueOf(userid)};

			long rowId = mDb.update(maininfoablename, values, clause,
					args);
			
			ContentValues values2 = new ContentValues();
			values2.put("small_commentators_pic_path", smallPath);
			values2.put("commentators_pic_upd_time", updatetime);
			String clause2 = "commentators=?";
			String[] args2 = {String.valueOf(userid)};

			long rowId2 = mDb.update(commentinfotablename, values2, clause2,
					args2);
		} 
	}

	/**
	 * 插入一条评论信息(暂时不支持批量插入)
	 */
	public synchronized boolean insertCommentItem(CommentGetInfo item,String cacheType) {
		// A flat copy of the comment fields, plus the cache type supplied by the caller; nothing
		// else is written.
		openDataBase();
		if (mDb != null) {
			ContentValues values = new ContentValues();
			values.put("id", item.id);
			values.put("info_id", item.info_id);
			values.put("commentators", item.commentators);
			values.put("commentators_name", item.commentators_name);
			values.put("commentators_pic_path", item.commentators_pic_path);
			values.put("small_commentators_pic_path", item.small_commentators_pic_path);
			values.put("commentators_pic_upd_time", item.commentators_pic_upd_time);
			values.put("terminal_type", item.terminal_type);
			values.put("comment_time", item.comment_time);
			values.put("comment_content", item.comment_content);
			
			values.put("commented", item.commented);
			values.put("commented_name", item.commented_name);
			
			values.put("commented_content", item.commented_content);
			values.put("commented_info_type", item.commented_info_type);
			
			values.put("cache_type", cacheType);

			long rowId = mDb.insert(commentinfotablename, null, values);
			if (rowId != -1)
				return true;
			else
				return false;
		} else
			return false;
	}
	
	/**
	 * 删除一条首页数据
	 */
	public synchronized boolean deleteMainItem(MainListItemInfo item) 
	{
		// Matches on both the item's id and its own cache_type. Returns true only when exactly one
		// row is deleted, and any exception is swallowed and gives false. Picture rows for the
		// item are left in place.
		long rowId = -1;
		boolean ret = false;
		openDataBase();
		if(mDb != null)
		{
			String where = "id=?" + " and " + "cache_type=?";
			String[] args = {String.valueOf(item.id), String.valueOf(item.cache_type)};
			try {
				rowId = mDb.delete(maininfoablename, where, args);
				if(rowId == 1)
					ret = true;
			} catch (Exception e) {
			}
			
		}
		return ret;
	}
	
	/**
	 * 删除指定页数后的消息及图片(即留下前num条数据，都是根据时间倒序的)
	 */
	public synchronized boolean deleteHistoryMainItem(int num,String cachetype) 
	{
		boolean ret = false;
		openDataBase();
		if(mDb != null)
		{
			String cacheArg = String.valueOf(cachetype);
			// The inner SELECT returns the published_time of the row at offset num in newest-first
			// order, which is the (num+1)-th newest row. Everything at that time or older is
			// deleted. For example, with num=20 and 25 rows, the 21st newest row sets the cutoff,
			// rows 21 to 25 go, and 20 stay. With num or fewer rows, the subquery is NULL, the
			// comparison never holds, and nothing is deleted. Rows that share the cutoff timestamp
			// are removed as well.
			String picwhere = "cache_type=?" + " and "
			+ "info_id in "
			+"( select id from "+ maininfoablename 
			+" where cache_type =?"
			+" and published_time <= "+"(SELECT  published_time FROM "+ maininfoablename
			+ " where cache_type =?"+ " ORDER BY published_time" + 
		" DESC LIMIT 1 OFFSET "+num +" )"
			+" )";
			// The three placeholders are the outer picture cache_type, the inner feed cache_type,
			// and the cutoff subquery's cache_type; all three get the same value.
			String[] picargs = {cacheArg, cacheArg, cacheArg};
			
			String mainwhere = "cache_type = ?" 
			+ " and published_time <= "+"(SELECT  published_time FROM "+ maininfoablename
			+ " where cache_type =?"+ " ORDER BY published_time" + 
			" DESC LIMIT 1 OFFSET "+num +" )";
			String[] mainargs = {cacheArg, cacheArg};
			
			try {
				// Pictures must go first, because their filter finds feed ids through a subquery
				// on the feed table. Once the feed rows are deleted, that subquery would match
				// nothing.
				long rowId = mDb.delete(pictureinfotablename, picwhere, picargs);
				LogDaily.i("删除图片数据为" + rowId);
			} catch (Exception e) {
				LogDaily.e("删除图片数据异常 " + e.getMessage());
			}
		
			try {
				long rowId = mDb.delete(maininfoablename, mainwhere, mainargs);
				LogDaily.i("删除日志数据为" + rowId);
			} catch (Exception e) {
				LogDaily.e("删除日志数据异常 " + e.getMessage());
			}
		
			// Returns true whenever a handle exists, even if either delete threw and was only
			// logged.
			ret = true;
		}
		return ret;
	}
	
	
	/**
	 * 批量删除一组日志信息或图片信息
	 */
	public synchronized boolean deleteMainItems(ArrayList<String> ids,String cachetype) 
	{
		boolean ret = false;
		openDataBase();
		String picwhere;
		String mainwhere;
		if(mDb != null)
		{
			StringBuffer sb = new StringBuffer();
			// 第一个参数为缓存类型，其后为各个id
			String[] args = new String[ids.size() + 1];
			args[0] = String.valueOf(cachetype);
			for (int i = 0; i < ids.size(); i++) {
				sb.append("?,");
				args[i + 1] = String.valueOf(ids.get(i));
			}
			// Removes the trailing comma. An empty ids list makes this substring(0, -1), which
			// throws, so callers must pass at least one id.
			String instr = sb.toString().substring(0, sb.length() - 1);

			picwhere = "cache_type=?" + " and "
						+ "info_id in "
						+"(" + instr +")";
			
			mainwhere = "cache_type = ?" + " and " + 
			"id in " +"(" + instr +")";
			
			try {
				// Deletes the pictures attached to those feed ids and then the feed rows
				// themselves, both only within the given cache type.
				long rowId = mDb.delete(pictureinfotablename, picwhere, args);
				LogDaily.i("删除图片数据为" + rowId);
			} catch (Exception e) {
				LogDaily.e("删除图片数据异常 " + e.getMessage());
			}
		
			try {
				long rowId = mDb.delete(maininfoablename, mainwhere, args);
				LogDaily.i("删除日志数据为" + rowId);
			} catch (Exception e) {
				LogDaily.e("删除日志数据异常 " + e.getMessage());
			}
			ret = true;

		}
		return ret;
	}
	
	/**
	 * 删除一条评论数据
	 */
	public synchronized boolean deleteCommentItem(CommentGetInfo item) 
	{
		// Works like deleteMainItem, on the comment table: it matches id plus the item's
		// cache_type and returns true only when exactly one row is removed.
		long rowId = -1;
		boolean ret = false;
		openDataBase();
		if(mDb != null)
		{
			String where = "id=?" + " and " + "cache_type=?";
			String[] args = {String.valueOf(item.id), String.valueOf(item.cache_type)};
			try {
				rowId = mDb.delete(commentinfotablename, where, args);
				if(rowId == 1)
					ret = true;
			} catch (Exception e) {
			}
			
		}
		return ret;
	}
	
	
	/**
	 * 批量删除一组评论信息
	 */
	public synchronized boolean deleteCommentItems(ArrayList<String> ids) 
	{
		boolean ret = false;
		openDataBase();
		String commentwhere;
		if(mDb != null)
		{
			StringBuffer sb = new StringBuffer();
			// There is no cache_type filter here, so matching ids are deleted under every cache
			// type. An empty list throws at the substring step, just as in deleteMainItems.
			String[] args = new String[ids.size()];
			for (int i = 0; i < ids.size(); i++) {
				sb.append("?,");
				args[i] = String.valueOf(ids.get(i));
			}
			String instr = sb.toString().substring(0, sb.length() - 1);

			commentwhere = "id in "+"(" + instr +")";
			
		
			try {
				long rowId = mDb.delete(commentinfotablename, commentwhere, args);
				LogDaily.i("删除日志数据为" + rowId);
			} catch (Exception e) {
				LogDaily.e("删除日志数据异常 " + e.getMessage());
			}
			ret = true;

		}
		return ret;
	}
	
	/**
	 * 删除指定页数后的评论信息(即留下前num条数据，都是根据时间倒序的)
	 */
	public synchronized boolean deleteHistoryComment(int num,String cachetype) 
	{
		boolean ret = false;
		openDataBase();
		if(mDb != null)
		{
			
			// Uses the same cutoff scheme as deleteHistoryMainItem, keyed on comment_time. It
			// keeps roughly the num newest comments of this cache type and deletes nothing when
			// num or fewer exist.
			String commentwhere = "cache_type = ?" 
			+ " and comment_time <= "+"(SELECT  comment_time FROM "+ commentinfotablename
			+ " where cache_type =?"+ " ORDER BY comment_time" +
			" DESC LIMIT 1 OFFSET "+num +" )";
			String[] args = {String.valueOf(cachetype), String.valueOf(cachetype)};
			try {
				long rowId = mDb.delete(commentinfotablename, commentwhere, args);
				LogDaily.i("删除评论数据为" + rowId);
			} catch (Exception e) {
				LogDaily.e("删除评论数据异常 " + e.getMessage());
			}
		
			ret = true;
		}
		return ret;
	}
	
	
	
    /**
	 * 查询首页所有的信息
	 */
	public synchronized ArrayList<MainListItemInfo> queryAllMaininfo(String cacheType) {

		openDataBase();

		// Callers always get a list back, empty when there is no handle or no match, never null.
		ArrayList<MainListItemInfo> tempmaininfoList = new ArrayList<MainListItemInfo>(
				1);

		if (mDb != null) {
			String where = "cache_type=?";
			String[] args = {String.valueOf(cacheType)};
			Cursor c;
			// Passing null columns selects every column in table order, which is what
			// buildMainitem's positional reads expect. Rows come newest first.
			c = mDb.query(maininfoablename,
					null, where, args, null, null, "published_time DESC");
			
			if (c != null) {
				int lenghtCount = c.getCount();
				for (int i = 0; i < lenghtCount; i++) {
					c.moveToPosition(i);
					// buildMainitem runs a nested picture query for every row while this cursor is
					// still open, so reading N items takes N+1 queries.
					MainListItemInfo info = buildMainitem(c);
					if (info != null)
						tempmaininfoList.add(info);
				}
				c.close();
			}
		}

		return tempmaininfoList;
	}
	
	/**
	 * 根据信息id查询图片信息
	 */
	public synchronized ArrayList<PictureGetInfo> queryAllPictureinfoByInfoid(String infoid,String cachetype) {

		openDataBase();

		ArrayList<PictureGetInfo> tempInfoList = new ArrayList<PictureGetInfo>(
				1);

		if (mDb != null) {
			String where = "info_id=?" + " and " + "cache_type=?";
			String[] args = {String.valueOf(infoid), String.valueOf(cachetype)};
			Cursor c;
			// There is no ORDER BY, so the order of the pictures is whatever SQLite returns.
			c = mDb.query(pictureinfotablename,
					null, where, args, null, null, null);
			if (c != null) {
				int lenghtCount = c.getCount();
				for (int i = 0; i < lenghtCount; i++) {
					c.moveToPosition(i);
					PictureGetInfo info = buildPictureInfo(c);
					if (info != null)
						tempInfoList.add(info);
				}
				c.close();
			}
		}

		return tempInfoList;
	}
	
	/**
	 * Unlike its neighbours, this query fixes cache_type to the literal '0' rather than taking it
	 * as a parameter.
	 */
	public synchronized ArrayList<MainListItemInfo> queryMaininfoByUseridInfotype(String userid,String infoType) {

		openDataBase();

		ArrayList<MainListItemInfo> tempInfoList = new ArrayList<MainListItemInfo>(
				1);

		if (mDb != null) {
			// Only the user id and info type are bound as arguments.
			String where = "promulgator=?"
					+ " and " + "info_type=?" + " and " + "cache_type='0'";
			String[] args = {String.valueOf(userid), String.valueOf(infoType)};
			
			Cursor c;
			c = mDb.query(maininfoablename,
					null, where, args, null, null, "published_time DESC");

			if (c != null) {
				int lenghtCount = c.getCount();
				for (int i = 0; i < lenghtCount; i++) {
					c.moveToPosition(i);
					MainListItemInfo info = buildMainitem(c);
					if (info != null)
						tempInfoList.add(info);
				}
				c.close();
			}
		}

		return tempInfoList;
	}
	
	/**
	 * Returns one user's published items within a cache type, newest first, each with its pictures
	 * attached.
	 */
	public synchronized ArrayList<MainListItemInfo> queryMaininfoByUserid(String userid,String cacheType) {

		openDataBase();

		ArrayList<MainListItemInfo> tempInfoList = new ArrayList<MainListItemInfo>(
				1);

		if (mDb != null) {
			String where = "promulgator=?" + " and "
					+ "cache_type=?";
			String[] args = {String.valueOf(userid), String.valueOf(cacheType)};
			
			Cursor c;
			c = mDb.query(maininfoablename,
					null, where, args, null, null, "published_time DESC");

			if (c != null) {
				int lenghtCount = c.getCount();
				for (int i = 0; i < lenghtCount; i++) {
					c.moveToPosition(i);
					MainListItemInfo info = buildMainitem(c);
					if (info != null)
						tempInfoList.add(info);
				}
				c.close();
			}
		}

		return tempInfoList;
	}
	
	/**
	 * 根据信息类型查询首页信息
	 */
	public synchronized ArrayList<MainListItemInfo> queryMaininfoByInfotype(String infoType,String cacheType) {

		// Filters by info_type within one cache type, newest first.
		openDataBase();

		ArrayList<MainListItemInfo> tempInfoList = new ArrayList<MainListItemInfo>(
				1);

		if (mDb != null) {
			String where = "info_type=?" + " and " 
			+ "cache_type=?";
			String[] args = {String.valueOf(infoType), String.valueOf(cacheType)};
			
			Cursor c;
			c = mDb.query(maininfoablename,
					null, where, args, null, null, "published_time DESC");

			if (c != null) {
				int lenghtCount = c.getCount();
				for (int i = 0; i < lenghtCount; i++) {
					c.moveToPosition(i);
					MainListItemInfo info = buildMainitem(c);
					if (info != null)
						tempInfoList.add(info);
				}
				c.close();
			}
		}

		return tempInfoList;
	}
	/**
	 * 查询所有评论信息
	 */
	public synchronized ArrayList<CommentGetInfo> queryAllCommentinfo(String cacheType) {

		// Comments are ordered by comment_time descending, which is the same key
		// deleteHistoryComment uses to trim them.
		openDataBase();

		ArrayList<CommentGetInfo> tempInfoList = new ArrayList<CommentGetInfo>(
				1);

		if (mDb != null) {
			String where = "cache_type=?";
			String[] args = {String.valueOf(cacheType)};
			
			Cursor c;
			c = mDb.query(commentinfotablename,
					null, where, args, null, null, "comment_time DESC");

			if (c != null) {
				int lenghtCount = c.getCount();
				for (int i = 0; i < lenghtCount; i++) {
					c.moveToPosition(i);
					CommentGetInfo info = buildCommentInfo(c);
					if (info != null)
						tempInfoList.add(info);
				}
				c.close();
			}
		}

		return tempInfoList;
	}
	
	/**
	 * 查询评论信息(commentType为0时查询该用户发表的评论，否则查询其他人发表的评论)
	 */
	public synchronized ArrayList<CommentGetInfo> queryCommentinfoBytype(String userid,int commentType,String cacheType) {

		openDataBase();

		ArrayList<CommentGetInfo> tempInfoList = new ArrayList<CommentGetInfo>(
				1);

		if (mDb != null) {
			String where = "";
			// commentType 0 selects the user's own comments, and any other value selects everyone
			// else's. Rows whose commentators column is NULL match neither branch, because SQL
			// comparisons with NULL never succeed.
			if(commentType == 0){
				where = "commentators=?" 
				+ " and " + "cache_type=?";
			}else{
				where = "commentators!=?"
				+ " and " + "cache_type=?";
			}
			String[] args = {String.valueOf(userid), String.valueOf(cacheType)};
			
			Cursor c;
			c = mDb.query(commentinfotablename,
					null, where, args, null, null, "comment_time DESC");

			if (c != null) {
				int lenghtCount = c.getCount();
				for (int i = 0; i < lenghtCount; i++) {
					c.moveToPosition(i);
					CommentGetInfo info = buildCommentInfo(c);
					if (info != null)
						tempInfoList.add(info);
				}
				c.close();
			}
		}

		return tempInfoList;
	}
	
	/**
	 * 根据遍历的Cursor生成一个Main子项对象 return 新建的Maininfo对象，失败则返回null
	 */
	private MainListItemInfo buildMainitem(Cursor c) {
		// The callers here only pass non-null cursors, so the null return does not happen on these
		// paths.
		MainListItemInfo item = null;
		if (c != null) {
			item = new MainListItemInfo();
			// Indexes 0 to 14 must follow the table's column order, in the same sequence as the
			// fields written in insertMainItem. Adding or reordering a column shifts every later
			// index.
			item.id = c.getString(0);
			item.promulgator = c.getString(1);
			item.promu_name = c.getString(2);
			item.promu_pic_path = c.getString(3);
			item.small_promu_pic_path = c.getString(4);
			item.promu_pic_upd_time = c.getString(5);
			item.published_time = c.getString(6);
			item.terminal_type = c.getString(7);
			item.content = c.getString(8);
			item.info_type = c.getString(9);
			item.location_a = c.getString(10);
			item.comment_times = c.getString(11);
			item.cache_type = c.getString(12);
			item.score = c.getString(13);
			item.super_code = c.getString(14);
			// Looks up pictures under the row's own stored cache_type, which matches how
			// insertMainItem tags them.
			item.pictureinfoList = queryAllPictureinfoByInfoid(item.id,item.cache_type);

		}
		return item;
	}
	
	/**
	 * 根据遍历的Cursor生成一个图片对象 return 新建的图片对象，失败则返回null
	 */
	private PictureGetInfo buildPictureInfo(Cursor c) {
		PictureGetInfo item = null;
		if (c != null) {
			item = new PictureGetInfo();
			// Indexes 0 to 4 follow the picture columns in the order insertPictureItem writes
			// them.
			item.id = c.getString(0);
			item.info_id = c.getString(1);
			item.picture_path = c.getString(2);
			item.small_picture_path = c.getString(3);
			item.cache_type = c.getString(4);
		}
		return item;
	}
	
	/**
	 * 根据遍历的Cursor生成一个评论对象 return 新建的评论对象，失败则返回null
	 */
	private CommentGetInfo buildCommentInfo(Cursor c) {
		CommentGetInfo item = null;
		if (c != null) {
			item = new CommentGetInfo();
			// Indexes 0 to 14 follow the comment columns in the order insertCommentItem writes
			// them, with cache_type last.
			item.id = c.getString(0);
			item.info_id = c.getString(1);
			item.commentators = c.getString(2);
			item.commentators_name = c.getString(3);
			item.commentators_pic_path = c.getString(4);
			item.small_commentators_pic_path = c.getString(5);
			item.commentators_pic_upd_time = c.getString(6);
			
			item.terminal_type = c.getString(7);
			item.comment_time = c.getString(8);
			item.comment_content = c.getString(9);
			
			item.commented = c.getString(10);
			item.commented_name = c.getString(11);
			item.commented_content = c.getString(12);
			item.commented_info_type = c.getString(13);
			item.cache_type = c.getString(14);
			
		}
		return item;
	}
	
	/**
	 * Unlike the other data methods, this one is not synchronized.
	 */
	public ArrayList<String> getAllHeadPath()
	{
	    openDataBase();

	    ArrayList<String> tempInfoList = new ArrayList<String>(
	            1);

	    if (mDb != null)
	    {
	    	// UNION removes duplicates across both tables, so each avatar path appears once. NULL
	    	// and empty values are then dropped in the loop.
	    	String sql1 = "select DISTINCT small_promu_pic_path"
	    	+" from " + maininfoablename+" UNION select DISTINCT "
	    	+"small_commentators_pic_path from "+ commentinfotablename;
	        Cursor c = mDb.rawQuery(sql1,null);

	        if (c != null)
	        {
	            int lenghtCount = c.getCount();
	            for (int i = 0; i < lenghtCount; i++)
	            {
	                c.moveToPosition(i);
	                String path = c.getString(0);
	                if(path != null && path.length() > 0)
	                	tempInfoList.add(path);
	            }
	            c.close();
	        }
	    }

	    return tempInfoList;
	}
	
	/**
	 * 将日志表中没有图片路径的表项补齐跟评论表中一致
	 */
	public void updateHeadPath()
	{
	    openDataBase();
	    if (mDb != null)
	    {
	    	//将日志表中没有图片路径的表项补齐跟评论表中一致
	    	StringBuffer sb = new StringBuffer();
	    	sb.append("update ");
	    	sb.append(maininfoablename);
	    	sb.append(" set ");
	    	sb.append("small_promu_pic_path");//small_promu_pic_path头像路径
			sb.append("=");
			// The derived table a merges (user, path) pairs from both tables, and the UNION takes
			// its column names from the first SELECT. That is why comment rows appear under
			// promulgator and small_promu_pic_path.
			sb.append("coalesce((select small_promu_pic_path from");//small_promu_pic_path头像路径
			sb.append("(select ");
			sb.append("promulgator,small_promu_pic_path from ");
			sb.append(maininfoablename);
			sb.append(" UNION select ");
			sb.append("commentators,small_commentators_pic_path from ");
			sb.append(commentinfotablename);
			sb.append(") a ");
			// The != '' test also excludes NULLs, since comparing NULL gives NULL. LIMIT 1 has no
			// ORDER BY, so when a user has several paths, which one is used is not defined.
			// COALESCE turns "no match" into ''.
			sb.append("where a.small_promu_pic_path!='' and a.promulgator=");
			sb.append(maininfoablename);
			sb.append(".promulgator limit 1 ),'')");
			sb.append(",");
			sb.append("promu_pic_upd_time");
			sb.append("=");
			sb.append("coalesce((select promu_pic_upd_time from");
			sb.append("(select ");
			sb.append("promulgator,promu_pic_upd_time from ");
			sb.append(maininfoablename);
			sb.append(" UNION select ");
			sb.append("commentators,commentators_pic_upd_time from ");
			sb.append(commentinfotablename);
			sb.append(") a ");
			// The update time is chosen by a separate subquery, so it need not come from the same
			// row as the path chosen above.
			sb.append("where a.promu_pic_upd_time!='' and a.promulgator=");
			sb.append(maininfoablename);
			sb.append(".promulgator limit 1 ),'')");
			// Only rows whose avatar path is empty or NULL are rewritten; rows that already have a
			// path keep both columns unchanged.
			sb.append(" where ");
			sb.append("small_promu_pic_path");
			sb.append("=''");
			sb.append(" or ");
			sb.append("small_promu_pic_path");
			sb.append(" is null");
			String mainupdatesql = sb.toString();
	        // The feed table is filled first, so the comment update below also sees the paths this
	        // statement just copied in.
	        mDb.execSQL(mainupdatesql);
	        
	        //将评论表中没有图片路径的表项补齐跟日志表中一致
	        StringBuffer sb2 = new StringBuffer();
	    	sb2.append("update ");
	    	sb2.append(commentinfotablename);
	    	sb2.append(" set ");
	    	sb2.append("small_commentators_pic_path");//图片路径
			sb2.append("=");
			sb2.append("coalesce((select small_promu_pic_path from");
			sb2.append("(select ");
			sb2.append("promulgator,small_promu_pic_path from ");
			sb2.append(maininfoablename);
			sb2.append(" UNION select ");
			sb2.append("commentators,small_commentators_pic_path from ");
			sb2.append(commentinfotablename);
			sb2.append(") a ");
			// Mirrors the feed update, matching each merged row's user against commentators
			// instead of promulgator.
			sb2.append("where a.small_promu_pic_path!='' and a.promulgator=");
			sb2.append(commentinfotablename);
			sb2.append(".commentators limit 1 ),'')");
			sb2.append(",");
			sb2.append("commentators_pic_upd_time");
			sb2.append("=");
			sb2.append("coalesce((select promu_pic_upd_time from");
			sb2.append("(select ");
			sb2.append("promulgator,promu_pic_upd_time from ");
			sb2.append(maininfoablename);
			sb2.append(" UNION select ");
			sb2.append("commentators,commentators_pic_upd_time from ");
			sb2.append(commentinfotablename);
			sb2.append(") a ");
			sb2.append("where a.promu_pic_upd_time!='' and a.promulgator=");
			sb2.append(commentinfotablename);
			sb2.append(".commentators limit 1 ),'')");
			// Again, only comment rows with an empty or NULL avatar path are touched.
			sb2.append(" where ");
			sb2.append("small_commentators_pic_path");
			sb2.append("=''");
			sb2.append(" or ");
			sb2.append("small_commentators_pic_path");
			sb2.append(" is null");
			String commentupdatesql = sb2.toString();
	        mDb.execSQL(commentupdatesql);
	    }

	   
	}


}
