/*
 * Holds one page of stored IssueDB records with its paging details; the constructor sets both
 * fields to empty objects.
 */
package hk.fennolin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IssueDBList implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<IssueDB> data;
	public PageInfo pageinfo;
	public IssueDBList() {
		data = new ArrayList<IssueDB>();
		pageinfo = new PageInfo();
	}
}
