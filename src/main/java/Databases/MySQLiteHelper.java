package Databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Buffers tracked location fixes in the "BookDB" database until the location endpoint acknowledges
 * them: CheckinHelper's table and handling. One instance is used both from location callbacks on
 * the main thread and from the upload thread, so the database is left open between calls (SQLite
 * serialises access to the one handle); closing it could close it under the other thread.
 * SplashScreen deletes "BookDB" on the first launch after install.
 */
public class MySQLiteHelper extends CheckinHelper {

	public MySQLiteHelper(Context context) {
		super(context, "BookDB");
	}

	@Override
	protected void release(SQLiteDatabase db) {
	}
}
