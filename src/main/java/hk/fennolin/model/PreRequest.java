/*
 * Serializable pair of a number and a time, both kept as strings.
 */
package hk.fennolin.model;

import java.io.Serializable;

public class PreRequest implements Serializable{

	private static final long serialVersionUID = 1L;
	public String number;
	public String time;
}
