/*
 * Lays out issues as a grid made of list rows. Each row from getCount holds up to four issue
 * cells, which getView inflates afresh into the recycled row layout, sized from the screen width
 * measured once in the constructor. Each cell shows the cover through XBitmap, a free marker, and
 * an update or new badge chosen by updateIssueIconState. That badge choice calls checkBookHistory,
 * which looks up the issue's books in the ORM database and tests for a reading history file.
 * Tapping a cover reloads the issue and its books from the database before handing them to
 * ActionHelper.openBook.
 */
package hk.fennolin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import hk.fennolin.R;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.DOWNLOAD_STATUS;
import hk.fennolin.model.IssueDB;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import nmg.util.SQLiteHelperOrm;
import nmg.util.UIUtil;

import x.bitmap.XBitmap;

public class IssueGridAdapter extends BaseAdapter {

	private final int COLUMN_COUNT = 4;// 每行显示个数
	private final int COUNT = COLUMN_COUNT;
	private Context mContext;
	private List<IssueDB> data;
	private SQLiteHelperOrm helperOrm;
	
	private XBitmap xBitmap;
	private int IMAGE_WIDTH;
	private int IMAGE_WIDTH_INTERVAL;
	private int IMAGE_HEIGHT;
	
	/**
	 * Divisor for the usable width: four image widths plus three gaps that share the remaining 0.6
	 * of an image width.
	 */
	private float IMAGE_WIDTH_INTERVAL_PERCENTAGE = 4.6f;
	
	public IssueGridAdapter(Context context, List<IssueDB> data) {
		this.mContext = context;
		this.data = data;
		xBitmap = XBitmap.create(mContext);
		helperOrm=OpenHelperManager.getHelper(mContext, SQLiteHelperOrm.class);
		// Worked example: if the width left after the 32 dp margin is 920 px, then 920 / 4.6 gives
		// an image width of 200.
		IMAGE_WIDTH = (int) ((context.getResources().getDisplayMetrics().widthPixels-UIUtil.dip2px(context, 32))/IMAGE_WIDTH_INTERVAL_PERCENTAGE);
		// With a width of 200, 200 * 0.6 / 3 truncates to 39 under float rounding, and the +1
		// makes the gap 40. Four images and three gaps then fill exactly 800 + 120 = 920 px.
		IMAGE_WIDTH_INTERVAL = (int) (IMAGE_WIDTH*(IMAGE_WIDTH_INTERVAL_PERCENTAGE-4)/3)+1;
		// Height follows the width at a fixed ratio, e.g. a width of 200 gives a height of 247.
		IMAGE_HEIGHT = (int) (IMAGE_WIDTH/0.807692289352417);
	}

