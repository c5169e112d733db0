/*
 * Builds the reader's pop-up menu: four tab buttons along the bottom switch which of six middle
 * views is visible (contents or table of contents, links, bookmarks, share panel, empty-bookmark
 * image). show() sizes the menu for its placement, then posts a step that records the opening tab
 * and messages handler. The handler reloads the current page's links and bookmark state before
 * filling the contents list. Bookmarks are stored in an ORMLite table and mirrored in memory,
 * sorted by page, for the bookmark list. setHelperOrmAndBookId and setContentJsons must be called
 * before show, because the handler path reads the Dao, the book record and the page contents.
 */
package hk.fennolin.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.j256.ormlite.dao.Dao;

import hk.fennolin.R;
import hk.fennolin.ReaderBaseActivity;
import hk.fennolin.WebViewActivity;
import hk.fennolin.adapter.BookmarkAdapter;
import hk.fennolin.adapter.ContentAdapter;
import hk.fennolin.adapter.LinksAdapter;
import hk.fennolin.adapter.TocAdapter;
import hk.fennolin.adapter.ViewPagerAdapter;
import hk.fennolin.customer.view.HiliteView;
import hk.fennolin.model.AddOns;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.BookmarkDB;
import hk.fennolin.model.ContentJson;
import hk.fennolin.model.Links;
import hk.fennolin.model.Share;
import hk.fennolin.model.Toc;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nmg.util.Logger;
import nmg.util.NMGPublicData;
import nmg.util.SQLiteHelperOrm;
import nmg.util.Utils;

public class MenuLayout extends LinearLayout{
	
	public String TAG = "MenuLayout";
	
	/**
	 * Views of the middle area; showMiddleLayout leaves exactly the one with the requested id
	 * visible and hides the rest.
	 */
	private List<View> middle_container = new ArrayList<View>();
	/**
	 * The four tab buttons; showBottomButton marks only the one matching an id as selected.
	 */
	private List<View> bottom_container = new ArrayList<View>();
	/**
	 * In-memory bookmarks of this book, kept sorted by page; the same list instance is handed to
	 * BookmarkAdapter, so it is mutated in place, never replaced.
	 */
	private List<BookmarkDB> bookmarks = new ArrayList<BookmarkDB>();
	private List<Toc> tocs = new ArrayList<Toc>();
	/**
	 * Handed to LinksAdapter once, so updateLinkAndBookmark refills it in place instead of
	 * assigning a new list.
	 */
	private List<Links> links = new ArrayList<Links>();
	/**
	 * Per-page share entries parsed from share.json; stays empty when the file is absent or
	 * unreadable, which makes showShare build a share from the page content.
	 */
	private List<Share> shares = new ArrayList<Share>();

	
	private ImageView layout_no_bookmark;
	private Button bt_links,bt_share,bt_bookmark,bt_content,bt_home,bt_addbookmark,bt_del_bookmark;
	private ListView lvw_content,lvw_links,lvw_bookmark,lvw_toc;
	private Context context;
	private List<ContentJson> contentJsons;
	/**
	 * Current page, 0-based, set by show and used as the index into contentJsons and shares.
	 */
	private int mPosition;
	private Dao<BookmarkDB, Integer> bookmarkDBDao;
	private BookDB bookDB;
	private LinksAdapter linksAdapter;
	private BookmarkAdapter bookmarkAdapter;
	private ContentAdapter contentAdapter;
	private TocAdapter tocAdapter;
	/**
	 * Chosen by the presence of toc.json; decides whether the contents tab shows lvw_toc or the
	 * flat lvw_content.
	 */
	private boolean isHasToc = false;
	/**
	 * Id of the tab last shown; tab clicks compare against it so pressing the already open tab
	 * does not rebuild the view.
	 */
	private int lastButtonId;
	private static final String BOOK_ID = "book_id";
	public static final int SHOW_CONTENT = 104014,SHOW_LINK = 104015;
	private ShareView share_view;
	private static final String PAGE = "page";
	
