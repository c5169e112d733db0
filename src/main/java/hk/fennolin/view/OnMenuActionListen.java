/*
 * Callback interface for menu actions and page selection by index.
 */
package hk.fennolin.view;

public interface OnMenuActionListen {
	void onLibrary();
	void onHome();
	void onHideMenu();
	void selectPage(int which);
}
