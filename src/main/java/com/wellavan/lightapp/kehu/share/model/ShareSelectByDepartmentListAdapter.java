/*
 * Shows a department and person tree as a flat, indented list with checkboxes. The constructor
 * walks the tree into allsCache, which holds every node, and alls, which holds the visible rows.
 * It also marks nodes whose id is in the comma-separated shared list as not checkable.
 * setExpandLevel and ExpandOrCollapse rebuild alls from allsCache and refresh the list, and
 * getView draws each visible node. Checkbox clicks update the checked state, then count the
 * checked person nodes to update the activity's top-bar confirm button.
 */
package com.wellavan.lightapp.kehu.share.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.wellavan.lightapp.kehu.share.ShareSelectByDepartmentActivity;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/** 按照部门结构选择默认联系人 */
public class ShareSelectByDepartmentListAdapter  extends BaseAdapter {
	private LayoutInflater lif;
	private Context con;
	/**
	 * Holds every node in parent-before-children order and is only filled by addNode. alls is the
	 * visible subset, rebuilt from it in the same order.
	 */
	private List<DepInfo> allsCache = new ArrayList<DepInfo>();
	private List<DepInfo> alls = new ArrayList<DepInfo>();
	private ShareSelectByDepartmentListAdapter oThis = this;
	private boolean hasCheckBox = true;
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	/**
	 * Nothing in this class sets it to false, so a checkbox click marks the node's whole subtree.
	 */
	private boolean isCheckNode = true; // 选中时是否连带选中子节点
	
	/**  添加节点到adpter中*/
	private void addNode(DepInfo node) {
		// Pre-order: a parent is added before its children, so the list order matches the tree and
		// the indentation in getView lines up.
		alls.add(node);
		allsCache.add(node);
		if (!node.isLeaf()) {
			for (int i = 0; i < node.getChildren().size(); i++) {
				addNode(node.getChildren().get(i));
			}
		}
	}
	
