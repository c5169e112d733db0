/*
 * Stores one book per row in SQLite through ORMLite and merges freshly parsed Book records into
 * those rows. getBookDBList looks up each book's existing row and overwrites its catalogue fields.
 * It also derives save_dir and, for issues not in the given id list, works out download_status
 * from what is on disk. It then saves all rows with insertOrUpdate. The other static helpers
 * write, update or delete single rows through the Dao passed in. Every static method except
 * formatToString is synchronized on the class, so these database calls never run at the same time
 * on different threads.
 */
package hk.fennolin.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nmg.util.NMGFileHelper;
import nmg.util.SQLiteHelperOrm;

/**
 * There are the local database table of Book Info
 */

@DatabaseTable
public class BookDB implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primary key: queryForId, createOrUpdate, update and delete all find the row by this value.
	 */
	@DatabaseField(id = true)
	public int book_id;
	@DatabaseField
	public int type;
	@DatabaseField
	public String zoomable;
	@DatabaseField
	public String orientation;
	@DatabaseField
	public int number;
	@DatabaseField
	public String thumbnail;
	@DatabaseField
	public String toc;
	@DatabaseField
	public String short_title;
	@DatabaseField
	public String page_size;
	@DatabaseField
	public String page_number_type;
	@DatabaseField
	public int reader_style;
	@DatabaseField
	public String encryption;
	@DatabaseField
	public int cover_lastmodify;
	@DatabaseField
	public int book_lastmodify;
	@DatabaseField
	public String issue;
	@DatabaseField
	public int issue_id;
	@DatabaseField
	public String title;
	@DatabaseField
	public String cover_url;
	/**
	 * Holds Book.download_url joined by formatToString, so {"a","b"} is stored as "a,b".
	 */
	@DatabaseField
	public String download_url;
	@DatabaseField
	public String pdownload_url;
	@DatabaseField
	public String offline_readable;
	@DatabaseField
	public String flip;
	/**
	 * Folder for this book's files, rebuilt from issue_id and book_id on every getBookDBList call.
	 */
	@DatabaseField
	public String save_dir;
	/**
	 * Stores a DOWNLOAD_STATUS value as its string, so a new row starts as NOTHING until
	 * getBookDBList or updateBookDBDownloadStatus changes it.
	 */
	@DatabaseField
	public String download_status = DOWNLOAD_STATUS.NOTHING.getValue();
	@DatabaseField
	public int file_size;
	/**
	 * getBookDBList resets this to 0 when a completed book has a newer book_lastmodify, or when
	 * its folder is missing or empty.
	 */
	@DatabaseField
	public int finished_size;
	@DatabaseField
	public int percent;
	/**
	 * Set by getBookDBList when a completed book's incoming book_lastmodify is newer than the
	 * stored one; that method clears it only when the folder is missing or empty.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN) 
	public boolean isupdate;

	@Override
	public String toString() {
		return "BookDB [book_id=" + book_id + ", type=" + type + ", zoomable="
				+ zoomable + ", orientation=" + orientation + ", number="
				+ number + ", thumbnail=" + thumbnail + ", toc=" + toc
				+ ", short_title=" + short_title + ", page_size=" + page_size
				+ ", page_number_type=" + page_number_type
				+ ", reader_style=" + reader_style + ", encryption="
				+ encryption + ", cover_lastmodify=" + cover_lastmodify
				+ ", book_lastmodify=" + book_lastmodify + ", issue=" + issue
				+ ", issue_id=" + issue_id + ", title=" + title
				+ ", cover_url=" + cover_url + ", download_url="
				+ download_url + ", offline_readable="
				+ offline_readable + ", flip=" + flip
				+ ", save_dir=" + save_dir + ", download_status="
				+ download_status + ", file_size=" + file_size
				+ ", finished_size=" + finished_size + ", percent=" + percent
				+ ", isupdate=" + isupdate + "]";
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}


	public String getToc() {
		return toc;
	}

	public void setToc(String toc) {
		this.toc = toc;
	}

	public int getCover_lastmodify() {
		return cover_lastmodify;
	}

	public void setCover_lastmodify(int cover_lastmodify) {
		this.cover_lastmodify = cover_lastmodify;
	}

	public int getBook_lastmodify() {
		return book_lastmodify;
	}

	public void setBook_lastmodify(int book_lastmodify) {
		this.book_lastmodify = book_lastmodify;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getZoomable() {
		return zoomable;
	}

	public void setZoomable(String zoomable) {
		this.zoomable = zoomable;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getIssue_id() {
		return issue_id;
	}

	public void setIssue_id(int issue_id) {
		this.issue_id = issue_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public String getOffline_readable() {
		return offline_readable;
	}

	public void setOffline_readable(String offline_readable) {
		this.offline_readable = offline_readable;
	}


	public String getFlip() {
		return flip;
	}

	public void setFlip(String flip) {
		this.flip = flip;
	}

	public String getSave_dir() {
		return save_dir;
	}

	public void setSave_dir(String save_dir) {
		this.save_dir = save_dir;
	}

	public String getDownload_status() {
		return download_status;
	}

	public void setDownload_status(String download_status) {
		this.download_status = download_status;
	}
	
	public void setIsupdate(boolean isupdate) {
		this.isupdate = isupdate;
	}
	
	public boolean isIsupdate() {
		return this.isupdate;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public int getFile_size() {
		return file_size;
	}

	public void setFile_size(int file_size) {
		this.file_size = file_size;
	}

	public int getFinished_size() {
		return finished_size;
	}

	public String getShort_title() {
		return short_title;
	}

	public void setShort_title(String short_title) {
		this.short_title = short_title;
	}

	public String getPage_size() {
		return page_size;
	}

	public void setPage_size(String page_size) {
		this.page_size = page_size;
	}

	public String getPage_number_type() {
		return page_number_type;
	}

	public void setPage_number_type(String page_number_type) {
		this.page_number_type = page_number_type;
	}

	public int getReader_style() {
		return reader_style;
	}

	public void setReader_style(int reader_style) {
		this.reader_style = reader_style;
	}

	public String getEncryption() {
		return encryption;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public void setFinished_size(int finished_size) {
		this.finished_size = finished_size;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
	// ===========================================================
	// static function
	// -----------------------------------------------------------
	/**
	 * 
	 * This is to convert the list of book model to list of bookDB model
	 */
	public synchronized static List<BookDB> getBookDBList(List<Book> books, SQLiteHelperOrm helperOrm, int[] existIssueIds) {
		// The result keeps the order of books. Each entry is the stored row when one exists, else
		// a new row. Fields not copied below keep their stored values: file_size and percent
		// always, and for issues listed in existIssueIds also download_status, isupdate,
		// finished_size and book_lastmodify.
		List<BookDB> bookDBs = new ArrayList<BookDB>();

		Dao<BookDB, Integer> dao = helperOrm.getBookDBDao();
		for (Book book : books) {
			BookDB tmp = null;
			try {
				// A lookup failure is only printed; tmp stays null and a fresh row with status
				// NOTHING is used instead.
				tmp = dao.queryForId(book.book_id);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (tmp == null) {
				tmp = new BookDB();
			}

			tmp.book_id = book.book_id;
			tmp.type = book.type;
			tmp.zoomable = book.zoomable;
			tmp.orientation = book.orientation;
			tmp.number = book.number;
			tmp.thumbnail = book.thumbnail;
			tmp.toc = book.toc;
			tmp.short_title = book.short_title;
			tmp.page_number_type=book.page_number_type;
			tmp.page_size = book.page_size;
			tmp.encryption = book.encryption;
			tmp.reader_style = book.reader_style;
			tmp.cover_lastmodify = book.cover_lastmodify;
			tmp.issue = book.issue;
			tmp.issue_id = book.issue_id;
			tmp.title = book.title;
			tmp.cover_url = book.cover_url;
			tmp.offline_readable = book.offline_readable;
			tmp.flip = book.flip;
			tmp.download_url = formatToString(book.download_url);
			tmp.pdownload_url = formatToString(book.pdownload_url);
			// Example: issue_id 12 and book_id 34 give the download path followed by "12/book34/".
			tmp.save_dir = NMGFileHelper.getFileDirDownloadPath() + book.issue_id + "/" + "book" + book.book_id + "/";
			
			
			// Ends true only when book.issue_id is absent from existIssueIds; a matching id sets
			// it false and skips the disk check below.
			boolean isExist = true;
			for (int x=0;x<existIssueIds.length;x++) {
				
				if (existIssueIds[x] == book.issue_id) {
					isExist = false;
					break;
				}
				
			}
			
			// Status is only re-derived from disk for these books; for the others the stored
			// status fields and book_lastmodify stay as they were.
			if (isExist) {
				// if it exist 是否已下載
				File fileTest = new File(tmp.save_dir);
				// The folder counts as present only if it exists and holds at least one entry.
				if (fileTest.exists() && fileTest.listFiles().length > 0) {

					// The bookIsReady.json marker inside save_dir is what makes a download
					// COMPLETED; files without it give NOTHING, and isupdate and finished_size are
					// kept.
					File bookIsReady = new File(tmp.save_dir, "bookIsReady.json");
					if (bookIsReady.exists()) {
						tmp.download_status = DOWNLOAD_STATUS.COMPLETED.getValue();
						// Example: a stored 100 and an incoming 120 flag an update and reset
						// progress to 0; an incoming 100 or less changes neither.
						if (book.book_lastmodify > tmp.book_lastmodify) {
							tmp.isupdate = true;
							tmp.finished_size = 0;
						}
					} else {
						tmp.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
					}
				} else {
					// No folder, or an empty one, means nothing is downloaded, so status, update
					// flag and progress are all reset.
					tmp.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
					tmp.isupdate = false;
					tmp.finished_size = 0;
				}

				// Must stay after the comparison above; storing the new timestamp first would make
				// the comparison always false, and no update would ever be flagged.
				tmp.book_lastmodify = book.book_lastmodify;
			}
			bookDBs.add(tmp);

		}

		// All rows, new or existing, are written back in one pass before the list is returned.
		BookDB.insertOrUpdate(bookDBs, dao);

		return bookDBs;
	}
	// 將BookDB格式放到SQLite裡面
	public synchronized static void insertOrUpdate(
			List<BookDB> bookDBs, Dao<BookDB, Integer> dao) {

		// The loop sits inside the try, so the first SQLException is printed and the remaining
		// rows are not written.
		try {

			for (BookDB bookDB : bookDBs) {
				dao.createOrUpdate(bookDB);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	// 將單獨BookDB格式放到SQLite裡面
	public synchronized static void insertOrUpdate(
			BookDB bookDB, Dao<BookDB, Integer> dao) {

		try {

			// createOrUpdate inserts when no row has this book_id and updates the existing row
			// otherwise; errors are only printed.
			dao.createOrUpdate(bookDB);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	// 更新BookDB 資料
	public synchronized static void updateBookDB(
			BookDB bookDB, Dao<BookDB, Integer> dao) {

		try {

			// update only changes an existing row with this book_id and never inserts one; errors
			// are only printed.
			dao.update(bookDB);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	// 更新BookDB 資料 下載狀態
	public synchronized static int updateBookDBDownloadStatus(
			BookDB bookDB, Dao<BookDB, Integer> dao) {

		// Returns the number of rows changed: 1 when the book_id exists, 0 when it does not, and
		// -1 after a SQLException.
		int updateQty = 0;

		try {
			UpdateBuilder<BookDB, Integer> builder = dao.updateBuilder();

			// Matches this book only, by its primary key.
			builder.where().eq("book_id", bookDB.book_id);

			// Only the download_status column is written, so other fields changed on bookDB in
			// memory are not saved by this call.
			builder.updateColumnValue("download_status",
					bookDB.download_status);

			updateQty = builder.update();

		} catch (SQLException e) {
			e.printStackTrace();
			updateQty = -1;
		}

		return updateQty;

	}
	// 刪除BookDB 資料
	
	public synchronized static void deleteBookDB(
			BookDB bookDB, Dao<BookDB, Integer> dao) {
		try {
			// Removes the row matching bookDB's book_id; this method leaves the files under
			// save_dir alone.
			dao.delete(bookDB);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static String formatToString(String[] param) {
		// Joins with commas and no trailing comma: {"x","y","z"} gives "x,y,z", one element gives
		// just that element, and an empty array gives an empty string.
		String result = "";
		for (int i = 0; i < param.length; i++) {
			if (i == (param.length - 1)) {
				result = result + param[i];
			} else {
				result = result + param[i] + ",";
			}
		}

		return result;
	}
}
