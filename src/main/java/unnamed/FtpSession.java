/*
 * Wraps an Apache Commons Net FTP or FTPS client so the file manager can browse, transfer, rename,
 * create and delete remote files. Most operations first go through changeDirectory or
 * ensureLoggedIn, which probe the control connection and reconnect and log in again when the probe
 * fails. They then issue one FTP command and pass the server reply to checkReply, which turns
 * known failure codes into IOExceptions that start with errorPrefix. Downloads and uploads walk
 * directory trees recursively and carry a running byte count through each call, so progress is
 * reported as a percentage of a total computed beforehand. The resume fields are shared between
 * openInputStream and openStream and stay set only while a single stream is being opened.
 */
package unnamed;

import org.b1.android.filemanager.R;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPClient;
import com.google.common.io.ByteSource;
import com.google.common.io.ByteStreams;
import com.google.common.io.ByteProcessor;
import com.google.common.collect.Lists;
import com.google.common.collect.ImmutableMap;
import com.google.common.base.Strings;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.openintents.filemanager.network.NetworkFile;

/**
 * Implementation of NetworkSession for Ftp and Ftps connections.
 */
public class FtpSession extends NetworkSession {

   /**
    * Maps reply codes, including some socket-style codes above 10000, to user-facing text. A
    * failure code missing from this map makes checkReply return false instead of throwing, and
    * makes getReplyError return null.
    */
   private static Map<Integer, String> replyMessages =
     ImmutableMap.<Integer, String> builder()
       .put(331, "User name okay, need password.")
       .put(332, "Need account for login.")
       .put(421,
         "Cannot connect to remote server.")
       .put(425,
         "Cannot connect to remote server.")
       .put(426, "Connection error occured.")
       .put(430, "Invalid username or password.")
       .put(434,
         "Cannot connect to remote server.")
       .put(450, "Requested file action not taken.")
       .put(451, "Connection error occured.")
       .put(452,
         "Insufficient storage space on server or file busy.")
       .put(530,
         "Not logged in (check your credentials).")
       .put(532, "Not enough permissions.")
       .put(550,
         "Not enough permissions or file not found.")
       .put(553, "File or directory name not allowed.")
       .put(10054,
         "The connection was closed by the remote host.")
       .put(10060,
         "Cannot connect to remote server.")
       .put(10061,
         "Cannot connect to remote server.")
       .put(10066, "Directory not empty.")
       .put(10068, "Too many users, server is full.")
       .build();

   /**
    * The resume offset to use when the next data connection is opened.
    */
   private long resumeOffset;
   /**
    * Whether to skip a number of bytes when opening the next data connection.
    */
   private boolean resumeEnabled;

   /**
    * Assigned only for sub type 0 (FTPClient) or 1 (FTPSClient); SessionFactory builds this
    * session for just those two sub types.
    */
   private FTPClient client;

   /**
    * Sub type 0 builds a plain FTPClient and sub type 1 builds an FTPSClient; the client is
    * created here once and reused across reconnects.
    */
   public FtpSession(ExecutionThread thread, Context context,
     NetworkSettings network) {
      super(thread, context, network);

      if (network.getSubType() == 0)
         client = new FTPClient();
      // The implicit flag is true when the form stored the text of R.string.implicit as encryption.
      if (network.getSubType() == 1)
         client =
           new FTPSClient(
             network.getProtocol(), network.getEncryption()
               .equals(
                 context.getString(R.string.implicit)));

      // The encoding falls back to UTF-8 when the settings leave it null or empty; otherwise, for
      // example "ISO-8859-1", the value is used as given.
      client.setAutodetectUTF8(true);
      client.setControlEncoding(Strings.isNullOrEmpty(network.getEncoding()) ? "UTF-8" : network.getEncoding());
   }

   /**
    * Ensures the session is connected and logged in, reconnecting if necessary.
    * @throws IOException
    */
   private void ensureLoggedIn() throws IOException {
      // isConnected sends real commands (CWD "/" and NOOP), so this probe costs round trips on
      // every call and leaves the remote working directory at root.
      if (!isConnected()) {
         disconnect();
         connect();
         // login reconnects by itself only if the client reports it is not connected; here connect
         // has just run, so it goes straight to USER/PASS.
         login(network.getPassword());
      }
   }
   
