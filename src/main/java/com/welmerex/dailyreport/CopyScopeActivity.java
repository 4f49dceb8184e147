/*
 * Lets the user pick departments and users and returns them as one string of "@name " tokens to
 * the calling activity through setResult. Searches and list refreshes each start a
 * DailyReportHttpThread whose reply comes back to handler_dep or handler_user, and those handlers
 * replace or extend the lists behind the two adapters. depList and status_dep are parallel arrays
 * of rows and ticks, while selectedUser holds ticked users apart from the paged userList.
 * pageIndex and totalPage are shared by the search button, the list listeners, sendUserReq and
 * handler_user to track which user page comes next.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetDepListEvt;
import com.welmerex.dailyreport.http.event.ReqGetUserListEvt;
import com.welmerex.dailyreport.http.event.RspGetDepListEvt;
import com.welmerex.dailyreport.http.event.RspGetUserListEvt;
import com.welmerex.dailyreport.model.DepInfo;
import com.welmerex.dailyreport.model.UserItemInfo;
import com.welmerex.dailyreport.util.AsyncImageLoader;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.dailyreport.view.CustomListview;

import java.util.ArrayList;

/**
 *@ClassName :CopyScopeActivity.java
 *@Description :选择复制人员的活动
 */

public class CopyScopeActivity extends Activity implements View.OnClickListener{

    /**选择人员或者部门的布局*/
    private View switchBar;
    /**搜索编辑框*/
    private EditText searchEditText;
    /**查询按钮*/
    private TextView searchTextView;
    /**查询出的部门或人员列表listView*/
    private  CustomListview userListView,scopeListView;
    /**开关条上的textview*/
    private TextView switchbar_dep, switchbar_user;
    /**加载图片的对象*/
	private AsyncImageLoader  asyncImageLoader;
    /**选项的下箭头及默认头像*/
    private Drawable  bottomDrawable, leftDrawable;
    /**当前请求的页码*/
    private int  pageIndex=1;
    /**
     * pageSize counts the users loaded so far across all pages. totalPage is overwritten by each
     * successful user response and starts at 1, so only page 1 can be asked for before any reply.
     */
    private int totalPage = 1,pageSize;
    /**存储部门列表数据的集合*/
    private ArrayList<DepInfo> depList=new ArrayList<DepInfo>();
    /**存储人员信息的集合*/
    private ArrayList<UserItemInfo> userList=new ArrayList<UserItemInfo>();
    
    /**用来存储选择的人员的集合*/
    private ArrayList<UserItemInfo> selectedUser=new ArrayList<UserItemInfo>();;
    /**用来记录每一项部门是否被选中*/
    private boolean[] status_dep = new boolean[0];
    /**进度框*/
    private ProgressBar  search_progressbar;
    /**接收一级页面发送过来的回射信息的handler*/
    private Handler handler_dep;
    /**接收二级页面发送过来的回射信息的handler*/
    private Handler handler_user;
    /**listView适配器*/
    private ScopeAdapter depAdapter;
    private UserAdapter userAdapter;
    /**标记当前页面的数字*/
    private int currentIndex=1;
    /**标记第一个页面的数字*/
    private int ONE_STEP=0;
    /**标记第二个页面的数字*/
    private int TWO_STEP=1;
    
	/**
	 *@methodName:onCreate
	 *@methodType:protected
	 *@param savedInstanceState
	 *@return :void
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_copy_scope);
	    // Registered here and removed again in onDestroy, so DailyUtils.actList only holds this
	    // activity while it is alive.
	    DailyUtils.actList.add(this);
	    asyncImageLoader=new AsyncImageLoader(CopyScopeActivity.this);
		initial();
		// Handlers are created before the two showRefresh calls. Any request a refresh listener
		// sends then already finds handler_dep and handler_user set, since those fields are read
		// when the request is sent.
		iniHandler();
		scopeListView.showRefresh();
		userListView.showRefresh();
	}
	
    /**
     *@methodName:initial
     *@description :实例化视图控件、设置布局参数、设置监听事件等，初始化activity
     *@methodType:private
     *@return :void
     */
     
