package com.norrerio.csc;

/**
 * Implemented by the screen that hosts NearByListAdapter; called with a task's latitude and
 * longitude when its direction button is tapped.
 */
public interface AdapterCallback {
    void onMethodCallback(String lat, String lng);
}
