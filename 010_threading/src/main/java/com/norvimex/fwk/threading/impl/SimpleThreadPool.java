/*
 * Runs IWorkerContent jobs on Worker threads and keeps idle workers on a stack. run pops an idle
 * worker and hands it the job. When the stack is empty it starts a temporary worker, unless the
 * pooled and temporary counters together have reached threadsCreatedLimit. After each job the
 * worker calls returnWorker, which pushes it back while the pool is active and the stack is below
 * maxPoolSize; a temporary worker becomes pooled at that point. Otherwise returnWorker signals the
 * worker to die. run refuses jobs until the pool is active, which initialize sets. The stack and
 * the counters are changed only inside methods synchronized on the pool.
 */
package com.norvimex.fwk.threading.impl;

import com.norvimex.fwk.threading.IThreadPool;
import com.norvimex.fwk.threading.IWorkerContent;
import com.norvimex.fwk.threading.ThreadCreationLimitExceededException;
import com.norvimex.fwk.threading.ThreadingException;
import com.norvimex.fwk.threading.WorkerContentException;

import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Thread pool implementing IThreadPool that also provides "temporary" or "overflow" threads 
 *  <br> 
 *  <b> Difference between normal threads and temporary threads </b> 
 *  <dl>
 *  	<dt>normal threads (pooled)</dt><dd>if target is bellow max pool configured size, then it will be pooled after init</dd> 
 *  	<dt>temporary threads (not pooled)</dt><dd>if pool has no thread available, then it 
 *  	will create a thread that is not pooled; when its work is done it is recycled into the pool if there is room, otherwise destroyed</dd> 
 *  </dl>
 */
public class SimpleThreadPool implements IThreadPool
{

   // ATTRIBUTES /////////////////////////////////////////////////////////////////////////////////////////////////////////////

   protected static final String POOLED_WORKER = "PooledWorker-";
   /**
    * Prefix for temporary worker names, followed by pooledThreadName and the temporary counter,
    * e.g. "Temp_PooledWorker-3" when the default name is used.
    */
   protected static final String TEMP_PREFIX = "Temp_";
   /**
    * Base name for workers. The seven-argument initialize replaces null with POOLED_WORKER. If the
    * no-argument initialize runs while it is still null, StringBuffer appends the text "null" to
    * each name.
    */
   protected String			pooledThreadName;
   /**
    * Contains the threads references
    */
   private Stack			pool = new Stack();
   static final Logger logger = LoggerFactory.getLogger(SimpleThreadPool.class);
   /**
    * Volatile because each Worker thread reads it in its loop without holding the pool's lock;
    * once it is false, a worker leaves its loop after the current pass.
    */
   private volatile boolean			active = false;
   /**
    * Read by each Worker constructor, so it must be set before initialize for the initial workers
    * to use it.
    */
   private boolean			daemon = true;
   /**
    * Milliseconds an idle Worker waits per wait() call. On a timeout the worker re-checks its own
    * running flag and its job slot, not the pool's active flag, and waits again if neither has
    * changed.
    */
   protected long				reapTime = 1000;

   /**
    * Number of pooled workers that initWorkers creates and starts.
    */
   protected int				initPoolSize;
   protected int				minPoolSize;
   /**
    * Caps the number of idle workers kept on the stack in returnWorker. It does not cap how many
    * workers run at once.
    */
   protected int				maxPoolSize;
   /**
    * Checked only when the stack is empty: a new temporary worker is refused once the pooled and
    * temporary counters add up to this value.
    */
   protected int				threadsCreatedLimit;
   protected int				threadIdleTimeout;
   /**
    * Milliseconds run sleeps before throwing the limit exception; it sleeps while holding the
    * pool's lock.
    */
   protected int				limitExceededSleep;
   /**
    * Net count of live pooled workers, not a running total. It rises on creation or recycling and
    * falls whenever a pooled worker is told to die. Its pre-incremented value also becomes the
    * name suffix.
    */
   private int					pooledWorkersCreationCounter; // TODO SimpleThreadPool -> useless synchronized on creation counters
   /**
    * Net count of live temporary workers. It rises in run, and falls when a temporary worker is
    * recycled or told to die.
    */
   private int					tempWorkersCreationCounter;
   /**
    * Counts refused run calls. It only grows and is shown in the pool stats.
    */
   private int					exceededHitsCounter;

