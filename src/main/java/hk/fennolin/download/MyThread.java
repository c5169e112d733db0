/*
 * Calls runDoSomething in a loop on this thread, with pause and stop flags that another thread can
 * set. Both flags change under the control lock followed by notifyAll, so a waiting run wakes as
 * soon as either one changes. The flags are read only between calls, so a runDoSomething already
 * running always finishes first.
 */
package hk.fennolin.download;

/**
 * A thread that runs runDoSomething() again and again until stopped. While suspended it waits;
 * clearing the suspend flag runs it once more. setStop also wakes a suspended thread.
 */
public abstract class MyThread extends Thread {
    private final Object control = new Object();
    private volatile boolean suspend = false;
    private volatile boolean stop = false;

    public void setSuspend(boolean suspend) {
        synchronized (control) {
            this.suspend = suspend;
            control.notifyAll();
        }
    }

    public void setStop(boolean stop) {
        synchronized (control) {
            this.stop = stop;
            control.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!stop) {
            synchronized (control) {
                // A loop rather than an if, so a wakeup with suspend still set waits again; a stop
                // also ends the wait.
                while (suspend && !stop) {
                    try {
                        control.wait();
                    } catch (InterruptedException e) {
                        // keep waiting until resumed or stopped
                    }
                }
            }
            // Checked again after waiting, so a stop set while suspended does not run the work one
            // more time.
            if (stop) {
                break;
            }
            runDoSomething();
        }
    }

    protected abstract void runDoSomething();
}
