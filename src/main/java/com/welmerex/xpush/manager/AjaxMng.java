/*
 * Runs HTTP requests for the module framework. GETs or POSTs whose URL ends in "/poll" are queued
 * and handled one at a time by a daemon thread in run, with a timer armed to cancel a hung poll;
 * every other request goes to a fixed pool of three threads. Both paths end in procesSession,
 * which performs the call and posts EVENT_AJAXMNG_FINISH through asend, and handleEvent then hands
 * the response to the session's listener. The static downloadingCount counts running
 * "xpush/getdoc?id=" GETs; while it is nonzero, new poll GETs are not queued and dequeued polls
 * are not run.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.util.Log;

import com.welmerex.xpush.framework.network.Ajax;
import com.welmerex.xpush.valueobj.WebResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AjaxMng extends Module implements Runnable {

	/**
	 * 
	 * 获取消息最多可以有三个并发同时运行，其他消息顺序执行
	 * 
	 */

	private Thread backgroundThread;

	/**
	 * Queue of poll sessions read by run; exit sets it to null, which is the signal for run to
	 * stop.
	 */
	private Vector<WebRequestSession> sessions = new Vector<WebRequestSession>();

	/**
	 * Used only as a wait/notify monitor so get and post can wake run when a poll is submitted.
	 */
	private Object lock = new Object();

	/**
	 * The poll that run is processing; together with ajax it lets cancelAll and the timeout cancel
	 * the request in flight.
	 */
	private WebRequestSession currentSession;

	private Ajax ajax;

	/**
	 * Static, so it is shared by every instance; get and the pool tasks change it while holding
	 * the AjaxMng.class monitor.
	 */
	private static int downloadingCount = 0;
	private ExecutorService pool;

	class WebRequestSession {
		public boolean isGet;
		public String url;
		public String body;
		public WebResponse response;
		public boolean saveFile;
		public LinkedHashMap<String, String> headers;
		public Callback listener;
	}

	AjaxMng() {

	}

	@Override
	public int getModuleId() {
		return Services.MODULE_AJAX;
	}

	/**
	 * The pool is recreated only when missing or shut down, but a new background thread is started
	 * on every call, so callers invoke this only while backgroundThread is null.
	 */
	private void init() {
		if (sessions == null) {
			sessions = new Vector<WebRequestSession>();
		}
		if (pool == null || pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(3);// 最多可以有三个并发同时运行，其他消息顺序执行
		}
		Thread t = new Thread(this);
		t.setName("xpushajax");
		t.setDaemon(true);
		t.start();
		backgroundThread = t;
	}

	/**
	 * sessions is nulled before the interrupt so that run, woken from its wait or reaching its
	 * null check, breaks out of the loop; shutdown lets tasks already in the pool finish but
	 * accepts no new ones.
	 */
	public void exit() {
		if (backgroundThread != null) {
			sessions = null;
			backgroundThread.interrupt();
			backgroundThread = null;
		}
		if (pool != null && !pool.isShutdown()) {
			pool.shutdown();
		}
	}

	public boolean isBusy() {
		// Counts only the poll queue and the running poll; requests running in the pool are not
		// included.
		return sessions.size() > 0 || currentSession != null;
	}

	public void cancelAll() {
		// Clears only queued polls and cancels only the poll in flight; requests already in the
		// pool keep running.
		sessions.clear();
		if (currentSession != null && ajax != null) {
			ajax.cancel(1002);
		}
	}

	public void get(String url, LinkedHashMap<String, String> headers,boolean saveFile,
			Callback listener, int timeoutMillis) throws IOException {
		if (backgroundThread == null) {
			init();
		}
		final WebRequestSession session = new WebRequestSession();
		session.isGet = true;
		session.url = url;
		session.headers = headers;
		session.body = null;
		session.response = new WebResponse();
		session.saveFile = saveFile;
		session.listener = listener;
		
		// A poll GET is queued only while no document download is counted.
		if(session.url.endsWith("/poll") && downloadingCount==0){
			sessions.add(session);
		}
		if(!session.url.endsWith("/poll")){
			 final WebRequestSession sessiondo = session;
			 // The counter is raised before the task is submitted and lowered inside the task
			 // after processing, clamped at 0, so it covers the whole download.
			 if(session.url.indexOf("xpush/getdoc?id=")!=-1){
				 synchronized (AjaxMng.class) {
					 downloadingCount++;
				 }
			 }
			 
			Thread thread = new Thread(new Runnable() {
				public void run() {
					procesSession(sessiondo);
					
					if(sessiondo.url.indexOf("xpush/getdoc?id=")!=-1){
						synchronized (AjaxMng.class) {
							downloadingCount--;
							if(downloadingCount < 0) downloadingCount = 0;
						}
					}
				}
			});
			thread.setPriority(Thread.MIN_PRIORITY);
			pool.execute(thread);
			
		}else{
			// 轮询超时，则当做正常结果返回空消息
			setTimer(1, session, timeoutMillis);
			synchronized (lock) {
				lock.notify();
			}
		}
	}

	public void post(String url, LinkedHashMap<String, String> headers, String body,
			boolean saveFile, Callback listener, int timeoutMillis) {

		if (backgroundThread == null) {
			init();
		}

		final WebRequestSession session = new WebRequestSession();
		session.isGet = false;
		session.url = url;
		session.headers = headers;
		session.body = body;
		session.response = new WebResponse();
		session.saveFile = saveFile;
		session.listener = listener;
		
		if(!session.url.endsWith("/poll")){
			final WebRequestSession sessiondo = session;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					procesSession(sessiondo);
				}
			});
			
			pool.execute(thread);
		}else{
			// 轮询超时，则当做正常结果返回空消息
			setTimer(1, session, timeoutMillis);
			synchronized (lock) {
				lock.notify();
			}
		}

	}

	/**
	 * Routes finished requests to their listeners and cancels polls that outlive their timer.
	 */
	public void handleEvent(int srcModule, int eventNo, Object event, Context context) {
		
		if(event instanceof WebRequestSession){
			WebRequestSession session = (WebRequestSession) event;
			// A session whose URL contains "unsubscribe" at any position after 0 is treated as
			// finished whatever eventNo was passed, so its listener always runs.
			if(session.url.indexOf("unsubscribe")>0) eventNo = EVENT_AJAXMNG_FINISH;
		}
		switch (eventNo) {
		case EVENT_AJAXMNG_FINISH:
			WebRequestSession session = (WebRequestSession) event;
			session.listener.run(0, 0, session.response, context);
			break;
		case EVENT_TIMER:
			TimerEvent timerEvent = (TimerEvent) event;
			session = (WebRequestSession) timerEvent.param;
			Log.d("Ajax", "ajax session timeout");
			// Cancels only when the timed-out session is still the one run is processing; a poll
			// that already finished is ignored.
			if (session == currentSession && ajax != null) {
				ajax.cancel(1000);
			}
			break;
		}

	}

	/**
	 * The 60-second wait bound makes the loop recheck the queue even without a notify; an
	 * InterruptedException from exit is swallowed, and the null check below ends the loop.
	 */
	public void run() {
		while (true) {
			if (sessions != null && sessions.isEmpty()) {
				synchronized (lock) {
					try {
						lock.wait(60000);
					} catch (InterruptedException e) {
					}
				}
			}

			if (sessions == null) {
				break;
			}

			if (!sessions.isEmpty()) {
				currentSession = sessions.remove(0);
				try {
					// While a download is counted, the dequeued poll is dropped unprocessed and no
					// finish event is sent for it.
					if(downloadingCount == 0)
					procesSession(currentSession);
				} catch (Exception e) {
					if (sessions == null) {
						break;
					}
					Log.e("AjaxMng", "process web request fail", e);
				}
				currentSession = null;
			}
		}
	}

	/**
	 * Only the session run is processing publishes its Ajax in this.ajax so that a cancel can
	 * reach it; pool sessions keep a private instance. A poll GET uses doGetUdp when
	 * Services.isUdppoll is set. The response is delivered later, when handleEvent receives the
	 * finish event posted here.
	 */
	private void procesSession(WebRequestSession session) {
		Ajax ajax = new Ajax();
		if (session == currentSession) {
			this.ajax = ajax;
		}
		if (session.isGet) {
			if (session.url.endsWith("/poll") && Services.isUdppoll) {
				session.response = ajax.doGetUdp(session.url);
			} else {
				session.response = ajax.doGet(session.url, session.headers, session.saveFile, 6);
			}
			asend(getModuleId(), EVENT_AJAXMNG_FINISH, session);
		} else {
			session.response = ajax.doPost(session.url, session.headers, session.body,session.saveFile);
			asend(getModuleId(), EVENT_AJAXMNG_FINISH, session);
		}
		if (session == currentSession) {
			this.ajax = null;
		}
	}
}
