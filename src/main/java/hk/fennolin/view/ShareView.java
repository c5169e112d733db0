/*
 * Share panel that inflates four buttons and, per button, sends the current Share item to one
 * social app or to an email chooser. The call order matters. setActivity must come first because
 * install and share use the activity. initView binds the buttons and setShare restyles them, so
 * initView must run before setShare. setShare must also run before any click, since the click
 * handlers read share and save_dir.
 */
package hk.fennolin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import hk.fennolin.DialogUtil;
import hk.fennolin.MyApplication;
import hk.fennolin.R;
import hk.fennolin.model.Share;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class ShareView extends RelativeLayout{
	private static final String TAG = "ShareView";
	
	public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
	public static final String PACKAGE_TWITTER = "com.twitter.android";
	public static final String PACKAGE_SINA = "com.sina.weibo";
	
	private Share share;
	private String save_dir;
	/**
	 * Install flags cached by setShare; they are not refreshed if an app is installed or removed
	 * later.
	 */
	private boolean is_share_facebook, is_share_twitter, is_share_sina;
	
	
	private Button bt_share_facebook, bt_share_twitter, bt_share_sina, bt_share_email;
	/**
	 * The listener shows a toast for an app that is not installed and never builds an intent for
	 * it. Email is always attempted.
	 */
	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_share_facebook:
				if (is_share_facebook) {
					share("com.facebook.katana");
				}else {
					DialogUtil.showToastMsg(activity, activity.getString(R.string.no_install_facebook), 0);
				}
				break;
			case R.id.bt_share_twitter:
				if (is_share_twitter) {
					share("com.twitter.android");
				}else {
					DialogUtil.showToastMsg(activity, activity.getString(R.string.no_install_twitter), 0);
				}
				
				break;
			case R.id.bt_share_sina:
				if (is_share_sina) {
					share("com.sina.weibo");
				}else {
					DialogUtil.showToastMsg(activity, activity.getString(R.string.no_install_sina), 0);
				}
				break;
			case R.id.bt_share_email:
				sendEmail();
				break;
			}
		}
	};
	private Activity activity;
	
	
	
	public ShareView(Context context) {
		this(context, null);
		
	}
	
	public ShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Only inflates the layout, so the button fields stay null until initView is called.
	 */
	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.share_view, this, true);
	}
	
	public void setShare(Share share, String save_dir) {
		this.share = share;
		this.save_dir = save_dir;
		// Each flag also picks the button background: a selector when the app is installed, a
		// fixed image when it is not.
		is_share_facebook = install(PACKAGE_FACEBOOK);
		is_share_twitter = install(PACKAGE_TWITTER);
		is_share_sina = install(PACKAGE_SINA);
		if (is_share_facebook) {
			bt_share_facebook.setBackgroundResource(R.drawable.bt_share_facebook1_selector);
		}else {
			bt_share_facebook.setBackgroundResource(R.drawable.reader_share_icon_01_c);
		}
		if (is_share_sina) {
			bt_share_sina.setBackgroundResource(R.drawable.bt_share_sina3_selector);
		}else {
			bt_share_sina.setBackgroundResource(R.drawable.reader_share_icon_03_c);
		}
		if (is_share_twitter) {
			bt_share_twitter.setBackgroundResource(R.drawable.bt_share_twitter2_selector);
		}else {
			bt_share_twitter.setBackgroundResource(R.drawable.reader_share_icon_02_c);
		}
	}
	
	public void initView() {
		bt_share_facebook = (Button) findViewById(R.id.bt_share_facebook);
		bt_share_twitter = (Button) findViewById(R.id.bt_share_twitter);
		bt_share_sina = (Button) findViewById(R.id.bt_share_sina);
		bt_share_email = (Button) findViewById(R.id.bt_share_email);
		bt_share_facebook.setOnClickListener(onClick);
		bt_share_twitter.setOnClickListener(onClick);
		bt_share_sina.setOnClickListener(onClick);
		bt_share_email.setOnClickListener(onClick);
	}
	
	/**
	 * PACKAGE must be one of the three package constants for the explicit target to be found.
	 */
	public void share(String PACKAGE){
		// With title "A", body "B" and url "U", the text is "#A#  B  U". The same string fills
		// text, subject and title.
		String text = "#"+share.getTitle()+"#  "+share.getBody() + "  "+ share.getAndroid_url();
		
		// save_dir and the photo name are joined with no separator, so save_dir must end with one.
		File file = new File(save_dir + share.getPhoto());
		Uri uri = Uri.fromFile(file);
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_SUBJECT, text);
		intent.putExtra(Intent.EXTRA_TITLE, text);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		
		// For this package only, the text is also put on the clipboard and a toast reports it.
		if(PACKAGE.equals(PACKAGE_FACEBOOK)){
			setClipboardText(text);
			DialogUtil.showToastMsg(MyApplication.instance, activity.getString(R.string.share_text_has_copy), 0);
		}
		
		ResolveInfo resolveinfo = null;
		List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		
		// The first activity in the matching package is used as the explicit target. If none is
		// found, nothing is started and no message is shown.
		for(ResolveInfo info:list){
			String pakname = info.activityInfo.applicationInfo.packageName;
			if(PACKAGE.equals(pakname)){
				resolveinfo = info;
				break;
			}
		}
		if(resolveinfo != null){
			intent.setClassName(PACKAGE, resolveinfo.activityInfo.name);
			activity.startActivity(intent);
		}
	}
	
	
	public void sendEmail(){
		String body = "#"+share.getTitle()+"#  "+share.getBody() + "  "+ share.getAndroid_url();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, share.getTitle());
		File file = new File(save_dir + share.getPhoto());
		Uri uri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("image/*");
		// The second setType replaces the first, so the chooser filters on message/rfc822.
		intent.setType("message/rfc822");
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.choose_email_client)));
	}
	
	private void setClipboardText(String text){
		// Below Honeycomb only the legacy android.text.ClipboardManager exists.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			android.text.ClipboardManager clip = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    		clip.setText(text);
		}else{
			android.content.ClipboardManager clip =  (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("text label", text);
			clip.setPrimaryClip(clipData);
		}
	}
	
	/**
	 * 判断应用是否已安装
	 * @param packageName
	 * @return
	 */
	public boolean install(String packageName){
		// getPackageInfo throws NameNotFoundException for a missing package, which leaves info
		// null and the result false.
		boolean install = false;
		PackageInfo info = null;
		try {
			
			info = activity.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
			e.printStackTrace();
		}
		if(info!=null){
			install = true;
		}
		return install;
	}
}
