/*
 * Background thread, started by its own constructor, that polls a directory once a minute and
 * queues matching file names as ProcessFileEntity entries in a shared Vector. Consumers claim the
 * next IDLE entry with getProcessFile, which marks it PROCESSING, and report progress with
 * setStatus. When DELETETRIGGER is "true", setting PROCESSENDED deletes the file and drops the
 * entry. The loop checks bRun once per pass, so stopWatch can take up to a minute to end it.
 */
package com.norvimex.fwk.util.file4690.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Thread that scans a directory every minute for files whose names contain both
 * the TRIGGER and the STARTTRIGGER text, and queues them for processing.
 *
 */

public class FileWatcher extends Thread 
{
	/**
	 * Sleep interval between scans, in milliseconds.
	 */
	public final static int MINUTE = 60000;
	public final static int PROCESSENDED = 2;
	public final static int PROCESSING = 1;
	public final static int IDLE = 0;
	public final static int ERROR = -1;
	
	/**
	 * volatile so that a stopWatch call made on another thread is seen by the run loop.
	 */
	public volatile boolean bRun = true;
	protected Resource resource = null;
	/**
	 * Queue of ProcessFileEntity objects, written by the watcher thread and read by consumers.
	 */
	protected Vector vector = new Vector();
		
  public FileWatcher( Resource _resource )
	{
		resource = _resource;
		// Polling begins during construction, so callers make no separate start call.
		start();		
	}
  
  public void run()
	{			
		while( bRun )
		{
			// The properties are looked up again on every pass, so a changed value takes effect at
			// the next scan.
			File _pathFile = new File( resource.getProperty("DIRECTORY", "..\\arts\\" ) );
			System.out.println( "Path: " + _pathFile );			
			String[] list = _pathFile.list( 
				new FileFilter( resource.getProperty("TRIGGER", ".tgz"), resource.getProperty("STARTTRIGGER", "ABM") ) );
			// File.list returns null when the directory is missing or unreadable, and that pass
			// then just sleeps.
			if( list != null && list.length != 0 )
			{
				String _pathString = "";
				try
				{
					// If the canonical path fails, _pathString stays empty and the entries get
					// names without the directory.
					_pathString = _pathFile.getCanonicalPath();
				}
				catch( IOException _ioException )
				{
				}
				
				for( int _iIndex = 0; _iIndex < list.length; _iIndex ++ )
				{
					ProcessFileEntity _processFileEntity = new ProcessFileEntity();
					_processFileEntity.setFileName( new File( _pathString, list[_iIndex] ).getPath() );
					// The duplicate check keeps a file already queued, in any status, from being
					// added again at each scan.
					if( ! contains( _processFileEntity ) )
						vector.addElement( _processFileEntity );
				}
			}
			
			try
			{
			  // An interrupt only cuts the sleep short, after which the loop checks bRun again.
			  sleep( MINUTE );
			}
			catch( InterruptedException _interruptedException )
			{			  
			}			
		}
	}
	
	public void deleteFile( String _string ) throws NotValidException
	{
		ProcessFileEntity _processFileEntity = new ProcessFileEntity();
		// A bare path is wrapped in an entity already marked PROCESSENDED, so the status check in
		// the other overload passes.
		_processFileEntity.setFileName( _string );
		_processFileEntity.setStatus( PROCESSENDED );
		deleteFile( _processFileEntity );
	}
	
	public void deleteFile( ProcessFileEntity _processFileEntity ) throws NotValidException
	{
		try
		{
			String _fileString = _processFileEntity.getFileName();
			// Only finished entries are deleted. A failed delete is turned into an IOException
			// that is caught below and only logged, so the entry stays queued.
			if( _processFileEntity.getStatus() == PROCESSENDED )
			{
				if( ! new File( _fileString ).delete() )
					throw new IOException();
				vector.removeElement( _processFileEntity );
			}
			else
				throw new NotValidException( "El archivo: " + _fileString + " no fue procesado." );
		}
		catch( IOException _exception )
		{
			System.out.println(
				"No se pudo borrar el archivo" + _processFileEntity.getFileName() );
		}
	}
	
	public void setStatus( ProcessFileEntity _compareProcessFileEntity, int _iStatus )
	{
		// Unknown entries are ignored. The caller's object replaces the queued element at the
		// matched index, so later lookups see that instance.
		if( contains( _compareProcessFileEntity ) )
		{
			int _iIndex = vector.indexOf( _compareProcessFileEntity );			
			_compareProcessFileEntity.setStatus( _iStatus );
			vector.setElementAt( _compareProcessFileEntity, _iIndex );
			
			if( "true".equals( resource.getProperty("DELETETRIGGER", "false") )
				&& _compareProcessFileEntity.getStatus() == PROCESSENDED )
			{
				try
				{
					deleteFile( _compareProcessFileEntity );
				}
				catch( NotValidException _notValidException )
				{	
				}
			}
		}
	}
	
	public synchronized ProcessFileEntity getProcessFile() throws NotValidException
	{
		// synchronized so that two consumers cannot claim the same IDLE entry; entries are scanned
		// in queue order.
		Enumeration _enumeration = vector.elements();
		while( _enumeration.hasMoreElements() )
		{
			ProcessFileEntity _processFileEntity = (ProcessFileEntity) _enumeration.nextElement();
			if( _processFileEntity.getStatus() == IDLE )
			{
				_processFileEntity.setStatus( PROCESSING );
				return _processFileEntity;
			}
		}
		// Callers get this exception, not null, when no IDLE entry is left.
		throw new NotValidException( "No se encontro ningun archivo para procesar");
	}
		
	protected boolean contains( ProcessFileEntity _compareProcessFileEntity )
	{
		// Linear scan that matches entries by ProcessFileEntity.equals.
		Enumeration _enumeration = vector.elements();
		_compareProcessFileEntity.getFileName();
		while( _enumeration.hasMoreElements() )
		{
			ProcessFileEntity _processFileEntity = (ProcessFileEntity) _enumeration.nextElement();
			if( _processFileEntity.equals( _compareProcessFileEntity ) )
				return true;
		}
		return false;
	}
	
	public static void main ( String[] _aArgumentString ) throws Exception
	{		
		// Runs a watcher on a fixed resource file and section, and the running thread keeps the
		// JVM alive.
		Resource _resource = new Resource( "..\\arts\\arts.xml", "PRODUCTOS" );
		new FileWatcher( _resource );
	}	
	
	public void stopWatch()
	{
		bRun = false;
	}
	
	class FileFilter implements FilenameFilter
	{
		String filterString = "";
		String startFilterString = "";
		
		public FileFilter( String _filterString, String _startString )
		{
			filterString = _filterString.toUpperCase();
			startFilterString = _startString.toUpperCase();
		}
			
		/**
		 * Case-insensitive substring test: both texts may appear anywhere in the name. With ".tgz"
		 * and "ABM", "x_abm1.TGZ" matches and "abm.txt" does not.
		 */
		public boolean accept(File _directoryFile, String _nameString)
		{
			File _file = new File( _nameString );
			String _fileNameString = _file.getName().toUpperCase();
			
			if( _fileNameString.indexOf( startFilterString ) != -1 
				&& _fileNameString.indexOf( filterString ) != -1 )
				return true;
			else
				return false;
		}
	}
}
