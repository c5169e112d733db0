/*
 * Builds a list of category numbers that have at least one issue with special 1, free 1 and status
 * 1 or 2, shown through an adapter below a HiliteView header. updateCategory rebuilds the
 * categorys list in place from helperOrm; the adapter is built on that same list in onCreate, and
 * onFramentDataUpdate rebuilds and notifies it. Highlight data that arrives before the view exists
 * is kept in mHiliteData and applied when onCreateView creates the header, which onDestroy
 * releases.
 */
package hk.fennolin.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.fennolin.R;
import hk.fennolin.adapter.IssueSpecailGridAdapter;
import hk.fennolin.customer.view.HiliteView;
import hk.fennolin.customer.view.HiliteView.HiliteViewListener;
import hk.fennolin.fragment.BaseFragment.NMGFragmentListener;
import hk.fennolin.model.HiliteData;
import hk.fennolin.model.IssueDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SpecialFragment  extends BaseFragment  implements NMGFragmentListener, HiliteViewListener
{
	private ListView list_issue;
	/**
	 * Category numbers shown by the adapter; refilled in place so the adapter created in onCreate
	 * keeps seeing the current values.
	 */
	private List<Integer> categorys = new ArrayList<Integer>();
	private IssueSpecailGridAdapter adapter;
	private HiliteView hiliteView;
	private HiliteData mHiliteData;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		updateCategory();
		adapter = new IssueSpecailGridAdapter(mContext, categorys);
	}
	
	private void updateCategory()
	{
		if (helperOrm != null)
		{
			categorys.clear();
			try 
			{
				// One query per category from 1 to 16; each category with any matching issue is
				// added as its own entry.
				for (int i = 1 ; i < 17; i++)
				{
					List<IssueDB> temps = helperOrm.getIssueDBDao().queryBuilder().where().eq("special", 1).and().eq("category", i).and().eq("free", 1).and().in("status", 1, 2).query();
					if (!temps.isEmpty())
						categorys.add(i);
				}
				// Categories 17 to 100 are merged into the single entry 100 when any of them
				// matches, and 101 is checked on its own; e.g. matches in 3, 20 and 45 give [3,
				// 100].
				List<IssueDB> others = helperOrm.getIssueDBDao().queryBuilder().where().eq("special", 1).and().between("category", 17, 100).and().eq("free", 1).and().in("status", 1, 2).query();
				if (!others.isEmpty())
					categorys.add(100);
				List<IssueDB> other2 = helperOrm.getIssueDBDao().queryBuilder().where().eq("special", 1).and().eq("category", 101).and().eq("free", 1).and().in("status", 1, 2).query();
				if (!other2.isEmpty())
					categorys.add(101);
			} 
			catch (SQLException e) 
			{
				// A failed query leaves whatever categories were added before it in the list.
				e.printStackTrace();
			}
		    
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (!isHidden())
		{
			updateListData();
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		LayoutInflater lif = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = lif.inflate(R.layout.fragment_special, container, false);

		hiliteView = new HiliteView(mContext);
		// Replays highlight data that came in before this header existed; change is false, so it
		// only fills an empty header.
		if (mHiliteData != null)
			onHiliteViewChange(false, mHiliteData);
		list_issue = (ListView) layout.findViewById(R.id.list_issue);
		list_issue.addHeaderView(hiliteView);
		list_issue.setAdapter(adapter);
		return layout;
	}
	

	private void updateListData()
	{

	}

	@Override
	public void onFragmentResume() 
	{
		updateListData();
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
				// Overwrite the header only when the caller flags a change or the header has no
				// data yet; the data is cached either way.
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
		if (adapter != null)
		{
			// Guarded by the adapter check so an update before onCreate has run does nothing.
			updateCategory();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (hiliteView != null)
			hiliteView.destory();
	}

}
