/*
 * Runs the most recently submitted task once a fixed delay has passed with no newer submission, on
 * its own thread started by the constructor. Each addTask call replaces the pending task and
 * restarts the delay. run waits on the object's monitor, rechecks the elapsed time after each
 * wake-up, and runs the task outside the lock.
 */
package com.dx.common;

public class InvokeLaterThread extends Thread {
    private Runnable runnable;
    private long milliseconds;
    private long when;
    
    public InvokeLaterThread(long milliseconds) {
        this.milliseconds = milliseconds;
        this.start();
    }
    
    public void addTask(Runnable runnable) {
        synchronized (this) {
            this.runnable = runnable;
            // Replacing a task that has not run discards it, so rapid calls collapse into a single
            // run.
            this.when = System.currentTimeMillis();
            
            this.notify();
        }
    }

    public void run() {
        boolean run = true;
        while (run) {
            Runnable toRun = null;
            
            synchronized (this) {
                if (this.runnable == null) {
                    try { this.wait(); } catch (InterruptedException e) { }
                }
                
                if (this.runnable != null) {
                    long now = System.currentTimeMillis();
                    
                    long diff = now - this.when;
                    if (diff >= this.milliseconds) {
                        toRun = this.runnable;
                        this.runnable = null;
                    } else {
                        try {
                            // After this timed wait the loop checks again, because addTask may
                            // have replaced the task and reset when in the meantime.
                            long toWait = this.milliseconds - (now - this.when);
                            this.wait(toWait);
                        } catch (InterruptedException e) { }
                    }
                }
            }
            
            if (toRun != null)
                toRun.run();
        }
    }
    
    /**
     * Submits a task every 500 ms against a 1000 ms delay, so only the ninth task runs, about one
     * second after it was added, during the final 3-second sleep.
     */
    public static void main(String[] args) {
        InvokeLaterThread thread = new InvokeLaterThread(1000);
        for (int i = 0; i < 10; i++) {
            if (i < 9) {
                thread.addTask(new Runnable() {
                    public void run() {
                        System.out.println("Yyeppea");
                    }
                });
            
                try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace(); }
            } else {
                try { Thread.sleep(3000); } catch (InterruptedException e) { e.printStackTrace(); }
            }
        }
    }
}