   // PUBLIC METHODS /////////////////////////////////////////////////////////////////////////////////////////////////////////
   public void setMaximumSize( int size )
   {
      this.maxPoolSize = size;
   }

   public int getMaximumSize()
   {
      return maxPoolSize;
   }

   /**
    * Synchronized so that emptying the stack cannot interleave with run or returnWorker. Setting
    * false kills only idle workers. Busy workers are not on the stack; when they finish,
    * returnWorker sees the inactive pool and kills them. Setting true creates no workers.
    */
   public synchronized void setActive( boolean status )
   {
      this.active = status;
      if ( !active )
      {
         logger.warn(getPoolStats( new StringBuffer( "Thread pool INACTIVE. Signaling every thread to die." ) ).toString());
         // Destroy all pooled threads
         while( pool.size() > 0 )
         {
            Worker _worker = (Worker) pool.pop();
            _worker.die();
         }
      }
   }

   public boolean isActive()
   {
      return active;
   }

   public void setDaemonThreads( boolean value )
   {
      this.daemon = value;
   }

   public boolean getDaemonThreads()
   {
      return daemon;
   }


   // PUBLIC METHODS FOR //////////////////////////////////////////////////////////////////////////////////////////////

   /**
    * Tells threadpool to run the given IWorkerContent on another thread
    */
   public synchronized void run( IWorkerContent _workerContent )
      throws ThreadingException
   {
      if ( !active )
         throw new WorkerContentException( "Thread pool is not active." );
      // No idle worker, so the job needs a new temporary thread or is refused.
      if ( pool.size() == 0 )
      {
         // Verifica se atingiu o limite de quantidade de threads
         if ( tempWorkersCreationCounter + pooledWorkersCreationCounter >= this.threadsCreatedLimit )
         {
            // Example: limit 10 with 4 pooled and 6 temporary workers alive gives 10 >= 10, so the
            // call sleeps, counts a hit and throws. Other run callers stay blocked during the
            // sleep, and an interrupt during it is ignored.
            try
            {
               Thread.sleep( limitExceededSleep );
            } catch ( InterruptedException _interruptedException )
            {
            }
            exceededHitsCounter++;
            StringBuffer _exceptionInfo = new StringBuffer();
            _exceptionInfo.append( "Cannot create more than " ).append( threadsCreatedLimit ).append( " threads." );
            throw new ThreadCreationLimitExceededException( getPoolStats( _exceptionInfo ).toString() );
         }
         // The Worker constructor already starts the thread. The counter is raised before the name
         // is built, so with 2 temporary workers alive the new one gets suffix 3.
         Worker _worker = new Worker( new StringBuffer().append( TEMP_PREFIX ).append( pooledThreadName ).append( ++tempWorkersCreationCounter ).toString(),
                                      false );
         // Calls the one-argument overload, which only stores the job and notifies. The thread
         // checks its job slot under the same lock before waiting, so a job set before it first
         // waits is not lost.
         _worker.run( _workerContent );
         logger.warn(logActivationInfo( _worker, _workerContent));
      } else
      {
         // The stack is last-in first-out, so the most recently returned worker is reused first.
         Worker _worker = (Worker) pool.pop();
         if (logger.isInfoEnabled())
        	 logger.info(logActivationInfo( _worker, _workerContent));
         _worker.run( _workerContent );
      }

   }

