/*
 * Stores issues as ORMLite rows keyed by issue_id and keeps each row's download_status in step
 * with its books. PooledIssueDBList merges each fetched Issue onto its stored row or a new one and
 * attaches its BookDB list. It derives download_status from those books unless the issue id is
 * among DownloadManager.getAllDownloadIssueId(), then sets status to "0" on every row before
 * writing the merged rows, so rows missing from the fetched list end with status "0". onFirstOpen
 * turns unfinished issue downloads into PAUSE and unfinished book downloads into NOTHING. The
 * query helpers borrow a helper from OpenHelperManager when the given one is closed, and every
 * static writer is synchronized on the class, so no two of them run at once.
 */
package hk.fennolin.model;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import hk.fennolin.MyApplication;
import hk.fennolin.download.DownloadManager;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nmg.util.Logger;
import nmg.util.SQLiteHelperOrm;

/**
 * 期刊 (ormlite)
 */
@DatabaseTable
public class IssueDB implements Serializable{
	private static final long serialVersionUID = 1L;
    public static final String DOWNLOAD_SHAREDPREFERENCES = "download_sharedPreferences";

	
	
	@DatabaseField
	public String issue;// 期刊号
	/** 期刊ID*/
	@DatabaseField(id = true)
	public int issue_id;
	
	@DatabaseField
	public String date;
	
	@DatabaseField
	public String title;// 标题
	
	@DatabaseField
	public String free;

	@DatabaseField
	public String special;
	
	@DatabaseField
	public String download_size;
	
	@DatabaseField
	public String filesize;
	
	@DatabaseField
	public String cover_url;
	
	@DatabaseField
	public int cover_lastmodify;
	
	@DatabaseField
	public String permission;
	
	@DatabaseField
	public String description;
	
	@DatabaseField
	public String status;
	
	@DatabaseField
	public String product_id;

	@DatabaseField
	public int category;
	@DatabaseField
	public int list_order;
	
	/**
	 * New rows start at NOTHING; PooledIssueDBList relies on this when no stored row exists, so a
	 * brand-new issue with unfinished books falls to NOTHING rather than PAUSE.
	 */
	@DatabaseField
	public String download_status = DOWNLOAD_STATUS.NOTHING.getValue();
		
	/**
	 * Not annotated as a column, so the table does not store it; PooledIssueDBList fills it from
	 * BookDB.getBookDBList on each merge.
	 */
	public List<BookDB> bookDB;


	@Override
	public String toString() {
		// Prints at most the first 10 books, e.g. a 25-book issue shows books 0 to 9.
		return "IssueDB [issue=" + issue + ", issue_id=" + issue_id
				+ ", date=" + date + ", title=" + title + ", free=" + free
				+ ", special=" + special + ", download_size=" + download_size
				+ ", filesize=" + filesize + ", cover_url=" + cover_url
				+ ", cover_lastmodify=" + cover_lastmodify + ", permission="
				+ permission + ", description=" + description + ", status="
				+ status + ", product_id=" + product_id + ", category="
				+ category + ", list_order=" + list_order
				+ ", download_status=" + download_status + ", bookDB="
				+ (bookDB != null ? bookDB.subList(0, Math.min(bookDB.size(), 10)) : null) + "]";
	}
	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public int getIssue_id() {
		return issue_id;
	}

