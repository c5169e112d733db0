/*
 * Shows one local HTML page inside a MuPDF-based reader screen. onCreate builds a MuPDFCore from
 * the bundled blank.pdf and marks it as a single web-view page pointing at save_dir + content. It
 * then creates the reader view on that core and a TestPageWebView that loads the same file into
 * layout_reader. Links tapped in that page come back to mHandler as WEBVIEW_ACTION messages, and
 * numbered messages change the displayed page. onDestroy releases the core and both views.
 */
package hk.fennolin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.artifex.mupdfdemo.PageView;

import java.io.File;
import java.io.InputStream;

import nmg.util.NMGFileHelper;
import nmg.util.SynchronousJavascriptInterface;

public class TestMuPDFActivity extends Activity {
	private static final String				LOG_TAG					= "TestMuPDFActivity";
	private MuPDFCore						core;
	private MuPDFReaderView					mDocView;
	private RelativeLayout					layout_reader;
	private TestPageWebView								mWebView;
	/**
	 * Message code that TestPageWebView puts on every link it passes back to mHandler.
	 */
	public static final int WEBVIEW_ACTION =10002;
	private String save_dir;
	private String content;
	
	private MuPDFPageAdapter muPDFPageAdapter;
	/**
	 * Message code that cases 101, 102 and 104 remove from the handler queue before they act.
	 */
	private final int						DELAY_TOUCH				= 10001;
	private final int						DELAY_TOUCH_TIME		= 200;
	/**
	 * Reads /assets/blank.pdf from the classpath into a byte array and builds the core from it,
	 * also storing it in the core field. Any exception is printed and turned into a null result,
	 * which onCreate treats as a failure to open.
	 */
	private MuPDFCore openFile(String path) {
		byte[] buffer = null;

		try {
			InputStream is = getClass().getResourceAsStream("/assets/blank.pdf");
			buffer = NMGFileHelper.inputStream2bytes(is);
			core = new MuPDFCore(this, buffer);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return core;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.test_activity_mupdf_read);
		super.onCreate(savedInstanceState);
		// The two extras are joined with no separator, so save_dir must end with one: "/x/" +
		// "p.html" gives "/x/p.html".
		this.save_dir=this.getIntent().getStringExtra("save_dir");
		this.content=this.getIntent().getStringExtra("content");
		if (core == null) {
			core = openFile("file:///android_asset/blank.pdf");
		}
		// A null core means openFile failed, so the activity shows a toast and closes without
		// building any views.
		if (core == null) {
			DialogUtil.showToastMsg(MyApplication.instance, getString(R.string.open_fail), Toast.LENGTH_SHORT);
			finish();
		} else {
			// Same issue key that init passes to TestPageWebView, so both sides refer to issue
			// "123456".
			core.mIssue = "123456";
			// loadJSonWebView must run first, because init builds the reader view on the core that
			// it configures.
			loadJSonWebView();
			init();

		}
	}

	

