/*
 * A list adapter that binds table-of-contents entries to rows. Each row shows section, title and
 * subtitle text, a thumbnail loaded through XBitmap from a path under saveDir, up to two effect
 * icons taken from a comma-separated code string, and a page-number label. Rows are recycled
 * through a HolderView stored as the row's plain tag, and each newly inflated row gets one layout
 * listener that can hide its subtitle. The entry whose page range contains mPosition is drawn as
 * selected.
 */
package hk.fennolin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.fennolin.R;
import hk.fennolin.model.Toc;

import java.util.List;

import nmg.util.Logger;

import x.bitmap.XBitmap;

@SuppressLint("NewApi")
public class TocAdapter extends BaseAdapter {

    private Context context;
    private List<Toc> tocs;
    /**
     * Page index the reader is on, compared against each entry's zero-based page range in getView.
     */
    private int mPosition;

    private XBitmap xBitmap;
    /**
     * Prefix joined directly to each entry's thumbnail name, so it must already end with whatever
     * separator the paths need.
     */
    private String saveDir;
    private String TAG = "TocAdapter";

    public TocAdapter(Context context, List<Toc> tocs, String saveDir,
                      int position) {

        this.tocs = tocs;
        this.context = context;
        this.saveDir = saveDir;
        this.mPosition = position;
        xBitmap = XBitmap.getInstance4(context);
        xBitmap.configDefaultBitmapMaxWidth(50);
        xBitmap.configDefaultBitmapMaxHeight(50);
        Logger.i(TAG, "TocAdapter  中 ,getInstance4  -->  xBitmap=" + xBitmap);
    }

    @Override
    public int getCount() {
        return !tocs.isEmpty() ? tocs.size() : 0;
    }

    public int getmPosition() {
        return mPosition;
    }

    /**
     * getView only reads this while binding, so rows already on screen keep their old highlight
     * until they are bound again.
     */
    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final Toc toc = tocs.get(position);
        HolderView holderView = null;

        // Only a freshly inflated row gets a new holder and listener. A recycled row reuses both
        // through its tag, so every field below must be set again on each call.
        if (convertView == null) {

            convertView = View.inflate(context, R.layout.item_lvw_content, null);
            holderView = new HolderView(convertView);
            convertView.setTag(holderView);
            // The listener hides the subtitle once the title has wrapped to exactly two lines, after
            // the row is laid out. A recycled row keeps the one it got here.
            holderView.tvw_title.addOnLayoutChangeListener(new MyLayoutChangeListener(holderView.tvw_subtitle));

        } else {
            holderView = (HolderView) convertView.getTag();
        }

        holderView.tvw_section.setText("" + toc.section);
        holderView.tvw_title.setText("" + toc.title);

        if (holderView.tvw_title.getLineHeight() == 2) {

            holderView.tvw_subtitle.setVisibility(View.GONE);

        } else {

            holderView.tvw_subtitle.setVisibility(View.VISIBLE);
        }

        // Visibility is set above, before the text, and then overridden by setTextVisibility, so
        // empty text always ends up hidden.
        holderView.tvw_subtitle.setText("" + toc.subtitle);
        setTextVisibility(holderView.tvw_section);
        setTextVisibility(holderView.tvw_title);
        setTextVisibility(holderView.tvw_subtitle);

        // String concatenation turns a null thumbnail into the text "null" at the end of the path,
        // not an exception.
        String img_path = saveDir + "" + toc.thumbnail;
        xBitmap.load(holderView.img_icon, img_path);

        // Page numbers are one-based and mPosition is zero-based, hence the minus one; the range
        // is inclusive at both ends. For example, pages 3 to 5 become 2 to 4, so mPosition 4
        // selects the row and 5 does not.
        int start = toc.start_page_number - 1;
        int end = toc.end_page_number - 1;

