/*
 * A background thread that polls every 3 seconds and calls each registered listener once more than
 * iTime milliseconds have passed since the start or the last reset, unless suspended.
 */
package com.norvimex.fwk.util.file4690.util;

import java.util.Vector;

public class Timer extends Thread {
  protected volatile int iTime = 0;
  
  protected volatile long iOldTime = 0;
  
  protected Vector vector = new Vector();

  protected volatile boolean bSuspend=false;
  
  public Timer() {
    super();
    
    // The thread starts inside the constructor, so listeners and iTime set afterwards take effect
    // from the next poll.
    start();
  }

  public void addTimerListener(TimerListener _timerListener) {
    vector.addElement(_timerListener);
  }
  
  public int getITime() {
    return iTime;
  }
  
  public void reset() {
    System.out.println("Timer Reset");
    iOldTime = System.currentTimeMillis();
  }

  public void run() {
    long _iCurrentTime = 0;

    TimerListener _timerListener;
    
    iOldTime = System.currentTimeMillis();

    while (true) {
      _iCurrentTime = System.currentTimeMillis();

      // iOldTime is not moved after firing, so the listeners fire again on every poll until
      // reset() is called.
      if ((_iCurrentTime - iOldTime) > iTime && !bSuspend) {
        int _iLength = vector.size();
        
        for (int _iIndex = 0; _iIndex < _iLength; _iIndex++) {
          _timerListener = (TimerListener)vector.elementAt(_iIndex);

          _timerListener.performAction();
        }
      }

      try {
        sleep(3000);
      } catch (Exception _exception) {
        return;
      }
    }
  }
  
  public void setITime(int newITime) {
    iTime = newITime;
  }

  public void startTimer() {
    bSuspend = false;
  }

  public void supendTimer() {
    bSuspend = true;
  }
}
