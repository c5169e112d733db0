/*
 * A pager adapter that creates one PhotoImageViewLayout per pager page, backed by a list of
 * ContentJson pages. The static NMGPublicData.isVertical flag and
 * ReaderBaseActivity.ORIENTATION_STATUS decide the layout: either one content item per page, or
 * two-page spreads whose first page holds only a right-hand item. instantiateItem builds a view,
 * fills it through single or combine, tags it with its pager position, resets it with onInvisible
 * and adds it to the container. destroyItem uses that tag to cancel bitmap loading before tearing
 * the view down. The static format helpers convert between content indices and spread pages.
 */
package hk.fennolin.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import hk.fennolin.ReaderBaseActivity;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.ContentJson;
import hk.fennolin.view.BitmapLoadListener;
import hk.fennolin.view.OnPhotoImageActionListen;
import hk.fennolin.view.PhotoImageViewLayout;
import hk.fennolin.view.ReadViewListener;
import hk.fennolin.view.ViewPagerActivity;

import java.util.List;

import nmg.util.Logger;
import nmg.util.NMGPublicData;

public class ViewPagerAdapter extends PagerAdapter implements OnPhotoImageActionListen {

    private ViewPagerActivity activity;
    private List<ContentJson> contentJsons;
    private BookDB bookDB;
    private ReadViewListener readViewListener;
    private BitmapLoadListener bitmapLoadListener;
    //电子书类型type:nmgpub1 使用
    public static final String TYPE_NMGPUB1 = "nmgpub1";
    public static final String TAG = "ViewPagerAdapter";
    public ViewPagerAdapter(ViewPagerActivity activity, List<ContentJson> contentJsons, BookDB bookDB,
                            ReadViewListener readViewListener,
                            BitmapLoadListener bitmapLoadListener) {
        this.activity = activity;
        this.contentJsons = contentJsons;
        this.bookDB = bookDB;
        this.readViewListener = readViewListener;
        this.bitmapLoadListener = bitmapLoadListener;
    }