	/**
	 * Bookmark row for the current page, or null when the page has none; drives the add/remove
	 * icon and what bt_addbookmark does.
	 */
	private BookmarkDB bookmarkDB;
	
	private OnMenuActionListen onMenuActionListen;
	
	/**
	 * Placement codes for show(): full-width from below, or half-width docked left or right.
	 */
	public static final int UP = 4011, LEFT = 4012, RIGHT = 4013;
	/**
	 * Created with the no-argument Handler constructor, so messages run on the looper of the
	 * thread that built the view.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_CONTENT:
				updateLinkAndBookmark();
				showContent();
				break;
			case SHOW_LINK:
				updateLinkAndBookmark();
				showContent();
				showLinks();
				break;
			default:
				break;
			}
		}
		
	};
	
	
	
	/**
	 * One listener serves all four lists and dispatches on the list's id.
	 */
	private AdapterView.OnItemClickListener onItemClick_content = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.lvw_links:
				String url = links.get(position).url;
				// Links with this prefix are handled in-app by HiliteView; any other URL opens in
				// WebViewActivity under the "url" extra.
				if(url.startsWith("action://applaunch/")){
					HiliteView.bannerAction(url, context);
				}else{
					Intent intent = new Intent(getContext(),WebViewActivity.class);
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
			
				break;
			case R.id.lvw_bookmark:
				BookmarkDB bookmarkDB = bookmarks.get(position);
				toPage(bookmarkDB.page);
				break;
			case R.id.lvw_content:
				// The flat contents list has one row per page, so the row position is the page
				// index.
				toPage(position);
				break;
			case R.id.lvw_toc:
				// A table-of-contents row carries its target page in the view tag keyed
				// R.id.tag_lvw_toc.
				toPage((Integer)view.getTag(R.id.tag_lvw_toc));
				break;
			default:
				break;
			}
		}
	};
	
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.bt_home:
				if(onMenuActionListen != null)
					onMenuActionListen.onHome();
				break;
			case R.id.bt_del_bookmark:
				
				// Flips the bookmark list between normal and edit mode, then refreshes the icons
				// and the list.
				if(bookmarkAdapter != null){
					if(bookmarkAdapter.isEditable()){
						bookmarkAdapter.setEditable(false);
					}else
						bookmarkAdapter.setEditable(true);
					
					bookmarkNofiyDataSetChanged();
				}
				
				break;
			case R.id.bt_addbookmark:
				// Switching to the bookmark tab first guarantees bookmarkAdapter exists, which
				// bookmarkNofiyDataSetChanged dereferences after an add or delete.
				if(lastButtonId != R.id.bt_bookmark){
					showBookmark();
					lastButtonId = v.getId();
				}
				// Acts as a toggle: adds a bookmark when the current page has none, otherwise
				// deletes the existing one.
				if(bookmarkDB == null){
					try {
						addBookmark();
					} catch (SQLException e) {
						e.printStackTrace();
						// addBookmark assigns bookmarkDB before the insert, so a failed insert
						// would otherwise leave the page looking bookmarked.
						bookmarkDB = null;
					}
				}else{
					delBookmark(bookmarkDB);
				}
					
				break;
			case R.id.bt_content:
				if(lastButtonId != R.id.bt_content){
					showContentView();
					lastButtonId = v.getId();
				}
				
				
				break;
			case R.id.bt_links:
				if(lastButtonId != R.id.bt_links){
					showLinks();
					lastButtonId = v.getId();
				}
				
				break;
			case R.id.bt_share:
				if(lastButtonId != R.id.bt_share){
					showShare();
					lastButtonId = v.getId();
				}
				
				break;
			case R.id.bt_bookmark:
				if(lastButtonId != R.id.bt_bookmark){
					showBookmark();
					lastButtonId = v.getId();
				}
				break;
			default:break;
			}
		}
	};

	/**
	 * Row delete buttons inside the bookmark list route here, going through the same removal as
	 * the toolbar toggle.
	 */
	private BookmarkAdapter.OnBookmarkDelListen onBookmarkDelListen = new BookmarkAdapter.OnBookmarkDelListen(){
		@Override
		public void onBookmarkDel(BookmarkDB bookmark, int position) {
			delBookmark(bookmark);
		}
	};
	
	public MenuLayout(Activity activity) {
		super(activity,null);
		
		// Stored before init so share_view.setActivity receives this activity.
		this.activity = activity;
		
		init(activity);
	}
	
	private Activity activity;

	public MenuLayout(Context context, AttributeSet attrs) {
		
		super(context,attrs);
		
		init(context);
	}
	
	/**
	 * Refreshes the per-page state after mPosition changes: the page's links and the enabled state
	 * of the links tab, then the bookmark row for this page and book (queryForFirst yields null
	 * when there is none), then the add/remove icon.
	 */
	public void updateLinkAndBookmark(){
		
		links.clear();
		
		links.addAll(getLinks(mPosition));
		
		if(links.isEmpty()){
			bt_links.setBackgroundResource(R.drawable.reader_nav_02_d);
			bt_links.setEnabled(false);
		}
		else{
			bt_links.setBackgroundResource(R.drawable.reader_nav2_selector);
			bt_links.setEnabled(true);
		}
		
		// Cleared first so a failed query leaves the page treated as not bookmarked.
		bookmarkDB = null;
		
		try {
			bookmarkDB = bookmarkDBDao.queryBuilder().where().eq(PAGE, mPosition).and().eq(BOOK_ID, bookDB.book_id).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		updateBookmarkBt();
		
	}

	/**
	 * Binds the menu to a book: takes the bookmark Dao, and checks the book's save_dir for
	 * toc.json (table of contents) and share.json (share entries, enables the share tab).
	 */
	public void setHelperOrmAndBookId(SQLiteHelperOrm helperOrm,BookDB bookDB) {
		bookmarkDBDao = helperOrm.getBookmarkDao();
		this.bookDB = bookDB;
		File file = new File(bookDB.save_dir+"/toc.json");
		if(file.exists()) {
			isHasToc = true;
			tocs = getToc(file);
		}else {
			isHasToc = false;
		}
		
		
		File file_share = new File(bookDB.save_dir+"/share.json");
		
		if(file_share.exists()){
			try {
				String share_json = Utils.loadFileAsString(file_share.getAbsolutePath());
				shares = Share.analysis(share_json);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The share tab is enabled whenever the file exists, even if reading it failed;
			// showShare then falls back to content-based sharing.
			bt_share.setBackgroundResource(R.drawable.reader_nav3_selector);
			bt_share.setEnabled(true);
		}else{
			bt_share.setBackgroundResource(R.drawable.reader_nav_03_d);
			bt_share.setEnabled(false);
		}
	}
	
	/**
	 * Returns null when the file does not exist; otherwise returns whatever Toc.analysis makes of
	 * the file text.
	 */
	public List<Toc> getToc(File file) {
		List<Toc> tocs = null;
		if(file.exists()){
			String toc_json = null;
			try {
				toc_json = Utils.loadFileAsString(file.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
			tocs = Toc.analysis(toc_json);
		}
		return tocs;
	}
	
	public void setContentJsons(List<ContentJson> contentJsons) {
		this.contentJsons = contentJsons;
	}
	

	
	public void setOnMenuActionListen(OnMenuActionListen onMenuActionListen) {
		this.onMenuActionListen = onMenuActionListen;
	}

	/**
	 * Inflates the menu layout into this view, registers the tab buttons and middle views in their
	 * containers, and wires all click handlers. The delete toggle starts GONE because it belongs
	 * only to the bookmark tab.
	 */
	public void init(Context context){
		this.context = context;
		
		LayoutInflater.from(getContext()).inflate(R.layout.read_vertical_view_menu,this);
		
		bt_links = (Button) findViewById(R.id.bt_links);
		bt_share = (Button) findViewById(R.id.bt_share);
		bt_bookmark = (Button) findViewById(R.id.bt_bookmark);
		bt_content = (Button) findViewById(R.id.bt_content);
		
		bottom_container.add(bt_links);
		bottom_container.add(bt_share);
		bottom_container.add(bt_bookmark);
		bottom_container.add(bt_content);
		
		bt_home = (Button) findViewById(R.id.bt_home);
		bt_del_bookmark = (Button) findViewById(R.id.bt_del_bookmark);
		bt_addbookmark = (Button) findViewById(R.id.bt_addbookmark);
		bt_del_bookmark.setVisibility(View.GONE);
		
		bt_share.setOnClickListener(onClick);
		bt_bookmark.setOnClickListener(onClick);
		bt_links.setOnClickListener(onClick);
		bt_content.setOnClickListener(onClick);
		bt_home.setOnClickListener(onClick);
		bt_addbookmark.setOnClickListener(onClick);
		bt_del_bookmark.setOnClickListener(onClick);
		
		layout_no_bookmark = (ImageView) findViewById(R.id.layout_no_bookmark);
		
		lvw_content = (ListView) findViewById(R.id.lvw_content);
		lvw_links = (ListView) findViewById(R.id.lvw_links);
		lvw_bookmark = (ListView) findViewById(R.id.lvw_bookmark);
		lvw_toc = (ListView) findViewById(R.id.lvw_toc);
		
		share_view = (ShareView) findViewById(R.id.share_view);
		share_view.setActivity(activity);
		share_view.initView();
		
		middle_container.add(lvw_content);
		middle_container.add(lvw_links);
		middle_container.add(lvw_bookmark);
		middle_container.add(lvw_toc);
		middle_container.add(share_view);
		middle_container.add(layout_no_bookmark);
		
		lvw_content.setOnItemClickListener(onItemClick_content);
		lvw_links.setOnItemClickListener(onItemClick_content);
		lvw_bookmark.setOnItemClickListener(onItemClick_content);
		lvw_toc.setOnItemClickListener(onItemClick_content);
	}
	
	/**
	 * status_action sets the size and placement; any other value keeps the current layout params.
	 * SHOW picks the tab: SHOW_CONTENT or SHOW_LINK. The posted runnable runs after the current UI
	 * pass, presets lastButtonId so a later press on the same tab does not rebuild it, then lets
	 * handler refresh and display.
	 */
	public void show(final int status_action, int position, final int SHOW){
		Logger.i(TAG,"show="+SHOW);
		mPosition = position;
		RelativeLayout.LayoutParams params_up = null;
		switch (status_action) {
		case UP:
			// Integer division comes first: with a 1920 px screen, 1920 / 9 = 213, times 5 gives
			// 1065 px of height.
			params_up = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,NMGPublicData.mScreenHeight / 9 * 5);
			setLayoutParams(params_up);
			
			break;
		case LEFT:
			// RelativeLayout params take effect only when the parent is a RelativeLayout; half the
			// screen width, full height.
			RelativeLayout.LayoutParams params_left = new RelativeLayout.LayoutParams(NMGPublicData.mScreenWidth/2,LayoutParams.MATCH_PARENT);
			setLayoutParams(params_left);
			break;
		case RIGHT:
			RelativeLayout.LayoutParams params_right = new RelativeLayout.LayoutParams(NMGPublicData.mScreenWidth/2,LayoutParams.MATCH_PARENT);
			params_right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			setLayoutParams(params_right);
			break;
		default:
			break;
		}
		post(new Runnable() {
			
			@Override
			public void run() {
				switch (SHOW) {
				case SHOW_CONTENT:
					lastButtonId = bt_content.getId();
					break;
				case SHOW_LINK:
					lastButtonId = bt_links.getId();
					break;
				default:
					break;
				}
				handler.sendEmptyMessage(SHOW);
				
			}
		});
	}
	
	/**
	 * Shows the delete toggle only on the bookmark tab and marks exactly the matching tab as
	 * selected. No tab is selected if the id matches none.
	 */
	public void showBottomButton(int id) {
		if(id == bt_bookmark.getId()){
			if(bt_del_bookmark.getVisibility() == View.GONE)
				bt_del_bookmark.setVisibility(View.VISIBLE);
		}else{
			if(bt_del_bookmark.getVisibility() == View.VISIBLE)
				bt_del_bookmark.setVisibility(View.GONE);
		}

		for(int i = 0; i < bottom_container.size(); i++){
			View v = bottom_container.get(i);
			if(v.getId() == id){
				v.setSelected(true);
			}else{
				v.setSelected(false);
			}
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the hidden views' space, so the middle area does not resize
	 * when tabs change.
	 */
	public void showMiddleLayout(int id){
		for(int i = 0; i < middle_container.size(); i++){
			View v = middle_container.get(i);
			if(v.getId() == id){
				v.setVisibility(View.VISIBLE);
			}else{
				v.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	public void showLinks() {
		showBottomButton(bt_links.getId());
		
		showMiddleLayout(lvw_links.getId());
		
		// The adapter is built lazily over the shared links list; later calls only notify, because
		// updateLinkAndBookmark refilled that same list.
		if(linksAdapter == null){
			linksAdapter = new LinksAdapter(context,links);
			lvw_links.setAdapter(linksAdapter);
		}else
			linksAdapter.notifyDataSetChanged();

	}
	
	public void showBookmark() {
		showBottomButton(bt_bookmark.getId());
		
		showMiddleLayout(lvw_bookmark.getId());
		
		
		
		// Bookmarks are queried, ordered by page, only on the first visit; after that addBookmark
		// and delBookmark keep the in-memory list current.
		if(bookmarkAdapter == null){
			try {
				bookmarks.addAll(bookmarkDBDao.queryBuilder().orderBy(PAGE, true).where().eq(BOOK_ID, bookDB.book_id).query());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			//已判断bookmark状态
			updateDelBookBt();
			bookmarkAdapter = new BookmarkAdapter(context,bookmarks,bookDB.save_dir,mPosition);
			bookmarkAdapter.setOnBookmarkDelListen(onBookmarkDelListen);
			lvw_bookmark.setAdapter(bookmarkAdapter);
		}else{
			updateDelBookBt();
		}
		
	}
	

	/**
	 * Only switches visibility to the contents tab; unlike showContent, it neither refreshes the
	 * adapter nor scrolls to the current page.
	 */
	public void showContentView() {
		showBottomButton(bt_content.getId());
		
		if(isHasToc) {
			showMiddleLayout(lvw_toc.getId());
		}else {
			showMiddleLayout(lvw_content.getId());
		}
		
	}
	
	/**
	 * Fills and scrolls the contents tab for mPosition. With a table of contents it selects the
	 * entry getRecently finds. Otherwise it scrolls the flat list straight to mPosition, since
	 * rows are pages.
	 */
	public void showContent() {
		showBottomButton(bt_content.getId());
		
		if(isHasToc) {
			showMiddleLayout(lvw_toc.getId());
			if(tocAdapter == null){
				tocAdapter = new TocAdapter(context,tocs,bookDB.save_dir,mPosition);
				lvw_toc.setAdapter(tocAdapter);
			}else{
				tocAdapter.setmPosition(mPosition);
				tocAdapter.notifyDataSetChanged();
			}
			//请求显示最近一次菜单中的目录
			int temp_selection = getRecently(0);
			
			lvw_toc.setSelection(temp_selection);
		}else {
			showMiddleLayout(lvw_content.getId());
			if(contentAdapter == null){
				contentAdapter = new ContentAdapter(context,contentJsons,bookDB.save_dir,mPosition);
				lvw_content.setAdapter(contentAdapter);
			}else{
				contentAdapter.setmPosition(mPosition);
				contentAdapter.notifyDataSetChanged();
			}
			lvw_content.setSelection(mPosition);
		}
		
	}
	/**
	 * Walks tocs recursively from index. Toc page numbers are 1-based, hence the -1 against the
	 * 0-based mPosition. Example with entries [1–3] and [4–8] and mPosition 5: index 0 covers 0–2,
	 * and 5 is past its end, so it recurses to index 1. Index 1 covers 3–7 and contains 5, so the
	 * result is 1. If mPosition lies before an entry's start, the previous index is returned.
	 */
	public int getRecently(int index) {
		
		//当前tocs为空,或此刻index大于最后一个下标
		if(!(tocs ==null || tocs.isEmpty() || tocs.size()-1 < index)) {
			//tocs有元素并非越出下标
			Toc toc = tocs.get(index);
			
			int start = toc.start_page_number -1;
			int end = toc.end_page_number -1;
			if(mPosition >= start && mPosition <= end) {
				
				return index;
			}else if(mPosition < start) {
				index--;
				return index;
			}else if(mPosition > end) {
				index = getRecently(++index);
				return index;
			}
		}
		// Reached only when index ran past the list, for example mPosition 10 with the entries
		// above. It then clamps to the last entry, index 1.
		if(index < 0)
			index = 0;
		else if(index > tocs.size() - 1)
			index = tocs.size() - 1;
		return index;
	}
	
	public void showShare() {
		showBottomButton(bt_share.getId());
		showMiddleLayout(share_view.getId());
		// Without share.json entries, builds a share from the current page's title, section,
		// subtitle and thumbnail; otherwise the share entries are indexed by page position.
		if(shares.isEmpty()){
			ContentJson contentJson = contentJsons.get(mPosition);
			share_view.setShare(new Share(contentJson.title + " " + contentJson.section + "  " + contentJson.subtitle,contentJson.thumbnail), bookDB.save_dir);
		}
		else{
			Share share = shares.get(mPosition);
			Logger.i(TAG,"share="+share.toString());
			share_view.setShare(share,bookDB.save_dir);
		}
		
	}
	
	

	/**
	 * Returns the links of the page's first add-on, or a fresh empty list when there are no pages
	 * or the page has no add-ons.
	 */
	public List<Links> getLinks(int content_position) {
		List<Links> links = new ArrayList<Links>();
		if(!contentJsons.isEmpty()){
			ContentJson cj = contentJsons.get(content_position);
			List<AddOns> addons = cj.addons;
			
			if(!addons.isEmpty()){
				// This is the page model's own list, which is why updateLinkAndBookmark copies it
				// into links with addAll rather than keeping the reference.
				links = addons.get(0).links;
			}
		}
		return links;
	}
	
	public void updateBookmarkBt(){
		
		if(bookmarkDB == null){
			bt_addbookmark.setBackgroundResource(R.drawable.reader_book_bookmark_selector);
		}else{
			bt_addbookmark.setBackgroundResource(R.drawable.reader_book_del_bookmark_selector);
		}
	}
	
	/**
	 * With no bookmarks, shows the placeholder image, hides the delete toggle and leaves edit
	 * mode; otherwise hides the placeholder and shows the toggle.
	 */
	public void updateDelBookBt(){
		if(bookmarks.isEmpty()){
			if(bookmarkAdapter != null){
				bookmarkAdapter.setEditable(false);
			}
			layout_no_bookmark.setVisibility(View.VISIBLE);
			bt_del_bookmark.setVisibility(View.INVISIBLE);
		}else{
			layout_no_bookmark.setVisibility(View.INVISIBLE); 
			bt_del_bookmark.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Saves a bookmark for the current page from its content record; String.valueOf turns a null
	 * field into the text "null". The add time is in seconds since the epoch, cast to int.
	 */
	public void addBookmark() throws SQLException{
		ContentJson contentJson = contentJsons.get(mPosition);
		bookmarkDB = new BookmarkDB();
		bookmarkDB.setBook_id(bookDB.book_id);
		bookmarkDB.setIssue_id(bookDB.issue_id);
		bookmarkDB.setPage(mPosition);
		bookmarkDB.setSection(String.valueOf(contentJson.section));
		bookmarkDB.setSubtitle(String.valueOf(contentJson.subtitle));
		bookmarkDB.setTitle(String.valueOf(contentJson.title));
		bookmarkDB.setThumbnail(String.valueOf(contentJson.thumbnail));
		bookmarkDB.setPage_name(String.valueOf(contentJson.page_name));
		int addtime = (int) (System.currentTimeMillis()/1000);
		bookmarkDB.setAddtime(addtime);
		// ORMLite's Dao.create returns the number of rows inserted, so a value above 0 means the
		// row was stored.
		int _id = bookmarkDBDao.create(bookmarkDB);
		if(_id>0){
			bookmarks.add(bookmarkDB);
			Comparator<BookmarkDB> comparator = new Comparator<BookmarkDB>() {

				@Override
				public int compare(BookmarkDB b1, BookmarkDB b2) {
					return b1.page - b2.page;
				}
			};
			// Re-sorting by page keeps the in-memory order the same as the page-ordered query in
			// showBookmark.
			Collections.sort(bookmarks, comparator);
			bookmarkNofiyDataSetChanged();
		}
		updateDelBookBt();
	}
	
	/**
	 * Deletes the row, then removes it from the in-memory list. The second pass matches by _id,
	 * which catches an entry held as a different instance for the same row, as when bookmarkDB
	 * came from updateLinkAndBookmark's query. If it was the current page's bookmark, bookmarkDB
	 * is cleared so the icon returns to "add".
	 */
	public void delBookmark(BookmarkDB bookmark){
		try {
			bookmarkDBDao.delete(bookmark);
			bookmarks.remove(bookmark);
			for(int i = 0; i < bookmarks.size(); i++){
				BookmarkDB bookmarkDB = bookmarks.get(i);
				if(bookmark._id == bookmarkDB._id)
					bookmarks.remove(i);
			}
			
			if(this.bookmarkDB != null && this.bookmarkDB._id==bookmark._id){
				this.bookmarkDB = null;
			}
			
			bookmarkNofiyDataSetChanged(); 
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Refreshes the add/remove icon, the empty state and the list; bookmarkAdapter must already
	 * exist.
	 */
	public void bookmarkNofiyDataSetChanged(){
		updateBookmarkBt();
		updateDelBookBt();
		bookmarkAdapter.notifyDataSetChanged();
	}
	

	
	// Consume every touch so it does not reach the views behind the menu
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The super call still delivers the event to child views; only the returned value is
		// forced.
		super.dispatchTouchEvent(ev);
		return true;
	}
	
	/**
	 * Hands the chosen page to the listener and closes the menu; in horizontal reading under
	 * ORIENTATION_PORT_LAND the page first goes through ViewPagerAdapter.formatPage. Does nothing
	 * when no listener is set.
	 */
	public void toPage(int position){
		if(onMenuActionListen != null){
			if(NMGPublicData.isVertical)
				onMenuActionListen.selectPage(position);
			else{
				if(ReaderBaseActivity.ORIENTATION_STATUS == ReaderBaseActivity.ORIENTATION_PORT_LAND)
					onMenuActionListen.selectPage(ViewPagerAdapter.formatPage(position));
				else
					onMenuActionListen.selectPage(position);
			}
			onMenuActionListen.onHideMenu();
		}
	}

}
