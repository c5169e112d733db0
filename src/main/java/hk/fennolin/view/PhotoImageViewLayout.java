/*
 * Shows one reader page: a page image loaded from a thumbnail path, either a single image or a
 * left and right pair joined into one, plus an optional top banner of tappable ad images or a
 * local HTML ad in a WebView. Banner setup (addImageViewBanner, or setLayoutBannerSize with
 * addWebViewBanner) should come before the image calls, because bannerHeight is read when the
 * image is set up. When a load finishes, its callback sizes the image from its aspect ratio,
 * computes topMargin, sizes the scroll view and installs a MulTouchListener. It then queues
 * TO_DOWN, which scrolls the view down by bannerHeight. A Handler runs the banner reveal in small
 * upward scroll steps. Links clicked in a WebView are routed by scheme to ReadViewListener
 * callbacks, external intents or popup, and onDestory releases the WebView and the shared popup.
 */
package hk.fennolin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import hk.fennolin.DialogUtil;
import hk.fennolin.MyApplication;
import hk.fennolin.R;
import hk.fennolin.WebViewActivity;
import hk.fennolin.customer.view.HiliteView;
import hk.fennolin.model.ContentJson;

import java.io.File;

import nmg.util.BitmapUtil;
import nmg.util.Logger;
import nmg.util.NMGNetworkHelper;
import nmg.util.NMGPublicData;
import nmg.util.SynchronousJavascriptInterface;
import nmg.util.UIUtil;

import x.bitmap.BitmapDisplayConfig;
import x.bitmap.BitmapLoadLocalListener;
import x.bitmap.XBitmap;
import x.imageview.XImageView;

/**
 * @Description 单页加载对象
 */

@TargetApi(19)
public class PhotoImageViewLayout extends LinearLayout implements PopupWindow.OnDismissListener {
	/**
	 * Monitor held only around the drawable assignment inside the two thumbnail load callbacks.
	 */
	private final Object lock= new Object();  
	public static final String TAG = "PhotoImageViewLayout";
	/**
	 * Layout status codes for setBitmapFromThumbnail: LEFT_NONE means only a right page exists, so
	 * its half-width image is aligned to the right edge; RIGHT_NONE means only a left page exists;
	 * BOTH is used by the single full-width path.
	 */
	public static final int LAND_CONTENT_LEFT_NONE = 100011;
	public static final int LAND_CONTENT_RIGHT_NONE = 100012;
	public static final int LAND_CONTENT_BOTH = 100013;
	// 广告webView 宽高比
	public static final double WEBVIEW_W_PERCENTAGE_H = 1.56;

	/**
	 * Holds whichever WebView was created last, either the inline banner from addWebViewBanner or
	 * the one inside popup; onDestory releases whatever it points to.
	 */
	private WebView webViewBanner;// 广告webView
	private ReadViewListener readViewListener;
	/**
	 * Static and replaced on every init, so settingWebView in any instance registers the most
	 * recently created interface.
	 */
	private static SynchronousJavascriptInterface jsInterface;
	/**
	 * Static, so one popup is shared by all page instances; popup overwrites it and onDestory
	 * dismisses it and sets it to null.
	 */
	public static PopupWindow popupWindow;
	public SyncScrollView scrollview;
	public SyncHorizontalScrollView hscrollview;
	public RelativeLayout layout_content;
	public XImageView imageView;
	/**
	 * Vertical offset that centres an image shorter than the screen, recomputed in each load
	 * callback and 0 when the image is at least screen height, e.g. screen 1920 and image 720 give
	 * 600.
	 */
	public int topMargin;
	public String thumbnailPath;
	public String bigpicturePath;
	/**
	 * Banner height in pixels, 0 while there is no banner; startTopDownAnimation animates only
	 * when it is positive, and TO_DOWN scrolls to this offset.
	 */
	public int bannerHeight;
	public MulTouchListener mulTouchListener;
	private RelativeLayout layout_banner;
	/**
	 * Display height of the page image, derived from its width and aspect ratio; onDestory reuses
	 * it to restore the scroll view size.
	 */
	public int height;
	public XYScrollDetector mXYScrollDetector;
	public GestureDetector mGestureDetector;
	private Context mContext;
	/**
	 * Joins a left and right path into one composite path string; both loaders are told to split
	 * on it.
	 */
	public static final String STR_DECOLLATOR = "#&%";// 合并图片路径 的分隔符
	/**
	 * Each TOP step scrolls up 15 px and the next step is queued 20 ms later, so a 300 px banner
	 * is revealed in 20 steps.
	 */
	public static final int MOVE_TOP_SIZE = 15;// 高度大于手机屏幕时，往上滚动的像素数
	public static final int DELAYED_TIME = 20; // 滚动延时

