/*
 * Shows downloaded issues as a grid of rows, four cells per row, with the same row arithmetic and
 * size-from-screen-width layout as the issue grid. It adds an edit mode, toggled by setEditalbe,
 * which shows a delete button on each cell and disables cover taps. Confirming a delete stops the
 * issue's download through DownloadService, then resets the issue's and its books' download
 * records in the ORM database. It then drops the issue from the shared list, refreshes the grid,
 * notifies the fragment's button listener and deletes the issue's download folder. Tapping a cover
 * outside edit mode loads the issue's books and opens it through ActionHelper.
 */
package hk.fennolin.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import hk.fennolin.R;
import hk.fennolin.download.DownloadService;
import hk.fennolin.fragment.LibraryFragment;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.DOWNLOAD_STATUS;
import hk.fennolin.model.IssueDB;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import nmg.util.NMGFileHelper;
import nmg.util.SQLiteHelperOrm;
import nmg.util.UIUtil;

import x.bitmap.XBitmap;

public class IssueLibraryGridAdapter extends BaseAdapter {

	private final int COLUMN_COUNT = 4;// 每行显示个数
	private Context mContext;
	private List<IssueDB> issueDBs;
	private XBitmap xBitmap;
	private int IMAGE_WIDTH;
	private int IMAGE_WIDTH_INTERVAL;
	private SQLiteHelperOrm helperOrm;
	private int IMAGE_HEIGHT;
	private LibraryFragment.DeleteButtonListener mButtonListener;
	/**
	 * Read on every getView; setEditalbe changes it and redraws, so all visible cells switch mode
	 * together.
	 */
	private boolean mEditable = false;

	/**
	 * Four image widths plus three gaps sharing the remaining half width.
	 */
	private float IMAGE_WIDTH_INTERVAL_PERCENTAGE = 4.5f;

	public IssueLibraryGridAdapter(Context context, List<IssueDB> data, LibraryFragment.DeleteButtonListener buttonListener) {
		this.mContext = context;
		this.issueDBs = data;
		xBitmap = XBitmap.create(mContext);
		helperOrm = OpenHelperManager.getHelper(mContext, SQLiteHelperOrm.class);
		mButtonListener = buttonListener;
		// Worked example: if 900 px remain after the 40 dp margin, 900 / 4.5 gives an image width
		// of 200.
		IMAGE_WIDTH = (int) ((context.getResources().getDisplayMetrics().widthPixels - UIUtil.dip2px(context, 40)) / IMAGE_WIDTH_INTERVAL_PERCENTAGE);
		// With a width of 200, 200 * 0.5 / 3 = 33.3 truncates to 33 and the -1 gives a gap of 32.
		// The row then takes 800 + 96 = 896 px of the 900.
		IMAGE_WIDTH_INTERVAL = (int) (IMAGE_WIDTH * (IMAGE_WIDTH_INTERVAL_PERCENTAGE - 4) / 3) - 1;
		IMAGE_HEIGHT = (int) (IMAGE_WIDTH / 0.807692289352417);
	}

	@Override
	public int getCount() {
		// Row count as ceil(size / 4), e.g. 5 issues give 2 rows; a null list gives 0.
		return issueDBs != null ? issueDBs.size() % COLUMN_COUNT == 0 ? issueDBs.size() / COLUMN_COUNT : issueDBs.size() / COLUMN_COUNT + 1 : 0;
	}

