/*
 * Main screen that builds the four shelf tabs once as hidden fragments and shows one at a time
 * through the toolbar. onCreate opens the dialogs and the database, reuses or adds fragments by
 * tag, and replays the cached highlight JSON. It then picks the starting tab and calls loadData.
 * Server results come back to onFinished, which saves session and token in the "setting"
 * preferences, hands highlight data to the weekly and special tabs, and asks every tab with a view
 * to refresh. Tab changes from broadcasts and intents are posted to the handler, which moves the
 * toolbar index.
 */
package hk.fennolin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.quatavia.customer.bottom.view.NMGToolBar;

import hk.fennolin.customer.view.HiliteView;
import hk.fennolin.fragment.BaseFragment.NMGFragmentListener;
import hk.fennolin.fragment.LibraryFragment;
import hk.fennolin.fragment.SpecialFragment;
import hk.fennolin.fragment.SubscriptionFragment;
import hk.fennolin.fragment.WeeklyFragment;
import hk.fennolin.model.DeviceSessionData;
import hk.fennolin.model.HiliteData;
import hk.fennolin.model.IssueDB;
import hk.fennolin.model.IssueDBList;
import hk.fennolin.model.IssueList;
import hk.fennolin.model.UserToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import nmg.model.GADB;
import nmg.util.DataLoadingTask;
import nmg.util.GAHelper;
import nmg.util.IJsonAdapter;
import nmg.util.NMGConfigHelper;
import nmg.util.NMGDataParser;
import nmg.util.NMGDeviceHelper;
import nmg.util.NMGNetworkHelper;
import nmg.util.NMGPublicData;
import nmg.util.SQLiteHelperOrm;
import nmg.util.WebViewBanner;

/**
 * 主界面：四个书架标签（周刊、特刊、书柜、订阅），启动时的对话框、数据库整理和服务器数据加载。
 */
