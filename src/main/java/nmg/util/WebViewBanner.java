/*
 * Shows a banner web page inside a WebView, kept hidden until the page's main image has been
 * found, downloaded and handed back to the page. After the page loads, the client asks the page's
 * JavaScript for get_main_image() and get_auto_close(), through evaluateJavascript on KitKat and
 * later or through the JavaScript interface before that. The image is downloaded on a worker
 * thread, cached as a file and Base64 encoded. That thread then posts SET_IMAGE to the handler,
 * which shows the view, injects the image and may schedule CLOSE. Any missing value or failure
 * posts CLOSE instead, and the OnBannerAction listener hears about both outcomes.
 */
package nmg.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.fennolin.customer.view.HiliteView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebView that shows a banner page and fills in its main image.
 */
@SuppressLint("NewApi")
public class WebViewBanner extends WebView
{
	public static final String TAG="WebViewBanner";
	
	//used to handle the banner actions and open links
	private Context context;

	//reads the values returned by the page's JavaScript functions
	private SynchronousJavascriptInterface jsInterface;
	
	//Handle message
	public final int SET_IMAGE=103;
	/**
	 * Message codes for mHandler: SET_IMAGE carries the Base64 text in obj and the close delay in
	 * seconds in arg1, while CLOSE carries nothing.
	 */
	public final int CLOSE=104;

	//Callback on other class handle the show, close
	private OnBannerAction onBannerAction;

	//hold the result of the getting get_auto_close() method.
	private String close_timeJS;

	//hold the result of the getting get_main_image() method.
	private String imgJS_url;

	//hold the state of WebviewBanner
	private boolean isShow=false;

	/**
	 * Create the WebViewBanner
	 * @param context
	 */
	public WebViewBanner(Context context)
	{
		super(context);

		this.context = context;
	}

	public WebViewBanner(Context context,AttributeSet attrs)
	{
		super(context,attrs);

		this.context = context;
	}

	/**
	 * Initial the banner.
	 * @param ADWebUrl the url of the banner page
	 */
	public void initLoad(String ADWebUrl)
	{
		//invisible the webview
		setVisibility(View.GONE);
		
		//new the interface
		jsInterface = new SynchronousJavascriptInterface();
		
		//add the interface to webview
		addJavascriptInterface(jsInterface, jsInterface.getInterfaceName());
		
		getSettings().setSupportMultipleWindows(false);
		
		// JavaScript must be on, and the interface and client above must be set before loadUrl, so
		// that the page's functions can be read when onPageFinished fires.
		getSettings().setJavaScriptEnabled(true);
		
		// Cache-first mode reuses a stored copy of the banner page when there is one, even a stale
		// one, and goes to the network otherwise.
		getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		setBackgroundColor(Color.TRANSPARENT);

		// This later call replaces the style set a few lines above, so inside-overlay is the one
		// in effect.
		setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

		setFocusable(false);
		
		//set the webview client
		setWebViewClient(mViewClient);

		//load the banner page
		loadUrl(ADWebUrl);
	}
	
	/*
	 * Verify the text of close time is a non-zero INT value.
	 */
	public boolean isNumeric(String str)
	{
		boolean boo=false;

		if(str==null || str.equals("")){
			return boo;
		}

		// Allows an optional minus sign, then digits with no leading zero: "15" and "-3" pass, but
		// "0", "07", "1.5" and " 5" fail.
		Pattern pattern = Pattern.compile("^-?[1-9]\\d*$");

		Matcher isNum = pattern.matcher(str);

		if (isNum.matches())
		{
			boo=true;
		}

		return boo;
	}

	/**
	 * Set listener for the banner,on banner action on callback.
	 * @param onBannerAction
	 */
	public void setOnBannerAction(OnBannerAction onBannerAction) 
	{
		this.onBannerAction = onBannerAction;
	}
	
	/**
	 * check the banner is display.
	 * @return
	 */
	public boolean isShow()
	{
		return this.isShow;
	}

	/*
	 * Callback to the outside
	 */	
	public interface OnBannerAction
	{
		public void onAdAvailableBlock();
		public void onAdCloseBlock();
	}
	
