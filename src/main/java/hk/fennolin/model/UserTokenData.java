package hk.fennolin.model;

import java.io.Serializable;

/**
 * Serializable, as the UserToken that holds it.
 */
public class UserTokenData implements Serializable {
	/** token*/
	public String user_token;

}