   private String logActivationInfo( Worker _worker, IWorkerContent _workerContent )
   {
      StringBuffer _info = new StringBuffer();
      _info.append( "Thread " ).append( _worker ).append( " activated. " ).append( _workerContent.getContentIdentificationString()).append(" ");
      return getPoolStats( _info ).toString();
   }

   /**
    * Called on the worker's own thread after its job finishes. Example: with maxPoolSize 5 and 5
    * idle workers on the stack, the returning worker is told to die and its counter goes down by
    * one.
    */
   private synchronized void returnWorker( Worker _worker )
   {
      StringBuffer _info = new StringBuffer( "Returning thread: " );
      if ( active && pool.size() < this.maxPoolSize )
      {
         String _previousName = _worker.getName();
         // Trata temporário
         if ( !_worker.isPooled() )
         {
            // Recycling moves the worker from the temporary count to the pooled count, so their
            // sum and the thread limit check stay unchanged; the worker also gets a new pooled
            // name.
            _worker.setPooled( true );
            _worker.setName( new StringBuffer().append( this.pooledThreadName ).append( ++pooledWorkersCreationCounter ).toString() );
            tempWorkersCreationCounter--;
            _info.append( _previousName ).append( " was recycled." ).append( "Current name is: " ).append( _worker );
         } else
         {
            _info.append( _previousName ).append( " is back into the pool." );
         }
         pool.push( _worker );
         if (logger.isInfoEnabled())
        	 logger.info(getPoolStats( _info ).toString());
      } else
      {
         // Desativar e destruir thread
         if ( _worker.isPooled() )
         {
            pooledWorkersCreationCounter--;
         } else
         {
            tempWorkersCreationCounter--;
         }
         _info.append( _worker ).append( " could not be recycled. Thread pool is full." );
         if (logger.isInfoEnabled())
        	 logger.info(getPoolStats( _info ).toString());
         // die clears the worker's running flag, so its loop ends after returnWorker returns.
         _worker.die();
      }
   }

   /**
    * Called from a worker's own thread after its job threw. Stack.remove(Object) leaves the stack
    * unchanged when the worker is not on it, and the counter is decremented either way.
    */
   private synchronized void destroyWorker( Worker _worker )
   {
      StringBuffer _info = new StringBuffer( "Thread " ).append( _worker );
      _worker.die();
      if ( _worker.isPooled() )
      {
    	  // TODO ThreadPool -> review. To be pooled, worker should be in pool?
         pool.remove( _worker );
         pooledWorkersCreationCounter--;
         _info.append( " removed from pool and signaled to die." );
         if (logger.isInfoEnabled())
        	 logger.info(getPoolStats( _info ).toString());
      } else
      {
         tempWorkersCreationCounter--;
         _info.append( " signaled to die." );
         if (logger.isInfoEnabled())
        	 logger.info(getPoolStats( _info ).toString());
      }
   }

   /**
    * Creates initPoolSize pooled workers named with suffixes taken from the pooled counter. A size
    * of zero or less creates none.
    */
   private synchronized void initWorkers()
   {
      for ( int _iIndex = this.initPoolSize; _iIndex > 0; _iIndex-- )
      {
         pool.push( new Worker( new StringBuffer().append( this.pooledThreadName ).append( ++pooledWorkersCreationCounter ).toString(), true ) );
      }
      StringBuffer _info = new StringBuffer( "Thread pool successfully initialized." );
      if ( logger.isDebugEnabled() ) logger.debug(getPoolStats( _info ).toString());
   }