	@Override
	public int getCount() {
		// Counts rows, not issues, as ceil(size / 4). For example, 9 issues give 2 full rows plus
		// 1 partial row, so 3; a null list gives 0.
		return data != null ? data.size() % COUNT == 0 ? data.size() / COUNT : data.size() / COUNT + 1 : 0;
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_grid_row, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final int column;
		
		// Full rows take four cells and the last row takes the remainder, e.g. with 9 issues row 2
		// gets 9 - 8 = 1 cell.
		if (data.size() >= COUNT * (position + 1)) {
			column = COUNT;
		} else {
			column = data.size() - COUNT * position;
		}

		// A recycled row still holds its previous cells, so they are cleared before new ones are
		// added; without this, cells would pile up in the row.
		holder.layout_issue_row.removeAllViews();
		
		for (int i = 0; i < column; i++) {
			View view = View.inflate(mContext, R.layout.item_grid_issue, null);
			final SubHolder subHolder = new SubHolder(view);
			final IssueDB issue = data.get(position * COUNT + i);
			
			subHolder.img_issue.setBackgroundColor(Color.TRANSPARENT);
			updateIssueIconState(subHolder, issue);

			xBitmap.display(subHolder.img_issue, issue.cover_url,issue.cover_lastmodify);
			subHolder.img_issue.setPadding(0, 0, 0, 0);
			subHolder.img_issue.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reloads the issue by id so that openBook sees the current database record
					// with its books attached. A missing record or a query error makes the tap do
					// nothing.
					IssueDB temp_issueDB = null;
					try {
						temp_issueDB = helperOrm.getIssueDBDao().queryForId(issue.issue_id);
						if (temp_issueDB == null) {
							return;
						}
						temp_issueDB.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id", issue.issue_id).query();
					} catch (SQLException e) {
						e.printStackTrace();
						return;
					}
					ActionHelper.openBook(temp_issueDB, mContext); 
				}
			});
			
			LinearLayout.LayoutParams params_image = new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
			LinearLayout.LayoutParams params_layout = new LinearLayout.LayoutParams(IMAGE_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only cells before the last one in a row get the right gap, so a full row spans four
			// widths plus three gaps.
			if(i + 1 != column){
				params_layout.rightMargin = IMAGE_WIDTH_INTERVAL;
			}
			subHolder.img_issue.setLayoutParams(params_image);
			if(issue.free.equals("1")){
				subHolder.img_issue_free_icon.setVisibility(View.VISIBLE);
			}else{
				subHolder.img_issue_free_icon.setVisibility(View.INVISIBLE);
			}
			holder.layout_issue_row.addView(view,params_layout);
		}
		
		return convertView;
	}
	
	private void updateIssueIconState(SubHolder subHolder,IssueDB issue){
		// An update status always shows the update badge. Otherwise the new badge shows only for
		// an issue dated at most 7 days ago whose books have no reading history. If the date
		// cannot be parsed, the icon keeps its inflated default.
		if(issue.download_status.equals(DOWNLOAD_STATUS.UPDATE.getValue())){
			subHolder.img_issue_icon.setBackgroundResource(R.drawable.special_book_icon_update);
			subHolder.img_issue_icon.setVisibility(View.VISIBLE);
		}else{
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				long diff = System.currentTimeMillis() - dateFormat.parse(issue.date).getTime();        
			    // Whole days by integer division, e.g. 3 days and 20 hours ago gives 3. A future
			    // date gives a negative count, which also passes the check against 7.
			    long days = diff / ( 60 * 60 * 24 * 1000);//计算相差天数  
			    
				if(days <= 7 && !checkBookHistory(issue)){
					subHolder.img_issue_icon.setBackgroundResource(R.drawable.issue_book_icon_new);
					subHolder.img_issue_icon.setVisibility(View.VISIBLE);
				}else{
					subHolder.img_issue_icon.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true when any book of the issue has a history.json in its save directory. It also
	 * stores the queried books in issueDB.bookDB; on a query error it checks whatever list that
	 * field already held.
	 */
	private boolean checkBookHistory(IssueDB issueDB){
		boolean result = false;
		
		try {
			//查找对应的Book实体。
			issueDB.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id", issueDB.issue_id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		if(issueDB.bookDB != null){
			for (BookDB bookDB : issueDB.bookDB) {
				File historyfile=new File(bookDB.save_dir + "/history.json");
				if(historyfile.exists()){
					result = true;
					break;
				}
			}
		}
		return result;
	}

	class Holder {
		LinearLayout layout_issue_row;
		public Holder(View view) {
			layout_issue_row = (LinearLayout) view.findViewById(R.id.layout_issue_row);
		}
	}

	class SubHolder {
		ImageView img_issue;
		ImageView img_issue_icon;
		ImageView img_issue_free_icon;

		public SubHolder(View view) {
			img_issue = (ImageView) view.findViewById(R.id.img_issue);
			img_issue_icon = (ImageView) view.findViewById(R.id.img_issue_icon);
			img_issue_free_icon = (ImageView) view.findViewById(R.id.img_issue_free_icon);
		}
	}

}