   /**
    * Checks if the previous command, dependant on the last
    * reply from the server, was successful or not
    * @return
    *    True if the last reply was a positive completion
    * @throws IOException
    *    If the reply code maps to a known error
    */
   public boolean checkReply() throws IOException {
      // getReplyCode holds the code of the last reply read, so this must be called right after the
      // command whose outcome matters, before any other command.
      int replyCode = client.getReplyCode();
      boolean isPositive = FTPReply.isPositiveCompletion(replyCode);
      // Only 2xx replies count as success. For example, 226 returns true, 550 throws "…Not enough
      // permissions or file not found., with ftp reply code: 550", and an unmapped failure such as
      // 500 just returns false.
      if (!isPositive) {
         String message = replyMessages.get(replyCode);

         // known error codes are reported together with the ftp reply code
         if (!Strings.isNullOrEmpty(message))
            throw new IOException(errorPrefix + message
              + ", with ftp reply code: " + replyCode);
      }
      return isPositive;
   }

   /**
    * Gets the message for the error that occured
    * 
    * @return
    *    The error for the last reply code wrapped in a IOException,
    *    or null if the reply code is unknown
    */   
   private IOException getReplyError(){
      // Uses the same lookup as checkReply but returns the exception instead of throwing it, so
      // queryFiles can put the error into a cursor row.
      int replyCode = client.getReplyCode();
      String message = replyMessages.get(replyCode);
      
      if (!Strings.isNullOrEmpty(message))
         return new IOException(errorPrefix + message + " ftp reply code " + replyCode);
      
      return null;
   }

   private void ensureAccess(String path, AccessMode type)
     throws IOException {
      // no access check is done for FTP
   }

   @Override
   public boolean connect() throws IOException {
      // The reply checked right after connect is the server greeting; a known failure code already
      // throws inside checkReply.
      client.connect(network.getServer(), network.getPort());
      boolean isConnected = checkReply();
      
      // Reached only for a failure greeting whose code is not in replyMessages.
      if (!isConnected)
         throw new IOException(errorPrefix + "Cannot connect to remote server.");

      // Mode 0 selects active mode; any other value selects passive.
      if (network.getMode() == 0)
         client.enterLocalActiveMode();
      else
         client.enterLocalPassiveMode();

      // enterLocalActiveMode and enterLocalPassiveMode change only client-side state and send no
      // command, so this re-reads the greeting reply.
      boolean isModeEntered = checkReply();
      return isConnected && isModeEntered;
   }

   @Override
   public boolean login(String password) throws IOException {
      if (!client.isConnected())
         connect();

      // Anonymous logins send the user name "anonymous" together with whatever password the caller
      // passes.
      boolean isLogined = client.login((network.isAnonymous() ? "anonymous" : network.getUserName()), password);
      
      // The result is discarded: the call only throws for mapped failures such as 530, while the
      // return value comes from client.login.
      checkReply();
      return isLogined;
   }

   @Override
   public boolean logout() throws IOException {
      boolean isLogout = client.logout();
      checkReply();
      return isLogout;
   }

   @Override
   public boolean disconnect() throws IOException {
      // Returns checkReply on whatever reply code is left after the socket is closed.
      client.disconnect();
      return checkReply();
   }

   @Override
   public boolean isConnected() throws IOException {
      boolean connected = false;
      
      try {
         // The CWD works as a liveness probe; any exception counts as disconnected. As a side
         // effect it changes the working directory to "/", which is why callers set their
         // directory afterwards.
         client.changeWorkingDirectory("/");
      }
      catch (Exception e) {
         return connected;
      }
      
      // Both checks must pass: the socket must still be open and a NOOP must get a positive reply.
      if (client.isAvailable() && client.sendNoOp())
         connected = true;
      
      return connected;
   }

