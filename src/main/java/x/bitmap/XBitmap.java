/*
 * Loads images into ImageView objects and keeps per-instance loading settings: a URI goes through
 * a network task and a local single or combined file through a local task. In each case the memory
 * cache is checked first, and otherwise an asynchronous task runs on the global config's executor.
 * Each instance pairs a BitmapGlobalConfig (caches, executor, downloader, formats) with a default
 * BitmapDisplayConfig (placeholder, failure drawable, sizes, callback); the chained config methods
 * change these in place. Each started task is registered for pause updates and wrapped with the
 * loading drawable in an AsyncBitmapDrawable set on the view, so the view's current task can be
 * found again. Every task receives the same pauseTaskLock object, on which resumeTasks and
 * stopTasks call notifyAll.
 */
package x.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import x.bitmap.cache.BitmapCacheListener;
import x.bitmap.callback.ImageLoadCallBack;
import x.bitmap.download.Downloader;
import x.bitmap.task.AsyncBitmapDrawable;
import x.bitmap.task.CombineLocalBitmapResourceLoadTask;
import x.bitmap.task.CompatibleAsyncTask;
import x.bitmap.task.IPasueTaskListener;
import x.bitmap.task.NetBitmapResourceLoadAsyncTask;
import x.bitmap.task.SimpleLocalBitmapResourceLoadTask;

/**
 * 
 * @desc 图片加载器
 */
public class XBitmap {

	private static final String TAG = "XBitmap";

	/**
	 * Holds seven pooled instances built with the private no-argument constructor, so their
	 * context and configs stay null until setContext fills them; the holder is initialized on the
	 * first getInstanceN call.
	 */
	private static class InnerBitmap {
		private static final InnerBitmap instance = new InnerBitmap();
		private XBitmap xBitmap1 = new XBitmap(), xBitmap2 = new XBitmap(), xBitmap3 = new XBitmap(), xBitmap4 = new XBitmap(), xBitmap5 = new XBitmap(),
				xBitmap6 = new XBitmap(), xBitmap7 = new XBitmap();

		private static InnerBitmap getInstance() {
			return instance;
		}
	}

	private static XBitmap mXBitmap;

	/**
	 * Returns one process-wide instance built on the first call; later calls ignore their context
	 * argument, and synchronization makes concurrent first calls build only one instance.
	 */
	public static synchronized XBitmap create(Context context) {
		if (mXBitmap == null) {
			// Storing the application context keeps the static instance from referencing the
			// caller's activity or other short-lived context.
			mXBitmap = new XBitmap(context.getApplicationContext());
		}
		return mXBitmap;
	}

	/**
	 * 
	 * getInstance1 用于第一个需要加载大量图片的页面
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized XBitmap getInstance1(Context context) {
		// Each getInstanceN returns its own pooled instance after setContext, so pages using
		// different numbers get separate global and display configs and separate pause state,
		// while repeated calls with the same number share them.
		return InnerBitmap.getInstance().xBitmap1.setContext(context);
	}

	/**
	 * 
	 * getInstance2 用于第二个需要加载大量图片的页面
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized XBitmap getInstance2(Context context) {
		return InnerBitmap.getInstance().xBitmap2.setContext(context);
	}

	/**
	 * 
	 * getInstance3 用于第三个需要加载大量图片的页面
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized XBitmap getInstance3(Context context) {
		return InnerBitmap.getInstance().xBitmap3.setContext(context);
	}

	/**
	 * 
	 * getInstance4 用于第四个需要加载大量图片的页面
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized XBitmap getInstance4(Context context) {
		return InnerBitmap.getInstance().xBitmap4.setContext(context);
	}

	/**
	 * 
	 * getInstance5 用于第五个需要加载大量图片的页面
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized XBitmap getInstance5(Context context) {
		return InnerBitmap.getInstance().xBitmap5.setContext(context);
	}

	/**
	 * 
	 * getInstance6 用于第六个需要加载大量图片的页面
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized XBitmap getInstance6(Context context) {
		return InnerBitmap.getInstance().xBitmap6.setContext(context);
	}

	/**
	 * 
	 * getInstance7 用于第七个需要加载大量图片的页面
	 * 
	 * @param context
	 * @return
	 */
	public static synchronized XBitmap getInstance7(Context context) {
		return InnerBitmap.getInstance().xBitmap7.setContext(context);
	}

