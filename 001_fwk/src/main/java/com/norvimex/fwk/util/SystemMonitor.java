/*
 * Runs as a thread that, every logFrequencyTime milliseconds, logs the number of active threads
 * and a line of memory figures, then calls the logStatistics hook. All output goes at fatal level
 * through the logger named "PromoSystemMonitor", formatted by fatal(). The loop runs until the
 * thread is interrupted during its sleep. resetStatisticsTime is only stored and returned here.
 */
package com.norvimex.fwk.util;

import org.apache.log4j.Logger;

public class SystemMonitor extends Thread
{
	private Logger logger = Logger.getLogger("PromoSystemMonitor");
    private ThreadGroup root = null;
    int lastPosRx = 0;
    int lastAuhotirze = 0;
	/**
	 * 10 * 60 * 1000 = 600000 ms between rounds.
	 */
	private long logFrequencyTime = 10*60*1000L; //10 mins default
    private long resetStatisticsTime = 60*60*1000L; //1 hora default
    
    public void setLogFrequencyTime( long logFrequencyTime )
	{
		this.logFrequencyTime = logFrequencyTime;
	}
    
	/**
	 * Writes "[subtitle] description". A null description gives "[subtitle] ".
	 */
	protected void fatal( String subtitle, String description )
	{
		StringBuffer log = new StringBuffer();
		log.append( '[' ).append( subtitle ).append(']').append(' ');
		if( description != null )
		{
			log.append( description );
		}
		
		logger.fatal( log.toString() );		
	}

    /**
     * @see Runnable#run()
     */
    public void run() 
    {
		// The only exit is an InterruptedException raised during the sleep.
		while( true )
		{
			logThreadStatus();
			logMemoryStatus();
			logStatistics();
			try{
				Thread.sleep( logFrequencyTime );
			}catch( InterruptedException e ){
				logger.error( "System Monitor thread interrupted.", e );
				// Sets the interrupt flag again, which catching the exception cleared, before the
				// thread ends.
				Thread.currentThread().interrupt();
				return;
			}catch( Exception e ){
				logger.error( "System Monitor thread interrupted.", e );
			}
			
		}
    }
    
    protected void logThreadStatus()
    {
        // The top thread group is found once and cached for later rounds.
        if( root == null )
        {
        	// Find out the root thread group
        	ThreadGroup parent = Thread.currentThread().getThreadGroup();
        	// Climbs getParent until it returns null. The last group reached is the top one, so
        	// the count covers threads of all groups below it.
        	do{
                root = parent;
                parent = parent.getParent();
        	}while( parent != null );
        }
        
		fatal( "ThreadStatus", new StringBuffer().append( "Active Threads: " ).append( root.activeCount() ).toString() );
    }

	private double getMegaBytes( long bytes )
	{
		// Converts bytes to megabytes by dividing by 1024 twice. For example, 1048576 bytes gives
		// 1.0.
		return( ( (double)bytes / 1024 ) / 1024 );
	}
    
    protected void logMemoryStatus()
    {
    	StringBuffer out = new StringBuffer();
    	double freeMemory = getMegaBytes( Runtime.getRuntime().freeMemory() );
    	double totalMemory = getMegaBytes( Runtime.getRuntime().totalMemory() );
    	double maxMemory = getMegaBytes( Runtime.getRuntime().maxMemory() );
    	
    	// Log memory usage
    	out.append( "UsedAllocatedMemory: " ).append( Math.round( ( totalMemory - freeMemory ) ) ).append( "MB" ).append('\t');
    	out.append( "FreeAllocatedMemory: " ).append( Math.round( freeMemory ) ).append( "MB" ).append('\t');
    	out.append( "TotalMemoryAllocated: " ).append( Math.round( totalMemory ) ).append( "MB" ).append('\t');
    	out.append( "MaxMemoryAvailableToJVM: " ).append( Math.round( maxMemory ) ).append( "MB" ).append('\t');
    	// Example: with 256 MB total and 64 MB free, used is 192 MB and free is 25%. With a 1024
    	// MB maximum, the last figure is 256 / 1024, which is 25%.
    	out.append( "FreeAllocatedMemory: " ).append( Math.round( ( ( freeMemory / totalMemory ) * 100 ) ) ).append( "%" ).append('\t');
    	out.append( "AvailableMemoryAllocated: " ).append( Math.round( ( totalMemory / maxMemory ) * 100 ) ).append( "%" );
		
		fatal("MemoryStatus", out.toString() );

    }
    
    /**
     * Empty here. It is called once per round, so a subclass can override it to log its own
     * figures.
     */
    protected void logStatistics()
    {
    }
    
	public long getResetStatisticsTime() 
	{
		return resetStatisticsTime;
	}
	
	public void setResetStatisticsTime(long resetStatisticsTime) 
	{
		this.resetStatisticsTime = resetStatisticsTime;
	}	
	
	public long getLogFrequencyTime() 
	{
		return logFrequencyTime;
	}
	   
}
