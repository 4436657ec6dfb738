/*
 * Debounces tasks. The thread started by the constructor runs the latest task given to addTask
 * once the delay has passed since that call, and a newer addTask replaces a pending task and
 * restarts the delay. The task runs on this thread outside the lock, so a long task never blocks
 * addTask.
 */
package com.dx.common;

public class InvokeLaterThread extends Thread {

  private Runnable runnable;

  private long milliseconds;

  private long when;

  public InvokeLaterThread(long milliseconds) {
    this.milliseconds = milliseconds;
    start();
  }

  public void addTask(Runnable runnable) {
    synchronized (this) {
      this.runnable = runnable;
      this.when = System.currentTimeMillis();
      notify();
    }
  }

  public void run() {
    while (true) {
      Runnable toRun = null;
      synchronized (this) {
        if (runnable == null) {
          try {
            wait();
          } catch (InterruptedException e) {

          }
        }
        if (runnable != null) {
          long now = System.currentTimeMillis();
          if (now - when >= this.milliseconds) {
            toRun = runnable;
            runnable = null;
          } else {
            try {
              // For example, with a 1000 ms delay, a task added at t=0 and checked at t=300 waits
              // 700 ms; the loop then checks again, because an addTask in the meantime may have
              // moved when.
              long toWait = this.milliseconds - (now - when);
              wait(toWait);
            } catch (InterruptedException e) {
            }
          }
        }
      }
      if (toRun != null) {
        toRun.run();
      }
    }
  }

  public static void main(String[] args) {
    InvokeLaterThread thread = new InvokeLaterThread(1000);

    for (int a = 0; a < 10; a++) {
      if (a < 9) {
        thread.addTask(new Runnable() {
          public void run() {
            System.out.println("Yyeppea");
          }
        });
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      } else {
        try {
          Thread.sleep(3000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
  }

}