public class MainFragmentActivity extends FragmentActivity implements NMGToolBar.OnNMGToolBarListener, IJsonAdapter,
		DialogManager.OnADLoadListener {
	public static final String TAG = "MainFragmentActivity";
	public static final String ISSUE_LIST_URL = "http://api.publisher.example/2013/osreader3/issue_list.php";
	public static final String HILITE_URL = "http://api.publisher.example/2013/osreader3/hilite.php";
	public static final String DEVICE_SESSION_URL = "http://api.publisher.example/2013/osreader3/device_session.php";
	public static final String USER_TOKEN_URL = "http://api.publisher.example/2013/osreader3/user_token.php";
	public static final String AD_URL = "http://api.publisher.example/2013/osreader3/ad.php";
	/**
	 * Fragment tags and analytics screen names, by tab index: 0 weekly, 1 special, 2 library, 3
	 * subscription, the tab the subscribe action opens.
	 */
	private static final String[] TAB_NAMES = { "Weekly", "Special", "Library", "Subscription" };

	private DialogManager dialogManager;
	private SQLiteHelperOrm helperOrm;
	private NMGToolBar toolBar;
	private WebViewBanner webViewBanner;
	/**
	 * Filled in onCreate in TAB_NAMES order, and the casts in onHiliteLoaded depend on slots 0 and
	 * 1 holding WeeklyFragment and SpecialFragment.
	 */
	private Fragment[] fragments = new Fragment[4];

	/**
	 * Created during construction, so it handles messages on the activity's thread even when
	 * changeTab is called from a callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NMGToolBar.CHANGE_TAB) {
				toolBar.changeToolBarIndex(msg.arg1);
			}
		}
	};

	/**
	 * Any highlight subscription broadcast switches to tab 3. It is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private BroadcastReceiver subscriptionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			changeTab(3);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NMGDeviceHelper.getAppInfo(this);
		dialogManager = new DialogManager(this);
		dialogManager.setOnADLoadListener(this);
		dialogManager.init();
		helperOrm = OpenHelperManager.getHelper(this, SQLiteHelperOrm.class);
		IssueDB.onFirstOpen(helperOrm);

		setContentView(R.layout.activity_main);
		toolBar = (NMGToolBar) findViewById(R.id.toolbar);
		webViewBanner = (WebViewBanner) findViewById(R.id.webview_banner);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// All four are built every time, but after a recreate the fragment manager already holds
		// the tagged ones and these new objects are dropped, so the container never gets duplicate
		// tabs.
		Fragment[] created = { new WeeklyFragment(), new SpecialFragment(), new LibraryFragment(), new SubscriptionFragment() };
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = fm.findFragmentByTag(TAB_NAMES[i]);
			if (fragments[i] == null) {
				fragments[i] = created[i];
				ft.add(R.id.layout_fragment, fragments[i], TAB_NAMES[i]);
			}
			// Every tab starts hidden, and the toolbar index set below decides which one shows.
			ft.hide(fragments[i]);
		}
		ft.commit();
		// Runs the transaction now so the fragments exist before the cached highlight data is
		// handed to them.
		fm.executePendingTransactions();

		// Type 1 returns null for a key never written. A cached highlight response is shown at
		// once with change false, before the network copy arrives.
		String hiliteJson = (String) NMGConfigHelper.getSharePref(this, "setting", "hilite_json_text", 1);
		if (!TextUtils.isEmpty(hiliteJson)) {
			try {
				onHiliteLoaded(false, NMGDataParser.getBody(hiliteJson, HiliteData.class));
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		registerReceiver(subscriptionReceiver, new IntentFilter(HiliteView.ACTION_HILITE_SUBSCRIPTION));
		toolBar.setOnNMGToolBarListener(this);
		// An intent whose "action" extra is "subscribe" starts on tab 3; anything else starts on
		// tab 0.
		toolBar.changeToolBarIndex(isSubscribe(getIntent()) ? 3 : 0);
		GAHelper.getInstance(this).submitData();
		loadData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this intent's extras.
		setIntent(intent);
		if (isSubscribe(intent)) {
			changeTab(3);
		}
		// Any non-null "update" extra reloads server data, and its value is never read.
		if (intent.getStringExtra("update") != null) {
			loadData();
		}
	}

	private static boolean isSubscribe(Intent intent) {
		return "subscribe".equals(intent.getStringExtra("action"));
	}

	private void changeTab(int index) {
		// arg1 carries the tab index, and the toolbar changes later when the handler runs, not
		// inside this call.
		handler.sendMessage(handler.obtainMessage(NMGToolBar.CHANGE_TAB, index, 0));
	}

	/** 从服务器加载设备会话、用户令牌、期刊列表和焦点图 */
	private void loadData() {
		// Without a network nothing is requested and the screen keeps its cached data.
		if (!NMGNetworkHelper.checkNet(this)) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// All four requests send the same device_id. They run independently, so their results
		// reach onFinished in any order.
		params.put("device_id", String.valueOf(NMGPublicData.mDeviceUID));
		new DataLoadingTask(this, DeviceSessionData.class).execute(DEVICE_SESSION_URL, params);
		new DataLoadingTask(this, UserToken.class).execute(USER_TOKEN_URL, params);
		new DataLoadingTask(this, IssueList.class, helperOrm).execute(ISSUE_LIST_URL, params);
		new DataLoadingTask(this, HiliteData.class, this).execute(HILITE_URL, params);
	}

	@Override
	public void onItemTouched(int index) {
		// Indexes outside 0 to 3 are ignored.
		if (index < 0 || index >= fragments.length) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			if (i == index) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
		}
		ft.commit();
		// Executing now means onFragmentResume runs with the tab already shown.
		getSupportFragmentManager().executePendingTransactions();
		((NMGFragmentListener) fragments[index]).onFragmentResume();
		// Each tab switch records a screen view named from TAB_NAMES, with an empty page.
		GADB gadb = new GADB();
		gadb.sname = TAB_NAMES[index];
		gadb.page = "";
		GAHelper.getInstance(this).saveData(gadb);
	}

	@Override
	public void onFinished(AsyncTask<?, ?, ?> task, Serializable result) {
		// MemberCenterActivity reads these same two keys to format its address.
		if (result instanceof DeviceSessionData) {
			NMGConfigHelper.setSharePref(this, "setting", "device_session_text", ((DeviceSessionData) result).data.device_session);
		} else if (result instanceof UserToken) {
			NMGConfigHelper.setSharePref(this, "setting", "usertoekn_text", ((UserToken) result).data.user_token);
		} else if (result instanceof HiliteData) {
			// Highlight data refreshes the weekly and special tabs only, then returns without the
			// general refresh.
			onHiliteLoaded(true, (HiliteData) result);
			return;
		} else if (!(result instanceof IssueDBList)) {
			return;
		}
		for (Fragment fragment : fragments) {
			// Tabs whose view has not been created yet are skipped.
			if (fragment.getView() != null) {
				((NMGFragmentListener) fragment).onFramentDataUpdate();
			}
		}
	}

	/**
	 * change is true for fresh server data and false when replaying the cached copy from
	 * preferences.
	 */
	private void onHiliteLoaded(boolean change, HiliteData hiliteData) {
		((WeeklyFragment) fragments[0]).onHiliteViewChange(change, hiliteData);
		((SpecialFragment) fragments[1]).onHiliteViewChange(change, hiliteData);
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onAdLoad() {
		// Closing the banner hides its view, and an available ad needs no action.
		webViewBanner.setOnBannerAction(new WebViewBanner.OnBannerAction() {
			@Override
			public void onAdAvailableBlock() {
			}

			@Override
			public void onAdCloseBlock() {
				webViewBanner.setVisibility(View.GONE);
			}
		});
		webViewBanner.initLoad(AD_URL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialogManager.onDestory();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(subscriptionReceiver);
	}
}