	/**
	 * Used for resource lookups and handed to each task; on pooled instances it is replaced by
	 * every getInstanceN call.
	 */
	private Context mContext;
	// 所有ImageLoader Task
	public static LinkedList<CompatibleAsyncTask> bitmapLoadTasks = new LinkedList<CompatibleAsyncTask>();
	// 所有ImageLoader globalConfig
	public static Map<XBitmap, BitmapGlobalConfig> xBitmapGlobalConfigs = new HashMap<XBitmap, BitmapGlobalConfig>();
	// 所有ImageLoader displayConfig
	public static Map<BitmapGlobalConfig, BitmapDisplayConfig> xBitmapDisplayConfigs = new HashMap<BitmapGlobalConfig, BitmapDisplayConfig>();

	/**
	 * Supplies the cache, executor and downloader for every load and clear call of this instance.
	 */
	private BitmapGlobalConfig globalConfig;
	/**
	 * Set true by pauseTasks and stopTasks and false by resumeTasks; keepTask and setPause pass it
	 * to tasks while holding pauseTaskLock.
	 */
	private boolean pauseTask = false;
	/**
	 * Passed to every task created here and also guards loadTasks, the pause checks in local loads
	 * and the notifyAll calls.
	 */
	private final Object pauseTaskLock = new Object();
	// The load tasks started here, told of each pause and resume; finished ones drop out.
	private final Set<IPasueTaskListener> loadTasks = Collections.newSetFromMap(new WeakHashMap<IPasueTaskListener, Boolean>());
	/**
	 * Substituted whenever a caller passes a null display config.
	 */
	private BitmapDisplayConfig defaultDisplayConfig;
	/**
	 * While true, local loads skip views that already show a drawable; display ignores this flag.
	 */
	private boolean pauseLoadLocalResource = false;

	/**
	 * Leaves every field null, so setContext must run before any other call on a pooled instance.
	 */
	private XBitmap() {
	}

	/**
	 * Passes a null disk cache path, leaving the choice of path to BitmapGlobalConfig.
	 */
	public XBitmap(Context context) {
		this(context, null);
	}

	/**
	 * 初始化XBitmap
	 * 
	 * @param context
	 * @param diskCachePath
	 */
	public XBitmap(Context context, String diskCachePath) {
		mContext = context;
		globalConfig = new BitmapGlobalConfig(context, diskCachePath);
		defaultDisplayConfig = new BitmapDisplayConfig(context);
	}

	/**
	 * 初始化XBitmap
	 * 
	 * @param context
	 * @param diskCachePath
	 * @param memoryCacheSize
	 */
	public XBitmap(Context context, String diskCachePath, int memoryCacheSize) {
		// The two-argument constructor runs first so that globalConfig exists before its sizes are
		// set.
		this(context, diskCachePath);
		globalConfig.setMemoryCacheSize(memoryCacheSize);
	}

	/**
	 * 初始化XBitmap
	 * 
	 * @param context
	 * @param diskCachePath
	 * @param memoryCacheSize
	 * @param diskCacheSize
	 */
	public XBitmap(Context context, String diskCachePath, int memoryCacheSize, int diskCacheSize) {
		this(context, diskCachePath);
		globalConfig.setMemoryCacheSize(memoryCacheSize);
		globalConfig.setDiskCacheSize(diskCacheSize);
	}

	/**
	 * 初始化XBitmap
	 * 
	 * @param context
	 * @param diskCachePath
	 * @param memoryCachePercent
	 */
	public XBitmap(Context context, String diskCachePath, float memoryCachePercent) {
		this(context, diskCachePath);
		globalConfig.setMemCacheSizePercent(memoryCachePercent);
	}

	/**
	 * 初始化XBitmap
	 * 
	 * @param context
	 * @param diskCachePath
	 * @param memoryCachePercent
	 * @param diskCacheSize
	 */
	public XBitmap(Context context, String diskCachePath, float memoryCachePercent, int diskCacheSize) {
		this(context, diskCachePath);
		globalConfig.setMemCacheSizePercent(memoryCachePercent);
		globalConfig.setDiskCacheSize(diskCacheSize);
	}

