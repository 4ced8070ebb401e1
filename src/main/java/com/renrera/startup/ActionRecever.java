package com.renrera.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.renrera.startup.util.PreferencesUtil;

/**
 * Handles the boot broadcast and the two actions below, which start or stop BootKillService.
 */
public class ActionRecever extends BroadcastReceiver
{
        public final static String SHUTDOWN_BOOTKILL_SERVICE = "com.renrera.startup.action.SHUTDOWN_AUTOKILL_SERVICE";
	public final static String START_BOOTKILL_SERVICE = "com.renrera.startup.action.START_AUTOKILL_SERVICE";
	
        /**
         * Static, so the state is shared across the receiver instances created for each broadcast.
         * It lasts only as long as this process does.
         */
	private static boolean  isRunning = false;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
        	Log.i("ActionRecever", "action:" + action);
		// At boot, start the auto-kill service if startup cleaning is enabled, otherwise end this process
		if( action.equals("android.intent.action.BOOT_COMPLETED")){					
		        PreferencesUtil.init(context);
			if(PreferencesUtil.isStartupClean())
			{
			      startAutoKillService(context);
			}else{
			      // With startup cleaning off, nothing else is needed at boot, so the process that
			      // was woken for the broadcast ends here.
			      Process.killProcess(Process.myPid());
			}
		}else if (action.equals(START_BOOTKILL_SERVICE)){ 
			startAutoKillService(context);
			Log.i("ActionRecever", "start interval auto-start service!");
		}else if (action.equals(SHUTDOWN_BOOTKILL_SERVICE)){ 
			stopAutoKillService(context);
			Log.i("ActionRecever", "stop interval auto-start service!");
		}
	}


	/**
	 * This function is called to start the auto-kill service if it is not already running.
	 * @param context A reference to the Context
	 */
	private void startAutoKillService(Context context)
	{
		// Skips a second startService while this process believes the service is running.
		if (!isRunning)
		{
			context.startService(new Intent(context, BootKillService.class));
			isRunning = true;
		}
	}
	/**
	 * This function is called to stop the auto-kill service, if it runs.
	 * The stop is sent even when this process did not start the service, since a process that
	 * was ended and recreated has lost isRunning while the service may still run.
	 * @param context A reference to the Context
	 */
	private void stopAutoKillService(Context context)
	{
		context.stopService(new Intent(context, BootKillService.class));
		// Cleared, so the next start action always starts the service again.
		isRunning = false;
	}
}
