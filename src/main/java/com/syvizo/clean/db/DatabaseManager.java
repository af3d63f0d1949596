/*
 * Opens clean.db once for the app and hands the same SQLiteDatabase to every caller through
 * getSQLite. getInstance builds the singleton from the application context under a class lock.
 * closeDatabase closes both the helper and the database and clears the singleton, so the next
 * getInstance reopens the file. The inner DBOpenHelper creates tbl_img and tbl_similar_img,
 * rebuilds them when the version changes, and records the schema version in shared preferences.
 */
package com.syvizo.clean.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvizo.clean.CleanApplication;
import com.syvizo.clean.common.Sharedp;
import com.syvizo.clean.common.VLog;

/**
 * 数据库统一管理者
 */
public class DatabaseManager {

	private static DatabaseManager instance = null;

	private DBOpenHelper dbHelper = null;
	private SQLiteDatabase database = null;

	private DatabaseManager(Context context) {
		dbHelper = new DBOpenHelper(context);
		try {
			// getWritableDatabase runs DBOpenHelper's onCreate, onUpgrade or onDowngrade, as the
			// version stored in the file requires.
			database = dbHelper.getWritableDatabase();
			if (database == null || !database.isOpen()) {
				// Fallback when the helper gives no open database. It opens by the bare name
				// clean.db with CREATE_IF_NECESSARY, which skips the helper's create and upgrade
				// callbacks.
				database = SQLiteDatabase.openDatabase(DBOpenHelper.DBNAME, null,
						SQLiteDatabase.CREATE_IF_NECESSARY);
			}
		} catch (Exception e) {
			// The same fallback after the helper throws; if openDatabase also throws here, the
			// constructor itself fails.
			if (database == null || !database.isOpen()) {
				database = SQLiteDatabase.openDatabase(DBOpenHelper.DBNAME, null,
						SQLiteDatabase.CREATE_IF_NECESSARY);
			}
		}
		VLog.d("DatabaseManager Construct..");
	}

	/**
	 * 获取实例
	 */
	public final static synchronized DatabaseManager getInstance() {
		// The method is synchronized on the class, so concurrent first calls build only one
		// instance.
		if (DatabaseManager.instance == null) {
			DatabaseManager.instance = new DatabaseManager(
					CleanApplication.getInstance());
		}
		return DatabaseManager.instance;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
		// Each close is tried on its own and errors are swallowed, so database is still closed if
		// dbHelper.close fails.
		if (dbHelper != null) {
			try {
				dbHelper.close();
			} catch (Exception e) {
			}
			dbHelper = null;
		}
		if (database != null) {
			try {
				database.close();
			} catch (Exception e) {
			}
			database = null;
		}
		// Cleared so that the next getInstance builds a new manager and reopens the file.
		DatabaseManager.instance = null;
	}

	public SQLiteDatabase getSQLite() {
		return database;
	}

	/** 操作数据库 **/
	private final class DBOpenHelper extends SQLiteOpenHelper {

		final static String DBNAME = "clean.db";
		// 目前支持的版本API 版本
		private final static int VERSION = 7;
		// 记录当前的版本
		private final static String KEY_CURR_VER = "DB_CURR_VER";

		/**
		 * Default preferences from Sharedp; saveVersion writes the schema version here under
		 * KEY_CURR_VER.
		 */
		private SharedPreferences sp = null;

		// 事件捕获
		private boolean changeEventCapture = false;

		// context
		private Context context = null;

		private DBOpenHelper(Context context) {
			super(context, DBNAME, null, VERSION);
			this.context = context;
			sp = Sharedp.getDefault(context);
		}

		// 创建相应的表
		private void create(SQLiteDatabase db) {
			// Both statements use IF NOT EXISTS, so running create on a database that already has
			// the tables is harmless. Failures are printed and then swallowed, and the version is
			// saved either way.
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS tbl_img("
						+ "id integer primary key autoincrement,"
						+ "p_data varchar(200) , " + "pid INTEGER, "
						+ "p_time NUMERIC(10),"
						+ "imgtype varchar(20) DEFAULT 'photo',"
						+ "p_size integer,"
						+ "photoclazz INTEGER DEFAULT 0 ,"
						+ "classify_id INTEGER DEFAULT 0 ,"
						+ "imgdate varchar(10)," + "bucket_id integer,"
						+ "bucket_path varchar(200) , "
						+ "bucket_name varchar(64) , "
						+ "old_path varchar(200) , "
						+ "finish_date NUMERIC(10) DEFAULT 0 , "
						+ "hashcode  varchar(128) DEFAULT '',"
						+ "is_show INTEGER DEFAULT 0 ,"
						+ "is_delete INTEGER DEFAULT 0 , "
						+ "update_time NUMERIC(10) DEFAULT 0, "
						+ "delete_time NUMERIC(10) DEFAULT 0"
						+ ")");
				db.execSQL("CREATE TABLE IF NOT EXISTS tbl_similar_img("
						+ " id integer primary key autoincrement,"
						+ "img_id integer ," + "similar_id INTEGER,"
						+ "spath varchar(200) " + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}
			saveVersion();
		}

		// 保存版本
		private void saveVersion() {
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt(KEY_CURR_VER, VERSION);
			// commit writes synchronously and returns whether it succeeded; that result is
			// ignored.
			edit.commit();
		}