	@Override
	public Object getItem(int position) {

		return issueDBs.get(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows themselves never take taps; clicks reach only the cover and delete views inside
		// each cell.
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_library_grid_row, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final int column;

		if (issueDBs.size() >= COLUMN_COUNT * (position + 1)) {
			column = COLUMN_COUNT;
		} else {
			// The last row gets the leftover cells, e.g. 5 issues leave row 1 with 5 - 4 = 1.
			column = issueDBs.size() - COLUMN_COUNT * position;
		}

		// Cells are rebuilt on every call, so the recycled row's old cells must go first.
		holder.layout_issue_row.removeAllViews();

		for (int i = 0; i < column; i++) {
			View view = View.inflate(mContext, R.layout.item_library_grid_issue, null);
			final SubHolder subHolder = new SubHolder(view);
			final IssueDB issue = issueDBs.get(position * COLUMN_COUNT + i);

			updateIssueIconState(subHolder, issue);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
			if (i + 1 != column) {
				params.rightMargin = IMAGE_WIDTH_INTERVAL;
			}

			if (mEditable) {
				subHolder.img_book_del.setVisibility(View.VISIBLE);
			} else {
				subHolder.img_book_del.setVisibility(View.GONE);
			}

			xBitmap.display(subHolder.img_issue, issue.cover_url, issue.cover_lastmodify);
			subHolder.img_book_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(mContext.getString(R.string.whether_del)).setPositiveButton(mContext.getString(R.string.delete), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try {
								// Loads the books now so that their records can be reset below.
								issue.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id", issue.issue_id).query();
							} catch (SQLException e) {
								e.printStackTrace();
							}

							// Asks DownloadService to stop this issue's download, using the type
							// code 4 and the issue id.
							Intent stopIntent = new Intent(mContext, DownloadService.class);
							stopIntent.putExtra("type", 4);
							stopIntent.putExtra("issue_id", issue.issue_id);
							mContext.startService(stopIntent);

							// 更新issume表状态
							issue.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
							IssueDB.updateIssueDB(issue, helperOrm.getIssueDBDao());

							// 更新book表状态
							for (BookDB bookdb : issue.bookDB) {
								bookdb.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
								bookdb.file_size = 0;
								bookdb.finished_size = 0;
								bookdb.percent = 0;
								bookdb.isupdate = false;
								BookDB.updateBookDB(bookdb, helperOrm.getBookDBDao());
							}

							// 删除表格行。
							issueDBs.remove(issue);
							notifyDataSetChanged();

							// 更新功能按钮状态
							mButtonListener.updateButtonState();

							// 删除文件
							NMGFileHelper.deleteFiles(NMGFileHelper.getFileDirDownloadPath() + issue.issue_id, true);
						}
					}).setNegativeButton(mContext.getString(R.string.cancel), null).create();

					builder.show();
				}
			});
			// In edit mode the cover is disabled so that a tap does not open the book while a
			// delete is being chosen.
			subHolder.img_issue.setEnabled(!mEditable);
			subHolder.img_issue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						issue.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id", issue.issue_id).query();
					} catch (SQLException e) {
						e.printStackTrace();
					}
					ActionHelper.openBook(issue, mContext);
				}
			});
			holder.layout_issue_row.addView(view, params);
		}

		return convertView;
	}

	/**
	 * Stores the mode and redraws, so each cell's delete button and cover state are set again in
	 * getView.
	 */
	public void setEditalbe(boolean editalbe) {
		this.mEditable = editalbe;
		notifyDataSetChanged();
	}

	private void updateIssueIconState(SubHolder subHolder, IssueDB issue) {
		// An update status always shows the update badge. Otherwise the new badge shows only for
		// an issue dated at most 7 days ago with no reading history; a date that cannot be parsed
		// leaves the icon as inflated.
		if (issue.download_status.equals(DOWNLOAD_STATUS.UPDATE.getValue())) {
			subHolder.img_issue_icon.setBackgroundResource(R.drawable.special_book_icon_update);
			subHolder.img_issue_icon.setVisibility(View.VISIBLE);
		} else {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				long diff = System.currentTimeMillis() - dateFormat.parse(issue.date).getTime();
				// Whole days by integer division, e.g. 7 days and 23 hours ago gives 7 and still
				// counts as new.
				long days = diff / (60 * 60 * 24 * 1000);// 计算相差天数

				if (days <= 7 && !checkBookHistory(issue)) {
					subHolder.img_issue_icon.setBackgroundResource(R.drawable.issue_book_icon_new);
					subHolder.img_issue_icon.setVisibility(View.VISIBLE);
				} else {
					subHolder.img_issue_icon.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true when any book of the issue has a history.json in its save directory. As a side
	 * effect it stores the queried books in issueDB.bookDB, keeping the old list if the query
	 * fails.
	 */
	private boolean checkBookHistory(IssueDB issueDB) {
		boolean result = false;

		try {
			// 查找对应的Book实体。
			issueDB.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id", issueDB.issue_id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (issueDB.bookDB != null) {
			for (BookDB bookDB : issueDB.bookDB) {
				File historyfile = new File(bookDB.save_dir + "/history.json");
				if (historyfile.exists()) {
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
		ImageView img_book_del;
		ImageView img_issue_icon;

		public SubHolder(View view) {
			img_issue = (ImageView) view.findViewById(R.id.img_issue);
			img_book_del = (ImageView) view.findViewById(R.id.img_book_del);
			img_issue_icon = (ImageView) view.findViewById(R.id.img_issue_icon);
		}
	}

}