	/**
	 * 配置加载图片时的默认Drawable
	 * 
	 * @param bitmap
	 * @return
	 */
	public XBitmap configDefaultLoadingImage(Drawable bitmap) {
		defaultDisplayConfig.setLoadingDrawable(bitmap);
		return this;
	}

	/**
	 * 配置默认磁盘缓存路径
	 * 
	 * @param diskCachePath
	 * @return
	 */
	public XBitmap configDefaultDiskCachePath(String diskCachePath) {
		// A null or empty path is ignored and the previous path stays in force.
		if (!TextUtils.isEmpty(diskCachePath)) {
			globalConfig.setDiskCachePath(diskCachePath);
		}
		return this;
	}

	/**
	 * 配置加载图片时的默认图片
	 * 
	 * @param drawableId
	 * @return
	 */
	public XBitmap configDefaultLoadingImage(int drawableId) {
		// Resolves through mContext, which on pooled instances is the context of the latest
		// getInstanceN call.
		defaultDisplayConfig.setLoadingDrawable(mContext.getResources().getDrawable(drawableId));
		return this;
	}

	/**
	 * 配置加载失败时的默认Drawable
	 * 
	 * @param bitmap
	 * @return
	 */
	public XBitmap configDefaultLoadFailedImage(Drawable bitmap) {
		defaultDisplayConfig.setLoadFailedDrawable(bitmap);
		return this;
	}

