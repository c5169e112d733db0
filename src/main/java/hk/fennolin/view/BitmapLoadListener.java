/*
 * Callback for cancelling a pending bitmap load identified by an int position.
 */
package hk.fennolin.view;

public interface BitmapLoadListener {
	public void cancelLoadBitmap(int position);
}
