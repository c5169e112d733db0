/*
 * Fills a list of a book's bookmarks. Each row shows the title, the section, a numeric page name
 * and a thumbnail loaded from saveDir joined to the bookmark's thumbnail path. setEditable
 * switches the list into delete mode: every row shows its delete icon, rows stop being enabled for
 * clicks, and tapping the icon reports the bookmark and its position to the OnBookmarkDelListen. A
 * change to editable shows only when rows are bound again, so the list must be redrawn after it.
 */
package hk.fennolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.fennolin.R;
import hk.fennolin.model.BookmarkDB;

import java.util.List;

import x.bitmap.XBitmap;

public class BookmarkAdapter extends BaseAdapter {
	private String TAG = "BookmarkAdapter";

	private Context context;
	private List<BookmarkDB> bookmarks;
	private String saveDir;
	private XBitmap xBitmap; // 加载器
	private boolean editable = false;
	private OnBookmarkDelListen onBookmarkDelListen;

	public BookmarkAdapter(Context context, List<BookmarkDB> bookmarks,
			String saveDir,int mPosition) {
		this.bookmarks = bookmarks;
		this.context = context;
		this.saveDir = saveDir;
		// Thumbnails decode at a default maximum size of 50 by 50.
		xBitmap = XBitmap.getInstance4(context);
		xBitmap.configDefaultBitmapMaxWidth(50);
		xBitmap.configDefaultBitmapMaxHeight(50);
	}
	public void setOnBookmarkDelListen(OnBookmarkDelListen onBookmarkDelListen){
		this.onBookmarkDelListen = onBookmarkDelListen;
	}

	@Override
	public int getCount() {
		// Gives the same result as size(); the list itself must not be null.
		return (bookmarks.isEmpty()) ? 0 : bookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so row data must be read from the list itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BookmarkDB bookmark = bookmarks.get(position);
		HolderView holderView;
		// Rows are recycled: a row is inflated and its views cached in a HolderView tag only when
		// convertView is null.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_lvw_bookmark, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		if(editable){
			holderView.img_bookmark_del.setVisibility(View.VISIBLE);
		}else{
			holderView.img_bookmark_del.setVisibility(View.GONE);
		}
		
		// Joining with "" turns a null title or section into the text "null", so only an empty
		// string hides the view below.
		holderView.tvw_title.setText(bookmark.title + "");
		holderView.tvw_section.setText(bookmark.section + "");
		
		setTextVisibility(holderView.tvw_title);
		setTextVisibility(holderView.tvw_section);
		
		// "\\d*" also matches the empty string. A page name such as "12" is shown, while "A3" is
		// blanked.
		if(bookmark.page_name.matches("\\d*")){
			holderView.tvw_pagename.setText(bookmark.page_name + "");
		}else{
			holderView.tvw_pagename.setText("");
		}
		
		String img_path =(saveDir + bookmark.thumbnail);
		xBitmap.load(holderView.img_icon, img_path);

		// A new listener is attached on each bind so the callback gets this row's current bookmark
		// and position, not those of the row's earlier use.
		holderView.img_bookmark_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onBookmarkDelListen!=null){
					onBookmarkDelListen.onBookmarkDel(bookmark,position);
				}
			}
		});
		return convertView;
	}
	@Override
	public boolean isEnabled (int position){
		return !editable;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Hides a text view when its text is empty so the row collapses, and shows it otherwise,
	 * because a recycled row may come in either state.
	 */
	private void setTextVisibility(TextView view) {
		if (view.getText().toString().equals("")) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	class HolderView {
		ImageView img_icon,img_bookmark_del;
		TextView tvw_section, tvw_title,tvw_pagename;
		RelativeLayout layout;

		public HolderView(View convertView) {
			img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			img_bookmark_del = (ImageView) convertView.findViewById(R.id.img_bookmark_del);
			tvw_section = (TextView) convertView.findViewById(R.id.tvw_section);
			tvw_title = (TextView) convertView.findViewById(R.id.tvw_title);
			tvw_pagename = (TextView) convertView.findViewById(R.id.page_num);
			layout = (RelativeLayout) convertView.findViewById(R.id.layout);
		}

	}
	public interface OnBookmarkDelListen{
		void onBookmarkDel(BookmarkDB bookmark,int position);
	}
}
