/*
 * One table-of-contents entry with title, section, subtitle, icon, thumbnail and the page range it
 * covers by name and number. analysis turns a JSON array into a list in array order, returning an
 * empty list when Gson yields null or no items.
 */
package hk.fennolin.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Toc implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public String section;
	public String start_page_name;
	public String end_page_name;
	public int start_page_number;
	public int end_page_number;
	public String icon;
	public String thumbnail;
	public String subtitle;

	public static List<Toc> analysis(String json) {
		Gson g = new Gson();
		Toc[] tocArray = g.fromJson(json,
				Toc[].class);
		List<Toc> tocs = new ArrayList<Toc>();
		if (tocArray == null || tocArray.length == 0) {
			return tocs;
		}
		for(int i=0; i < tocArray.length; i++){
			tocs.add(tocArray[i]);
		}
		return tocs;
	}
}