		private void resetFlag() {
		}

		// 创建数据库
		@Override
		public void onCreate(SQLiteDatabase db) {
			VLog.w("创建数据库...");
			// Every branch below ends in create(db); they differ only in what they print and in
			// the empty resetFlag call.
			if (changeEventCapture) {
				create(db);
			} else {
				int currentSaveVersion = sp
						.getInt(KEY_CURR_VER, -1);
				// -1 means no version was ever saved. A saved version with a new database file
				// (preferences restored without it) still needs the tables.
				if (currentSaveVersion == -1) {
					resetFlag();
					create(db);
				} else if (currentSaveVersion > VERSION) {
					System.out.println("数据库降级中..");
					create(db);
				} else {
					System.out.println("数据库升级中..");
					create(db);
				}
			}
		}

		// 降级数据库
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			VLog.w("降级数据库!!!");
			// A downgrade reuses onUpgrade. For example, going from 8 to 7 takes the oldVersion >=
			// 6 branch and migrates tbl_img by renaming it.
			changeEventCapture = true;
			onUpgrade(db, oldVersion, newVersion);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
			VLog.w("升级数据库!!!");
			changeEventCapture = true;
			// From version 6 or higher, tbl_img rows are copied into the rebuilt table. Below 6,
			// both tables are dropped and recreated empty.
			if (oldVersion >= 6) {
				// 升级到7
				String oldTblImg = "_tbl_img";

				// The rename comes first, so the old rows survive while the new tbl_img is created
				// under the original name.
				db.execSQL("alter table tbl_img rename to " + oldTblImg);
				db.execSQL("CREATE TABLE IF NOT EXISTS tbl_img("
						+ "id integer primary key autoincrement,"
						+ "p_data varchar(200) , " + "pid INTEGER, "
						+ "p_time NUMERIC(10),"
						+ "imgtype varchar(20) DEFAULT 'photo',"
						+ "p_size integer,"
						+ "photoclazz INTEGER DEFAULT 0 ,"
						+ "classify_id INTEGER DEFAULT 0 ,"
						+ "imgdate varchar(10)," + "bucket_id integer,"
						+ "bucket_path varchar(200) , "
						+ "bucket_name varchar(64) , "
						+ "old_path varchar(200) , "
						+ "finish_date NUMERIC(10) DEFAULT 0 , "
						+ "hashcode  varchar(128) DEFAULT '',"
						+ "is_show INTEGER DEFAULT 0 ,"
						+ "is_delete INTEGER DEFAULT 0 , "
						+ "update_time NUMERIC(10) DEFAULT 0, "
						+ "delete_time NUMERIC(10) DEFAULT 0"
						+ ")");
				// select *,'0' adds one value after all the old columns, so the old table must
				// have exactly one column fewer than the 19 in the new schema. For example, 18 old
				// columns plus '0' fill 19, with '0' landing in delete_time; any other count makes
				// the insert throw.
				db.execSQL("insert into tbl_img select *,'0' from " + oldTblImg);
				// The old table is dropped only after its rows have been copied.
				db.execSQL("drop table " + oldTblImg);
				// Similar-image pairs are not migrated; that table comes back empty.
				db.execSQL("DROP TABLE IF EXISTS tbl_similar_img");
				db.execSQL("CREATE TABLE IF NOT EXISTS tbl_similar_img("
						+ " id integer primary key autoincrement,"
						+ "img_id integer ," + "similar_id INTEGER,"
						+ "spath varchar(200) " + ")");
			} else if (oldVersion < 6) {
				// Below version 6, every image row is lost; nothing is copied.
				db.execSQL("DROP TABLE IF EXISTS tbl_img");
				db.execSQL("CREATE TABLE IF NOT EXISTS tbl_img("
						+ "id integer primary key autoincrement,"
						+ "p_data varchar(200) , " + "pid INTEGER, "
						+ "p_time NUMERIC(10),"
						+ "imgtype varchar(20) DEFAULT 'photo',"
						+ "p_size integer,"
						+ "photoclazz INTEGER DEFAULT 0 ,"
						+ "classify_id INTEGER DEFAULT 0 ,"
						+ "imgdate varchar(10)," + "bucket_id integer,"
						+ "bucket_path varchar(200) , "
						+ "bucket_name varchar(64) , "
						+ "old_path varchar(200) , "
						+ "finish_date NUMERIC(10) DEFAULT 0 , "
						+ "hashcode  varchar(128) DEFAULT '',"
						+ "is_show INTEGER DEFAULT 0 ,"
						+ "is_delete INTEGER DEFAULT 0 , "
						+ "update_time NUMERIC(10) DEFAULT 0, "
						+ "delete_time NUMERIC(10) DEFAULT 0"
						+ ")");
				db.execSQL("DROP TABLE IF EXISTS tbl_similar_img");
				db.execSQL("CREATE TABLE IF NOT EXISTS tbl_similar_img("
						+ " id integer primary key autoincrement,"
						+ "img_id integer ," + "similar_id INTEGER,"
						+ "spath varchar(200) " + ")");
			}
			// Records VERSION 7 in preferences after either branch.
			saveVersion();
		}
	}
}