	/**
	 * 配置加载失败时的默认图片ID
	 * 
	 * @param drawableId
	 * @return
	 */
	public XBitmap configDefaultLoadFailedImage(int drawableId) {
		defaultDisplayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(drawableId));
		return this;
	}

	/**
	 * 配置加载Bitmap的默认宽度
	 * 
	 * @param bitmapWidth
	 * @return
	 */
	public XBitmap configDefaultBitmapMaxWidth(int bitmapWidth) {
		defaultDisplayConfig.setBitmapMaxWidth(bitmapWidth);
		return this;
	}

	/**
	 * 配置加载Bitmap的默认高度
	 * 
	 * @param bitmapHeight
	 * @return
	 */
	public XBitmap configDefaultBitmapMaxHeight(int bitmapHeight) {
		defaultDisplayConfig.setBitmapMaxHeight(bitmapHeight);
		return this;
	}

	/**
	 * 配置加载图片完成时的显示动画
	 * 
	 * @param animation
	 * @return
	 */
	public XBitmap configDefaultImageLoadAnimation(Animation animation) {
		defaultDisplayConfig.setAnimation(animation);
		return this;
	}

	/**
	 * 配置加载图片完成的回调
	 * 
	 * @param imageLoadCallBack
	 * @return
	 */
	public XBitmap configDefaultImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
		defaultDisplayConfig.setImageLoadCallBack(imageLoadCallBack);
		return this;
	}

	/**
	 * 配置显示原始大的图片
	 * 
	 * @param showOriginal
	 * @return
	 */
	public XBitmap configDefaultShowOriginal(boolean showOriginal) {
		defaultDisplayConfig.setShowOriginal(showOriginal);
		return this;
	}

	/**
	 * 配置加载的Bitmap的机制模式
	 * 
	 * @param config
	 * @return
	 */
	public XBitmap configDefaultBitmapConfig(Bitmap.Config config) {
		defaultDisplayConfig.setBitmapConfig(config);
		return this;
	}

	/**
	 * 配置默认BitmapDisplayConfig
	 * 
	 * @param displayConfig
	 * @return
	 */
	public XBitmap configDefaultDisplayConfig(BitmapDisplayConfig displayConfig) {
		// On a pooled instance the next setContext restores the display config stored in
		// xBitmapDisplayConfigs, so this replacement lasts only until the next getInstanceN call.
		defaultDisplayConfig = displayConfig;
		return this;
	}

	/**
	 * 配置下载器
	 * 
	 * @param downloader
	 * @return
	 */
	public XBitmap configDownloader(Downloader downloader) {
		globalConfig.setDownloader(downloader);
		return this;
	}

	/**
	 * 配置默认缓存过期时间
	 * 
	 * @param defaultExpiry
	 * @return
	 */
	public XBitmap configDefaultCacheExpiry(long defaultExpiry) {
		globalConfig.setDefaultCacheExpiry(defaultExpiry);
		return this;
	}

	/**
	 * 配置下载线程数
	 * 
	 * @param threadPoolSize
	 * @return
	 */
	public XBitmap configThreadPoolSize(int threadPoolSize) {
		globalConfig.setThreadPoolSize(threadPoolSize);
		return this;
	}

	/**
	 * 配置是否使用内存缓存
	 * 
	 * @param enabled
	 * @return
	 */
	public XBitmap configMemoryCacheEnabled(boolean enabled) {
		globalConfig.setMemoryCacheEnabled(enabled);
		return this;
	}

	/**
	 * 配置是否使用磁盘缓存
	 * 
	 * @param enabled
	 * @return
	 */
	public XBitmap configDiskCacheEnabled(boolean enabled) {
		globalConfig.setDiskCacheEnabled(enabled);
		return this;
	}

	/**
	 * 配置压缩图片质量
	 * 
	 * @param compressQuality
	 * @return
	 */
	public XBitmap configDefaultCompressQuality(int compressQuality) {
		globalConfig.setCompressQuality(compressQuality);
		return this;
	}

	/**
	 * 设置默认组合文件的压缩格式
	 * 
	 * @param compressFormat
	 * @return
	 */
	public XBitmap configDefaultCompressFormat(Bitmap.CompressFormat compressFormat) {
		globalConfig.setCompressFormat(compressFormat);
		return this;
	}

	/**
	 * 配置默认组合在一起的uri字符串分隔符
	 * 
	 * @param compositePathSeparater
	 */
	public XBitmap configDefaultCompositePathSeparater(String compositePathSeparater) {
		// A null or empty separator is ignored and the previous one stays in force.
		if (!TextUtils.isEmpty(compositePathSeparater)) {
			globalConfig.setCompositePathSeparater(compositePathSeparater);
		}
		return this;
	}

	/**
	 * 当组合在一起的uri,截取当前uri用的字符
	 * 
	 * @param splitUriStartSeparater
	 * @return
	 */
	public XBitmap configDefaultSplitUriStartSeparater(String splitUriStartSeparater) {
		// A null or empty separator is ignored and the previous one stays in force.
		if (!TextUtils.isEmpty(splitUriStartSeparater)) {
			globalConfig.setSplitUriStartSeparater(splitUriStartSeparater);
		}
		return this;
	}

	/**
	 * 配置加载后的缓存监听
	 * 
	 * @param listener
	 * @return
	 */
	public XBitmap configBitmapCacheListener(BitmapCacheListener listener) {
		globalConfig.setBitmapCacheListener(listener);
		return this;
	}

	/**
	 * 配置BitmapGlobalConfig
	 * 
	 * @param globalConfig
	 * @return
	 */
	public XBitmap configGlobalConfig(BitmapGlobalConfig globalConfig) {
		// On a pooled instance the next setContext reloads the config stored for this instance in
		// xBitmapGlobalConfigs, undoing this replacement.
		this.globalConfig = globalConfig;
		return this;
	}

	/**
	 * 配置文件是否为图片格式
	 * 
	 * @param isDynamicFormat
	 * @return
	 */
	public XBitmap configDefaultDynamicFormat(boolean isDynamicFormat) {
		globalConfig.setDynamicFormat(isDynamicFormat);
		return this;
	}

	public BitmapDisplayConfig getDefaultDisplayConfig() {
		return defaultDisplayConfig;
	}

	private XBitmap setContext(Context context) {
		mContext = context;
		// The maps are keyed by this instance's identity, since XBitmap does not override equals
		// or hashCode. Each pooled instance therefore keeps one global config across getInstanceN
		// calls, built with the application context of the first call only, so no activity is
		// kept in the maps. Later calls just swap mContext.
		globalConfig = xBitmapGlobalConfigs.get(this);
		if (globalConfig == null) {
			globalConfig = new BitmapGlobalConfig(context.getApplicationContext(), null);
			xBitmapGlobalConfigs.put(this, globalConfig);
		}
		// Display configs are keyed by their global config, so a pooled instance always gets back
		// the same pair.
		defaultDisplayConfig = xBitmapDisplayConfigs.get(globalConfig);
		if (defaultDisplayConfig == null) {
			defaultDisplayConfig = new BitmapDisplayConfig(context.getApplicationContext());
			xBitmapDisplayConfigs.put(globalConfig, defaultDisplayConfig);

		}
		// Relinks the display config to the global config on every call so the tasks built from it
		// use this instance's settings.
		defaultDisplayConfig.setBitmapGlobalConfig(globalConfig);
		return this;
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param uri
	 */
	public void display(ImageView imageView, String uri) {
		// Passes -1L as lastModify, which reaches the cache lookup and the task unchanged.
		display(imageView, uri, null, -1L);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param uri
	 * @param lastModify
	 */
	public void display(ImageView imageView, String uri, long lastModify) {
		display(imageView, uri, null, lastModify);
	}

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param uri
	 * @param displayConfig
	 * @param lastModify
	 */
	public void display(ImageView imageView, String uri, BitmapDisplayConfig displayConfig, long lastModify) {
		display(null, imageView, uri, displayConfig, lastModify);
	}

	/**
	 * 加载图片
	 * 
	 * @param loadNetListener
	 * @param imageView
	 * @param uri
	 * @param lastModify
	 */
	public void display(BitmapLoadNetListener loadNetListener, ImageView imageView, String uri, long lastModify) {
		display(loadNetListener, imageView, uri, null, lastModify);
	}

	/**
	 * 加载图片
	 * 
	 * @param loadNetListener
	 * @param imageView
	 * @param uri
	 * @param displayConfig
	 * @param lastModify
	 */
	public void display(BitmapLoadNetListener loadNetListener, ImageView imageView, String uri, BitmapDisplayConfig displayConfig,
			long lastModify) {
		doDisplay(loadNetListener, imageView, uri, displayConfig, lastModify);
	}

	/**
	 * Validates the arguments, then either serves a memory cache hit at once or starts a network
	 * task. Because initParameter is called with a null local listener, an empty URI reports
	 * failure through the config's ImageLoadCallBack even when loadNetListener is given.
	 */
	private void doDisplay(BitmapLoadNetListener loadNetListener, ImageView imageView, String uri, BitmapDisplayConfig displayConfig,
			long lastModify) {
		boolean result = initParameter(null, imageView, uri, displayConfig);
		if (result) {
			if (displayConfig == null)
				displayConfig = defaultDisplayConfig;
			// The cache lookup takes the URI, the display config and lastModify together, so the
			// same URI with another config or lastModify can miss.
			Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemCache(uri, displayConfig, lastModify);
			// On a hit no task is started and no AsyncBitmapDrawable is set, so
			// getBitmapTaskFromImageView returns null for this view afterwards.
			if (bitmap != null) {
				if (loadNetListener != null) {
					loadNetListener.onCompleted(bitmap, displayConfig);
				} else {
					imageView.setImageBitmap(bitmap);
				}
			} else {
				// This sets the global config on the caller's own display config when one is
				// given, not on a copy.
				displayConfig.setBitmapGlobalConfig(globalConfig);
				NetBitmapResourceLoadAsyncTask loadTask = new NetBitmapResourceLoadAsyncTask(mContext, loadNetListener, imageView, displayConfig,
						lastModify, pauseTaskLock);
				// Registering and binding the task to the view before executeOnExecutor means it
				// already holds the pause state and the view already refers to it when it starts.
				keepTask(loadTask);
				AsyncBitmapDrawable asyncBitmapDrawable = new AsyncBitmapDrawable(displayConfig.getLoadingDrawable(), loadTask);
				imageView.setImageDrawable(asyncBitmapDrawable);
				loadTask.executeOnExecutor(globalConfig.getBitmapLoadExecutor(), uri);
			}
		}
	}

	/**
	 * When a local listener is given and the view already shows a drawable, that drawable becomes
	 * both the loading and the failed drawable. This changes the config in place, which may be the
	 * instance default used by later loads.
	 */
	private void setDefaultLoadResource(BitmapLoadLocalListener loadLocalListener, ImageView imageView, BitmapDisplayConfig displayConfig) {
		Drawable drawable = imageView.getDrawable();
		if (drawable != null)
			if (loadLocalListener != null) {
				displayConfig.setLoadingDrawable(drawable);
				displayConfig.setLoadFailedDrawable(drawable);
			}
	}

	/**
	 * Same flow as doCombineLoad, but it starts a SimpleLocalBitmapResourceLoadTask for one file.
	 */
	private void doSimpleLoad(BitmapLoadLocalListener loadLocalListener, ImageView imageView, String filename, BitmapDisplayConfig displayConfig) {
		boolean result = initParameter(loadLocalListener, imageView, filename, displayConfig);
		if (result) {
			synchronized (pauseTaskLock) {
				// While local loading is paused, a view that already shows something keeps it and
				// no task starts; a view with no drawable still loads.
				if (imageView.getDrawable() != null && pauseLoadLocalResource)
					return;
			}
			if (displayConfig == null)
				displayConfig = defaultDisplayConfig;
			setDefaultLoadResource(loadLocalListener, imageView, displayConfig);
			Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemoryCacheByLocalFile(filename, displayConfig);
			// A cached bitmap is used directly only when a listener is given. For example, with no
			// listener and the file already cached, the else branch still starts a task.
			if (bitmap != null && loadLocalListener != null) {
				loadLocalListener.onCompleted(bitmap, displayConfig);
			} else {
				displayConfig.setBitmapGlobalConfig(globalConfig);
				// Creating, registering, binding and starting the task all happen under the lock,
				// so a concurrent setPause cannot run between keepTask handing over the pause
				// state and the task starting.
				synchronized (pauseTaskLock) {
					SimpleLocalBitmapResourceLoadTask loadTask = new SimpleLocalBitmapResourceLoadTask(mContext, loadLocalListener, imageView,
							displayConfig, pauseTaskLock);
					keepTask(loadTask);
					AsyncBitmapDrawable asyncBitmapDrawable = new AsyncBitmapDrawable(displayConfig.getLoadingDrawable(), loadTask);
					imageView.setImageDrawable(asyncBitmapDrawable);
					loadTask.executeOnExecutor(globalConfig.getBitmapLoadExecutor(), filename);
				}
			}
		}
	}

	/**
	 * Returns true only for a non-null view and a non-empty URI other than the literal text
	 * "null". A null view returns false without any callback. For a view with URI "null", a local
	 * listener receives onCompleted with a null bitmap and the config exactly as passed, possibly
	 * null, because defaulting happens later in the callers.
	 */
	private boolean initParameter(BitmapLoadLocalListener loadLocalListener, ImageView imageView, String uri, BitmapDisplayConfig displayConfig) {
		boolean result = false;
		if (imageView != null)
			if (!TextUtils.isEmpty(uri) && !uri.equals("null"))
				result = true;
			else {
				if (loadLocalListener != null) {
					loadLocalListener.onCompleted(null, displayConfig);
				} else {
					// 未指定配置时使用默认配置
					BitmapDisplayConfig config = displayConfig == null ? defaultDisplayConfig : displayConfig;
					config.getImageLoadCallBack().loadFailed(imageView, config.getLoadFailedDrawable());
				}
			}
		return result;
	}

	/**
	 * Same flow as doSimpleLoad, but the whole composite string is both the cache key and the
	 * argument of a CombineLocalBitmapResourceLoadTask.
	 */
	private void doCombineLoad(BitmapLoadLocalListener loadLocalListener, ImageView imageView, String combineFileName, BitmapDisplayConfig displayConfig) {
		boolean result = initParameter(loadLocalListener, imageView, combineFileName, displayConfig);
		if (result) {
			synchronized (pauseTaskLock) {
				if (imageView.getDrawable() != null && pauseLoadLocalResource)
					return;
			}
			if (displayConfig == null)
				displayConfig = defaultDisplayConfig;
			setDefaultLoadResource(loadLocalListener, imageView, displayConfig);
			Bitmap bitmap = globalConfig.getBitmapCache().getBitmapFromMemoryCacheByLocalFile(combineFileName, displayConfig);
			if (bitmap != null && loadLocalListener != null) {
				loadLocalListener.onCompleted(bitmap, displayConfig);
			} else {
				displayConfig.setBitmapGlobalConfig(globalConfig);
				synchronized (pauseTaskLock) {
					CombineLocalBitmapResourceLoadTask loadTask = new CombineLocalBitmapResourceLoadTask(mContext, loadLocalListener, imageView,
							displayConfig, pauseTaskLock);
					keepTask(loadTask);
					AsyncBitmapDrawable asyncBitmapDrawable = new AsyncBitmapDrawable(displayConfig.getLoadingDrawable(), loadTask);
					imageView.setImageDrawable(asyncBitmapDrawable);
					loadTask.executeOnExecutor(globalConfig.getBitmapLoadExecutor(), combineFileName);
				}
			}
		}
	}

	/**
	 * Loads a local file with no listener and the default display config.
	 */
	public void load(ImageView imageView, String filename) {
		load(imageView, filename, null);
	}

	public void load(BitmapLoadLocalListener loadLocalListener, ImageView imageView, String filename) {
		load(loadLocalListener, imageView, filename, null);
	}

	public void load(BitmapLoadLocalListener loadLocalListener, ImageView imageView, String filename, BitmapDisplayConfig displayConfig) {
		doSimpleLoad(loadLocalListener, imageView, filename, displayConfig);
	}

	public void load(ImageView imageView, String filename, BitmapDisplayConfig displayConfig) {
		load(null, imageView, filename, displayConfig);

	}

	/**
	 * Loads a composite file name with no listener and the default display config.
	 */
	public void loadCombineResource(ImageView imageView, String compositeFilename) {
		loadCombineResource(imageView, compositeFilename, null);
	}

	public void loadCombineResource(BitmapLoadLocalListener loadLocalListener, ImageView imageView, String combineFileName) {
		loadCombineResource(loadLocalListener, imageView, combineFileName, null);
	}

	public void loadCombineResource(BitmapLoadLocalListener loadLocalListener, ImageView imageView, String combineFileName,
			BitmapDisplayConfig displayConfig) {
		doCombineLoad(loadLocalListener, imageView, combineFileName, displayConfig);
	}

	public void loadCombineResource(ImageView imageView, String combineFileName, BitmapDisplayConfig displayConfig) {
		loadCombineResource(null, imageView, combineFileName, displayConfig);
	}

	/**
	 * 清空所有缓存
	 */
	public void clearCache() {
		globalConfig.clearCache();
	}

	/**
	 * 清空内存缓存
	 */
	public void clearMemoryCache() {
		globalConfig.clearMemoryCache();
	}

	/**
	 * 清空磁盘缓存
	 */
	public void clearDiskCache() {
		globalConfig.clearDiskCache();
	}

	/**
	 * 删除指定缓存
	 * 
	 * @param uri
	 */
	public void clearCache(String uri, BitmapDisplayConfig config) {
		// A null config falls back to the default one, so entries cached under another config are
		// left in place.
		if (config == null)
			config = defaultDisplayConfig;
		globalConfig.clearCache(uri, config);
	}

	/**
	 * 从内存缓存中删除指定缓存
	 * 
	 * @param uri
	 */
	public void clearMemoryCache(String uri, BitmapDisplayConfig config) {
		if (config == null)
			config = defaultDisplayConfig;
		globalConfig.clearMemoryCache(uri, config);
	}

	/**
	 * 从磁盘缓存中删除指定缓存
	 * 
	 * @param uri
	 */
	public void clearDiskCache(String uri) {
		// Takes only the URI; no display config is involved.
		globalConfig.clearDiskCache(uri);
	}

	/**
	 * 从磁盘中获取文件
	 * 
	 * @param uri
	 * @return 文件
	 */
	public File getBitmapFileFromDiskCache(String uri) {
		return globalConfig.getBitmapCache().getBitmapFileFromDiskCache(uri);
	}

	/**
	 * 获取强/弱引用
	 * 
	 * @param uri
	 *            目标uri
	 * @param displayConfig
	 *            配置
	 * @return 强引用或弱引用的scaledBitmaps
	 */
	public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig displayConfig) {
		return globalConfig.getBitmapCache().getBitmapFromMemCache(uri, displayConfig);
	}

	/**
	 * 恢复所有加载线程
	 */
	public void resumeTasks() {
		// The flag is cleared before locking, then every kept task gets false and notifyAll wakes
		// any thread waiting on the lock.
		pauseTask = false;
		synchronized (pauseTaskLock) {
			setPause();
			pauseTaskLock.notifyAll();
		}
	}

	/**
	 * Keeps a new task and hands it the current pause state.
	 */
	private void keepTask(IPasueTaskListener task) {
		// Adding and notifying under the lock keeps a concurrent setPause from missing the new
		// task or overwriting its state out of order.
		synchronized (pauseTaskLock) {
			loadTasks.add(task);
			task.onPause(pauseTask);
		}
	}

	/**
	 * Hands the current pause state to every kept task.
	 */
	private void setPause() {
		// Iterates under the lock so keepTask cannot add to the set during the loop.
		synchronized (pauseTaskLock) {
			for (IPasueTaskListener task : loadTasks) {
				task.onPause(pauseTask);
			}
		}
	}

	/**
	 * 根据ImageView获取当前任务
	 * 
	 * @param imageView
	 * @return Task
	 */
	public static CompatibleAsyncTask getBitmapTaskFromImageView(ImageView imageView) {
		// Returns a task only while the view still shows the AsyncBitmapDrawable set by a load
		// here. It returns null for a null view, a cache hit set directly as a bitmap, or any
		// other drawable.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncBitmapDrawable) {
				final AsyncBitmapDrawable asyncBitmapDrawable = (AsyncBitmapDrawable) drawable;
				return asyncBitmapDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * 暂停所有加载线程
	 */
	public void pauseTasks() {
		// Unlike stopTasks, this does not call notifyAll.
		pauseTask = true;
		setPause();
	}

	/**
	 * 停止所有加载线程
	 */
	public void stopTasks() {
		// Sets the same pause flag as pauseTasks and additionally calls notifyAll on the lock,
		// waking any waiting thread so it sees the flag set to true.
		pauseTask = true;
		synchronized (pauseTaskLock) {
			setPause();
			pauseTaskLock.notifyAll();
		}
	}

	// 暂停加载本地资源
	public void pauseLoadLocalResource() {
		// Read by doSimpleLoad and doCombineLoad under pauseTaskLock; network display is
		// unaffected.
		pauseLoadLocalResource = true;
	}

	// 恢复加载本地资源
	public void resumeLoadLocalResource() {
		pauseLoadLocalResource = false;
	}

	/**
	 * 停止存放heap-tasks（当前页及其之后的页面）
	 * 
	 * @param position
	 *            当前页面position
	 */
	public static synchronized void cancelTasks(int position) {
		// Does nothing when position is 2 or less or the list is shorter than position; otherwise
		// removes entries from the tail down to index position and cancels each one not already
		// cancelled. For example, with size 6 and position 4, indexes 5 and 4 go and 4 entries
		// remain; with size 4 and position 4 nothing is removed.
		if (position > 2) {
			if (bitmapLoadTasks.size() >= position) {
				for (int i = bitmapLoadTasks.size() - 1; i >= position; i--) {
					CompatibleAsyncTask task = bitmapLoadTasks.remove(i);
					if (!task.isCancelled())
						task.cancel(true);
				}
			}
		}
	}

	public static synchronized void cancelTasksAll() {
		// Removing from the tail cancels every entry still in the list, skipping any already
		// cancelled.
		for (int i = bitmapLoadTasks.size() - 1; i >= 0; i--) {
			CompatibleAsyncTask task = bitmapLoadTasks.remove(i);
			if (!task.isCancelled())
				task.cancel(true);
		}
		bitmapLoadTasks.clear();
	}

	/**
	 * Lifecycle hooks: resume, pause and stop map to resumeTasks, pauseTasks and stopTasks.
	 */
	public void onResume() {
		resumeTasks();
	}

	public void onPause() {
		pauseTasks();
	}

	public void onStop() {
		stopTasks();
	}

	/**
	 * Clears only the memory cache; kept tasks, pause state and the disk cache are left as they
	 * are.
	 */
	public void onDestroy() {
		clearMemoryCache();
	}
}