	/**  选中的节点*/
	private void checkNode(DepInfo node, boolean isChecked) {
		// Recurses through every descendant, including ones already marked as not checkable.
		node.setChecked(isChecked);
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode(node.getChildren().get(i), isChecked);
		}
	}
	
	/**  获取选中的节点*/
	public List<DepInfo> getSeletedNodes() {
		List<DepInfo> nodes = new ArrayList<DepInfo>();
		// Reads allsCache, not alls, so checked nodes hidden under a collapsed parent are still
		// returned.
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			if (n.isChecked()) {
				nodes.add(n);
			}
		}
		return nodes;
	}
	
	/** 把不需要的节点过滤掉*/
	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			// The root stays visible even when isParentCollapsed reports true for it.
			if (!n.isParentCollapsed() || n.isRoot()) {
				alls.add(n);
			}
		}
	}

	/** 设置是否有选中框*/
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/** 设置展开时和收缩时的图片*/
	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	/** 展开的层级数*/
	public void setExpandLevel(int level) {
		// With level 1, nodes at level 0 are marked expanded, nodes at level 1 are shown but
		// collapsed, and deeper nodes are left out of alls.
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level) {
					n.setExpanded(true);
				} else {
					n.setExpanded(false);
				}
				alls.add(n);
			}			
		}
		this.notifyDataSetChanged();
	}
	
	/** 节点展开收缩方式*/
	public void ExpandOrCollapse(int position) {
		// position indexes the visible rows in alls, not allsCache. Leaves are ignored.
		DepInfo n = alls.get(position);
		if (n != null && !n.isLeaf()) {
			n.setExpanded(!n.isExpanded());
			filterNode();
			this.notifyDataSetChanged();
		}
	}
	
	/** 有参数的构造函数*/
	public ShareSelectByDepartmentListAdapter(Context context, DepInfo n, String SharedIds) {
		this.con = context;
		lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addNode(n);
		// A null list gives no ids, so every checkable flag keeps its DepInfo default.
		String[] SharedIdss = SharedIds != null ? SharedIds.split(",") : new String[0];
		if (SharedIds != null && SharedIdss.length > 0 ){
			// alls still holds every node here, because only addNode has filled it.
			for ( int i=0 ; i<alls.size(); i++) {
				for ( int j=0 ;j<SharedIdss.length; j++) {
					 // Ids "a,b" on node "b": comparing with "a" sets it checkable, then "b"
					 // matches, sets it not checkable and breaks. So the final flag is false
					 // exactly when the id appears anywhere in the list.
					 if (alls.get(i).getId() != null &&  alls.get(i).getId().equals(SharedIdss[j])){
					   alls.get(i).setCheckable(false);
					   break;
					 } else {
						 alls.get(i).setCheckable(true);
					 } 
				 }
			}
		}
	}

	public class ViewHolder {
		CheckBox share_shareselectbydepartment_listview_cb;
		ImageView share_shareselectbydepartment_listview_iv;
		TextView share_shareselectbydepartment_listview_tv;
		ImageView share_shareselectbydepartment_listview_iv_pic;
		ImageView share_shareselectbydepartment_listview_iv_shared;
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it changes whenever rows are expanded or collapsed.
		return position;
	}

	/** 复写填充数据*/
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its holder and click listener. The listener finds its node through
		// the checkbox tag, which is reset on every bind.
		if (view == null) {
			view = lif.inflate(R.layout.share_shareselectbydepartment_listview_item, null);
			holder = new ViewHolder();
			holder.share_shareselectbydepartment_listview_cb = (CheckBox) view.findViewById(R.id.share_shareselectbydepartment_listview_cb);
			holder.share_shareselectbydepartment_listview_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DepInfo n = (DepInfo) v.getTag();
					if (isCheckNode) {
						checkNode(n, ((CheckBox) v).isChecked());
					} else {
						n.setChecked(((CheckBox) v).isChecked());
					}
					oThis.notifyDataSetChanged();
					// Reads the selection through the activity's static list view, whose adapter
					// is cast to this class.
					List<DepInfo> selectDepInfos = ((ShareSelectByDepartmentListAdapter)ShareSelectByDepartmentActivity.share_shareselectbudepartment_lv.getAdapter()).getSeletedNodes();
					List<DepInfo> selectEmp = new ArrayList<DepInfo>();
					// Only person nodes count toward the number shown on the confirm button.
					for(int i=0; i<selectDepInfos.size(); i++){
						if(selectDepInfos.get(i).isMan()){
							selectEmp.add(selectDepInfos.get(i));
						}
					}
					// With 3 people checked, the top bar shows "确定(3)". With none, it is hidden.
					if(selectEmp.size()>0){
						ShareSelectByDepartmentActivity.share_topbar_tv_right.setVisibility(View.VISIBLE);
						ShareSelectByDepartmentActivity.share_topbar_tv_right.setText("确定("+selectEmp.size()+")");
					}else{
						ShareSelectByDepartmentActivity.share_topbar_tv_right.setVisibility(View.GONE);
					}
				}
			});
			holder.share_shareselectbydepartment_listview_tv = (TextView) view.findViewById(R.id.share_shareselectbydepartment_listview_tv);
			holder.share_shareselectbydepartment_listview_iv = (ImageView) view.findViewById(R.id.share_shareselectbydepartment_listview_iv);
			holder.share_shareselectbydepartment_listview_iv_pic = (ImageView) view.findViewById(R.id.share_shareselectbydepartment_listview_iv_pic);
			holder.share_shareselectbydepartment_listview_iv_shared =(ImageView) view.findViewById(R.id.share_shareselectbydepartment_listview_iv_shared);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		DepInfo n = alls.get(position);
		if (n != null) {
			// These tags tie the recycled views to the node now bound, for the checks below and
			// for the async photo callback.
			holder.share_shareselectbydepartment_listview_cb.setTag(n);
			holder.share_shareselectbydepartment_listview_iv_shared.setTag(n);
			holder.share_shareselectbydepartment_listview_tv.setTag(n);
			holder.share_shareselectbydepartment_listview_iv_pic.setTag(n);
			holder.share_shareselectbydepartment_listview_cb.setChecked(n.isChecked());
			// The checkbox shows only when both the node and the adapter allow one.
			if (n.hasCheckBox() && hasCheckBox) {
				holder.share_shareselectbydepartment_listview_cb.setVisibility(View.VISIBLE);
			} else {
				holder.share_shareselectbydepartment_listview_cb.setVisibility(View.GONE);
			}
			
			// 已分享的节点不显示选择框
			if (holder.share_shareselectbydepartment_listview_cb.getTag() != null  && holder.share_shareselectbydepartment_listview_cb.getTag().equals(n) ) {
				if (!n.isCheckable()) {
					holder.share_shareselectbydepartment_listview_cb.setVisibility(View.GONE);
				} else {
					holder.share_shareselectbydepartment_listview_cb.setVisibility(View.VISIBLE);
				}
			}
			
			// 设置已分享的标示
			if (holder.share_shareselectbydepartment_listview_iv_shared.getTag() != null  && holder.share_shareselectbydepartment_listview_iv_shared.getTag().equals(n) ) {
				// The shared marker shows exactly when the id was in the constructor's shared
				// list.
				if (!n.isCheckable()) {
					holder.share_shareselectbydepartment_listview_iv_shared.setVisibility(View.VISIBLE);
				} else {
					holder.share_shareselectbydepartment_listview_iv_shared.setVisibility(View.GONE);
				}
			}
			
			// 设置数据
			holder.share_shareselectbydepartment_listview_tv.setText(n.getName());
			// 用户名称的边距
			if (holder.share_shareselectbydepartment_listview_tv.getTag() != null  && holder.share_shareselectbydepartment_listview_tv.getTag().equals(n) ) {
				// A leaf that is not a person gets a 62 px left text offset. All other rows get
				// none.
				if (n.isLeaf() && !n.isMan()) {
					holder.share_shareselectbydepartment_listview_tv.setPadding(62, 0, 0, 0);
				}else {
					holder.share_shareselectbydepartment_listview_tv.setPadding(0, 0, 0, 0);
				}
			}
			
			// 设置背景效果
			if (view.getTag() != null  && view.getTag().equals(holder) ) {
				if (n.isLeaf() && n.isMan()) {
					view.setBackgroundResource(R.drawable.share_lv_emp_item_bg_selector);
				}else {
					view.setBackgroundResource(R.drawable.share_lv_dep_item_bg_selector);
				}
			}
			
			// 设置层级展开信息
			if (n.isLeaf()) {
				holder.share_shareselectbydepartment_listview_iv.setVisibility(View.GONE);
			} else {
				holder.share_shareselectbydepartment_listview_iv.setVisibility(View.VISIBLE);
				if (n.isExpanded()) {
					if (expandedIcon != -1) {
						holder.share_shareselectbydepartment_listview_iv.setImageResource(expandedIcon);
					}
				} else {
					if (collapsedIcon != -1) {
						holder.share_shareselectbydepartment_listview_iv.setImageResource(collapsedIcon);
					}
				}
			}
			// 层级的距离设置
			view.setPadding(n.getLevel() * 35, 3, 3, 3);
			
			// 加载人员头像
			if( n.isMan() ) {
				holder.share_shareselectbydepartment_listview_iv_pic.setVisibility(View.VISIBLE);
				// A pic_url of "1" marks a person with a photo. The URL becomes
				// imageUploadUrl/tenantId/userId/face/userId.jpg.
				if ( n.getPic_url() != null && "1".equals(n.getPic_url() ) ) {
					// A new loader is made on each bind, so its memory cache starts empty. Repeat
					// downloads are avoided by the file that loadImageFromUrl keeps on disk.
					CMAsyncImageLoader asyncImageLoader  = new CMAsyncImageLoader(con);
					String images_url = CustomLoginGlobal.getGlobal().getImageUploadUrl(con);
					String tenantid=CustomLoginGlobal.getGlobal().getLoginTenantId(con);
					String userId = n.getId();
					String images_myphoto = "/face/";
					String images_suffix = ".jpg";
					String str_pre = "/";
					String imageUrl = images_url + str_pre + tenantid + str_pre + userId+ images_myphoto + userId + images_suffix;
					final ViewHolder holder1 = holder;
					
					Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,new ImageCallback() {
						   
				        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				        	// The callback runs later; the tag check stops a recycled row from
				        	// showing a photo meant for another node.
				        	if ( holder1.share_shareselectbydepartment_listview_iv_pic.getTag() != null && holder1.share_shareselectbydepartment_listview_iv_pic.getTag().equals(n) ) {
				        		if ( imageDrawable == null ) {
				        			holder1.share_shareselectbydepartment_listview_iv_pic.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
				        		} else {
				        			holder1.share_shareselectbydepartment_listview_iv_pic.setImageDrawable(imageDrawable);
				        		}
				        	}
				        }
				    });
					// Any drawable returned right away is shown at once. Otherwise the callback
					// sets the image when loading ends.
					if (cachedImage != null) {
						holder.share_shareselectbydepartment_listview_iv_pic.setImageDrawable(cachedImage);
					}
				}
				else {
					holder.share_shareselectbydepartment_listview_iv_pic.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
				}
			}
			else {
				// Rows that are not people hide the avatar view.
				holder.share_shareselectbydepartment_listview_iv_pic.setVisibility(View.GONE);
			}
		
		}
		return view;
	}

}
