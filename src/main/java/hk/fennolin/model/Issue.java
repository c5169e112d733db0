/*
 * Describes one issue from the parsed data, including its list of Book entries; toString prints
 * the main fields and at most the first ten books.
 */
package hk.fennolin.model;

import java.io.Serializable;
import java.util.List;

public class Issue implements Serializable {

	private static final long serialVersionUID = 1L;

	public int category;
	public String status;
	public String issue;
	public int issue_id;
	public String date;
	public String title;
	public int list_order;
	public String free;
	public String special;

	public String download_size;
	public String filesize;
	public String cover_url;
	public int cover_lastmodify;
	public String permission;
	public String description;
	public String product_id;

	public List<Book> book;

	@Override
	public String toString() {
		return "Issue [issue=" + issue + ", issue_id=" + issue_id + ", date="
				+ date + ", title=" + title + ", free=" + free + ", special="
				+ special + ", download_size=" + download_size + ", filesize="
				+ filesize + ", cover_url=" + cover_url + ", cover_lastmodify="
				+ cover_lastmodify + ", permission=" + permission
				+ ", description=" + description + ", status=" + status
				+ ", book=" + (book != null ? book.subList(0, Math.min(book.size(), 10)) : null) + "]";
	}

	

}
