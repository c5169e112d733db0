/*
 * Serializable record of one link with its URL, icon, title and description.
 */
package hk.fennolin.model;

import java.io.Serializable;

public class Links implements Serializable{

	private static final long serialVersionUID = 1L;
	public String url;
	public String icon;
	public String title;
	public String description;
}