    private void initial(){
    	search_progressbar=(ProgressBar)findViewById(R.id.progressBar_search);
        search_progressbar.setVisibility(View.INVISIBLE);
        searchEditText=(EditText)findViewById(R.id.searchEditText);
        searchTextView=(TextView)findViewById(R.id.searchTextView);
        searchTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The button stays disabled until one of the handlers runs. Both handlers
				// re-enable it whatever the outcome, which stops a second search from overlapping
				// the first.
				view.setClickable(false);
				search_progressbar.setVisibility(View.VISIBLE);
				// currentIndex picks the tab being searched: ONE_STEP sends a department query,
				// any other value a user query.
				if(currentIndex==ONE_STEP)
				{
					String depname=searchEditText.getText().toString();
					sendDepReq(handler_dep,depname);
				}else 
				{
					// Resetting to page 1 makes handler_user replace userList instead of appending
					// to it.
					pageIndex=1;
					String name=searchEditText.getText().toString();
					sendUserReq(handler_user,name,pageIndex);
				}
			}
		});
        
        bottomDrawable=getResources().getDrawable(R.drawable.daily_switch_bottom);
        leftDrawable=getResources().getDrawable(R.drawable.daily_portrait_big);
       
        
        // create the adapter, and set adapter to the listview,设置各种监听器
        userAdapter=new UserAdapter();
        userListView=(CustomListview)findViewById(R.id.userListView);
        userListView.setAdapter(userAdapter);
        userListView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				//重置参数，从第一页开始
	        	pageIndex=1;
	        	String name=searchEditText.getText().toString();
	        	// The name filter is read from the search box at call time, so a refresh repeats
	        	// whatever query is typed now.
	        	sendUserReq(handler_user,name,pageIndex);
			}
		});
        userListView.setonHistoryListener(new CustomListview.onHistoryListener() {

			public void onHistory() {
				//点击更多
				String name=searchEditText.getText().toString();
	        	// pageIndex was already advanced by handler_user past the last loaded page. For
	        	// example, after page 1 arrives it is 2, so "more" asks for page 2.
	        	sendUserReq(handler_user,name,pageIndex);
	        
			}
		});
        
        
        depAdapter=new ScopeAdapter();
        scopeListView=(CustomListview)findViewById(R.id.scopeListView);
        scopeListView.setAdapter(depAdapter);
        // The department list has no paging: every refresh asks for the whole matching list in one
        // request.
        scopeListView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				String depname=searchEditText.getText().toString();
				sendDepReq(handler_dep,depname);
			}
		});
      
        TextView titleTextView = (TextView) findViewById(R.id.topbar_tv_center);
        titleTextView.setText("@范围");
        
        //设置右面的按钮，隐藏掉
        ImageView topbar_right = (ImageView) findViewById(R.id.topbar_img_right);
        topbar_right.setVisibility(View.INVISIBLE);
        ImageView topbar_left = (ImageView) findViewById(R.id.topbar_img_left);
        topbar_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        TextView sureTextView=(TextView)findViewById(R.id.sureTextView);
        sureTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				makesure();
				
			}
		});
        
        //初始化选择布局
        switchBar=findViewById(R.id.scope_switch_bar);
        switchbar_dep = (TextView) switchBar
				.findViewById(R.id.switchbar_tv_dailyreport);
		switchbar_dep.setText("部门");
		switchbar_dep.setTextColor(Color.BLACK);
		switchbar_dep.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		switchbar_dep.setOnClickListener(this);

		// The user tab starts highlighted, matching currentIndex starting at 1, which equals
		// TWO_STEP.
		switchbar_user = (TextView) switchBar
				.findViewById(R.id.switchbar_tv_share);
		switchbar_user.setText("人员");
		switchbar_user.setTextColor(Color.rgb(15, 159, 0));
		switchbar_user.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				bottomDrawable);
		switchbar_user.setOnClickListener(this);

		TextView switchbar_visit = (TextView) switchBar
				.findViewById(R.id.switchbar_tv_visit);
		// Only two tabs are used here, so the third switch-bar entry is removed from the layout.
		switchbar_visit.setVisibility(View.GONE);
    	
    	
    }
    
    private void makesure() {
		String scopeText="";
    	// status_dep is indexed like depList; handler_dep keeps both the same length.
    	for(int i=0;i<status_dep.length;i++)
    	{
    		if(status_dep[i])
    		{
    			// An empty parent_name marks a top-level department, which is written without a
    			// "parent/" prefix.
    			if(depList.get(i).parent_name.equals(""))
    			{
    				scopeText=scopeText+"@"+depList.get(i).dep_name+" ";
    			}else 
    			{
    				scopeText=scopeText+"@"+depList.get(i).parent_name+"/"+depList.get(i).dep_name+" ";
    			}
    		
    		}
    	}
    	for(int j=0;j<selectedUser.size();j++)
    	{
    		scopeText=scopeText+"@"+selectedUser.get(j).username+" ";
    	}
    	Log.i("makesure", scopeText);
    	Intent intent=new Intent();
        intent.putExtra("str", scopeText);
    	// The caller reads the text from the "str" extra under the RESULT_AT result code.
    	setResult(DailyUtils.RESULT_AT, intent);
    	finish();
	}
    
    /**
     *@method description: 开关条按钮的点击事件
     *@see android.view.View.OnClickListener#onClick(android.view.View)
     */
     
    @Override
    public void onClick(View v) {
        // Switching tabs only swaps which list is visible and clears the search box; neither list
        // is reloaded, so each keeps the results of its last query.
        switch(v.getId()){
            case R.id.switchbar_tv_dailyreport:
            	currentIndex=ONE_STEP;
            	userListView.setVisibility(View.GONE);
            	scopeListView.setVisibility(View.VISIBLE);
                
        		/* 点击部门变为绿颜色 */
                switchbar_dep.setTextColor(Color.rgb(15, 159, 0));
                
        		switchbar_dep.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
        				bottomDrawable);

        		switchbar_user.setTextColor(Color.BLACK);
        		switchbar_user.setCompoundDrawablesWithIntrinsicBounds(null, null,
        				null, null);
        		searchEditText.setText("");
        		searchEditText.setHint("请输入部门名称");
            	
            	break;
            case R.id.switchbar_tv_share:
            	currentIndex=TWO_STEP;
            	scopeListView.setVisibility(View.GONE);
            	userListView.setVisibility(View.VISIBLE);
        		// 点击人员显示为绿颜色
        		switchbar_user.setTextColor(Color.rgb(15, 159, 0));
        		switchbar_user.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
        				bottomDrawable);

        		switchbar_dep.setTextColor(Color.BLACK);
        		switchbar_dep.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
        				null);
        		
        		searchEditText.setText("");
        		searchEditText.setHint("请输入人员名称");
            	break;
        }
    }
    
    private void sendDepReq(Handler handler,String depname){
    	
    	ReqGetDepListEvt rgdlEvt;
    	rgdlEvt=new ReqGetDepListEvt(depname);
    	// Each request runs on its own new thread; the reply is delivered as a Message to the
    	// given handler.
    	DailyReportHttpThread thread=new DailyReportHttpThread(handler, rgdlEvt);
    	thread.start();
    }
    
 private void sendUserReq(Handler handler,String name,int pageindex){
    	
    	ReqGetUserListEvt rgdlEvt;
    	// Page 1 always goes out. Once a response sets totalPage, asking for a later page past
    	// it sends nothing and only ends the loading-more state.
    	if(pageindex==1 || pageindex<=totalPage){
    	// The page number travels as a string, e.g. page 2 becomes "2".
    	rgdlEvt=new ReqGetUserListEvt(name,pageindex+"");
    	DailyReportHttpThread thread=new DailyReportHttpThread(handler, rgdlEvt);
    	thread.start();
    	}else {
    		userListView.onHistoryComplete();
    	}
    }
    
    /**
     *@methodName: iniHandler
     *@description : 创建处理HandlerReflex的Handler
     *@methodType:private
     *@return :void
     */
     
    private void iniHandler(){
        //处理部门列表返回信息的handler
        handler_dep=new Handler(){
        	@Override
            public void handleMessage(Message msg) {
                // Only a successful department-list reply changes the data. A failed or unrelated
                // message falls through to re-enabling the search controls.
                if(msg!=null && msg.arg1==DailyReportHttpThread.SUCC_OPERATE && msg.what==DailyReportEvent.GETDEPLIST_EVENT)
                {
                    RspGetDepListEvt depListEvt=(RspGetDepListEvt)msg.obj;
                    // The previous list and its ticks are kept so ticks can be carried over to the
                    // new list.
                    ArrayList<DepInfo> oldDepList=depList;
                    boolean[] oldStatus=status_dep;
                    depList=depListEvt.getDepList();
                     // saveStatus is used here only to size the array to the new list; the loop
                     // below sets every element again.
                     status_dep=saveStatus(status_dep, depList
 							.size());
                     // Ticks follow the department itself, not its row position.
                     for(int i=0;i<depList.size();i++){
                         status_dep[i]=false;
                         // Example: old list [X, Y] with Y ticked and new list [Y, Z] give status
                         // [true, false]. Both dep_name and parent_name must match, so equal names
                         // under different parents stay apart.
                         for(int j=0;j<oldStatus.length && j<oldDepList.size();j++){
                             if(oldStatus[j]
                                     && TextUtils.equals(depList.get(i).dep_name, oldDepList.get(j).dep_name)
                                     && TextUtils.equals(depList.get(i).parent_name, oldDepList.get(j).parent_name)){
                                 status_dep[i]=true;
                             }
                         }
                     }
                     depAdapter.notifyDataSetChanged();
                     // Both loading states are ended and the "more" footer is hidden, since
                     // department results are never paged.
                     scopeListView.onRefreshComplete("");
                     scopeListView.hiddenMore();
                }
                // Runs on success and failure alike, undoing the disable done by the search
                // button.
                searchTextView.setClickable(true);
                search_progressbar.setVisibility(View.INVISIBLE);
            }
        };
        
        handler_user=new Handler(){
        	@Override
            public void handleMessage(Message msg) {
                if(msg!=null && msg.arg1==DailyReportHttpThread.SUCC_OPERATE && msg.what==DailyReportEvent.GETUSERLIST_EVENT)
                {
                    RspGetUserListEvt userListEvt=(RspGetUserListEvt)msg.obj;
                    // pageIndex still holds the page that was requested, because it is only
                    // advanced after a successful reply: 1 means a fresh list, higher means the
                    // next page to append.
                    if(pageIndex==1)
                {
                    userList=userListEvt.getUserList();
                    // pageSize restarts from the size of the first page and, below, grows by each
                    // appended page.
                    pageSize=userListEvt.getUserList().size();
                 userAdapter.notifyDataSetChanged();
                 //阻塞解除
                 userListView.onRefreshComplete("");
         		
                
                }else 
                {
                	userList.addAll(userListEvt.getUserList());
                	pageSize=pageSize+userListEvt.getUserList().size();
                    userAdapter.notifyDataSetChanged();
                    //阻塞解除
                  userListView.onHistoryComplete();
                }
                 
                // totalPage comes from each successful reply, so sendUserReq checks later pages
                // against the newest count.
                totalPage=userListEvt.totalPage;

             	// Example: with totalPage 3, after page 1 arrives pageIndex is 1 and "more" is
             	// shown; after page 3 it is 3 and the footer is hidden.
             	if(pageIndex>=totalPage)
             	{
             		userListView.hiddenMore();
             		
             	}else {
             		
             		// showMore is only called while the list is not already in its loading-more
             		// state.
             		if(!userListView.getIsHistoryShow())
             		{
             			userListView.showMore();
             		}
             		
             	}
             	// Advancing here lets the next onHistory ask for the following page.
             	pageIndex++;
                }else if(pageIndex==1){
                    userListView.onRefreshComplete("");
                }else{
                    userListView.onHistoryComplete();
                }
                // Re-enables the search controls after any user reply, successful or not.
                searchTextView.setClickable(true);
                search_progressbar.setVisibility(View.INVISIBLE);
            }
        };
        
    }
    
    /**
     *@methodName: saveStatus
     *@description : 用于保存checkbox之前的状态
     *@methodType:private
     *@param origin
     *@param size
     *@return :boolean[]
     */
     
	private boolean[] saveStatus(boolean[] origin, int size) {
		// Copies the first min(origin.length, size) ticks and leaves the rest false. Example:
		// origin [true, false, true] with size 2 gives [true, false]; a null origin gives all
		// false.
		boolean[] result = new boolean[size];
		if (origin != null) {
			if (result.length >= origin.length) {
				int i = 0;
				while (i < origin.length) {
					result[i] = origin[i];
					i++;
				}
				while (i < result.length) {
					result[i] = false;
					i++;
				}
			} else {
				for (int j = 0; j < result.length; j++) {
					result[j] = origin[j];
				}
			}
		}
		return result;
	}
    
    
    /**
     *@Description: 部门列表listview的适配器类
     */
     
    private class ScopeAdapter extends BaseAdapter{

        /**
         *@methodName:ScopeAdapter
         *@description :实例化
         *@methodType:
         */
         
        public ScopeAdapter(){
            
        }
      
        /**
         *@method description: 返回listview各子项的个数
         *@see android.widget.Adapter#getCount()
         */
         
        @Override
        public int getCount() {
        	// Rows come from depList, and getView reads status_dep at the same position, so both
        	// must have the same length whenever the list redraws.
        	return depList.size();
        
        }

        /**
         *@method description: 返回对应位置的部门数据
         *@see android.widget.Adapter#getItem(int)
         */
         
        @Override
        public Object getItem(int position) {
        	return depList.get(position);
        
        }

        /**
         *@method description: 返回listview各子项的id
         *@see android.widget.Adapter#getItemId(int)
         */
        
        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        /**
         *@method description: 显示listview中item的内容
         *@see android.widget.Adapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
     
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final ViewHolder holder;
            // A new row is inflated only when there is no recycled view; otherwise the holder
            // stored in the tag is reused.
            if(convertView==null){
            	convertView=LayoutInflater.from(CopyScopeActivity.this).inflate(R.layout.daily_listview_item_copyscope, null);
                holder=new ViewHolder();
                convertView.setTag(holder);
                holder.scopeCheckBox=(CheckBox)convertView.findViewById(R.id.scopeCheckBox);
                holder.name=(TextView)convertView.findViewById(R.id.nameTextView);
                holder.parent=(TextView)convertView.findViewById(R.id.parentTextView);
                holder.personIcon=(ImageView)convertView.findViewById(R.id.personImageView);
                holder.middle=(TextView)convertView.findViewById(R.id.middleTextView);
              
            	
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
        	
        	String depName=depList.get(position).dep_name;
        	String depName_Parent=depList.get(position).parent_name;
        	
        	
        	holder.name.setText(depName);
        	holder.parent.setText(depName_Parent);
        	// Department rows show only the name and parent lines; the icon and middle text belong
        	// to user rows.
        	holder.personIcon.setVisibility(View.GONE);
        	holder.middle.setVisibility(View.GONE);
        	
        	
        	// The checked state is set on every bind because a recycled row still shows the tick
        	// of whatever it last displayed.
        	if(status_dep[position]){
        		holder.scopeCheckBox.setChecked(true);
        	}else{
        		holder.scopeCheckBox.setChecked(false);
        	}
        	
        	
        	// A new listener is attached on each bind so a recycled box toggles the flag of its
        	// current position, not its old one.
        	holder.scopeCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The CheckBox flips its own visual state on click; this keeps status_dep in
					// step with it.
					if(status_dep[position]){
						status_dep[position]=false;
					}else{
						status_dep[position]=true;
					}
				}
			});
            
    
            return convertView;
        }
        
    }
    /**
     *@Description: listview中每个item的显示内容，包括图标、名称及选择框
     */
     
    private class ViewHolder{
    	 /**人员图标*/
        ImageView personIcon;
        /**名称、上级部门名称、人员名称*/
        TextView name,parent,middle;
        /**选择框*/
       CheckBox scopeCheckBox;
    }
    
    /**
     * Removes the entry that onCreate added to DailyUtils.actList.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DailyUtils.actList.remove(this);
    }

    
    /**
     * Reuses the department row layout but fills it differently: the user name goes in the middle
     * text, the name and parent lines are hidden, and a portrait is shown.
     */
    private class UserAdapter extends BaseAdapter{

        /**
         *@method description: 返回listview各子项的个数
         *@see android.widget.Adapter#getCount()
         */
         
        @Override
        public int getCount() {
        	return userList.size();
        
        }

        /**
         *@method description: 返回对应位置的人员数据
         *@see android.widget.Adapter#getItem(int)
         */
         
        @Override
        public Object getItem(int position) {
        	return userList.get(position);
        
        }

        /**
         *@method description: 返回listview各子项的id
         *@see android.widget.Adapter#getItemId(int)
         */
       
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         *@method description: 显示listview中item的内容
         *@see android.widget.Adapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
      
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	final ViewHolder holder;
            if(convertView==null){
            	convertView=LayoutInflater.from(CopyScopeActivity.this).inflate(R.layout.daily_listview_item_copyscope, null);
                holder=new ViewHolder();
                convertView.setTag(holder);
                holder.scopeCheckBox=(CheckBox)convertView.findViewById(R.id.scopeCheckBox);
                holder.personIcon=(ImageView)convertView.findViewById(R.id.personImageView);
                holder.name=(TextView)convertView.findViewById(R.id.nameTextView);
                holder.parent=(TextView)convertView.findViewById(R.id.parentTextView);
                holder.middle=(TextView)convertView.findViewById(R.id.middleTextView);
              
            	
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
        	
            // The UserItemInfo object is captured for the click listener, so ticking adds or
            // removes this object in selectedUser.
            final UserItemInfo user=userList.get(position);
            String userName=userList.get(position).username;
            holder.name.setVisibility(View.INVISIBLE);
        	holder.middle.setText(userName);
        	
        	
        	// Whether a row shows ticked depends on selectedUser.contains, which compares by
        	// UserItemInfo.equals; objects from a reloaded page are checked the same way.
        	if(selectedUser.contains(user)){
        		holder.scopeCheckBox.setChecked(true);
        	}else{
        		holder.scopeCheckBox.setChecked(false);
        	}
        	holder.parent.setVisibility(View.INVISIBLE);
        	
        	
        	// Attached on each bind, like the department rows, so a recycled box acts on the user
        	// at its current position.
        	holder.scopeCheckBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(selectedUser.contains(user)){
						selectedUser.remove(user);
					}else{
						selectedUser.add(user);
					}
				}
			});
            
               // The image view is tagged with its URL. The load callback then looks the view up
               // by that URL, so a late image only lands on a row still showing that picture.
               String path=userList.get(position).small_picture_path;
            	if(!"".equalsIgnoreCase(path)){
            		holder.personIcon.setTag(path);
            		Drawable  drawable = asyncImageLoader.loadDrawable(path,new ImageCallback() {
        				@Override
        				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
        					ImageView imageViewByTag = (ImageView) userListView
        							.findViewWithTag(imageUrl);
        					if (imageViewByTag != null) {
        						imageViewByTag.setImageDrawable(imageDrawable);
        					}
        				}
        			});
        			// A null result from loadDrawable leaves the default portrait in place until
        			// the callback sets the loaded image.
        			if (drawable == null) {
        				holder.personIcon.setImageDrawable(leftDrawable);
        			} else {
        				holder.personIcon.setImageDrawable(drawable);
        			}
            	
            	}else{
            		// Clearing the tag keeps a recycled row from being found by a callback for its
            		// earlier picture URL.
            		holder.personIcon.setTag(null);
            		holder.personIcon.setImageDrawable(leftDrawable);
            	}
          
    
            return convertView;
        }
        
    }
    
    
}
