/*
 * Parses the plan-list reply: the paging counts, the same photo-upload settings as the
 * photo-parameter reply, and a data array turned into VisitPlanInfo objects. Top-level keys are
 * optional and keep their empty-string defaults when absent. Inside each plan entry, all six keys
 * are required.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitRspEvent;
import com.wellavan.lightapp.visit.model.VisitPlanInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitRspPlanListEvt extends VisitRspEvent {
	public String count = ""; // 记录统计数目
	public String curPage = ""; // 当前页
	public String totalPage = ""; // 总页数

	public String url = ""; // 获取图片的路径
	public String tenantId = ""; // 租户id
	public String uploadHandler = ""; // 图片保存路径（相对路径）
	public String uploadDir = ""; // 图片上传文件夹
	public String max_photo = ""; // 最多照片数
	public String is_can_select_photo = ""; // 是否可以从相册中选照片
	public String max_width = ""; // 手机拍照片压缩的长度
	/**
	 * Stays null until a reply that contains data is parsed. getVisitPlanInfoList returns it as it
	 * is, so callers must handle null.
	 */
	public ArrayList<VisitPlanInfo> visitPlanInfos;

	public VisitRspPlanListEvt() {
		super(VisitRspEvent.VISIT_RSP_GET_PHOTO_PARAMETER);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			JSONObject jsonobject = new JSONObject(jsonstr);
			if (jsonobject.has("count")) {
				this.count = jsonobject.getString("count");
			}
			if (jsonobject.has("curPage")) {
				this.curPage = jsonobject.getString("curPage");
			}
			if (jsonobject.has("totalPage")) {
				this.totalPage = jsonobject.getString("totalPage");
			}

			if (jsonobject.has("url")) {
				this.url = jsonobject.getString("url");
			}
			if (jsonobject.has("tenantId")) {
				this.tenantId = jsonobject.getString("tenantId");
			}
			if (jsonobject.has("uploadHandler")) {
				this.uploadHandler = jsonobject.getString("uploadHandler");
			}
			if (jsonobject.has("uploadDir")) {
				this.uploadDir = jsonobject.getString("uploadDir");
			}
			if (jsonobject.has("max_photo")) {
				this.max_photo = jsonobject.getString("max_photo");
			}
			if (jsonobject.has("is_can_select_photo")) {
				this.is_can_select_photo = jsonobject
						.getString("is_can_select_photo");
			}
			if (jsonobject.has("max_width")) {
				this.max_width = jsonobject.getString("max_width");
			}

			if (jsonobject.has("data")) {
				// The data value is fetched as text and parsed again into a JSONArray; text that
				// is not an array makes the whole parse fail.
				JSONArray jsonArray = new JSONArray(
						jsonobject.getString("data"));
				// The capacity of 1 is only a starting size, and the list grows as entries are
				// added. An empty data array gives an empty, non-null list.
				visitPlanInfos = new ArrayList<VisitPlanInfo>(1);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject tempJsonObject = jsonArray.getJSONObject(i);
					VisitPlanInfo visitinfo = new VisitPlanInfo();
					// getString throws when a key is missing, so one entry without any of these
					// six keys makes parserResponse return false. Entries read before it stay in
					// the list. For example, if the second of three entries lacks cus_location,
					// the list holds one plan and the result is false.
					visitinfo.id = tempJsonObject.getString("id");
					visitinfo.content = tempJsonObject.getString("content");
					visitinfo.customer = tempJsonObject.getString("customer");
					visitinfo.customer_name = tempJsonObject
							.getString("customer_name");
					visitinfo.cus_lc_type = tempJsonObject
							.getString("cus_lc_type");
					visitinfo.cus_location = tempJsonObject
							.getString("cus_location");
					visitPlanInfos.add(visitinfo);
				}
			}
		} catch (Exception exception) {
			return false;
		}
		return true;
	}

	public ArrayList<VisitPlanInfo> getVisitPlanInfoList() {
		return this.visitPlanInfos;
	}
}
