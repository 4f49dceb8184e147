/*
 * Checks and submits attendance punches against a schedule of up to three on/off pairs held in a
 * KqParam. kqLocationHandler compares a location fix with the nearest configured point, found by
 * calNearbyPoint, and with the scheduled time, then returns a result code and the point's index.
 * The tosubmit overloads build a request map from cell, city, device and location data, a time
 * status from submitTimeStatus, a location status from submitLocStatus and the scheduled time from
 * paramsSetByRgtype. They then start a KQHttpThread with the stored token and the caller's
 * Handler. The widest tosubmit stores its point in submitpoint, and the narrowest overload reuses
 * whatever was stored there last.
 */
package com.wellavan.lightapp.kaoqin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.wellavan.lightapp.kaoqin.http.KQHttpThread;
import com.wellavan.lightapp.kaoqin.http.KQReqResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KqParam;
import com.wellavan.lightapp.kaoqin.http.KqPoint;
import com.wellavan.lightapp.kaoqin.http.KqResult;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class KaoQinUtil {
	
	/**
	 * Written by the ten-argument tosubmit on every call and read by the seven-argument overload,
	 * so that overload submits against the point from the latest earlier call, or null if there
	 * was none.
	 */
	private KqPoint submitpoint;//考勤提交使用的考勤地点
	private String submittime;//考勤提交使用的打卡时间
	private boolean ischeckin;//打上班，还是下班卡
	
	
	
	
	
	
	/***
	 * 
	 * @param lat
	 * @param longt
	 * @param type
	 * @param klist
	 * @param d 用于返回最近距离的数组
	 * @return 返回序号
	 */
	protected  int calNearbyPoint(double lat, double longt, int type, ArrayList<KqPoint> klist, double[] d){
		// Returns the index of the closest point, or -1. d[0] gets that distance, or -1 when no
		// point had a usable "lat,long" string and a non-negative distance.
		int ret = -1;
		double distance = -1;
		for(int i = 0; i < klist.size(); i++){
			KqPoint p = klist.get(i);
			String ll = p.location;
			// Points whose location is missing, too short or lacks a comma are skipped. A
			// malformed number that passes this check still throws NumberFormatException from
			// parseDouble.
			if(ll != null && ll.length() > 2 && ll.contains(",")){
				String[] llt = ll.split(",");
				double lat2 = Double.parseDouble(llt[0]);
				double long2 = Double.parseDouble(llt[1]);
				// A point with no lc_type is measured as coordinate type 3, the same default that
				// submitLocStatus uses.
				int t2 = 3;
				if(p.lc_type != null && p.lc_type.length() > 0){
					t2 = Integer.valueOf(p.lc_type);
				}
				double dt = WqLocationUtil.caulDistance(lat, longt, type, lat2, long2, t2);
				Log.i("距离偏差是：" + dt);
				// Negative distances count as failed calculations and never win. The first valid
				// distance seeds the minimum, and later ones replace it only when strictly
				// smaller, so a tie keeps the earlier index.
				if(dt < 0){
					continue;
				}
				if(distance < 0){
					distance = dt;
					ret = i;
					continue;
				}
				if(dt < distance){
					distance = dt;
					ret = i;
				}
			}
		}
		d[0] = distance;
		return ret;
	}
	
	//设置时间状态
	protected void submitTimeStatus(HashMap<String, String> hmap, String checktime, boolean checkin, String loctime, String timeoffs){
		int timeoff = Utils.parseToInt(timeoffs, 0);
		// Only a time string longer than 8 characters is used, and its last 8 characters are read
		// as HH:mm:ss. Otherwise neither time_offset nor time_status is set; this happens, for
		// example, with the empty serverTime that the shorter tosubmit overloads pass when there
		// is no location.
		if(loctime != null && loctime.length() > 8){
			String ltime = loctime;
			ltime = ltime.trim();
			if(ltime.length() > 8){
				ltime = ltime.substring(ltime.length() - 8);
			}
			int lctime = Integer.valueOf(ltime.trim().replace(":", ""));
			int kptime = Integer.valueOf(checktime.trim().replace(":", ""));
			
			int i = lctime % 100;
			int mm = (lctime / 100) % 100;
			int hh = lctime / 10000;
			
			int ss1 = kptime % 100;
			int mm1 = (kptime / 100) % 100;
			int hh1 = kptime / 10000;
			
			// Both times become seconds since midnight, but the location time drops its seconds.
			// Example: scheduled "09:00:00" gives 90000, then 32400; a location ending "09:07:45"
			// gives 90745, then 9*3600+7*60 = 32820; the difference is 420 s, so time_offset is 7.
			lctime = hh * 3600 + mm * 60;
			kptime = hh1 * 3600 + mm1 * 60 + ss1;
			
			int checkoff = lctime - kptime;
			// Integer division truncates toward zero, so any difference under a minute on either
			// side becomes 0.
			int checkminoff = checkoff / 60;
			
			hmap.put("time_offset", (checkminoff + ""));
			
			// For a start punch, status 0 covers less than a minute after the scheduled time, 1
			// covers up to the tolerance and 2 covers anything beyond it; with a tolerance of 10,
			// the 7-minute example gives 1. For an end punch, any non-negative offset gives 0, and
			// an earlier punch is graded the same way by its absolute minutes.
			if(checkin){
				if(checkminoff < 1){
					hmap.put("time_status", "0");
				}else if(checkminoff <= timeoff){
					hmap.put("time_status", "1");
				}else{
					hmap.put("time_status", "2");
				}
			}else{
				if(checkminoff >= 0){
					hmap.put("time_status", "0");
				}else if(checkminoff * -1 <= timeoff){
					hmap.put("time_status", "1");
				}else{
					hmap.put("time_status", "2");
				}
			}
		}
	}
	
	//设置地点状态
	protected void submitLocStatus(HashMap<String, String> hmap, KqPoint kpt, WqLocation location){
		// Uses the same "lat,long" parsing and type-3 default as calNearbyPoint, but measures
		// against the given point rather than the nearest one.
		if(location != null && kpt != null  && kpt.location != null && kpt.location.length() > 2 && kpt.location.contains(",")){
			String[] llt = kpt.location.split(",");
			double lat2 = Double.parseDouble(llt[0]);
			double long2 = Double.parseDouble(llt[1]);
			int t2 = 3;
			if(kpt.lc_type != null && kpt.lc_type.length() > 0){
				t2 = Integer.valueOf(kpt.lc_type);
			}
			double dt = WqLocationUtil.caulDistance(location.getLatitude(), location.getLongitude(), location.getLocType(), lat2, long2, t2);
			if(dt < 0){
				//偏差计算失败，地点状态
				hmap.put("lc_offset", "-1");
				hmap.put("lc_status", "0");
			}else{
				// An empty deviation means no range limit. lc_status is 1 only when the distance
				// is beyond it.
				int dv = (kpt.deviation == null || kpt.deviation.length() == 0) ? -1 : Integer.valueOf(kpt.deviation);
				if(dv != -1 && dt > dv){
					hmap.put("lc_offset", "" + dt);
					hmap.put("lc_status", "1");
				}else{
					hmap.put("lc_offset", "" + dt);
					hmap.put("lc_status", "0");
				}
			}
		}else{
			//地点信息不完整，地点状态
			hmap.put("lc_offset", "-1");
			hmap.put("lc_status", "0");
		}
	}
	
	//根据每次打卡的类型，设置每次打卡对应的时间
	private void paramsSetByRgtype(HashMap<String, String> paramHashmap, int rg_type, KqParam kp){
		// Odd rg_type values are the on times and even values the off times of the first, second
		// and third pairs. Any other value leaves rq_time unset.
		switch(rg_type){
		case 1:
			paramHashmap.put("rq_time", kp.first_on_time);
			break;
		case 2:
			paramHashmap.put("rq_time", kp.first_off_time);
			break;
		case 3:
			paramHashmap.put("rq_time", kp.second_on_time);
			break;
		case 4:
			paramHashmap.put("rq_time", kp.second_off_time);
			break;
		case 5:
			paramHashmap.put("rq_time", kp.third_on_time);
			break;
		case 6:
			paramHashmap.put("rq_time", kp.third_off_time);
			break;
		default:
			break;
		}
	}
	
	
	/***
	 * 自动考勤的地点和时间校验
	 * @param location
	 * @param checktime
	 * @param checkin
	 * @param kp
	 * @return [结果码, 最近考勤地点序号]
	 */
	int[] kqLocationHandler(WqLocation location, String checktime, boolean checkin, KqParam kp){
		location.getAddress();
		String time = location.getLocTime();
        double lat = location.getLatitude();
		double longt = location.getLongitude();
		int type = location.getLocType();
		
		// In ret[0], code 2 means latitude or longitude is not above 1, 1 means there is no
		// KqParam or no point yields a distance, 3 means the nearest point is outside its
		// deviation, and 4 or 6 come from the time check. ret[1] holds the nearest point's index
		// once one is found.
		int[] ret = new int[2]; 
		ret[0] = -1;
		ret[1] = -1;
		if(lat > 1 && longt > 1){
			// calNearbyPoint writes only d[0].
			double[] d= new double[2];
			int index;
			if(kp != null){
				if(kp.kqPoints != null && kp.kqPoints.size() > 0){
					index = calNearbyPoint(lat, longt, type, kp.kqPoints, d);
					if(index < 0){
						//没有可用的考勤地点
						ret[0] = 1;
					}else{
						KqPoint kpt = kp.kqPoints.get(index);
						ret[1] = index;
						int diva;
						if(kpt.deviation == null || kpt.deviation.length() == 0){
							diva = -1;
						}else{
							diva = Integer.valueOf(kpt.deviation);
						}
						Log.i("考勤范围是：" + diva + ";当前偏差是：" + d[0]);
						// An empty deviation means no range limit, as in submitLocStatus; d[0] is
						// the distance to the nearest point.
						if(diva == -1 || diva >= d[0]){//在考勤范围内,验证时间
							String loctime = time;
							loctime = loctime.trim();
							// Assumes getLocTime has at least 8 characters after trimming; a
							// shorter string throws StringIndexOutOfBoundsException here, because
							// this path has no length check as submitTimeStatus does.
							loctime = loctime.substring(loctime.length() - 8);
							loctime = loctime.trim();
							int lctime = Integer.valueOf(loctime.replace(":", ""));
							int kptime = Integer.valueOf(checktime.trim().replace(":", ""));
							
							int i = lctime % 100;
							int mm = (lctime / 100) % 100;
							int hh = lctime / 10000;
							
							int ss1 = kptime % 100;
							int mm1 = (kptime / 100) % 100;
							int hh1 = kptime / 10000;
							
							lctime = hh * 3600 + mm * 60;
							kptime = hh1 * 3600 + mm1 * 60 + ss1;
							
							// There is no tolerance here: a start punch strictly later than
							// scheduled, or an end punch strictly earlier, gives 4, and anything
							// else gives 6. Because the location seconds are dropped, 09:00:59
							// against 09:00:00 gives a 0 s difference and therefore 6.
							if(checkin){//打上班卡
								if(lctime - kptime > 0){
									ret[0] = 4;
								}else{
									ret[0] = 6;
								}
							}else{//打下班卡
								if(kptime - lctime > 0){
									ret[0] = 4;
								}else{
									ret[0] = 6;
								}
							}
						}else{//不在考勤范围内
							ret[0] = 3;
						}
					}
				}else{//没有考勤地点，只验证时间
					// With no configured points, only the time is checked, by the same rules, and
					// ret[1] stays -1.
					String loctime = time;
					loctime = loctime.trim();
					loctime = loctime.substring(loctime.length() - 8);
					loctime = loctime.trim();
					int lctime = Integer.valueOf(loctime.replace(":", ""));
					int kptime = Integer.valueOf(checktime.trim().replace(":", ""));
					
					int i = lctime % 100;
					int mm = (lctime / 100) % 100;
					int hh = lctime / 10000;
					
					int ss1 = kptime % 100;
					int mm1 = (kptime / 100) % 100;
					int hh1 = kptime / 10000;
					
					lctime = hh * 3600 + mm * 60;
					kptime = hh1 * 3600 + mm1 * 60 + ss1;
					
					
					if(checkin){//打上班卡
						if(lctime - kptime > 0){
							ret[0] = 4;
						}else{
							ret[0] = 6;
						}
					}else{//打下班卡
						if(kptime - lctime > 0){
							ret[0] = 4;
						}else{
							ret[0] = 6;
						}
					}
				}
			}else{
				//没有考勤信息
				ret[0] = 1;
			}
		}else{
			ret[0] = 2;
		}
		
		return ret;
	}
	
	/**
	 * Uses whatever point the last ten-argument call stored.
	 */
	void tosubmit(Context context, int rg_type, KqParam kp, WqLocation location, Handler handler, KqResult kr){
		tosubmit(context, submitpoint, rg_type, kp, location, handler, kr);
	}
	
	void tosubmit(Context context, KqPoint kpoint, int rg_type, KqParam kp, WqLocation location, Handler handler, KqResult kr){
		// Passes empty picture, remarks and serverTime, so without a location rg_time is empty and
		// no time status is sent.
		tosubmit(context, kpoint, rg_type, kp, location, handler, kr, "", "", "");
	}
	
	void tosubmit(Context context, KqPoint kpoint, int rg_type, KqParam kp, WqLocation location, Handler handler, KqResult kr
			, String picture, String remarks, String serverTime){
		// Stored first, so a later seven-argument call reuses this point.
		submitpoint = kpoint;
		String checktime = "";
		boolean checkin = true;
		// Uses the same rg_type numbering as paramsSetByRgtype. An unknown type keeps checktime
		// empty and checkin true.
		switch(rg_type){
		case 1:
			checktime = kp.first_on_time;
			checkin = true;
			break;
		case 2:
			checktime = kp.first_off_time;
			checkin = false;
			break;
		case 3:
			checktime = kp.second_on_time;
			checkin = true;
			break;
		case 4:
			checktime = kp.second_off_time;
			checkin = false;
			break;
		case 5:
			checktime = kp.third_on_time;
			checkin = true;
			break;
		case 6:
			checktime = kp.third_off_time;
			checkin = false;
			break;
		default:
			break;
		}
		// The "_token" preference, empty by default, becomes the request event's auth code.
		String auth_code = ActivityUtil.getPreference(context, "_token", "");
		HashMap<String, String> paramHashmap = new HashMap<String, String>();
		paramHashmap.put("rg_type", "" + rg_type);
		paramHashmap.put("rg_id", kr.rg_id);
		String userid = CustomLoginGlobal.getGlobal().getLoginUserId(context);
		paramHashmap.put("user_id", "" + userid);
		paramHashmap.put("picture",	picture);
		paramHashmap.put("remarks",	remarks);
		paramHashmap.put("uploadDir", kp.uploadDir);
		
		//移动端信息
		ArrayList<CellIDInfo> cellInfos;
		int cellId;
		CellIDInfo cellidInfo;
		// 获取网络信息
		cellInfos = CellIDInfoManager.getCellInstance().getCellIDInfo(context);
		// Only the first cell with a non-negative id is sent. If the list is non-empty but every
		// id is negative, no cell keys are put at all.
		if (cellInfos != null && cellInfos.size() > 0) {
			for (int i = 0; i < cellInfos.size(); i++) {
				cellidInfo = cellInfos.get(i);
				cellId = cellidInfo.cellId;
				if (cellId < 0)
					continue;
				paramHashmap.put("cellid", "" + cellidInfo.cellId);
				paramHashmap.put("mcc", cellidInfo.mobileCountryCode);
				// 网络号
				paramHashmap.put("mnc", cellidInfo.mobileNetworkCode);
				paramHashmap.put("lac", "" + cellidInfo.locationAreaCode);
				paramHashmap.put("radioType", cellidInfo.radioType);
				
				break;
			}

		} else {
			paramHashmap.put("cellid", "");
			paramHashmap.put("mcc", "");
			// 网络号
			paramHashmap.put("mnc",  "");
			paramHashmap.put("lac", "");
			paramHashmap.put("radioType", "");
		}
		
		//城市信息
		if(location != null){
			paramHashmap.put("province", location.province);
	        paramHashmap.put("city", location.city);
	        paramHashmap.put("area", location.district);
	        paramHashmap.put("street", location.street);
	        paramHashmap.put("city_code", location.citycode);
		}else{
			paramHashmap.put("province", "");
	        paramHashmap.put("city", "");
	        paramHashmap.put("area", "");
	        paramHashmap.put("street", "");
	        paramHashmap.put("city_code", "");
		}
		
		paramHashmap.put("os", "Android "
				+ Build.VERSION.RELEASE);
		
	
		paramHashmap.put("phoneModel",
				Global.getGlobal().getPhoneModel());
		
		
		//时间信息
		String locTime;
		// Without a location, serverTime is used as rg_time, and location_c, location_a and
		// locate_type are empty.
		if(location != null){
			locTime = location.getLocTime();
			paramHashmap.put("location_c", String.format("%s,%s", location.getLatitude(), location.getLongitude()));
			paramHashmap.put("location_a", location.getAddress());
			paramHashmap.put("locate_type", "1");
			
		}else{
			locTime = serverTime;
			paramHashmap.put("location_c", "");
			paramHashmap.put("location_a", "");
			paramHashmap.put("locate_type", "");
		}
		paramHashmap.put("rg_time", locTime);
		// Start punches use on_absenteeism_offset, and end punches use off_absenteeism_offset, as
		// the tolerance in minutes.
		if(checkin){
			submitTimeStatus(paramHashmap, checktime, checkin, locTime, kp.on_absenteeism_offset);
		}else{
			submitTimeStatus(paramHashmap, checktime, checkin, locTime, kp.off_absenteeism_offset);
		}
		
		//地点状态
		if(kpoint != null){
			paramHashmap.put("lc_id", kpoint.lc_id);
		}else{
			paramHashmap.put("lc_id", "");
		}
		
		// With a null point or location, this puts lc_offset -1 and lc_status 0.
		submitLocStatus(paramHashmap, kpoint, location);
		
		paramsSetByRgtype(paramHashmap, rg_type, kp);
		KQReqResultSaveEvt resultSaveEvt = new KQReqResultSaveEvt(auth_code, paramHashmap);
		// The request runs on its own thread with the caller's handler. This method returns right
		// after start.
		KQHttpThread hThread = new KQHttpThread(handler, resultSaveEvt );
		hThread.start();
	}
}
