/*
 * Feeds a horizontal strip of page thumbnails for an open book, with one ContentJson per page and
 * images read from the book's save directory. In portrait, or in landscape outside the two-page
 * mode, each cell shows one page through single. In landscape with
 * ReaderBaseActivity.ORIENTATION_STATUS equal to ORIENTATION_PORT_LAND, cells show two-page
 * spreads through combine, and getCount shrinks to match. getCount and getView read the same
 * static flags, so these must not change between a count and the bindings that follow it. The cell
 * at mPosition shows the current-page marker.
 */
package hk.fennolin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.fennolin.R;
import hk.fennolin.ReaderBaseActivity;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.ContentJson;

import java.util.List;

import nmg.util.Logger;
import nmg.util.NMGPublicData;
import nmg.util.UIUtil;

import x.bitmap.BitmapDisplayConfig;
import x.bitmap.BitmapLoadLocalListener;
import x.bitmap.XBitmap;

public class ThumbnailAdapter extends BaseAdapter{

    public final String TAG="ThumbnailAdapter";
    private Context context;
    private BookDB bookDB;
    private List<ContentJson> contentJsons;
    /**120dp和240dp换算对应的像素*/
    public final int DP2PX_120;
    /**
     * A spread cell is exactly twice the single-page width.
     */
    public final int DP2PX_240;

    /**
     * Compared with getView's position, so in spread mode it is a cell index, not a page index. It
     * defaults to 0.
     */
    private int mPosition;

    private XBitmap xBitmap;
    public ThumbnailAdapter(Context context,List<ContentJson> contentJsons,BookDB bookDB) {
        this.contentJsons=contentJsons;
        this.context=context;
        this.bookDB=bookDB;

        xBitmap = XBitmap.getInstance3(context);
        Logger.i("ContentAdapter12", "ThumbnailAdapter 中, getInstance3 -->  xBitmap="+xBitmap );
        // combine joins two paths with this same separator, so the two strings must stay
        // identical.
        xBitmap.configDefaultCompositePathSeparater("#&%");
        xBitmap.configDefaultBitmapMaxWidth(100);
        // 100 is passed as the default maximum width and height for this instance.
        xBitmap.configDefaultBitmapMaxHeight(100);
        DP2PX_120 = UIUtil.dip2px(context, 120);
        DP2PX_240 = UIUtil.dip2px(context, 240);
    }

    @Override
    public int getCount() {
        Logger.i(TAG, "size="+contentJsons.size());

        // In spread mode the count is half the pages plus one: 10 pages give 6 cells, and 11 pages
        // also give 6.
        return NMGPublicData.isVertical?
                contentJsons.size():(ReaderBaseActivity.ORIENTATION_STATUS==ReaderBaseActivity.ORIENTATION_PORT_LAND? contentJsons.size()/2+1 :contentJsons.size());
    }

    public void setmPosition(int mPosition) {
        // Only getView reads this, so the marker moves when cells are bound again.
        this.mPosition = mPosition;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holderView=null;
        if(null==convertView){
            convertView=View.inflate(context, R.layout.item_hlvw_thumbnail, null);
            holderView=new HolderView(convertView);
            convertView.setTag(holderView);
        }else{
            holderView=(HolderView)convertView.getTag();
        }
        if (position==mPosition) {
            holderView.thumbnail_current.setVisibility(View.VISIBLE);
        } else {
            holderView.thumbnail_current.setVisibility(View.GONE);
        }
        if(NMGPublicData.isVertical){
            // 竖屏
            Logger.i(TAG,"竖屏");
            single(position,holderView);
        }else{
            // 横屏
            Logger.i(TAG,"横屏");
            if(ReaderBaseActivity.ORIENTATION_STATUS==ReaderBaseActivity.ORIENTATION_PORT_LAND){
                combine(position,holderView);
            }else{
                single(position,holderView);
            }
        }


        return convertView;
    }

    class HolderView{
        /**当前页面指示符*/
        ImageView thumbnail_current;
        /**缩略图*/
        ImageView temp_img;
        /**页码*/
        TextView temp_pagenum;
        RelativeLayout layout_thumbnail;

        public HolderView(View view){
            thumbnail_current=(ImageView)view.findViewById(R.id.thumbnail_current);
            temp_img=(ImageView)view.findViewById(R.id.temp_img);
            temp_pagenum = (TextView)view.findViewById(R.id.temp_pagenum);
            layout_thumbnail = (RelativeLayout)view.findViewById(R.id.layout_thumbnail);
        }
    }

    public void single(int position,HolderView holderView){
        String regex = ".*[a-zA-Z]+.*";
        ContentJson contentJson=contentJsons.get(position);
        String page_name=contentJson.page_name;
        // Names containing any ASCII letter match the regex and get a blank label, so "12" is
        // shown and "A3" or "iv" is not.
        if(!page_name.matches(regex)){
            holderView.temp_pagenum.setText(page_name);
        }else{
            holderView.temp_pagenum.setText("");
        }

        // save_dir and thumbnail are joined with no separator added.
        String img_path = bookDB.save_dir+contentJson.thumbnail;

        RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams)holderView.temp_img.getLayoutParams();
        // Setting the width to 120dp undoes the 240dp a recycled cell may keep from an earlier
        // spread binding.
        img_params.width = DP2PX_120;
        holderView.temp_img.setLayoutParams(img_params);