   public List<NetworkFile> listFiles(String path) throws IOException {
      // The listing below reads the current working directory, not path directly, so it depends on
      // this CWD; its boolean result is not checked here.
      changeDirectory(path);
      
      // Asks the client to send keep-alive NOOPs every 300 seconds on the control connection while
      // a data transfer runs.
      client.setControlKeepAliveTimeout(300L);
      FTPFile[] ftpFiles = client.listFiles();
      checkReply();

      // convert to NetworkFile entries
      List<NetworkFile> files = Lists.newArrayList();

      for (int i = 0; i < ftpFiles.length; i++) {
         // some ftp servers send back . and .. entries, remove them
         if (ftpFiles[i].getName().equals(".")
           || ftpFiles[i].getName().equals(".."))
            continue;

         // The third argument is true for anything that is not a directory, so links and plain
         // files are both treated as files.
         NetworkFile f =
           new NetworkFile(
             ftpFiles[i].getName(), path,
             !ftpFiles[i].isDirectory());
         f.setSize(ftpFiles[i].getSize());
         // The server timestamp is stored as milliseconds since the epoch.
         f.setDate(ftpFiles[i].getTimestamp().getTimeInMillis());
         files.add(f);
      }

      return files;
   }

   /**
    * Adds file sizes and recurses into each directory, which costs one CWD and one LIST per
    * directory. For example, with path "/a/", x.txt (10) and sub/ holding y (5), the result is 15.
    * path must end in a separator because names are appended directly.
    */
   protected long calculateSize(String path, List<NetworkFile> files)
     throws IOException {
      long size = 0;
      for (NetworkFile f : files)
         size +=
           f.isFile() ? f.getSize() : calculateSize(
             path + f.getName() + File.separator,
             listFiles(path + f.getName()
               + File.separator));
      return size;
   }

   public boolean changeDirectory(String path) throws IOException {
      // Runs before the CWD because the liveness probe inside moves the working directory to "/".
      ensureLoggedIn();
      client.changeWorkingDirectory(path);
      return checkReply();
   }

   @Override
   public boolean rename(String path, String from, String to)
     throws IOException {
      // from and to are resolved against path because the CWD happens first.
      changeDirectory(path);
      ensureAccess(path + from, AccessMode.WRITE);

      client.rename(from, to);
      boolean renamed = checkReply();

      return renamed;
   }

   @Override
   public boolean transferJob(NetCopyTask job,
     ExecutionThread thread) throws IOException {
      try {
         // Target id 0 marks a download into a local folder: only names are known, so the remote
         // listing supplies sizes and types.
         if (job.getTargetId() == 0) {
            // we have only filenames so fetch all remote
            // files because we need the metadata
            changeDirectory(job.getSourcePath());
            List<NetworkFile> filesAll =
              this.listFiles(job.getSourcePath());
            List<NetworkFile> files = Lists.newArrayList();
            for(NetworkFile f : filesAll){
               // Requested names that are missing from the listing are skipped without an error.
               if(job.getSources().contains(f.getName()))
                  files.add(f);
            }
            // The total is computed before any bytes move so that each step can report a
            // percentage.
            long totalSize = calculateSize(job.getSourcePath(), files);
            downloadDirectory(thread, job.getSourcePath(),
              job.getTarget(), files, 0, totalSize);
         } else if (job.getSourceId() == 0) {
            ensureAccess(job.getTarget(), AccessMode.WRITE);
            changeDirectory(job.getTarget());
            File[] files = new File[job.getSources().size()];
            for (int i = 0; i < job.getSources().size(); i++)
               files[i] =
                 new File(job.getSourcePath(), job
                   .getSources().get(i));
            // The total is measured on the local files, so upload progress percentages refer to
            // local sizes.
            long totalSize = FileUtils.calculateSize(files, thread);
            uploadDirectory(thread, job.getSourcePath(),
              job.getTarget(), job.getSources(), 0,
              totalSize);
         } else if (job.getTargetId() == job.getSourceId()) {
         }
         return true;
      } catch (IOException e) {
         throw e;
      }
   }

