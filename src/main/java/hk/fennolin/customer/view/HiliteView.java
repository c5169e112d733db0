package hk.fennolin.customer.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.viewpagerindicator.CirclePageIndicator;

import hk.fennolin.DialogUtil;
import hk.fennolin.R;
import hk.fennolin.WebViewActivity;
import hk.fennolin.adapter.ActionHelper;
import hk.fennolin.adapter.HilitePagerAdapter;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.Hilite;
import hk.fennolin.model.HiliteData;
import hk.fennolin.model.IssueDB;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import nmg.util.Logger;
import nmg.util.NMGFileHelper;
import nmg.util.NMGHttpHelper;
import nmg.util.NMGNetworkHelper;
import nmg.util.NMGPublicData;
import nmg.util.SQLiteHelperOrm;
import nmg.util.UIUtil;

import x.bitmap.BitmapDisplayConfig;
import x.bitmap.BitmapLoadNetListener;
import x.bitmap.XBitmap;

@SuppressLint("ResourceAsColor")
public class HiliteView extends LinearLayout {

	/**
	 * Action of the broadcast sent when a tapped link asks to open the subscription screen;
	 * receivers must register for this exact string.
	 */
	public static final String ACTION_HILITE_SUBSCRIPTION = "com_weekendhk_newsstand2_action_hilite_subscription";
	
	public final String TAG = "HiliteView";
	/**
	 * 图片全部下载完成
	 */
	private final int FINISH_LOAD_IMAGE = 1001;
	/**
	 * Set only by destory; once true, the rotation task stops posting itself again.
	 */
	private boolean isStop = false;
	/**
	 * Rotation interval in milliseconds; setData replaces the 8000 default with the server's value
	 * in seconds times 1000.
	 */
	private int rotation_time = 8000;
	/**
	 * Runs the rotation task on the thread that created this view.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Items with a big flag and an image1 feed the pager; an item may appear in both lists.
	 */
	public List<Hilite> big_hilites = new ArrayList<Hilite>();
	public List<Hilite> small_hilite = new ArrayList<Hilite>();

	private ViewPager mPager;
	private ImageSwitcher imageSwitcher_1, imageSwitcher_2;
	private static Context context;
	private HilitePagerAdapter hilitePagerAdapter;
	private XBitmap xBitmap;
	
	private ProgressBar loading_image_bar;

	private CirclePageIndicator mIndicator;
	/**
	 * Indexes into small_hilite for switcher 1 and switcher 2. They start at 2 and 1, and each
	 * rotation moves both forward by one, wrapping to 0.
	 */
	private int position_1 = 2;

	private int position_2 = 1;
	
	/**
	 * Off-screen target for xBitmap.display; its listener moves the loaded bitmap into the real
	 * switcher.
	 */
	private ImageView tempImg;

	public HiliteView(Context context) {
		super(context);
		initView(context);
	}

