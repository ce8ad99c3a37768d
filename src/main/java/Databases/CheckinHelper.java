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
 * Stores location check-ins in the "checkin" database, one row per fix in table Checkin. Column
 * names follow a book template: title holds latitude and author holds longitude.
 */
public class CheckinHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "checkin";
	private static final String TABLE_BOOKS = "Checkin";
	private static final String KEY_ID = "id";
	private static final String KEY_TITLE = "title";
	private static final String KEY_TYM = "tym";
	private static final String KEY_PROVIDER = "provider";
	private static final String KEY_AUTHOR = "author";
	private static final String KEY_ACCURACY = "accuracy";
	private static final String KEY_STATUS = "status";
	private static final String KEY_LOC = "loc";
	private static final String KEY_SPEED= "speed";
	private static final String KEY_BEARING = "bearing";
	private static final String KEY_MODEL = "model";
	private static final String KEY_OS_VERSION= "os_version";
	private static final String KEY_SATELLITE = "satellite";
	

	/**
	 * getBook reads by position in this array: 1 is latitude, 2 longitude, 3 tym, up to 12
	 * satellite.
	 */
	private static final String[] COLUMNS = { KEY_ID, KEY_TITLE, KEY_AUTHOR,
		KEY_TYM, KEY_PROVIDER,KEY_LOC,KEY_ACCURACY,KEY_STATUS,KEY_SPEED,KEY_BEARING,KEY_MODEL,KEY_OS_VERSION,KEY_SATELLITE };

	public CheckinHelper(Context context) {
		this(context, DATABASE_NAME);
	}

	/**
	 * The same table in another database file.
	 */
	protected CheckinHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	/**
	 * Closes the database after each call; a subclass whose one handle is shared between threads
	 * leaves it open.
	 */
	protected void release(SQLiteDatabase db) {
		db.close();
	}

	/**
	 * Runs only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Column order here fixes the positions getAllBooks reads through SELECT *, so reordering
		// columns shifts every getString index below. AUTOINCREMENT keeps ids of deleted rows from
		// being handed out again. Every value, speed and accuracy included, is stored as TEXT.
		String CREATE_BOOK_TABLE = "CREATE TABLE " + TABLE_BOOKS + " ( "
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_TITLE
				+ " TEXT, " + KEY_AUTHOR + " TEXT, " + KEY_TYM + " TEXT, "
				+ KEY_PROVIDER + " TEXT, " + KEY_LOC + " TEXT, " + KEY_ACCURACY+ " TEXT,"+ KEY_STATUS+ " TEXT,"+ KEY_SPEED+" TEXT,"+KEY_BEARING+" TEXT,"+KEY_MODEL+" TEXT,"+KEY_OS_VERSION+" TEXT,"+KEY_SATELLITE+" TEXT )";

		// create books table
		db.execSQL(CREATE_BOOK_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table with every stored row and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOKS);
		this.onCreate(db);
	}
	
	 /**
	  * Inserts one fix as a new row; SQLite assigns the id. The database is closed afterwards, so
	  * every call opens it anew.
	  */
	 public void addBook(Book book) {
	        SQLiteDatabase db = this.getWritableDatabase();

	        ContentValues values = new ContentValues();
	        values.put(KEY_TITLE, book.getLat()); // get latitude
	        values.put(KEY_AUTHOR, book.getLng()); // get longitude
	        values.put(KEY_TYM, book.getTym()); // get time
	        values.put(KEY_PROVIDER, book.getProvider()); //get provider
	        values.put(KEY_LOC, book.getLoc()); // get location 
	        values.put(KEY_ACCURACY,book.getAcc()); // get accuracy
	        values.put(KEY_STATUS, book.getStart_status()); // get status 
	        values.put(KEY_SPEED,book.getSpeed());
	        values.put(KEY_BEARING, book.getBearing());
	        values.put(KEY_MODEL, book.getModel());
	        values.put(KEY_OS_VERSION, book.getOs_version());
	        values.put(KEY_SATELLITE,book.getSatellite());

	        // 3. insert
	        db.insert(TABLE_BOOKS, // table
	                null, //nullColumnHack
	                values); // key/value -> keys = column names/ values = column values

	        // 4. close
	        release(db);
	    }

	    /**
	     * Looks up one row by primary key and fills only columns 0 to 7, id through status. Speed,
	     * bearing, model, OS version and satellite stay unset on the returned Book. An id with no
	     * row gives null.
	     */
	    public Book getBook(int id) {

	        // 1. get reference to readable DB
	        SQLiteDatabase db = this.getReadableDatabase();

	        // 2. build query
	        Cursor cursor = 
	    		db.query(TABLE_BOOKS, // a. table
		            COLUMNS, // b. column names
		            " id = ?", // c. selections 
		            new String[] { String.valueOf(id) }, // d. selections args
		            null, // e. group by
		            null, // f. having
		            null, // g. order by
		            null); // h. limit

	        // 3. if we got results get the first one
	        if (!cursor.moveToFirst()) {
	            cursor.close();
	            return null;
	        }
	     	
	        // 4. build book object
	        Book book = new Book();
	        // id is an INTEGER column, so its text form parses as a decimal int.
	        book.setId(Integer.parseInt(cursor.getString(0)));
	        book.setLat(cursor.getString(1));
	        book.setLng(cursor.getString(2));
	        book.setTym(cursor.getString(3));
	        book.setProvider(cursor.getString(4));
	        book.setLoc(cursor.getString(5));
	        book.setAcc(cursor.getString(6));
	        book.setStart_status(cursor.getString(7));
	        cursor.close();


	        // 5. return book
	        return book;
	    } 

	    // Get All Books
	    public List<Book> getAllBooks() {
	        // No ORDER BY is given, so rows come back in SQLite's order; an empty table gives an
	        // empty list.
	        List<Book> books = new LinkedList<Book>();

	        // 1. build the query
	        String query = "SELECT  * FROM " + TABLE_BOOKS;

	        // 2. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();
	        // SELECT * returns columns in table order, which is what lines the positional reads
	        // below up with onCreate.
	        Cursor cursor = db.rawQuery(query, null);

	        // 3. go over each row, build book and add it to list
	        Book book = null;
	        if (cursor.moveToFirst()) {
	            do {
	                book = new Book();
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

	                // Add book to books
	                books.add(book);
	            } while (cursor.moveToNext());
	        }

	    
	        cursor.close();
	        release(db);

	        // return books
	        return books;
	    }

	    // Updating single book
	    public int updateBook(Book book) {

	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();

	        // 2. create ContentValues to add key "column"/value
	        ContentValues values = new ContentValues();
	        // Only latitude, longitude, tym, provider and loc are rewritten; accuracy, status and
	        // the device fields keep their stored values.
	        values.put(KEY_TITLE, book.getLat());
	        values.put(KEY_AUTHOR, book.getLng());
	        values.put("tym", book.getTym());
	        values.put("provider", book.getProvider());
	        values.put("loc", book.getLoc());

	        // 3. updating row
	        int i = db.update(TABLE_BOOKS, //table
	        		values, // column/value
	                KEY_ID+" = ?", // selections
	                new String[] { String.valueOf(book.getId()) }); //selection args

	        // 4. close
	        release(db);

	        // Number of rows changed: 0 when no row has this id, otherwise 1, since id is the
	        // primary key.
	        return i;

	    }

	    // Deleting single book
	    public void deleteBook(Book book) {

	        // 1. get reference to writable DB
	        SQLiteDatabase db = this.getWritableDatabase();

	        // 2. delete
	        db.delete(TABLE_BOOKS,
	                KEY_ID+" = ?",
	                new String[] { String.valueOf(book.getId()) });

	        // 3. close
	        release(db);

	    }
	    
	    /**
	     * Takes the id as text and binds it as a query argument; an id matching no row deletes
	     * nothing.
	     */
	    public void deleteid(String id)
	    {
	    	
	    	SQLiteDatabase db = this.getWritableDatabase();
	    	db.delete(TABLE_BOOKS, KEY_ID + " = ?", new String[] {id});
	    	release(db);
	    }
		
	
	}
