package unnamed;

import com.google.common.base.Strings;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.openintents.filemanager.network.NetworkFile;

/**
 * Base abstract class for creating network file system implementation. The
 * network settings should already be initialized at this point. Provides all the
 * methods that can be used to perform network oprations by forcing all derived classes implement
 * these methods.
 * 
 */
public abstract class NetworkSession {
   
   /**
    * Prefix for errors returned by network sessions.
    */
   public static String errorPrefix = "ConnectionSessionErrorOccured: ";
   
   /**
    * Network settings for specific net file system.
    */
   protected NetworkSettings network;

   /**
    * Android application context.
    */
   protected Context context;

   /**
    * Thread associated with the session.
    */
   protected ExecutionThread thread;
   
   /**
    * While a job is running on the session, queries to it wait.
    */
   protected boolean jobRunning;

   /**
    * Access mode types for checking permissions on the network connection.
    */
   public enum AccessMode {
      READ, WRITE
   }

   /**
    * Creates new session instance using specified network settings
    * 
    * @param thread
    *    Thread associated with the session.
    * @param context
    *    Android application context.
    * @param settings
    *    Network settings for file system.
    */
   public NetworkSession(ExecutionThread thread, Context context, NetworkSettings settings) {
      this.thread = thread;
      this.context = context;
      this.network = settings;
   }

   /**
    * FtpSession.queryFiles waits while this is true, so every job that sets it must clear it
    * again.
    */
   public void setRunningJob(boolean hasRunningJob){
      this.jobRunning = hasRunningJob;
   }
   
   public NetworkSettings getNetwork() {
      return network;
   }

   /**
    * Connects to the network server.
    * 
    * @return True if connection is established successfully.
    */
   public abstract boolean connect() throws IOException;

   /**
    * Performs login for specified network connection and password using
    * connected client.
    * 
    * @param password
    *           Login password.
    * @return True if login is successful.
    */
   public abstract boolean login(String password) throws IOException;

   /**
    * Performs logout for specified network connection.
    * 
    * @return True if logout is successful.
    */
   public abstract boolean logout() throws IOException;

   /**
    * Disconnect from network provider servers.
    */
   public abstract boolean disconnect() throws IOException;

   /**
    * Checks if network connection is established.
    * 
    * @return True if network connection is established.
    */
   public abstract boolean isConnected() throws IOException;

   /**
    * Opens stream for reading from specified file path.
    * 
    * @param path
    *           File path.
    * @return Opened stream.
    */
   public abstract InputStream openInputStream(long offset, Long end,
     String path, String file) throws IOException;

   /**
    * Returns the real file path for specified symlink path.
    * 
    * @param path
    *           Symlink path.
    * @return Real file path.
    */
   public abstract String resolveSymlink(String path)
     throws IOException;

   /**
    * Checks if specified filename is a file in specified path.
    * 
    * @param currentPath
    *           Directory path.
    * @param filename
    *           File name.
    * @return True if specified filename is a file, not a directory.
    */
   public abstract boolean isFile(String currentPath,
     String filename) throws IOException;

   /**
    * Checks if specified filename exists in specified path.
    * 
    * @param currentPath
    *           Directory path.
    * @param filename
    *           File name.
    * @return True if specified filename exists in specified path.
    */
   public abstract boolean exists(String currentPath, String filename)
     throws IOException;

   /**
    * Checks if support resuming download for this particular type of
    * session at this particular moment.
    * 
    * @return True if session supports resuming download.
    */
   public abstract boolean supportsResume();

   /**
    * Renames specified file name in specified path.
    * 
    * @param path
    *           File path.
    * @param name
    *           File name.
    * @param newName
    *           New file name.
    * @return True if the file was renamed.
    */
   public abstract boolean rename(String path, String name, String newName) throws IOException;

   /**
    * Transfers files(download, upload or move on remote server location) to
    * specified location.
    * 
    * @param job
    *           All data for the job we need to run
    * @param notification
    *           Thread running the job
    * @return True if the job was run.
    */
   public abstract boolean transferJob(NetCopyTask job,
     ExecutionThread notification) throws IOException;

   /**
    * Deletes specified file names in specified parent path.
    * 
    * @param job
    *           All data for the job we need to run
    * @param notification
    *           Thread running the job
    * @return True if all files were deleted.
    */
   public abstract boolean deleteJob(NetDeleteTask job,
     ExecutionThread notification) throws IOException;

   /**
    * Creates directory in requested path.
    * 
    * @param path
    *           Directory's path.
    * @param dir
    *           Directory name to create.
    * @return The name of the directory, or null if
    *         the directory hasn't been created properly
    */
   public abstract String createDir(String path, String dir)
     throws IOException;
   
   /**
    * Resets the session to the network.
    * @throws IOException
    */
   public void resetSession() throws IOException{
   };

   /**
    * FtpSession always returns null.
    */
   public abstract String getAuthToken(String password)
     throws IOException;

   /**
    * Gets the server generated key if needed as some server
    * operations require some "key(s)" on server side that
    * are obtained from the server.
    * 
    * @param parameters
    *           Additional parameters something of which needs to be added
    *           to the server key generation request
    * @return Server key.
    */
   public abstract String getServerKey(String parameters)
     throws IOException;

   /**
    * Gets the size of specified filename.
    * 
    * @param path
    *           File path.
    * @param name
    *           File's name.
    * @return File size.
    */
   public abstract long getFileSize(String path, String name)
     throws IOException;