        if (mPosition >= start && mPosition <= end) {

            holderView.layout.setSelected(true);
        } else {
            holderView.layout.setSelected(false);

        }
        // Stored under its own key, so it does not replace the HolderView kept in the plain tag.
        convertView.setTag(R.id.tag_lvw_toc, start);
        Logger.i(TAG, "toc.icon=" + toc.icon);
        if (!TextUtils.isEmpty(toc.icon)) {
            // Codes are separated by commas, and whitespace around them is removed later in
            // setEffectIcon. For example, "1, 3" gives ["1", " 3"] and shows two icons. A string
            // of only "," splits into an empty array, because trailing empty strings are dropped,
            // so it takes the branch that hides both icons.
            String[] effect_icon = toc.icon.split(",");
            if (effect_icon.length >= 2) {
                holderView.img_effect_icon1.setVisibility(View.VISIBLE);
                holderView.img_effect_icon2.setVisibility(View.VISIBLE);
                setEffectIcon(effect_icon[0], holderView.img_effect_icon1);
                setEffectIcon(effect_icon[1], holderView.img_effect_icon2);
            } else if (effect_icon.length == 1) {
                holderView.img_effect_icon1.setVisibility(View.VISIBLE);
                setEffectIcon(effect_icon[0], holderView.img_effect_icon1);
                holderView.img_effect_icon2.setImageBitmap(null);
                holderView.img_effect_icon2.setVisibility(View.GONE);

            } else {
                holderView.img_effect_icon1.setImageBitmap(null);
                holderView.img_effect_icon1.setVisibility(View.GONE);

                holderView.img_effect_icon2.setImageBitmap(null);
                holderView.img_effect_icon2.setVisibility(View.GONE);
            }
        } else {
            holderView.img_effect_icon1.setImageBitmap(null);
            holderView.img_effect_icon1.setVisibility(View.GONE);

            holderView.img_effect_icon2.setImageBitmap(null);
            holderView.img_effect_icon2.setVisibility(View.GONE);
        }
        //根据start_page_name，end_page_name赋值页码
        if (TextUtils.isEmpty(toc.end_page_name) ||
                toc.start_page_name.equals(toc.end_page_name)) {
            if (toc.start_page_name.matches("\\d*")) {
                holderView.page_num.setText(toc.start_page_name);
            } else {
                holderView.page_num.setText("");
            }
        } else {
            if (toc.start_page_name.matches("\\d*") && toc.end_page_name.matches("\\d*")) {
                holderView.page_num.setText(toc.start_page_name + "-" + toc.end_page_name);
            } else {
                holderView.page_num.setText("");
            }
        }

        return convertView;
    }

    /**
     * Whitespace is removed before matching, so " 2 " is treated as "2". Only the codes 1, 2 and 3
     * set a background; any other code leaves the ImageView's current background as it is.
     */
    public void setEffectIcon(String icon, ImageView imageview) {

        icon = icon.replaceAll("\\s+", "");
        if (icon.equals("1")) {
            imageview.setBackgroundResource(R.drawable.ww_reader_effect_icon1);
        } else if (icon.equals("2")) {
            imageview.setBackgroundResource(R.drawable.ww_reader_effect_icon2);
        } else if (icon.equals("3")) {
            imageview.setBackgroundResource(R.drawable.ww_reader_effect_icon3);
        }
    }

    /**
     * Holds the row's child views, found once at inflate time so that binding a recycled row needs
     * no further lookups.
     */
    class HolderView {

        ImageView img_icon, img_effect_icon1, img_effect_icon2;
        TextView tvw_section;
        TextView tvw_title;
        TextView tvw_subtitle;
        TextView page_num;
        RelativeLayout layout;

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

    /**
     * 当二级目录的行数为2行时，隐藏三级目录
     */
    class MyLayoutChangeListener implements View.OnLayoutChangeListener {

        /**
         * Subtitle view of the same row, captured once when the row is inflated.
         */
        private TextView textView;

        public MyLayoutChangeListener(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            TextView tmpTextView = (TextView) v;

            // The line count is only meaningful after layout, which is why this check runs here
            // and not in getView. It only ever hides the view; getView's visibility calls are what
            // can show it again on the next bind.
            int lines = tmpTextView.getLineCount();
            if (lines == 2) {
                textView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Uses GONE rather than INVISIBLE so that an empty field also gives up its space in the row
     * layout.
     */
    private void setTextVisibility(TextView textView) {

        if (textView.getText().toString().equals("")) {

            textView.setVisibility(View.GONE);

        } else {

            textView.setVisibility(View.VISIBLE);
        }

    }
}
