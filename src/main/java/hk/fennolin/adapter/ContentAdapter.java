/*
 * Shows a book's table of contents from ContentJson entries. Each row has page name and section,
 * title, subtitle, a numeric page number, a thumbnail from saveDir joined to the entry's thumbnail
 * path, and up to two small link icons picked by the number codes in the entry's comma-separated
 * icon field. The entry at mPosition is drawn selected; setmPosition changes it, and rows show the
 * change when they are bound again. Every view state is set on each bind because rows are recycled
 * between positions.
 */
package hk.fennolin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.fennolin.R;
import hk.fennolin.model.ContentJson;

import java.util.List;

import nmg.util.Logger;

import x.bitmap.XBitmap;

public class ContentAdapter extends BaseAdapter {
	private String TAG = "ContentAdapter";
	
	private Context context;
	private List<ContentJson> contentJsons;
	private String saveDir;
	private XBitmap xBitmap; //加载器

	private int mPosition;

	/**
	 * mPosition is the index drawn as selected; a value outside 0 to count-1 selects no row.
	 */
	public ContentAdapter(Context context, List<ContentJson> contentJsons, String saveDir,int mPosition) {
		this.contentJsons = contentJsons;
		this.context = context;
		this.saveDir = saveDir;
		this.mPosition = mPosition;
		// Thumbnails decode at a default maximum size of 50 by 50.
		xBitmap = XBitmap.getInstance4(context);
		xBitmap.configDefaultBitmapMaxWidth(50); 
		xBitmap.configDefaultBitmapMaxHeight(50);
		Logger.i(TAG, TAG + "  中 ," + "initInstance4" + "  -->  "+ "xBitmap=" + xBitmap);
	}

	public int getmPosition() {
		return mPosition;
	}

	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	@Override
	public int getCount() {
		// Gives the same result as size(); the list itself must not be null.
		return (contentJsons.isEmpty()) ? 0 : contentJsons.size();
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
		Logger.i(TAG,"getView"+position);
		ContentJson contentJson = contentJsons.get(position);
		HolderView holderView;
		// A row is inflated and its views cached in a HolderView tag only when there is no
		// recycled row to reuse.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_lvw_content, null);
			holderView = new HolderView(convertView);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// The two-space separator is always present, so this text is never empty and the section
		// view always stays visible. A null field appears as "null".
		holderView.tvw_section.setText(contentJson.page_name + "  " + contentJson.section);
		holderView.tvw_title.setText(contentJson.title + "");
		
		// An empty subtitle hides its view, but a null one shows the text "null".
		holderView.tvw_subtitle.setText(contentJson.subtitle + "");
		
		setVisibility(holderView.tvw_section);
		setVisibility(holderView.tvw_title);
		setVisibility(holderView.tvw_subtitle);
		
		String img_path =(saveDir + contentJson.thumbnail);
		xBitmap.load(holderView.img_icon,img_path);
	
		// Both branches are needed because a recycled row may still be selected from its earlier
		// position.
		if(position == mPosition){
			holderView.layout.setSelected(true);
		}else{
			holderView.layout.setSelected(false);
		}
		
		//增加图标显示效果
		Logger.i(TAG, "contentJson_icon="+contentJson.icon);
		// Worked cases: "3,7" shows link icons 3 and 7; "5" shows icon 5 and hides the second
		// slot; "3,7,9" ignores the third code.
		if(!TextUtils.isEmpty(contentJson.icon)){
			String[] effect_icon = contentJson.icon.split(",");
			if(effect_icon.length >= 2){
				holderView.img_effect_icon1.setVisibility(View.VISIBLE);
				holderView.img_effect_icon2.setVisibility(View.VISIBLE);
				setEffectIcon(effect_icon[0],holderView.img_effect_icon1);
				setEffectIcon(effect_icon[1],holderView.img_effect_icon2);
			}else if(effect_icon.length == 1){
				holderView.img_effect_icon1.setVisibility(View.VISIBLE);
				setEffectIcon(effect_icon[0],holderView.img_effect_icon1);
				// Clears the second slot's image so a recycled row does not keep an earlier
				// entry's icon.
				holderView.img_effect_icon2.setImageBitmap(null);
				holderView.img_effect_icon2.setVisibility(View.GONE);
			}else{
				holderView.img_effect_icon1.setImageBitmap(null);
				holderView.img_effect_icon1.setVisibility(View.GONE);
				holderView.img_effect_icon2.setImageBitmap(null);
				holderView.img_effect_icon2.setVisibility(View.GONE);
			}
		}else{
			holderView.img_effect_icon1.setImageBitmap(null);
			holderView.img_effect_icon1.setVisibility(View.GONE);
			holderView.img_effect_icon2.setImageBitmap(null);
			holderView.img_effect_icon2.setVisibility(View.GONE);
		}
		
		// "\\d*" also matches an empty page name. "8" is shown, while a name such as "封面" leaves
		// the number blank.
		if(contentJson.page_name.matches("\\d*")){
			holderView.page_num.setText(contentJson.page_name);
		}else{
			holderView.page_num.setText("");
		}
		return convertView;
	}
	
