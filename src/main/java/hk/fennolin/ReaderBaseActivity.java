/*
 * Base reader screen that loads a book's page list and drives the shared pop-out menu and
 * thumbnail strip. onCreate reads the BookDB, title and starting page from the Intent, picks the
 * orientation mode and parses content.json into contentJsons. Subclasses then call init to bind
 * views and orientation to build a fresh MenuLayout. Taps on the corner buttons and the
 * translucent overlay, and the listener callbacks, open or close the menu and thumbnails, each
 * with a slide animation. isAnimLive, isMenuShow and isThumbnailShow are shared state set by the
 * animation listeners and checked before every show or hide, so a new transition is refused while
 * one is running.
 */
package hk.fennolin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hlvw.HorizontalListView;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import hk.fennolin.adapter.ThumbnailAdapter;
import hk.fennolin.adapter.ViewPagerAdapter;
import hk.fennolin.model.AddOns;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.ContentJson;
import hk.fennolin.view.MenuLayout;
import hk.fennolin.view.MenuTranslateAnimation;
import hk.fennolin.view.OnActionUpListen;
import hk.fennolin.view.OnMenuActionListen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nmg.util.NMGDeviceHelper;
import nmg.util.NMGPublicData;
import nmg.util.SQLiteHelperOrm;
import nmg.util.Utils;

/**
 * 所有的Reader继承这个类.
 * 公共代码提取出来
 */
