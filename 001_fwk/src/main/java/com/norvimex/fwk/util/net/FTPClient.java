package com.norvimex.fwk.util.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	org.apache.commons.net.ftp.FTPClient ftpClient = null;
	
	public FTPClient() {
		super();
		ftpClient = new org.apache.commons.net.ftp.FTPClient();
	}
	
	/**
	 * Connect to an anonymous FTP.
	 * @param host IP/hostname of the server
	 * @throws FTPClientException
	 */
	public FTPClient(String host) throws FTPClientException {
		this();
		connect(host);
	}
	
	/**
	 * Connect to a FTP server
	 * @param host IP/hostname of the server
	 * @param user FTP user
	 * @param password FTP password
	 * @throws FTPClientException
	 */
	public FTPClient(String host, String user, String password) throws FTPClientException {
		this();
		connect(host, user, password, 0);
	}

	/**
	 * Connect to a FTP server
	 * @param host IP/hostname of the server
	 * @param user FTP user
	 * @param password FTP password
	 * @param port FTP port
	 * @throws FTPClientException
	 */
	public FTPClient(String host, String user, String password, int port) throws FTPClientException {
		this();
		connect(host, user, password, port);
	}

	/**
	 * Connect to FTP server as anonymous
	 * @param host IP/hostname of the server
	 * @throws FTPClientException 
	 */
	public void connect(String host) throws FTPClientException {
		connect(host, "anonymous", null, 0);
	}

	/**
	 * Connect to FTP server
	 * @param host IP/hostname of the server
	 * @param user FTP user 
	 * @param password FTP password
	 * @param port FTP port (0 for the default one)
	 * @throws FTPClientException
	 */
	private void connect(String host, String user, String password, int port) throws FTPClientException {
		if(ftpClient.isConnected()) {
			//TODO Is this right? or should we disconnect and connect again??
			return;
		}
		try {
			if(port==0) {
				ftpClient.connect(host);	
			} else {
				ftpClient.connect(host, port);
			}			
			int replyCode = ftpClient.getReplyCode();
			if(!FTPReply.isPositiveCompletion(replyCode)) {
				String replyMessage = getReplyMessage();
				disconnect();
				throw new FTPClientException("Unable to connect: "  + replyMessage);
			}
			if(!ftpClient.login(user, password)) {
				String replyMessage = getReplyMessage();
				disconnect();
				throw new FTPClientException("Unable to loguin. User: " + user + ". Server returned: " + replyMessage);
			}
			
		} catch (FTPClientException ex) {
			throw ex;
		} catch (Exception ex) {
			disconnect();
			throw new FTPClientException("Error connecting to server.", ex);
		}
	}
	
	/**
	 * Disconnect from FTP server
	 */
	public void disconnect() {
		try {
			if((ftpClient!=null) && (ftpClient.isConnected())) {
				ftpClient.disconnect();
			}
		} catch (IOException ex) {
			System.err.println("Error disconnecting from server.");
		}
	}
	
	/**
	 * Verify if connected to a FTP Server
	 * @return true if connected/false otherwise
	 */
	public boolean isConnected() {
		return ftpClient.isConnected();
	}
	
	/**
	 * Retrieve a remote file from the FTP server
	 * @param _remoteFileName Remote file name
	 * @param _localFileName Local file name
	 * @throws FTPClientException If the file can't be retrieved 
	 * @throws FileNotFoundException
	 */
	public void retrieveFile(String _remoteFileName, String _localFileName) throws FTPClientException, FileNotFoundException {
		FileOutputStream _outputStream = null;
		try {
			File _localFile = new File(_localFileName);
			_localFile.createNewFile();
			_outputStream = new FileOutputStream(_localFile);			
			if(!ftpClient.retrieveFile(_remoteFileName, _outputStream)) {
				_localFile.delete();
				throw new FTPClientException("Error retrieving file: " + getReplyMessage());
			}
		} catch (IOException ex) {
			throw new FTPClientException("Error retrieving file: " + getReplyMessage(), ex);
		} finally {
			if(_outputStream!=null) {
				try {_outputStream.close();} catch (Exception ex) {}
			}
		}		
	}	
	
	/**
	 * Copy file to FTP server, from the local machine
	 * @param remoteFileName Remote file name
	 * @param localFile Local file that will be copied to remote server
	 * @throws FTPClientException If the file can't be stored
	 */
	public void storeFile(String remoteFileName, File localFile) throws FTPClientException {
		FileInputStream _inputStream = null;
		try {			
			_inputStream = new FileInputStream(localFile);
			boolean transferOK = ftpClient.storeFile(remoteFileName, _inputStream);
			if(transferOK) {
			} else {
				throw new FTPClientException("Unable to store file: " + getReplyMessage());				
			}
		} catch (IOException ex) {
			throw new FTPClientException("Error retrieving file: " + getReplyMessage(), ex);
		} finally {
			if(_inputStream!=null) {
				try {_inputStream.close();} catch (Exception ex) {}
			}
		}		
	}
	
	/**
	 * Copy file to FTP server, from the local machine
	 * @param remoteFileName Remote file name
	 * @param localFileName Local file name that will be storaged remote server
	 * @throws FTPClientException If the file can't be stored
	 */
	public void storeFile(String remoteFileName, String localFileName) throws FTPClientException {
		File file = new File(localFileName);
		if(file.canRead()) {
			storeFile(remoteFileName, file);
		} else {
			throw new FTPClientException("File can't be read.");
		}
	}	
	
	public void storeFile(String remoteFileName, InputStream localInputStream) throws FTPClientException {
		try {			
			boolean transferOK = ftpClient.storeFile(remoteFileName, localInputStream);
			if(transferOK) {
			} else {
				throw new FTPClientException("Unable to store file: " + getReplyMessage());				
			}
		} catch (IOException ex) {
			throw new FTPClientException("Error retrieving file: " + getReplyMessage(), ex);
		}		
	}	
	
	/**
	 * Obtains the remote directory working at the current session 
	 * @return Remote directory
	 * @throws FTPClientException If the working directory can't be obtained
	 */
	public String getWorkingDirectory() throws FTPClientException {
		try {								
			String workDir = ftpClient.printWorkingDirectory();			
			if(workDir==null) {
				throw new FTPClientException("Workdir couldn't be obtained: " + getReplyMessage());
			}
			return workDir;
		} catch (IOException ex) {
			throw new FTPClientException("Workdir couldn't be obtained.", ex);
		}
	}
	
	/**
	 * Changes the remote working directory for the client
	 * @param path Relative/absolute directory name
	 * @return true if the directory was changed, false otherwise
	 * @throws FTPClientException
	 */
	public boolean changeworkingDirectory(String path) throws FTPClientException {
		try {								
			return ftpClient.changeWorkingDirectory(path);
		} catch (IOException ex) {
			throw new FTPClientException("Working directory couldn't be changed.", ex);
		}
	}	

	/**
	 * Creates a remote folder, including the missing parent folders
	 * @param path
	 * @throws FTPClientException
	 */
	public void makeDirectories(String path) throws FTPClientException {
		String currentDir = getWorkingDirectory();
		path = path.trim();
		if(path.endsWith("/")) {
			path = path.substring(0,path.length()-1);
		}
		String[] subDirs = null;
		if(!path.startsWith("/")) {
			subDirs = path.split("[/]");
		} else {
			path = path.substring(1,path.length());
			subDirs = path.split("[/]");
			subDirs[0] = "/"+subDirs[0];
		}
		for(int i=1; i<subDirs.length;i++) {
			subDirs[i] = subDirs[i-1]+'/'+subDirs[i];
		}
		// Find the deepest directory that already exists
		boolean result = false;
		int i = subDirs.length-1;
		for(;i>=0; i--) {			
			result = changeworkingDirectory(subDirs[i]);
			if(result)
				break;
		}
		changeworkingDirectory(currentDir);
		for(i++;i<subDirs.length;i++) {
			try {
				result = ftpClient.makeDirectory(subDirs[i]);				
				if(!result) {					
					throw new FTPClientException("Directory couldn't be created: " + getReplyMessage());
				} 
			} catch (IOException ex) {
				throw new FTPClientException("Directory couldn't be created.", ex);
			}
		}
	}
	
	
	public String[] listNames(String pathname) throws IOException {
		return ftpClient.listNames(pathname);
	}	
	
	public boolean deleteFile(String pathname) throws IOException {
		return ftpClient.deleteFile(pathname);
	}
	
	/**
	 * Obtains last reply sent from the server
	 * @return Reply from the server in String format
	 */
	private String getReplyMessage() {
		int replyCode = ftpClient.getReplyCode();
		String replyString = ftpClient.getReplyString();
		return "[" + replyCode + "] " + replyString;
	}
	

	
	/**
	 * Set the type for file (binary o ascii)
	 * @param fileType BINARY_FILE_TYPE or ASCII_FILE_TYPE
	 * @return true if the type was set, false otherwise
	 * @throws FTPClientException
	 */
	public boolean setFileType(int fileType) throws FTPClientException {
		try {
			if( (fileType!=org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE) &&
				(fileType!=org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE) &&
				(fileType!=org.apache.commons.net.ftp.FTP.LOCAL_FILE_TYPE) &&
				(fileType!=org.apache.commons.net.ftp.FTP.LOCAL_FILE_TYPE) &&
				(fileType!=org.apache.commons.net.ftp.FTP.EBCDIC_FILE_TYPE)) {
				throw new FTPClientException("Invalid file type");
			} else {
				return ftpClient.setFileType(fileType);
			}
		} catch (IOException ex) {
			throw new FTPClientException(ex);
		}
	}
}
