/*
 * Shows the books of an issue as covers with their download state. Each item's right margin comes
 * from a number stored as the item layout's tag; the margin is reduced by COUNT when there are
 * more than four books and left off for the last book. A cover's overlay, progress bar and status
 * text follow the book's download status. Both getView and updateSingleItem set them;
 * updateSingleItem lets a caller that holds a row's HolderView refresh it without rebinding the
 * list. Tapping a cover passes the book to ActionHelper.DialogOpenBook, which opens only completed
 * books.
 */
package hk.fennolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.fennolin.R;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.DOWNLOAD_STATUS;

import java.util.List;

import nmg.util.Logger;
import nmg.util.UIUtil;

import x.bitmap.XBitmap;

public class DialogBookAdapter extends BaseAdapter {
	public static final String TAG = "DialogBookAdapter";
	private Context context;
	private List<BookDB> bookDBs;
	private XBitmap xBitmap; // 加载器
	private float IMAGE_WIDTH_INTERVAL_PERCENTAGE = 4.6f; // 可用宽度（屏幕-左右共32dp）与封面宽度之比
	private int IMAGE_WIDTH_INTERVAL ; // 间隔为 宽度*(4.6-4.0)/3 + 1
	private int IMAGE_WIDTH ; // 宽度为（屏幕-左右共32dp）/4.6
	private int IMAGE_HEIGHT ; // 高度为 宽度/0.8077
	private final int COUNT = 4; // 显示的数量
	
	public DialogBookAdapter(Context context, List<BookDB> bookDBs) {
		this.context = context;
		this.bookDBs = bookDBs;
		this.xBitmap = XBitmap.create(context);
		// Worked example on a 1080-pixel-wide screen where the 32 dp margin converts to 96 px:
		// (1080-96)/4.6 = 213.9, so IMAGE_WIDTH = 213; IMAGE_WIDTH_INTERVAL = (int)(213*0.6/3)+1 =
		// 42+1 = 43; IMAGE_HEIGHT = (int)(213/0.8077) = 263.
		IMAGE_WIDTH = (int)((context.getResources().getDisplayMetrics().widthPixels-UIUtil.dip2px(context,32))/IMAGE_WIDTH_INTERVAL_PERCENTAGE);
		IMAGE_WIDTH_INTERVAL = (int)(IMAGE_WIDTH*(IMAGE_WIDTH_INTERVAL_PERCENTAGE-4f)/3) + 1;
		IMAGE_HEIGHT = (int)( IMAGE_WIDTH/0.807692289352417);
	}

	@Override
	public int getCount() {
		// A null list gives an empty adapter instead of throwing.
		return bookDBs != null ? bookDBs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Logger.i(TAG, "getView="+position);
		final BookDB book = bookDBs.get(position);
		HolderView holderView;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_hlvw_dialog_book, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// New LayoutParams on each bind reset the margin to zero, so the last book skips the
		// branch below and never keeps a margin left from a recycled row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if((position+1)!=getCount()){
			if(getCount()>COUNT){
				// The layout's tag must hold an integer string, or parseInt throws. With tag "10",
				// six books give 10-4 = 6 dp between covers, and three books give the full 10 dp.
				params.rightMargin = UIUtil.dip2px(context, Integer.parseInt(holderView.layout.getTag().toString())-COUNT);
			}else{
				params.rightMargin = UIUtil.dip2px(context, Integer.parseInt(holderView.layout.getTag().toString()));
			}
		}
		holderView.layout.setLayoutParams(params);
		// percent is applied even when the bar is hidden, so the bar already holds the current
		// value when it appears.
		holderView.pb_progress.setProgress(book.percent);
		// valueOf matches the exact enum constant name, so download_status must be one of those
		// names or IllegalArgumentException is thrown; a null status throws NullPointerException.
		switch (DOWNLOAD_STATUS.valueOf(book.download_status)) {
		case DOWNLOADING:
			holderView.img_translucence.setVisibility(View.VISIBLE);
			holderView.pb_progress.setVisibility(View.VISIBLE);
			holderView.tvw_status.setText("下載中...");
			break;
		case UNZIP:
			holderView.img_translucence.setVisibility(View.VISIBLE);
			holderView.pb_progress.setVisibility(View.VISIBLE);
			holderView.tvw_status.setText("解壓中...");
			break;
		case COMPLETED:
			holderView.img_translucence.setVisibility(View.INVISIBLE);
			holderView.pb_progress.setVisibility(View.INVISIBLE);
			holderView.tvw_status.setText("");
			break;
		case NOTHING:
			holderView.img_translucence.setVisibility(View.INVISIBLE);
			holderView.pb_progress.setVisibility(View.INVISIBLE);
			holderView.tvw_status.setText("");
			break;
		// WAIT dims the cover but shows neither progress bar nor status text.
		case WAIT:
			holderView.img_translucence.setVisibility(View.VISIBLE);
			holderView.pb_progress.setVisibility(View.INVISIBLE);
			holderView.tvw_status.setText("");
			break;
		default:
			break;
		}
		xBitmap.display(holderView.img_cover,book.cover_url,book.cover_lastmodify);
		// A listener made on each bind captures the book at this position, so a recycled cover
		// opens its current book.
		holderView.img_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionHelper.DialogOpenBook(book, context);
			}
		});
		return convertView;
	}
	
	/**单个item更新**/
	public void updateSingleItem(BookDB bookDB,HolderView holderView,int position){
		// Repeats getView's status logic but leaves the cover, margin and click listener alone.
		// The HolderView passed in must belong to the row now showing this book.
		holderView.pb_progress.setProgress(bookDB.percent);
		switch (DOWNLOAD_STATUS.valueOf(bookDB.download_status)) {
			case DOWNLOADING:
				holderView.img_translucence.setVisibility(View.VISIBLE);
				holderView.pb_progress.setVisibility(View.VISIBLE);
				holderView.tvw_status.setText("下載中...");
				break;
			case UNZIP:
				holderView.img_translucence.setVisibility(View.VISIBLE);
				holderView.pb_progress.setVisibility(View.VISIBLE);
				holderView.tvw_status.setText("解壓中...");
				break;
			case COMPLETED:
				holderView.img_translucence.setVisibility(View.INVISIBLE);
				holderView.pb_progress.setVisibility(View.INVISIBLE);
				holderView.tvw_status.setText("");
				break;
			case NOTHING:
				holderView.img_translucence.setVisibility(View.INVISIBLE);
				holderView.pb_progress.setVisibility(View.INVISIBLE);
				holderView.tvw_status.setText("");
				break;
			case WAIT:
				holderView.img_translucence.setVisibility(View.VISIBLE);
				holderView.pb_progress.setVisibility(View.INVISIBLE);
				holderView.tvw_status.setText("");
				break;
			default:
				break;
		}
	}
	

	/**
	 * Public so that code outside the adapter can pass a row's holder to updateSingleItem.
	 */
	public class HolderView {
		ImageView img_cover, img_translucence;
		TextView tvw_status;
		ProgressBar pb_progress;
		LinearLayout layout;

		public HolderView(View convertView) {
			img_cover = (ImageView) convertView.findViewById(R.id.img_cover);
			img_translucence = (ImageView) convertView.findViewById(R.id.img_translucence);
			tvw_status = (TextView) convertView.findViewById(R.id.tvw_status);
			// Moves the status text to the front of its parent's drawing order so that sibling
			// views do not cover it.
			tvw_status.bringToFront();
			pb_progress = (ProgressBar) convertView.findViewById(R.id.pb_progress);

			layout = (LinearLayout) convertView.findViewById(R.id.layout);
		}
	}
}
