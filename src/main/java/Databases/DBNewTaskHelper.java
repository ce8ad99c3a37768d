/*
 * Keeps one SQLiteDatabase handle from DBNewTask and uses it to insert tasks, list them by status,
 * move a task to "accepted" or "rejected", count, look up and delete rows. Most methods close that
 * handle when they finish, so open() must run before each call except deleteid, which opens it
 * itself; DeleteDb needs no open at all. Rows are matched on the task code column, not the
 * autoincrement key, so every row sharing a code is updated or removed together. Cursor values are
 * read by position, so the column arrays and the getString indexes must change together.
 */
package Databases;

import Models.TaskModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBNewTaskHelper {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Creates the table on first open and hands out the handle stored in database; close() closes
	 * that handle through the helper.
	 */
	private DBNewTask dbHelper;
	/**
	 * Column order fixes the indexes read in getallnewtask: status sits at 10 here, and the accept
	 * time and reject reason are left out.
	 */
	private String[] allColumns = { DBNewTask._ID, DBNewTask.TASKID,
			DBNewTask.MOBILE, DBNewTask.INTIME, DBNewTask.OUTTIME,
			DBNewTask.DESC, DBNewTask.RADIUS, DBNewTask.LOCATION,
			DBNewTask.LATITUDE, DBNewTask.LONGITUDE,DBNewTask.STATUS,DBNewTask.TASKTYPE,DBNewTask.NAME,DBNewTask.PRIORITY,DBNewTask.CREATION_TIME };

	/**
	 * Adds the accept time and reject reason after longitude, pushing status to 12 and task type
	 * to 13; a rejected row gives its accept time at 10 and its reason at 11.
	 */
	private String[] allColumnswithaccepted = { DBNewTask._ID,
			DBNewTask.TASKID, DBNewTask.MOBILE, DBNewTask.INTIME,
			DBNewTask.OUTTIME, DBNewTask.DESC, DBNewTask.RADIUS,
			DBNewTask.LOCATION, DBNewTask.LATITUDE, DBNewTask.LONGITUDE,
			DBNewTask.ACCEPTTIME, DBNewTask.REJECTREASON, DBNewTask.STATUS,DBNewTask.TASKTYPE,DBNewTask.NAME,DBNewTask.PRIORITY,DBNewTask.CREATION_TIME };


	/**
	 * Projection for gettaskcount, where only the number of rows matters, not their values.
	 */
	private String[] taskid = { DBNewTask.TASKID };
	private String[] attentedcoll = { DBNewTask.ACCEPTTIME };

	public DBNewTaskHelper(Context context) {
		dbHelper = new DBNewTask(context);
	}

	public void open() throws SQLException {
		// Returns the helper's open handle, or opens the file again after an earlier close,
		// creating the table on first use.
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	// add newtask
	public void addnewtasks(TaskModel task) {
		// The stored status is whatever the model carries; getallnewtask returns the row only when
		// that value is exactly "fresh". Accept time and reject reason stay null until an update
		// sets them.
		ContentValues values = new ContentValues();
		values.put(DBNewTask.TASKID, task.getId()); // task code
		values.put(DBNewTask.MOBILE, task.getMobile()); // mobileno
		values.put(DBNewTask.INTIME, task.getIntime());
		values.put(DBNewTask.OUTTIME, task.getOuttime());
		values.put(DBNewTask.DESC, task.getWorkdetails());
		values.put(DBNewTask.RADIUS, task.getRadius());
		values.put(DBNewTask.LOCATION, task.getLocation());
		values.put(DBNewTask.LATITUDE, task.getLatitude());
		values.put(DBNewTask.LONGITUDE, task.getLongitiude());
		values.put(DBNewTask.STATUS, task.getStatus());
		values.put(DBNewTask.TASKTYPE, task.getTask_type());
		values.put(DBNewTask.NAME, task.getName());
		values.put(DBNewTask.PRIORITY, task.getPriority());
		values.put(DBNewTask.CREATION_TIME, task.getCreation_time());

		database.insert(DBNewTask.TABLE_NAME, null, values);
		database.close();
	}

	// NEW TASK LIST
	public List<TaskModel> getallnewtask() throws Exception {

		List<TaskModel> newtask = new ArrayList<TaskModel>();
		String strFilter = DBNewTask.STATUS + " =? ";
		String status[] = { "fresh" };
		Cursor cursor = database.query(DBNewTask.TABLE_NAME, allColumns,
				strFilter, status, null, null, null);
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

				newtask.add(task);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return newtask;
	}

	public int gettaskcount() {

		// Counts every row whatever its status, so accepted and rejected rows are included until
		// they are deleted.
		Cursor cursor = database.query(DBNewTask.TABLE_NAME, taskid, null, null,
				null, null, null);
		int count = cursor.getCount();
		cursor.close();
		database.close();
		return count;
	}

	// SAVEATTENED DETAILS
	public void addaatendeddetails(String taskid, String accepttime)
			throws Exception {

		// Writes the time and status "accepted" into every row whose task code equals taskid; a
		// code with no row changes nothing and raises no error.
		ContentValues values = new ContentValues();
		values.put(DBNewTask.ACCEPTTIME, accepttime);
		values.put(DBNewTask.STATUS, "accepted");

		String strFilter = DBNewTask.TASKID + " =? ";
		String args[] = { taskid };
		database.update(DBNewTask.TABLE_NAME, values, strFilter, args);

		database.close();

	}

	// SAVETIME OF REJECTED
	public void addarejecteddetails(String taskid, String accepttime, String comment)
			throws Exception {
		// Same update as addaatendeddetails but marks the row "rejected" and keeps the comment in
		// the reason column.
		ContentValues values = new ContentValues();
		values.put(DBNewTask.ACCEPTTIME, accepttime);
		values.put(DBNewTask.REJECTREASON, comment);
		values.put(DBNewTask.STATUS, "rejected");

		String strFilter = DBNewTask.TASKID + " =? ";
		String args[] = { taskid };
		database.update(DBNewTask.TABLE_NAME, values, strFilter, args);
		database.close();

	}

	public List<TaskModel> getallattentedtask()
			throws Exception {

		List<TaskModel> acceptedtask = new ArrayList<TaskModel>();
		String strFilter = DBNewTask.STATUS + " =? ";
		String args[] = { "accepted" };
		Cursor cursor = database.query(DBNewTask.TABLE_NAME,
				allColumnswithaccepted, strFilter, args, null, null, null);
		if (cursor.moveToFirst()) {

			do {
				TaskModel task = new TaskModel();
				// Only key, task code, accept time, status and task type are copied; the other
				// fetched columns are ignored.
				task.set_id(Integer.parseInt(cursor.getString(0)));
				task.setId(cursor.getString(1));
				task.setAcceptime(cursor.getString(10));
				task.setStatus(cursor.getString(12));
				task.setTask_type(cursor.getString(13));

				acceptedtask.add(task);

			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();

		return acceptedtask;
	}

	public List<TaskModel> getallrejectedtask()
			throws Exception {
		String[] filter = { "rejected" };
		List<TaskModel> rejectedtask = new ArrayList<TaskModel>();
		Cursor cursor = database.query(DBNewTask.TABLE_NAME,
				allColumnswithaccepted, DBNewTask.STATUS + " =? ", filter, null,
				null, null);
		if (cursor.moveToFirst()) {

			do {
				TaskModel task = new TaskModel();
				task.set_id(Integer.parseInt(cursor.getString(0)));
				task.setId(cursor.getString(1));
				task.setAcceptime(cursor.getString(10));
				// Index 11 is the reject reason in allColumnswithaccepted.
				task.setComment(cursor.getString(11));
				task.setStatus(cursor.getString(12));
				task.setTask_type(cursor.getString(13));

				rejectedtask.add(task);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();

		return rejectedtask;
	}

	public void deleteid(String id) {

		// Opens the handle itself, so this works whether or not an earlier call closed it.
		open();

		database.delete(DBNewTask.TABLE_NAME, DBNewTask.TASKID + " = ?",
				new String[] { id });

		database.close();
	}

	public List<TaskModel> select(String id)
			throws Exception {

		List<TaskModel> tasks = new ArrayList<TaskModel>();

		Cursor cursor;

		// Gives one model per row with that code, holding only key, code and accept time; an
		// unknown code returns an empty list and leaves the handle open.
		cursor = database.query(DBNewTask.TABLE_NAME, allColumnswithaccepted,
				DBNewTask.TASKID + " = ?", new String[] { id }, null, null,
				null, null);

		if (cursor.moveToFirst()) {

			do {

				TaskModel task = new TaskModel();
				task.set_id(Integer.parseInt(cursor.getString(0)));

				task.setId(cursor.getString(1));
				task.setAcceptime(cursor.getString(10));
				tasks.add(task);
			} while (cursor.moveToNext());

			cursor.close();
			database.close();

		}
		return tasks;

	}
	
	/**
	 * Clears the fresh tasks through DBNewTask, which opens its own writable handle.
	 */
	public void DeleteDb() {
		dbHelper.Delete();
	}

}
