/*
 * Lists the issues returned by IssueDB.queryBySpecial with "0" through an IssueGridAdapter below a
 * HiliteView header. issueDBs is filled in onCreate, where the adapter is built on it, and is
 * refilled in place by loadNotify; onFramentDataUpdate always reloads, while onFragmentResume
 * reloads only when the list is empty. Highlight data is cached in mHiliteData and applied when
 * onCreateView creates the header.
 */
package hk.fennolin.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.fennolin.R;
import hk.fennolin.adapter.IssueGridAdapter;
import hk.fennolin.customer.view.HiliteView;
import hk.fennolin.customer.view.HiliteView.HiliteViewListener;
import hk.fennolin.fragment.BaseFragment.NMGFragmentListener;
import hk.fennolin.model.HiliteData;
import hk.fennolin.model.IssueDB;

import java.util.ArrayList;
import java.util.List;

public class WeeklyFragment extends BaseFragment implements NMGFragmentListener, HiliteViewListener
{
	private ListView list_issue;
	private HiliteView hiliteView;
	private HiliteData mHiliteData;
	private IssueGridAdapter issueGridAdapter;
	/**
	 * Shared with the adapter, so it is only cleared and refilled, never reassigned.
	 */
	private List<IssueDB> issueDBs = new ArrayList<IssueDB>();
	private final String TAG = "WeeklyFragment";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The adapter is created only when helperOrm is available; the resume and update callbacks
		// check it for null before reloading.
		if (helperOrm != null)
		{
			issueDBs.clear();
			issueDBs.addAll(IssueDB.queryBySpecial(helperOrm, "0"));
			issueGridAdapter = new IssueGridAdapter(mContext, issueDBs);
		}

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LayoutInflater lif = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lif.inflate(R.layout.fragment_weekly, container, false);
		hiliteView = new HiliteView(mContext);
		// Replays highlight data received before the header existed, filling it only if empty.
		if (mHiliteData != null)
			onHiliteViewChange(false, mHiliteData);
		list_issue = (ListView) layout.findViewById(R.id.list_issue);
		list_issue.addHeaderView(hiliteView);
		list_issue.setAdapter(issueGridAdapter);
		return layout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode = " + requestCode);
	}

	@Override
	public void onFragmentResume()
	{
		// Reloads only when nothing is shown yet, for example when the first query came back
		// empty; a non-empty list is left as is.
		if (issueGridAdapter != null && issueDBs.size() == 0)
		{
			loadNotify();
		}
	}

	@Override
	public void onHiliteViewChange(boolean change, HiliteData hiliteData)
	{
		if(hiliteData != null)
		{
			mHiliteData = hiliteData;
			if(hiliteView != null)
			{
				final boolean hasDataFlag = hiliteView.hasData();
				// change forces an overwrite; otherwise data is set only into a header that has
				// none.
				if(change || (!hasDataFlag))
				{
					hiliteView.setData(mHiliteData);
				}
			}
		}
	}

	@Override
	public void onFramentDataUpdate()
	{
		if (issueGridAdapter != null)
		{
			loadNotify();
		}
	}

	/**
	 * Clears and refills the shared list, then notifies; needs issueGridAdapter to be non-null
	 * whenever helperOrm is set.
	 */
	public void loadNotify()
	{
		if (helperOrm != null)
		{
			issueDBs.clear();
			issueDBs.addAll(IssueDB.queryBySpecial(helperOrm, "0"));
			issueGridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the header built in onCreateView; skipped when the view was never created.
		if (hiliteView != null)
			hiliteView.destory();
	}
}