   /**
    * Downloads a directory(a list of files and recursively all files and
    * directories underneath)
    * 
    * @param thread
    * @param sourceDir
    * @param targetDir
    * @param files
    * @param progress
    * @param totalSize
    * @return The progress after the download
    * @throws IOException
    */
   protected long downloadDirectory(ExecutionThread thread,
     String sourceDir, String targetDir,
     List<NetworkFile> files, long progress, long totalSize)
     throws IOException {

      for (NetworkFile sourceFile : files) {
         // Rejects server-supplied names such as "..", "a/b" or names containing NUL before they
         // are joined to targetDir.
         if (!isSingleNameComponent(sourceFile.getName()))
            throw new IOException(errorPrefix + "File or directory name not allowed.");
         File targetFile = new File(targetDir, sourceFile.getName());
         if (sourceFile.isFile()) {
            // downloadFile returns the cumulative byte count, which becomes the starting point for
            // the next file.
            progress = downloadFile(thread, sourceDir, targetDir, sourceFile.getName(), progress, totalSize);
            checkReply();
         } else {
            String source =
              sourceDir + sourceFile.getName() + File.separator;
            // Children are written into the path FolderCreator returns, which may differ from
            // targetFile.
            String target =
              FolderCreator
                .createUniqueFolder(targetFile,
                  FileManagerNameResolver.INSTANCE)
                .getPath();
            // listFiles changes the remote working directory to source as a side effect.
            List<NetworkFile> subFiles = listFiles(source);
            if (subFiles != null && subFiles.size() > 0)
               progress =
                 downloadDirectory(thread, source, target,
                   subFiles, progress, totalSize);
         }
         // For example, 250 of 1000 bytes gives 25. The guard avoids dividing by zero when every
         // file is empty.
         if (totalSize > 0)
            thread.setProgress((int) ((100 * progress) / totalSize));
      }
      return progress;
   }

   /**
    * Checks that a name received from the server denotes a single entry
    * directly inside a local folder.
    */
   private static boolean isSingleNameComponent(String name) {
      // Checks both '/' and the platform separator. For example, "docs" passes, while "../x", "",
      // "." and null fail.
      return name != null && name.length() > 0
        && !name.equals(".") && !name.equals("..")
        && name.indexOf('/') < 0
        && name.indexOf(File.separatorChar) < 0
        && name.indexOf('\0') < 0;
   }

   protected long downloadFile(ExecutionThread thread,
     String sourceDir, String targetDir, String targetFile,
     long start, final long totalSize) throws IOException {
      // Checked again here because downloadFile is protected and can be called without going
      // through downloadDirectory.
      if (!isSingleNameComponent(targetFile))
         throw new IOException(errorPrefix + "File or directory name not allowed.");
      // Bytes go to getPartFile(). commit() is reached only after the copy and its cleanup
      // succeed, and close() in the outer finally runs on both paths.
      PartialFileWriter outputFile =
        new PartialFileWriter(new File(targetDir,
          targetFile), FileManagerNameResolver.INSTANCE);

      // Runs before the transfer so a dropped control connection is rebuilt before RETR is sent.
      ensureLoggedIn();

      client.setControlKeepAliveTimeout(300L);
      ensureAccess(sourceDir + targetFile, AccessMode.READ);

      try {
         // The local stream is opened before the remote one, so it is still closed in the finally
         // block if openStream throws.
         final OutputStream stream = new FileOutputStream(outputFile.getPartFile());
         InputStream inputStream = null;
         Long result;

         try {
            inputStream = openStream(sourceDir, targetFile);

            // block until data has been written
            result = ByteStreams
              .readBytes(inputStream,
                new ByteProcessor<Long>() {
                   // The count starts at start, so the result is cumulative across files; for
                   // example, start 400 plus 100 bytes returns 500.
                   private long copied = start;

                   @Override
                   public Long getResult() {
                      return getCopied();
                   }

                   @Override
                   public boolean processBytes(byte[] buffer,
                     int offset, int length)
                     throws IOException {
                      stream.write(buffer, offset,
                        length);
                      copied += length;

                      if (totalSize != 0)
                         thread.setProgress((int) ((100 * copied) / totalSize));
                      return true;
                   }

                   public Long getCopied() {
                      return copied;
                   }
                });
         } catch (IOException ex) {
            // The message names the local target file, and the original exception is kept as the
            // cause.
            throw (IOException) new IOException(
              FileUtils.getCopyErrorMessage(new File(
                targetDir, targetFile)))
              .initCause(ex);
         } finally {
            if (inputStream != null)
               inputStream.close();
            stream.close();
            // Reads the transfer-complete reply after the data stream is closed; without it, the
            // next command would read this stale reply.
            client.completePendingCommand();
         }
         outputFile.commit();
         return result;
      } finally {
         outputFile.close();
      }
   }

