/*
 * Binds a list of Links to rows, each showing an icon picked by the link's icon code, plus its
 * title and URL. Rows are recycled through a HolderView kept in the view's tag.
 */
package hk.fennolin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hk.fennolin.R;
import hk.fennolin.model.Links;

import java.util.List;

public class LinksAdapter extends BaseAdapter{

    private String TAG="LinksAdapter";

    private List<Links> links;

    private Context context;

    public LinksAdapter(Context context,List<Links> links) {
        this.links = links;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Same result as size(); an empty list gives zero rows.
        return links.isEmpty()?0:links.size();
    }

    @Override
    public Object getItem(int position) {
        // Item and id lookups return null and 0, so callers reach a link only by indexing the list
        // with the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Links link = links.get(position);

        HolderView holder=null;

        if (null==convertView) {
            convertView = View.inflate(context,R.layout.item_lvw_links, null);
            holder=new HolderView(convertView);
            convertView.setTag(holder);
        }else{
            holder=(HolderView)convertView.getTag();
        }

        // Icon codes are matched as exact strings "1" to "11"; the code must be non-null, since
        // equals is called on it. Any other value sets no image.
        if (link.icon.equals("1")) {
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon1);
        } else if (link.icon.equals("2")) {
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon2);
        } else if (link.icon.equals("3")) {
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon3);
        } else if (link.icon.equals("4")){
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon4);
        } else if (link.icon.equals("5")){
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon5);
        } else if (link.icon.equals("6")){
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon6);
        } else if (link.icon.equals("7")){
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon7);
        } else if (link.icon.equals("8")){
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon8);
        } else if (link.icon.equals("9")){
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon9);
        } else if (link.icon.equals("10")){
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon10);
        } else if (link.icon.equals("11")){
            holder.img_icon.setImageResource(R.drawable.ww_reader_link_icon11);
        }

        holder.tvw_title.setText(link.title);
        holder.tvw_url.setText(link.url);

        return convertView;
    }

    /**
     * Caches the row's three child views so binding skips findViewById.
     */
    class HolderView{
        /**标题栏icon*/
        ImageView img_icon;
        /**標題*/
        TextView tvw_title;
        /**链接地址*/
        TextView tvw_url;

        public HolderView(View view){
            img_icon=(ImageView)view.findViewById(R.id.img_icon);
            tvw_title=(TextView)view.findViewById(R.id.tvw_title);
            tvw_url=(TextView)view.findViewById(R.id.tvw_url);
        }
    }
}