	public void setIssue_id(int issue_id) {
		this.issue_id = issue_id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFree() {
		return free;
	}

	public void setFree(String free) {
		this.free = free;
	}
	
	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getList_order() {
		return list_order;
	}

	public void setList_order(int list_order) {
		this.list_order = list_order;
	}


	public String getSpecial() {
		return special;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	

	public String getDownload_size() {
		return download_size;
	}

	public void setDownload_size(String download_size) {
		this.download_size = download_size;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public void setCover_lastmodify(int cover_lastmodify) {
		this.cover_lastmodify = cover_lastmodify;
	}

	/**
	 * Widens the stored int to long, while the setter still takes an int.
	 */
	public long getCover_lastmodify() {
		return cover_lastmodify;
	}
	
	public List<BookDB> getBookDB() {
		return bookDB;
	}

	public void setBookDB(List<BookDB> bookDB) {
		this.bookDB = bookDB;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getDownload_status() {
		return download_status;
	}

	public void setDownload_status(String download_status) {
		this.download_status = download_status;
	}

	/**
	 * 启动时把未完成的期刊下载设为暂停，未完成的书本下载重置
	 */
	public static synchronized void onFirstOpen(SQLiteHelperOrm helperOrm) {
		long time = System.currentTimeMillis();
		// The interrupted states DOWNLOADING, PAUSE and WAIT all become PAUSE, written one column
		// per issue; a null result from a failed query skips this step.
		List<IssueDB> temp_issueDBs = queryByLibrary(helperOrm, "download_status",DOWNLOAD_STATUS.DOWNLOADING.getValue(),DOWNLOAD_STATUS.PAUSE.getValue(),DOWNLOAD_STATUS.WAIT.getValue());
		Dao<IssueDB, Integer> issueDao = helperOrm.getIssueDBDao();
		if (temp_issueDBs != null) {
			for (IssueDB issueDB : temp_issueDBs) {
					issueDB.download_status = DOWNLOAD_STATUS.PAUSE.getValue();
					updateIssueDBDownloadStatus(issueDB, issueDao);
	
			}
		}
		Dao<BookDB, Integer> bookDao =helperOrm.getBookDBDao();
		List<BookDB> temp_bookDBs = null;
		try {
			// Books caught in the same three states drop back to NOTHING; if this query throws,
			// the list stays null and no book changes.
			temp_bookDBs = bookDao.queryBuilder().where().in("download_status", DOWNLOAD_STATUS.DOWNLOADING.getValue(),
					DOWNLOAD_STATUS.PAUSE.getValue(), DOWNLOAD_STATUS.WAIT.getValue()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(temp_bookDBs != null){
			for(BookDB bookDB : temp_bookDBs){
				bookDB.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
				BookDB.updateBookDBDownloadStatus(bookDB, bookDao);
			}
		}
		

		long time1 = System.currentTimeMillis();
		Logger.i("IssueDB", "第一次更新状态耗时="+(time1-time));
	}

	public static synchronized void PooledIssueDBList(List<Issue> issues,
			SQLiteHelperOrm helperOrm) {
		long time = System.currentTimeMillis();
		Logger.i("getIssueDBList", System.currentTimeMillis() + "");

		// Issue ids for which DownloadManager holds a download; these issues keep the
		// download_status of their stored row instead of a derived one, and the array is also
		// passed to BookDB.getBookDBList.
		int[] issueIds = DownloadManager.getAllDownloadIssueId();
		List<IssueDB> issueDBs = new ArrayList<IssueDB>();
		Dao<IssueDB, Integer> dao = helperOrm.getIssueDBDao();
		for (Issue issue : issues) {
			IssueDB item = null;
			try {
				// A missing row, or an SQLException, leaves item null, so a fresh IssueDB with
				// download_status NOTHING takes its place.
				item = dao.queryForId(issue.issue_id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (item == null) {
				item = new IssueDB();
			}
			// Every fetched field overwrites the stored one; download_status is the only stored
			// column the merge keeps from the old row.
			item.issue_id = issue.issue_id;
			item.issue = issue.issue;
			item.date = issue.date;
			item.title = issue.title;
			item.free = issue.free;
			item.special = issue.special;
			item.free = issue.free;
			item.download_size = issue.download_size;
			item.filesize = issue.filesize;
			item.cover_url = issue.cover_url;
			item.cover_lastmodify = issue.cover_lastmodify;
			item.permission = issue.permission;
			item.description = issue.description;
			item.status = issue.status;
			item.product_id = issue.product_id;
			item.category = issue.category;
			item.list_order = issue.list_order;
			item.bookDB = BookDB.getBookDBList(issue.book, helperOrm, issueIds);
			boolean isUpdateStatus = true; // 是否需要去查询状态
			for (int i = 0; i < issueIds.length; i++) {
				if(issueIds[i] == issue.issue_id){
					isUpdateStatus = false;
					break;
				}
			}
			if(isUpdateStatus){
				Logger.i("issueDB","更新期刊状态="+issue.issue_id+"   " + issue.title);
				int updateCount = 0;
				int completeCount = 0;
				final int length = item.bookDB.size();
				for (int i = 0; i < length; i++) {
					BookDB bookDB = item.bookDB.get(i);
					if (bookDB.download_status.equals(DOWNLOAD_STATUS.COMPLETED
							.getValue())) {
						completeCount++;
						if (bookDB.isupdate) {
							updateCount++;
						}
					}
				}
				// Example: 3 books all COMPLETED with one flagged isupdate gives UPDATE, and with
				// none flagged gives COMPLETED; 2 of 3 completed keeps PAUSE if the row was
				// DOWNLOADING, WAIT or PAUSE, else NOTHING. An issue with no books takes the else
				// branch.
				if (completeCount == length && length != 0) {
					item.download_status = DOWNLOAD_STATUS.COMPLETED.getValue();
					if (updateCount >= 1) {
						item.download_status = DOWNLOAD_STATUS.UPDATE.getValue();
					}
				} else {
					if (item.download_status.equals(DOWNLOAD_STATUS.DOWNLOADING
							.getValue())
							|| item.download_status.equals(DOWNLOAD_STATUS.WAIT
									.getValue())
							|| item.download_status.equals(DOWNLOAD_STATUS.PAUSE
									.getValue())) {
						item.download_status = DOWNLOAD_STATUS.PAUSE.getValue();
					} else {
						item.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
					}

				}
			}
			Logger.i("issueDB","download_status="+item.download_status);
			issueDBs.add(item);
		}
		// The blanket reset must come before insertOrUpdate, otherwise it would overwrite the
		// fetched status of the rows just merged.
		updateIssueDBStatue(dao);
		insertOrUpdate(issueDBs, dao);
		long time2 = System.currentTimeMillis();
		Logger.i("PooledIssueDBList","合并耗时毫秒="+(time2-time));
	}

	/**
	 * No where clause, so every row's status becomes "0"; an SQLException is only printed.
	 */
	public static synchronized void updateIssueDBStatue(
			Dao<IssueDB, Integer> dao) {
		UpdateBuilder<IssueDB, Integer> d;
		try {
			d = dao.updateBuilder();
			d.updateColumnValue("status", "0");
			d.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Touches only the download_status column of the row whose issue_id matches; returns the
	 * changed row count, 0 if no row matches, or -1 when an SQLException occurs.
	 */
	public static synchronized int updateIssueDBDownloadStatus(IssueDB issueDB,
			Dao<IssueDB, Integer> dao) {
		UpdateBuilder<IssueDB, Integer> d;
		int update =-1;
		try {
			d = dao.updateBuilder();
			d.where().eq("issue_id", issueDB.issue_id);
			d.updateColumnValue("download_status",
					issueDB.download_status);
			 update = d.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return update;

	}

	/**
	 * Rewrites every column of the row matching issueDB's id; failures are only printed.
	 */
	public static synchronized void updateIssueDB(IssueDB issueDB, Dao<IssueDB, Integer> dao) {
		try {
			dao.update(issueDB);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * createOrUpdate inserts when no row has the id and updates it otherwise; the try wraps the
	 * whole loop, so one SQLException stops the writes of all later rows.
	 */
	public static synchronized void insertOrUpdate(List<IssueDB> issueDBs, Dao<IssueDB, Integer> dao) {

		try {
			for (IssueDB issueDB : issueDBs) {
					dao.createOrUpdate(issueDB);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按指定列的取值查询期刊，按 list_order 降序；调用 SQLiteHelperOrm.close();后 自动创建一个新的连接
	 */
	public static List<IssueDB> queryByLibrary(SQLiteHelperOrm helperOrm,
			String columnName, String... objects) {
		// When the caller's helper is closed, a helper is borrowed from OpenHelperManager and
		// released after the query; an open helper is used as is and never released here.
		SQLiteHelperOrm orm;
		if (!helperOrm.isOpen()) {
			orm = OpenHelperManager.getHelper(MyApplication.instance, SQLiteHelperOrm.class);
		} else {
			orm = helperOrm;
		}
		Dao<IssueDB, Integer> dao = orm.getIssueDBDao();
		List<IssueDB> issueDBs = null;
		try {
			// Matches rows whose column value equals any of objects, highest list_order first;
			// issueDBs stays null if the query throws.
			issueDBs = dao.queryBuilder().orderBy("list_order", false).where()
					.in(columnName, objects).query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (orm != helperOrm) {
			OpenHelperManager.releaseHelper();
		}
		return issueDBs;
	}
	
	/**
	 * Returns issues with the given special value and status "1" or "2", or null if the query
	 * throws.
	 */
	public static List<IssueDB> queryBySpecial(SQLiteHelperOrm helperOrm, String specialValue) {
		SQLiteHelperOrm orm;
		if (!helperOrm.isOpen()) {
			orm = OpenHelperManager.getHelper(MyApplication.instance, SQLiteHelperOrm.class);
		} else {
			orm = helperOrm;
		}
		Dao<IssueDB, Integer> dao = orm.getIssueDBDao();
		List<IssueDB> issueDBs = null;
		try {
			issueDBs = dao.queryBuilder().orderBy("list_order", false).where()
					.eq("special", specialValue).and()
					.in("status", "1","2").query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (orm != helperOrm) {
			OpenHelperManager.releaseHelper();
		}
		if (null != issueDBs) {
			// Sorts by free descending as strings, e.g. "1" before "0"; Collections.sort is
			// stable, so issues with equal free keep their list_order descending order.
			Comparator<IssueDB> comparator = new Comparator<IssueDB>(){
			    public int compare(IssueDB i1, IssueDB i2) {
			    	return i2.free.compareTo(i1.free);
			    }
			};
			Collections.sort(issueDBs, comparator);
		}
		
		return issueDBs;
	}

}