public class ReaderBaseActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,OnActionUpListen,OnMenuActionListen{
    public  int last_orientation;
    public final static  int PORT=1;
    public  final static  int LAND=2;
    public  final static  int PORT_LAND=3;
    public BookDB bookDB;
    /**
     * Records which corner action opened the menu. showMenu and hideMenu both read it, so the menu
     * slides out along the same path it came in.
     */
    public int BT_ACTION=BT_ACTION_VERTICAL;
    public RelativeLayout layout_left;
    public RelativeLayout layout_right;
    public RelativeLayout layout_parent;//主要负责addView MenuLayout
    public RelativeLayout layout_translucence;//半透明遮
    public RelativeLayout layout_thumbnail;
    public HorizontalListView hlvw_thumbnail;
    public static final long ANIM_TIME=300;
    public static final int BT_ACTION_VERTICAL =4011;//activity 方向
    public static final int BT_ACTION_HORIZONTAL =4012;//activity 向左偏移 向右偏移
    public static final int BT_ACTION_HORIZONTAL_1=4013;//activity  默认位置
    /**
     * Current page index. Button handlers, link checks and thumbnail sync all read it, so
     * subclasses must keep it updated.
     */
    public int mPosition;//当前页
    public static final int ORIENTATION_PORT=1;// 竖屏
    public static final int ORIENTATION_LAND=2;//横屏
    public static final int ORIENTATION_PORT_LAND=3;//竖向横屏(String like 横向 翻页)
    /**
     * Static, so the mode chosen in onCreate outlives this activity and is seen by every reader
     * instance. A book whose orientation is not 1, 2 or 3 keeps whatever mode was set before.
     */
    public static int ORIENTATION_STATUS=ORIENTATION_PORT;
    public List<ContentJson> contentJsons;
    public int fromPage;//从第几页进来
    /**
     * True from the start to the end of any menu or thumbnail animation. Both listeners share it,
     * so a running menu slide also blocks thumbnail toggles.
     */
    public boolean isAnimLive;
    public boolean isChange=true;
    public boolean isMenuShow;//菜单是否显示
    public boolean isThumbnailShow;//缩略图列表是否显示
    public Button bt_left;
    public Button bt_right;
    public MenuLayout menuLayout;
    public String short_title;
    public ThumbnailAdapter thumbnailAdapter;
    public AnimationDrawable leftAnimationDrawable;
    public AnimationDrawable rightAnimationDrawable;
    public SQLiteHelperOrm helperOrm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ORMLite helper obtained here is released in onDestroy, and the two calls must stay
        // paired.
        helperOrm = OpenHelperManager.getHelper(this, SQLiteHelperOrm.class);
        bookDB= (BookDB) getIntent().getSerializableExtra("bookDB");
        short_title=getIntent().getStringExtra("short_title");
        // Set to -1 when the Intent carries no page extra.
        fromPage=getIntent().getIntExtra("page",-1);
        if(bookDB!=null){
            // The book's orientation code works as follows. 1 leaves rotation free and shows the
            // left button area in landscape. 2 locks portrait, and 3 locks landscape.
            if(bookDB.orientation.equals("1")){//String like 横向 翻页
                ORIENTATION_STATUS=ORIENTATION_PORT_LAND;
            }else if(bookDB.orientation.equals("2")){
                ORIENTATION_STATUS=ORIENTATION_PORT;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else if(bookDB.orientation.equals("3")){
                ORIENTATION_STATUS=ORIENTATION_LAND;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            try {
                // This is the book directory plus /content.json. For example, a save_dir of
                // /data/b1 gives /data/b1/content.json.
                File conentFile = new File(bookDB.save_dir + "/" + "content.json");
                // A missing content.json, or one that cannot be read, gives an empty page list. If
                // bookDB is null, contentJsons stays null.
                if (conentFile.exists()) {
                    String content_json = Utils.loadFileAsString(conentFile.getAbsolutePath());
                    contentJsons = ContentJson.analysis(content_json);
                } else {
                    contentJsons = new ArrayList<ContentJson>();
                    Toast.makeText(this, getString(R.string.open_book_error), 7000).show();//打开书本失败
                }
            } catch (IOException e) {
                e.printStackTrace();
                contentJsons = new ArrayList<ContentJson>();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OpenHelperManager.releaseHelper();
    }
    /**初始化view*/
    public void init(){
        // Binds the shared views. Subclasses call it after setContentView, because orientation,
        // the click handlers and the link-button updates rely on these fields being set.
        layout_left=(RelativeLayout)findViewById(R.id.layout_left);
        layout_right=(RelativeLayout)findViewById(R.id.layout_right);
        layout_parent=(RelativeLayout)findViewById(R.id.layout_parent);
        layout_thumbnail=(RelativeLayout)findViewById(R.id.layout_thumbnail);
        hlvw_thumbnail=(HorizontalListView)findViewById(R.id.hlvw_thumbnail);
        layout_translucence=(RelativeLayout)findViewById(R.id.layout_translucence);
        // The translucent layer is a click target, so tapping outside the open menu closes it
        // through onClick.
        layout_translucence.setOnClickListener(this);
        bt_right=(Button)findViewById(R.id.bt_right);
        bt_left=(Button)findViewById(R.id.bt_left);
        bt_left.setOnClickListener(this);
        bt_right.setOnClickListener(this);
    }
    public void orientation(Configuration newConfig){
        NMGDeviceHelper.getResolution(this);
        // Refreshes the device resolution and NMGPublicData.isVertical, which onClick and
        // updateLeftRightLinkBt read later. The left button area is visible only in landscape for
        // PORT_LAND books.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            NMGPublicData.isVertical=true;//竖屏
            layout_left.setVisibility(View.INVISIBLE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            NMGPublicData.isVertical=false;//横屏
            if(ORIENTATION_STATUS==ORIENTATION_PORT_LAND){
                layout_left.setVisibility(View.VISIBLE);
            }else {
                layout_left.setVisibility(View.INVISIBLE);
            }
        }
        // Because the thumbnail strip is left INVISIBLE rather than GONE, it keeps its measured
        // height for the slide animations.
        layout_thumbnail.setVisibility(View.INVISIBLE);
        layout_translucence.setVisibility(View.GONE);
        // Drops any attached menu and rebuilds the state from scratch: the flags are reset, and a
        // new hidden MenuLayout is created but not added. showMenu adds it when it is first
        // opened.
        layout_parent.removeAllViews();

        layout_parent=(RelativeLayout)findViewById(R.id.layout_parent);
        isMenuShow=false;
        isAnimLive=false;
        isThumbnailShow=false;
        isChange=true;
        menuLayout=new MenuLayout(this);
        // The new menu receives the ORM helper, the book and the page list, and it reports back
        // through the OnMenuActionListen callbacks below.
        menuLayout.setHelperOrmAndBookId(helperOrm,bookDB);
        menuLayout.setOnMenuActionListen(this);
        menuLayout.setContentJsons(contentJsons);
        menuLayout.setVisibility(View.INVISIBLE);
    }
    public void initThumbnail(){
        // The lazy lookup covers calls made before init. The adapter is created only once, and
        // later calls just move its current page and refresh it.
        if (hlvw_thumbnail == null) {
            hlvw_thumbnail = (HorizontalListView) this.findViewById(R.id.hlvw_thumbnail);
        }
        hlvw_thumbnail.invalidate();
        if(thumbnailAdapter==null){
            thumbnailAdapter = new ThumbnailAdapter(this,contentJsons,bookDB);
            thumbnailAdapter.setmPosition(mPosition);
            hlvw_thumbnail.setAdapter(thumbnailAdapter);
        }else{
            thumbnailAdapter.setmPosition(mPosition);
            thumbnailAdapter.notifyDataSetChanged();
        }
        hlvw_thumbnail.setOnItemClickListener(this);
    }
    @Override
    public void onItemClick(AdapterView<?> partent, View covertView, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_left:
                // Left button: when the count-aware formatPositin call does not return -1, the
                // menu opens in BT_ACTION_HORIZONTAL mode at formatPositin(mPosition, true). On
                // -1, it opens at page 0 in BT_ACTION_HORIZONTAL_1 mode.
                if(ViewPagerAdapter.formatPositin(mPosition,contentJsons.size(),true)!=-1){

                   BT_ACTION= BT_ACTION_HORIZONTAL;
                   showMenu(ViewPagerAdapter.formatPositin(mPosition,true),leftAnimationDrawable);
                }else{
                    BT_ACTION= BT_ACTION_HORIZONTAL_1;//specail 0
                    showMenu(0,leftAnimationDrawable);
                }
                // Closing the thumbnail strip here is not blocked, because isAnimLive turns true
                // only when the menu animation actually starts from its posted runnable.
                hideThumbnail();
                break;
            case R.id.bt_right:
                // Right button: portrait opens the vertical menu, where showMenu uses mPosition.
                // PORT_LAND landscape uses formatPositin(mPosition, false), or the last page in
                // BT_ACTION_HORIZONTAL mode when the count-aware check returns -1. Other landscape
                // books open at mPosition.
                if(NMGPublicData.isVertical){
                    BT_ACTION= BT_ACTION_VERTICAL;
                    showMenu(ViewPagerAdapter.formatPositin(mPosition, false), rightAnimationDrawable);
                }else{
                    BT_ACTION= BT_ACTION_HORIZONTAL_1;
                    if(ORIENTATION_STATUS==ORIENTATION_PORT_LAND){
                        if(ViewPagerAdapter.formatPositin(mPosition, contentJsons.size(), false)!=-1) {
                            showMenu(ViewPagerAdapter.formatPositin(mPosition, false), rightAnimationDrawable);
                        }else{
                            BT_ACTION= BT_ACTION_HORIZONTAL;
                            showMenu(contentJsons.size() - 1, rightAnimationDrawable);
                        }

                    }else {
                        showMenu(mPosition, rightAnimationDrawable);
                    }
               }
                hideThumbnail();
                break;
            case R.id.layout_translucence:
                hideMenu();
                break;
        }
    }
    /*默认 立即更新 左右角的link按钮状态 */
    public  void updateLeftRightLinkBt(){
        // A page with add-ons gets the animated frame background, and its AnimationDrawable is
        // started and kept. Otherwise the field is set to null and the plain selector is restored.
        // showMenu later tests these fields for null to choose its mode code.
        if(NMGPublicData.isVertical){
            if(isHasLink(mPosition)) {
                bt_right.setBackgroundResource(R.drawable.reader_right_bt_frame_animation);
                rightAnimationDrawable = (AnimationDrawable) bt_right.getBackground();
                if(!rightAnimationDrawable.isRunning()) {
                    rightAnimationDrawable.start();
                }
            }else{
                rightAnimationDrawable=null;
                bt_right.setBackgroundResource(R.drawable.reader_right_button_selector);
            }
        }else{
            // PORT_LAND landscape checks two pages: formatPositin(mPosition, false) for the right
            // button and formatPositin(mPosition, true) for the left. The other modes update only
            // the right button, for mPosition.
            if(ORIENTATION_STATUS==ORIENTATION_PORT_LAND){
                int position    =  ViewPagerAdapter.formatPositin  (mPosition,  false);
                int position_back   =   ViewPagerAdapter.formatPositin  (mPosition,    true);
                if(isHasLink(position)) {
                    bt_right.setBackgroundResource(R.drawable.reader_right_bt_frame_animation);
                    rightAnimationDrawable = (AnimationDrawable) bt_right.getBackground();
                    if(!rightAnimationDrawable.isRunning()) {
                        rightAnimationDrawable.start();
                    }
                }else{
                    rightAnimationDrawable=null;
                    bt_right.setBackgroundResource(R.drawable.reader_right_button_selector);
                }
                if(isHasLink(position_back)) {
                    bt_left.setBackgroundResource(R.drawable.reader_left_link_button_selector);
                    bt_left.setBackgroundResource(R.drawable.reader_left_bt_frame_animation);
                    leftAnimationDrawable = (AnimationDrawable)bt_left.getBackground();
                    if(!leftAnimationDrawable.isRunning()) {
                        leftAnimationDrawable.start();
                    }
                }else{
                    leftAnimationDrawable=null;
                    bt_left.setBackgroundResource(R.drawable.reader_left_button_selector);
                }
            }else{
                if(isHasLink(mPosition)) {
                    bt_right.setBackgroundResource(R.drawable.reader_right_bt_frame_animation);
                    rightAnimationDrawable = (AnimationDrawable) bt_right.getBackground();
                    if(!rightAnimationDrawable.isRunning()) {
                        rightAnimationDrawable.start();
                    }
                }else{
                    rightAnimationDrawable=null;
                    bt_right.setBackgroundResource(R.drawable.reader_right_button_selector);
                }
            }
        }
    }
    /*启动按钮背景的帧动画*/
    public void initAnimationDrawable(AnimationDrawable animationDrawable,Button button) {
        animationDrawable= (AnimationDrawable)button.getBackground();
        if(!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }
    /*传入的position 合法的情况下 判断是否有link */
    public  boolean isHasLink(int position){
        boolean  isLinkContion=false;
        // Returns true only when contentJsons exists, position is below its size and that page's
        // addons list is non-empty. For example, with 5 pages, position 5 gives false.
        if(contentJsons!=null&&contentJsons.size()-1>=position){
            ContentJson cj=contentJsons.get(position);
            List<AddOns> addons=cj.addons;
            if(!addons.isEmpty()){
                isLinkContion=true;
            }
        }
        return isLinkContion;
    }
    /**showMenu*/
    public  void showMenu(int position,AnimationDrawable animationDrawable){
        // A non-null drawable means the button is showing a link animation. Code 104015 is passed
        // in that case and 104014 otherwise, and MenuLayout.show receives the code unchanged.
        if(animationDrawable!=null){
            showMenu(position,104015);
        }else{
            showMenu(position,104014);
        }
    }
    public  void showMenu(int position){
        showMenu(position, 104014);
    }
    public  void showMenu(int position,final int SHOW){
        // Ignored while an animation runs or while the menu is already open. isMenuShow is set
        // before the animation starts, so the start listener shows the translucent layer.
        if(!isAnimLive&&!isMenuShow){
            isMenuShow=true;
            if(BT_ACTION== BT_ACTION_VERTICAL){
                // Vertical mode ignores position and uses mPosition. The horizontal constants are
                // handed over crossed: BT_ACTION_HORIZONTAL calls show with
                // BT_ACTION_HORIZONTAL_1, and the remaining case calls it with
                // BT_ACTION_HORIZONTAL.
                menuLayout.show(BT_ACTION_VERTICAL, mPosition,SHOW);
                // The menu can be added each time because the end of the hide animation, and also
                // orientation, remove it from layout_parent. Adding a view that still has a parent
                // would throw.
                layout_parent.addView(menuLayout);
            }else if(BT_ACTION== BT_ACTION_HORIZONTAL){
                menuLayout.show(BT_ACTION_HORIZONTAL_1,position,SHOW);
                layout_parent.addView(menuLayout);
            }else{
                menuLayout.show(BT_ACTION_HORIZONTAL, position,SHOW);
                layout_parent.addView(menuLayout);
            }
            // Posted so the menu has been laid out first; before layout, getHeight and getWidth
            // return 0 and the slide would cover no distance. The vertical case offsets by the
            // menu height, and the horizontal cases offset by the width, positive or negative.
            menuLayout.post(new Runnable() {
                @Override
                public void run() {
                    if(BT_ACTION== BT_ACTION_VERTICAL){
                        Animation animation=new MenuTranslateAnimation(
                                0,
                                0,
                                -menuLayout.getHeight(),
                                0,
                                ANIM_TIME,true,menuAnim);
                        menuLayout.startAnimation(animation);
                    }else if(BT_ACTION== BT_ACTION_HORIZONTAL){
                        Animation animation=new MenuTranslateAnimation(
                                menuLayout.getWidth(),
                                0,
                                0,
                                0,
                                ANIM_TIME,true,menuAnim);
                        menuLayout.startAnimation(animation);
                    }else{
                        Animation animation=new MenuTranslateAnimation(
                                -menuLayout.getWidth(),
                                0,
                                0,
                                0,
                                ANIM_TIME,true,menuAnim);
                        menuLayout.startAnimation(animation);
                    }
                }
            });
        }
    }
    /**hideMenu*/
    public void hideMenu(){
        // Mirrors showMenu. isMenuShow is cleared first, so the start listener hides the
        // translucent layer and the end listener detaches the menu. BT_ACTION must still hold the
        // value used when opening, or the menu leaves along a different path.
        if(!isAnimLive&&isMenuShow){
            isMenuShow=false;
            if(BT_ACTION== BT_ACTION_VERTICAL) {
                Animation animation = new MenuTranslateAnimation(
                        0,
                        0,
                        0,
                        -menuLayout.getHeight(),
                        ANIM_TIME, true, menuAnim);
                menuLayout.startAnimation(animation);
            }else if(BT_ACTION==BT_ACTION_HORIZONTAL){
                Animation animation = new MenuTranslateAnimation(
                        0,
                        menuLayout.getWidth(),
                        0,
                        0,
                        ANIM_TIME, true, menuAnim);
                menuLayout.startAnimation(animation);

            }else{
                Animation animation = new MenuTranslateAnimation(
                        0,
                        -menuLayout.getWidth(),
                        0,
                        0,
                        ANIM_TIME, true, menuAnim);
                menuLayout.startAnimation(animation);

            }
        }
    }
    public void showThumbnail(){
        // Guarded by the shared isAnimLive flag. thumbnailAnim's start callback makes the strip
        // visible, because isThumbnailShow is already true by then.
        if(!isAnimLive&&!isThumbnailShow){
            isThumbnailShow=true;
            Animation animation=new MenuTranslateAnimation(
                    0,
                    0,
                    layout_thumbnail.getHeight(),
                    0,
                    ANIM_TIME,false,thumbnailAnim);
            layout_thumbnail.startAnimation(animation);
        }
    }
    /**hideThumbnail*/
    public void hideThumbnail(){
        if(!isAnimLive&&isThumbnailShow){
            isThumbnailShow=false;
            Animation animation=new MenuTranslateAnimation(
                    0,
                    0,
                    0,
                    layout_thumbnail.getHeight(),
                    ANIM_TIME,false,thumbnailAnim);
            layout_thumbnail.startAnimation(animation);
        }
    }
    public  void updateTxtPageName(){

    }
    /*同步缩略图列表的当前页*/
    public  void updateThumbnail(){
        // hlvw_thumbnail is not null-checked here, so init or initThumbnail must have run first.
        if(thumbnailAdapter!=null){
            thumbnailAdapter.setmPosition(mPosition);
        }
        hlvw_thumbnail.setSelection(mPosition);
    }

    /*监听Menu 拉出与隐藏的本身 动画特效*/
    private MenuTranslateAnimation.AnimationListener menuAnim=new Animation.AnimationListener(){

        @Override
        public void onAnimationStart( Animation animation) {
            // Marks the transition as busy. The translucent layer follows the direction taken:
            // visible when opening and gone when closing.
            isAnimLive=true;
            if(isMenuShow){
                layout_translucence.setVisibility(View.VISIBLE);
            }else{
                layout_translucence.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimLive=false;
            if(!isMenuShow){
                // After a close, the menu is detached so the next showMenu can add it again.
                layout_parent.removeAllViews();
            }
        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    private MenuTranslateAnimation.AnimationListener thumbnailAnim=new Animation.AnimationListener(){
        @Override
        public void onAnimationStart( Animation animation) {
            isAnimLive=true;
            // Visibility switches at the start of the animation in both directions.
            if(isThumbnailShow){
                layout_thumbnail.setVisibility(View.VISIBLE);
            }else{
                layout_thumbnail.setVisibility(View.INVISIBLE);
            }
        }
        @Override
        public void onAnimationEnd(Animation animation) {
            // Unlike the menu listener, nothing is detached here, so the strip stays in the
            // layout.
            isAnimLive=false;

        }
        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**用于各web读者 重写*/
    public void selectPage(int page){
    }
    @Override
    public void onActionUp() {
       // The tap callback toggles the thumbnail strip.
       if(isThumbnailShow){
           hideThumbnail();
       }else{
           showThumbnail();
       }
    }

    @Override
    public void onHideMenu() {
        hideMenu();
    }

    @Override
    public void onLibrary() {
        // Both library and home simply close this reader.
        finish();
    }

    @Override
    public void onHome() {
        finish();//返回
    }

}