   /**
    * Appends to the given buffer and returns that same buffer, so callers can chain toString().
    */
   protected StringBuffer getPoolStats( StringBuffer _statusBuffer )
   {
      _statusBuffer.append( getPooledThreadName() );
      _statusBuffer.append( " Pool Stats: [" );
      _statusBuffer.append( "pool size=" );
      _statusBuffer.append( pool.size() );
      _statusBuffer.append( "; " );

      _statusBuffer.append( "created + pooled=" );
      _statusBuffer.append( this.pooledWorkersCreationCounter );
      _statusBuffer.append( "; " );

      _statusBuffer.append( "temporary (not pooled)=" );
      _statusBuffer.append( this.tempWorkersCreationCounter );
      _statusBuffer.append( "; " );

      _statusBuffer.append( "exceeded hits=" );
      _statusBuffer.append( exceededHitsCounter );
      _statusBuffer.append( "]" );
      return _statusBuffer;
   }

   /**
    * The pool is activated before the workers are created. Each Worker starts in its constructor
    * and leaves its loop at once if the pool is inactive. Each call adds another initPoolSize
    * workers without resetting the counters.
    */
   public void initialize()
   {
      logger.info(new StringBuffer()
    		  .append("Thread pool configured: [initial pool size=").append(this.initPoolSize)
    		  .append(", min pool size=").append(this.minPoolSize)
    		  .append(", max pool size=").append(this.maxPoolSize)
    		  .append(", worker threads limit=").append(this.threadsCreatedLimit)
    		  .append(", thread idle timeout=").append(this.threadIdleTimeout)
    		  .toString());

      setActive( true );
      initWorkers();
   }

   /**
    * Stores every setting and defaults a missing name before activating the pool.
    */
   public void initialize( int _initPoolSize,
                           int _minPoolSize,
                           int _maxPoolSize,
                           int _threadsCreatedLimit,
                           int _threadIdleTimeout,
                           int _limitExceededSleep,
                           int _reapTime )
   {
      this.initPoolSize = _initPoolSize;
      this.minPoolSize = _minPoolSize;
      this.maxPoolSize = _maxPoolSize;
      this.threadsCreatedLimit = _threadsCreatedLimit;
      this.threadIdleTimeout = _threadIdleTimeout;
      this.limitExceededSleep = _limitExceededSleep;
      this.reapTime = _reapTime;
      if ( pooledThreadName == null )
      {
         this.pooledThreadName = POOLED_WORKER;
      }
      this.initialize();
   }

   /**
    * A null _threadName is replaced with POOLED_WORKER by the overload it delegates to.
    */
   public void initialize( String _threadName,
                           int _initPoolSize,
                           int _minPoolSize,
                           int _maxPoolSize,
                           int _threadsCreatedLimit,
                           int _threadIdleTimeout,
                           int _limitExceededSleep,
                           int _reapTime )
   {
      this.pooledThreadName = _threadName;
      this.initialize( _initPoolSize,
                       _minPoolSize,
                       _maxPoolSize,
                       _threadsCreatedLimit,
                       _threadIdleTimeout,
                       _limitExceededSleep,
                       _reapTime );
   }

   public int getInitPoolSize()
   {
      return initPoolSize;
   }

   public int getMaxPoolSize()
   {
      return maxPoolSize;
   }

   public int getMinPoolSize()
   {
      return minPoolSize;
   }

   public int getThreadIdleTimeout()
   {
      return threadIdleTimeout;
   }

   public int getThreadsCreatedLimit()
   {
      return threadsCreatedLimit;
   }


   public long getReapTime()
   {
      return reapTime;
   }

   public void setReapTime( long reapTime )
   {
      this.reapTime = reapTime;
   }

   public void setThreadIdleTimeout( int threadIdleTimeout )
   {
      this.threadIdleTimeout = threadIdleTimeout;
   }

   public void setThreadsCreatedLimit( int threadsCreatedLimit )
   {
      this.threadsCreatedLimit = threadsCreatedLimit;
   }

   public void setMaxPoolSize( int maxPoolSize )
   {
      this.maxPoolSize = maxPoolSize;
   }

   public void setMinPoolSize( int minPoolSize )
   {
      this.minPoolSize = minPoolSize;
   }

   public void setInitPoolSize( int initPoolSize )
   {
      this.initPoolSize = initPoolSize;
   }

