package hk.fennolin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import hk.fennolin.customer.view.HiliteView;
import hk.fennolin.model.Hilite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import x.bitmap.BitmapDisplayConfig;
import x.bitmap.BitmapLoadLocalListener;
import x.bitmap.XBitmap;

/**
 * Endless pager over hilites: the count is Integer.MAX_VALUE and every position is folded back
 * onto the list with a modulo, so swiping never reaches an end.
 */
public class HilitePagerAdapter extends PagerAdapter {

	public List<Hilite> hilites;

	private Context context;
	private XBitmap xBitmap;
	private HiliteView hiliteView;
	private ImageView tempImg;
	
	public HilitePagerAdapter(Context context,List<Hilite> hilites,HiliteView hiliteView,XBitmap xBitmap) {
		// A copy: the view refills its list before it sets a new adapter, and the count must not
		// change under the pager meanwhile.
		this.hilites=new ArrayList<Hilite>(hilites);
		this.context=context;
		this.hiliteView = hiliteView;
		this.xBitmap = xBitmap;
		this.tempImg=new ImageView(context);
	}
	@Override
	public int getCount() {
		// Any position can be requested, so instantiateItem must map it into range; an empty
		// hilites list has no page to map to.
		return hilites.isEmpty() ? 0 : Integer.MAX_VALUE;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Example: position 7 with 3 hilites shows hilite 1.
		final int t_position=position%hilites.size();
		ImageView img=new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		final String url = hilites.get(t_position).image1;
		String dir = HiliteView.getDir(url);
		String name = HiliteView.getName(url);
		 File file = new File(dir+name);
		 // A cached copy at getDir+getName is decoded from disk; otherwise the image is shown from
		 // the URL while downloadImage saves it in the background, so later pages take the disk
		 // path.
		 if(file!=null&&file.exists()){
			 setImage(img,hilites.get(t_position).image1);
		 }else{
			 xBitmap.display(img, url);
			 new AsyncTask(){

				@Override
				protected Object doInBackground(Object... params) {
					hiliteView.downloadImage(url);
					return null;
				}
				
			}.execute(null,null,null);
		 }
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HiliteView.bannerAction(hilites.get(t_position).url,context);
			}
		});
		container.addView(img);
		return img;
	}
	
	private void setImage(final ImageView  imageView,String url){
		 String dir = HiliteView.getDir(url);
		 String name = HiliteView.getName(url);
		// The loader is handed the shared tempImg, and the bitmap reaches imageView only through
		// this callback; a null bitmap leaves imageView unchanged.
		xBitmap.load(new BitmapLoadLocalListener() {
			
			@Override
			public void onCompleted(Bitmap bitmap, BitmapDisplayConfig displayConfig) {
				if(bitmap!=null){
					imageView.setImageBitmap(bitmap);
				}
			} 
		}, tempImg, dir+name);
	}

}