    @Override
    public int getCount() {
        // In spread mode, pages are size/2+1. For example, seven items give 4 pages: [-,0], [1,2],
        // [3,4], [5,6]. Six items also give 4, with the last spread's right side (index 6) empty.
        return NMGPublicData.isVertical ? contentJsons.size() :
                ReaderBaseActivity.ORIENTATION_STATUS == ReaderBaseActivity.ORIENTATION_PORT_LAND ? contentJsons.size() / 2 + 1 : contentJsons.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and recreate every page on
        // notifyDataSetChanged, for example after the orientation mode changes.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // The activity is registered to receive the view's action-up events.
        PhotoImageViewLayout imageView = new PhotoImageViewLayout(activity, readViewListener, bookDB.save_dir, NMGPublicData.isVertical);
        imageView.setOnActionUpListen(activity);
        if (NMGPublicData.isVertical) {
            Logger.i(TAG, "竖屏");
            single(position, imageView);
        } else {
            Logger.i(TAG, "横屏");
            if (ReaderBaseActivity.ORIENTATION_STATUS == ReaderBaseActivity.ORIENTATION_PORT_LAND) {
                combine(position, imageView);
            } else {
                single(position, imageView);
            }

        }
        // combine does not set a tag itself, so this is what tags spread pages. The tag is the
        // pager position, which destroyItem passes to cancelLoadBitmap.
        imageView.setTag(position);
        /**
         * 进行初始化操作
         */
        onInvisible(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    public void single(int position, PhotoImageViewLayout imageView) {
        ContentJson pic = contentJsons.get(position);
        imageView.setTag(position);

        // A null type throws here; an nmgpub1 item first resizes the layout to leave room for its
        // banner.
        if (pic.type.equals(TYPE_NMGPUB1)) {
            //type字段为nmgpub1时执行此操作
            imageView.setLayoutBannerSize();
        }
        String thumbnail_url = bookDB.save_dir + pic.thumbnail;
        String drawable_url = bookDB.save_dir + pic.content;
        imageView.addImageViewFromThumbnail(thumbnail_url, drawable_url);


    }

    public void combine(int position, PhotoImageViewLayout imageView) {
        ContentJson pic;
        ContentJson pic2;
        // Page 0 has no left item; its right side is content index 0.
        if (position == 0) {
            pic = null;
            pic2 = contentJsons.get(formatPositin(position, true));
        } else if (position > 0 && position < getCount() - 2) {
            pic = contentJsons.get(formatPositin(position, true));
            pic2 = contentJsons.get(formatPositin(position, false));
        } else {
            pic = contentJsons.get(formatPositin(position, true));
            if (formatPositin(position, false) + 1 > contentJsons.size()) {
                pic2 = null;
            } else {
                pic2 = contentJsons.get(formatPositin(position, false));
            }
        }
        // A banner is added for whichever side has type nmgpub1, then both sides' image paths are
        // passed, with null for an empty side.
        if (pic == null) {
            //如果是第一页，第一个页面type = nmgpub1
            if (pic2.type.equals(TYPE_NMGPUB1)) {
                imageView.addImageViewBanner(null, pic2, bookDB.save_dir);
            }
            String thumbnail_url = bookDB.save_dir + pic2.thumbnail;
            String drawable_url = bookDB.save_dir + pic2.content;
            imageView.addImageViewFromThumbnail(null, null, thumbnail_url, drawable_url);
        } else if (pic2 == null) {
            //pic2为null
            if (pic.type.equals(TYPE_NMGPUB1)) {
                imageView.addImageViewBanner(pic, null, bookDB.save_dir);
            }
            String thumbnail_url = bookDB.save_dir + pic.thumbnail;
            String drawable_url = bookDB.save_dir + pic.content;
            imageView.addImageViewFromThumbnail(thumbnail_url, drawable_url, null, null);
        } else {
            //判断左右是否有banner
            if (pic.type.equals(TYPE_NMGPUB1) && pic2.type.equals(TYPE_NMGPUB1)) {
                //页面为left = nmgpub1,right = nmgpub1
                imageView.addImageViewBanner(pic, pic2, bookDB.save_dir);
            } else if (pic.type.equals(TYPE_NMGPUB1)) {
                //left = nmgpub1
                imageView.addImageViewBanner(pic, null, bookDB.save_dir);
            } else if (pic2.type.equals(TYPE_NMGPUB1)) {
                imageView.addImageViewBanner(null, pic2, bookDB.save_dir);
            }
            String lThumbnail_url = bookDB.save_dir + pic.thumbnail;
            String lDrawable_url = bookDB.save_dir + pic.content;
            String rThumbnail_url = bookDB.save_dir + pic2.thumbnail;
            String rDrawable_url = bookDB.save_dir + pic2.content;
            imageView.addImageViewFromThumbnail(lThumbnail_url, lDrawable_url,
                    rThumbnail_url, rDrawable_url);

        }

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PhotoImageViewLayout imageView = (PhotoImageViewLayout) object;
        // The tag must still be the pager position here, so the load for this page is cancelled
        // before the view is destroyed and removed.
        bitmapLoadListener.cancelLoadBitmap((Integer) imageView.getTag());
        onDestory(imageView);
        container.removeView(imageView);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public static int formatPage(int positin) {
        // Converts a content index to its spread page: 0 maps to 0, then each pair shares a page.
        // For example, index 4 gives (4-1)/2+1 = 2.
        return positin == 0 ? 0 : (positin - 1) / 2 + 1;
    }

    public static int formatPositin(int page, boolean is_left) {
        // Inverse of formatPage: page p holds indices 2p-1 on the left and 2p on the right. Page 0
        // returns 0 for either side.
        return page == 0 ? 0 : is_left ? page * 2 - 1 : page * 2;
    }

    /**
     * Orientation-aware version: outside spread mode it returns the page unchanged; inside it, -1
     * marks a missing side. For example, with count 6, page 0 left gives -1, and page 3 right
     * gives 6, which is greater than 5, so -1.
     */
    public static int formatPositin(int page, int count, boolean is_left) {

        int lastPostion = count - 1;// 最后一页下标
        if (NMGPublicData.isVertical)
            return page;
        if (ReaderBaseActivity.ORIENTATION_STATUS == ReaderBaseActivity.ORIENTATION_PORT_LAND) {
            if (page == 0) {
                if (is_left)
                    return -1;
                else
                    return page;
            } else {
                page = is_left ? page * 2 - 1 : page * 2;

                if (page > lastPostion) {
                    return -1;
                } else {
                    return page;
                }
            }
        } else {
            return page;
        }
    }

    @Override
    public void onInvisible(PhotoImageViewLayout imageView) {
        imageView.onInvisible();
    }

    @Override
    public void onCurrent(PhotoImageViewLayout imageView) {
        // Runs only in vertical mode, where the tag equals the content index. In spread mode
        // nothing is done, not even imageView.onCurrent. For nmgpub1 items, a web view banner is
        // added from the popuphtml path under save_dir before the view is made current.
        if (NMGPublicData.isVertical) {
            if (imageView != null) {
                int position = (Integer) imageView.getTag();
                ContentJson pic = contentJsons.get(position);
                //type :nmgpub1 表示有弹窗页面为popupPage
                if (pic.type.equals(TYPE_NMGPUB1)) {
                    String web_path = bookDB.save_dir + pic.nmgpub1.popuphtml;
                    imageView.addWebViewBanner(web_path);
                }
                imageView.onCurrent();
            }
        }
    }

    @Override
    public void onDestory(PhotoImageViewLayout imageView) {
        imageView.onDestory();
    }
}