   public InputStream openStream(String path, String name)
     throws IOException {
      // 2 is commons-net's binary file type, so the bytes are transferred without line-ending
      // conversion.
      client.setFileType(2);
      // The restart offset is sent as REST before the RETR, so the server starts sending from that
      // byte.
      if (resumeEnabled)
         client.setRestartOffset(resumeOffset);

      // path and name are joined without a separator, so path must end with one.
      return client.retrieveFileStream(path + name);
   }

   @Override
   public InputStream openInputStream(long offset, Long end,
     final String path, final String name) throws IOException {
      // Sets the shared fields so the openStream call made through the ByteSource below picks up
      // the offset.
      resumeEnabled = offset != 0;
      resumeOffset = offset;

      try {
         // end must be non-null because end - offset unboxes it; slice(offset, length) opens the
         // stream right away, inside this try.
         return
           new ByteSource() {
              @Override
              public InputStream openStream() throws IOException {
                 return open();
              }

              public InputStream open()
                throws IOException {
                 return FtpSession.this.openStream(path, name);
              }
           }.slice(offset, end - offset).openStream();
      } finally {
         // Cleared in finally so later openStream calls, such as downloads, never send a stale
         // REST offset.
         resumeEnabled = false;
         resumeOffset = 0;
      }
   }

   @Override
   public void resetSession() throws IOException {
      super.resetSession();

      // Reads any pending transfer reply so the control connection is back in step before the
      // liveness probe.
      client.completePendingCommand();
      ensureLoggedIn();
   }

   @Override
   public long getFileSize(String path, String name)
     throws IOException {
      List<NetworkFile> files = listFiles(path);
      // Matches on the display name and returns 0 when nothing matches, so a missing file and an
      // empty file look the same.
      for (NetworkFile file : files)
         if (file.getDisplayName().equals(name))
            return file.getSize();
      return 0;
   }

   protected long uploadDirectory(ExecutionThread thread,
     String sourceDir, String targetDir, List<String> files,
     long progress, long totalSize) throws IOException {

      for (String sourceFile : files) {
         // Anything that is not a regular local file, including a missing path, goes to the
         // directory branch.
         if (new File(sourceDir, sourceFile).isFile()) {
            progress =
              uploadFile(thread, sourceDir, targetDir,
                sourceFile, progress, totalSize);
            checkReply();
         } else {
            String source =
              sourceDir + sourceFile + File.separator;
            String target =
              targetDir + sourceFile + File.separator;
            List<String> subFiles = Lists.newArrayList();
            for (File file : FileUtils
              .listFilesOrThrow(new File(sourceDir,
                sourceFile)))
               subFiles.add(file.getName());
            // The remote directory is created before its children are uploaded; its return value
            // is not checked.
            createDir(targetDir, sourceFile);

            if (subFiles != null && subFiles.size() > 0)
               progress =
                 uploadDirectory(thread, source, target,
                   subFiles, progress, totalSize);
         }
         if (totalSize > 0)
            thread.setProgress((int) ((100 * progress) / totalSize));
      }

      return progress;
   }

