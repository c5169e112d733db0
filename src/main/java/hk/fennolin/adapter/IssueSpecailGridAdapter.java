/*
 * Builds one horizontal row per category id: a category picture followed by the special, free
 * issues of that category, read from the ORMLite database. The constructor sizes the covers once
 * from the screen width. getView runs a fresh query on every bind, so each row shows the database
 * as it is when drawn. Each cover gets a free badge and an update or new badge from
 * updateIssueIconState, which asks checkBookHistory whether any of the issue's books has a history
 * file. Tapping a cover reloads the issue and its books, then opens it.
 */
package hk.fennolin.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import hk.fennolin.R;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.DOWNLOAD_STATUS;
import hk.fennolin.model.IssueDB;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import nmg.util.SQLiteHelperOrm;
import nmg.util.UIUtil;

import x.bitmap.XBitmap;

@SuppressLint("NewApi")
public class IssueSpecailGridAdapter extends BaseAdapter{


    /**书籍封面宽度*/
    private int IMAGE_WIDTH;
    /**间隔所占的比列系数*/
    private float IMAGE_WIDTH_INTERVAL_PERCENTAGE = 4.6f;
    /**书籍封面之间的间隔*/
    private int IMAGE_WIDTH_INTERVAL;
    /**书籍封面高度*/
    private int IMAGE_HEIGHT;
    /**显示几本书*/
    private final int COUNT = 4;
    private Context mContext;
    private List<Integer> categoryData;
    /**
     * Obtained through OpenHelperManager, which hands out a shared, reference-counted helper; both
     * DAOs used here come from it.
     */
    private SQLiteHelperOrm helperOrm;


    public IssueSpecailGridAdapter(Context context, List<Integer> data) {
        this.mContext = context;
        this.categoryData = data;
        xBitmap = XBitmap.create(context);

        helperOrm = OpenHelperManager.getHelper(mContext, SQLiteHelperOrm.class);
        /**取得屏幕的宽度*/
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int padding = UIUtil.dip2px(context, 32);
        // Covers take 1/4.6 of the padded width. With a 1080 px screen and 96 px of padding, (1080
        // - 96) / 4.6 = 213.9, which truncates to 213.
        IMAGE_WIDTH = (int) ((screenWidth - padding) / IMAGE_WIDTH_INTERVAL_PERCENTAGE);
        // The leftover 0.6 of a cover width is split over the three gaps between four covers, plus
        // one: 213 * 0.6 / 3 = 42.6, truncated to 42, then 43. That gives 4 * 213 + 3 * 43 = 981
        // px.
        IMAGE_WIDTH_INTERVAL = (int) (IMAGE_WIDTH * (IMAGE_WIDTH_INTERVAL_PERCENTAGE - COUNT) / (COUNT - 1)) + 1;
        // Height is width / 0.8, so a 213 px cover is 266 px tall.
        IMAGE_HEIGHT = (int) (IMAGE_WIDTH / 0.8);

    }

