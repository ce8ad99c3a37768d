/*
 * Defines the schema of a second SQLite file, separate from the new-task file, for tasks being
 * carried out, adding completion time, distance, comment and a signature to the task columns.
 * Every column is TEXT apart from the autoincrement key and the signature, which is a BLOB holding
 * raw bytes. DBPendingTaskHelper builds its queries from the public names here and reads rows by
 * position. Raising DB_VERSION triggers onUpgrade, which drops the table and recreates it empty.
 */
package Databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPendingTask extends SQLiteOpenHelper {

	
	public static final String TABLE_NAME = "PENDINGTASK";

	
	public static final String _ID = " _id";
	public static final String TASKID = "taskid";
	public static final String MOBILE = "mobile";
	public static final String INTIME = "intime";
	public static final String OUTTIME = "outtime";
	public static final String DESC = "description";
	public static final String RADIUS = "radius";
	public static final String LOCATION = "location";
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";
	public static final String ACCEPTTIME = "accepttime";
	public static final String COMPLETETIME = "completetime";
	public static final String CDISTANCE = "completedis";
	public static final String COMMENT = "comment";
	/**
	 * SIGNATURE and SIGNAME appear in neither column array of DBPendingTaskHelper; savesignature
	 * writes them and getsignature reads back only the bytes.
	 */
	public static final String SIGNATURE = "signature";
	public static final String SIGNAME = "signame";
	public static final String STATUS = "status";
	public static final String TASKTYPE = "tasktype";
	 
	 public static final String NAME = "name";
	 public static final String PRIORITY = "priority";
	 public static final String CREATION_TIME = "creation"; //date of creation


	static final String DB_NAME =  "PENDINGTASK.DB";


	/**
	 * Raising this number wipes every row on the next open, because onUpgrade drops and recreates
	 * the table.
	 */
	static final int DB_VERSION = 1;


	private static final String CREATE_TABLE = "create table PENDINGTASK("
			+ _ID +" INTEGER PRIMARY KEY AUTOINCREMENT, "+ TASKID +" TEXT, "+ MOBILE +" TEXT, "
			+ INTIME + " TEXT, " +   OUTTIME +" TEXT, "+ DESC +" TEXT,"+ RADIUS+" TEXT, "+ LOCATION+" TEXT, "
			+ LATITUDE + " TEXT, "+ LONGITUDE +" TEXT, "+ ACCEPTTIME +" TEXT, "+COMPLETETIME+" TEXT, "+ CDISTANCE +" TEXT, "
			+ COMMENT + " TEXT, "+ SIGNATURE + " BLOB, "+ SIGNAME + " TEXT, "+STATUS+" TEXT, "+TASKTYPE+" TEXT, "+ NAME + " TEXT, "
			+ PRIORITY+ " TEXT, "	+ CREATION_TIME+ " TEXT"
				+")";

	public DBPendingTask(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL(CREATE_TABLE);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
	
	/**
	 * Removes the rows still "pending" but keeps the table; completed and not completed rows wait there for TaskcompletedService.
	 */
	public void Delete() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, STATUS + " = ?", new String[] {"pending"});
		db.close();
	}
	

}
