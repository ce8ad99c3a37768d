package Databases;

import Models.Book;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Buffers tracked location fixes in the "BookDB" database, table Books, until the location endpoint
 * acknowledges them. Same columns as CheckinHelper. One instance is used both from location callbacks
 * on the main thread and from the upload thread, so the database is left open between calls (SQLite
 * serialises access to the one handle); closing it here could close it under the other thread.
 * SplashScreen deletes "BookDB" on the first launch after install.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "BookDB";
	private static final String TABLE_BOOKS = "Books";
	private static final String KEY_ID = "id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_TYM = "tym";
	private static final String KEY_PROVIDER = "provider";
	private static final String KEY_AUTHOR = "author";
	private static final String KEY_ACURACY = "accuracy";
	private static final String KEY_STATUS = "status";
	private static final String KEY_LOC = "loc";
	private static final String KEY_SPEED= "speed";
	private static final String KEY_BEARING = "bearing";
	private static final String KEY_MODEL = "model";
	private static final String KEY_OS_VERSION= "os_version";
	private static final String KEY_SATELLITE = "satellite";

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order fixes the positions getAllBooks reads through SELECT *.
		String CREATE_BOOK_TABLE = "CREATE TABLE " + TABLE_BOOKS + " ( "
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TITLE
				+ " TEXT, " + KEY_AUTHOR + " TEXT, " + KEY_TYM + " TEXT, "
				+ KEY_PROVIDER + " TEXT, " + KEY_LOC + " TEXT, " + KEY_ACURACY+ " TEXT,"+ KEY_STATUS+ " TEXT,"+ KEY_SPEED+" TEXT,"+KEY_BEARING+" TEXT,"+KEY_MODEL+" TEXT,"+KEY_OS_VERSION+" TEXT,"+KEY_SATELLITE+" TEXT )";

		db.execSQL(CREATE_BOOK_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKS);
		this.onCreate(db);
	}

	/**
	 * Inserts one fix as a new row; SQLite assigns the id.
	 */
	public void addBook(Book book) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, book.getLat()); // latitude
		values.put(KEY_AUTHOR, book.getLng()); // longitude
		values.put(KEY_TYM, book.getTym());
		values.put(KEY_PROVIDER, book.getProvider());
		values.put(KEY_LOC, book.getLoc());
		values.put(KEY_ACURACY, book.getAcc());
		values.put(KEY_STATUS, book.getStart_status());
		values.put(KEY_SPEED, book.getSpeed());
		values.put(KEY_BEARING, book.getBearing());
		values.put(KEY_MODEL, book.getModel());
		values.put(KEY_OS_VERSION, book.getOs_version());
		values.put(KEY_SATELLITE, book.getSatellite());

		db.insert(TABLE_BOOKS, null, values);
	}

	/**
	 * Every buffered fix with its id and all columns; an empty table gives an empty list.
	 */
	public List<Book> getAllBooks() {
		List<Book> books = new LinkedList<Book>();

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_BOOKS, null);

		if (cursor.moveToFirst()) {
			do {
				Book book = new Book();
				book.setId(Integer.parseInt(cursor.getString(0)));
				book.setLat(cursor.getString(1));
				book.setLng(cursor.getString(2));
				book.setTym(cursor.getString(3));
				book.setProvider(cursor.getString(4));
				book.setLoc(cursor.getString(5));
				book.setAcc(cursor.getString(6));
				book.setStart_status(cursor.getString(7));
				book.setSpeed(cursor.getString(8));
				book.setBearing(cursor.getString(9));
				book.setModel(cursor.getString(10));
				book.setOs_version(cursor.getString(11));
				book.setSatellite(cursor.getString(12));

				books.add(book);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return books;
	}

	/**
	 * Takes the id as text and binds it as a query argument, so a piece of the server's reply that
	 * is not an id (e.g. "~!!~5") just matches no row.
	 */
	public void deleteid(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_BOOKS, KEY_ID + " = ?", new String[] {id});
	}
}
