/*
 * Adapts a flat list of employees into list rows, each showing a name, a face picture and, on the
 * first row of each letter, a letter header. getView reuses row views through a ViewHolder kept in
 * the view's tag. Face pictures come from CMAsyncImageLoader and are applied either at once or
 * later in a callback. The callback checks the row's image tag, so a recycled row keeps only its
 * current employee's picture. Headers come from pairing getSectionForPosition with
 * getPositionForSection on the first character of sortLetters.
 */
package com.wellavan.lightapp.directory.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.TAH.client.R;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;

public class DirectoryListAdapter extends BaseAdapter {
    private Context mcontext;
    private ArrayList<EmpInfo> empInfos;
    /**
     * One loader is created per adapter and shared by every row it binds.
     */
    private CMAsyncImageLoader asyncImageLoader;

    public DirectoryListAdapter(Context context, ArrayList<EmpInfo> List) {
        mcontext = context;
        empInfos = List;
        asyncImageLoader = new CMAsyncImageLoader(mcontext);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // With no view to recycle, the row is inflated and its child views are looked up once and
        // stored in the holder; a recycled row reuses the stored holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.directory_listview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.directory_listview_tv_catlog = (TextView) convertView
                    .findViewById(R.id.directory_listview_tv_catlog);
            holder.directory_listview_iv_pic = (ImageView) convertView
                    .findViewById(R.id.directory_listview_iv_pic);
            holder.directory_listview_tv_name = (TextView) convertView
                    .findViewById(R.id.directory_listview_tv_name);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The employee id goes on the image view so that a late image callback can tell whether
        // this row still shows the same employee.
        final String imgTag = empInfos.get(position).id;
        // 更新id
        holder.directory_listview_iv_pic.setTag(imgTag);

        // A picture URL is built only when pic_url is exactly "1"; any other value, including
        // null, gets the default picture.
        if (empInfos.get(position).pic_url != null
                && "1".equals(empInfos.get(position).pic_url)) {
            String images_url = CustomLoginGlobal.getGlobal().getImageUploadUrl(
                    mcontext);
            String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(
                    mcontext);
            String userId = empInfos.get(position).id;
            // For upload URL "base", tenant "t1" and id "u7" the path is "base/t1/u7/face/u7.jpg".
            String path = images_url + "/" + tenantid + "/" + userId + "/face/"
                    + userId + ".jpg";
            Drawable cachedImage = asyncImageLoader.loadDrawable(path,
                    new ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // The callback may run after the row was recycled for another
                            // employee; it draws only when the tag still matches, and a null
                            // drawable falls back to the default picture.
                            if (holder.directory_listview_iv_pic.getTag() != null
                                    && holder.directory_listview_iv_pic.getTag().equals(imgTag)) {
                                if (imageDrawable == null) {
                                    holder.directory_listview_iv_pic.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
                                } else {
                                    holder.directory_listview_iv_pic.setImageDrawable(imageDrawable);
                                }
                            }
                        }
                    });

            // A non-null return is applied at once; otherwise the picture is left to the callback.
            if (cachedImage != null)
                holder.directory_listview_iv_pic.setImageDrawable(cachedImage);
        } else {
            holder.directory_listview_iv_pic.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
        }
        // The header shows only on the first row whose sortLetters starts with this row's letter.
        // For letters "A", "A", "B", rows 0 and 2 show headers. A letter group that is split up in
        // the list gets a header only once.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            holder.directory_listview_tv_catlog.setVisibility(View.VISIBLE);
            holder.directory_listview_tv_catlog.setText(empInfos.get(position).sortLetters);
        } else {
            holder.directory_listview_tv_catlog.setVisibility(View.GONE);
        }


        holder.directory_listview_tv_name.setText(empInfos.get(position).name);

        return convertView;
    }

    class ViewHolder {
        TextView directory_listview_tv_catlog;
        ImageView directory_listview_iv_pic;
        TextView directory_listview_tv_name;
    }

    /**
     * Returns the first character's code, so "A..." gives 65; sortLetters must be non-null and
     * non-empty, or this throws.
     */
    public int getSectionForPosition(int position) {
        return empInfos.get(position).sortLetters.charAt(0);
    }

    /**
     * Scans linearly from the top for the first row whose leading character matches; returns -1 if
     * none does.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = empInfos.get(i).sortLetters;
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return empInfos.get(position);
    }

    public int getCount() {
        return empInfos.size();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<EmpInfo> getList() {
        return empInfos;
    }

    /**
     * Only swaps the list reference; rows refresh once notifyDataSetChanged is called.
     */
    public void setData(ArrayList<EmpInfo> List) {
        this.empInfos = List;
    }
}
