/*
 * Adapts a Dropbox account, through the Dropbox Core API client, to the network-file operations of
 * BaseNetworkTask: listing, sizing, renaming, deleting, copying between Dropbox and local storage,
 * streaming and a cursor query. Each instance builds its own DropboxAPI over its own session and
 * takes its OAuth2 access token from NetworkSettings in the constructor. Remote operations go
 * through that client, except that openInputStream reads bytes over a direct HTTP connection to a
 * media URL the client returns. Recursive helpers walk folders with listFiles, carry a running
 * byte count or progress range down the tree and report percentages to the ExecutionThread. Most
 * methods turn library failures into IOExceptions through wrapException, and the static part
 * builds the sign-in URL with a random state string.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.android.AuthActivity;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxLocalStorageFullException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.openintents.filemanager.network.NetworkFile;

/**
 * The instance fields below hold the state of the latest openInputStream call and of ranged
 * requests, so concurrent calls on one instance share them.
 */
public class DropboxFileSystem extends BaseNetworkTask
{
	/**
	 * Guards reads of secureRandomProvider in getSecureRandomProvider.
	 */
	private static final Object authLock = new Object();
	
	/**
	 * Singleton to provide a {@link SecureRandom} instance.
	 */
	private static AuthActivity.SecurityProvider secureRandomProvider = new AuthActivity.SecurityProvider() {
	    
	    /**
	     * Provides a new {@link SecureRandom}: this constructor will seed itself the first time it's
	     * used.
	     */
	    @Override
	    public SecureRandom getSecureRandom() {
	        // Each call returns a new instance; generateState asks for one per state string.
	        return new SecureRandom();
	    }
	};
	
	/**
	 * Returns the static session, which is separate from the per-instance session inside
	 * dropboxApi, so a token set in the constructor or in getAuthToken is not visible through it.
	 */
	public static AndroidAuthSession getClient()
	{
		return authSession;
	}
	
	//this variables are required for download operations
	private long rangeStart;
	/**
	 * rangeEnd is exclusive: sign sends rangeEnd - 1, so a start of 0 and an end of 100 give the
	 * header bytes=0-99.
	 */
	private long rangeEnd;
	
	/**
	 * Overwritten by each openInputStream call; resetSession uses connection to close the most
	 * recent one.
	 */
	private String currentPath;
	private String downloadUrl;
	private HttpURLConnection connection;
	
    /**
     * Shared by the static authSession and every per-instance rangeRequest session.
     */
    private static final Session.AccessType accessType = Session.AccessType.DROPBOX;
    private static final AppKeyPair appKeyPair = new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET");
    // the sign-in flow's own session; its token reaches each instance through NetworkSettings
    private static final AndroidAuthSession authSession = new AndroidAuthSession(appKeyPair, accessType);
    /**
     * These three range fields belong to this instance. openDownloadStream resets
     * them after every open, whether it succeeds or fails.
     */
    private boolean rangeEnabled = false;
    // adds a Range header to the requests while rangeEnabled is set
    private final AndroidAuthSession rangeRequest = new AndroidAuthSession(appKeyPair, accessType) {
        @Override
        public void sign(HttpRequest request) {
            // sign runs for each request the client sends; the header is added before super.sign
            // so it is already on the request when the session signs it.
            if(rangeEnabled) {
                request.addHeader("Range", "bytes=" + (rangeStart) + "-" + (rangeEnd - 1));
            }
            super.sign(request);                
        }
    };
    /**
     * Instance fields initialise top to bottom, so this must stay below rangeRequest. Each instance
     * has its own client and session, so each keeps its own account's token.
     */
    private final DropboxAPI<AndroidAuthSession> dropboxApi = new DropboxAPI<AndroidAuthSession>(rangeRequest);
    
    /**
     * Returns a String URL to the Dropbox authentication web page, which can then be launched in the
     * browser. 
     */
    public static String buildAuthUrl(  ) {
        // A null session id makes the state "oauth2:" followed by 32 hex digits, 39 characters in
        // all.
        String state = generateState(null);
        // Language and country joined by an underscore, for example en_US; an empty country leaves
        // a trailing underscore such as en_.
        String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        // Host, API version 1 and the /connect path, with the query given as alternating name and
        // value entries in the array.
        String url = RESTUtility.buildURL("www.dropbox.com",
        						  1,
        						  "/connect",
        						  new String[] {
        						  "locale", locale,
        						  "k", "YOUR_APP_KEY",
        						  "s", "",
        						  "api", "",
        						  "state", state});
        return url;
    }
    
