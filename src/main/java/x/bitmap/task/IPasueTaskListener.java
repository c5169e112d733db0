/*
 * Lets a caller set or clear a task's pause flag.
 */
package x.bitmap.task;

/**
 * 设置异步任务暂停恢复的接口
 */
public interface IPasueTaskListener {
    void onPause(boolean pause);
}
