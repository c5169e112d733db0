/*
 * Paging details for a list: total count, page count, page size and current page. curpage starts
 * at 1, so a fresh object points at the first page while the other counts are 0.
 */
package hk.fennolin.model;

import java.io.Serializable;

public class PageInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public int total;
	public int pagecount;
	public int pagesize;
	public int curpage = 1;

	@Override
	public String toString() {
		return "PageInfo [total=" + total + ", pagecount=" + pagecount
				+ ", pagesize=" + pagesize + ", curpage=" + curpage + "]";
	}
	
}
