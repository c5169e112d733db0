/*
 * ORMLite row for one bookmark, where each annotated public field is a column. Rows point at their
 * book and issue by book_id and issue_id, without foreign-object fields. Each setter only assigns
 * its matching field.
 */
package hk.fennolin.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A bookmark on a page of a book: the page number, the page's labels and thumbnail, and when it
 * was added (seconds).
 */
@DatabaseTable
public class BookmarkDB implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays 0 until the row is created; ORMLite then writes the generated key back into this
	 * field.
	 */
	@DatabaseField(generatedId = true)
	public int _id;
	@DatabaseField
	public int book_id;
	@DatabaseField
	public int issue_id;
	@DatabaseField
	public int page;
	@DatabaseField
	public String section;
	@DatabaseField
	public String subtitle;
	@DatabaseField
	public String title;
	@DatabaseField
	public String thumbnail;
	@DatabaseField
	public String page_name;
	@DatabaseField
	public int addtime;

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public void setIssue_id(int issue_id) {
		this.issue_id = issue_id;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setPage_name(String page_name) {
		this.page_name = page_name;
	}

	public void setAddtime(int addtime) {
		this.addtime = addtime;
	}
}
