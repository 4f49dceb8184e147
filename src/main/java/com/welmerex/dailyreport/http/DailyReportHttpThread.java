/*
 * Runs one daily-report request on a background thread and reports the outcome to a Handler. A
 * valid session-timeout reply shows a re-login alert on the current page and finishes all tracked
 * activities, and sends no message. Any other valid reply sends SUCC_OPERATE. Otherwise a single
 * retry runs, using the backup URL when the first try hit an unknown host, and sends SUCC_OPERATE
 * or FAIL_OPERATE. Each message carries the command type in what and the response event in obj.
 */
package com.welmerex.dailyreport.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.RspDailyReportEvent;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.LogDaily;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class DailyReportHttpThread extends Thread 
{
	/**
	 * Values placed in Message.arg1 to tell success from failure; the command type itself goes in
	 * what.
	 */
	public static final int SUCC_OPERATE = 2001;
	public static final int FAIL_OPERATE = 2002;

	private Handler mHandler;
	private DailyReportEvent event;
	private RspDailyReportEvent rspEvent;
	private Boolean postresult = false;
	
	public DailyReportHttpThread(Handler handler,DailyReportEvent revent) 
	{
		mHandler = handler;
		event = revent;
	}

	@Override
	public void run()
	{
		try 
		{
			rspEvent = DailyReportHttpManager.doPostEvent(event,false);
			// 判断网络通信获取的结果是否正确
			if (rspEvent != null && rspEvent.isValidResult()) {
				
				// 类型-1表示会话超时
				if (rspEvent.getType() == RspDailyReportEvent.RSP_TIMEOUT_EVENT) {
					LogDaily.e("会话超时!!!");

					// 当前页面
					HtmlPage curpage = Utils.getPageButAlertPage();
					
					// 标题
					String excep_title = StringUtil
					.getResourceString("res_msg_tip",
							curpage.context);
					// 内容
					String excep_msg = StringUtil
					.getResourceString(
							"res_msg_sessiontimeout",
							curpage.context);

					AlertShowEvent alertMsgevent = new AlertShowEvent(
							UIbase.AlertType.ALERT_INFO, excep_title,
							excep_msg,
							"script:reloadapp");
					curpage.aSend(
							(short) 0,
							alertMsgevent,
							curpage.context);
					
					// The loop walks a copy of DailyUtils.actList, so any change to that list
					// while activities finish does not affect it. Going from the last index down
					// finishes the most recently added activity first.
					ArrayList<Activity> localArrayList = new ArrayList<Activity>();
					localArrayList.addAll(DailyUtils.actList);
					for (int i = localArrayList.size() - 1; i >= 0; i--) {
						Activity l_ActivityTmp = localArrayList
								.get(i);
						l_ActivityTmp.finish();
					}
					
				}else {
					LogDaily.i("接口通信成功!!!");
					postOperationResult(true);
				}

			} else {
				LogDaily.e("再次尝试与接口通信!!!");
				
				// If the first call returned null, the retry uses the normal login server URL.
				rspEvent = DailyReportHttpManager.doPostEvent(event, rspEvent==null?false:rspEvent.isUnknownHost);
				if (rspEvent != null && rspEvent.isValidResult()) {
					LogDaily.i("再次连接,接口通信成功!!!");
					postOperationResult(true);

				} else {
					LogDaily.e("接口通信失败!!!");
					postOperationResult(false);
				}
			}

		} catch (Exception e) {
			LogDaily.e("接口通信异常,原因是：" + e.getMessage());
			postOperationResult(false);
		}
	}

	/**
	 * Session-timeout events never reach the Handler here, because run handles them with the alert
	 * instead. Any other event is sent with its success flag in arg1.
	 */
	private void postOperationResult(boolean isSuccess) {
		Message msg = new Message();
		msg.what = event.getCmdType();
		msg.obj = rspEvent;
		
		if (rspEvent.getType() != RspDailyReportEvent.RSP_TIMEOUT_EVENT) {
			if (isSuccess)
				msg.arg1 = SUCC_OPERATE;
			else
				msg.arg1 = FAIL_OPERATE;
			
			if (mHandler != null && !postresult) {
				mHandler.sendMessage(msg);
			}
		}
	}
}
