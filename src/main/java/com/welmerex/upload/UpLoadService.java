/*
 * Uploads queued files one at a time, resuming partial uploads, then stops itself. onCreate checks
 * settings and network, then starts upLoadFile on a worker thread for the top database task. Each
 * upload makes two POSTs to the same URL: a form post of the task parameters plus name, size and
 * hash returns the resume offset, and a multipart post sends the file from there. On success
 * startNextTask removes the record and file and chains to the next task; on an empty queue the
 * handler toasts and stops the service. Other replies or errors stop the service and leave the
 * task queued.
 */
package com.welmerex.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.welmerex.upload.model.UptaskConfig;
import com.welmerex.upload.util.Logger;
import com.welmerex.upload.util.UpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/** 通用上传类，处理断点续传 */
public class UpLoadService extends Service {
	/** 服务端设置的上传url 此参数为必须值，若为空说明无效 */
	private String url = "";

	/**
	 * Created in onCreate on the main thread, so worker threads can post to it; any message,
	 * whatever its what value, shows the success toast and stops the service.
	 */
	private Handler handler;
	/** 是否使用3g网络 */
	private boolean isUse3G = false;

	/** 此任务配置信息 */
	private UpTaskDetailItem taskitem;

	private Map<String, String> params;

	/** 需要的参数 文件名 */
	public static final String PARAM_FILE_NAME = "fileName";
	/** 需要的参数 文件大小 */
	public static final String PARAM_FILE_SIZE = "fileSize";
	/** 需要的参数 hash值 */
	public static final String PARAM_HASH = "hashCode";

