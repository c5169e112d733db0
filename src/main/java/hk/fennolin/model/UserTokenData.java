package hk.fennolin.model;

/**
 * Not Serializable, so serializing a UserToken whose data is non-null throws
 * NotSerializableException.
 */
public class UserTokenData {
	/** token*/
	public String user_token;

}
