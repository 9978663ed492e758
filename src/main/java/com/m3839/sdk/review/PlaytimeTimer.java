/*
 * Counts play time in seconds on the main thread through a Runnable that reposts itself every 1000
 * ms. configure sets the remaining seconds and appends countdown popups, and start sets the report
 * interval and posts the first tick only when no chain is running. Each tick adds one elapsed
 * second, lowers the remaining time unless it is the unset value -1, reports elapsed time every
 * interval, shows the float tip whose triggerTime equals the remaining time, and stops at zero.
 * The paused flag stops the reposting, running keeps only one chain, and reset clears the count.
 * The listener is cast to AntiAddictionManager for every callback.
 */
package com.m3839.sdk.review;

import android.os.Handler;
import android.os.Looper;

import com.m3839.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaytimeTimer {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int intervalSeconds; // 回调间隔（秒）
    public boolean paused = false;
    public int elapsedSeconds = 0;  // 当前累计游玩时间（秒）
    public int remainingTime = -1;  // 剩余游玩时间（秒），初始设置为-1表示未初始化
    public TimerListener listener; // 到达间隔时回调对象
    public final List<PopupInfo> pendingItems = new ArrayList<>();
    public boolean running = false;

    public static PlaytimeTimer getInstance() {
        return TimerHolder.instance;
    }

    public static class TimerHolder {
        public static final PlaytimeTimer instance = new PlaytimeTimer();
    }

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public interface TimerListener {
    }

    /**
     * 启动计时器
     * @param intervalSeconds 每隔多少秒触发 onTimeUpdate
     */
    public void start(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
        paused = false;
        // A second start while running only changes the interval and clears paused. It posts no
        // extra tick, so one chain is kept and the new interval applies from the next tick.
        if (running) return;
        handler.post(tickRunnable);
        running = true;
    }

    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // A non-positive interval stops the chain before counting, which also keeps the modulo
            // below from dividing by zero.
            if (intervalSeconds <= 0) {
                handler.removeCallbacks(this);
                paused = true;
                return;
            }

            elapsedSeconds++;
            if (remainingTime != -1) {  // 只有初始化后才减少剩余时间
                remainingTime--;
            }

            // 每隔 intervalSeconds 秒回调
            if (elapsedSeconds >= intervalSeconds && elapsedSeconds % intervalSeconds == 0) {
                if (remainingTime != 0 && listener != null) {
                    ((AntiAddictionManager) listener).onTimeUpdate(elapsedSeconds);
                }
            }

            // 悬浮条弹窗
            for (int i = 0; i < pendingItems.size(); i++) {
                PopupInfo item = pendingItems.get(i);
                if (item != null && item.triggerTime == remainingTime && listener != null) {
                    LogUtils.i("m3839", "倒计时 -->" + remainingTime);
                    ((AntiAddictionManager) listener).showFloatTip(item);
                    break;
                }
            }

            // Stopping needs a listener. The final elapsed time is reported once, and pending
            // ticks are removed.
            if (remainingTime <= 0) {
                if (listener != null) {
                    ((AntiAddictionManager) listener).onTimeUpdate(elapsedSeconds);
                    handler.removeCallbacks(tickRunnable);
                    paused = true;
                }
            }

            LogUtils.i("m3839", "currentSecond = " + elapsedSeconds
                    + ",remainingTime = " + remainingTime + ", isPause = "+ paused);
            // Setting paused from outside, for example on backgrounding, ends the chain at the
            // next tick because nothing is reposted.
            if (!paused) {
                handler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * 重置计时器
     */
    public void reset() {
        // remainingTime and pendingItems are kept. running becomes false so that the next start
        // posts a new tick.
        handler.removeCallbacks(tickRunnable);
        elapsedSeconds = 0;
        running = false;
        paused = true;
    }

    /**
     * 设置初始化时，防沉迷信息中的剩余时间配置
     */
    public void configure(int remainingTime, List<PopupInfo> items) {
        this.remainingTime = remainingTime;
        if (items != null) {
            // Items are appended, not replaced, so repeated configure calls can queue the same
            // triggerTime more than once.
            pendingItems.addAll(items);
        }
    }
}
