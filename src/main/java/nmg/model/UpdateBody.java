/*
 * Serializable server reply: return code, message and an UpdateData payload.
 */
package nmg.model;

import java.io.Serializable;

public class UpdateBody implements Serializable {
	private static final long serialVersionUID = -421454322891L;
	public int retcode;
	public String msg;
	public UpdateData data;
}
