/*
 * Callback interface notified about a PhotoImageViewLayout's destroy, current and invisible
 * states.
 */
package hk.fennolin.view;

public interface OnPhotoImageActionListen{
	public void onDestory(PhotoImageViewLayout mPhotoImageViewLayout);
	public void onCurrent(PhotoImageViewLayout mPhotoImageViewLayout);
	public void onInvisible(PhotoImageViewLayout mPhotoImageViewLayout);
}
