package Databases;

import android.content.Context;

/**
 * Queues duty events (check-in/out) made while offline until the duty endpoint acknowledges them:
 * CheckinHelper's table and handling in a database of its own, "pendingcheckin".
 */
public class PendingCheckIn extends CheckinHelper {

	public PendingCheckIn(Context context) {
		super(context, "pendingcheckin");
	}
}
