/*
 * Single-method callback interface; implementers react to onActionUp.
 */
package hk.fennolin.view;

public interface OnActionUpListen {
	void onActionUp();
}
