/*
 * Application subclass holding process-wide statics: the app context, screen metrics and a flag
 * guarding nickname fetches. onCreate registers a receiver for two app-defined broadcast actions,
 * and exitApp and getNickname send them. The exit action polls whether the app's task is still
 * running, sleeping half a second between checks, and kills the process once it is not. The
 * nickname action runs a NicknameHandler on a background thread for the activity stored by
 * getNickname. The static helpers work only after onCreate has set myApplication and context.
 */
package net.pridera.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dt.ecnup.utils.NicknameHandler;
import com.dt.ecnup.utils.SP_AppStatus;

import java.util.Iterator;
import java.util.List;

public class BaseApplication extends Application{
	private static Activity mappActivity;
	private static BaseApplication myApplication = null;
	/**
	 * Also sets how many running tasks isTaskRunning inspects, so only the topmost task is
	 * checked.
	 */
	private static final int MAX_TASK_COUNT = 1;
	public static Context context;
	public static float ScreenWidth;
	public static float ScreenHeight;
    public static float density;
    /**
     * A fetch starts only while this is false, and it is set to true just before the fetch thread
     * starts.
     */
    public static boolean isgettingNick=false; //是否正在获取wechat nick name
    private static NicknameHandler mNicknameHandler=null;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.dt.ecnup.activity.action_exit_app".equals(action)) {
            	new Thread() {
            		private int retryCount = 0;
            		
            		public void run() {
            			// Worked: with MAX_TASK_COUNT 1 the loop checks at most 4 times, sleeping
            			// 500 ms after each busy check, about 2 s in all. If the task is still
            			// running after the fourth check, the thread ends without killing the
            			// process.
            			while(retryCount < MAX_TASK_COUNT + 3) { // try up to 4 times
            				retryCount++;
            				
            				if(isTaskRunning()) {
            					try {
									sleep(500);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
            					continue;
            				}
            				Loger.v("all task is finished, now dtapplication exit!");
            				android.os.Process.killProcess(android.os.Process.myPid());
            				break;
            			}
            		}
            	}.start();
            }
            else if("com.dt.ecnup.activity.action_get_nickname".equals(action)){
            	// The activity must have been stored by getNickname before this broadcast arrives;
            	// the fetch itself runs off the main thread.
            	if(!isgettingNick){
            		isgettingNick=true;
            		String authId=SP_AppStatus.getAuthorizeId();
            		mNicknameHandler =new NicknameHandler(mappActivity,authId);
                	new Thread() {
                		public void run() {
                			mNicknameHandler.getNickNamebyPlatform();
                		}
                	}.start();
            	}
            	
            }
        }
    };
    private boolean isTaskRunning() {
        ActivityManager am = (ActivityManager) getSystemService(
        Context.ACTIVITY_SERVICE);
        // With a limit of 1 the list holds at most the top task, and the app counts as running if
        // that task's base activity belongs to this package.
        for (Iterator<ActivityManager.RunningTaskInfo> iter=am.getRunningTasks(MAX_TASK_COUNT).iterator();
        	iter.hasNext();) {
        	ActivityManager.RunningTaskInfo task = iter.next();
        	if (getPackageName().equalsIgnoreCase(
        			task.baseActivity.getPackageName())) 
        		return true;
        }
       return false;
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must be set before any exitApp or getNickname call, since both send their broadcasts
		// through it.
		myApplication = this;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dt.ecnup.activity.action_exit_app");
        filter.addAction("com.dt.ecnup.activity.action_get_nickname");
		registerReceiver(receiver, filter);
		init();
	}

	public static Context getAppContext() {
		return context;
	}
	
	private void init() {
		// context is set once and then kept; getAppContext returns null until this has run.
		if (context == null) {
			context = getApplicationContext();
		}
		
		WindowManager wmManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wmManager.getDefaultDisplay().getMetrics(dm);
		// Pixel sizes of the default display as measured at startup; nothing here updates them
		// later.
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		density = dm.density;
	}

	/**
	 * App是否运行在前台
	 * @param context
	 * @return
	 */
	public static boolean isAppOnForeground(Context context) {
	    boolean result = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = context.getPackageName();
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null)
	    	return result;
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // True only when a process named after the package is at foreground importance; a null
	        // process list gives false.
	        if (appProcess.processName.equals(packageName) && appProcess.importance
	                == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	        	result = true;
	            break;
	        }
	    }
	    return result;
	}
	public static void exitApp() {
		Intent intent=new Intent("com.dt.ecnup.activity.action_exit_app");
    	myApplication.sendBroadcast(intent);
	}
	
	public static void getNickname(Activity acti) {
		Intent intent=new Intent("com.dt.ecnup.activity.action_get_nickname");
		// Stored before sending so the receiver can hand it to NicknameHandler.
		mappActivity=acti;
    	myApplication.sendBroadcast(intent);
	}

}
