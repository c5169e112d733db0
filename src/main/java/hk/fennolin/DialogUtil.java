/*
 * Shows centred toasts. MyToast keeps one shared toast and cancels the previous one before showing
 * the next; showToastMsg swaps the default toast view for a white-text TextView.
 */
package hk.fennolin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class DialogUtil {
	/**
	 * A single shared instance holds the last toast, so rapid calls replace the message rather
	 * than queue behind it.
	 */
	static class MyToast {
		public static MyToast myToast = null;
		public Toast toast;

		public static MyToast getIntance() {
			if (myToast == null) {
				myToast = new MyToast();
			}
			return myToast;
		}

		public MyToast() {
		}

		public void show(String msg, Context context) {
			if (toast != null) {
				toast.cancel();
			}
			// The application context keeps the toast from holding on to the caller's activity.
			toast = Toast.makeText(context.getApplicationContext(), msg,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Custom view with 16 sp white text, 10 px padding and a background taken from
	 * R.color.transparent_a000; the TextView itself is built with the given context.
	 */
	public static void showToastMsg(Context context, String msg) {
		Toast toast = Toast.makeText(context.getApplicationContext(),
				msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);

		TextView t = new TextView(context);
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		t.setLayoutParams(layout);
		t.setGravity(Gravity.CENTER);
		t.setPadding(10, 10, 10, 10);
		t.setTextColor(Color.WHITE);
		t.setBackgroundColor(context.getResources().getColor(R.color.transparent_a000));
		t.setTextSize(16);
		t.setText(msg);
		toast.setView(t);
		toast.show();
	}

	/**
	 * @param toastDuration
	 *            {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
	 */
	public static void showToastMsg(Context context, String msg,
			int toastDuration) {
		Toast toast = Toast.makeText(context.getApplicationContext(),
				msg, toastDuration);
		toast.setGravity(Gravity.CENTER, 0, 0);

		TextView t = new TextView(context);
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		t.setLayoutParams(layout);
		t.setGravity(Gravity.CENTER);
		t.setPadding(10, 10, 10, 10);
		t.setTextColor(Color.WHITE);
		t.setBackgroundColor(context.getResources().getColor(R.color.transparent_a000));
		t.setTextSize(16);
		t.setText(msg);
		toast.setView(t);
		toast.show();
	}
}
