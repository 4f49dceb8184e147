package com.wellavan.lightapp.kehu.share.model;

import java.io.Serializable;

/**
 * Flag fields are strings such as "1" or "0", not booleans; adapters compare them with equals, so
 * null counts as not set.
 */
public class EmpInfo implements Serializable{

	private static final long serialVersionUID = -2792252232893065035L;
	
	// 员工id
	public String id;
	// 员工姓名
	public String name;
	// 员工工号
	public String code;
	// 员工性别
	public String sex;
	// 员工手机
	public String mobile;
	// 员工邮箱
	public String email;
	// 员工座机
	public String tel;
	// 员工所在部门id
	public String dept_id;
	// 员工所属职位
	public String job;
	// 员工职位职级
	public String emp_position;
	public String superior_id;
	// 是否有员工头像（"1"表示有）
	public String pic_url;
	// 是否选中（"1"表示选中）
	public String check;
	// 员工是否可以选择（"0"表示已分享）
	public String checkable;
	// 是否为自己
	public String is_self;
	// 首字母
	public String sortLetters;

}
