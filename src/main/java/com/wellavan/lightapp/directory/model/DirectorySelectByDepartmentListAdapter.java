/*
 * Shows a department tree of DepInfo nodes (departments and people) as an indented list that can
 * be expanded and collapsed. The constructor flattens the tree depth-first into allsCache, which
 * stays complete. alls holds the rows currently visible and is rebuilt from allsCache by
 * filterNode after a toggle or by setExpandLevel. ExpandOrCollapse handles a tapped row: it flips
 * the expanded state of a node with children and opens the personnel details screen for a person
 * node. getView indents each row by its level, picks icons and backgrounds by node type and loads
 * face pictures asynchronously.
 */
package com.wellavan.lightapp.directory.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.wellavan.lightapp.directory.DirectoryPersonnelDetailsActivity;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DirectorySelectByDepartmentListAdapter extends BaseAdapter {
	private Context con;
	/**
	 * allsCache holds every node in parent-before-children order; alls is the visible subset, in
	 * the same order.
	 */
	private List<DepInfo> allsCache = new ArrayList<DepInfo>();
	private List<DepInfo> alls = new ArrayList<DepInfo>();
	private LayoutInflater lif;
	private DirectorySelectByDepartmentListAdapter oThis = this;
	/**
	 * -1 means no icon was supplied; getView then leaves the expand icon image unchanged.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;

	/**
	 * Right after construction every node is visible, whatever its expanded flag, until
	 * setExpandLevel or a toggle rebuilds alls.
	 */
	public DirectorySelectByDepartmentListAdapter(Context ctx, DepInfo rootNode) {
		con = ctx;
		lif = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addNode(rootNode);
	}

	/**
	 * Pre-order recursion adds a parent before its children, so filtering the cache keeps each
	 * child directly under its parent. Recursion depth equals tree depth.
	 */
	private void addNode(DepInfo node) {
		alls.add(node);
		allsCache.add(node);
		if (!node.isLeaf()) {
			for (int i = 0; i < node.getChildren().size(); i++)
				addNode(node.getChildren().get(i));
		}
	}

	/**
	 * 
	 * @return 被选定的NODE集合
	 */
	public List<DepInfo> getSeletedNodes() {
		// Scans the full cache, so checked nodes hidden under collapsed parents are returned too.
		List<DepInfo> nodes = new ArrayList<DepInfo>();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			if (n.isChecked()) {
				nodes.add(n);
			}
		}
		return nodes;
	}

	/**
	 * 重新构建当前应显示的Node集合
	 */
	private void filterNode() {
		// Rebuilds visible rows from the full cache, keeping the root plus every node whose
		// isParentCollapsed is false, in cache order.
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			if (!n.isParentCollapsed() || n.isRoot()) {
				alls.add(n);
			}
		}
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/**
	 * For level 1, level-0 nodes are marked expanded, level-1 nodes collapsed, and deeper nodes
	 * are dropped from the visible rows.
	 */
	public void setExpandLevel(int level) {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level)
					n.setExpanded(true);
				else
					n.setExpanded(false);

				alls.add(n);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Position indexes the visible rows. The two checks are independent, so a person node that has
	 * children is both toggled and opened.
	 */
	public void ExpandOrCollapse(int positon) {
		DepInfo n = alls.get(positon);
		if (n != null) {
            if(!n.isLeaf()){
                n.setExpanded(!n.isExpanded());
                filterNode();
                this.notifyDataSetChanged();
            }

            if(n.isMan()) {
                Intent intent = new Intent(con,DirectoryPersonnelDetailsActivity.class);
                intent.putExtra("id",n.getId());
                intent.putExtra("name",n.getName());
                // The department name is looked up offline from the node's department id.
                String department = OfflineDataManager.getInstance(con).GetDeptNameById(
                        n.getDept_id());
                intent.putExtra("department",department);
                intent.putExtra("emp_position",n.getEmp_position());
                intent.putExtra("phone",n.getMobile());
                intent.putExtra("tel",n.getTel());
                intent.putExtra("pic_url",n.getPic_url());
                // The context must be an Activity, because the following cast to apply the slide
                // transition fails otherwise.
                con.startActivity(intent);
                ((Activity)con).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        }
	}

	public int getCount() {
		return alls.size();
	}

	public Object getItem(int position) {
		return alls.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		TextView directory_directoryselectbydepartment_listview_tv;
		ImageView directory_directoryselectbydepartment_listview_iv_pic;
		ImageView directory_directoryselectbydepartment_listview_iv;
		ImageView directory_directoryselectbydepartment_listview_iv_right;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = lif.inflate(
					R.layout.directory_directoryselectbydepartment_listview_item, null);
			holder = new ViewHolder();

			holder.directory_directoryselectbydepartment_listview_tv = (TextView) convertView
					.findViewById(R.id.directory_directoryselectbydepartment_listview_tv);

			holder.directory_directoryselectbydepartment_listview_iv = (ImageView) convertView
					.findViewById(R.id.directory_directoryselectbydepartment_listview_iv);

			holder.directory_directoryselectbydepartment_listview_iv_pic = (ImageView) convertView
					.findViewById(R.id.directory_directoryselectbydepartment_listview_iv_pic);

			holder.directory_directoryselectbydepartment_listview_iv_right = (ImageView) convertView.findViewById(R.id.directory_directoryselectbydepartment_listview_iv_right);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The node is stored as the tag of the three views so that the picture callback can check
		// the row still shows this node.
		final DepInfo n = alls.get(position);
		if (n != null) {
			// 设置控件更新的id
			holder.directory_directoryselectbydepartment_listview_iv_right.setTag(n);
			holder.directory_directoryselectbydepartment_listview_tv
					.setTag(n);
			holder.directory_directoryselectbydepartment_listview_iv_pic
					.setTag(n);

            if(holder.directory_directoryselectbydepartment_listview_iv_right.getTag()!=null && holder.directory_directoryselectbydepartment_listview_iv_right.getTag().equals(n)){
                if (n.isMan()) {
                    holder.directory_directoryselectbydepartment_listview_iv_right.setVisibility(View.VISIBLE);
                }else{
                    holder.directory_directoryselectbydepartment_listview_iv_right.setVisibility(View.GONE);
                }
            }

			holder.directory_directoryselectbydepartment_listview_tv.setText(n
					.getName());

			if (holder.directory_directoryselectbydepartment_listview_tv.getTag() != null && holder.directory_directoryselectbydepartment_listview_tv.getTag().equals(n)) {
                // Leaf departments get a 62-pixel left text padding; their expand icon is hidden.
                // Other rows get no padding.
                if (n.isLeaf() && !n.isMan()) {
                    holder.directory_directoryselectbydepartment_listview_tv.setPadding(62,0, 0, 0);
                } else {
                    holder.directory_directoryselectbydepartment_listview_tv.setPadding(0, 0, 0, 0);
                }
            }

			if(convertView.getTag() != null && convertView.getTag().equals(holder)){
				// Person leaves use the employee background selector; every other row uses the
				// department selector.
				if(n.isLeaf() && n.isMan()){
					convertView.setBackgroundResource(R.drawable.share_lv_emp_item_bg_selector);
				}else{
					convertView.setBackgroundResource(R.drawable.share_lv_dep_item_bg_selector);
				}
			}

			// Leaves hide the expand icon. Other nodes show the expanded or collapsed icon, but
			// only if one was set.
			if (n.isLeaf()) {
				holder.directory_directoryselectbydepartment_listview_iv.setVisibility(View.GONE);
			} else {
				holder.directory_directoryselectbydepartment_listview_iv
						.setVisibility(View.VISIBLE);
				if (n.isExpanded()) {
					if (this.expandedIcon != -1)
						holder.directory_directoryselectbydepartment_listview_iv
								.setImageResource(this.expandedIcon);
				} else {
					if (this.collapsedIcon != -1)
						holder.directory_directoryselectbydepartment_listview_iv
								.setImageResource(this.collapsedIcon);
				}
			}

			// Indentation grows 35 pixels per level, so a level-2 node starts 70 pixels in.
			convertView.setPadding(n.getLevel() * 35, 3, 3, 3);

			if (n.isMan()) {
                holder.directory_directoryselectbydepartment_listview_iv_pic.setVisibility(View.VISIBLE);
				if (n.getPic_url() != null
						&& "1".equals(n.getPic_url())) {
					// A new loader is created each time a person row with a picture is bound.
					CMAsyncImageLoader asyncImageLoader = new CMAsyncImageLoader(
							con);
					String images_url = CustomLoginGlobal.getGlobal()
							.getImageUploadUrl(con);
					String tenantid = CustomLoginGlobal.getGlobal()
							.getLoginTenantId(con);
					String userId = n.getId();
					String path = images_url + "/" + tenantid + "/" + userId
							+ "/face/" + userId + ".jpg";
					Drawable cachedImage = asyncImageLoader.loadDrawable(path,
							new ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
														String imageUrl) {
									// Draws only if the picture view still belongs to node n; a
									// null drawable falls back to the default picture.
									if (holder.directory_directoryselectbydepartment_listview_iv_pic
											.getTag() != null
											&& holder.directory_directoryselectbydepartment_listview_iv_pic
													.getTag().equals(n)) {
										if (imageDrawable == null) {
											holder.directory_directoryselectbydepartment_listview_iv_pic
													.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
										} else {
											holder.directory_directoryselectbydepartment_listview_iv_pic
													.setImageDrawable(imageDrawable);
										}
									}
								}
							});

					// A picture returned at once is shown immediately; otherwise the callback
					// supplies it.
					if (cachedImage != null)
						holder.directory_directoryselectbydepartment_listview_iv_pic
								.setImageDrawable(cachedImage);

				} else {
					holder.directory_directoryselectbydepartment_listview_iv_pic
							.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
				}
			} else {
				// Department rows show no face picture.
				holder.directory_directoryselectbydepartment_listview_iv_pic.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
}
