/*
 * Holds one content entry parsed from a JSON array with Gson, including its add-ons and a Nmgpub1
 * object; analysis turns a whole response into a list of these.
 */
package hk.fennolin.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentJson implements Serializable {

	private static final long serialVersionUID = 1L;
	public String content;
	public String title;
	public String type;
	public String preview;
	public String subtitle;
	public String icon;
	public String thumbnail;
	public String page_name;
	public String section;

	public List<AddOns> addons = new ArrayList<AddOns>();

	public Nmgpub1 nmgpub1;

	public static List<ContentJson> analysis(String strResponse)
	{

		Gson gson = new Gson();
		
		// Gson fills each entry by matching JSON keys to these public field names. A null result
		// or an empty array yields an empty list rather than null.
		ContentJson[] contentNS = gson.fromJson(strResponse,
				ContentJson[].class);
		List<ContentJson> contentJsonList = new ArrayList<ContentJson>();
		if(contentNS != null && contentNS.length != 0)
		{
			int len = contentNS.length;
			for(int i = 0; i < len; i++)
			{
				contentJsonList.add(contentNS[i]);
			}
		}
		

		return contentJsonList;

	}
	

}