   protected long uploadFile(ExecutionThread thread,
     String sourceDir, String targetDir, String targetFile,
     long start, final long totalSize) throws IOException {
      ensureLoggedIn();

      client.setControlKeepAliveTimeout(300L);

      // A null directory becomes "", so the remote path is resolved against the current working
      // directory.
      if (Strings.isNullOrEmpty(targetDir))
         targetDir = "";
      // Appends "/" when it is missing. For example, "/up" becomes "/up/", while "/up/" and ""
      // stay as they are.
      if (targetDir.length() > 0
        && targetDir.lastIndexOf(File.separator) != targetDir
          .length() - 1)
         targetDir = targetDir + "/";

      File sourceFile = new File(sourceDir, targetFile);
      String remoteFilePath = targetDir + targetFile;

      InputStream inputStream = null;
      try {
         inputStream = new FileInputStream(sourceFile);
         client.setFileType(2);
         final OutputStream outputStream =
           client.storeFileStream(remoteFilePath);

         try {
            return ByteStreams.readBytes(inputStream,
              new ByteProcessor<Long>() {
                 // Starts at start, so the returned count is cumulative across the whole upload
                 // job.
                 private long copied = start;

                 @Override
                 public Long getResult() {
                    return getCopied();
                 }

                 @Override
                 public boolean processBytes(byte[] buffer,
                   int offset, int length)
                   throws IOException {
                    outputStream.write(buffer, offset,
                      length);
                    copied += length;

                    if (totalSize != 0)
                       thread.setProgress((int) ((100 * copied) / totalSize));
                    return true;
                 }

                 public Long getCopied() {
                    return copied;
                 }
              });
         } catch (IOException ex) {
            throw (IOException) new IOException(
              FileUtils
                .getCopyErrorMessage(sourceFile))
              .initCause(ex);
         } finally {
            // The data stream must be closed before completePendingCommand reads the final STOR
            // reply.
            outputStream.close();
            client.completePendingCommand();
         }
      } finally {
         if (inputStream != null)
            inputStream.close();
      }
   }

   @Override
   public String createDir(String path, String dir)
     throws IOException {
      ensureAccess(path, AccessMode.WRITE);
      changeDirectory(path);
      // For example, "/a" and "b" give "/a/b"; a path that already ends in a separator gives a
      // doubled one, such as "/a//b".
      client.makeDirectory((path + File.separator + dir));
      boolean success = checkReply();
      // Returns null only for an unmapped failure reply, because mapped failures already threw
      // inside checkReply.
      return !success ? null : dir;
   }

   @Override
   public boolean deleteJob(NetDeleteTask job,
     ExecutionThread thread) throws IOException {
      try {
         // we have only filenames so fetch all remote files
         // because we need the metadata
         List<NetworkFile> filesAll =
           this.listFiles(job.getTarget());
         List<NetworkFile> files = Lists.newArrayList();
         for(NetworkFile f : filesAll){
            if(job.getSources().contains(f.getName()))
               files.add(f);
         }
         // Progress starts at 0 with range 1, so progress is tracked as a fraction of the whole
         // job.
         return deleteFiles(thread, job.getTarget(), files, 0, 1);
      } catch (IOException e) {
         throw e;
      }
   }

   protected boolean deleteFiles(ExecutionThread thread,
     String parentDir, List<NetworkFile> files,
     double progress, double range) throws IOException {
      // Each entry gets an equal share of range. For example, range 1 over 4 entries gives 0.25
      // each, and a nested directory with 2 entries gives 0.125 each.
      double subrange = range / (double) files.size();

      if (Strings.isNullOrEmpty(parentDir))
         parentDir = "";
      if (parentDir.length() > 0
        && parentDir.lastIndexOf(File.separator) != parentDir
          .length() - 1)
         parentDir = parentDir + "/";

      // ask for WRITE since we are deleting here
      ensureAccess(parentDir, AccessMode.WRITE);
      client.setControlKeepAliveTimeout(300L);
      
      for (NetworkFile file : files) {
         // Cancellation is checked once per entry, before any command for that entry.
         thread.checkCancelled();
         ensureLoggedIn();

         // ignore directory links
         if (file.getName().equals(".")
           || file.getName().equals(".."))
            continue;

         if (file.isFile()) {
            ensureAccess(parentDir + file.getName(), AccessMode.WRITE);
            client.deleteFile((parentDir + file.getName()));
            boolean isOk = checkReply();
            // Stops at the first unmapped failure and leaves the remaining entries in place.
            if (!isOk)
               return false;
            progress += subrange;
         } else {
            String dirToList =
              parentDir + file.getName() + File.separator;
            List<NetworkFile> subFiles = listFiles(dirToList);
            
            if (subFiles != null && subFiles.size() > 0) {
               ensureAccess(dirToList, AccessMode.WRITE);
               // Children are deleted first because removeDirectory works only on an empty
               // directory; the nested call's return value is ignored.
               deleteFiles(thread, dirToList, subFiles,
                 progress, subrange);
               client.removeDirectory(dirToList);
               boolean isOk = checkReply();
               if (!isOk)
                  return false;
            } else {
               ensureAccess(dirToList, AccessMode.WRITE);
               client.removeDirectory(dirToList);
               boolean isOk = checkReply();
               if (!isOk)
                  return false;
            }
            // The directory's whole share is added after its children, whatever the nested call
            // reported.
            progress += subrange;
         }
         // For example, a progress value of 0.5 is reported as 50.
         thread.setProgress((int) (100 * progress));
      }

      return true;
   }