	/**
	 * Maps the codes "1" to "11" to the matching link-icon drawables. Any other code sets no
	 * image, including " 2" from a value written as "1, 2", so the ImageView keeps whatever it
	 * showed before.
	 */
	public void setEffectIcon(String icon,ImageView img){
		if(icon.equals("1")){
			img.setImageResource(R.drawable.ww_reader_link_icon1);
		}else if(icon.equals("2")){
			img.setImageResource(R.drawable.ww_reader_link_icon2);
		}else if(icon.equals("3")){
			img.setImageResource(R.drawable.ww_reader_link_icon3);
		}else if(icon.equals("4")){
			img.setImageResource(R.drawable.ww_reader_link_icon4);
		}else if(icon.equals("5")){
			img.setImageResource(R.drawable.ww_reader_link_icon5);
		}else if(icon.equals("6")){
			img.setImageResource(R.drawable.ww_reader_link_icon6);
		}else if(icon.equals("7")){
			img.setImageResource(R.drawable.ww_reader_link_icon7);
		}else if(icon.equals("8")){
			img.setImageResource(R.drawable.ww_reader_link_icon8);
		}else if(icon.equals("9")){
			img.setImageResource(R.drawable.ww_reader_link_icon9);
		}else if(icon.equals("10")){
			img.setImageResource(R.drawable.ww_reader_link_icon10);
		}else if(icon.equals("11")){
			img.setImageResource(R.drawable.ww_reader_link_icon11);
		}
	}

	/**
	 * Hides a text view with empty text and shows it otherwise, because recycled rows may come in
	 * either state.
	 */
	private void setVisibility(TextView view) {
		if (view.getText().toString().equals("")) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Caches a row's child views in its tag so findViewById runs only when the row is first
	 * inflated.
	 */
	class HolderView {
		ImageView img_icon;
		TextView tvw_section, tvw_title,tvw_subtitle,page_num;
		RelativeLayout layout;
		ImageView img_effect_icon1;
		ImageView img_effect_icon2;

		public HolderView(View convertView) {
			img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			tvw_section = (TextView) convertView.findViewById(R.id.tvw_section);
			tvw_title = (TextView) convertView.findViewById(R.id.tvw_title);
			tvw_subtitle = (TextView) convertView.findViewById(R.id.tvw_subtitle);
			layout = (RelativeLayout) convertView.findViewById(R.id.layout);
			page_num = (TextView) convertView.findViewById(R.id.page_num);
			img_effect_icon1 = (ImageView) convertView.findViewById(R.id.img_effect_icon1);
			img_effect_icon2 = (ImageView) convertView.findViewById(R.id.img_effect_icon2);

		}
	}
}
