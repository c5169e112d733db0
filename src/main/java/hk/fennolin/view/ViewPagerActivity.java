/*
 * Shows a book's pages in a swipeable pager and loads a full-resolution image for the page the
 * reader settles on, keeping the reading position across rotations and sessions. Two bitmap
 * loaders, one for single images and one for cross-page composites, are sized from stored limits
 * or, when any of them is not positive, from the GPU texture size reported by an OpenGL surface.
 * Page changes and rotations go through a Handler with delayed messages. Settling on a page calls
 * sendLoadBigPicture, which finds the current page view and posts LOAD_BIGPICTURE, while a
 * rotation posts CHANGE, which rebuilds the adapter in change(). The last page index and
 * orientation are written to history.json on destroy and read back in init().
 */
package hk.fennolin.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hk.fennolin.DialogUtil;
import hk.fennolin.MainFragmentActivity;
import hk.fennolin.R;
import hk.fennolin.ReaderBaseActivity;
import hk.fennolin.adapter.ViewPagerAdapter;
import hk.fennolin.model.ContentJson;
import hk.fennolin.model.HistoryJson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL;

import nmg.util.BitmapUtil;
import nmg.util.NMGConfigHelper;
import nmg.util.NMGNetworkHelper;
import nmg.util.NMGPublicData;
import nmg.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import x.bitmap.BitmapDisplayConfig;
import x.bitmap.BitmapLoadLocalListener;
import x.bitmap.XBitmap;
import x.imageview.XImageView;
import x.opengl.GLRenderer;
import x.opengl.GLUtils;

@SuppressLint("NewApi")
public class ViewPagerActivity extends ReaderBaseActivity implements ReadViewListener,BitmapLoadListener {

	public static final String TAG = "ViewPagerActivity";
	/**
	 * Message codes handled by the handler below; cancelLoadBitmap also removes messages by using
	 * a page position as the code.
	 */
	public static final int LOAD_BIGPICTURE = 2000;
	public static final int CHANGE = 2001;
	public static final int UPDATE = 10001;
	
	/**
	 * Width-to-height ratio of the top image of the first content entry of type "nmgpub1", set in
	 * init(); it keeps its previous value if there is no such entry or its bitmap cannot be
	 * decoded.
	 */
	public static double w_divide_h;

	private ReadViewPager mViewPager;
	private ImageView img_black;

	private ViewPagerAdapter viewPagerAdapter;
	
	private XBitmap bigpictureXBitmap;
	private XBitmap combineXBitmap;
	private int maxWidth;
	private int maxCombineWidth;
	
	private Configuration newConfig;
	
	/**
	 * Monitor shared by both load callbacks, so only one of them at a time sets an image view and
	 * updates the shared size limits.
	 */
	private final Object lock = new Object();
	
	/**
	 * Passed negated to setMaintainZoomAfterImage, so a true value drops the previous zoom for the
	 * new image; the page-change listener leaves it true only after reaching idle on a page other
	 * than the last settled one.
	 */
	private boolean overloadedChanged = false;
	/**
	 * overloadedOriginPosition is the last settled page and overloadedCurrentPosition the last
	 * selected one; comparing them on idle tells a real page change from a drag that snapped back.
	 */
	private int overloadedOriginPosition = 0;
	private int overloadedCurrentPosition = 0;
	
