/*
 * Service that, for each start request, runs a daemon thread calling AutoKill.endTaskAtBoot up to
 * ten times, one second apart, then waits thirty seconds and, if KILL_SELF is set, ends this app's
 * own task. onCreate sets up the preference and package helpers before any thread uses them.
 * Destroying the service sets isStoped, which ends the loop early, though the wait and the self
 * kill still follow.
 */
package com.renrera.startup;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.renrera.startup.am.AutoKill;
import com.renrera.startup.util.PackageUtil;
import com.renrera.startup.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Service started at device boot; it runs a thread that repeatedly ends the tasks
 * selected for killing and then ends this application's own task.
 */
public class BootKillService extends Service
{
    private final static String TAG = "BootKillService";
    private final static boolean DEBUG = false;        
    /**
     * Read by the thread after its final wait; when false, this app's task is left running.
     */
    public static boolean KILL_SELF = true;
    private final IBinder mBinder = new LocalBinder();
    private List<ActivityManager.RunningAppProcessInfo> runAppInfo = null;
    private Map<String, String> killMap = null;
    private List<String> killedPkgName = new ArrayList<String>(30);
    /**
     * Set in onDestroy and read by the kill thread to leave its loop.
     */
    private boolean isStoped = false;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        PreferencesUtil.init(getApplicationContext());
        PackageUtil.init(getApplicationContext());
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        
        // Every start request starts another thread; ActionRecever uses its isRunning flag to send
        // only one start.
        new KillThread(getApplicationContext()).start();
    }
    
    

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isStoped = true;
    }



    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    public class LocalBinder extends Binder
    {
        BootKillService getService()
        {
            return BootKillService.this;
        }
    }
    
    private class KillThread extends Thread 
    {    
        private Context ctx = null;

        public KillThread(Context ctx) 
        {
            this.ctx = ctx;
            // Daemon, so the thread does not keep the process alive on its own.
            setDaemon(true);
        }
        int count = 0;
        
        public void run() 
        {

            // At most ten passes; the second argument is true only on pass 9, so passes 1 to 8 and
            // 10 pass false.
            while(!isStoped && (count< 10)) 
            {
                count++;
                AutoKill.endTaskAtBoot(ctx,count == 9);
                try {
                        Thread.sleep(1000);
                } catch (InterruptedException e) {
                        System.err.print(e);
                }
            }
            try {
                // Runs even when the loop ended early because the service was destroyed.
                Thread.sleep(30 * 1000);
            } catch (InterruptedException e) {
                    System.err.print(e);
            }
            if (KILL_SELF)
            {
                    //Self kill
                    PackageUtil.endTask(ctx.getPackageName());
            }
        }
    }
    /**
     * Does nothing while DEBUG is false.
     */
    private void logv(String str)
    {
        if (DEBUG)
            PackageUtil.logv(TAG, str);
    }
}