	/**
	 * Codes in the second field of a non-"1" reply that are treated as finished: the task is
	 * removed and the next one starts.
	 */
	public static final String ERROR_UPLOAD_END = "102";
	public static final String ERROR_FILE_INVALID = "103";

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Toast.makeText(UpLoadService.this, "图片上传成功", Toast.LENGTH_LONG)
						.show();
				stopSelf();
			}
		};
		AppConstant.getProjectName(this);
		UptaskConfig config = UptaskConfig.loadSetting(this);
		url = config.url;
		isUse3G = config.isUse3G;

		// 判断是否有网络
		if (!UpUtils.isNetworkAvailable(this)) {
			Logger.debugMessageUpload("网络未开启，关闭上传服务");
			stopSelf();
		} else if (isUse3G && !UpUtils.is3GNet(this)) {
			Logger.debugMessageUpload("所使用网络不是3g或者wifi网络，关闭上传服务");
			stopSelf();
		} else {
			Logger.debugMessageUpload("上传服务器地址:" + url);
			if (url.length() == 0) {
				stopSelf();
			} else {
				taskitem = UploadDbManager.getInstance(this).queryTopTaskItem();
				// 有数据开始上传
				if (taskitem != null) {
					// Network I/O runs off the main thread; any exception escaping upLoadFile
					// stops the service.
					new Thread() {
						public void run() {
							try {
								toShowInfo();
								upLoadFile();
							} catch (Exception e) {
								e.printStackTrace();
								Logger.debugMessageUpload("上传数据异常="
										+ e.getMessage());
								stopSelf();
							}
						}
					}.start();
				} else {
					Logger.debugMessageUpload("没有数据需要上传,关闭上传服务");
					deleteCamera();
					stopSelf();
				}
			}
		}
	}

	/**
	 * Cancels the notification from toShowInfo, whose id is the same drawable resource id.
	 */
	public void onDestroy() {
		Logger.debugMessageUpload("service destroy");
		UploadDbManager.getInstance(this).closeDataBase();
		taskitem = null;
		if (params != null) {
			params.clear();
			params = null;
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(R.drawable.exmobi);
		super.onDestroy();
	}

	/**
	 * Upload work starts only in onCreate, so further start requests while the service runs do
	 * nothing here.
	 */
	public void onStart(Intent intent, int startid) {
	}

	/** 上传文件 */
	private void upLoadFile() throws Exception {
		// A missing file has its record deleted, and upLoadFile recurses on this same thread for
		// the next task.
		if (!new File(taskitem.filepath).exists()) {
			Logger.debugMessageUpload("上传的文件" + taskitem.filename
					+ "不存在，删除数据库记录，开始下一条");
			UploadDbManager.getInstance(this).deleteTaskItem(taskitem);
			taskitem = UploadDbManager.getInstance().queryTopTaskItem();
			// 有数据开始上传
			if (taskitem != null) {
				Logger.debugMessageUpload("开始上传数据" + taskitem.toString());
				try {
					upLoadFile();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.debugMessageUpload("上传数据异常=" + e.getMessage());
					stopSelf();
				}
			} else {
				handler.sendEmptyMessage(0);
				deleteCamera();
				Logger.debugMessageUpload("没有数据需要上传,关闭上传服务");
			}
		} else {
			FileInputStream localFile = new FileInputStream(taskitem.filepath);
			// available() supplies the byte count that is sent as fileSize, hashed, and used as
			// the upper bound for the server's offset.
			long localFileSize = localFile.available();// 文件的总大小
			// 生成hash值
			String hashCode = generateHash(taskitem.filename, localFileSize);
			// Stored task params are parsed from JSON, and the three required fields are then put
			// in, replacing any keys of the same name.
			params = UpUtils.getMapFromJson(taskitem.params);
			params.put(PARAM_FILE_NAME, taskitem.filename);
			params.put(PARAM_FILE_SIZE, String.valueOf(localFileSize));
			params.put(PARAM_HASH, hashCode);
			Logger.debugMessageUpload("filename=" + taskitem.filename
					+ "  filesize=" + localFileSize + " hashCode=" + hashCode);
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter("http.tcp.nodelay", true);
			String userid = CustomLoginGlobal.getGlobal().getLoginUserId(
					ExmobiApp.getInstance().getApplicationContext());
			HttpPost fileInfoPost = new HttpPost(url);
			fileInfoPost.addHeader("User-Agent", "waiqin_android_" + userid);
			fileInfoPost.addHeader("Content-Type",
					" application/x-www-form-urlencoded");

			String strParam = mapToParamString(params);
			fileInfoPost.setEntity(new StringEntity(strParam, "UTF-8"));

			int statuscode;
			String strRsp = "";
			// 读服务端返回的开始位置
			long startPos = 0;
			// 向服务端查询该文件已上传的位置
			try {
				// The reply is expected as "status:value". For example, "1:2048" resumes at byte
				// 2048, while "0:102" or "0:103" marks the task done. Any other shape or code
				// closes the file and client and stops the service.
				HttpResponse rspSvrFileInfo = httpclient.execute(fileInfoPost);
				statuscode = rspSvrFileInfo.getStatusLine().getStatusCode();
				strRsp = readResponseString(rspSvrFileInfo);
				Logger.debugMessageUpload("获取文件开始上传位置状态码:" + statuscode
						+ "&&响应=" + strRsp);
				String[] rets = strRsp.split(":");
				if (rets.length != 2) {
					Logger.debugMessageUpload("服务端返回信息有误:" + strRsp);
					localFile.close();
					httpclient.getConnectionManager().shutdown();
					stopSelf();
					return;
				} else if ("1".equals(rets[0])) {
					startPos = Long.parseLong(rets[1]);
				} else if (rets[1].equals(ERROR_UPLOAD_END)
						|| rets[1].equals(ERROR_FILE_INVALID)) {
					Logger.debugMessageUpload(taskitem.filename + "文件已经传输完毕");
					localFile.close();
					httpclient.getConnectionManager().shutdown();
					startNextTask();// 去读取下一条上传数据
					return;
				} else {
					localFile.close();
					httpclient.getConnectionManager().shutdown();
					stopSelf();
					return;
				}
			} catch (Exception e) {
				Logger.debugMessageUpload("获取上传开始位置异常="
						+ e.getMessage());
				e.printStackTrace();
				localFile.close();
				httpclient.getConnectionManager().shutdown();
				stopSelf();
				return;
			}
			// The offset must lie in [0, size): for a 5000-byte file 4999 is accepted, but 5000 or
			// -1 stops the service with the task still queued.
			if (!(0 <= startPos && startPos < localFileSize)) {
				Logger.debugMessageUpload("服务端返回开始位置错误:" + startPos);
				localFile.close();
				httpclient.getConnectionManager().shutdown();
				stopSelf();
				return;
			}
			// 请求读取文件写数据
			HttpPost writehttp = new HttpPost(url);
			writehttp.addHeader("User-Agent", "waiqin_android_" + userid);
			// 文件名乱码处理
			Charset utf8 = Charset.forName("UTF-8");
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE, null, utf8);
			// Every param, including name, size and hash, is also sent as a UTF-8 text part before
			// the file part.
			for (String key : params.keySet()) {
				reqEntity.addPart(key,
						new StringBody(params.get(key), utf8));
			}
			BufferedInputStream bis = new BufferedInputStream(localFile);
			// The skipped bytes are not sent; SendInfo is seeded with startPos, so its total is a
			// file position, for example 2048 plus each chunk written.
			bis.skip(startPos);// 跳到startPos位置
			SendInfo sendinfo = new SendInfo();
			sendinfo.add(startPos);

			// The part named "uploadfile" streams from the offset and closes bis once written.
			InputStreamBody bin = new FhInputStreamBody(bis,
					taskitem.filename, sendinfo);
			reqEntity.addPart("uploadfile", bin);

			Logger.debugMessageUpload(String.format("开始上传了，起始位置：%s",
					startPos));
			writehttp.setEntity(reqEntity);// 设置写数据入口
			strRsp = "";
			// Failures here are only logged; strRsp stays empty, so the check below falls to the
			// other-error branch and stops the service.
			try {
				HttpResponse response = httpclient.execute(writehttp);
				statuscode = response.getStatusLine().getStatusCode();
				strRsp = readResponseString(response);
				Logger.debugMessageUpload("文件上传状态码：" + statuscode
						+ " && 响应：" + strRsp);
			} catch (Exception e) {
				Logger.debugMessageUpload("上传发生异常，已发送:"
						+ sendinfo.getTotalSend() + "&&Exception:"
						+ e.getMessage());
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Logger.debugMessageUpload("Exception:" + sw.toString());
			} finally {
				bis.close();
				localFile.close();
				httpclient.getConnectionManager().shutdown();
			}
			// 请求响应，0为上传成功，以2开头为服务端错误
			if ("0".equals(strRsp)) {
				Logger.debugMessageUpload(taskitem.filename + "文件传输完毕");
				startNextTask();// 去读取下一条上传数据
			} else if (strRsp.startsWith("2")) {
				Logger.debugMessageUpload("svr error! :" + strRsp);
				stopSelf();
			} else {
				Logger.debugMessageUpload("other  error! :" + strRsp);
				stopSelf();
			}
		}
	}

	/**
	 * Runs on the calling worker thread. It removes the finished record and its local file, then
	 * starts the next task on a new thread or signals the handler.
	 */
	private void startNextTask() {
		UploadDbManager.getInstance().deleteTaskItem(taskitem);
		File file = new File(taskitem.filepath);
		if (file.exists()) {
			boolean isSuccess = file.delete();
			if (!isSuccess) {
				Logger.debugMessageUpload("删除本地文件" + taskitem.filepath
						+ " 失败");
			} else {
				// If the file's folder is now empty, the folder above it is deleted, not the
				// folder itself: removing a/b/c.jpg leaves a/b empty and deletes a.
				file = file.getParentFile();
				// 所在文件夹已空时，删除其上一级文件夹
				if (file.list().length == 0) {
					Logger.debugMessageUpload("删除文件夹" + file.getParent());
					FileUtil.deleteFolder(file.getParentFile());
				}
			}
		}
		taskitem = UploadDbManager.getInstance().queryTopTaskItem();
		// 有数据开始上传
		if (taskitem != null) {
			// A new thread per task, so the next upLoadFile does not nest inside the one that just
			// finished.
			new Thread() {
				public void run() {
					try {
						upLoadFile();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.debugMessageUpload("上传数据异常=" + e.getMessage());
						stopSelf();
					}
				}
			}.start();
		} else {
			// Posts to the main-thread handler, which toasts and stops the service, while
			// deleteCamera still runs on this thread.
			handler.sendEmptyMessage(0);
			deleteCamera();
			Logger.debugMessageUpload("没有数据需要上传,关闭上传服务");
		}
	}

	/**
	 * Deletes every subfolder of the project's data/camera directory except the one whose name is
	 * stored in its usepath file; a null read is treated as an empty name. Plain files in that
	 * directory are left, since the filter lists only directories.
	 */
	private void deleteCamera() {
		String fileName = "camera";
		String f = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ System.getProperty("file.separator") + AppConstant.projectName
				+ "/data/" + fileName + "/";
		// 读取正在使用的路径名
		String usePath = FileUtil.readFile(f + "usepath", UpLoadService.this);
		if (usePath == null)
			usePath = "";
		// 文件句柄
		File fi = new File(f);
		File[] fis = fi.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
		if (fis != null) {
			for (int i = 0; i < fis.length; i++) {
				fi = fis[i];
				if (fi.getName().equals(usePath))
					continue;
				FileUtil.deleteFolder(fi);
			}
		}
	}

	/**
	 * Posts an upload notification whose id is the icon's resource id; onDestroy cancels it by
	 * that id.
	 */
	private void toShowInfo() {

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		int newTaskType = R.drawable.exmobi;
		CharSequence tickerText = "照片上传";
		long when = System.currentTimeMillis();
		Notification notification = new Notification(newTaskType, tickerText,
				when);

		Context context = getApplicationContext();
		CharSequence contentText = "照片上传";
		CharSequence contentTitle = "照片上传中......";
		Intent notificationIntent = new Intent();
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The builder's notification replaces the one constructed above, and only this one is
		// posted.
		notification = new Notification.Builder(context).setSmallIcon(newTaskType).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		mNotificationManager.notify(newTaskType, notification);
	}

	/**
	 * Map转化为参数字符串
	 */
	public static String mapToParamString(Map<String, String> params) {
		StringBuffer sbParams = new StringBuffer();
		for (String key : params.keySet()) {
			sbParams.append(key).append("=").append(params.get(key))
					.append("&");
		}
		return sbParams.toString();
	}

	/**
	 * 生成hash值
	 * 
	 * @param fileName
	 *            文件名称
	 * @param fileSize
	 *            文件大小，字节为单位
	 */
	public static String generateHash(String fileName, long fileSize) {
		String source = String.format("%s_%d", fileName, fileSize);
		return Utils.md5(source);
	}

	/**
	 * 获取网络结果-用于通过httpclient post/get请求到server,读取server返回的网络流
	 */
	public static String readResponseString(HttpResponse response)
			throws Exception {
		HttpEntity entity = response.getEntity();
		StringBuffer sb = new StringBuffer();
		if (entity != null) {
			InputStream instream = entity.getContent();
			InputStreamReader isr = new InputStreamReader(instream, "UTF-8");
			try {
				int charread;
				char[] buf = new char[1024];
				while ((charread = isr.read(buf)) != -1) {
					sb.append(buf, 0, charread);
				}
			} finally {
				isr.close();
				instream.close();
			}
		}
		return sb.toString();
	}
}
