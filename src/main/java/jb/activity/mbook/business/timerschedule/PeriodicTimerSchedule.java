/*
 * Runs a ReadDurationTask on a java.util.Timer at a fixed interval while reading is active. start
 * creates the Timer if needed, builds a task only in mode 1, schedules it with both delay and
 * period set to periodMillis, and stamps lastTime. pause stores the elapsed milliseconds since
 * lastTime through SettingsStore, cancels the task, which also saves the task's own minute record,
 * and drops it so the next start builds a fresh one. stop cancels both the task and the Timer.
 */
package jb.activity.mbook.business.timerschedule;

import android.content.Context;

import com.norrobex.readpage.BookReadActivity;
import com.norrobex.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

import jb.activity.mbook.utils.SettingsStore;

public class PeriodicTimerSchedule implements ReadDurationTask.ReadDurationListener {

    private TimerTask task = null;
    private Timer timer = null;

    /**
     * 阅读任务是否开启
     */
    private boolean running = false;
    /**
     * 用户已阅读时长
     */
    private long savedReadTime = 0;
    /**
     * 定时任务执行间隔
     */
    private long periodMillis = 0;
    /**
     * Selects the task type; createTask builds a task only for 1.
     */
    private int mode = 0;
    //上次任务开始时间
    private long lastTime = 0;
    //当前时间
    private long currTime = 0;
    //整个周期内的执行时间
    private long durationTime = 0;
    //正在阅读的书籍id
    private int bookId = 0;

    private Context context;

    public PeriodicTimerSchedule(Context context, int mode, long periodMillis, int bookId) {
        this.mode = mode;
        this.periodMillis = periodMillis;
        this.timer = new Timer();
        this.bookId = bookId;
        this.context = context;
    }

    public void start() {
        DebugLog.logError("PeriodicTimerSchedule", "task " + "启动");
        if(timer == null){
            timer = new Timer();
        }else {
            timer.purge();
        }
        if(periodMillis > 0){
            createTask();
            // Example: with periodMillis 3000 the first run is 3 s after start and then every 3 s;
            // a period of 0 or less schedules nothing.
            timer.schedule(task, periodMillis, periodMillis);
            running = true;
            lastTime = System.currentTimeMillis();
        }
    }

    public void pause() {
        if (task != null) {
            running = false;
            DebugLog.logError("PeriodicTimerSchedule", "task " + "暂停");
            currTime = System.currentTimeMillis();
            // Example: lastTime 10000 and a pause at 13500 give durationTime 3500, in
            // milliseconds.
            if(lastTime > 0){
                durationTime = currTime - lastTime;
            }else {
                lastTime = currTime;
                durationTime = 0;
            }

            DebugLog.logError("PeriodicTimerSchedule", "task " + "暂停 ==> currTime : "+currTime+" lastTime : "+lastTime+" - durationTime : "+durationTime+"秒");
            SettingsStore.setLastScheduleTime(context,currTime);
            SettingsStore.saveLastScheduleTime(context,durationTime);
            // ReadDurationTask.cancel folds elapsed minutes into its saved record. Nulling the
            // field matters because createTask returns early while a task still exists.
            task.cancel();
            task = null;
            // Drops cancelled entries from the Timer queue so it can schedule the next task.
            timer.purge();
        }

    }

    public void stop() {
        running = false;
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            // A cancelled Timer stops its thread and cannot schedule again.
            timer.cancel();
        }
    }

    private void createTask() {
        if (mode == 1) {
            if (task != null) {
                return;
            }
            if (savedReadTime < 0) {
                savedReadTime = BookReadActivity.sessionTimeout;
            }
            // A new task reloads the saved record in its constructor, so any unsent minutes carry
            // over.
            task = new ReadDurationTask(context, bookId);
            ((ReadDurationTask) task).setListener(this);
        }
    }
}
