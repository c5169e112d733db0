/*
 * Wraps a DeviceSession under a field named data, for parsing from JSON.
 */
package hk.fennolin.model;

import java.io.Serializable;

public class DeviceSessionData implements Serializable {

	private static final long serialVersionUID = -421895013121L;
	public DeviceSession data;

}