	private String save_dir;
	private boolean isVertical;
	protected PhotoImageViewLayout mPhotoImageViewLayout = this;
	/** 广告动画 ，不可抢点击事件 **/
	public boolean isScrollAnimiationFinish=false;
	/** 消息what **/
	public static final int TOP= 10002;
	/**
	 * TO_DOWN shows the banner and the image and scrolls to bannerHeight; TOP drives the stepwise
	 * upward scroll.
	 */
	public static final int TO_DOWN= 10003;
	public static final int DOWN= 10001;
	public static final int LOAD_BIGPICTURE= 2000;
	/**
	 * Two loader instances with different limits: banner images are capped at the NMGPublicData
	 * maximum sizes, page thumbnails at 300 by 300.
	 */
	public XBitmap bannerXBitmap;
	public XBitmap thumbnailXBitmap;
	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * built this view, the same thread that touches the views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TOP:
					// The upward step runs only while the image view has no tag. Once a page path
					// has been set as its tag, startTopDownAnimation is called instead, which
					// queues TOP again after 800 ms if bannerHeight is positive.
					if( imageView .getTag()==null ){
						// Clamps at zero instead of overshooting. From scrollY 40 the steps go to
						// 25 and then 10, and since 10 - 15 is negative the last step jumps to 0
						// and ends the animation.
						if (scrollview.getScrollY() - MOVE_TOP_SIZE >= 0) {
							scrollview.scrollBy(0, - MOVE_TOP_SIZE);
							handler.sendEmptyMessageDelayed(TOP, DELAYED_TIME);
						} else {
							scrollview.scrollTo(0, 0);
							stopDownAnimation();
						}
					}else{
						startTopDownAnimation();	
					}
					break;
				case TO_DOWN:
					// Both views are made visible here because the banner setup methods and the
					// image loads leave them INVISIBLE until this message runs.
					layout_banner.setVisibility(View.VISIBLE);
					imageView.setVisibility(View.VISIBLE);
					scrollview.scrollTo(0,bannerHeight);
					break;
			}
		}
	};
	/**
	 * Inflation constructor: readViewListener and save_dir stay null and isVertical stays false,
	 * so the landscape background is chosen and any link that calls readViewListener needs the
	 * other constructor.
	 */
	public PhotoImageViewLayout(Context context, AttributeSet attributeSet){
		super(context, attributeSet);
		init(context);
	}



	private Animation mAnimation;



	/**
	 * The fields are assigned before init because init reads isVertical to pick the background.
	 */
	public PhotoImageViewLayout(Context context, ReadViewListener readViewListener, String save_dir, boolean isVertical) {
		super(context, null);
		this.readViewListener = readViewListener;
		this.save_dir = save_dir;
		this.isVertical = isVertical;
		init(context);
	}



	public OnActionUpListen onActionUpListen;

	public void setOnActionUpListen(OnActionUpListen onActionUpListen) {
		this.onActionUpListen = onActionUpListen;
	}
	/**
	 * Builds the gesture detector, inflates the layout into this view, looks up the scroll views
	 * and banner, and configures the two loaders. imageView must exist before
	 * scrollview.setXImageView receives it. It is not attached here; a load callback adds it to
	 * layout_content later.
	 */
	public void init(Context context) {
		mContext = context;
		jsInterface = new SynchronousJavascriptInterface();
		// The assignment inside the argument keeps the XYScrollDetector reachable through
		// mXYScrollDetector as well as through the detector.
		mGestureDetector  = new GestureDetector(mContext, mXYScrollDetector = new XYScrollDetector(this));
		// The inflated views are attached to this layout, which is why the findViewById lookups
		// below succeed.
		inflate(context, R.layout.imageview_html_scrooll, this);

		imageView = new XImageView(mContext);
		imageView.setAllowInterceptTouchEvent(false).setMaintainZoomAfterImage(true);


		LinearLayout layout_bg = (LinearLayout) findViewById(R.id.layout_bg);
		if (!isVertical) {
			layout_bg.setBackgroundResource(R.drawable.reader_book_bg_l);
		} else {
			layout_bg.setBackgroundResource(R.drawable.reader_book_bg_s);
		}

		hscrollview = ((SyncHorizontalScrollView) findViewById(R.id.hscrollview));
		scrollview = ((SyncScrollView) findViewById(R.id.scrollview));
		//将imageview赋值到scrollview，让其判断是否可滑动
		scrollview.setXImageView(imageView);
		layout_content = (RelativeLayout) findViewById(R.id.layout_content);
		layout_banner = (RelativeLayout)findViewById(R.id.layout_banner);

		// The banner always spans the full screen width, whatever the layout file declares.
		layout_banner.getLayoutParams().width=NMGPublicData.mScreenWidth;
		// Sent from the constructor, when bannerHeight is still 0, so this first TO_DOWN scrolls
		// to the top and makes the views visible.
		handler.sendEmptyMessage(TO_DOWN);

		thumbnailXBitmap = XBitmap.getInstance2(getContext());
		thumbnailXBitmap.configDefaultBitmapMaxWidth(300);// 全局配置位图最大宽度
		thumbnailXBitmap.configDefaultBitmapMaxHeight(300);// 全局配置位图最大高度
		thumbnailXBitmap.configDefaultCompositePathSeparater(STR_DECOLLATOR);// 全局配置位图合成图片路径分割符
		bannerXBitmap = XBitmap.getInstance5(getContext());
		bannerXBitmap.configDefaultBitmapMaxWidth(NMGPublicData.maxImageWidth);// 全局配置位图最大宽度
		bannerXBitmap.configDefaultBitmapMaxHeight(NMGPublicData.maxImageHeight);// 全局配置位图最大高度
		bannerXBitmap.configDefaultCompositePathSeparater(STR_DECOLLATOR);// 全局配置位图合成图片路径分割符

		// Fade from fully transparent to opaque over 100 ms.
		mAnimation = new AlphaAnimation(0.0f, 1.0f);
		mAnimation.setDuration(100);
	}


	/**
	 * With no banner, the animation is marked finished at once so taps are not held back.
	 * Otherwise the flag stays false until stopDownAnimation, and the first step starts after 800
	 * ms.
	 */
	public void startTopDownAnimation() {
		if (bannerHeight>0) {
			isScrollAnimiationFinish=false;
			handler.sendEmptyMessageDelayed(TOP, 800);
		}else{
			isScrollAnimiationFinish=true;
		}
	}
	
	/**
	 * Removing the pending TOP messages ends the stepping loop even when it is called midway.
	 */
	public void stopDownAnimation() {
		isScrollAnimiationFinish=true;
		handler.removeMessages(TOP);
	}

	/**
	 * 加载左右两张顶部广告图片
	 */
	public void addImageViewBanner(final ContentJson leftPub,final ContentJson rightPub,final String saveDir) {
        // nmgpub1 is dereferenced without a check, so a non-null leftPub must carry it. An empty
        // topimage leaves the left slot empty.
        if (leftPub!=null&&!TextUtils.isEmpty(leftPub.nmgpub1.topimage)){
            final ImageView img_left=new ImageView(getContext());
            img_left.setScaleType(ImageView.ScaleType.FIT_XY);
            img_left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a target URL, it is opened in WebViewActivity only when checkNet
                    // reports a connection, and a toast is shown otherwise. Without one, the local
                    // HTML saveDir + popuphtml is shown in popup.
                    if (!TextUtils.isEmpty(leftPub.nmgpub1.topurl)) {
                        if (NMGNetworkHelper.checkNet(mContext)) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("url", leftPub.nmgpub1.topurl);
                            getContext().startActivity(intent);
                        } else {
                            DialogUtil.showToastMsg(mContext,mContext.getString(R.string.down_or_buy_not_network));
                        }
                    } else {
                        String path = saveDir + leftPub.nmgpub1.popuphtml;
                        popup(path);
                    }
                }
            });


            // Plain concatenation with no separator inserted between saveDir and the file name.
            String imgBanner_path_l= saveDir+ leftPub.nmgpub1.topimage;
            double w_divide_h = ViewPagerActivity.w_divide_h;//实际
            // Each image gets half the screen width, and its height comes from
            // ViewPagerActivity.w_divide_h, e.g. width 1080 gives 540 and a ratio of 1.8 gives
            // 300.
            int imageviewBannerHeight = (int) ((NMGPublicData.mScreenWidth/2) / w_divide_h);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(NMGPublicData.mScreenWidth/2, imageviewBannerHeight);
            params.leftMargin = 0;
            //横屏左右对称顶部距离一致
            params.topMargin = UIUtil.dip2px(mContext, 5);
            params.rightMargin = UIUtil.dip2px(mContext, 3);
            params.bottomMargin = UIUtil.dip2px(mContext, 5);
            img_left.setLayoutParams(params);
            img_left.setPadding(0,0,3,0);
            layout_banner.addView(img_left);

            layout_banner.setBackgroundResource(R.drawable.reader_top_banner);
            // Margins plus image height, e.g. at 3 px per dip this is 15 + 300 + 15 = 330; the
            // right image computes the same value and overwrites it.
            bannerHeight=params.topMargin+imageviewBannerHeight+params.bottomMargin;
            layout_banner.getLayoutParams().height=bannerHeight;
            layout_banner.invalidate();
                // Asynchronous load; the image view stays blank until the callback sets the
                // bitmap.
                bannerXBitmap.load(new BitmapLoadLocalListener() {
                            @Override
                            public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
                                img_left.setImageBitmap(bitmap);
                            }
                        }, img_left, imgBanner_path_l);



        }
        // Kept hidden until a TO_DOWN message makes it visible; the banner is then handed to the
        // horizontal scroll view.
        layout_banner.setVisibility(View.INVISIBLE);
        hscrollview.setScrollView(layout_banner);

        //右侧添加
        if (rightPub!=null&&!TextUtils.isEmpty(rightPub.nmgpub1.topimage)){
            final ImageView img_right=new ImageView(getContext());
            img_right.setScaleType(ImageView.ScaleType.FIT_XY);
            img_right.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(rightPub.nmgpub1.topurl)) {
                        if (NMGNetworkHelper.checkNet(mContext)) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("url", rightPub.nmgpub1.topurl);
                            getContext().startActivity(intent);
                        } else {
                            DialogUtil.showToastMsg(mContext,mContext.getString(R.string.down_or_buy_not_network));
                        }
                    } else {
                        String path = saveDir + rightPub.nmgpub1.popuphtml;
                        popup(path);
                    }
                }
            });


            String imgBanner_path_r= saveDir+ rightPub.nmgpub1.topimage;
            double w_divide_h = ViewPagerActivity.w_divide_h;//实际
            int imageviewBannerHeight = (int) ((NMGPublicData.mScreenWidth/2) / w_divide_h);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(NMGPublicData.mScreenWidth/2, imageviewBannerHeight);
            // Mirrors the left image: a 3 dip inner margin on the left and padding 3 on the
            // inside, with ALIGN_PARENT_RIGHT pinning it to the right edge.
            params.leftMargin = UIUtil.dip2px(mContext, 3);
            //横屏左右对称顶部距离一致
            params.topMargin = UIUtil.dip2px(mContext, 5);
            params.rightMargin = 0;
            params.bottomMargin = UIUtil.dip2px(mContext, 5);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            img_right.setLayoutParams(params);
            img_right.setPadding(3,0,0,0);
            layout_banner.addView(img_right);

            layout_banner.setBackgroundResource(R.drawable.reader_top_banner);
            bannerHeight=params.topMargin+imageviewBannerHeight+params.bottomMargin;
            layout_banner.getLayoutParams().height=bannerHeight;
            layout_banner.invalidate();

                bannerXBitmap.load(new BitmapLoadLocalListener() {
                            @Override
                            public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
                                img_right.setImageBitmap(bitmap);
                            }
                        }, img_right, imgBanner_path_r);

        }
        // Runs even when neither side added an image, so the banner is always hidden and
        // registered after this call.
        layout_banner.setVisibility(View.INVISIBLE);
        hscrollview.setScrollView(layout_banner);
    }

	/**
	 * 加载广告banner
	 * 
	 */
	public void addWebViewBanner(String webRes) {
		// Only an empty banner gets a WebView, so a banner that already holds images or an earlier
		// WebView is left unchanged and repeated calls do nothing.
		if (layout_banner.getChildCount() == 0) {
			// Built on the application context rather than the activity context.
			webViewBanner = new BannerWebView(MyApplication.instance);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			webViewBanner.setLayoutParams(params);
			settingWebView(webViewBanner);
			// webRes is a filesystem path, turned into a file URI before loading.
			webViewBanner.loadUrl(Uri.fromFile(new File(webRes)).toString());
			layout_banner.setVisibility(View.VISIBLE);
			layout_banner.addView(webViewBanner);
			hscrollview.setScrollView(layout_banner);
		}
	}

	/**
	 * 按广告webView宽高比设置banner高度
	 */
	public void setLayoutBannerSize() {
		// Banner height follows the fixed 1.56 ratio, e.g. 1080 / 1.56 = 692.3, truncated to 692.
		int webHeight = (int) (NMGPublicData.mScreenWidth / WEBVIEW_W_PERCENTAGE_H);
		layout_banner.getLayoutParams().height = webHeight;
		// Hidden until TO_DOWN, like the image banner.
		layout_banner.setVisibility(View.INVISIBLE);
		bannerHeight = webHeight;
	}

	/**
	 * 从Thumbnail的封面图 高分辨率图加载出来显示
	 */
	public void addImageViewFromThumbnail(String leftThumbnailPath,String leftBigpicturePath,String rightThumbnailPath,String rightBigpicturePath){
		// Chooses the layout. Only a right path gives a half-width image on the right, only a left
		// path gives a half-width image on the left, and both give one composite image at full
		// width. With both paths empty, nothing is loaded.
		if (TextUtils.isEmpty(leftThumbnailPath)) {
			if (!TextUtils.isEmpty(rightThumbnailPath)) {
				setBitmapFromThumbnail(rightThumbnailPath,rightBigpicturePath,false,LAND_CONTENT_LEFT_NONE);
			}
		}else{
			if (TextUtils.isEmpty(rightThumbnailPath)) {
				if (!TextUtils.isEmpty(leftThumbnailPath)) {
					setBitmapFromThumbnail(leftThumbnailPath,leftBigpicturePath,false,LAND_CONTENT_RIGHT_NONE);
				}
			}else{
				// left right 都有值
				String thumbnailCompositePath=leftThumbnailPath + STR_DECOLLATOR + rightThumbnailPath;
				String bigpictureCompositePath=leftBigpicturePath + STR_DECOLLATOR + rightBigpicturePath;
				setCompositeBitmapFromThumbnail(thumbnailCompositePath,bigpictureCompositePath,true);
			}
		}
	}
	/**
	 * Rejects empty paths and the literal text "null". The image view's plain tag is set to the
	 * composite thumbnail path, which makes the TOP handler skip its scroll steps from then on.
	 */
	public void setCompositeBitmapFromThumbnail(String thumbnailCompositePath,String bigpictureCompositePath,final boolean fullScreen){
		if (!TextUtils.isEmpty(thumbnailCompositePath)&&!thumbnailCompositePath.equals("null")) {
			imageView.setVisibility(View.INVISIBLE);
			imageView.setTag(thumbnailCompositePath);
			imageView.setTag(R.id.photo_image_small,thumbnailCompositePath);
			imageView.setTag(R.id.photo_image_big,bigpictureCompositePath);
			// The scroll view receives topMargin as it was before this load, since the callback
			// recomputes topMargin only afterwards.
			scrollview.setBannerHeight(bannerHeight).setTopMargin(topMargin);
				thumbnailXBitmap.loadCombineResource( new BitmapLoadLocalListener() {
							@Override
							public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
								// Takes the aspect ratio from the joined bitmap that was actually
								// decoded, not from the files.
								double w_divide_h = (double) BitmapUtil.wDivideH(bitmap);
								final int MIN_WIDTH;
                                synchronized (lock) {
                                    imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                                }

								if (fullScreen) {
									MIN_WIDTH = NMGPublicData.mScreenWidth;
								}else{
									MIN_WIDTH = NMGPublicData.mScreenWidth / 2;
								}
								// Height is width divided by the ratio, e.g. 1080 / 1.5 = 720.
								height = (int) ((MIN_WIDTH) / w_divide_h);
								imageView.setLayoutParams(new LinearLayout.LayoutParams( MIN_WIDTH, height));
								topMargin = NMGPublicData.mScreenHeight > height ? (NMGPublicData.mScreenHeight - height) / 2 : 0;
								imageView.setTag(R.id.tag_min_width,MIN_WIDTH);
								// Android refuses to add a view that already has a parent, so this
								// load path must run only once per instance.
								layout_content.addView(imageView);
								// An image shorter than the screen gets a scroll view exactly as
								// tall as the image; a taller one gets a full-size scroll view so
								// it can scroll.
								if (height < NMGPublicData.mScreenHeight) {
									LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
									scrollview.setLayoutParams(fParams);
								} else {
									LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
									scrollview.setLayoutParams(fParams);
								}
								// Replaces any earlier touch listener with one built from the
								// current bannerHeight and the freshly computed topMargin.
								mulTouchListener = new MulTouchListener(mGestureDetector, imageView, scrollview,bannerHeight,topMargin);
								setOnTouchListener(mulTouchListener);
								// Posting first puts TO_DOWN behind work already queued on this
								// view before the handler receives it.
								post(new Runnable() {
									@Override
									public void run() {
										handler.sendEmptyMessage(TO_DOWN);
									}
								});
							}
						}, imageView, thumbnailCompositePath);
		}
	}

	/**
	 * Single-page variant: always full screen width, with LAND_CONTENT_BOTH so no edge alignment
	 * is added.
	 */
	public void addImageViewFromThumbnail(String thumbnailPath,String bigpicturePath){
		setBitmapFromThumbnail(thumbnailPath,bigpicturePath,true,LAND_CONTENT_BOTH);
	}
	/**
	 * 从Thumbnail的封面图 高分辨率图加载出来显示
	 */
	public void setBitmapFromThumbnail(String thumbnailPath,final String bigpicturePath,final boolean fullScreen,final int land_content_status){
		// Unlike the composite variant, the plain tag here is the big picture path. A null bitmap
		// shows the app icon instead of a decoded image.
		if (!TextUtils.isEmpty(thumbnailPath)&&!thumbnailPath.equals("null")) {
			imageView.setVisibility(View.INVISIBLE);
			imageView.setTag(bigpicturePath);
			imageView.setTag(R.id.photo_image_small,thumbnailPath);
			imageView.setTag(R.id.photo_image_big,bigpicturePath);
			scrollview.setBannerHeight(bannerHeight).setTopMargin(topMargin);
				thumbnailXBitmap.load(new BitmapLoadLocalListener() {
							@Override
							public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
								double w_divide_h = (double) BitmapUtil.wDivideH(bitmap);
								final int MIN_WIDTH;
                                synchronized (lock) {
                                    if (bitmap == null) {
                                        imageView.setImageResource(R.drawable.appicon);
                                    }else {
                                        imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                                    }
                                }
								if (fullScreen) {
									MIN_WIDTH = NMGPublicData.mScreenWidth;
								} else {
									MIN_WIDTH = NMGPublicData.mScreenWidth / 2;
								}
								height = (int) ((MIN_WIDTH) / w_divide_h);
								RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(MIN_WIDTH,height);
								// Centred vertically within layout_content. With a half-width
								// image and no left page, it also aligns to the right so the page
								// sits on the right half.
								params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
								if (!fullScreen&&land_content_status==LAND_CONTENT_LEFT_NONE) {
									params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
								}
								imageView.setLayoutParams(params);
								topMargin = NMGPublicData.mScreenHeight > height ? (NMGPublicData.mScreenHeight - height) / 2 : 0;
								imageView.setTag(R.id.tag_min_width,MIN_WIDTH);
								layout_content.addView(imageView);
								if (height < NMGPublicData.mScreenHeight) {
									LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
									scrollview.setLayoutParams(fParams);
								} else {
									LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
									scrollview.setLayoutParams(fParams);
								}
								mulTouchListener = new MulTouchListener(mGestureDetector, imageView, scrollview,bannerHeight,topMargin);
								setOnTouchListener(mulTouchListener);
								// Sent directly rather than posted as in the composite variant.
								handler.sendEmptyMessage(TO_DOWN);


							}
						}, imageView, thumbnailPath);
		}
	}
	/**
	 * Registers the shared JavaScript interface under its own name and enables JavaScript. Zoom is
	 * enabled with no on-screen controls, and overview mode with a wide viewport lays the page out
	 * to fit the view.
	 */
	public void settingWebView(WebView webView) {
		webView.addJavascriptInterface(jsInterface,
				jsInterface.getInterfaceName());
		WebSettings mWebSettings = webView.getSettings();
		// 启用JavaScript
		mWebSettings.setJavaScriptEnabled(true);
		// 设置内置的缩放控件。若为false，则该WebView不可缩放
		mWebSettings.setBuiltInZoomControls(true);
		// 不显示缩放控件
		mWebSettings.setDisplayZoomControls(false);
		mWebSettings.setLightTouchEnabled(true);
		// Zoom out the best fit zoom
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		webView.setHapticFeedbackEnabled(false);
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i(TAG, "shouldOverrideUrlLoading=" + url);
				NMGBookWebViewPageHelper type = NMGBookWebViewPageHelper
						.webViewActionSchemeTypeForRequestUrl(url);
				boolean isLoadUrl = handleUrlSchemeActionWithType(type, url);
				if (!isLoadUrl)
					view.loadUrl(url);
				return isLoadUrl;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.i(TAG, "onPageFinished");
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.i(TAG, "onPageStarted");
			}
		});

	}

	/**
	 * Only delegates to the default progress handling.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * 点击头部广告的后弹出窗口
	 * 
	 * @param url
	 */
	protected void popup(String url) {

		// Builds a full-screen popup with a translucent black backdrop and a centred WebView 80%
		// of the screen height tall and 1.56 times that wide, e.g. a height of 1080 gives 864 by
		// 1347, minus 1 dip of height.
		popupWindow = new PopupWindow(getContext());
		// A background drawable is set because older platform versions only dismiss a PopupWindow
		// on outside touches and the back key when it has one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// 动态调整WebView大小，元比例1.56
		int height = (int) (NMGPublicData.mScreenHeight * 0.8f);
		int width = (int) (height * 1.56);
		popupWindow.setWidth(NMGPublicData.mScreenWidth);
		popupWindow.setHeight(NMGPublicData.mScreenHeight);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Dismissing the popup calls onDismiss, which runs onDestory and frees the WebView created
		// below.
		popupWindow.setOnDismissListener(this);

		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setBackgroundColor(Color.parseColor("#99000000"));
		// Any touch on the backdrop closes the popup; returning false leaves the event unconsumed.
		relativeLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popupWindow.dismiss();
				return false;
			}
		});

		// Overwrites webViewBanner, so the popup's WebView is the one onDestory will destroy.
		webViewBanner = new WebView(MyApplication.instance);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height - UIUtil.dip2px(mContext, 1));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		webViewBanner.setLayoutParams(params);
		relativeLayout.addView(webViewBanner);
		settingWebView(webViewBanner);

		webViewBanner.loadUrl(Uri.fromFile(new File(url)).toString());

		popupWindow.setContentView(relativeLayout);
		popupWindow.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
	}

	@Override
	public void onDismiss() {
		onDestory();
	}

	// 当前页的相关处理
	public void onCurrent() {
		Logger.i(TAG, "onCurrent");
	}

	// 释放资源
	public void onDestory() {
		// In vertical mode, it first restores the scroll view size from height, re-hides the
		// banner, cancels the reveal steps and queues TO_DOWN. Then the WebView is detached and
		// destroyed, and the field is cleared so a second call skips this block.
		if (webViewBanner != null) {
			if (NMGPublicData.isVertical) {
				if (height < NMGPublicData.mScreenHeight) {
					LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, height);
					scrollview.setLayoutParams(fParams);
				} else {
					LinearLayout.LayoutParams fParams = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					scrollview.setLayoutParams(fParams);
				}
				hscrollview.setScrollView(layout_banner);
				layout_banner.setVisibility(View.INVISIBLE);
				handler.removeMessages(TOP);
				handler.sendEmptyMessage(TO_DOWN);
			}
			// Has no effect when the WebView belongs to the popup, since that one is not a child
			// of layout_banner.
			layout_banner.removeView(webViewBanner);
			webViewBanner.freeMemory();
			webViewBanner.destroyDrawingCache();
			webViewBanner.clearView();
			webViewBanner.removeAllViews();
			webViewBanner.destroy();
			webViewBanner = null;
		}
		// Cleared so the next popup call starts from a fresh window.
		if (popupWindow != null) {
			popupWindow.dismiss(); // 销毁弹出框
			popupWindow = null;
		}
		Logger.i(TAG, "onDestory()");

	}
	//页面消失
	public void onInvisible(){
		// Needs a tag set on this view, since getTag() is dereferenced directly.
		Logger.i(TAG,"onInvisible="+getTag().toString());
	}


	private boolean handleUrlSchemeActionWithType(
			NMGBookWebViewPageHelper type, String url) {
		boolean ret = true;
		if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeJump) {
			// 跳转请求
			String jumpToString = url.replaceFirst("jump://", "");
			if (jumpToString.equals("previous"))
				readViewListener.jumpToPrevious();
			else if (jumpToString.equals("next"))
				readViewListener.jumpToNext();
			else {
				int jumpToPage = Integer.parseInt(jumpToString);
				readViewListener.jumpToPageIndex(jumpToPage);
			}
		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeInteraction)// 多选项的动态交互
		{
		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeSingleTap) {
			// 单点事件
			readViewListener.toggleThumbnail();
		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeAction) {
			Logger.i(TAG, "photoImageview=url=" + url);
			if (url.startsWith("action://applaunch/"))
			{
				HiliteView.bannerAction(url, mContext);
			} else if (url.startsWith("action://")) {
				String actionDetail = null;
				if (url.startsWith("action://reader/")) {
					actionDetail = url.replaceFirst("action://reader/", "");
				} else if (url.startsWith("action://bookshelf/")) {
					actionDetail = url.replaceFirst("action://bookshelf/", "");
				}
				if (actionDetail == null)
					return ret;
				if (actionDetail.equals("close"))
					readViewListener.close();
				else if (actionDetail.contains("open/bookmark?page=")) {
					// replace removes every occurrence of the marker, and what remains must parse
					// as an integer.
					String page = actionDetail.replace("open/bookmark?page=", "");
					readViewListener.actionOpen("bookmark",
							Integer.parseInt(page));
				} else if (actionDetail.contains("open/link?page=")) {
					String page = actionDetail
							.replace("open/link?page=", "");
					readViewListener.actionOpen("link", Integer.parseInt(page));
				} else if (actionDetail.contains("open/toc?page=")) {
					String page = actionDetail.replace("open/toc?page=", "");
					readViewListener.actionOpen("toc", Integer.parseInt(page));
				} else if (actionDetail.contains("open/menu?page=")) {
					String page = actionDetail
							.replace("open/menu?page=", "");
					readViewListener.actionOpen("menu", Integer.parseInt(page));
				} else if (actionDetail.contains("open/thumbnail"))// 返回缩略图页
				{
					readViewListener.actionOpen("thumbnail", 0);
				} else if (actionDetail.contains("open/subscription"))// 订阅
				{
					readViewListener.actionOpen("subscription", 0);
				}
			}
		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeMARKET
				|| type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeITMS)// 应用商店链接
		{
			// Store links and plain http or https links are all passed to HiliteView.bannerAction.
			HiliteView.bannerAction(url, mContext);
		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeHTTP
				|| type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeHTTPS) {
			HiliteView.bannerAction(url, mContext);
		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeBrowser) {
			// HiliteView http的超链打开
			url = url.replace("browser://", "http://");
			HiliteView.bannerAction(url, mContext);
		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeBrowsers) {
			// HiliteView https的超链打开
			url = url.replace("browsers://", "https://");
			HiliteView.bannerAction(url, mContext);
		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeOpenWin)
		{
			url.replaceFirst("openwin://", "");

		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeLocalVideo) {
			if (url.startsWith("localvideo://")) {
				url = url.replaceFirst("localvideo://", save_dir);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(url)),
						"video/*");
				mContext.startActivity(intent);
			} else {

				if (url.startsWith("video://")) {
					url = url.replace("video://", "http://");
				}
				Intent it = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				it.setDataAndType(uri, "video/mp4");
				mContext.startActivity(it);
			}
		} else if (type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeVideo
				|| type == NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeVideos) {

		} else {
			// false makes shouldOverrideUrlLoading load the URL in the WebView itself.
			ret = false;// 对于未处理的URL，交给WebView处理
		}

		return ret;
	}

}
