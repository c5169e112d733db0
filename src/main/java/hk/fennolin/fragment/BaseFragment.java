/*
 * Fills three protected fields from the hosting activity in onCreate. Subclasses must call
 * super.onCreate before using them, and all three are null until then. MainFragmentActivity casts
 * every tab to the nested interface when it shows or refreshes it, so each tab must implement it.
 */
package hk.fennolin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import nmg.util.OnlinePermissionHelper;
import nmg.util.SQLiteHelperOrm;

/**
 * Base of the shelf tabs: the context, the database helper and the network helper, set before a
 * subclass's onCreate code runs.
 */
public class BaseFragment extends Fragment {
	protected android.content.Context mContext;
	protected SQLiteHelperOrm helperOrm;
	protected OnlinePermissionHelper onlinePermissionHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		helperOrm = OpenHelperManager.getHelper(mContext, SQLiteHelperOrm.class);
		onlinePermissionHelper = new OnlinePermissionHelper(mContext);
	}

	/**
	 * The main screen calls these: onFragmentResume when the tab is shown, onFramentDataUpdate
	 * after new data has been loaded.
	 */
	public interface NMGFragmentListener {
		void onFragmentResume();

		void onFramentDataUpdate();
	}
}
