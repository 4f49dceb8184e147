package com.wellavan.lightapp.kehu.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the department/employee tree read from the offline store: a department, or a person
 * (isMan) with the employee fields. The root has no parent and level 0; each child is one level
 * deeper than its parent.
 */
public class DepInfo {

	private String id;
	private String name;
	private String code;
	private String mobile;
	private String tel;
	private String sex;
	private String dept_id;
	private String superior_id;
	private String job;
	private String emp_position;
	private String email;
	private String pic_url;
	private String is_self;

	private DepInfo parent;
	private List<DepInfo> children = new ArrayList<DepInfo>();
	private boolean isExpanded = false;
	private boolean isChecked = false;
	private boolean hasCheckBox = false;
	private boolean isCheckable = true;
	private boolean isMan = false;

	/** 添加子节点 */
	public void add(DepInfo node) {
		if (!children.contains(node)) {
			children.add(node);
		}
	}

	public List<DepInfo> getChildren() {
		return children;
	}

	public void setParent(DepInfo parent) {
		this.parent = parent;
	}

	public DepInfo getParent() {
		return parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/** 层级：根节点为0 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** 任一上级节点收起时为true */
	public boolean isParentCollapsed() {
		if (parent == null) {
			return false;
		}
		if (!parent.isExpanded()) {
			return true;
		}
		return parent.isParentCollapsed();
	}

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean hasCheckBox() {
		return hasCheckBox;
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public boolean isCheckable() {
		return isCheckable;
	}

	public void setCheckable(boolean isCheckable) {
		this.isCheckable = isCheckable;
	}

	public boolean isMan() {
		return isMan;
	}

	public void setMan(boolean isMan) {
		this.isMan = isMan;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDept_id() {
		return dept_id;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public void setSuperior_id(String superior_id) {
		this.superior_id = superior_id;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getEmp_position() {
		return emp_position;
	}

	public void setEmp_position(String emp_position) {
		this.emp_position = emp_position;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setIs_self(String is_self) {
		this.is_self = is_self;
	}
}