        loadImage(holderView.temp_img,img_path);

        LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams)holderView.layout_thumbnail.getLayoutParams();
        layout_params.width = DP2PX_120;
        holderView.layout_thumbnail.setLayoutParams(layout_params);
    }

    public void combine(int position,HolderView holderView){
        String regex = ".*[a-zA-Z]+.*";
        LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams)holderView.layout_thumbnail.getLayoutParams();
        layout_params.width = DP2PX_240;
        holderView.layout_thumbnail.setLayoutParams(layout_params);

        ContentJson contentJsonLeft = null;
        ContentJson contentJsonRight = null;
        // Cell 0 holds only a right page, the last cells may lack one, and cells in between hold
        // two. ViewPagerAdapter.formatPositin maps a cell and side to a page index.
        if(position==0){
            contentJsonLeft=null;
            contentJsonRight=contentJsons.get(ViewPagerAdapter.formatPositin(position,true));
        }else if(position>0&&position<(getCount()-2)){
            contentJsonLeft=contentJsons.get(ViewPagerAdapter.formatPositin(position,true));
            contentJsonRight=contentJsons.get(ViewPagerAdapter.formatPositin(position,false));
        }else{
            contentJsonLeft=contentJsons.get(ViewPagerAdapter.formatPositin(position,true));
            if(ViewPagerAdapter.formatPositin(position,false)<contentJsons.size()){
                contentJsonRight=contentJsons.get(ViewPagerAdapter.formatPositin(position,false));
            }
        }

        // A single page takes half the 240dp cell, pushed to the side it would occupy in the
        // spread. A recycled cell drops the side rule its earlier page set.
        if (contentJsonLeft == null) {
            RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams)holderView.temp_img.getLayoutParams();
            img_params.width = DP2PX_120;
            img_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            img_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            holderView.temp_img.setLayoutParams(img_params);
        } else if (contentJsonRight == null) {
            RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams)holderView.temp_img.getLayoutParams();
            img_params.width = DP2PX_120;
            img_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            img_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            holderView.temp_img.setLayoutParams(img_params);
        } else {
            RelativeLayout.LayoutParams img_params = (RelativeLayout.LayoutParams)holderView.temp_img.getLayoutParams();
            img_params.width = DP2PX_240;
            img_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            img_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            holderView.temp_img.setLayoutParams(img_params);
        }

        if(contentJsonLeft==null){
            // 右边的为封面
            String page_name=contentJsonRight.page_name;
            if(!page_name.matches(regex)){
                holderView.temp_pagenum.setText(page_name);
            }else{
                holderView.temp_pagenum.setText("");
            }
            String thumbnailPath=bookDB.save_dir+contentJsonRight.thumbnail;
            loadImage(holderView.temp_img,thumbnailPath);
        }else if(contentJsonRight==null){
            // 左边的为封底
            String page_name=contentJsonLeft.page_name;
            if(!page_name.matches(regex)){
                holderView.temp_pagenum.setText(page_name);
            }else{
                holderView.temp_pagenum.setText("");
            }
            String thumbnailPath=bookDB.save_dir+contentJsonLeft.thumbnail;
            loadImage(holderView.temp_img,thumbnailPath);
        }else{
            String page_name_l=contentJsonLeft.page_name;
            String page_name_r=contentJsonRight.page_name;
            // Lettered names are left out of the label. Two lettered names give a blank, one
            // lettered name shows the other, and two plain names show as "12 - 13".
            if(page_name_l.matches(regex) && page_name_r.matches(regex)){
                holderView.temp_pagenum.setText("");
            }else if(page_name_l.matches(regex)){
                holderView.temp_pagenum.setText(page_name_r);
            }else if(page_name_r.matches(regex)){
                holderView.temp_pagenum.setText(page_name_l);
            }else{
                holderView.temp_pagenum.setText(page_name_l+" - "+page_name_r);
            }
            // 正常页
            String leftThumbnailPath=bookDB.save_dir+contentJsonLeft.thumbnail;
            String rightThumbnailPath=bookDB.save_dir+contentJsonRight.thumbnail;
            String compositePath = leftThumbnailPath+ "#&%"+rightThumbnailPath;
            // Both thumbnails go in one request, and xBitmap assembles the single bitmap that
            // fills the 240dp image.
            loadCompositeImage(holderView.temp_img, compositePath);
        }
    }

    /**
     * 加载合成图片
     */
    public void loadCompositeImage(final ImageView imageView,String img_path){
        // Both loaders set the image only in the completion callback, not when the call returns.
        xBitmap.loadCombineResource(new BitmapLoadLocalListener() {

            @Override
            public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
                imageView.setImageBitmap(bitmap);
            }
        }, imageView,img_path);
    }

    /**
     * 加载普通图片
     */
    public void loadImage(final ImageView imageView,String img_path) {

        xBitmap.load(new BitmapLoadLocalListener() {
            @Override
            public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
                imageView.setImageBitmap(bitmap);
            }
        }, imageView,img_path);
    }

}