	/**
	 * Built with the looper of the thread that creates the view, so messages from the download
	 * thread and the delayed CLOSE both run on that thread, where the view may be changed.
	 */
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch(msg.what)
			{
				case SET_IMAGE:

					//change the state to true when the banner is display
					isShow=true;

					String raw_image_string_64=msg.obj.toString();

					int auto_close=msg.arg1;

					// The delay is in seconds: an arg1 of 5 posts CLOSE after 5000 ms. Zero or a
					// negative value schedules nothing, so the banner stays until CLOSE arrives
					// some other way.
					if(auto_close>=0){
						if(auto_close==0){
							//Nothing to do
						}else{
							if(auto_close>0){
								mHandler.sendEmptyMessageDelayed(CLOSE,auto_close*1000);
							}
						}
					}

					//visible the webview
					setVisibility(View.VISIBLE);
					
					// Passes the image to the page's set_main_image() as a JPEG data URI built
					// from the Base64 text.
					loadUrl("javascript:set_main_image('data:image/jpg;base64,"+raw_image_string_64+"')");

					if(onBannerAction!=null)
						onBannerAction.onAdAvailableBlock();
					
					break;
				case CLOSE:

					//gone the webview
					setVisibility(View.GONE);
					isShow=false;

					if(onBannerAction!=null)
						onBannerAction.onAdCloseBlock();

					break;
			}
		}
	};
	
	private WebViewClient mViewClient=new WebViewClient(){

		@Override
		public void onPageFinished(WebView view, String url)
		{

	        // When external storage is not mounted, the banner is closed without reading the page.
	        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	        {
	        	mHandler.sendEmptyMessage(CLOSE);
	        }
	        else
	        {	
	        	// evaluateJavascript exists only from KitKat on, so older releases read the values
	        	// through the JavaScript interface instead.
	        	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
	        	{
	        		doWebiVewContent(view);
	        	}
	        	else
	        	{
	        		doNormalWebiViewContent(view);
	        	}
	        	
	        	super.onPageFinished(view, url);
	        }
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String BANNER_URL_PREFIX1="website://";
			String BANNER_URL_PREFIX2="image://";
			String BANNER_URL_PREFIX3="openwebsite://";
			
			if(url.startsWith(BANNER_URL_PREFIX1)){
				
				String openWebsiteurl=url.replaceFirst(BANNER_URL_PREFIX1, "http://");
				
				HiliteView.bannerAction(openWebsiteurl, context);
				
			}else if(url.startsWith(BANNER_URL_PREFIX2)){
				
				String openWebsiteurl=url.replaceFirst(BANNER_URL_PREFIX2, "http://");
				
				HiliteView.bannerAction(openWebsiteurl, context);
				
			}else if(url.startsWith(BANNER_URL_PREFIX3)){

				String openOutwebsiteurl=url.replaceFirst(BANNER_URL_PREFIX3, "http://");

				Uri uri=Uri.parse(openOutwebsiteurl);
				
				Intent intent=new Intent(Intent.ACTION_VIEW,uri);
				
				context.startActivity(intent);
				
			}else{
				HiliteView.bannerAction(url, context);
			}
			
			// Every tapped link reports a close to the listener, but this path neither hides the
			// view nor clears isShow.
			if(onBannerAction!=null)
				onBannerAction.onAdCloseBlock();
			
			// Returning true stops the WebView from navigating itself, so the banner page stays
			// loaded.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	/**
	 * 通过JavaScript接口读取页面的图片地址和自动关闭时间。
	 * @param view
	 */
	private void doNormalWebiViewContent(WebView view){
		
		String imgJS=jsInterface.getJSValue(view,"get_main_image()").trim();
    	
    	if(imgJS==null || imgJS.equals("")){
    		
    		/* Image no exist,so must be close the webview */

			mHandler.sendEmptyMessage(CLOSE);

			return;
    	}else{
    		
    		// The close time is fetched only after an image address has been found.
    		String closeJS=jsInterface.getJSValue(view,"get_auto_close()");
    		
    		/* If the image is exist,so load the image on the webview */
    		if(!isNumeric(closeJS)){

				mHandler.sendEmptyMessage(CLOSE);
			}else{

				// Safe to parse here because isNumeric has just accepted the text.
				int auto_close=Integer.valueOf(closeJS);

				downloadImageResource(imgJS, auto_close).start();
			}
    	}
	}
	
	/**
	 * 通过KITKAT的专门方法实现JavaScript对webview的接口使用。
	 * @param webView
	 */
	private void doWebiVewContent(WebView webView)
	{
		String imgJS=getJavaScriptFunction("get_main_image()");
    	final String closeJS=getJavaScriptFunction("get_auto_close()");
    	
    	// The calls are nested so that the close time is asked for only once the image address has
    	// come back. Both callbacks run later, after this method has returned.
    	webView.evaluateJavascript(imgJS, new ValueCallback<String>(){

			@Override
			public void onReceiveValue(String value) 
			{
				imgJS_url=value;
				
				// evaluateJavascript returns JSON, so a string comes back in quotes, for example
				// "\"a.jpg\"". Stripping them leaves a.jpg, and an empty result becomes "".
				if(imgJS_url!=null)
					imgJS_url=imgJS_url.replaceAll("\"", "");
				
				if(imgJS_url==null || imgJS_url.equals(""))
				{	
					/* Image no exist,so must be close the webview */
					mHandler.sendEmptyMessage(CLOSE);
					
				}else{
					
					webView.evaluateJavascript(closeJS, new ValueCallback<String>(){

						@Override
						public void onReceiveValue(String value) {
							
							close_timeJS=value;
							
							// A close time that is missing, zero or not an integer closes the
							// banner without showing it.
							if(!isNumeric(close_timeJS))
							{
								mHandler.sendEmptyMessage(CLOSE);
								
							}else{
								
								int auto_close=Integer.valueOf(close_timeJS);

								downloadImageResource(imgJS_url, auto_close).start();
							}
						}});
				}
				
			}});
	}
	
	private String getJavaScriptFunction(String expression)
	{
		// For example, "get_main_image()" becomes "(function(){try{return
		// get_main_image();}catch(js_eval_err){return '';}})();". A missing page function
		// therefore yields an empty string, which closes the banner, instead of a script error.
		String code = "(function(){" + "try{" + "return " + expression + ";}"+ "catch(js_eval_err){return '';}" + "})();"; 
		
		return code;
	}

	/**
	 * Download the image to the local directory if it is not there yet,
	 * Base64 the bytes and send a message to the Handler to show the image on the webview.
	 */
	private Thread downloadImageResource(final String img,final int auto_close)
    {
    	return new Thread(new Runnable(){

			@Override
			public void run()
			{
				try
				{
					// Downloaded images are cached here and reused by file name on later loads.
					File fileDir=new File(NMGFileHelper.getImageDirDownloadPath());

                    if (!fileDir.exists())
                    {
                        fileDir.mkdirs();
                    }
                    
                    // Uses the text after the last slash as the file name, so an address ending in
                    // /banner/a.jpg is stored as a.jpg.
                    String filename=img.substring(img.lastIndexOf("/")+1); 
                    
                    File file = new File(fileDir, filename);
					
					// An existing file with the same name is taken as already downloaded, and no
					// request is made.
					if(!file.exists())
					{
						file.createNewFile();

                        // get a http URLConnection object
                        HttpURLConnection conn = NMGHttpHelper.getConn(img);

                        // A failed or cut download leaves no file behind, so the next load fetches
                        // the image again.
                        try (InputStream input = conn.getInputStream();
                                FileOutputStream fos = new FileOutputStream(file))
                        {
                            byte[] buffer = new byte[1024];

                            int len = 0;

                            while ((len = input.read(buffer)) != -1)
                            {
                                fos.write(buffer, 0, len);
                            }
                        }
                        catch (Exception e)
                        {
                            file.delete();
                            throw e;
                        }
                        finally
                        {
                            conn.disconnect();
                        }
					}
					
					byte[] bytes;
					try (FileInputStream fis=new FileInputStream(file))
					{
						// Reads the whole cached file into one array sized from available().
						bytes=new byte[fis.available()];

						fis.read(bytes, 0, bytes.length);
					}

					// The bytes are Base64 encoded so they can be carried as text inside the
					// javascript: URL.
					String raw_string=new String(Utility.base64Encode(bytes));
					
					Message msg=new Message();
					
					msg.what=SET_IMAGE;
					
					msg.obj=raw_string;

					msg.arg1=auto_close;
					
					mHandler.sendMessage(msg);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					
					// Any failure in the download or read closes the banner instead of leaving it
					// hidden and half set up.
					mHandler.sendEmptyMessage(CLOSE);
				}
			}});
    }
}
