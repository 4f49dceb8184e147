/*
 * Helpers over the HTML view tree. getInnerHtml cuts an element's source text out of its document
 * by offsets and strips the outermost tag pair. isHiddenView decides recursively whether a
 * container holds only hidden views. getInnerImageReq walks the tree and collects HttpReqInfo
 * image downloads into a caller-supplied list, each tagged with the view to refresh.
 */
package com.welmerex.gaea.client.util;

import com.welmerex.gaea.client.core.conn.HttpReqInfo;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.customview.Photo;
import com.welmerex.gaea.client.html.model.Element;
import com.welmerex.gaea.client.html.view.AlbumView;
import com.welmerex.gaea.client.html.view.BlockView;
import com.welmerex.gaea.client.html.view.BodyView;
import com.welmerex.gaea.client.html.view.DivView;
import com.welmerex.gaea.client.html.view.GifImgView;
import com.welmerex.gaea.client.html.view.HiddenView;
import com.welmerex.gaea.client.html.view.ImgView;
import com.welmerex.gaea.client.html.view.ParagraphView;
import com.welmerex.gaea.client.html.view.TdView;
import com.welmerex.gaea.client.html.view.View;

import java.io.File;
import java.util.ArrayList;

public class ViewUtils {
    
    /**
     * 去除innerHtml中标签
     * @param pElement_
     * @return
     */
    public static String getInnerHtml(Element pElement_)
    {
        String ret = "";
        // Offsets index into the whole document text. The element's slice is copied out, and only
        // the text between its first '>' and last '<' is kept. Example: '<div><b>x</b></div>'
        // gives '<b>x</b>', so only the outer tags are removed.
        char[] text = pElement_.pDocument.getText().toCharArray();
        //  1.取得div整个标签内容
        if(pElement_.endOffset > 0)
        {
            if(pElement_.endOffset > pElement_.startOffset)
            {
                char[] pDivContent = new char[pElement_.endOffset - pElement_.startOffset];
                System.arraycopy(text, pElement_.startOffset, pDivContent, 0, pElement_.endOffset - pElement_.startOffset);
                String content = new String(pDivContent);
                //  2.去除对应div标签
                int iFirist = content.indexOf('>');
                int iLast = content.lastIndexOf('<');
                // With no '<' the end index is -1 and substring throws, which is turned into an
                // empty result.
                try {
                    ret = content.substring(iFirist+1, iLast);
                } catch (IndexOutOfBoundsException e) {
                    ret = "";
                }
            }else
                ret = "";
        }
        
        if(ret == null)
            ret = "";
        
        return ret.trim();
    }
    
    /**
     * 判断视图是否是隐藏视图
     */
    public static boolean isHiddenView(View v){
        // A HiddenView is hidden itself. A div, block or body view, or a paragraph, is hidden only
        // if it has children and every child is hidden, checked recursively. An empty container
        // and any other kind of view count as visible.
        if(v instanceof HiddenView)
            return true;
        
        if(v instanceof DivView 
                || v instanceof BlockView 
                || v instanceof BodyView)
        {
            int sz = ((BlockView)v).childViews_.size();
            for(int i=0; i<sz; i++){
                if(!isHiddenView((((BlockView)v).childViews_.get(i))))
                    return false;
            }
        
            if(sz!=0)
                return true;
        
        }else if(v instanceof ParagraphView){
            int sz = ((ParagraphView)v).childViews_.size();
            for(int i=0; i<sz; i++){
                if(!isHiddenView((((ParagraphView)v).childViews_.get(i))))
                    return false;
            }
            
            if(sz!=0)
                return true;
        }
        return false;
    }
    /**
     * 获取内嵌视图的网络请求
     * @param v
     * @param imageReqs
     */
    public static boolean getInnerImageReq(View v, ArrayList<HttpReqInfo> imageReqs){
        // Always returns true; requests are appended to imageReqs depth first, in tree order.
        HtmlPage page = v != null ? v.getPage() : null;
        /**
         * 处理imgView 的网络图片请求
         */
        if(v != null && v.getTagType() == 60)
        {
            if(v instanceof GifImgView && !v.isLocalFile()){
                GifImgView imgView = (GifImgView)v;
                HttpReqInfo imageReq = new HttpReqInfo();

                {
                    //  网络图片资源放到专门刷新view中
                    imageReq.refreshImg = imgView;
                    imageReq.dlgid_ = imgView.viewId;
                    imageReq.command_ = 6;
                    imageReq.appid_ = page.appid_;
                    imageReq.picUrl = imgView.getSrc();
                    imageReq.pushidentifier_ = page.pushidentifier_;

                }

                imageReqs.add(imageReq);
            }else if(v instanceof ImgView && !v.isLocalFile()){
                ImgView imgView = (ImgView)v;
                HttpReqInfo imageReq = new HttpReqInfo();
                {
                    //  网络图片资源放到专门刷新view中
                    imageReq.refreshImg = imgView;
                    imageReq.dlgid_ = imgView.viewId;
                    imageReq.command_ = 6;
                    imageReq.appid_ = page.appid_;
                    imageReq.picUrl = imgView.getSrc();
                    imageReq.pushidentifier_ = page.pushidentifier_;

                }

                imageReqs.add(imageReq);
            }

        }else{
            // Tag type 153 is handled as an album, one photo at a time.
            if(v != null && v.getTagType() == 153){
            
                AlbumView albumView = (AlbumView)v;
                if(v instanceof AlbumView){
                    ArrayList<Photo> list = ((AlbumView) v).getPhotoList();
                    for (int k = 0; k < list.size(); k++) {
                        Photo pt = list.get(k);

                        String dstFile = null;
                        String file = EventObj.IMG_CACHEDIR;

                        // The cache file name is the MD5 of the checked icon URL appended to
                        // IMG_CACHEDIR; if that file exists, the photo's icon is pointed at it and
                        // no request is made.
                        String keyurl = Utils.md5(v.checkUrl(pt.photoIcon));
                        dstFile = file + keyurl;
                        File dstFileSystem = new File(dstFile);
                        if (dstFileSystem.exists()) {
                            pt.photoIcon = dstFile;
                        } else {
                            // Only network icons are requested. index k tells the album which
                            // photo to refresh, and reqIconIndex counts the requests made for that
                            // photo.
                            if (pt.isIconNetImage) {
                                HttpReqInfo imageReq = new HttpReqInfo();
                                {
                                    //  网络图片资源放到专门刷新view中
                                    imageReq.refreshImg = albumView;
                                    imageReq.index = k;
                                    imageReq.dlgid_ = albumView.viewId;
                                    imageReq.command_ = 6;
                                    imageReq.appid_ = page.appid_;
                                    imageReq.pushidentifier_ = page.pushidentifier_;
                                    imageReq.picUrl = pt.photoIcon;
                                }
                                imageReqs.add(imageReq);
                                pt.reqIconIndex = pt.reqIconIndex + 1;
                            }
                        }
                    }
                }
            
            }
        
        
            // Container views, including table cells here, are walked recursively. A tag 60 view
            // never reaches this branch, so image views are not descended into.
            if(v instanceof DivView 
                    || v instanceof TdView 
                    || v instanceof BlockView 
                    || v instanceof BodyView)
            {
                int sz = ((BlockView)v).childViews_.size();
                for(int i=0; i<sz; i++){
                    getInnerImageReq(((BlockView)v).childViews_.get(i),imageReqs);
                }
            }
        }
        
        return true;
    }

}
