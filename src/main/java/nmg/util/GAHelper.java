package nmg.util;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.List;

import nmg.model.GADB;

/**
 * Singleton that queues page views in the database through GADB and sends them to the tracker in a
 * batch.
 */
public class GAHelper {
	
	
	private Context mContext;
	private GoogleAnalytics mGAInstance;
	private Tracker mTracker;
	public static String GA_TAG = "";
	
	private static GAHelper mGaHelper;
	private static SQLiteHelperOrm helperOrm;
	private final String GA_TRACKING_ID = "UA-XXXXXXXX-X";
	
	public enum GADataType {
		GADataTypeDefault(0),
		GADataTypePage(1),
		GADataTypeEvent(2),
		GADataTypeOther(99);
		GADataType(int i) {
			type = i;
		}
		private final  int type;
	}
	
	private GAHelper(Context mContext) {
		this.mContext = mContext;
		// Get the Analytics instance.
	    // Always use the getInstance() method to get an Analytics instance.
	    mGAInstance = GoogleAnalytics.getInstance(mContext);

	    // Use the GoogleAnalytics instance to get a Tracker.
	    mTracker = mGAInstance.getTracker(GA_TRACKING_ID); 
	}
	
	/**
	 * The first caller's context is kept for both the tracker and the database helper.
	 */
	public static GAHelper getInstance(Context mContext) {
		if(mGaHelper == null)
			mGaHelper = new GAHelper(mContext);
		if(helperOrm==null)
			helperOrm = OpenHelperManager.getHelper(mContext,SQLiteHelperOrm.class);
		return mGaHelper;
	}
	
	private boolean sumbitingFlag = false;
	/**
	 * The flag makes a nested call return at once. Only the rows read at the start are deleted
	 * afterwards.
	 */
	public void submitData() {
		if(sumbitingFlag)
			return;
		sumbitingFlag = true;
		List<GADB> datas = GADB.getGADBList(helperOrm);
		if(datas!=null&&datas.size()>0) {
			for(GADB gaData : datas) {
				// A missing or empty page sends sname alone. Otherwise both are joined, so sname
				// "home" and page "3" send "home/3".
				if(gaData.page == null || "".equals(gaData.page.trim())) {
					mTracker.sendView(gaData.sname);
				} else {
					mTracker.sendView(gaData.sname+"/"+gaData.page);
				}
			}
			GADB.delete(datas, helperOrm);
		}
		sumbitingFlag = false;
	}
	
	/**
	 * The type argument is ignored.
	 */
	public void saveData(Object pageData, String type) {
		saveData(pageData);
	}
	/**
	 * pageData must be a GADB. Rows with a null or empty sname are dropped.
	 */
	public void saveData(Object pageData){
		
		if(((GADB)pageData).sname == null || "".equals(((GADB)pageData).sname))
			return;
		
		GADB.insertOrUpdate((GADB)pageData, helperOrm);
	}
}