   @Override
   public boolean isFile(String currentDir, String file)
     throws IOException {
      boolean found = false;
      changeDirectory(currentDir);
      // Lists currentDir explicitly; an entry with the same name that is a directory yields false.
      FTPFile[] files = client.listFiles(currentDir);

      for (FTPFile f : files) {
         if (f.getName().equals(file) && !f.isDirectory()) {
            found = true;
            break;
         }
      }

      return found;
   }

   @Override
   public boolean exists(String currentDir, String file)
     throws IOException {
      boolean found = false;
      changeDirectory(currentDir);
      FTPFile[] files = client.listFiles(currentDir);

      for (FTPFile f : files) {
         // Matches entries of any type, including directories.
         if (f.getName().equals(file)) {
            found = true;
            break;
         }
      }

      return found;
   }

   @Override
   public String resolveSymlink(String path) throws IOException {
      return null;
   }

   @Override
   public String getAuthToken(String token) throws IOException {
      return null;
   }

   @Override
   public String getServerKey(String parameters) throws IOException {
      return null;
   }

   @Override
   public boolean supportsResume() {
      return false;
   }

   // Listings of a dropped reload still run; one at a time, as the control connection is not shared
   // safely.
   @Override
   public synchronized Cursor queryFiles(Uri uri, String[] projection,
     String selection, String[] selectionArgs, String sortOrder)
     throws IOException {
      
      // see if someone is working on the session
      while(jobRunning){
         // Polls once per second while another job holds the session.
         try {
            Thread.sleep(1000);
         } catch (InterruptedException e) {
            e.printStackTrace();
            // An interrupt ends the wait and returns a null cursor.
            return null;
         }
      }
         
      String path = uri.getQueryParameter("network_path");
      String parentPath = uri.getQueryParameter("parent_path");
      // parseBoolean returns false for a missing parameter, so flags that are absent count as off.
      boolean isMultiSelect =
        Boolean.parseBoolean(uri
          .getQueryParameter("multi_select"));
      String sortBy = uri.getQueryParameter("sort_by");
      boolean isAscending =
        Boolean.parseBoolean(uri
          .getQueryParameter("sort_in_ascending_mode"));
      boolean isShowHiddenFiles =
        Boolean.parseBoolean(uri
          .getQueryParameter("show_hidden_files"));

      List<NetworkFile> files = Lists.newArrayList();
      Cursor cursor = null;
      
      try {
         changeDirectory(path);
         
         // When enabled, the listing command asks the server to include hidden entries.
         client.setListHiddenFiles(isShowHiddenFiles);
         
         client.setControlKeepAliveTimeout(300L);

         FTPFile[] ftpFiles = client.listFiles(path);
         checkReply();

         for (FTPFile file : ftpFiles) {
            NetworkFile f =
              new NetworkFile(file.getName(), parentPath, !file.isDirectory());
            f.setDate(file.getTimestamp().getTimeInMillis());
            f.setSize(file.getSize());
            // permissions are the first field of the raw listing line
            f.setPermissions(file.getRawListing()
              .replace(" ", "@").split("@")[0]);
            // For example, a raw line "-rw-r--r-- 1 u g 5 …" gives the permissions "-rw-r--r--".
            files.add(f);
         }

         // Sorting happens before the cursor is built, so cursor ids follow the sorted order.
         FileSorter.sort(files, sortBy, isAscending);
         cursor =
           buildCursor(files, projection, isMultiSelect, path,
             parentPath, null);
         
      } catch (IOException e) {
         // If the reply code is unmapped, getReplyError returns null and the cursor is built as a
         // normal listing from whatever entries were added before the failure.
         cursor =
           buildCursor(files, projection, isMultiSelect, path,
             parentPath, getReplyError());
      }
      
      return cursor;
   }
}
