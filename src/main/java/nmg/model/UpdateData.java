/*
 * Serializable reply of the version check, with every value kept as a string, including version
 * and force_update.
 */
package nmg.model;

import java.io.Serializable;

/**
 * Update payload of the version check: force_update "1" means the update is required.
 */
public class UpdateData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String version;
	public String force_update;
	public String message;
	public String url;
}