	public HiliteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		// The field is static, so each new instance overwrites it for every other instance.
		this.context = context;
		xBitmap = XBitmap.getInstance6(context);
		// Caps decoded bitmaps at half the screen width on both sides.
		xBitmap.configDefaultBitmapMaxHeight(NMGPublicData.mScreenWidth / 2
				);
		xBitmap.configDefaultBitmapMaxWidth(NMGPublicData.mScreenWidth / 2
				);
		xBitmap.configDefaultLoadingImage(R.drawable.cover_loading);
		xBitmap.configDefaultLoadFailedImage(R.drawable.cover_loading);
		
		
		LayoutInflater.from(context).inflate(R.layout.hilite_layout, this, true);
		// Height is (screen width minus 32dp) / 2.19, rounded up. For a 1080px screen where 32dp
		// is 96px: 984 / 2.19 = 449.3, so 450, and the 16dp added below makes the full height.
		int widthTemp = (NMGPublicData.mScreenWidth - UIUtil.dip2px(getContext(), 32));
		double percentage = 2.19;
		int height =  (int) Math.ceil(widthTemp / percentage);
		// List-type layout params, so the view is sized as a row or header of an AbsListView.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, UIUtil.dip2px(getContext(), 16)
						+ height);
		setLayoutParams(params);
		mPager = (ViewPager) findViewById(R.id.pager);
		
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// Stays hidden until finishLoad knows there is more than one large highlight.
		mIndicator.setVisibility(View.INVISIBLE);

        float density = getResources().getDisplayMetrics().density;
        mIndicator.setRadius(3 * density);
        mIndicator.setBackgroundColor(getResources().getColor(R.color.transparent_a000));
        
        imageSwitcher_1 = (ImageSwitcher) findViewById(R.id.imageSwitcher_1);
        imageSwitcher_2 = (ImageSwitcher) findViewById(R.id.imageSwitcher_2);
	
        loading_image_bar = (ProgressBar) findViewById(R.id.loading_image_bar);
        tempImg = new ImageView(context);
	}
	/**
	 * Null input returns at once, keeping the old lists and any running rotation.
	 */
	public void setData(final HiliteData hiliteData) {
		if (hiliteData == null || hiliteData.data == null) {
			return;
		}
		// Stops the pending rotation and resets the indexes before the new data is loaded.
		handler.removeCallbacks(task);
		position_1 = 2;
		position_2 = 1;
		// With an empty highlight list, the old contents of both lists stay in place, but the load
		// below still runs.
		if (hiliteData != null && hiliteData.data != null && !hiliteData.data.hilite.isEmpty()) {
			big_hilites.clear();
			small_hilite.clear();
			
			int size = hiliteData.data.hilite.size();
			for(int i=0; i<size;i++){
				Hilite h = hiliteData.data.hilite.get(i);
				// The flag strings only need to end in "1", and the matching image must be
				// non-empty.
				if (h.big_hilite.endsWith("1") && !TextUtils.isEmpty(h.image1)) {
					big_hilites.add(h);
				}
				if (h.small_hilite.endsWith("1") && !TextUtils.isEmpty(h.image2)){
					small_hilite.add(h);
				}
			}
		}
		// loadImage does network and file I/O, so it runs off the main thread; finishLoad runs
		// only after it posts its message.
		new Thread() {
			@Override
			public void run() {
				super.run();
				loadImage(hiliteData);
			}
		}.start();
		
		// Seconds from the data, converted to milliseconds; finishLoad and the task use this value
		// when scheduling.
		rotation_time = hiliteData.data.rotation_time * 1000;

	}
	
	public boolean hasData() {
		return (big_hilites != null && !big_hilites.isEmpty());
	}
	/**
	 * Bound to the creating thread's looper, so finishLoad runs on the UI thread even though the
	 * message comes from the loader thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FINISH_LOAD_IMAGE:
				loading_image_bar.setVisibility(View.GONE);
				finishLoad();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Rebuilds the switchers and the pager from the current lists and restarts rotation; it runs
	 * after each completed load.
	 */
	private void finishLoad(){
		Logger.i("HiliteView", "finishLoad");
		setImageViewToSwitcher(imageSwitcher_1);
		setImageViewToSwitcher(imageSwitcher_2);
        hilitePagerAdapter = new HilitePagerAdapter(context, big_hilites, this, xBitmap);
		mPager.setAdapter(hilitePagerAdapter);
		// Starts the pager at a large multiple of the list size, far from zero; with 3 items that
		// is item 30000, so swipes backward and the rotation's +1 steps have room.
		mPager.setCurrentItem(big_hilites.size() * 10000);
		if(big_hilites.size() > 1){
	         mIndicator.setViewPager(mPager, 0, big_hilites.size());
	         mIndicator.setVisibility(View.VISIBLE);
		}else{
			mIndicator.setVisibility(View.INVISIBLE);
		}
		// Clamps the starting indexes for short lists. With 2 small items, position_1 becomes 1
		// and position_2 becomes 0. With 1 item, both become 0. An empty list is guarded below.
		if(position_1 >= small_hilite.size()){
			position_1 = small_hilite.size() - 1;
			position_2 = 0;
		}
		if (!small_hilite.isEmpty()) {
			setImage(imageSwitcher_1, small_hilite.get(position_1).image2);
			setImage(imageSwitcher_2, small_hilite.get(position_2).image2);
		}
		
		setPushAnimation(imageSwitcher_1);
		setPushAnimation(imageSwitcher_2);
		
		// Removing before posting keeps only one pending task, even when finishLoad runs again.
		handler.removeCallbacks(task);
		handler.postDelayed(task, rotation_time);
		
		// Each listener reads the position when tapped, so it follows the image shown after
		// rotation.
		imageSwitcher_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!small_hilite.isEmpty()) {
					bannerAction(small_hilite.get(position_1).url, context);
				}
			}
		});
		
		imageSwitcher_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!small_hilite.isEmpty()) {
					bannerAction(small_hilite.get(position_2).url, context);
				}
			}
		});
		
	}
	
	public static interface HiliteViewListener{
		public void onHiliteViewChange(boolean show, HiliteData hiliteData);
	}
	
	/**
	 * On down and move, the pager's disallow flag travels up through this view to its ancestors,
	 * so a vertical parent cannot take a horizontal swipe. The normal intercept result is still
	 * returned.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	        if (mPager != null) {
	            mPager.requestDisallowInterceptTouchEvent(true);
	        }
	        break;
	    case MotionEvent.ACTION_MOVE:
	        // Keep parent views from intercepting the pager's touch events.
	        if (mPager != null) {
	            mPager.requestDisallowInterceptTouchEvent(true);
	        }
	        break;
	    default:
	        // Do nothing intentionally.
	        break;
		}
		return super.onInterceptTouchEvent(ev); 
	}
	
	/**
	 * Collects the image1 and image2 URLs of each highlight. Files already on disk are skipped,
	 * except for type 1 items, which are always fetched again. If the network check fails, it
	 * returns without posting the message, so the progress bar stays and no rotation starts.
	 */
	private void loadImage(final HiliteData highLightData) {
		LinkedList<String> urls = new LinkedList<String>();
		for (int i = 0; i < highLightData.data.hilite.size() ;i++) {
			for (int l = 0; l < 2; l++) {
				String url;
				if (l == 0) {
					url = highLightData.data.hilite.get(i).image1;
				}else{
					url = highLightData.data.hilite.get(i).image2;
				}
				if (!TextUtils.isEmpty(url)) {

					String dir = getDir(url);
					String name = getName(url);
					File file = new File(dir + name);
					if (highLightData.data.hilite.get(i).type != 1 && file.exists()) {
						continue;
					}
					urls.add(url);
				}
				if (!NMGNetworkHelper.checkNet(context)) {
					return;
				}
			}
		}
		
		// Downloads run one after another on this thread; the finish message is posted after all
		// of them are tried, whether or not they succeeded.
		downloadImage(urls);
		Logger.i(TAG, "send-msg-FINISH_LOAD_IMAGE");
		Message message = new Message();
		message.what = FINISH_LOAD_IMAGE;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Saves one URL to getDir(url) + getName(url). Paths that resolve outside the image directory
	 * are refused, and failures are only logged, leaving no file.
	 */
	public void downloadImage(String url){
		if (!TextUtils.isEmpty(url)) {
			String dir = getDir(url);
			String name = getName(url);
			if (!isInImageDir(dir, name)) {
				return;
			}
			HttpURLConnection conn =  NMGHttpHelper.getConn(url);
			InputStream in = null;
			try {
				in = conn.getInputStream();
				NMGFileHelper.createFile(context, in, dir, name);
			}catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if (conn != null) {
					conn.disconnect();
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Canonical paths resolve "." and ".." parts. The trailing separator stops a sibling such as
	 * /img2/a.jpg from matching a base of /img. An I/O error counts as outside.
	 */
	private static boolean isInImageDir(String dir, String name) {
		try {
			String base = new File(NMGFileHelper.getImageDirDownloadPath()).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(dir + name).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Takes URLs from the head of the list until it is empty, one recursion level per URL; the
	 * caller's list ends up empty.
	 */
	public void downloadImage(LinkedList<String> urls){
		if (urls == null || urls.isEmpty()) {
			return;
		}
		String url = urls.removeFirst();
		downloadImage(url);
		downloadImage(urls);
	}
	
	private void setPushAnimation(ImageSwitcher imageSwitcher){
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_out));
	}
	/***
	 * 设置ImageView
	 * 
	 * @param imageSwitcher
	 */
	private void setImageViewToSwitcher(ImageSwitcher imageSwitcher) {
		// A ViewSwitcher accepts at most two children and setFactory adds two. Without clearing, a
		// second finishLoad would fail when adding views.
		imageSwitcher.removeAllViews();
		imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				return imageView;
			}
		});

	}	
	/**
	 * 设置轮播图
	 * @param imageSwitcher
	 * @param url
	 */
	@SuppressWarnings("deprecation")
	private void setImage(final ImageSwitcher imageSwitcher, final String url){
		
		// A file on disk is decoded directly as RGB_565. If decoding fails, bitmap stays null and
		// the switcher gets an empty drawable.
		String dir = getDir(url);
		String name = getName(url);
		File file = new File(dir + name);
		
		if (file != null && file.exists()) {
			Bitmap bitmap = null;
			try (InputStream is = new BufferedInputStream(
						new FileInputStream(file))) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(is, null, options);
			} catch (Exception e) {
			}

			BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
			imageSwitcher.setImageDrawable(bitmapDrawable);
		} else {
			// When no file exists, the image is shown from the network now and also saved in the
			// background, so later rotations read it from disk.
			xBitmap.display(new BitmapLoadNetListener() {
				@Override
				public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
					if (bitmap != null) {
						imageSwitcher.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
					}
				}
			}, tempImg, url, -1);
			new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					downloadImage(url);
					return null;
				}
			}.execute(null, null, null);
		}
	}
	/**
	 * Reschedules itself before advancing. Small images rotate only when there are more than 2;
	 * with exactly 2, both stay fixed. For 4 items the pairs go 2,1 → 3,2 → 0,3 → 1,0.
	 */
	private final Runnable task = new Runnable() {
		public void run() {
			if (!isStop) {
				handler.removeCallbacks(task);
				handler.postDelayed(this, rotation_time);
			}
			
			if (small_hilite.size() > 2) {
				position_1++;
				if (position_1 >= small_hilite.size()) {
					position_1 = 0;
				}
				position_2++;
				if (position_2 >= small_hilite.size()) {
					position_2 = 0;
				}
		        setImage(imageSwitcher_1, small_hilite.get(position_1).image2);
		        setImage(imageSwitcher_2, small_hilite.get(position_2).image2);
			}
			
			// Moves the pager forward one item; the large starting index from finishLoad leaves
			// room for this.
			if(big_hilites.size() > 1){
				int position = mPager.getCurrentItem();
				mPager.setCurrentItem(position+1);
			}
			
		}
	};
	
	public static String getDir(String url) {
		String dir = NMGFileHelper.getImageDirDownloadPath()
				+ url.substring(url.indexOf("//") + "//".length(),
						url.lastIndexOf("/") + 1);
		return dir;
	}

	public static String getName(String url) {
		String name = url.substring(url.lastIndexOf("/") + 1, url.length());
		return name;
	}
	public static void bannerAction(String url , Context context){
		Logger.i("View", "bannerAction="+url);
		if(url.equals("")){
			return;
		}
		//订阅  
		if(url.contains("action://bookshelf/open/subscription")){
			if(NMGNetworkHelper.checkNet(context)){
				Intent intent = new Intent();
				intent.setAction(ACTION_HILITE_SUBSCRIPTION);
				context.sendBroadcast(intent);
			}else{
				String notificationMessage = context.getString(R.string.down_or_buy_not_network);
				DialogUtil.showToastMsg(context, notificationMessage);
			}
		}else if(url.contains("action://bookshelf/read")){
			
	        String issue_text = "issue=";
	        String book_text = "&book=";
	        String page_text = "&page=";
	        
	        // Expects the parameter order issue, then book, then page; each value ends where the
	        // next marker starts.
	        int rangeIssueId =url.lastIndexOf(issue_text);
	        int rangeBookId =url.lastIndexOf(book_text);
	        int rangePageNum =url.lastIndexOf(page_text);
	        
	        Logger.i("View", "rangeIssueId="+rangeIssueId+"  rangeBookId="+rangeBookId+"   rangePageNum="+rangePageNum);
	        SQLiteHelperOrm helperOrm = OpenHelperManager.getHelper(context,
					SQLiteHelperOrm.class);
	        if(rangeBookId == -1){
	        	int issueId = 0;
	        	int pageNum = 0;
	        	if(rangePageNum == -1){
	        		issueId = Integer.parseInt(url.substring(rangeIssueId + issue_text.length()));
	        	}else{
	        		String issure = url.substring(rangeIssueId + issue_text.length(),rangePageNum);
	        		issueId = Integer.parseInt(url.substring(rangeIssueId + issue_text.length(),rangePageNum));
	        		pageNum = Integer.parseInt(url.substring(rangePageNum +  page_text.length()));
	        	}
	        	IssueDB issue =null;
				try {
					issue = helperOrm.getIssueDBDao().queryForId(issueId);
					// With no issue found, the helper is released here because the method returns
					// before the release below.
					if(issue == null){
						OpenHelperManager.releaseHelper();
						return;
					}
					// Attaches all books with this issue_id to the issue before it is opened.
					issue.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id",issueId).query();
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Balances the getHelper call above; every path out of this branch releases it
				// once.
				OpenHelperManager.releaseHelper();
				ActionHelper.openBook(issue, context,pageNum);
	        }else{
	        	// "issue=12&book=7&page=3" gives issue 12, book 7 and page 3; the book is looked
	        	// up by id, not through the issue.
	        	int issueId = Integer.parseInt(url.substring(rangeIssueId + issue_text.length(), rangeBookId));
	        	int bookId = 0;
	        	int pageNum = 0;
	        	if(rangePageNum == -1){
	        		bookId = Integer.parseInt(url.substring(rangeBookId + book_text.length()));
	        	}else{
	        		bookId = Integer.parseInt(url.substring(rangeBookId + book_text.length(),rangePageNum));
	        		pageNum = Integer.parseInt(url.substring(rangePageNum +  page_text.length()));
	        	}
	        	BookDB bookDB = null;
				try {
					bookDB = helperOrm.getBookDBDao().queryForId(bookId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				OpenHelperManager.releaseHelper();
	        	ActionHelper.openBook(bookDB,issueId,pageNum, context);
	        }
			
		}else if(url.startsWith("action://")){
	    	if(url.startsWith("action://applaunch/")){
	    		startAnotherApp(url, context);
	    	}
		}else if(url.startsWith("http")){
			if(NMGNetworkHelper.checkNet(context)){
				Intent intent = new Intent(context, WebViewActivity.class);
				intent.putExtra("url", url);
				context.startActivity(intent);
			}else{
				String notificationMessage = context.getString(R.string.down_or_buy_not_network);
				DialogUtil.showToastMsg(context, notificationMessage);
			}
		}else if(url.startsWith("market://")){
			Uri uri = Uri.parse(url);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}else if(url.startsWith("itms")){
		}
	}
	
	/**
	 * Reads the query after "?": open_url is used as the package name and download_url as a
	 * fallback. An installed package has its first launcher activity started. A missing one offers
	 * a dialog that opens the download link.
	 */
	private static void startAnotherApp(String url ,final Context context){
		String paramsString = url.substring(url.indexOf("?") + 1);
		final String downUrl = getParamValue(paramsString, "download_url");
		String packageName = getParamValue(paramsString, "open_url");

		// 检验程序是否安装
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			if (packageInfo == null) {
				System.out.println("packageInfo==null");
			}else{
				System.out.println("packageInfo!=null");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// getParamValue returns "" rather than null when the name is absent, so trim is called
			// on a string here. An empty link means no dialog is shown.
			if (!"".equals(downUrl.trim())) {// if the download url is not empty
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.app_is_not_exist);
				builder.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri.parse(downUrl);
								Intent it = new Intent(
										Intent.ACTION_VIEW, uri);
								context.startActivity(it);

							}
						});
				builder.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.show();
				
				e.printStackTrace();
				return ;
			}
			return;
		}
		
		// 存在程序,则启动
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageInfo.packageName);
		List<ResolveInfo> resolveInfoList = context
				.getPackageManager().queryIntentActivities(resolveIntent,
						0);
		// Takes the first launcher activity found; if the package has none, nothing is started.
		ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
		if (resolveInfo != null) {
			String packageName2 = resolveInfo.activityInfo.packageName;
			String className = resolveInfo.activityInfo.name;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			ComponentName cn = new ComponentName(packageName2, className);

			intent.setComponent(cn);
			context.startActivity(intent);
		}
	}
	
	private static String getParamValue(String paramsString, String parmaName) {
		String [] params = paramsString.split("&");
		for (String s : params) {
			String [] m = s.split("=");
			if (parmaName.equals(m[0].trim())) {
				try {
					return URLDecoder.decode(m[1],"utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}
	/**
	 * Stops rotation only; a download thread already running still finishes and posts its message.
	 */
	public void destory(){
		isStop = true;
		handler.removeCallbacks(task);
	}
}
