/*
 * Inserts tasks into the pending-task file, lists them by status, records the outcome and a
 * signature for each task code, and counts or deletes rows. Every method but DeleteDb works
 * through the one database field set by open(); DeleteDb goes through DBPendingTask with a handle
 * of its own. Rows are found by task code, so each update touches every row with that code. The
 * list readers map cursor columns by position, which ties their getString indexes to the order of
 * the two column arrays.
 */
package Databases;

import Models.TaskModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps DBPendingTask for rows whose status goes from "pending" to "completed" or "notcompleted".
 * Most methods close the shared database when done, so open() must come before each call; deleteid
 * and savesignature open it themselves. The list readers leave it open on an empty result.
 */
public class DBPendingTaskHelper {

	// Database fields
	private SQLiteDatabase database;
	private DBPendingTask dbHelper;
	/**
	 * Status sits at index 10 here and is read from there by getallpendingtask; completion fields
	 * and the signature are left out.
	 */
	private String[] allColumns = { DBPendingTask._ID,
			DBPendingTask.TASKID, DBPendingTask.MOBILE, DBPendingTask.INTIME,
			DBPendingTask.OUTTIME, DBPendingTask.DESC, DBPendingTask.RADIUS,
			DBPendingTask.LOCATION, DBPendingTask.LATITUDE,
			DBPendingTask.LONGITUDE, DBPendingTask.STATUS,DBPendingTask.TASKTYPE, DBPendingTask.NAME, DBPendingTask.PRIORITY,
			DBPendingTask.CREATION_TIME};

	/**
	 * Adds accept time, completion time, distance and comment after longitude, so status moves to
	 * 14 and task type to 15; a completed row gives its completion time at 11 and its comment at
	 * 13, while index 12, the distance, is fetched but not copied.
	 */
	private String[] allColumnswithaccepted = { DBPendingTask._ID,
			DBPendingTask.TASKID, DBPendingTask.MOBILE, DBPendingTask.INTIME,
			DBPendingTask.OUTTIME, DBPendingTask.DESC, DBPendingTask.RADIUS,
			DBPendingTask.LOCATION, DBPendingTask.LATITUDE,
			DBPendingTask.LONGITUDE, DBPendingTask.ACCEPTTIME, DBPendingTask.COMPLETETIME,
			DBPendingTask.CDISTANCE, DBPendingTask.COMMENT, DBPendingTask.STATUS,DBPendingTask.TASKTYPE,
			DBPendingTask.NAME, DBPendingTask.PRIORITY, DBPendingTask.CREATION_TIME };

	private String[] taskid = { DBPendingTask.TASKID };

	private String[] completedtime = { DBPendingTask.COMPLETETIME };
	private String[] comment = { DBPendingTask.COMMENT };

