/*
 * ORMLite-mapped row holding a screen name (sname) and an optional page, with a generated integer
 * key. The three static methods each reopen a closed helper through OpenHelperManager with the
 * application instance, take the GADB DAO from it, and print and swallow any SQLException. All
 * three are static synchronized, so they lock GADB.class and run one at a time across threads.
 */
package nmg.model;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import hk.fennolin.MyApplication;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nmg.util.SQLiteHelperOrm;

@DatabaseTable
public class GADB implements Serializable{
	private static final long serialVersionUID = -31241231231L;

	@DatabaseField(generatedId=true,unique=true)
	public int _id;
	@DatabaseField
	public String sname;
	@DatabaseField
	public String page;
	
	public int get_id() {
		return _id;
	}


	public void set_id(int _id) {
		this._id = _id;
	}


	public String getSname() {
		return sname;
	}


	public void setSname(String sname) {
		this.sname = sname;
	}


	public String getPage() {
		return page;
	}


	public void setPage(String page) {
		this.page = page;
	}


	/**
	 * Returns a fresh list that a failed query leaves empty. Reassigning helperOrm changes only
	 * the local copy, so the caller still holds its closed helper.
	 */
	public static synchronized List<GADB> getGADBList(SQLiteHelperOrm helperOrm){
		
		if(!helperOrm.isOpen()){
			helperOrm = OpenHelperManager.getHelper(MyApplication.instance,SQLiteHelperOrm.class);
		}
		
		List<GADB> gadbs = new ArrayList<GADB>();;
        Dao<GADB, Integer> gaDao = helperOrm.getGADBDao();
		try {
			gadbs.addAll(gaDao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return gadbs;
		
	}
	
	
	public static synchronized void insertOrUpdate(GADB gadb,SQLiteHelperOrm helperOrm){
	
		if(!helperOrm.isOpen()){
			helperOrm = OpenHelperManager.getHelper(MyApplication.instance,SQLiteHelperOrm.class);
		}
		
        Dao<GADB, Integer> gadbDao = helperOrm.getGADBDao();
        try {
        	// createOrUpdate inserts when the row's id is not yet stored and otherwise overwrites
        	// the stored sname and page.
        	gadbDao.createOrUpdate(gadb);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Reopens a closed helper before deleting, as the other two methods do.
	 */
	public static synchronized void delete(List<GADB> datas,SQLiteHelperOrm helperOrm) {

		if(!helperOrm.isOpen()){
			helperOrm = OpenHelperManager.getHelper(MyApplication.instance,SQLiteHelperOrm.class);
		}

        Dao<GADB, Integer> gaDao = helperOrm.getGADBDao();
		try {
			gaDao.delete(datas);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
}