   public int getLimitExceededSleep()
   {
      return limitExceededSleep;
   }

   public void setLimitExceededSleep( int limitExceededSleep )
   {
      this.limitExceededSleep = limitExceededSleep;
   }

   public String getPooledThreadName()
   {
      return pooledThreadName;
   }

   public void setPooledThreadName( String string )
   {
      pooledThreadName = string;
   }

   /**
    * Live workers minus idle ones. Example: 4 pooled and 2 temporary workers with 3 on the stack
    * gives 3 busy workers. The fields are read without the pool's lock.
    */
   public int getActiveThreadCount()
   {
      return tempWorkersCreationCounter + this.pooledWorkersCreationCounter - this.pool.size();
   }

   public int getNumActive()
   {
      return getActiveThreadCount();
   }

   public int getNumIdle()
   {
      return this.pool.size();
   }

   // PRIVATE CLASSES ////////////////////////////////////////////////////////////////////////////////////////////////////////
   class Worker extends Thread
   {
      /**
       * Cleared only by die(). Once false, the wait loop and the main loop both end.
       */
      boolean	  	 running = true;
      Process 	 work = null;
      /**
       * Job slot: non-null while the worker is busy. It is set by run(IWorkerContent) and cleared
       * by the worker thread after work() returns.
       */
      IWorkerContent workerContent = null;
      /**
       * True for workers counted in pooledWorkersCreationCounter; returnWorker and destroyWorker
       * use it to decide which counter to decrement.
       */
      boolean 	 pooled;

      /**
       * Starts the thread at once, so the daemon flag and the name must be set before start().
       */
      Worker(String _name, boolean _isPooled )
      {
         super();
         this.setPooled( _isPooled );
         this.setName( _name );
         this.setDaemon( getDaemonThreads() );
         this.start();
      }

      /**
       * The notify wakes the thread from wait so that it sees running is false.
       */
      public synchronized void die()
      {
         running = false;
         notify();
      }

      /**
       * Rejects a second job while the slot is still occupied; otherwise stores the job and wakes
       * the waiting thread.
       */
      public synchronized void run( IWorkerContent _workerContent )
         throws WorkerContentException
      {
         if ( workerContent != null )
            throw new WorkerContentException( "Worker already has work to do." );

         workerContent = _workerContent;
         notifyAll();
      }


      public void run()
      {
         try
         {
            while ( active && running )
            {
               long _initTime = System.currentTimeMillis();
               synchronized ( this )
               {
                  // The loop guards against wake-ups that bring neither a job nor a die signal.
                  while ( running && workerContent == null )
                  {
                     try
                     {
                        wait( reapTime );
                     } catch ( InterruptedException _exceptionIgnored )
                     {}
                  }
               }
               // After leaving the wait the worker has either a job or a die signal; only a job is
               // run.
               if ( workerContent != null )
               {
                  // Runs outside the worker's lock, so die() and run(IWorkerContent) can still
                  // take the monitor during the job.
                  workerContent.work();
                  workerContent = null;
                  // This may push the worker back onto the stack or tell it to die; the loop
                  // condition then decides whether the thread keeps going.
                  returnWorker( this );
               }
            }
         } catch ( Exception _exception )
         {
        	 // The slot still holds the job that threw, because it is cleared only after work()
        	 // returns. The job decides whether to handle the exception; if it declines, the
        	 // exception is logged. Any exception ends the thread.
        	 if ( !workerContent.handleExceptionBeforeWorkerDeath(_exception))
        	 {
        		 logger.error ("An exception has occurred: ", _exception);
        	 }
            destroyWorker( this );
         }
         logger.info(new StringBuffer().append( "Worker thread died: ").append( this.getName()).toString());
      }


      public boolean isPooled()
      {
         return pooled;
      }

      public void setPooled( boolean pooled )
      {
         this.pooled = pooled;
      }
   }
}
