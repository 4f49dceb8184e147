package com.welmerex.custom.login.model;

/**
 * 侧边菜单中的一行：图标资源和名称
 */
public class CategoryItem {

	public int imgId;
	public String name;

	public CategoryItem(int imgId, String name) {
		this.imgId = imgId;
		this.name = name;
	}
}
