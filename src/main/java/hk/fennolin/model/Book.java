/*
 * Plain data holder for one book as read from the JSON feed; BookDB.getBookDBList copies its
 * fields into a stored BookDB row.
 */
package hk.fennolin.model;

import java.io.Serializable;

/**
 * Model parsed from the JSON to describe each Book
 */
public class Book implements Serializable {

	private static final long serialVersionUID = 1L;
	public int book_id;
	public int type;
	public String zoomable;
	public String orientation;
	public int number;
	public String thumbnail;
	public String toc;
	public String short_title;
	public String page_size;
	public String page_number_type;
	public int reader_style;
	public String encryption;
	public int cover_lastmodify;
	public int book_lastmodify;
	public String issue;
	public int issue_id;
	public String title;
	public String cover_url;
	/**
	 * Both URL fields arrive as arrays here and are joined into one comma-separated string by
	 * BookDB.formatToString.
	 */
	public String[] download_url;
	public String[] pdownload_url;
	public String offline_readable;
	public String flip;
}
