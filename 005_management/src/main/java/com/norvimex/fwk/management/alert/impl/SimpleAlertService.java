/*
 * Schedules each registered alert on its own java.util.Timer, whose inner task fires every check
 * period from the alert's start time until its stop time. Registered tasks are the keys of a
 * synchronized map; unregisterAlert finds them by alert name and getCurrentAlerts copies them out.
 * On each tick the task hands the alert's check to the thread pool or a new thread while
 * alwaysCheckAlert is set, and otherwise cancels itself. Ticks read threadPool and
 * alwaysCheckAlert from the service at run time, so setter calls also reach tasks already
 * scheduled.
 */
package com.norvimex.fwk.management.alert.impl;

import com.norvimex.fwk.management.ManagementException;
import com.norvimex.fwk.management.alert.IAlert;
import com.norvimex.fwk.management.alert.IAlertService;
import com.norvimex.fwk.threading.IThreadPool;
import com.norvimex.fwk.threading.ThreadingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleAlertService implements IAlertService {
    /**
     * Keys are AlertExecutionTask objects and values the Integer state given at registration; any
     * iteration over it must lock the map itself.
     */
    private Map currentTasks;
    private boolean useThreadPool;
    private IThreadPool threadPool;
    /**
     * Left false, every task cancels itself on its first tick without checking its alert.
     */
    private boolean alwaysCheckAlert = false;
    private static int ALERT_STATE_INACTIVE = 1;
    private static int ALERT_STATE_ACTIVE = 2;
    private static int ALERT_STATE_CHECKING = 3;
    static final Logger logger = LoggerFactory.getLogger(SimpleAlertService.class);

    /**
     * One TimerTask per registered alert; each tick builds a fresh worker content, and ending the
     * task also cancels its own Timer.
     */
    public class AlertExecutionTask extends TimerTask{
        /**
         * Copied from the service when the task is built.
         */
        public boolean useThreadPool;
        private int alertState;
        private IAlert alert;
        private AlertCheckWorkerContent alertCheckWorkerContent;
        /**
         * The Timer this task is scheduled on; it is cancelled with the task, so its thread ends.
         */
        private Timer timer;
        
        public AlertExecutionTask(boolean _useThreadPool){
            this.useThreadPool = _useThreadPool; 
        }
        
        public void setAlert(IAlert a_Alert) {
            alert = a_Alert;
        }
        
        public IAlert getAlert() {
            return alert;
        }
        
        /**
         * Cancels the task and its Timer.
         */
        public boolean cancel() {
            if (timer != null) {
                timer.cancel();
            }
            // Timer.cancel stops later ticks and lets the Timer thread end; super.cancel returns
            // whether this task still had runs pending.
            return super.cancel();
        }
        
        public int getAlertState() {
            return alertState;
        }
        
        public void setAlertState(int a_AlertState) {
            alertState = a_AlertState;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        public void run() {
           // Past its stop time the task ends, with its Timer, and leaves the registered alerts.
           if (System.currentTimeMillis() > alert.getStopTime()) {
               // The task removes itself by its own key, so the alert drops out of
               // getCurrentAlerts.
               cancel();
               currentTasks.remove(this);
               return;
           }
           // A new object per tick, so a check still running in another thread keeps its own
           // content.
           alertCheckWorkerContent = new AlertCheckWorkerContent();
           alertCheckWorkerContent.setAlert(this.alert);
           
           // Both states set at registration, INACTIVE and ACTIVE, pass this test.
           if (getAlertState() != ALERT_STATE_CHECKING) {
                if (alwaysCheckAlert) {
                    if (useThreadPool) {
                        try {                           	
                            if (threadPool != null) {
                                threadPool.run(alertCheckWorkerContent);    
                            } else {
                            	String message =  "Threadpool has not been initialized";
                            	// Without a pool the tick only logs an error, with a new
                            	// ManagementException as its trace, and the task stays scheduled.
                            	logger.error(message,new ManagementException(message));
                            }
                        } catch (ThreadingException _exception) {
                        	             	
                            // Pool errors are logged rather than thrown, so the Timer keeps
                            // firing.
                            logger.error("An exception has occurred", _exception);
                        }
                    } else {    
                    	// Each tick starts its own thread, so checks of one alert can overlap;
                    	// SimpleAlert.check serializes them on its condition.
                    	new Thread(alertCheckWorkerContent).start();
                    }
                } else {
                    // The task and its Timer stop here, but the entry stays in currentTasks until
                    // unregisterAlert removes it.
                    cancel();
                }
            }           
        }

    }
    
    public SimpleAlertService(boolean _useThreadPool) {
    	// The synchronized wrapper guards single calls; unregisterAlert and getCurrentAlerts lock
    	// it for iteration.
    	currentTasks = Collections.synchronizedMap( new HashMap());
        useThreadPool = _useThreadPool;
    }
    /**
     * @param a_ThreadPool The threadPool to set.
     */
    public void setThreadPool(IThreadPool a_ThreadPool) {
        threadPool = a_ThreadPool;
    }
    
    /**
     * @param _alwaysCheckAlert The alwaysCheckAlert to set.
     */
    public void setAlwaysCheckAlert(boolean _alwaysCheckAlert) {
        alwaysCheckAlert = _alwaysCheckAlert;
    }
    
	public void registerAlert(IAlert a_Alert)throws ManagementException {	
        AlertExecutionTask alertExecutionTask = new AlertExecutionTask(useThreadPool);
        alertExecutionTask.setAlert(a_Alert);
		// A nonzero start time marks the task INACTIVE and zero marks it ACTIVE, in both the map
		// and the task.
		if (a_Alert.getStartTime() != 0){
			currentTasks.put(alertExecutionTask, new Integer(ALERT_STATE_INACTIVE));
            alertExecutionTask.setAlertState(ALERT_STATE_INACTIVE);
        }else{
            currentTasks.put(alertExecutionTask, new Integer(ALERT_STATE_ACTIVE));
            alertExecutionTask.setAlertState(ALERT_STATE_ACTIVE);
		}
       
		// The stop time is inclusive: a stop time equal to now still registers.
		boolean registerAlert = (System.currentTimeMillis() <= a_Alert.getStopTime());
		// a start time already passed (or 0) means start right away
		long delay = Math.max(0L, a_Alert.getStartTime() - System.currentTimeMillis());		
		long period = a_Alert.getCheckFrecuency();
		// Each alert gets its own Timer thread; storing the Timer in the task lets cancel end that
		// thread.
		Timer timer = new Timer();
		alertExecutionTask.timer = timer;
		if (registerAlert) {
			try {
				// Example: a start 5000 ms ahead with frequency 60000 gives a first tick after
				// 5000 ms, then one per minute; a frequency of 0 or less makes Timer.schedule
				// throw IllegalArgumentException.
				timer.schedule(alertExecutionTask, delay, period);
			} catch (IllegalArgumentException e) {
				// A rejected schedule cancels the task and its Timer and removes its entry before
				// rethrowing.
				alertExecutionTask.cancel();
				currentTasks.remove(alertExecutionTask);
				throw e;
			}
        }else{
			// The task was just put in the map; it is cancelled, with its Timer, and removed
			// here.
			alertExecutionTask.cancel();
			currentTasks.remove(alertExecutionTask);
        }		
	}

	public void initialize() {				
	}
    
	public void unregisterAlert(IAlert a_Alert)throws ManagementException{
        String name = a_Alert.getName();
		boolean foundAlert = false;
        Set s = currentTasks.keySet();
        // Locking the map is required while walking its keySet iterator; removing through the key
        // set removes the map entry.
        synchronized (currentTasks) {
            Iterator i = s.iterator();
            // Stops at the first task whose alert name matches, so only one of several same-named
            // alerts is removed per call.
            while (!foundAlert && i.hasNext()) {
                AlertExecutionTask alertTask = (AlertExecutionTask)i.next();

                // An alert with a null name throws NullPointerException here.
                if(alertTask.getAlert().getName().equals(name)) {
                    foundAlert = true;
                    alertTask.cancel();
                    s.remove(alertTask);
                }
            }
        }
        if(!foundAlert) {
            // Also thrown for an alert whose task already removed itself after its stop time.
            throw new ManagementException("Alert not found");
        }
        
	}

    public Collection getCurrentAlerts() {
        // Returns a snapshot of the AlertExecutionTask keys, not IAlert objects; callers reach
        // each alert through getAlert.
        Collection result = new ArrayList();
        Set s = currentTasks.keySet();
        synchronized (currentTasks) {
            for(Iterator i = s.iterator(); i.hasNext();) {
                result.add(i.next());
            }
        }
        return result;
    }
}
