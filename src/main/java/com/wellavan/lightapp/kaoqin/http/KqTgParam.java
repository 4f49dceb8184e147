/*
 * Serializable holder for TG parameters filled by KQRspTgParamEvt, with string fields defaulting
 * to empty and a list of TuoGangType entries.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.io.Serializable;
import java.util.ArrayList;

public class KqTgParam implements Serializable {

	private static final long serialVersionUID = 1733759410925753063L;
	public String code = "";
	public String std_att_id = "";
	public String max_photo = "";
	public String max_width = "";
	public String is_can_select_photo = "";
	public String url = "";
	public String tenantId = "";
	public String uploadHandler = "";
	public String uploadDir = "";
	public String message = "";
	public ArrayList<TuoGangType> types = new ArrayList<KqTgParam.TuoGangType>(3);
	public TuoGangType newKqTuoGangType() {
		return new TuoGangType();
	}
	/**
	 * As an inner, non-static class, each instance is tied to its enclosing KqTgParam, which is
	 * why newKqTuoGangType creates it; its fields start null.
	 */
	public class TuoGangType implements Serializable{
		public String id;
		public String name;
		public String sequence;
	}
}
