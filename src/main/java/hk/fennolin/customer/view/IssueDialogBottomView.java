/*
 * Lays out every book of one issue as a view from DialogBookAdapter inside a single horizontal
 * row, and can refresh one entry in place. setData must come first, because it builds the adapter
 * that updateView and notifyDataSetChanged use.
 */
package hk.fennolin.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import hk.fennolin.adapter.DialogBookAdapter;
import hk.fennolin.model.IssueDB;

/**
 * The issue dialog's row of book covers with each book's download state. A tap on a finished
 * book opens it (DialogBookAdapter).
 */
public class IssueDialogBottomView extends HorizontalScrollView {
	private LinearLayout layout_books;
	private DialogBookAdapter adapter;
	private IssueDB issueDB;

	public IssueDialogBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Book views go into this inner layout because a HorizontalScrollView takes one direct
		// child.
		layout_books = new LinearLayout(context);
		addView(layout_books);
	}

	public void setData(IssueDB issueDB) {
		this.issueDB = issueDB;
		adapter = new DialogBookAdapter(getContext(), issueDB.bookDB);
		notifyDataSetChanged();
	}

	/** 更新单本书的状态 */
	public void updateView(int position) {
		// Child positions equal bookDB indexes because notifyDataSetChanged adds one view per
		// adapter item in order. A position with no view is ignored.
		View child = layout_books.getChildAt(position);
		if (child != null) {
			// Each item view must carry its HolderView as its tag for this cast to work.
			adapter.updateSingleItem(issueDB.bookDB.get(position), (DialogBookAdapter.HolderView) child.getTag(), position);
		}
	}

	public void notifyDataSetChanged() {
		// Rebuilds every view from scratch, passing null so no old view is reused.
		layout_books.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			layout_books.addView(adapter.getView(i, null, layout_books));
		}
	}
}
