/*
 * Stores and queries per-service records in one SQLite table, SVC_JOIN in svc.db, keyed by
 * service_id and holding a result code, request date and request code. The constructor opens the
 * database at once through the nested helper, which creates the table on first use. Every method
 * then works through the shared db field until close is called. Lookups either read the newest row
 * for a service (the highest id) or test for rows with a given result string, and ID also copies
 * the newest request date into IdentifyPoint.first_time.
 */
package evnelix.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class IdentifyDB {
	
	/**
	 * Version 1 is passed to the helper; raising it makes SQLiteOpenHelper call onUpgrade, which
	 * here changes nothing.
	 */
	private static final String DATABASE_NAME = "svc.db";
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_TABLE = "SVC_JOIN";

	/**
	 * Column names used in ContentValues and WHERE clauses; they must match the names in
	 * DATABASE_CREATE.
	 */
	public static final String SERVICE_ID = "service_id";
	public static final String DEVICE_ID = "device_id";

	public static final String RESULT = "result"; //결과
	public static final String REQUEST_CODE = "request_code";
	public static final String REQUEST_DATE = "request_date";

	private final Context mcontext;
	private AdDatabaseHelper dbHelper;
	private SQLiteDatabase db;

	/**
	 * The context is kept for the helper, and open runs here so the instance can be used as soon
	 * as it is built.
	 */
	public IdentifyDB(Context _context) {
		mcontext = _context;
		dbHelper = new AdDatabaseHelper(mcontext, DATABASE_NAME, null,
				DATABASE_VERSION);

		open();

	}

	public void close() {
		db.close();
	}

	/**
	 * Replaces the db field; any caller still holding the old reference keeps it.
	 */
	public void open() throws SQLiteException {
		try {
			db = dbHelper.getWritableDatabase();

		} catch (SQLiteException ex) {
			// fall back to read-only access when the database cannot be written
			db = dbHelper.getReadableDatabase();

		}
	}

	private static class AdDatabaseHelper extends SQLiteOpenHelper {
		/**
		 * id autoincrements, so a higher id means a later insert; the lookups below depend on this
		 * through ORDER BY id DESC.
		 */
		private static final String DATABASE_CREATE = "CREATE TABLE "
				+ DATABASE_TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "        service_id INTEGER, device_id TEXT, result TEXT, request_date TEXT, request_code TEXT ); ";

		public AdDatabaseHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);

		}

		/**
		 * Runs only when svc.db does not exist yet.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/**
	 * Returns the new row id, or -1 when insert reports failure or throws SQLiteException.
	 */
	public long insertAD(ContentValues values) {

		long insertvalue;

		try {

			insertvalue = db.insert(DATABASE_TABLE, null, values);

		} catch (SQLiteException ee) {
			ee.printStackTrace();
			insertvalue = -1;
		}
		return insertvalue;

	}

	public long updateAD(ContentValues values, String containId) {
		// Changes every row with the given service_id, not just the newest, and returns how many
		// rows changed.
		return db.update(DATABASE_TABLE, values, SERVICE_ID + "=?",
				new String[] { containId });
	}

	/**
	 * Deletes every row for the service and returns how many were removed.
	 */
	public long deleteAD(String deleteSID) {
		return db
				.delete(DATABASE_TABLE, SERVICE_ID + "=?", new String[] { deleteSID });
	}

	/**
	 * Empties the table and returns the number of rows removed.
	 */
	public long test_deleteALL() {
		return db.delete(DATABASE_TABLE, null, null);
	}

	/**
	 * Writes the whole table to the log, one line for the column names and one per row; the S_ID
	 * argument does not filter anything.
	 */
	public void select(int S_ID) {

		// Re-opening replaces db before the query runs.
		open();
		 Cursor c = db.query(DATABASE_TABLE, null, null, null, null, null,
				null); 

		String columnString = "|| ";

		int i;
		for (i = 0; i < c.getColumnCount(); i++) {
			columnString = columnString.concat(c.getColumnName(i) + " || ");
		}

		Log.e("COLUMNS", "COLUMNS " + columnString);

		// On an empty table moveToFirst fails and isAfterLast is already true, so only the header
		// and end markers are logged.
		c.moveToFirst();

		while (!c.isAfterLast()) {

			String rowString = "|| ";
			for (i = 0; i < c.getColumnCount(); i++) {
				rowString = rowString.concat(c.getString(i) + " || ");

			}

			Log.e("Row", "Row " + c.getPosition() + ": " + rowString);
			c.moveToNext();
		}

		Log.e("Cursor End", "*** Cursor End ***");

		c.close();

	}

	/**
	 * Returns true when any row for the service has result '0'; the service id is written into the
	 * SQL text as a quoted value.
	 */
	public boolean selectServiceID(int S_ID) {

		boolean retval = false;
		Cursor rs = null;

		try {

			rs = db.query(DATABASE_TABLE, null, SERVICE_ID + "='" + S_ID
					+ "' and " +

					RESULT + "='0'", null, null, null, null);

				// The cursor is closed on this branch, before true is returned.
				if (rs.getCount() > 0) {
				
				if(!rs.isClosed()) rs.close();
									retval = true;
				}
					
			

		} catch (Exception e) {
			
			if(!rs.isClosed()) rs.close();
			e.printStackTrace();

		}

		return retval;

	}

	/**
	 * Same check as selectServiceID, but for result '5002'.
	 */
	public boolean alertServiceID(int S_ID) {

		boolean retval = false;
		Cursor rs = null;

		try {

			rs = db.query(DATABASE_TABLE, null, SERVICE_ID + "='" + S_ID + "' and " + RESULT + "='5002'", null, null, null, null);

			if (rs.getCount() > 0) {
				if(!rs.isClosed()) rs.close();
				retval = true;
			}

		} catch (Exception e) {
			if(!rs.isClosed()) rs.close();
			e.printStackTrace();

		}

		return retval;

	}

	/**
	 * Reads only the newest row for the service: result '5003' or '5004' copies its request_date
	 * into IdentifyPoint.first_time, and only '5004' returns true.
	 */
	public boolean ID(int S_ID){

		boolean retval = false;
		// Cleared first, so a missing row or any other result leaves first_time empty.
		IdentifyPoint.first_time = "";

		// DESC order puts the latest insert first, and that is the only row read.
		String sql = "SELECT " + RESULT + "," + REQUEST_DATE + ", "
				+ REQUEST_CODE + " FROM SVC_JOIN where " + SERVICE_ID + " ='"
				+ S_ID + "' order by id desc ";

		try {
			// 데이터를 얻어 커서에 담는다.
			Cursor cur = db.rawQuery(sql, null);

			// 첫 행으로 이동한다.
			cur.moveToFirst();

			// 현재 이동한 커서의 데이터를 읽는다.
			if (cur.getCount() > 0) {

				String result = cur.getString(cur
						.getColumnIndex(RESULT));

				String request_time = cur.getString(cur
						.getColumnIndex(REQUEST_DATE));

						// result comes from the first row only; for example, a newest row of
						// '5003' sets first_time and returns false, even if an older row holds
						// '5004'.
						if(result.equals("5003")){
							IdentifyPoint.first_time = request_time;	
						}
						if(result.equals("5004")){
							IdentifyPoint.first_time = request_time;
							retval = true;
						}
				
			}
			cur.close();

		} catch (SQLException e) {
			Log.e("selectData()Error! : ", e.toString());
		}

		return retval;

	}

	/**
	 * Returns the result of the newest row for the service, or "" when there is none.
	 */
	public String getServiceResult(int S_ID) {
		String retval = "";

		String sql = "SELECT " + RESULT + " FROM SVC_JOIN where "+ SERVICE_ID + " ='"+ S_ID + "' order by id desc ";

		try {
			// 데이터를 얻어 커서에 담는다.
			Cursor cur = db.rawQuery(sql, null);

			// 첫 행으로 이동한다.
			cur.moveToFirst();

			// 현재 이동한 커서의 데이터를 읽는다.
			if (cur.getCount() > 0) {

				retval = cur.getString(cur.getColumnIndex(RESULT));
				

			}
			cur.close();

		} catch (SQLException e) {
			Log.e("selectData()Error! : ", e.toString());
		}

		return retval;

	}

	/**
	 * Runs caller-supplied SQL unchanged and returns the result column of its first row; the query
	 * must select a column named result, or getColumnIndex gives -1 and the read fails.
	 */
	public String SVC_Progress(String query){

		String result = "";

		String sql = query;
		
		try {
			// 데이터를 얻어 커서에 담는다.
			Cursor cur = db.rawQuery(sql, null);

			// 첫 행으로 이동한다.
			cur.moveToFirst();

			// 현재 이동한 커서의 데이터를 읽는다.
			if (cur.getCount() > 0) {

				result = cur.getString(cur
						.getColumnIndex(RESULT));

				
			}
			cur.close();

		} catch (SQLException e) {
			Log.e("selectData()Error! : ", e.toString());
		}

		// Empty when the query returns no rows or throws SQLException.
		return result;
	}
	
	
}