	public void init() {
		layout_reader = (RelativeLayout) findViewById(R.id.layout_reader);
		// Reader view over the core whose callbacks reload or blank web-view pages as the layout
		// settles and unsettles.
		mDocView = new MuPDFReaderView(TestMuPDFActivity.this, core) {
            private boolean showButtonsDisabled;

            @Override
            protected void onTapMainDocArea() {
            	
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
            	return super.onDoubleTap(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
            	return super.onScroll(e1, e2, distanceX, distanceY);
            }

            // showButtonsDisabled is set here and cleared on the next ACTION_DOWN in onTouchEvent,
            // so a pinch suppresses it until the finger goes down again.
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                //Disable showing the buttons until next touch.
                showButtonsDisabled = true;
                return super.onScaleBegin(d);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    showButtonsDisabled = false;
                return super.onTouchEvent(event);
            }

            @Override
            protected void onChildSetup(int i, View v) {

            }

            // Moving to another page makes the view set up its children again.
            @Override
            protected void onMoveToChild(int i) {
                mDocView.resetupChildren();
            }

            @Override
            protected void onSettle(View v) {
                // When the layout has settled, reload a web view page
            	if(((PageView) v).isWebViewPage){
        				((PageView) v).reloadWebView();
            	
        				
        			}
            }

            @Override
            protected void onUnsettle(View v) {
                // When something changes making the previous settled view
                // no longer appropriate, remove HQ or blank the web view
                if(!((PageView) v).isWebViewPage){
                	 ((PageView) v).removeHq();
                }else{
                	((PageView) v).blankWebView();
                }
            

        	
               
            }

          
        };
        mDocView.setBackgroundColor(Color.BLACK);
        mDocView.setLinksEnabled(true);

        SynchronousJavascriptInterface js=new SynchronousJavascriptInterface();
        
        // Same path that loadJSonWebView gives the core, so both views point at one file.
        File toLoad = new File(save_dir+content);
		// Key parts "123456", 1 and 0 give the page key "123456.1_0". mHandler receives the links
		// tapped in the page.
		mWebView=new TestPageWebView(TestMuPDFActivity.this,"123456",1,0,mHandler);
		String url = Uri.fromFile(toLoad).toString();

		
		mWebView.loadUrl(url);
		// The web view goes into layout_reader; it is also removed from there in onDestroy.
		layout_reader.addView(mWebView);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Each resource is released only if it exists, then nulled, so a run where onCreate finished
	 * early is still handled.
	 */
	@Override
	public void onDestroy() {
		if (core != null) {
			core.onDestroy();
			core = null;
		}
		if (mDocView != null) {
			mDocView.destroyDrawingCache();
			mDocView = null;
		}
		if (layout_reader != null) {
			layout_reader.removeAllViews();
			layout_reader.destroyDrawingCache();
			layout_reader = null;
		}
		if (mWebView != null) {
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}


	

	/**
	 * Runs on the thread that created the activity and receives page and link messages from the
	 * web view.
	 */
	private Handler						mHandler				= new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case DELAY_TOUCH:
					break;
				// "page" is 1-based and the reader index is 0-based: "3" selects index 2. A
				// non-numeric value makes parseInt throw.
				case 101:
					removeMessages(DELAY_TOUCH);
					String page = msg.getData().getString("page");
					mDocView.setDisplayedViewIndex(Integer.parseInt(page) - 1);
					break;
				case 102:
					removeMessages(DELAY_TOUCH);
					String url = msg.getData().getString("url");
				
					url = "file://" + core.mSaveDir + core.mIssue + "." + core.mSubIssue + "/" + url;

					break;
				case 104:
					removeMessages(DELAY_TOUCH);
					break;
				case WEBVIEW_ACTION:
					
					String pageUrl = msg.obj.toString();
				
					if (pageUrl.startsWith("localvideo://")) {
						pageUrl = pageUrl.substring("localvideo://".length(), pageUrl.length()); 
						Intent intent = new Intent(Intent.ACTION_VIEW);
					}
					else if (pageUrl.startsWith("interaction://")) {
						
					}
					else if (pageUrl.startsWith("jump://")) {
						
					}
					else if (pageUrl.startsWith("openwin://")) {
						pageUrl = pageUrl.substring("openwin://".length(), pageUrl.length()); 
						
					}
					else if (pageUrl.startsWith("file://")){
						
						
					}
					
					
					

					break;
				default:
					break;
			}
		}
	};
	
	
	
	
	
	/**
	 * Sets up the core to show the single local page as a web view page.
	 */
	public void loadJSonWebView(){
		core.mSaveDir=save_dir;
		core.isWebViewPdf=true;
		core.isWebViewZip=true;
		core.isWebViewOnly=true;
		
			// A one-page set: result holds the file's URI and result1 holds flag 1 for that page,
			// and the count matches the arrays.
			int len =1;
			String[] result = new String[len];
			int[] result1 = new int[len];
			result1[0]=1;
			File toLoad = new File(save_dir+content);

			  result[0]=Uri.fromFile(toLoad).toString();
			 core.mWebViewPagesArray=result;
			 core.mWebViewPagesCount=len;
			 core.mWebViewPagesBoolArray=result1;
	
		
		
		

		
	}

}
