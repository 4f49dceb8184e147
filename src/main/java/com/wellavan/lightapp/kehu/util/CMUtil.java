/*
 * Static helpers for a customer-management screen. Two methods read area records level by level
 * from the offline database (starting from parent id "1"), put "所有" (all) choices at the front of
 * each level, and append the result to caller-supplied lists. Other methods compute the distance
 * between two coordinates, join an array into a string, add one form row per CMDetail chosen by
 * its field-type code, and strip quote, ampersand and backslash characters. The last method builds
 * a version-check request for dept, emp and cm data and starts it on a new thread. No state is
 * kept between calls; each database step fetches the OfflineDataManager instance for the given
 * context.
 */
package com.wellavan.lightapp.kehu.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqCacheGetdataEvt;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kehu.model.CMDetail;
import com.wellavan.lightapp.kehu.model.CMFilterData;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.kehu.view.CheckboxTextView;
import com.wellavan.lightapp.kehu.view.CustomerShareView;
import com.wellavan.lightapp.kehu.view.CustomerareapickerView;
import com.wellavan.lightapp.kehu.view.CustomertypepickerView;
import com.wellavan.lightapp.kehu.view.DatepickerView;
import com.wellavan.lightapp.kehu.view.MultilineTextView;
import com.wellavan.lightapp.kehu.view.NumberTextView;
import com.wellavan.lightapp.kehu.view.RadioTextView;
import com.wellavan.lightapp.kehu.view.SingleTextView;
import com.wellavan.lightapp.kehu.view.SupercmpickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMUtil {
	/**
	 * 解析过滤条件
	 */
	public static boolean parseFilterFromDatabase(Context context,
			ArrayList<String> filtertextList,
			ArrayList<CMFilterData> filterDataList) {

		// Becomes true only after both filters have been appended. Any exception is swallowed and
		// the method returns false, even if entries were already added to the caller's lists. For
		// example, resource arrays with fewer than two entries throw here.
		boolean isOk = false;

		try {
			String[] filtertexts = context.getResources().getStringArray(
					R.array.cm_filtertext_array);

			String[] filtercodes = context.getResources().getStringArray(
					R.array.cm_filtercode_array);

			CMFilterData filterData = null;

			// The first filter (index 0 of both resource arrays) is the area tree. It is built
			// from up to four levels of queryCustomerDist, where each level is queried with its
			// parent's id.
			filterData = new CMFilterData();
			filterData.text = filtertexts[0];
			filtertextList.add(filterData.text);
			filterData.filter = filtercodes[0];
			ArrayList<CMFilterItem> filterItemList = new ArrayList<CMFilterItem>();

			ArrayList<CMFilterItem> tempItems = OfflineDataManager
					.getInstance(context).queryCustomerDist("1");
			if (tempItems != null) {
				for (int i = 0; i < tempItems.size(); i++) {

					ArrayList<CMFilterItem> childItemList = OfflineDataManager
							.getInstance(context).queryCustomerDist(
									tempItems.get(i).id);

					if (childItemList != null) {
						for (int j = 0; j < childItemList.size(); j++) {
							ArrayList<CMFilterItem> twochildItemList = OfflineDataManager
									.getInstance(context).queryCustomerDist(
											childItemList.get(j).id);
							if (twochildItemList != null) {
								for (int k = 0; k < twochildItemList.size(); k++) {
									ArrayList<CMFilterItem> threechildItemList = OfflineDataManager
											.getInstance(context)
											.queryCustomerDist(
													twochildItemList.get(k).id);
									// A level-three list gets an "all" header only when it has
									// children. A childless level-three item keeps whatever
									// childList the query returned.
									if (threechildItemList != null
											&& threechildItemList.size() > 0) {
										CMFilterItem threechildItem = new CMFilterItem();
										threechildItem.id = twochildItemList
												.get(k).id;
										threechildItem.name = "所有"
												+ twochildItemList.get(k).name;
										threechildItem.childList = new ArrayList<CMFilterItem>();
										// The header is inserted at index 0 so the "all" choice
										// comes before the real items. It reuses the parent's id,
										// so picking it filters by the parent.
										threechildItemList
												.add(0, threechildItem);
										twochildItemList.get(k).childList = threechildItemList;
									}
								}
								// A level-two list that is not null always gets its "所有<name>"
								// header, even when it is empty.
								CMFilterItem twochildItem = new CMFilterItem();
								twochildItem.id = childItemList.get(j).id;
								twochildItem.name = "所有"
										+ childItemList.get(j).name;
								twochildItem.childList = new ArrayList<CMFilterItem>();
								twochildItemList.add(0, twochildItem);
								childItemList.get(j).childList = twochildItemList;
							}
						}
						// A top-level area with children gets a leading "所有" item whose only child
						// is "所有<name>". Both carry the area's id. For an area "广东", picking 所有
						// then 所有广东 resolves to 广东's id.
						if (childItemList.size() > 0) {
							ArrayList<CMFilterItem> twoItemList = new ArrayList<CMFilterItem>();
							CMFilterItem twochildItem = new CMFilterItem();
							twochildItem.id = tempItems.get(i).id;
							twochildItem.name = "所有" + tempItems.get(i).name;
							twochildItem.childList = new ArrayList<CMFilterItem>();
							twoItemList.add(twochildItem);

							CMFilterItem firstItem = new CMFilterItem();
							firstItem.id = tempItems.get(i).id;
							firstItem.name = "所有";
							firstItem.childList = twoItemList;
							childItemList.add(0, firstItem);
						}
						tempItems.get(i).childList = childItemList;
					}
				}

				// Id "-1" marks the whole-list "所有区域" entry at position 0. It is added even when
				// the top-level query returns an empty list.
				CMFilterItem childItem = new CMFilterItem();
				childItem.id = "-1";
				childItem.name = "所有区域";
				childItem.childList = new ArrayList<CMFilterItem>();
				tempItems.add(0, childItem);
				filterItemList.addAll(tempItems);
			}
			filterData.filterItemList = filterItemList;
			filterDataList.add(filterData);

			// 客户类型
			filterData = new CMFilterData();
			filterData.text = filtertexts[1];
			filtertextList.add(filterData.text);
			filterData.filter = filtercodes[1];
			// Customer types are used as returned, with no "all" entry and no null check, so
			// filterItemList may be null.
			filterData.filterItemList = OfflineDataManager.getInstance(context)
					.queryCustomerType();
			filterDataList.add(filterData);
			isOk = true;
		} catch (Exception e) {

		}
		return isOk;
	}

	/**
	 * Makes one CMFilterData per top-level area. Its text is the area name and its items are that
	 * area's child tree. No filter code is set. Results go into the caller's lists in query order.
	 */
	public static boolean parseAreaFromDatabase(Context context,
			ArrayList<String> filtertextList,
			ArrayList<CMFilterData> filterDataList) {
		boolean isOk = false;
		try {
			CMFilterData filterData = null;
			ArrayList<CMFilterItem> tempItems = OfflineDataManager.getInstance(
					context).queryCustomerDist("1");
			if (tempItems != null) {
				for (int i = 0; i < tempItems.size(); i++) {

					ArrayList<CMFilterItem> childItemList = OfflineDataManager
							.getInstance(context).queryCustomerDist(
									tempItems.get(i).id);

					if (childItemList != null) {
						for (int j = 0; j < childItemList.size(); j++) {
							ArrayList<CMFilterItem> twochildItemList = OfflineDataManager
									.getInstance(context).queryCustomerDist(
											childItemList.get(j).id);
							if (twochildItemList != null) {
								for (int k = 0; k < twochildItemList.size(); k++) {
									ArrayList<CMFilterItem> threechildItemList = OfflineDataManager
											.getInstance(context)
											.queryCustomerDist(
													twochildItemList.get(k).id);
									// Unlike parseFilterFromDatabase, every level-three list gets
									// its "所有<name>" header at index 0, with or without children.
									CMFilterItem threechildItem = new CMFilterItem();
									threechildItem.id = twochildItemList
											.get(k).id;
									threechildItem.name = "所有"
											+ twochildItemList.get(k).name;
									threechildItem.childList = new ArrayList<CMFilterItem>();
									threechildItemList.add(0, threechildItem);
									twochildItemList.get(k).childList = threechildItemList;
								}
								// A non-empty level-two list gets a leading "所有" item whose single
								// child is "所有<level-one name>". Both use the level-one id.
								if (twochildItemList.size() > 0) {
									ArrayList<CMFilterItem> threeItemList = new ArrayList<CMFilterItem>();
									CMFilterItem threechildItem = new CMFilterItem();
									threechildItem.id = childItemList.get(j).id;
									threechildItem.name = "所有"
											+ childItemList.get(j).name;
									threechildItem.childList = new ArrayList<CMFilterItem>();
									threeItemList.add(threechildItem);

									CMFilterItem twoItem = new CMFilterItem();
									twoItem.id = childItemList.get(j).id;
									twoItem.name = "所有";
									twoItem.childList = threeItemList;
									twochildItemList.add(0, twoItem);
								}
								childItemList.get(j).childList = twochildItemList;
							}
						}
						// Each non-null level-one list starts with "所有<top-level name>", carrying
						// the top-level area's id.
						CMFilterItem childItem = new CMFilterItem();
						childItem.id = tempItems.get(i).id;
						childItem.name = "所有" + tempItems.get(i).name;
						childItem.childList = new ArrayList<CMFilterItem>();
						childItemList.add(0, childItem);
						tempItems.get(i).childList = childItemList;
					}
					// Each top-level area becomes its own tab. When its child query returned null,
					// the tab's filterItemList is null.
					filtertextList.add(tempItems.get(i).name);
					filterData = new CMFilterData();
					filterData.text = tempItems.get(i).name;
					filterData.filterItemList = childItemList;
					filterDataList.add(filterData);
				}
			}
			// Also reached when the top-level query returns null. In that case nothing is appended
			// and the method still returns true.
			isOk = true;
		} catch (Exception e) {
		}
		return isOk;
	}

	/**
	 * Haversine distance between two longitude/latitude points given in degrees. Both angle
	 * differences are converted to radians, combined into a central angle s, and scaled by the
	 * radius 6378137.
	 */
	public static double distanceByLngLat(double lngX1, double latY1,
			double lngX2, double latY2) {
		double radLat1 = (latY1 * Math.PI / 180.0);
		double radLat2 = (latY2 * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lngX1 * Math.PI / 180.0) - (lngX2 * Math.PI / 180.0);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		// Converts the central angle to metres using 6378137 m. Worked example: (0,0) to (1,0)
		// gives b = 0.0174533 rad, so s = 0.0174533 and the distance is 111319.4908 m.
		s = s * 6378137.0;
		// Rounds to four decimal places by scaling by 10000, rounding to a long, and dividing
		// back.
		s = Math.round(s * 10000d) / 10000d;
		return s;
	}

	/**
	 * Joins elements with a single separator character. A null array returns null and an empty
	 * array returns "".
	 */
	public static String join(Object[] array, char separator) {
		if (array == null)
			return null;
		int arraySize = array.length;
		// Only the initial buffer capacity: (length of the first element + 1) times the count, or
		// 16 per slot when the first element is null. The buffer still grows for longer elements.
		int bufSize = (arraySize == 0) ? 0 : ((array[0] == null ? 16
				: array[0].toString().length()) + 1)
				* arraySize;
		StringBuffer buf = new StringBuffer(bufSize);

		for (int i = 0; i < arraySize; i++) {
			if (i > 0)
				buf.append(separator);
			// Null elements add nothing but keep their separators. For example, {"a", null, "b"}
			// with ',' gives "a,,b".
			if (array[i] != null)
				buf.append(array[i]);
		}
		return buf.toString();
	}

	/**
	 * For each detail, adds one view chosen by the first character of field_type, followed by a
	 * 1-pixel divider. Unknown codes add neither a view nor a divider. field_type must be non-null
	 * and non-empty, or the character lookup throws. readonlyvalid makes every field read-only.
	 * shareignorevalid gates the ignore flag, but only for share fields.
	 */
	public static void addCustomView(final Activity context,
			LinearLayout parent, ArrayList<CMDetail> detailList,
			boolean readonlyvalid, boolean shareignorevalid) {
		if (detailList != null) {
			for (int i = 0; i < detailList.size(); i++) {
				// A new divider is created for every row, because a View can be attached to only
				// one parent.
				View line = new View(context);
				// Full width with a height of 1 (layout sizes are in pixels), giving a thin
				// light-grey line between rows.
				line.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 1));
				line.setBackgroundColor(Color.rgb(232, 232, 232));
				final CMDetail cmdetail = detailList.get(i);
				switch (cmdetail.field_type.toCharArray()[0]) {

				case '6':
					// 拍照
					CameraTextView cameraTextview = new CameraTextView(context,
							null);
					cameraTextview.setCode(cmdetail.code);
					cameraTextview.setLabel(cmdetail.label);
					cameraTextview.setMustinput(cmdetail.must_input);
					cameraTextview.setPicUrl(cmdetail.pic_url);
					cameraTextview.setPwidth(cmdetail.max_pic_size);
					cameraTextview.setMaxPic(cmdetail.max_pic);
					cameraTextview.setAllowSelect(cmdetail.allow_sel);
					// A field is editable only when neither the whole form nor the field itself is
					// read-only. The other view types below apply the same rule.
					cameraTextview.setEdit(!readonlyvalid && !cmdetail.readonly);
					cameraTextview.setViewIgnore(cmdetail.ignore);
					// Empty or null values are not passed on, so the view keeps its own default.
					if (cmdetail.value != null && cmdetail.value.length() > 0)
						cameraTextview.setValue(cmdetail.value);
					parent.addView(cameraTextview);
					parent.addView(line);
					break;

				case '1':
					// 文本框
					SingleTextView singleTextView = new SingleTextView(context,
							null);
					singleTextView.setCode(cmdetail.code);
					singleTextView.setLabel(cmdetail.label);
					singleTextView.setMustinput(cmdetail.must_input);

					singleTextView.setMaxlen(cmdetail.max_len);
					singleTextView.setEdit(!readonlyvalid && !cmdetail.readonly);
					singleTextView.setViewIgnore(cmdetail.ignore);
					if (cmdetail.value != null && cmdetail.value.length() > 0)
						singleTextView.setValue(cmdetail.value);
					parent.addView(singleTextView);
					parent.addView(line);
					break;

				case '7':
					// 数值
					NumberTextView numberTextView = new NumberTextView(context,
							null);
					numberTextView.setLabel(cmdetail.label);
					numberTextView.setCode(cmdetail.code);
					numberTextView.setMustinput(cmdetail.must_input);
					numberTextView.setMaxlen(cmdetail.max_len);
					if (cmdetail.value != null && cmdetail.value.length() > 0)
						numberTextView.setValue(cmdetail.value);
					numberTextView.setEdit(!readonlyvalid && !cmdetail.readonly);
					numberTextView.setViewIgnore(cmdetail.ignore);
					parent.addView(numberTextView);
					parent.addView(line);
					break;

				case '2':
					// 多行文本框
					MultilineTextView multilineTextView = new MultilineTextView(
							context, null);
					multilineTextView.setCode(cmdetail.code);
					multilineTextView.setLabel(cmdetail.label);
					multilineTextView.setMustinput(cmdetail.must_input);
					multilineTextView.setMaxlen(cmdetail.max_len);
					multilineTextView.setEdit(!readonlyvalid && !cmdetail.readonly);
					multilineTextView.setViewIgnore(cmdetail.ignore);
					if (cmdetail.value != null && cmdetail.value.length() > 0)
						multilineTextView.setValue(cmdetail.value);
					parent.addView(multilineTextView);
					parent.addView(line);
					break;

				case '5':
					// 日期选择器
					DatepickerView datepickerView = new DatepickerView(context,
							null);
					datepickerView.setCode(cmdetail.code);
					datepickerView.setLabel(cmdetail.label);
					datepickerView.setMustinput(cmdetail.must_input);
					datepickerView.setEdit(!readonlyvalid && !cmdetail.readonly);
					datepickerView.setViewIgnore(cmdetail.ignore);
					if (cmdetail.value != null && cmdetail.value.length() > 0)
						datepickerView.setValue(cmdetail.value);
					parent.addView(datepickerView);
					parent.addView(line);
					break;

				case '3':
					// 单选框
					RadioTextView radioTextView = new RadioTextView(context,
							null);
					radioTextView.setCode(cmdetail.code);
					radioTextView.setLabel(cmdetail.label);
					radioTextView.setMustinput(cmdetail.must_input);
					if (cmdetail.value != null && cmdetail.value.length() > 0)
						radioTextView.setValue(cmdetail.value);
					// For radio fields the stored value is set first and the option list second.
					// The checkbox branch uses the same order.
					radioTextView.setSelectItem(cmdetail.select_item);
					radioTextView.setEdit(!readonlyvalid && !cmdetail.readonly);
					radioTextView.setViewIgnore(cmdetail.ignore);

					parent.addView(radioTextView);
					parent.addView(line);
					break;
				case '4':
					// 复选框
					CheckboxTextView checkTextView = new CheckboxTextView(
							context, null);
					checkTextView.setCode(cmdetail.code);
					checkTextView.setLabel(cmdetail.label);
					checkTextView.setMustinput(cmdetail.must_input);
					if (cmdetail.value != null && cmdetail.value.length() > 0)
						checkTextView.setValue(cmdetail.value);
					checkTextView.setSelectItem(cmdetail.select_item);
					checkTextView.setEdit(!readonlyvalid && !cmdetail.readonly);
					checkTextView.setViewIgnore(cmdetail.ignore);

					parent.addView(checkTextView);
					parent.addView(line);
					break;

				case 'A':
					// 客户类型
					CustomertypepickerView customertypepickerView = new CustomertypepickerView(
							context, null);
					customertypepickerView.setLabel(cmdetail.label);
					customertypepickerView.setCode(cmdetail.code);
					customertypepickerView.setMustinput(cmdetail.must_input);
					// Picker fields take the stored value and a separate displayvalue, each set
					// only when non-empty.
					if (cmdetail.value != null && cmdetail.value.length() > 0) {
						customertypepickerView.setValue(cmdetail.value);
					}
					if (cmdetail.displayvalue != null
							&& cmdetail.displayvalue.length() > 0) {
						customertypepickerView
								.setDisplayValue(cmdetail.displayvalue);
					}
					customertypepickerView.setEdit(!readonlyvalid
							&& !cmdetail.readonly);
					customertypepickerView.setViewIgnore(cmdetail.ignore);
					parent.addView(customertypepickerView);
					parent.addView(line);
					break;

				case 'B':
					// 客户地区
					CustomerareapickerView customerareapickerView = new CustomerareapickerView(
							context, null);
					customerareapickerView.setLabel(cmdetail.label);
					customerareapickerView.setCode(cmdetail.code);
					customerareapickerView.setMustinput(cmdetail.must_input);
					if (cmdetail.value != null && cmdetail.value.length() > 0) {
						customerareapickerView.setValue(cmdetail.value);
					}
					if (cmdetail.displayvalue != null
							&& cmdetail.displayvalue.length() > 0) {
						customerareapickerView
								.setDisplayValue(cmdetail.displayvalue);
					}

					customerareapickerView.setEdit(!readonlyvalid
							&& !cmdetail.readonly);
					customerareapickerView.setViewIgnore(cmdetail.ignore);
					parent.addView(customerareapickerView);
					parent.addView(line);
					break;

				case 'C':
					// 直属上级
					SupercmpickerView supercmpickerView = new SupercmpickerView(
							context, null);
					supercmpickerView.setLabel(cmdetail.label);
					supercmpickerView.setCode(cmdetail.code);
					supercmpickerView.setMustinput(cmdetail.must_input);
					if (cmdetail.value != null && cmdetail.value.length() > 0) {
						supercmpickerView.setValue(cmdetail.value);
					}
					if (cmdetail.displayvalue != null
							&& cmdetail.displayvalue.length() > 0) {
						supercmpickerView
								.setDisplayValue(cmdetail.displayvalue);
					}
					supercmpickerView
							.setEdit(!readonlyvalid && !cmdetail.readonly);
					supercmpickerView.setViewIgnore(cmdetail.ignore);
					parent.addView(supercmpickerView);
					parent.addView(line);
					break;

				// The share field takes its visible text from displayvalue and its shared ids from
				// value. Both are set only when displayvalue is non-empty. setEdit is never called
				// here.
				case 'D':
					// 共享跟进人
					CustomerShareView customerShareView = new CustomerShareView(
							context, null);
					customerShareView.setLabel(cmdetail.label);
					customerShareView.setCode(cmdetail.code);
					customerShareView.setMustinput(cmdetail.must_input);
					customerShareView.setShareBtnVisible(cmdetail.can_share);
					customerShareView.setCmId(cmdetail.cm_id);
					if (cmdetail.displayvalue != null
							&& cmdetail.displayvalue.length() > 0) {
						customerShareView
								.setValue(cmdetail.displayvalue);
						customerShareView.setSharedIds(cmdetail.value);
					}
					// The ignore flag applies only when the caller's shareignorevalid and the
					// field's ignore are both true.
					customerShareView.setViewIgnore(shareignorevalid && cmdetail.ignore);
					parent.addView(customerShareView);
					parent.addView(line);
					break;
				}
			}
		}
	}
	
	/**
	 * Removes every run of single quote, double quote, ampersand or backslash. For example,
	 * a"b&&c\ becomes abc. A null text throws from the matcher. The pattern is compiled on each
	 * call.
	 */
	public static String filterText(String text){
		String regEx = "['\"&\\\\]+";    
        Pattern p = Pattern.compile(regEx);    
        return p.matcher(text).replaceAll("");    
	}
	
	/**
	 * Sends one request listing the dept, emp and cm data types. Each carries a dataVer only when
	 * its stored preference flag is true. Any exception, such as a null timestamp map when a flag
	 * is set, is swallowed, and then no request is sent.
	 */
	public static void getOfflineData(Context context, Handler handler) {
		try {
			HashMap<String, String> timeStampHashmap = OfflineDataManager
					.getInstance(context).queryTimeStamp();
			JSONArray jsonArray = new JSONArray();
			boolean isdeptUpdate = ActivityUtil.getPreference(context, "dept",
					false);
			JSONObject deptJsonobj = new JSONObject();
			deptJsonobj.put("dataType", "dept");
			if (isdeptUpdate) {
				// The stored dept timestamp becomes the version string; a missing key yields a
				// null value.
				deptJsonobj.put("dataVer", timeStampHashmap.get("dept"));
			}
			jsonArray.put(deptJsonobj);
			
			boolean isempUpdate = ActivityUtil.getPreference(context, "emp",
					false);
			JSONObject empJsonobj = new JSONObject();
			empJsonobj.put("dataType", "emp");
			if (isempUpdate) {
				empJsonobj.put("dataVer", timeStampHashmap.get("emp"));
			}
			jsonArray.put(empJsonobj);
			
			boolean iscmUpdate = ActivityUtil.getPreference(context, "cm",
					false);
			JSONObject cmJsonobj = new JSONObject();
			cmJsonobj.put("dataType", "cm");
			if (iscmUpdate) {
				String cmver = timeStampHashmap.get("cm");
				String cmtypever = timeStampHashmap.get("cmtype");
				String cmdistver = timeStampHashmap.get("cmdist");
				String cmrelationver = timeStampHashmap.get("cmrelation");
				// The cm version joins four timestamps with '#', for example "t1#t2#t3#t4". A
				// missing one appears as the text "null" because %s formats null that way.
				String dataVer = String.format("%s#%s#%s#%s", cmver,cmtypever,cmdistver,cmrelationver);
				cmJsonobj.put("dataVer", dataVer);
			}
			jsonArray.put(cmJsonobj);

			// The auth code comes from the "_token" preference, defaulting to an empty string.
			String auth_code = ActivityUtil.getPreference(context,
					"_token", "");
			ReqCacheGetdataEvt cacheCheckEvt = new ReqCacheGetdataEvt(
					auth_code, jsonArray.toString());
			// The request runs on a new thread, and the caller's handler is passed to it. This
			// method returns before the request completes.
			new CustomLoginHttpThread(handler, cacheCheckEvt).start();
		} catch (Exception e) {

		}
	}
}
