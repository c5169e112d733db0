/*
 * Serializable wrapper whose data field holds the UserTokenData carrying the user token string.
 */
package hk.fennolin.model;

import java.io.Serializable;

public class UserToken implements Serializable {

	private static final long serialVersionUID = -411247128121L;
	public UserTokenData data;
	
}
