/*
 * Callback interface for reader navigation, page jumps, actions, thumbnails and closing.
 */
package hk.fennolin.view;

public interface ReadViewListener {
	public void jumpToNext();
	public void jumpToPrevious();
	public void actionOpen(String key,int value);
	public void close();
	public void toggleThumbnail();
	public void jumpToPageIndex(int pageIndex);
}
