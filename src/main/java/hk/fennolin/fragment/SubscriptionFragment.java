/*
 * Shows a web page in MyWebView with its bottom layout hidden. loadUrl runs when the view is
 * created and again on onFramentDataUpdate: with a network it builds a URL from the device id and
 * the session and token stored under "setting" in shared preferences, and without one it loads a
 * blank page.
 */
package hk.fennolin.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.fennolin.R;
import hk.fennolin.customer.view.MyWebView;
import hk.fennolin.fragment.BaseFragment.NMGFragmentListener;

import nmg.util.NMGConfigHelper;
import nmg.util.NMGPublicData;

@SuppressLint("NewApi")
public class SubscriptionFragment extends BaseFragment implements NMGFragmentListener
{
	private MyWebView my_webview;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LayoutInflater lif = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lif.inflate(R.layout.fragment_subscribe, container, false);
		my_webview = (MyWebView) layout.findViewById(R.id.my_webview);
		my_webview.init();
		my_webview.setLayoutBottomVisiable(false);

		loadUrl();
		return layout;
	}

	private void loadUrl()
	{
		// A checkNetworkStatus result of 0 takes the blank-page branch; any other value loads the
		// remote page.
		if (onlinePermissionHelper.checkNetworkStatus() != 0)
		{
			// Session and token are read on every call, so a refresh through onFramentDataUpdate
			// picks up values saved after the view was created.
			final String device_session = (String) NMGConfigHelper.getSharePref(mContext, "setting",
			        "device_session_text", 1);
			final String userToekn = (String) NMGConfigHelper.getSharePref(mContext, "setting", "usertoekn_text", 1);
			final String url = String.format("https://api.emag.example/mapi/emag/index.php?&device_id=%s&device_session=%s&user_token=%s",
			        NMGPublicData.mDeviceUID, device_session, userToekn);
			my_webview.loadUrl(url);
		}
		else
		{
			// Loading about:blank replaces any page shown earlier, so a refresh while offline does
			// not keep the old page.
			my_webview.loadUrl("about:blank");
		}
	}

	@Override
	public void onFragmentResume()
	{
	}

	@Override
	public void onFramentDataUpdate()
	{
		loadUrl();
	}
}
