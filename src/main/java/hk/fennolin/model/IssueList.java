/*
 * Holds one page of fetched Issue records with its paging details; the constructor sets both
 * fields to empty objects.
 */
package hk.fennolin.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IssueList implements Serializable{
	private static final long serialVersionUID = 1L;
	public List<Issue> data;
	public PageInfo pageinfo;
	public IssueList() {
		data = new ArrayList<Issue>();
		pageinfo = new PageInfo();
	}
}
