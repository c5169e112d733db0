/*
 * Test reader that shows each page of the book as its preview image in a TestReadViewPager, and
 * opens a page's content in TestMuPDFActivity when that page is tapped. onCreate opens a MuPDFCore
 * from a bundled blank PDF, then copies the book directory, the issue and the per-page file URLs
 * into it through loadJSonWebView. It then runs init to build the menu, the pager and the
 * thumbnails. A Handler sends local video links to the system player and turns delayed touches
 * into thumbnail toggles.
 */
package hk.fennolin;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;

import java.io.File;
import java.io.InputStream;

import nmg.util.NMGFileHelper;

import x.bitmap.XBitmap;

/**暂时测试 Pdf等等*/
public class TestHtml5Activity extends ReaderBaseActivity {
    public static final String TAG = "TestHtml5Activity";
    private XBitmap xBitmap;
    private TestReadViewPager testReadViewPager;
    private MuPDFCore core;
    private final int DELAY_TOUCH=10001;
    public static final int WEBVIEW_ACTION=10002;
    private final int DELAY_TOUCH_TIME=200;
    /**打开pdf*/
    private MuPDFCore openFile(String path) {
        try {
            // Reads blank.pdf from the APK's assets folder through the class loader. Any exception
            // while reading or opening it makes this method return null.
            InputStream is = getClass().getResourceAsStream("/assets/" + "blank.pdf");
            byte buffer[] = NMGFileHelper.inputStream2bytes(is);
            core = new MuPDFCore(this, buffer);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return core;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. The base onCreate only reads Intent data, and
        // init below needs these views.
        setContentView(R.layout.test_html5);
        super.onCreate(savedInstanceState);
        if (core == null) {core = openFile("file:///android_asset/blank.pdf");}
        // Without a core, the activity shows a toast and closes before touching any views.
        if (core == null) {
            DialogUtil.showToastMsg(MyApplication.instance, getString(R.string.open_fail), Toast.LENGTH_SHORT);
            finish();
        }else {
            xBitmap=XBitmap.create(this);
            core.mIssue= bookDB.issue;
            loadJSonWebView();
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("TestHtml5Activity,onDestroy,this="+this);
        if (testReadViewPager != null) {
            testReadViewPager.removeAllViews();
            testReadViewPager.destroyDrawingCache();
            testReadViewPager = null;
        }
        if (core != null) {
            core.onDestroy();
            core = null;
        }
    }
    public void loadJSonWebView() {
        // All three web-view flags are forced on, so the page-URL branch below always runs.
        core.mSaveDir=bookDB.save_dir;
        core.isWebViewPdf =true;
        core.isWebViewZip=true;
        core.isWebViewOnly=true;
        // 判断是否WebView渲染PDF
        if (core.isWebViewPdf) {
            String[] urls=new String[contentJsons.size()];
            for (int i=0;i<contentJsons.size();i++){
                File file=new File(bookDB.save_dir+contentJsons.get(i).content);
                urls[i]= Uri.fromFile(file).toString();
            }
            core.mWebViewPagesArray = urls;
            core.mWebViewPagesCount=contentJsons.size();
        }
        // One entry per page, each set to 1.
        int[] bools=new int[contentJsons.size()];
        for (int i=0;i<bools.length;i++){
            bools[i]=1;
        }
        core.mWebViewPagesBoolArray = bools;
    }
    @Override
    public void init() {
        // The order matters: super.init binds the views that orientation uses to hide panels and
        // to build the menu.
        super.init();
        orientation(getResources().getConfiguration());
        testReadViewPager = (TestReadViewPager) this.findViewById(R.id.viewpager);
        testReadViewPager.setAdapter(new MyAdapter());
        initThumbnail();
    }
    /*监听Orientation改变事件*/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Open panels are closed before orientation rebuilds the menu and resets the animation
        // flags.
        hideMenu();
        hideThumbnail();
        orientation(newConfig);
    }
    @Override
    public void selectPage(final int page) {
        testReadViewPager.setCurrentItem(page);
    }
    class MyAdapter extends PagerAdapter {
        private final SparseArray<PointF> mPageSizes = new SparseArray<PointF>();

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page whenever the adapter is
            // notified.
            return POSITION_NONE;
        }
        @Override
        public int getCount() {
            return contentJsons.size();
        }
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView img = new ImageView(TestHtml5Activity.this);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image path is save_dir plus the page's preview field, joined without a
            // separator.
            xBitmap.load(img, bookDB.save_dir+contentJsons.get(position).preview);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a page hands the book directory and that page's content path to
                    // TestMuPDFActivity.
                    Intent intent=new Intent(TestHtml5Activity.this,TestMuPDFActivity.class);
                    intent.putExtra("save_dir",TestHtml5Activity.this.bookDB.save_dir);
                    intent.putExtra("content",contentJsons.get(position).content);
                    TestHtml5Activity.this.startActivity(intent);
                }
            });
            container.addView(img, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
            return img;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView=(ImageView) object;
            container.removeView(imageView);
            imageView.destroyDrawingCache();
            // Removing any page also releases core and clears it. Because of the null check,
            // onDestroy skips core afterwards.
            if (core != null) {
                core.onDestroy();
                core = null;
            }
        }
        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }
    private Handler mHandler = new Handler() {  //handler 特别注意内存泄露
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case WEBVIEW_ACTION:
                    String webViewUrl = msg.obj.toString();
                    if (webViewUrl.startsWith("localvideo://")) {
                        webViewUrl = webViewUrl.substring("localvideo://".length(), webViewUrl.length());
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setDataAndType(Uri.parse(bookDB.save_dir+webViewUrl), "video/mp4");
                        startActivity(it);
                    } else if (webViewUrl.startsWith("interaction://")) {

                    } else if (webViewUrl.startsWith("openwin://")) {
                        String action = webViewUrl.substring("openwin://".length(), webViewUrl.length());

                    } else if (webViewUrl.startsWith("file://")) {

                    }else if (webViewUrl.startsWith("jump://")) {

                    }
                    break;
                case 101:
                    // Codes 101, 102 and 104 each cancel any pending DELAY_TOUCH first, so the
                    // delayed thumbnail toggle does not also fire.
                    removeMessages(DELAY_TOUCH);
                    String page = msg.getData().getString("page");
                    break;
                case 102:
                    removeMessages(DELAY_TOUCH);
                    String dest_url = msg.getData().getString("url");
                    String url = "file://"+core.mSaveDir+ core.mIssue+"."+ core.mSubIssue +"/"+dest_url;
                    break;
                case 104:
                    removeMessages(DELAY_TOUCH);
                    break;
                case DELAY_TOUCH:
                    // A delayed tap that was not cancelled toggles the thumbnail strip.
                    onActionUp();
                    break;
            }
        }
    };
}
