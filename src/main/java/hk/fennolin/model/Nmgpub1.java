/*
 * Serializable holder of a top image, its URL and a popup HTML string.
 */
package hk.fennolin.model;

import java.io.Serializable;

public class Nmgpub1 implements Serializable{
	private static final long serialVersionUID = 1L;
	public String topimage;
	public String topurl;
	public String popuphtml;
}
