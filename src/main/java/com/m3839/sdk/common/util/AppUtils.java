/*
 * Process helpers built on ActivityManager's running-process list: one tells whether this app is
 * out of the foreground, the other finishes an activity and kills every process running under this
 * app's uid, its own last.
 */
package com.m3839.sdk.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class AppUtils {

    /**
     * 本应用的进程是否已不在前台
     */
    public static boolean isAppIsInBackground(Context context) {
        List<ActivityManager.RunningAppProcessInfo> processes = runningProcesses(context);
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches by pid or by a process named after the package, and decides on the first
                // match found.
                if (process.pid == Process.myPid() || context.getPackageName().equals(process.processName)) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // No list, or no matching entry, counts as background.
        return true;
    }

    /**
     * 结束页面并杀死本应用的所有进程
     */
    public static void killAllProcess(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.finish();
        List<ActivityManager.RunningAppProcessInfo> processes = runningProcesses(activity);
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Other processes of the same uid are killed first, because killing this one ends
                // the loop.
                if (process.uid == Process.myUid() && process.pid != Process.myPid()) {
                    Process.killProcess(process.pid);
                }
            }
        }
        // Killing its own pid ends this process, so it must come after the loop.
        Process.killProcess(Process.myPid());
    }

    public static List<ActivityManager.RunningAppProcessInfo> runningProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager == null ? null : manager.getRunningAppProcesses();
    }
}
