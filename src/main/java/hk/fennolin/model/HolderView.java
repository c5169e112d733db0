/*
 * Keeps the child views of one cover item, so each is found once when the holder is built. The
 * fields are package-private and are read by other classes in this package.
 */
package hk.fennolin.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.fennolin.R;

public class HolderView {

	ImageView img_cover;
	ImageView img_translucence;
	TextView tvw_status;
	ProgressBar pb_progress;
	LinearLayout layout;

	public HolderView(View view) {

		// Each lookup uses an id from hk.fennolin.R, so the given view must come from a layout
		// that contains these children.
		img_cover = (ImageView) view.findViewById(R.id.img_cover);
		img_translucence = (ImageView) view.findViewById(R.id.img_translucence);
		tvw_status = (TextView) view.findViewById(R.id.tvw_status);
		// Moves the status text to the top of its parent's drawing order, so siblings drawn in the
		// same parent do not cover it.
		tvw_status.bringToFront();
		pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
		layout = (LinearLayout) view.findViewById(R.id.layout);

	}

}
