/*
 * Shows, as a list, the issues whose download status is completed, downloading, paused, update or
 * wait, with a toggle button that puts the adapter into or out of edit mode. The issueDBs list is
 * handed to the adapter once in onCreateView, so every reload clears and refills that same list
 * and then notifies the adapter. showDeleteButton swaps the list and toggle for the empty-state
 * text when no issues remain, and the adapter is given a DeleteButtonListener that lets it re-run
 * that check. The host's onFragmentResume leaves edit mode and reloads from the database.
 */
package hk.fennolin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hk.fennolin.R;
import hk.fennolin.adapter.IssueLibraryGridAdapter;
import hk.fennolin.fragment.BaseFragment.NMGFragmentListener;
import hk.fennolin.model.DOWNLOAD_STATUS;
import hk.fennolin.model.IssueDB;

import java.util.ArrayList;
import java.util.List;

import nmg.util.Logger;
import nmg.util.NMGPublicData;

public class LibraryFragment extends BaseFragment implements OnClickListener, NMGFragmentListener
{
	private ListView list_issue;
	private TextView text_no_book, tvw_app_versions;
	/**
	 * Only cleared and refilled, never reassigned, because the adapter built in onCreateView keeps
	 * this same list reference.
	 */
	private List<IssueDB> issueDBs = new ArrayList<IssueDB>();
	private IssueLibraryGridAdapter adapter;
	private ImageView lib_btn;
	/**
	 * Edit mode flag: flipped by lib_btn, cleared by onFragmentResume, and it drives both the
	 * button icon and the adapter's editable state.
	 */
	private boolean isEdit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The views exist by this point, so the first load can safely set visibility on list_issue
		// and lib_btn inside showDeleteButton.
		updateListData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LayoutInflater lif = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lif.inflate(R.layout.fragment_library, container, false);
		adapter = new IssueLibraryGridAdapter(mContext, issueDBs, buttonListener);
		lib_btn = (ImageView) layout.findViewById(R.id.lib_btn);
		tvw_app_versions = (TextView) layout.findViewById(R.id.tvw_app_versions);
		tvw_app_versions.setText("版本 " + NMGPublicData.mAppVersion);
		text_no_book = (TextView) layout.findViewById(R.id.text_no_book);
		list_issue = (ListView) layout.findViewById(R.id.list_issue);
		list_issue.setAdapter(adapter);
		lib_btn.setOnClickListener(this);
		// isEdit outlives a recreated view, so the icon and the new adapter are set from it rather
		// than assumed off.
		checkoutLibBtnState();
		adapter.setEditalbe(isEdit);

		tvw_app_versions.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Toast.makeText(mContext, "2014-04-15", Toast.LENGTH_LONG).show();
			}
		});
		return layout;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The library is queried again, but the list is refilled only when the row count changed,
		// e.g. 3 shown against 4 now matching; a same-size change or an empty result keeps the
		// current rows.
		if (!isHidden() && helperOrm != null)
		{
			List<IssueDB> temp_issueDBs = IssueDB.queryByLibrary(helperOrm, "download_status", DOWNLOAD_STATUS.COMPLETED.getValue(),
			        DOWNLOAD_STATUS.DOWNLOADING.getValue(), DOWNLOAD_STATUS.PAUSE.getValue(), DOWNLOAD_STATUS.UPDATE.getValue(),
			        DOWNLOAD_STATUS.WAIT.getValue());
			if (temp_issueDBs != null && !temp_issueDBs.isEmpty())
			{
				if (temp_issueDBs.size() != issueDBs.size())
					updateListData(temp_issueDBs);
			}
		}
	}

	private void updateListData()
	{
		Logger.i("LibraryFragment", "updateListData");
		if (helperOrm != null)
		{
			issueDBs.clear();
			issueDBs.addAll(IssueDB.queryByLibrary(helperOrm, "download_status", DOWNLOAD_STATUS.COMPLETED.getValue(),
			        DOWNLOAD_STATUS.DOWNLOADING.getValue(), DOWNLOAD_STATUS.PAUSE.getValue(), DOWNLOAD_STATUS.UPDATE.getValue(),
			        DOWNLOAD_STATUS.WAIT.getValue()));
			showDeleteButton();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unlike the no-argument version, a null or empty list is ignored, so this path never switches
	 * the screen to the empty-state text.
	 */
	private void updateListData(List<IssueDB> issue)
	{
		if (issue != null && !issue.isEmpty())
		{
			issueDBs.clear();
			issueDBs.addAll(issue);
			showDeleteButton();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * With 0 issues the list and edit toggle are hidden and text_no_book shown, otherwise the
	 * reverse; INVISIBLE keeps the hidden views' layout space.
	 */
	private void showDeleteButton()
	{
		if (issueDBs.size() == 0)
		{
			list_issue.setVisibility(View.INVISIBLE);
			lib_btn.setVisibility(View.INVISIBLE);
			text_no_book.setVisibility(View.VISIBLE);
		}
		else
		{
			list_issue.setVisibility(View.VISIBLE);
			lib_btn.setVisibility(View.VISIBLE);
			text_no_book.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.lib_btn:
			// Each tap flips the mode, then the icon and the adapter are brought in line with the
			// new value.
			isEdit = !isEdit;
			checkoutLibBtnState();
			adapter.setEditalbe(isEdit);
			break;

		default:
			break;
		}
	}

	private void checkoutLibBtnState()
	{
		// Done icon while editing, delete icon otherwise.
		if (isEdit)
			lib_btn.setImageResource(R.drawable.lib_btn_done_selector);
		else
			lib_btn.setImageResource(R.drawable.lib_btn_del_selector);
	}

	@Override
	public void onFragmentResume()
	{
		// Returning to this page always starts out of edit mode, and the icon and adapter are
		// reset before the reload.
		isEdit = false;
		checkoutLibBtnState();
		adapter.setEditalbe(isEdit);
		updateListData();
	}

	@Override
	public void onFramentDataUpdate()
	{
	}

	/**
	 * Given to the adapter at construction so it can ask the fragment to re-run showDeleteButton.
	 */
	private DeleteButtonListener buttonListener = new DeleteButtonListener()
	{
		@Override
		public void updateButtonState()
		{
			showDeleteButton();
		}
	};

	public interface DeleteButtonListener
	{
		public void updateButtonState();
	}
}
