/*
 * Creates and opens the app's SQLite database through OrmLite, building one table per class in
 * TABLES and handing out DAOs keyed by Integer ids. onCreate builds every table, onUpgrade drops
 * them all and rebuilds them, and every SQLException is rethrown unchecked.
 */
package nmg.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import hk.fennolin.model.BookDB;
import hk.fennolin.model.BookmarkDB;
import hk.fennolin.model.IssueDB;

import java.sql.SQLException;

import nmg.model.GADB;

/**
 * The app's database: issues, books, analytics rows and bookmarks. Open it through
 * OpenHelperManager.getHelper(context, SQLiteHelperOrm.class).
 */
public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "os_reader.db";
	/**
	 * Raising this number runs onUpgrade on existing installs, which discards every row in every
	 * table.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final Class<?>[] TABLES = { IssueDB.class, BookDB.class, GADB.class, BookmarkDB.class };

	public SQLiteHelperOrm(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			// The overridden signature cannot throw SQLException, so a failure aborts creation as
			// an unchecked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// true ignores errors, so a table that does not exist does not stop the others
				// from being dropped.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		// Rebuilding through onCreate keeps the table list in one place.
		onCreate(database, connectionSource);
	}

	public Dao<IssueDB, Integer> getIssueDBDao() {
		return dao(IssueDB.class);
	}

	public Dao<BookDB, Integer> getBookDBDao() {
		return dao(BookDB.class);
	}

	public Dao<GADB, Integer> getGADBDao() {
		return dao(GADB.class);
	}

	public Dao<BookmarkDB, Integer> getBookmarkDao() {
		return dao(BookmarkDB.class);
	}

	// getDao caches each DAO itself.
	private <T> Dao<T, Integer> dao(Class<T> clazz) {
		try {
			return getDao(clazz);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}
}
