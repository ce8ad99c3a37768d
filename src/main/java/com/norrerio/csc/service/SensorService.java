package com.norrerio.csc.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Looper;

import com.norrerio.csc.Constants;
import com.norrerio.csc.LocationUpdatesService;
import com.norrerio.csc.chechgps;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every 30 seconds, starts or stops LocationUpdatesService so that its running state matches the
 * boolean "dutystatus" saved in the "dutystatus" preferences.
 */
public class SensorService extends Service {
    public SensorService(Context applicationContext) {

    }
    public SensorService() {
    }
    private Timer timer;
    private TimerTask timerTask;
    public int counter=0;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        startTimer();
        // START_STICKY asks the system to recreate the service after it is killed, which schedules
        // the timer again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The restart action is broadcast before the timer is cancelled, so a receiver for it can
        // bring this service back up.
        // It is sent to this app only: since Android 8 a manifest receiver gets no implicit broadcast.
        Intent broadcastIntent = new Intent("uk.ac.shef.oak.ActivityRecognition.RestartSensor").setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
        stoptimertask();
    }
    long oldTime=0;
    public void startTimer() {
        // A later start command cancels the timer of the earlier one, so one timer runs.
        stoptimertask();
        timer = new Timer();
        initializeTimerTask();
        // The first check runs after 1 second, then every 30 000 ms on the Timer's own background
        // thread.
        timer.schedule(timerTask, 1000, 30000);
    }
    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {

                // Start or stop the location service so that it follows the saved duty status
                boolean service_running_status=isMyServiceRunning(LocationUpdatesService.class);

                SharedPreferences dutystatus_sharedPreferences;
                dutystatus_sharedPreferences = getSharedPreferences("dutystatus", Context.MODE_PRIVATE);
                // A missing key reads as false, so the default is off duty.
                Boolean dutystatus = dutystatus_sharedPreferences.getBoolean("dutystatus",false);

                if (dutystatus && !service_running_status){
                    // Looper.prepare may be called only once per thread, hence the null check
                    // before it; the start itself runs on every change.
                    if(Looper.myLooper() == null) Looper.prepare();
                    {
                        ((chechgps) getApplicationContext()).startService();
                        Constants.dutyState="start";

                    }
                    }
                    else if (!dutystatus && service_running_status){
                    if(Looper.myLooper() == null) Looper.prepare();
                    {
                        ((chechgps) getApplicationContext()).stopService();
                        Constants.dutyState="stop";

                    }

                }

            }
        };
    }
    /**
     * Matches by fully qualified class name against the services ActivityManager reports as
     * running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            // Clearing the reference lets a later startTimer create a new Timer, since a cancelled
            // one cannot be scheduled again.
            timer = null;
        }
    }
    }