	/**
	 * Page view currently shown, looked up by tag in sendLoadBigPicture; null when no page with
	 * the current index is attached.
	 */
	private PhotoImageViewLayout photoImageViewLayout;
	
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_BIGPICTURE:
				// 加载大图
				if(photoImageViewLayout!=null){
					if(photoImageViewLayout.mulTouchListener!=null){
						//将ViewPager传给触摸监听
						photoImageViewLayout.mulTouchListener.setViewPager(mViewPager);
					}
					// The R.id.photo_image_big tag holds the file name; an empty value or the text
					// "null" means there is nothing to load, and a "#&%" inside marks several
					// paths for the composite loader.
					String strTag = photoImageViewLayout.imageView.getTag(R.id.photo_image_big).toString();
					if(!TextUtils.isEmpty(strTag)&&!strTag.equals("null")){
						if(strTag.contains("#&%")){
							//跨页合成图
							loadCompositePathBigpicture(photoImageViewLayout.imageView,strTag);
						}else{
							//单张大图
							loadBigpicture(photoImageViewLayout.imageView, strTag);
						}
					}
					break;
				}
				// 没有当前页时继续执行页面更新
			case UPDATE:
				// Reached by the debounced UPDATE from onPageSelected, and also by LOAD_BIGPICTURE
				// when there is no current page; refreshes the page label, thumbnail strip and
				// link buttons.
				updateTxtPageName();
				updateThumbnail();
				updateLeftRightLinkBt();
				break;
			// Runs one second after the last rotation: removes the cover shown in
			// onConfigurationChanged, resumes both loaders and rebuilds the pager in change().
			case CHANGE:
				img_black.setVisibility(View.GONE);
				bigpictureXBitmap.resumeLoadLocalResource();
				combineXBitmap.resumeLoadLocalResource();
				change();
				break;
			}
			super.handleMessage(msg);
		}

	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate and before initOpenGL and init(), which look
		// up layout_opegl and the pager in it.
		setContentView(R.layout.activity_read);
		super.onCreate(savedInstanceState);
		initOpenGL();
		init();
		// On devices whose release string is exactly "4.1.1", the pager is drawn with a software
		// layer.
		if(Build.VERSION.RELEASE.equals("4.1.1")){
			mViewPager.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}	
	}
	
	/**
	 * Reapplies the stored single-image limit; when it or the stored texture size is not positive,
	 * the loader keeps whatever limit it already has, such as one set by the OpenGL callback.
	 */
	private void setSimpleXBitmapConfig(){
		maxWidth = (Integer) NMGConfigHelper.getSharePref(ViewPagerActivity.this, "setting", "max_width", 2);
		NMGPublicData.mGpuTextureSize = (Integer) NMGConfigHelper.getSharePref(ViewPagerActivity.this, "setting", "gpu_texture_size", 2);
		
		if(maxWidth>0&&(NMGPublicData.mGpuTextureSize>0)){
			NMGPublicData.maxImageWidth = NMGPublicData.maxImageHeight = maxWidth;
			bigpictureXBitmap.configDefaultBitmapMaxHeight(maxWidth);
			bigpictureXBitmap.configDefaultBitmapMaxWidth(maxWidth);
		}
	}
	
	/**
	 * Same as setSimpleXBitmapConfig, for the composite loader and the "max_combine_width" key.
	 */
	private void setCombineXBitmapConfig(){
		maxCombineWidth = (Integer) NMGConfigHelper.getSharePref(ViewPagerActivity.this, "setting", "max_combine_width", 2);
		NMGPublicData.mGpuTextureSize = (Integer) NMGConfigHelper.getSharePref(ViewPagerActivity.this, "setting", "gpu_texture_size", 2);
		
		if(maxCombineWidth>0&&(NMGPublicData.mGpuTextureSize>0)){
			NMGPublicData.maxCombineImageWidth = NMGPublicData.maxCombineImageHeight = maxCombineWidth;
			combineXBitmap.configDefaultBitmapMaxHeight(maxCombineWidth);
			combineXBitmap.configDefaultBitmapMaxWidth(maxCombineWidth);
		}
	}
	
	/**
	 * Creates the two loaders and sizes them. All three stored values must be positive to skip the
	 * OpenGL step; otherwise a GL surface is attached to layout_opegl and its texture size is
	 * applied once it is reported.
	 */
	private void initOpenGL() {

		bigpictureXBitmap = XBitmap.getInstance1(getApplicationContext());
		combineXBitmap = XBitmap.getInstance7(getApplicationContext());
		// The same separator the handler looks for to choose loadCompositePathBigpicture.
		combineXBitmap.configDefaultCompositePathSeparater("#&%");
		
		maxCombineWidth = (Integer) NMGConfigHelper.getSharePref(ViewPagerActivity.this, "setting", "max_combine_width", 2);
		maxWidth = (Integer) NMGConfigHelper.getSharePref(ViewPagerActivity.this, "setting", "max_width", 2);
		NMGPublicData.mGpuTextureSize = (Integer) NMGConfigHelper.getSharePref(ViewPagerActivity.this, "setting", "gpu_texture_size", 2);
			
		if(maxCombineWidth>0&&maxWidth>0&&NMGPublicData.mGpuTextureSize>0){
			NMGPublicData.maxCombineImageWidth = NMGPublicData.maxCombineImageHeight = maxCombineWidth;
			NMGPublicData.maxImageWidth = NMGPublicData.maxImageHeight = maxWidth;
			combineXBitmap.configDefaultBitmapMaxHeight(maxCombineWidth);
			combineXBitmap.configDefaultBitmapMaxWidth(maxCombineWidth);
			bigpictureXBitmap.configDefaultBitmapMaxHeight(maxWidth);
			bigpictureXBitmap.configDefaultBitmapMaxWidth(maxWidth);
		}else{
			
			RelativeLayout layout_opegl = (RelativeLayout) findViewById(R.id.layout_opegl);
			
			GLUtils.createGL(ViewPagerActivity.this, layout_opegl, new GLRenderer() {
				
				@Override
				public void onCompleted(GL gl, int textureSize) {
					// Composites are capped at half the texture size and single images at the full
					// size; a reported size of 4096 gives 2048 and 4096. Only the texture size is
					// saved here; max_width and max_combine_width are saved by the load callbacks,
					// and once all three are positive later launches skip the GL surface.
					combineXBitmap.configDefaultBitmapMaxHeight(textureSize/2);
					combineXBitmap.configDefaultBitmapMaxWidth(textureSize/2);
					bigpictureXBitmap.configDefaultBitmapMaxHeight(textureSize);
					bigpictureXBitmap.configDefaultBitmapMaxWidth(textureSize);
					NMGPublicData.mGpuTextureSize = textureSize;
					NMGConfigHelper.setSharePref(ViewPagerActivity.this, "setting", "gpu_texture_size", textureSize);
				}
			});
		}	
	}

	/**
	 * Sets up the pager and picks the start page: fromPage when it is not zero, else the index
	 * saved in history.json, else item 0.
	 */
	public void init() {
		super.init();
		mViewPager = (ReadViewPager) findViewById(R.id.viewpager);
		img_black = (ImageView)findViewById(R.id.img_black);
		img_black.setVisibility(View.GONE);
		orientation(getResources().getConfiguration());
		// Only the first "nmgpub1" entry is measured; its small bitmap is recycled as soon as the
		// ratio is taken.
		for(ContentJson cj : contentJsons){
			if (cj.type.equals("nmgpub1")) {
				String web_img = bookDB.save_dir+cj.nmgpub1.topimage;
				Bitmap bitmap = BitmapUtil.getSmallBitmap(web_img);
				if (bitmap != null) {
					w_divide_h = BitmapUtil.wDivideH(bitmap);
					bitmap.recycle();
				}
				break;
			}
		}
			
		viewPagerAdapter = new ViewPagerAdapter(ViewPagerActivity.this, contentJsons,bookDB, ViewPagerActivity.this, ViewPagerActivity.this);
		
		mViewPager.setAdapter(viewPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				overloadedCurrentPosition = position;
				if(mPosition != position){
					mPosition = position;
					isChange = true;
				}
				overloadedChanged = true;
				handler.removeMessages(UPDATE);
				handler.sendEmptyMessageDelayed(UPDATE, 100);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				overloadedChanged = false;
				if(state == ViewPager.SCROLL_STATE_DRAGGING){
					bigpictureXBitmap.pauseLoadLocalResource();
					combineXBitmap.pauseLoadLocalResource();
				}else if(state == ViewPager.SCROLL_STATE_IDLE){
					// Each attached page other than the current one releases its resources; pages
					// are tagged with their Integer position.
					for( int i=0; i<mViewPager.getChildCount(); i++){
						PhotoImageViewLayout imageViewLayout = (PhotoImageViewLayout) mViewPager.getChildAt(i);
						if((Integer)imageViewLayout.getTag() != mViewPager.getCurrentItem()){
							imageViewLayout.onDestory();
						}
					}
					// Example: settled on 3, dragged toward 4 and released back on 3 leaves
					// overloadedChanged false, so the zoom is kept; settling on 4 sets it true and
					// makes 4 the new origin.
					if(overloadedCurrentPosition != overloadedOriginPosition){
						overloadedOriginPosition = overloadedCurrentPosition;
						overloadedChanged = true;
					}
					sendLoadBigPicture();
				}else if(state == ViewPager.SCROLL_STATE_SETTLING){
					bigpictureXBitmap.pauseLoadLocalResource();
					combineXBitmap.pauseLoadLocalResource();
				}
			}
		});

		// Records the orientation the current positions belong to; change() reads it before
		// replacing it.
		if (NMGPublicData.isVertical) {
			last_orientation = Configuration.ORIENTATION_PORTRAIT;
		} else {
			last_orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		// fromPage counts from 1: a value of 5 opens item 4, and fromPage itself is decremented.
		if(fromPage!=0){
			mViewPager.setCurrentItem(overloadedOriginPosition = --fromPage);
		}else{
			File historyFile = new File(bookDB.save_dir + "/history.json");
			try {
				// A missing history file is created empty and the pager stays on item 0, as it
				// also does when analysis returns null.
				if (!historyFile.exists()) {
					historyFile.createNewFile();
				} else {
					String history_json = Utils.loadFileAsString(historyFile.getAbsolutePath());
					HistoryJson historyJson = HistoryJson.analysis(history_json);
					if (historyJson != null) {
						int lastReadingPageIndex = historyJson.LastReadingPageIndex;
						overloadedOriginPosition = lastReadingPageIndex;
						// The stored index belongs to the orientation it was saved in. A book read in
						// landscape spreads converts it when the current orientation differs; other
						// books read single pages in both. overloadedOriginPosition is kept equal to
						// the item actually shown.
						if (NMGPublicData.isVertical) {
							if (historyJson.isVertical || ORIENTATION_STATUS != ORIENTATION_PORT_LAND) {
								mViewPager.setCurrentItem(lastReadingPageIndex);
							} else {
								overloadedOriginPosition = ViewPagerAdapter.formatPositin(lastReadingPageIndex, true);
								mViewPager.setCurrentItem(overloadedOriginPosition);
							}
						} else {
							if (historyJson.isVertical && ORIENTATION_STATUS == ORIENTATION_PORT_LAND) {
								overloadedOriginPosition = ViewPagerAdapter.formatPage(lastReadingPageIndex);
								mViewPager.setCurrentItem(overloadedOriginPosition);
							} else {
								mViewPager.setCurrentItem(lastReadingPageIndex);
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		initThumbnail();
	}
	
	@Override
	protected void onResume() {
		// Limits are reapplied on each resume, and the big-image load is posted to the pager's
		// queue, so the current page is looked up later on the UI thread instead of at once.
		setCombineXBitmapConfig();
		setSimpleXBitmapConfig();
		mViewPager.post(new Runnable() {
			
			@Override
			public void run() {
				sendLoadBigPicture();
			}
		});
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every attached page releases its resources before the position is saved.
		for( int i=0; i<mViewPager.getChildCount(); i++){
			PhotoImageViewLayout imageViewLayout = (PhotoImageViewLayout) mViewPager.getChildAt(i);
			imageViewLayout.onDestory();
		}
		restoreHistory();
	}

	/**
	 * Saves mPosition and the current orientation, for example LastReadingPageIndex 3 and
	 * isVertical true, replacing the file's previous content; init() reads both back through
	 * HistoryJson.
	 */
	private void restoreHistory() {
		File historyFile = new File(bookDB.save_dir + "/history.json");
		JSONObject outData = new JSONObject();
		try {
			outData.put("LastReadingPageIndex", mPosition);
			outData.put("isVertical", NMGPublicData.isVertical);
			appendToFile(historyFile.getAbsolutePath(), outData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void appendToFile(String fileName, String content) {
		// The writer is opened with append set to false, so the file is overwritten; a write error
		// is only printed.
		try (FileWriter writer = new FileWriter(fileName,false)) {
			writer.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Shows img_black with a background for the new orientation, closes the menu, thumbnails
		// and the current page's state, and delays the rebuild. Each rotation cancels the pending
		// CHANGE, so several within a second lead to one change() using the last configuration
		// kept in newConfig.
		super.onConfigurationChanged(newConfig);
		layout_left.setVisibility(View.INVISIBLE);
		img_black.setVisibility(View.VISIBLE);
		this.newConfig = newConfig;
		hideMenu();
		hideThumbnail();
		if (photoImageViewLayout != null) {
			photoImageViewLayout.onDismiss();
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			img_black.setBackgroundResource(R.drawable.reader_book_bg_s);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			img_black.setBackgroundResource(R.drawable.reader_book_bg_l);
		}
		handler.removeMessages(CHANGE);
		handler.sendEmptyMessageDelayed(CHANGE, 1000);
	}

	/**
	 * Resumes both loaders, finds the page whose tag equals the current item and hands it to the
	 * adapter. If isChange is set, the page's top-down animation plays once and the page is stored
	 * as the pager's tag. The big image is requested 500 ms later through LOAD_BIGPICTURE.
	 */
	public void sendLoadBigPicture() {
		bigpictureXBitmap.resumeLoadLocalResource();
		combineXBitmap.resumeLoadLocalResource();
		photoImageViewLayout = (PhotoImageViewLayout) mViewPager.findViewWithTag(mViewPager.getCurrentItem());
		viewPagerAdapter.onCurrent(photoImageViewLayout);
		if (isChange && (photoImageViewLayout != null)) {
			photoImageViewLayout.startTopDownAnimation();
			isChange = false;
			mViewPager.setTag(photoImageViewLayout);
		}
		if (photoImageViewLayout != null && photoImageViewLayout.imageView != null) {
			handler.sendEmptyMessageDelayed(LOAD_BIGPICTURE, 500);
		}
	}

	public void change() {
		// The adapter is rebuilt because a book read in landscape spreads has other page positions
		// in each orientation. Its position is converted using last_orientation before that field
		// is overwritten below; swapping the steps would skip the conversion. If the orientation did
		// not flip, or the book reads single pages, mPosition is reused unchanged.
		orientation(newConfig);
		int position = mViewPager.getCurrentItem();
		viewPagerAdapter = new ViewPagerAdapter(ViewPagerActivity.this, contentJsons, bookDB, ViewPagerActivity.this, ViewPagerActivity.this);
		mViewPager.setAdapter(viewPagerAdapter);
		if (NMGPublicData.isVertical) {
			if (last_orientation == Configuration.ORIENTATION_LANDSCAPE && ORIENTATION_STATUS == ORIENTATION_PORT_LAND) {
				mPosition = ViewPagerAdapter.formatPositin(position, true);
			}
			mViewPager.setCurrentItem(mPosition);
		} else {
			if (last_orientation == Configuration.ORIENTATION_PORTRAIT && ORIENTATION_STATUS == ORIENTATION_PORT_LAND) {
				mPosition = ViewPagerAdapter.formatPage(position);
			}
			mViewPager.setCurrentItem(mPosition);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			last_orientation = Configuration.ORIENTATION_PORTRAIT;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			last_orientation = Configuration.ORIENTATION_LANDSCAPE;
		}
		// Posted before isChange is set below, but it runs afterwards, so the first load on the
		// rebuilt pager plays the top-down animation.
		mViewPager.post(new Runnable() {
			
			@Override
			public void run() {
				sendLoadBigPicture();
			}
		});
		
		initThumbnail();
		isChange = true;
	}

	@Override
	public void onItemClick(AdapterView<?> partent, View covertView,
			int position, long id) {
		// A click in the thumbnail strip selects that position in the pager.
		mViewPager.setCurrentItem(position);
	}

	/**
	 * Requests the single image for filename, keeping the zoom only when overloadedChanged is
	 * false. On success the view gets the bitmap and any configured animation, and the loader's
	 * max width is saved as "max_width" for initOpenGL and setSimpleXBitmapConfig. A null bitmap
	 * leaves the view unchanged.
	 */
	public synchronized void loadBigpicture(final XImageView imageView, final String filename) {
		if(imageView!=null&&!TextUtils.isEmpty(filename)&&!filename.equals("null")){
			imageView.setMaintainZoomAfterImage(!overloadedChanged);
			bigpictureXBitmap.load(new BitmapLoadLocalListener() {
				@Override
				public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
					if (bitmap != null) {
						synchronized (lock) {
							imageView.setTag(null);
							Animation animation = displayConfig.getAnimation();
							if (animation != null) {
								animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
								imageView.startAnimation(animation);
							}
							
							// Width and height share one saved value because both loader limits
							// are set to the same number.
							NMGPublicData.maxImageWidth  = NMGPublicData.maxImageHeight = displayConfig.getBitmapMaxWidth() ;
							NMGConfigHelper.setSharePref(ViewPagerActivity.this, "setting", "max_width", NMGPublicData.maxImageWidth);
							imageView.setImageBitmap(bitmap);
						}
					}
				}
		     }, imageView, filename);
		}
	}
	
	/**
	 * Like loadBigpicture, but for a "#&%"-joined list of paths that the composite loader combines
	 * into one bitmap.
	 */
	public synchronized void loadCompositePathBigpicture(final XImageView imageView, final String compositeFilename) {
		if(imageView!=null&&!TextUtils.isEmpty(compositeFilename)&&!compositeFilename.equals("null")){
			imageView.setMaintainZoomAfterImage(!overloadedChanged);
			combineXBitmap.loadCombineResource(new BitmapLoadLocalListener() {
				@Override
				public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
					if (bitmap != null) {
						synchronized (lock) {
							imageView.setTag(null);
							Animation animation = displayConfig.getAnimation();
							if (animation != null) {
								animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
								imageView.startAnimation(animation);
							}
							// The composite limit is saved only when maxCombineWidth, read at
							// creation or resume, is zero.
							if(maxCombineWidth==0){
								NMGPublicData.maxCombineImageWidth = NMGPublicData.maxCombineImageHeight = displayConfig.getBitmapMaxWidth();
								NMGConfigHelper.setSharePref(ViewPagerActivity.this, "setting", "max_combine_width", NMGPublicData.maxCombineImageWidth);
							}
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			}, imageView, compositeFilename);
		}
	}

	@Override
	public void selectPage(int page) {
		mViewPager.setCurrentItem(page);
	}

	@Override
	public void jumpToPageIndex(int page) {
		mViewPager.setCurrentItem(page);
	}

	@Override
	public void jumpToPrevious() {
		// Does nothing on the first page; jumpToNext likewise does nothing on the last.
		if (mViewPager.getCurrentItem() != 0)
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
	}

	@Override
	public void jumpToNext() {
		if (mViewPager.getCurrentItem() != viewPagerAdapter.getCount() - 1)
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
	}
	
	@Override
	public void actionOpen(String action, int page) {
		// "thumbnail" toggles the strip, "menu" and "toc" open the menu at the current page,
		// "link" opens it on the link view, "bookmark" opens it and then the bookmarks, and
		// "subscription" opens the subscribe screen when the network check passes; other names do
		// nothing.
		if (action.equals("thumbnail")) {
			if (isThumbnailShow)
				hideThumbnail();
			else
				showThumbnail();
		} else if (action.equals("menu") || action.equals("toc")) {
			showMenu(mPosition);
		} else if (action.equals("link")) {
			showMenu(mPosition, MenuLayout.SHOW_LINK);
		} else if (action.equals("bookmark")) {
			showMenu(mPosition);
			// show() posts the contents panel; the bookmark panel is posted after it.
			menuLayout.post(new Runnable() {
				@Override
				public void run() {
					menuLayout.handler.post(new Runnable() {
						@Override
						public void run() {
							menuLayout.showBookmark();
						}
					});
				}
			});
		}  else if (action.equals("subscription")) {
				//访问网络
				if(NMGNetworkHelper.checkNet(ViewPagerActivity.this)){
					Intent intent = new Intent(ViewPagerActivity.this,MainFragmentActivity.class);
					intent.putExtra("action", "subscribe");
					startActivity(intent);	
				}else{
					DialogUtil.showToastMsg(ViewPagerActivity.this,getString(R.string.down_or_buy_not_network));
				}		
		}
	}

	@Override
	public void toggleThumbnail() {
		// Shows the menu at the current page, as the "menu" action does.
		showMenu(mPosition);
	}

	@Override
	public void close() {
		finish();
	}
	
	@Override
	public void cancelLoadBitmap(int position) {
		// Removes any pending handler message whose code equals position.
		handler.removeMessages(position);
	}
	
}