    @Override
    public int getCount() {
        return categoryData.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_grid_row, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // A recycled row still holds the covers of its previous binding; they are dropped here and
        // inflated again below.
        holder.layout_issue_row.removeAllViews();
        List<IssueDB> data = null;
        int TEMP_IMAGE_WIDTH_INTERVAL = 0;
        try {
            // Id 100 takes every category from 17 to 100 inclusive (SQL BETWEEN) instead of one.
            // Both queries keep only rows with special "1", free 1 and status 1 or 2, sorted by
            // descending list_order.
            if(categoryData.get(position) == 100){
                data = helperOrm.getIssueDBDao().queryBuilder().orderBy("list_order", false)
                        .where().between("category", 17, 100).and().eq("special", "1").and().eq("free", 1).and().in("status", 1, 2).query();
            }else{
                data = helperOrm.getIssueDBDao().queryBuilder().orderBy("list_order", false)
                        .where().eq("category", categoryData.get(position)).and().eq("special", "1").and().eq("free", 1).and().in("status", 1, 2).query();
            }
            // With more than three issues the gaps between covers shrink to 5/8, so 43 * 5 / 8 =
            // 26 px in integer arithmetic. The gap after the category picture keeps the full
            // width.
            if (null != data && data.size() > 3) {
                TEMP_IMAGE_WIDTH_INTERVAL = IMAGE_WIDTH_INTERVAL * 5 / 8;
            } else {
                TEMP_IMAGE_WIDTH_INTERVAL = IMAGE_WIDTH_INTERVAL;
            }
        } catch (SQLException e1) {
            e1.printStackTrace();
        }
        LayoutParams categoryParams = new LayoutParams(IMAGE_WIDTH, LayoutParams.WRAP_CONTENT);
        categoryParams.rightMargin = IMAGE_WIDTH_INTERVAL;
        holder.layout_issue_row.addView(this.getCategoryIcon(categoryData.get(position)), categoryParams);
        for (int i = 0; i < data.size(); i++) {
            View view = View.inflate(mContext, R.layout.item_grid_issue, null);
            SubHolder subHolder = new SubHolder(view);
            IssueDB issue = data.get(i);
            updateIssueIconState(subHolder, issue);
            xBitmap.display(subHolder.img_issue, issue.cover_url, issue.cover_lastmodify);
            subHolder.img_issue.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    IssueDB temp_issueDB = null;
                    try {
                        // Reads the issue again by id when tapped, so the book opens with the
                        // current row. A deleted issue or a query failure makes the tap do
                        // nothing.
                        temp_issueDB = helperOrm.getIssueDBDao().queryForId(issue.issue_id);
                        if (temp_issueDB == null) {
                            return;
                        }
                        temp_issueDB.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id", issue.issue_id).query();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }
                    ActionHelper.openBook(temp_issueDB, mContext);
                }
            });
            LayoutParams params_image = new LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
            LayoutParams params_layout = new LayoutParams(IMAGE_WIDTH, LayoutParams.WRAP_CONTENT);
            // Only gaps between items get a margin; the last cover has none.
            if (i + 1 != data.size()) {
                params_layout.rightMargin = TEMP_IMAGE_WIDTH_INTERVAL;
            }
            subHolder.img_issue.setLayoutParams(params_image);
            holder.layout_issue_row.addView(view, params_layout);
        }

        return convertView;
    }


    /**
     * 设置图标状态
     *
     * @param subHolder
     * @param issue
     */
    private void updateIssueIconState(SubHolder subHolder, IssueDB issue) {
        // Free is compared as the string "1". INVISIBLE keeps the badge's space in the layout.
        if (null != issue.free && issue.free.equals("1")) {
            subHolder.img_issue_free_icon.setImageResource(R.drawable.special_book_free_s);
            subHolder.img_issue_free_icon.setVisibility(View.VISIBLE);
        } else {
            subHolder.img_issue_free_icon.setVisibility(View.INVISIBLE);
        }

        // The update badge takes precedence; only issues without it reach the date check.
        if (issue.download_status.equals(DOWNLOAD_STATUS.UPDATE.getValue())) {
            subHolder.img_issue_icon.setBackgroundResource(R.drawable.special_book_icon_update);
            subHolder.img_issue_icon.setVisibility(View.VISIBLE);
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // Whole days since the issue date, truncated: 3 days and 20 hours gives 3. A
                // future date yields a negative count, which still passes the 7-day test.
                long time = (System.currentTimeMillis() - dateFormat.parse(issue.date).getTime()) / 60 / 60 / 24 / 1000;
                // 有新书且日期只相隔7天 并且阅读记录中没有此书
                if (time <= 7 && !checkBookHistory(issue)) {
                    subHolder.img_issue_icon.setBackgroundResource(R.drawable.issue_book_icon_new);
                    subHolder.img_issue_icon.setVisibility(View.VISIBLE);
                } else {
                    subHolder.img_issue_icon.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when any book of the issue has a history.json in its save directory, despite
     * the flag's name. As a side effect it replaces issueDB.bookDB with the books just queried; a
     * query failure leaves the earlier list in place.
     */
    private boolean checkBookHistory(IssueDB issueDB) {
        boolean isNew = false;
        try {
            issueDB.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id", issueDB.issue_id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (null != issueDB.bookDB) {
            for (BookDB book : issueDB.bookDB) {
                File f_json = new File(book.save_dir + "/history.json");

                if (f_json.exists()) {
                    isNew = true;
                    break;
                }
            }
        }
        return isNew;
    }

    class Holder {

        LinearLayout layout_issue_row;

        public Holder(View view) {
            layout_issue_row = (LinearLayout) view.findViewById(R.id.layout_issue_row);
        }
    }

    /**
     * Built for every cover, since cover views are inflated anew on each bind rather than
     * recycled.
     */
    class SubHolder {
        ImageView img_issue;
        ImageView img_issue_free_icon;
        ImageView img_issue_icon;
        ImageView img_shadow;

        public SubHolder(View view) {
            img_issue = (ImageView) view.findViewById(R.id.img_issue);
            img_issue_icon = (ImageView) view.findViewById(R.id.img_issue_icon);
            img_issue_free_icon = (ImageView) view.findViewById(R.id.img_issue_free_icon);
            img_shadow = (ImageView) view.findViewById(R.id.img_shadow);
        }
    }

    /**
     * Created in the constructor from the adapter's context; getView uses it to display covers.
     */
    private XBitmap xBitmap;
    /**
     * 获取对应的分类图片
     *
     * @param category
     * @return
     */
    private View getCategoryIcon(int category) {
        // Reuses the cover item layout, so the category picture has the same size as the covers.
        // Ids pair up on one picture each, 1 and 2 up to 15 and 16, then 100 and 101. Any other id
        // leaves resDraw at 0.
        View view = View.inflate(mContext, R.layout.item_grid_issue, null);
        SubHolder subHolder = new SubHolder(view);
        int resDraw = 0;
        switch (category) {
            case 1:
            case 2:
                resDraw = R.drawable.special_type_cat1;
                break;
            case 3:
            case 4:
                resDraw = R.drawable.special_type_cat2;
                break;
            case 5:
            case 6:
                resDraw = R.drawable.special_type_cat3;
                break;
            case 7:
            case 8:
                resDraw = R.drawable.special_type_cat4;
                break;
            case 9:
            case 10:
                resDraw = R.drawable.special_type_cat5;
                break;
            case 11:
            case 12:
                resDraw = R.drawable.special_type_cat6;
                break;
            case 13:
            case 14:
                resDraw = R.drawable.special_type_cat7;
                break;
            case 15:
            case 16:
                resDraw = R.drawable.special_type_cat8;
                break;
            case 100:
            case 101:
                resDraw = R.drawable.special_type_cat9;
                break;
        }
        LayoutParams params_image = new LayoutParams(IMAGE_WIDTH, IMAGE_HEIGHT);
        subHolder.img_issue.setLayoutParams(params_image);
        subHolder.img_issue.setImageResource(resDraw);
        // Resource 0 removes the background the cover layout would draw behind the picture.
        subHolder.img_issue.setBackgroundResource(0);
        return view;
    }

}