    /**
     * Turns 16 random bytes into 32 lowercase hex digits, prefixed with "oauth2:" only when
     * sessionId is null.
     */
    private static String generateState(String sessionId) {
        byte[] bytes = new byte[16];
        getSecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        if (sessionId == null) {
            sb.append("oauth2:");
        }
        
        for (int i = 0; i < bytes.length; i++) {
          // Masking to 0–255 makes each byte print as exactly two hex digits, for example -1
          // becomes 255 and prints ff.
          sb.append(String.format("%02x", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
    
    /**
     * Returns the provider that will be used to generate the
     * {@link SecureRandom} instance. If it is null, a new {@link SecureRandom} is created,
     * which seeds itself. 
     */
    private static AuthActivity.SecurityProvider getSecureRandomProvider() {
        synchronized(authLock) {
            return secureRandomProvider;
        }
    }
    
    /**
     * Returns a new {@link SecureRandom}: this constructor will seed itself the first time it's
     * used.
     */
    private static SecureRandom getSecureRandom() {
        AuthActivity.SecurityProvider prov = getSecureRandomProvider();
        // Falls back to a fresh SecureRandom when no provider is set.
        if (prov != null) {
            return prov.getSecureRandom();
        }
        else {
            return new SecureRandom();
        }
    }
    
    /**
     * Maps the HTTP status of a DropboxServerException to the text wrapException appends; 502 and
     * 503 share one message, and any other code looks up null.
     */
    private static Map<Integer, String> errorMessages = ImmutableMap.<Integer, String>builder().
    		put(401, "User name okay, need password.").
    		put(403, "Cannot create a file when that file already exists.").
    		put(404, "The specified path is invalid.").
    		put(502, "Cannot connect to remote server.").
    		put(503, "Cannot connect to remote server.").
    		put(507, "Insufficient storage space on server or file busy.").
    		build();
    
    /**
     * Only DropboxException subclasses get a prefixed message. Status stays 0 unless the exception
     * is a DropboxServerException. A DropboxServerException whose code is not in errorMessages, such as 500,
     * yields a null message and falls through to a plain wrapped IOException.
     */
    public IOException wrapException(Exception e)
    {
    	int status = 0;
    	String message = null;
    	
    	if(e instanceof DropboxException)
    	{
    		if(e instanceof DropboxFileSizeException)
    		{
    			message = "Invalid file size.";
    		}
    		else if(e instanceof DropboxLocalStorageFullException)
    			message = "No space left on device";
    		else if(e instanceof DropboxServerException)
    		{
    			// error holds the server's HTTP status, so a 404 reply looks up "The specified
    			// path is invalid.".
    			status = ((DropboxServerException)e).error;
    			message = errorMessages.get(status);
    		}
    		else
    			message = "Connection error occured.";
    		
    
	    	// A 507 reply, for example, yields errorPrefix, then "Insufficient storage space on
	    	// server or file busy.", then ", with Dropbox reply code: 507", with the original
	    	// exception as cause.
	    	if(!Strings.isNullOrEmpty(message))
	    		return (IOException)new IOException(errorPrefix + message + ", with Dropbox reply code: " + status).initCause(e);
    	}
    	// Anything else, including IOExceptions that callers pass back in, is wrapped again as the
    	// cause of a new IOException without the prefix.
    	return new IOException(e);
    }
	
	/**
	 * network supplies the access token; a null or empty token leaves connect() returning false.
	 */
	public DropboxFileSystem(ExecutionThread thread, Context context,
			NetworkSettings network) {
		super(thread, context, network);
		
		// The session belongs to this instance, so this sets the access token for this one only.
		dropboxApi.getSession().setOAuth2AccessToken(network.getAccessToken());
	}

	@Override
	public boolean connect() throws IOException {
		// Only checks that this session holds a token; no request is sent.
		return !Strings.isNullOrEmpty(dropboxApi.getSession().getOAuth2AccessToken());
	}

	/**
	 * Makes no call and returns true for any password; the token on the session is what authorises
	 * requests.
	 */
	@Override
	public boolean login(String password) throws IOException {
		return true;
	}

	@Override
	public boolean logout() throws IOException {
		return false;
	}

	@Override
	public boolean disconnect() throws IOException {
		return false;
	}

	/**
	 * Always true, so the connect and login branch in queryFiles never runs.
	 */
	@Override
	public boolean isConnected() throws IOException {
		return true;
	}

	public List<NetworkFile> listFiles(String path) throws IOException {
		List<NetworkFile> files = Lists.newArrayList();
		
		try 
		{
			// list set to true asks the server to return the folder's children in contents.
			DropboxAPI.Entry pathEntry = dropboxApi.metadata(path, 0, null, true, null);
			
			List<DropboxAPI.Entry> ex_files = pathEntry.contents;
			for(DropboxAPI.Entry file : ex_files)
			{
				// The third argument marks a file, hence !isDir; the parent comes from each
				// entry's own parentPath.
				NetworkFile new_file = new NetworkFile(file.fileName(), file.parentPath(), !file.isDir);
				new_file.setSize(file.bytes);
				
				files.add(new_file);
			}
		}
		catch (DropboxException e) 
		{
			throw wrapException(e);
		}
		
		return files;
	}

	/**
	 * Sums file sizes and recurses into folders by listing path + name + separator, so path must
	 * end with a separator: path "/docs/" and folder "a" list "/docs/a/".
	 */
	protected long calculateSize(String path, List<NetworkFile> files)
			throws IOException {
		long size = 0;

		try 
		{
			for(NetworkFile file : files)
				size += file.isFile() ? file.getSize() : calculateSize(path + file.getName() + File.separator, listFiles(path + file.getName() + File.separator));
		}
		catch (IOException e) 
		{
			throw wrapException(e);
		}

		return size;
	}

	@Override
	public boolean rename(String path, String sourceName, String destName)
			throws IOException {
		try 
		{
			// Rename is a move inside the same folder: path "/docs" and name "a.txt" give
			// "/docs/a.txt".
			dropboxApi.move(path + File.separator + sourceName, path + File.separator + destName);
		}
		catch (DropboxException e) 
		{
			throw wrapException(e);
		}
		return true;
	}

	@Override
	public boolean deleteJob(NetDeleteTask deleteTask, ExecutionThread executionThread)
			throws IOException {
		try 
		{
			// Lists the target folder and keeps only entries whose names appear in the task's
			// sources, then deletes them across the full 0.0 to 1.0 progress range.
			List<NetworkFile> filesAll = listFiles(deleteTask.getTarget());
			List<NetworkFile> files = Lists.newArrayList();
			
			for(NetworkFile f : filesAll)
			{
				if(deleteTask.getSources().contains(f.getName()))
					files.add(f);
			}
			
			deleteRecursive(executionThread, deleteTask.getTarget(), files, 0.0, 1.0);
		}
		catch (IOException e) 
		{
			throw wrapException(e);
		} 
		
		return true;
	}
	
	protected boolean deleteRecursive(ExecutionThread executionThread, String parentFolder, List<NetworkFile> files, double progressStateFrom, double progressStateTo) throws IOException
	{
		// Each deleted entry adds delta to progress. From 0.0 to 1.0 with 4 entries, delta
		// is 0.25. An empty list makes delta infinite, but the loop then never runs.
		double delta = (double)(progressStateTo - progressStateFrom)/(double)files.size();
		double progress = progressStateFrom;
		
		if(Strings.isNullOrEmpty(parentFolder))
        	parentFolder = "";
        	
        // Adds a trailing slash so names can be appended: "/docs" becomes "/docs/", while an empty
        // parent stays empty.
        if(parentFolder.length() > 0 && parentFolder.lastIndexOf(File.separator) != (parentFolder.length() - 1))
        	parentFolder += "/";

		try 
		{
			for(NetworkFile file : files)
			{
				// Cancellation is checked before each entry, so a job stops between deletions.
				executionThread.checkCancelled();

				if(!file.getName().equals(".") && !file.getName().equals(".."))
				{
					if(file.isFile())
					{
						dropboxApi.delete(parentFolder + file.getName());
						progress += delta;
					}
					else
					{
						String dir = parentFolder + file.getName() + File.separator;
						List<NetworkFile> dirFiles = listFiles(dir);
						
						if(dirFiles != null && dirFiles.size() > 0)
							deleteRecursive(executionThread, dir, dirFiles, progress, progress + delta);	

						// The folder is deleted only after its children have been handled.
						dropboxApi.delete(dir);
						progress += delta;
					}
					
					// Progress is reported as a whole percentage, so 0.75 becomes 75.
					executionThread.setProgress((int)(progress * 100));
				}
			}
		} 
		catch (DropboxException e) 
		{
			throw wrapException(e);
		}
		
		return true;
	}
	
	@SuppressWarnings("unlikely-arg-type")
	@Override
	public boolean transferJob(NetCopyTask copyTask, ExecutionThread executionThread)
			throws IOException {
		try 
		{
			// A target id of 0 runs the copy from Dropbox to local files; the total size is
			// computed first so each step can report a percentage.
			if(copyTask.getTargetId() == 0)
			{
				List<NetworkFile> filesAll = listFiles(copyTask.getSourcePath());
				List<NetworkFile> files = Lists.newArrayList();
				
				for(NetworkFile f : filesAll)
				{
					if(copyTask.getSources().contains(f.getName()))
						files.add(f);
				}
				
				long tfs = calculateSize(copyTask.getSourcePath(), files);
				downloadFiles(executionThread, copyTask.getSourcePath(), copyTask.getTarget(), files, 0, tfs);
			}
			else if(copyTask.getSourceId() == 0)
			{
				// Builds a local File for each selected name so FileUtils can sum their sizes
				// before uploading.
				File[] files = new File[copyTask.getSources().size()];
				for(int i = 0; i < copyTask.getSources().size(); i++)
					files[i] = new File(copyTask.getSourcePath(), copyTask.getSources().get(i));
				
				long tfs = FileUtils.calculateSize(files, executionThread);
				uploadFiles(executionThread, copyTask.getSourcePath(), copyTask.getTarget(), copyTask.getSources(), 0, tfs);
			}
			else if(copyTask.getTargetId() == copyTask.getSourceId())
			{
			}
		} 
		catch (IOException e) 
		{
			throw wrapException(e);
		}
		
		return true;
	}
	
	/**
	 * copiedBytes is threaded through every call and returned, so the running total spans all
	 * folders: with totalSize 200 and 50 bytes copied, progress reads 25.
	 */
	protected long downloadFiles(ExecutionThread executionThread, String sourceFolder, String targetFolder, List<NetworkFile> files, long copiedBytes, long totalSize) throws IOException
	{
		for(NetworkFile sourceFile : files)
    	{
			File targetFile = new File(targetFolder, sourceFile.getName());
			
    	    if(sourceFile.isFile())
    	    {
    	    	copiedBytes = downloadFile(executionThread, sourceFolder, targetFolder, sourceFile.getName(), copiedBytes, totalSize);
    	    }
    	    else
    	    {
    	    	String sourceFolderForLower = sourceFolder + sourceFile.getName() + File.separator;
    	    	// Children are written under the path returned by createUniqueFolder, not under
    	    	// targetFile itself.
    	    	String targetFolderForLower = FolderCreator.createUniqueFolder(targetFile, FileManagerNameResolver.INSTANCE).getPath();
    	    	
    	    	List<NetworkFile> targetFiles = listFiles(sourceFolderForLower);
    	    	
    	    	// An empty remote folder still gets its local folder, but no recursion.
    	    	if(targetFiles != null && targetFiles.size() > 0)
    	    		copiedBytes = downloadFiles(executionThread, sourceFolderForLower, targetFolderForLower, targetFiles, copiedBytes, totalSize);
    	    }
    	    
    	    if(totalSize > 0)
				executionThread.setProgress((int)(copiedBytes * 100 / totalSize));
        }
		
		return copiedBytes;
	}
	
	protected long downloadFile(final ExecutionThread executionThread, String sourceFolder, String targetFolder, String fileName, final long start, final long totalSize) throws IOException
	{
		// Bytes go to the writer's part file; commit runs only after the whole stream has been
		// read and both streams closed.
		final PartialFileWriter writer = new PartialFileWriter(new File(targetFolder, fileName), FileManagerNameResolver.INSTANCE);

       try 
       {
           final OutputStream writerStream = new FileOutputStream(writer.getPartFile());
           InputStream is = null;
           Long result;
           
           	try 
           	{
                is = openDownloadStream(sourceFolder, fileName);
                
                result = ByteStreams.readBytes(is, new ByteProcessor<Long>(){
					// Starts at start, so the returned result is the running total across files,
					// not this file's length.
					private long copiedBytes = start; 
					
					@Override
					public boolean processBytes(byte[] bytes, int offset, int count) throws IOException 
					{
						writerStream.write(bytes, offset, count);
						copiedBytes += count; 

						if(totalSize != 0)
							executionThread.setProgress((int)(copiedBytes * 100 / totalSize));
						
						return true;
					}

					@Override
					public Long getResult() {
						return copiedBytes;
					} 
                });
            }
        	catch (IOException e) 
        	{
                // Read and write failures are replaced by a copy-error message for the target
                // file, with the original as cause.
                throw (IOException) new IOException(FileUtils.getCopyErrorMessage(new File(targetFolder, fileName)))
                        .initCause(e);
            }
        	catch (Exception e) 
        	{
        		// Any other exception goes through wrapException.
        		throw wrapException(e);
        	}
            finally 
            {
                if (is != null) 
                	is.close();
                
                // Closed in the finally block so the part file is released whether or not the read
                // succeeded, and before commit runs.
                writerStream.close();
            }
         
        	writer.commit();
        	return result;
        }
        finally
        {
            // Runs on every path, including after a failure that skipped commit.
            writer.close();
        }
    }
	
	public InputStream openDownloadStream(String filePath, String fileName) throws IOException
	{
        try 
        {
			// The name is appended directly, so filePath must end with a separator.
			InputStream downloadStream = dropboxApi.getFileStream(filePath + fileName, null);
			return downloadStream;
		}
        catch (Exception e) 
        {
			throw wrapException(e);
		}
        finally
        {
	        rangeEnabled = false;
	        rangeStart = 0;
	        rangeEnd = 0;    
        }
	}

	@Override
	public InputStream openInputStream(long start, Long end, String parent,
			String name) throws IOException {
		try 
		{
			currentPath = parent + name; 
	        // media returns a download URL for the file; "?dl=1" is appended before the connection
	        // is opened.
	        downloadUrl = dropboxApi.media(currentPath, true).url + "?dl=1";
	        
	        URL myUrl = new URL(downloadUrl);
	        if (myUrl != null)
	        {
	            connection = (HttpURLConnection) myUrl.openConnection();
	            connection.setRequestMethod("GET");
	            connection.setRequestProperty("Connection", "close");
	                    
	            // The Range end is inclusive, so the exclusive end is sent as end - 1. Any given end
	            // is sent, also from offset 0, so the body matches the announced length.
	            if (end != null) {
	                connection.setRequestProperty("Range",
	                                                "bytes=" + start + "-" + (end - 1));
	            } else if (start > 0) {
	                connection.setRequestProperty("Range", "bytes=" + start + "-");
	            }
	            connection.connect();
	            int n = connection.getResponseCode();
	            // 200 is a full body and 206 a partial one; any other status returns null rather
	            // than throwing.
	            if (n == 200 || n == 206) {
	                InputStream in = connection.getInputStream();
	                return in;
	            }
	        }
	        return null;
		} 
		catch (DropboxException e) 
		{
			// Only DropboxException is wrapped here; IOExceptions from the connection propagate
			// unchanged.
			throw wrapException(e);
		}
	}
	
	@Override
	public void resetSession() throws IOException {
		super.resetSession();
		// Disconnects the connection left by the most recent openInputStream call.
		if(connection != null)
			connection.disconnect();
	}

	@Override
	public long getFileSize(String parent, String fileName) throws IOException {
		long size;
		try 
		{
			DropboxAPI.Entry entry = dropboxApi.metadata(parent + fileName, 0, null, true, null);
			size = entry.bytes;
		} 
		catch (Exception e) 
		{
			// Any exception, not only a DropboxException, is wrapped.
			throw wrapException(e);
		}
		
		return size;
	}

    protected long uploadFiles(ExecutionThread executionThread, String sourceFolder, String targetFolder, List<String> files, long copiedBytes, long totalSize) throws IOException
	{
		for(String sourceFileName : files)
    	{
			File sourceFile = new File(sourceFolder, sourceFileName);
			
    	    if(sourceFile.isFile())
    	        copiedBytes = uploadFile(executionThread, sourceFolder, targetFolder, sourceFileName, copiedBytes, totalSize);
    	    else
    	    {
    	    	String nextSourceFolder = sourceFolder + sourceFileName + File.separator;
    	    	// Source and target paths are built the same way so the remote tree mirrors the
    	    	// local one.
    	    	String nextTargetFolder = targetFolder + sourceFileName + File.separator;
    	    	
    	    	List<String> targetFiles = Lists.newArrayList();
			
    	    	File[] fileList = FileUtils.listFilesOrThrow(new File(sourceFolder, sourceFileName));
    	    	
    	    	for(File f : fileList)	
    	    		targetFiles.add(f.getName());
    	    	
    	    	// The remote folder is created before recursing so children have a parent, and
    	    	// also when the local folder is empty.
    	    	createDir(targetFolder, sourceFileName);
    	    	
    	    	if(targetFiles != null && targetFiles.size() > 0)
    	    		copiedBytes = uploadFiles(executionThread, nextSourceFolder, nextTargetFolder, targetFiles, copiedBytes, totalSize);
    	    }
    	    
    	    if(totalSize > 0)
				executionThread.setProgress((int)(copiedBytes * 100 / totalSize));
        }
		
		return copiedBytes;
	}
	
	protected long uploadFile(final ExecutionThread executionThread, String sourceFolder, String targetFolder, String sourceFileName, final long start, final long totalSize) throws IOException
	{
        if(Strings.isNullOrEmpty(targetFolder))
        	targetFolder = "";
        	
        // Adds a trailing slash so the file name can be appended: "/up" becomes "/up/".
        if(targetFolder.length() > 0 && targetFolder.lastIndexOf(File.separator) != (targetFolder.length() - 1))
        	targetFolder += "/";
        
        File fileToUpload = new File(sourceFolder, sourceFileName);
        String targetPath = targetFolder + sourceFileName;
        
        ProgressListener listener = new ProgressListener(){
			@Override
			public void onProgress(long bytes, long total) {
				if(totalSize != 0)
					executionThread.setProgress((int)((start + bytes) * 100 / totalSize));
			}
		};
        
        InputStream inputStream = null;
        
        try 
        {
            inputStream = new FileInputStream(fileToUpload);
            
            int MAX_UPLOAD_FILE_SIZE_MB = 150;//the size is in MB so convert from bytes to MB
            
            // Integer division in MiB: a file of 157,286,400 bytes gives 150 and is chunked, while
            // one byte less gives 149 and is sent with putFile.
            if(fileToUpload.length() / (1024*1024) >= MAX_UPLOAD_FILE_SIZE_MB)
            {
    	        // The chunked uploader reads from the same input stream and sends it in parts
    	        // until isComplete reports true.
    	        DropboxAPI.ChunkedUploader uploader = dropboxApi.getChunkedUploader(inputStream, fileToUpload.length());
    	                
    	        while (!uploader.isComplete()) {
    	    		listener = new ProgressListener(){
    					@Override
    					public void onProgress(long bytes, long total) {
    						if(totalSize != 0)
    							executionThread.setProgress((int)((start + bytes) * 100 / totalSize));
    					}
    				};

    	            uploader.upload(listener);
    	        }
    	        // Commits the uploaded parts to targetPath.
    	        uploader.finish(targetPath, null);
    	        
    	        // Adds the local file length, since the result of finish is not read.
    	        return start + fileToUpload.length();
            }
            else
            {
                // Adds the byte count of the entry the server returns.
                return start + dropboxApi.putFile(targetPath, inputStream, fileToUpload.length(), null, listener).bytes;
            }
        }
        catch (IOException e) 
        {
            // Local read failures get a copy-error message naming the source file, with the
            // original as cause.
            throw (IOException) new IOException((FileUtils.getCopyErrorMessage(fileToUpload))).initCause(e);
        }
        catch (DropboxException e) 
        {
        	throw wrapException(e);
    	}
        finally 
        {
            // The stream is closed whether the upload succeeds or fails.
            if (inputStream != null) 
            	inputStream.close();
        }
    }

	@Override
	public String createDir(String parent, String file) throws IOException {
		String new_path = "";
		
		try 
		{
			DropboxAPI.Entry entry = dropboxApi.createFolder(parent + File.separator + file);
			// Returns only the new folder's name, not its full path.
			new_path = entry.fileName();
		} 
		catch (DropboxException e) 
		{
			throw wrapException(e);
		}
		
		return new_path; 
	}

	@Override
	public boolean isFile(String parent, String file) throws IOException {
		try 
		{
			DropboxAPI.Entry entry = dropboxApi.metadata(parent + file, 0, null, true, null);
			// Any failure, including a missing path, is thrown rather than reported as false.
			return !entry.isDir;
		} 
		catch (DropboxException e) 
		{
			throw wrapException(e);
		}
	}

	@Override
	public boolean exists(String parent, String file) throws IOException {
		boolean exists = false;
		
		try 
		{
			// A failed lookup is thrown rather than returning false.
			exists = dropboxApi.metadata(parent + file, 0, null, true, null) != null ? true : false;
		} 
		catch (DropboxException e) 
		{
			throw wrapException(e);
		}
		
		return exists;
	}

	@Override
	public String resolveSymlink(String name) throws IOException {
		try 
		{
			// Returns the share URL the server creates for name.
			return dropboxApi.share(name).url;
		} 
		catch (DropboxException e) 
		{
			throw wrapException(e);
		}
	}

	@Override
	public String getAuthToken(String authTokenWebLiteMode) throws IOException {
		String server_id = "";
		
		// Sets the token on this instance's session before the call so accountInfo authenticates
		// with it; the token stays set even if the call then fails.
		dropboxApi.getSession().setOAuth2AccessToken(authTokenWebLiteMode);
		
		try 
		{
			// Returns the account's display name.
			server_id = dropboxApi.accountInfo().displayName;
		} 
		catch (DropboxException e) 
		{
			throw wrapException(e);
		}
		
		return server_id;
	}

	@Override
	public String getServerKey(String sessionServerKey) throws IOException {
		return null;
	}

	@Override
	public Cursor queryFiles(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) throws IOException 
	{
		// Polls once a second while a job runs; an interrupt ends the wait and returns null
		// instead of a cursor.
		while(jobRunning)
		{
			try 
			{
				Thread.sleep(1000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				
				return null;
			}
		}
		
		String path = uri.getQueryParameter("network_path");
		String parentFolder = uri.getQueryParameter("parent_path");
		boolean multiSelect = Boolean.parseBoolean(uri.getQueryParameter("multi_select"));
        String sortColumn   = uri.getQueryParameter("sort_by");
        boolean sortAscending   = Boolean.parseBoolean(uri.getQueryParameter("sort_in_ascending_mode"));
        Boolean.parseBoolean(uri.getQueryParameter("show_hidden_files"));
		
		List<NetworkFile> files = Lists.newArrayList();
		
		// English day and month names with a numeric zone offset; an entry whose date fails to
		// parse is still listed, without a date.
		SimpleDateFormat dateFormat = new SimpleDateFormat("E, dd LLL yyyy HH:mm:ss Z", Locale.ENGLISH);
		
		try 
		{
			if(!isConnected())
			{
				connect();
				login(network.getPassword());
			}
			
			DropboxAPI.Entry pathEntry = dropboxApi.metadata(path, 0, null, true, null);
			
			List<DropboxAPI.Entry> ex_files = pathEntry.contents;
			for(DropboxAPI.Entry file : ex_files)
			{
				// The parent is the queried path, unlike listFiles, which takes each entry's own
				// parentPath.
				NetworkFile new_file = new NetworkFile(file.fileName(), path, !file.isDir);
				new_file.setSize(file.bytes);
				new_file.setPermissions("rw");
				
				try 
				{
					new_file.setDate(dateFormat.parse(file.modified).getTime());
				} 
				catch (ParseException e) 
				{
					e.printStackTrace();
				}
				new_file.setHasLink(1);
				
				files.add(new_file);
			}

            // Sorts by the requested column and direction before the cursor is built.
            FileSorter.sort(files, sortColumn, sortAscending);
            return buildCursor(files, projection, multiSelect, path, parentFolder, null);
		}
		catch (Exception de) 
		{
			// Any failure still returns a cursor, carrying the wrapped exception and whatever
			// entries were added before the failure.
			return buildCursor(files, projection, multiSelect, path, parentFolder, wrapException(de));
		}
	}
}
