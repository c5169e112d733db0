/*
 * Reading-position record that analysis parses from JSON with Gson: the index of the last page
 * read, and whether reading was vertical.
 */
package hk.fennolin.model;

import com.google.gson.Gson;

import java.io.Serializable;

public class HistoryJson  implements Serializable{
	
	private static final long serialVersionUID = -4124895712841L;
	
	public int LastReadingPageIndex;
	
	public boolean isVertical;

	public static HistoryJson analysis(String strJson){
		
		Gson gson = new Gson();
		
		HistoryJson history = gson.fromJson(strJson, HistoryJson.class);

		return history;
	}
}
