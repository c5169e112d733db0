/*
 * Shows a dialog-style screen for one magazine issue, loaded from the local OrmLite database by
 * the "issue_id" extra, where the user can buy it, download or update it, or delete its downloaded
 * files. onCreate loads the issue and its books, then initView picks the badge, buy options and
 * download controls and registers a receiver that keeps issueDB and the bottom list in step with
 * download broadcasts. updateStatus maps a status string to one of the show* methods. The database
 * helper and the receiver are acquired during creation and released in onDestroy, so they must
 * stay paired.
 */
package hk.fennolin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import hk.fennolin.customer.view.IssueDialogBottomView;
import hk.fennolin.download.DownloadService;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.DOWNLOAD_STATUS;
import hk.fennolin.model.IssueDB;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nmg.util.Logger;
import nmg.util.NMGFileHelper;
import nmg.util.NMGNetworkHelper;
import nmg.util.SQLiteHelperOrm;

import x.bitmap.XBitmap;

/**
 * Implementing OnClickListener lets a single onClick handle every button, switching on the view
 * id.
 */
public class IssueDialogActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "IssueDialogActivity";
    /**
     * Broadcast action the receiver filters on; a sender must use exactly this string for its
     * progress to reach this screen.
     */
    public static final String ACTION = "hk_fennolin";
    /**
     * Values of the "type" extra in those broadcasts: ISSUE means the extras carry a whole-issue
     * status, BOOK means they carry one serialized BookDB with its progress.
     */
    public static final int ISSUE = 1001;
    public static final int BOOK = 1002;
    private ImageButton close_dialog;
    private ImageView img_cover;
    private RelativeLayout layout_down;
    private TextView tvw_issue;
    private TextView tvw_title;
    private TextView tvw_date;
    private TextView tvw_update_message;
    private ImageView img_book_status;
    private TextView tvw_issue_num;
    private IssueDialogBottomView bottomView;
    /**
     * Shared by view setup, the receiver, the click handlers and the delete dialog; the receiver
     * and the delete dialog change its fields in place.
     */
    private IssueDB issueDB;
    private Button bt_update;
    private Button bt_download_ing;
    private Button bt_download;
    private Button bt_del;
    private Button bt_wait;


    private XBitmap xBitmap;
    /**
     * Created and registered at the end of initView and unregistered in onDestroy.
     */
    private BroadcastReceiver downloadReceiver;
    /**
     * Obtained in onCreate and released in onDestroy; every DAO call in this class goes through
     * it.
     */
    private SQLiteHelperOrm helperOrm;
    private LinearLayout layout_buy;
    private Button bt_single_buy;
    private Button bt_half_year_buy;
    private Button bt_year_buy;
    private Button bt_three_month_buy;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加这行代码就去掉了标题栏，注意顺序
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_issue_dialog);
        // 得到intent
        Intent intent = getIntent();
        // 得到传输进来的数据
        int issue_id = intent.getIntExtra("issue_id", 0);
        // OrmLite counts getHelper calls, so the releaseHelper in onDestroy is needed to balance
        // this one.
        helperOrm = OpenHelperManager.getHelper(this, SQLiteHelperOrm.class);

        try {
            issueDB = helperOrm.getIssueDBDao().queryForId(issue_id);
            // The books are attached to issueDB so that bottomView and the receiver work on one
            // shared list.
            issueDB.bookDB = helperOrm.getBookDBDao().queryBuilder()
                    .where().eq("issue_id", issue_id).query();
        } catch (SQLException e) {
            // The error is only printed; creation continues with whatever the queries managed to
            // set.
            e.printStackTrace();
        }
        // Runs before initView, so the log shows the issue exactly as read from the database.
        Logger.i(TAG, issueDB.toString());
        initView();
    }


    protected void onDestroy() {


        super.onDestroy();
        // Safe to call unconditionally because initView, which registers the receiver, always runs
        // from onCreate.
        unregisterReceiver(downloadReceiver);
        OpenHelperManager.releaseHelper();
    }


    private void initView() {

        // Used below to load the cover image from the issue's cover_url into img_cover.
        xBitmap = XBitmap.create(this);

        close_dialog = (ImageButton) findViewById(R.id.close_dialog);
        img_cover = (ImageView) findViewById(R.id.img_cover);
        layout_down = (RelativeLayout) findViewById(R.id.layout_down);
        tvw_issue = (TextView) findViewById(R.id.tvw_issue);
        tvw_title = (TextView) findViewById(R.id.tvw_title);
        tvw_date = (TextView) findViewById(R.id.tvw_date);
        tvw_update_message = (TextView) findViewById(R.id.tvw_update_message);
        img_book_status = (ImageView) findViewById(R.id.img_book_status);
        tvw_issue_num = (TextView) findViewById(R.id.tvw_issue_num);
        bottomView = (IssueDialogBottomView) findViewById(R.id.bottomView);
        bt_update = (Button) findViewById(R.id.bt_update);
        bt_download_ing = (Button) findViewById(R.id.bt_download_ing);
        bt_download = (Button) findViewById(R.id.bt_download);
        bt_del = (Button) findViewById(R.id.bt_del);
        bt_wait = (Button) findViewById(R.id.bt_wait);
        layout_buy = (LinearLayout) findViewById(R.id.layout_buy);
        bt_single_buy = (Button) findViewById(R.id.bt_single_buy);
        bt_half_year_buy = (Button) findViewById(R.id.bt_half_year_buy);
        bt_year_buy = (Button) findViewById(R.id.bt_year_buy);
        bt_three_month_buy = (Button) findViewById(R.id.bt_three_month_buy);

        // Only these ten views send clicks to onClick; every other view in the layout stays inert.
        close_dialog.setOnClickListener(this);
        bt_download_ing.setOnClickListener(this);
        bt_download.setOnClickListener(this);
        bt_del.setOnClickListener(this);
        bt_update.setOnClickListener(this);
        bt_wait.setOnClickListener(this);
        bt_single_buy.setOnClickListener(this);
        bt_half_year_buy.setOnClickListener(this);
        bt_year_buy.setOnClickListener(this);
        bt_three_month_buy.setOnClickListener(this);
        //计算杂志发布至今的时间

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails, day stays 0, so the issue is treated as less than a week old and keeps
        // its badge.
        Date date = null;
        long day = 0;
        try {
            date = sdf.parse(issueDB.date);
            // Holds elapsed milliseconds, not days; the badge check below divides it down to whole
            // days.
            day = (System.currentTimeMillis() - date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //如果有更新就显示更新标志
        if (issueDB.download_status.equals(DOWNLOAD_STATUS.UPDATE.getValue())) {
            // Badge priority is update first, then free, then the age/history rule; a free issue
            // that also has an update shows only the update badge.
            img_book_status.setImageResource(R.drawable.special_book_update);
        } else if (issueDB.free.equals("1")) {
            //如果是免费的就显示免费的标志
            img_book_status.setImageResource(R.drawable.special_book_free);
            //免费的杂志没有购买的选项
            layout_buy.setVisibility(View.GONE);
        } else {
            //如果杂志大于一星期或者已有阅读记录就不显示状态
            if (day / 1000 / 60 / 60 / 24 > 7
                    || checkBookHistory(issueDB)) {
                // Example: an issue dated 10 days ago gives 864,000,000 ms, which is 10 days > 7,
                // so the badge is hidden without reading history. checkBookHistory runs only when
                // the age test fails, and it replaces issueDB.bookDB with a fresh query.
                img_book_status.setVisibility(View.GONE);
            }
        }


        // Paid issue: the download area is shown if the user holds read or print permission, or if
        // a download status other than NOTHING already exists.
        if (issueDB.free.equals("0")) {
            //如果是收费的
            if (issueDB.permission != null && (!issueDB.permission.equals("none") || !issueDB.download_status.equals(DOWNLOAD_STATUS.NOTHING.getValue()))) {
                //有read/print权限或者已有下载状态的可以下载阅读
                if (issueDB.permission.equals("read")
                        || issueDB.permission.equals("print")
                        || !issueDB.download_status.equals(DOWNLOAD_STATUS.NOTHING.getValue())) {
                    // Example: permission "none" with a status other than NOTHING passes both
                    // tests, so a previously started download stays reachable without the buy
                    // options. Any other permission with NOTHING changes neither layout and keeps
                    // the layout file's defaults.
                    layout_down.setVisibility(View.VISIBLE);
                    layout_buy.setVisibility(View.GONE);
                }
            } else {
                // Reached when permission is null, or is "none" while the status is still NOTHING.
                layout_down.setVisibility(View.GONE);
                layout_buy.setVisibility(View.VISIBLE);
                //不是最新一期就隐藏订阅的选项
                if (!isNew(issueDB.date)) {
                    // Older issues can only be bought singly; the three subscription buttons
                    // appear only when isNew returns true.
                    bt_half_year_buy.setVisibility(View.GONE);
                    bt_year_buy.setVisibility(View.GONE);
                    bt_three_month_buy.setVisibility(View.GONE);
                    Logger.i(TAG, "不是最新");
                }
            }
        } else if (issueDB.free.equals("1")) {
            //免费的
            layout_down.setVisibility(View.VISIBLE);
            layout_buy.setVisibility(View.GONE);
        }


        xBitmap.display(img_cover, issueDB.cover_url, issueDB.cover_lastmodify);
        tvw_date.setText(issueDB.date);
        // "0" marks a regular numbered issue, whose title goes into the number label; any other
        // value shows the title on its own line.
        if (issueDB.special.equals("0")) {
            tvw_issue.setVisibility(View.VISIBLE);
            tvw_issue_num.setText(issueDB.title);
            tvw_issue_num.setVisibility(View.VISIBLE);
            tvw_title.setVisibility(View.GONE);
        } else {
            tvw_issue.setVisibility(View.GONE);
            tvw_title.setText(issueDB.title);
            tvw_title.setVisibility(View.VISIBLE);
            tvw_issue_num.setVisibility(View.GONE);
        }

        // Called after checkBookHistory may have swapped the book list, so bottomView and the
        // receiver hold the same list.
        bottomView.setData(issueDB);
        // Sets the starting button state; the receiver calls this again on every status broadcast
        // for this issue.
        updateStatus(issueDB.download_status);

        downloadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing or unknown types (0 by default) match neither branch and are ignored.
                int type = intent.getIntExtra("type", 0);
                if (type == ISSUE) {
                    // 取intent的数据
                    String download_status = intent.getStringExtra("download_status");
                    int issue_id = intent.getIntExtra("issue_id", 0);
                    // Broadcasts for other issues are logged but change nothing here.
                    if (issueDB.issue_id == issue_id) {
                        issueDB.download_status = download_status;
                        updateStatus(download_status);
                    }
                    Logger.i(TAG, "download_status=" + download_status +
                            "     issue_id=" + issue_id);
                } else if (type == BOOK) {
                    BookDB bookDB = (BookDB) intent.getSerializableExtra("bookDB");
                    // Each matching book is updated in place and only its row is redrawn through
                    // updateView(i), instead of refreshing the whole list.
                    int size = issueDB.bookDB.size();
                    if (issueDB.issue_id == bookDB.issue_id) {
                        for (int i = 0; i < size; i++) {
                            BookDB b = issueDB.bookDB.get(i);
                            if (b.book_id == bookDB.book_id) {
                                b.percent = bookDB.percent;
                                b.download_status = bookDB.download_status;
                                b.file_size = bookDB.file_size;
                                b.finished_size = bookDB.finished_size;
                                bottomView.updateView(i);
                            }
                        }
                    }
                    Logger.i(TAG, "book_status=" + bookDB.download_status + "     percent=" + bookDB.percent);
                }
            }
        };
        // Receives every broadcast with ACTION while this activity lives, not only the ones for
        // this issue.
        registerReceiver(downloadReceiver, new IntentFilter(ACTION));
    }

    @Override
    public void onClick(View v) {

        // The four buy cases share one pattern: check the network, open MemberCenterActivity with
        // an action and a product name, then close this dialog; without a network a toast appears
        // and the dialog stays open.
        switch (v.getId()) {
            case R.id.bt_year_buy:
                if (NMGNetworkHelper.checkNet(IssueDialogActivity.this)) {
                    //当前的网络可用,进入购买
                    Intent mainIntent = new Intent(IssueDialogActivity.this,
                            MemberCenterActivity.class);
                    // Passed with its %s placeholders still unfilled, next to the separate action
                    // and name extras.
                    mainIntent.putExtra("url", "http://mapi.magazine.example/mapi/emag/index.php?action=%s&name=%s&device_id=%s&device_session=%s&user_token=%s");
                    mainIntent.putExtra("action", "subscribe");
                    mainIntent.putExtra("name", "com.weekendhk.emag.12month");
                    startActivity(mainIntent);
                    // Finishing here keeps the dialog from reappearing when the user returns from
                    // the purchase screen.
                    finish();
                } else {
                    DialogUtil.showToastMsg(IssueDialogActivity.this, getString(R.string.down_or_buy_not_network));
                }
                break;
            case R.id.bt_half_year_buy:
                if (NMGNetworkHelper.checkNet(IssueDialogActivity.this)) {
                    //当前的网络可用,进入购买
                    Intent mainIntent = new Intent(IssueDialogActivity.this,
                            MemberCenterActivity.class);
                    mainIntent.putExtra("url", "http://mapi.magazine.example/mapi/emag/index.php?action=%s&name=%s&device_id=%s&device_session=%s&user_token=%s");
                    mainIntent.putExtra("action", "subscribe");
                    mainIntent.putExtra("name", "com.weekendhk.emag.6month");
                    startActivity(mainIntent);
                    finish();
                } else {
                    DialogUtil.showToastMsg(IssueDialogActivity.this, getString(R.string.down_or_buy_not_network));
                }
                break;
            case R.id.bt_three_month_buy:
                if (NMGNetworkHelper.checkNet(IssueDialogActivity.this)) {
                    //当前的网络可用,进入购买
                    Intent mainIntent = new Intent(IssueDialogActivity.this,
                            MemberCenterActivity.class);
                    mainIntent.putExtra("url", "http://mapi.magazine.example/mapi/emag/index.php?action=%s&name=%s&device_id=%s&device_session=%s&user_token=%s");
                    mainIntent.putExtra("action", "subscribe");
                    mainIntent.putExtra("name", "hk.fennolin.emag.3month");
                    startActivity(mainIntent);
                    finish();
                } else {
                    DialogUtil.showToastMsg(IssueDialogActivity.this, getString(R.string.down_or_buy_not_network));
                }

                break;
            case R.id.bt_single_buy:
                if (NMGNetworkHelper.checkNet(IssueDialogActivity.this)) {
                    //当前的网络可用,进入购买
                    Intent mainIntent = new Intent(IssueDialogActivity.this,
                            MemberCenterActivity.class);
                    mainIntent.putExtra("url", "http://mapi.magazine.example/mapi/emag/index.php?action=%s&name=%s&device_id=%s&device_session=%s&user_token=%s");
                    mainIntent.putExtra("action", "product");
                    // The product name is product_id with every "issue" substring removed, e.g.
                    // "issue123" becomes "123".
                    mainIntent.putExtra("name", issueDB.product_id.replace("issue", ""));
                    startActivity(mainIntent);
                    finish();
                } else {
                    DialogUtil.showToastMsg(IssueDialogActivity.this, getString(R.string.down_or_buy_not_network));
                }
                break;
            // bt_update and bt_download both end up sending the same service request.
            case R.id.bt_update:
                updateDownload();
                break;
            case R.id.bt_download:
                download();
                break;
            case R.id.bt_del:
                showDelDialog();
                break;
            case R.id.bt_wait:
                btWait();
                break;
            case R.id.close_dialog:
                finish();
                break;
        }
    }

    /**
     * Sends the whole issueDB as an extra, which compiles only because IssueDB is Serializable or
     * Parcelable; the service gets a copy, so later changes here don't reach it.
     */
    public void download() {
        if (NMGNetworkHelper.checkNet(IssueDialogActivity.this)) {
            Intent intent = new Intent(IssueDialogActivity.this, DownloadService.class);
            intent.putExtra("issue", issueDB);
            intent.putExtra("type", 6);
            startService(intent);
        } else {
            DialogUtil.showToastMsg(IssueDialogActivity.this, getString(R.string.down_or_buy_not_network));
        }
    }

    public void updateDownload() {
        if (NMGNetworkHelper.checkNet(IssueDialogActivity.this)) {
            Intent intent = new Intent(IssueDialogActivity.this, DownloadService.class);
            intent.putExtra("issue", issueDB);
            intent.putExtra("type", 6);
            startService(intent);
        } else {
            DialogUtil.showToastMsg(IssueDialogActivity.this, getString(R.string.down_or_buy_not_network));
        }
    }

    public void btWait() {

    }

    public void updateStatus(String download_status) {
        // valueOf needs the exact enum constant name; any other string, including null, throws,
        // while other checks in this class compare against getValue().
        switch (DOWNLOAD_STATUS.valueOf(download_status)) {

            // PAUSE, NOTHING and ERROR all offer the plain download button, so a paused or failed
            // download restarts through download().
            case PAUSE:
                showDown();
                break;

            case DOWNLOADING:
                showLoad();
                break;

            case COMPLETED:
                showDel();
                break;

            case NOTHING:
                showDown();
                break;

            case ERROR:
                showDown();
                break;

            case UPDATE:
                showUpdate();
                break;


            case WAIT:
                showWait();
                break;
        }
    }


    /**
     * Each show* method makes exactly one of the five buttons VISIBLE; INVISIBLE rather than GONE
     * keeps the button slot's size so the row doesn't shift.
     */
    public void showWait() {
        bt_wait.setVisibility(View.VISIBLE);
        bt_update.setVisibility(View.INVISIBLE);
        bt_del.setVisibility(View.INVISIBLE);
        bt_download.setVisibility(View.INVISIBLE);
        bt_download_ing.setVisibility(View.INVISIBLE);
        tvw_update_message.setVisibility(View.GONE);
    }

    public void showUpdate() {
        bt_wait.setVisibility(View.INVISIBLE);
        bt_update.setVisibility(View.VISIBLE);
        bt_del.setVisibility(View.INVISIBLE);
        bt_download.setVisibility(View.INVISIBLE);
        bt_download_ing.setVisibility(View.INVISIBLE);
        // The update message appears only in this state; every other show* method hides it with
        // GONE.
        tvw_update_message.setVisibility(View.VISIBLE);
    }


    public void showDown() {
        bt_wait.setVisibility(View.INVISIBLE);
        bt_update.setVisibility(View.INVISIBLE);
        bt_del.setVisibility(View.INVISIBLE);
        bt_download.setVisibility(View.VISIBLE);
        bt_download_ing.setVisibility(View.INVISIBLE);
        tvw_update_message.setVisibility(View.GONE);
    }

    public void showDel() {
        bt_wait.setVisibility(View.INVISIBLE);
        bt_update.setVisibility(View.INVISIBLE);
        bt_del.setVisibility(View.VISIBLE);
        bt_download.setVisibility(View.INVISIBLE);
        bt_download_ing.setVisibility(View.INVISIBLE);
        tvw_update_message.setVisibility(View.GONE);
    }

    public void showLoad() {
        bt_wait.setVisibility(View.INVISIBLE);
        bt_update.setVisibility(View.INVISIBLE);
        bt_download_ing.setVisibility(View.VISIBLE);
        bt_del.setVisibility(View.INVISIBLE);
        bt_download.setVisibility(View.INVISIBLE);
        tvw_update_message.setVisibility(View.GONE);
    }

    /**
     * 检测杂志是否有阅读历史记录
     *
     * @return true代表存在历史记录，false代表没有
     */
    private boolean checkBookHistory(IssueDB issueDB) {
        // History is detected by a history.json file in any book's save_dir; the loop stops at the
        // first book that has one.
        boolean result = false;
        //获取所有book信息
        try {
            // Overwrites the list loaded in onCreate; if this query fails, the earlier list is
            // kept and checked.
            issueDB.bookDB = helperOrm.getBookDBDao().queryBuilder()
                    .where().eq("issue_id", issueDB.issue_id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        //逐个判断历史记录是否存在
        if (issueDB.bookDB != null) {
            for (BookDB bookDB : issueDB.bookDB) {
                //判断历史记录是否存在
                File file = new File(bookDB.save_dir + "/history.json");
                if (file.exists()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }



    public void showDelDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(IssueDialogActivity.this);
        builder.setMessage(getString(R.string.are_you_confirm_del));
        builder.setTitle(getString(R.string.confirm_del));


        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the issue's download folder, the download path plus issue_id, with the
                // flag set to true.
                NMGFileHelper.deleteFiles(NMGFileHelper.getFileDirDownloadPath() + issueDB.issue_id, true);
                // 重置下载状态
                issueDB.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
                // 更新本地数据库
                IssueDB.updateIssueDB(issueDB, helperOrm.getIssueDBDao());

                // 更新子章节的状态
                for (BookDB bookdb : issueDB.bookDB) {
                    // Each book is reset to an empty, not-updated state and saved one at a time,
                    // so a failure partway leaves earlier books reset.
                    bookdb.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
                    bookdb.file_size = 0;
                    bookdb.finished_size = 0;
                    bookdb.percent = 0;
                    bookdb.isupdate = false;
                    BookDB.updateBookDB(bookdb, helperOrm.getBookDBDao());
                }
                // The list and buttons are refreshed before finish so any state visible during the
                // closing animation already shows the reset.
                bottomView.notifyDataSetChanged();
                updateStatus(issueDB.download_status);
                finish();
            }
        });

        // A null listener means cancel just dismisses the dialog and leaves the files untouched.
        builder.setNegativeButton(getString(R.string.cancel), null);

        builder.create().show();
    }

    /**
     * 查看是否是最新一期
     *
     * @param date 发布日期
     * @return true为最新
     */
    public boolean isNew(String date) {
        // Example: a date 3 days old gives 259,200,000 ms, which is 3 days, so it returns true.
        // Integer division truncates, so 7 days and 23 hours still counts as 7 and is new.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = sdf.parse(date);
            long day = (System.currentTimeMillis() - d.getTime());
            if (day / 1000 / 60 / 60 / 24 <= 7) {
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Also reached when the date can't be parsed, so an unreadable date never counts as the
        // latest issue.
        return false;
    }
}