   /**
    * Queries data needed for showing a file and folder list.
    * 
    * @param uri
    *           All the parameters needed to fetch the proper list of files.
    * @param projection
    * @param selection
    * @param selectionArgs
    * @param sortOrder
    * 
    * @return Returns the files and folders in the currently browsed
    *         directory.
    */
   public abstract Cursor queryFiles(Uri uri, String[] projection,
     String selection, String[] selectionArgs, String sortOrder)
     throws IOException;
   
   
   /**
    * Cuts at the first NUL: "abc\0def" becomes "abc"; a name without NUL is returned unchanged. A
    * null name throws.
    */
   public static String trimAtNull(String fileName){
      if(fileName.indexOf('\0') != -1)
         fileName = fileName.substring(0, fileName.indexOf('\0'));
      return fileName;
   }
   
   
   /**
    * Builds a cursor based on the user's desired request of files.
    * @param projection
    * @param isMultiSelect
    * @param path
    * @param parentPath
    * 
    * @return A filled cursor with all the needed requested columns.
    * @throws IOException 
    */
   protected Cursor buildCursor(List<NetworkFile> files, String[] projection,boolean isMultiSelect, String path, String parentPath, Exception error) throws IOException{
      MimeTypeRegistry mimeTypes = new MimeTypeRegistry();
      
      // all columns are used when no projection is given
      if (projection == null || projection.length == 0){
         int i = 0;
         // Default column order when no projection is given; only the local array is replaced.
         projection = new String[15];
         projection[i++] = "_id";
         projection[i++] = "_data";
         projection[i++] = "mime_type";
         projection[i++] = "_display_name";
         projection[i++] = "_size";
         projection[i++] = "date";
         projection[i++] = "rights";
         projection[i++] = "is_directory";
         projection[i++] = "network_path";
         projection[i++] = "is_parent";
         projection[i++] = "network_type";
         projection[i++] = "network_sub_type";
         projection[i++] = "link";
         projection[i++] = "is_shared";
         projection[i++] = "network_listing_error";
      }

      // populate the cursor
      // create a cursor given the internal format
      MatrixCursor cursor = new MatrixCursor(projection, files == null ? 1 : files.size());
      // Ids start at 1, and the parent row takes the first one when present.
      int id = 1;
      
      // on error a single row holds the id and the error, all other
      // columns are null

      if(error != null)
      {
         // The error row ignores files: only _id and network_listing_error get values.
         MatrixCursor.RowBuilder row = cursor.newRow();
         for(String col : projection){
         if (col.equals("_id"))
            row.add(id);
         else if(col.equals("network_listing_error"))
            row.add(DiagnosticInfo.getStackTrace(error));
         else
            row.add(null);
         }
      }
      else
      {      
         // if we are not selecting multiple items/files, add a row
         // leading to the parent directory
         if (!isMultiSelect && !Strings.isNullOrEmpty(parentPath)
           && !path.equals(parentPath)) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            // Every column gets a value, null for unknown names, because a row must fill the
            // projection in order.
            for (String col : projection) {
               if (col.equals("_id"))
                  row.add(id);
               else if (col.equals("_data"))
                  row.add(parentPath);
               else if (col.equals("mime_type"))
                  row.add(mimeTypes
                    .getMimeType(parentPath));
               else if (col
                 .equals("_display_name"))
                  row.add(parentPath);
               else if (col.equals("_size"))
                  row.add(0);
               else if (col
                 .equals("network_path"))
                  row.add(path);
               else if (col
                 .equals("is_directory"))
                  row.add(0);
               else if (col.equals("is_parent"))
                  row.add(0);
               else if(col.equals("network_listing_error"))
                  row.add(null);
               else
                  row.add(null);
            }
            id++;
         }
      
         if(files != null){
            for (NetworkFile f : files){
               MatrixCursor.RowBuilder row = cursor.newRow();
               for (String col : projection) {
                  if (col.equals("_id"))
                     row.add(id);
                  else if (col.equals("_data"))
                     row.add("");
                  else if (col.equals("mime_type"))
                     row.add(mimeTypes
                       .getMimeType(f.getName()));
                  else if (col.equals("_display_name"))
                     // we shall not allow "/" character in filename
                     row.add(f.getName()
                       .replaceAll("/", "_"));
                  else if (col.equals("_size")){
                     // a negative size means the size is unknown
                     if(f.getSize() >= 0)
                        row.add(f.getSize());
                     else 
                        row.add(null);
                  }else if (col.equals("rights"))
                     row.add(f.getPermissions());
                  else if (col.equals("date"))
                     row.add(f.getDate());
                  else if (col
                    .equals("is_directory"))
                     row.add(f.isFile() ? 1 : 0);
                  else if (col
                    .equals("network_path"))
                     row.add(path + "/" + f.getName());
                  else if (col
                    .equals("is_parent"))
                     row.add(1);
                  else if (col
                    .equals("network_type"))
                     row.add(network.getType());
                  else if (col
                    .equals("network_sub_type"))
                     row.add(network.getSubType());
                  else if (col.equals("link"))
                     row.add(f.hasLink() ? 1 : 0);
                  else if (col
                    .equals("is_shared"))
                     row.add(f.isShared() ? 1 : 0);
                  else if (col.equals("network_listing_error"))
                     row.add(null);
                  else
                     row.add(null);
               }
               id++;
            }
         }
      }
      return cursor;
   }
}
