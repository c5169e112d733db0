package hk.fennolin.model;

/**
 * for Json Analysis
 * 
 */
public class DeviceSession {

	/**
	 * Holds the device session string and stays null until set.
	 */
	public String device_session;

}