	public DBPendingTaskHelper(Context context) {
		dbHelper = new DBPendingTask(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	// add pendingtask
	public void addpendingtask(TaskModel task) {

		// The stored status comes from the model; getallpendingtask returns the row only when that
		// value is exactly "pending". The signature columns stay null until savesignature runs.
		ContentValues values = new ContentValues();
		values.put(DBPendingTask.TASKID, task.getId());
		values.put(DBPendingTask.MOBILE, task.getMobile());
		values.put(DBPendingTask.INTIME, task.getIntime());
		values.put(DBPendingTask.OUTTIME, task.getOuttime());
		values.put(DBPendingTask.DESC, task.getWorkdetails());
		values.put(DBPendingTask.RADIUS, task.getRadius());
		values.put(DBPendingTask.LOCATION, task.getLocation());
		values.put(DBPendingTask.LATITUDE, task.getLatitude());
		values.put(DBPendingTask.LONGITUDE, task.getLongitiude());
		values.put(DBPendingTask.STATUS, task.getStatus());
		values.put(DBPendingTask.TASKTYPE, task.getTask_type());
		values.put(DBPendingTask.NAME, task.getName());
		values.put(DBPendingTask.PRIORITY, task.getPriority());
		values.put(DBPendingTask.CREATION_TIME, task.getCreation_time());

		database.insert(DBPendingTask.TABLE_NAME, null, values);
		database.close();
	}	

	// PENDING TASK LIST
	public List<TaskModel> getallpendingtask() throws Exception {

		List<TaskModel> Pendingtask = new ArrayList<TaskModel>();
		String strFilter = DBPendingTask.STATUS + " =? ";
		String status[] = { "pending" };
		Cursor cursor = database.query(DBPendingTask.TABLE_NAME,
				allColumns, strFilter, status, null, null, null);
		// after getting all values iterate into forward loop
		if (cursor.moveToFirst()) {
			do {
				TaskModel task = new TaskModel();
				// The integer key comes back as a decimal string and is parsed back to int.
				task.set_id(Integer.parseInt(cursor.getString(0)));
				task.setId(cursor.getString(1));
				task.setMobile(cursor.getString(2));
				task.setIntime(cursor.getString(3));
				task.setOuttime(cursor.getString(4));
				task.setWorkdetails(cursor.getString(5));
				task.setRadius(cursor.getString(6));
				task.setLocation(cursor.getString(7));
				task.setLatitude(cursor.getString(8));
				task.setLongitiude(cursor.getString(9));
				task.setStatus(cursor.getString(10));
				task.setTask_type(cursor.getString(11));
				task.setName(cursor.getString(12));
				task.setPriority(cursor.getString(13));
				task.setCreation_time(cursor.getString(14));

				Pendingtask.add(task);
			} while (cursor.moveToNext());

			// Closed only inside this branch, so an empty result keeps the handle usable for the
			// next call without open().
			database.close();
		}
		cursor.close();
		return Pendingtask;
	}

	public int gettaskcount() {

		// Counts rows in every state, so completed and not completed rows are included until
		// deleted.
		Cursor cursor = database.query(DBPendingTask.TABLE_NAME, taskid, null,
				null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		database.close();
		return count;
	}

	// SAVECOMPLETED DETAILS
public void addcompleteddetails(String taskid, String completetime,
			String comment) throws Exception {

		// Completion time and comment overwrite any earlier values; status "completed" takes the
		// row out of getallpendingtask and into getallcompletedtask.
		ContentValues values = new ContentValues();
		values.put(DBPendingTask.COMPLETETIME, completetime);
		values.put(DBPendingTask.COMMENT, comment);
		values.put(DBPendingTask.STATUS, "completed");

		String strFilter = DBPendingTask.TASKID + " =? ";
		String args[] = { taskid };
		database.update(DBPendingTask.TABLE_NAME, values, strFilter, args);
		database.close();

	
	}

	
	// SAVETIME OF NOTCOMPLETEDTASK
	public void addnotcompleteddetails(String taskid, String completetime,
			String comment) throws Exception {

		// Same update with status "notcompleted", so getallnotcompltedetails picks the row up
		// instead of getallcompletedtask.
		ContentValues values = new ContentValues();
		values.put(DBPendingTask.COMPLETETIME, completetime);
		values.put(DBPendingTask.COMMENT, comment);
		values.put(DBPendingTask.STATUS, "notcompleted");

		String strFilter = DBPendingTask.TASKID + " =? ";
		String args[] = { taskid };
		database.update(DBPendingTask.TABLE_NAME, values, strFilter, args);
		database.close();

	}

	public List<TaskModel> getallcompletedtask()
			throws Exception {
		String[] filter = { "completed" };
		List<TaskModel> completedtask = new ArrayList<TaskModel>();
		Cursor cursor = database.query(DBPendingTask.TABLE_NAME,
				allColumnswithaccepted, DBPendingTask.STATUS + " =? ", filter,
				null, null, null);
		if (cursor.moveToFirst()) {

			do {
				TaskModel task = new TaskModel();
				// Only key, code, completion time, comment, status and type are copied; accept
				// time, distance and the task details are fetched but ignored.
				task.set_id(Integer.parseInt(cursor.getString(0)));
				task.setId(cursor.getString(1));
				task.setCompletedtime(cursor.getString(11));
				task.setComment(cursor.getString(13));
				task.setStatus(cursor.getString(14));

				task.setTask_type(cursor.getString(15));

				completedtask.add(task);
			} while (cursor.moveToNext());
			database.close();
		}
		cursor.close();

		return completedtask;

	}

	public List<TaskModel> getallnotcompltedetails()
			throws Exception {
		String[] filter = { "notcompleted" };
		List<TaskModel> notcompletedtask = new ArrayList<TaskModel>();
		Cursor cursor = database.query(DBPendingTask.TABLE_NAME,
				allColumnswithaccepted,
				DBPendingTask.STATUS + " =? ", filter, null, null, null);
		if (cursor.moveToFirst()) {

			do {
				TaskModel task = new TaskModel();
				// Same positional mapping as getallcompletedtask, since both use
				// allColumnswithaccepted.
				task.set_id(Integer.parseInt(cursor.getString(0)));
				task.setId(cursor.getString(1));
				task.setCompletedtime(cursor.getString(11));
				task.setComment(cursor.getString(13));
				task.setStatus(cursor.getString(14));

				task.setTask_type(cursor.getString(15));

				notcompletedtask.add(task);
			} while (cursor.moveToNext());
			database.close();
		}
		cursor.close();

		return notcompletedtask;

	}

	public void deleteid(String id) {

		open();

		database.delete(DBPendingTask.TABLE_NAME,
				DBPendingTask.TASKID + " = ?", new String[] { id });

		database.close();
	}

	public void savesignature(String taskid, byte[] bytes, String sign)
			throws Exception {

		// Opens the handle itself, so this works whether or not an earlier call closed it.
		open();

		ContentValues values = new ContentValues();
		// Only the two signature columns change; status and completion fields keep their values.
		values.put(DBPendingTask.SIGNATURE, bytes);
		values.put(DBPendingTask.SIGNAME, sign);
		String strFilter = DBPendingTask.TASKID + " =? ";
		String args[] = { taskid };
		database.update(DBPendingTask.TABLE_NAME, values, strFilter, args);
		database.close();

	}

	public byte[] getsignature(String taskid) throws Exception {
		// Appends the blob of every row with that code in row order; an unknown code, or rows with
		// no signature saved, give an empty array rather than null. Needs open() first and closes
		// the handle on every path.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		Cursor cursor;

		cursor = database.query(DBPendingTask.TABLE_NAME,
				new String[] { DBPendingTask.SIGNATURE }, DBPendingTask.TASKID
						+ "= ?", new String[] { taskid }, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				// A row with no signature saved adds nothing.
				if (!cursor.isNull(0)) bos.write(cursor.getBlob(0));

			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return bos.toByteArray();
	}

	/**
	 * Clears the pending tasks through DBPendingTask, which opens its own writable handle.
	 */
	public void DeleteDb() {
		dbHelper.Delete();
	}

}
