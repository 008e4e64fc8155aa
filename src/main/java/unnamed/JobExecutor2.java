/*
 * Carries out file-manager jobs as a visitor. Each visit method marks its job RUNNING, does the
 * work on the current ExecutionThread, then marks it COMPLETE, FAILED or LOCKED and pushes the
 * change with updateJob. Local copy, move, delete, extract and list jobs share copyFiles,
 * deleteFiles and extractArchive, which report progress through the thread on a 0 to 98 scale.
 * Downloads either point at an existing local file behind a content Uri or copy the Uri into the
 * download directory. A connect job stores its logged-in NetworkSession in the ExecutionState jobs
 * map under the task id, and the copy, delete, rename, create-dir and symlink visits look it up
 * there.
 */
package unnamed;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.ByteProcessor;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import org.b1.android.filemanager.R;

/**
 * A task executor (visitor) that updates the task progress state as it performs
 * the task specified.
 */
public class JobExecutor2 implements ActionVisitor {

  /**
   * Supplies the content resolver for Uri queries and streams, resource names for error messages,
   * network settings, and the location of job result files.
   */
  private final Context context;

    /**
     * Creates a new instance.
     * 
     * @param context
     *          the Android application context
     */
    public JobExecutor2(Context context) {
        this.context = context;
    }
    
  /**
   * Compresses the job's sources into one archive at the target path. When the job is encrypted,
   * the thread's pending message is the password, and the archive is split by the job's volume
   * size.
   */
  @Override
  public void visit(CompressJob job) {
    String format = job.getFormat();
    File targetFile = new File(job.getTarget());

    job.setText("Compress (fmt: " + format + ", dst: " + targetFile + ")");
    ExecutionThread thread = ExecutionThread.currentJob();
    job.setState(TaskState.RUNNING);
    thread.updateJob();
    
    Compressor compressor;
    // Only the exact, case-sensitive value "B1" selects SevenZipCompressor; every other format
    // value uses ZipCompressor.
    if (format.equals("B1")) {
      compressor = new SevenZipCompressor();
    } else {
      compressor = new ZipCompressor();
    }

    try {
      // checkNotNull makes a missing pending message fail with a NullPointerException instead of
      // compressing an encrypted job without a password.
      String password = job.isEncrypted() ? checkNotNull(thread.getPendingMessage()) : null;
      
      compressor.compress(FileUtils.toFileList(job.getSources()), targetFile, thread, password, job.getVolumeSize());
      job.setState(TaskState.COMPLETE);
      thread.updateJob();
    } catch (IOException e) {
      // The IOException is rethrown unchecked, so the job state is left at RUNNING and handling is
      // left to whoever called visit.
      throw new RuntimeException(e);
    } finally {
      // Runs on success and on failure alike, so listeners refresh from the root after files may
      // have changed.
      thread.notifyPathChanged("/");
    }
  }
    
    /**
     * Copies every source into the target folder and reports byte-based progress.
     */
    @Override
    public void visit(CopyJob job) {
      File targetFolder = new File(job.getTarget());
      
      job.setText("Copy (dst: " + targetFolder + ")");
      ExecutionThread thread = ExecutionThread.currentJob();
      job.setState(TaskState.RUNNING);
      thread.updateJob();
      
      try {
          File[] files = FileUtils.toFiles(job.getSources());
          // The byte total from calculateSize is the denominator that copyFiles divides the
          // running byte count by.
          long size = FileUtils.calculateSize(files, thread);
          
          // The byte count starts at 0 and is reported as at most 98 percent; completion is
          // signalled by the COMPLETE state rather than by progress.
          copyFiles(thread, files, targetFolder, 0, size);
          
          job.setState(TaskState.COMPLETE);
          thread.updateJob();
      } catch (IOException e) {
          throw new RuntimeException(e);
      } finally {
        thread.notifyPathChanged("/");
      }
    }

    /**
     * Moves sources by renaming where possible, and by copying and then deleting the rest.
     */
    @Override
    public void visit(MoveTask job) {
        File targetFolder = new File(job.getTarget());
        job.setText("Move (dst: " + targetFolder + ")");
        ExecutionThread thread = ExecutionThread.currentJob();
        job.setState(TaskState.RUNNING);
        thread.updateJob();
        
        try {
            List<String> copyList = Lists.newArrayList();
    
            // Move item in the same device
            for (String source : job.getSources()) {
                File sourceFile = new File(source);
                File targetFile = new File(targetFolder, sourceFile.getName());
                // A failed rename queues the source for copy and delete. Sources renamed here are
                // finished and never enter the progress total.
                if (!FileUtils.renameFile(sourceFile, targetFile)) {
                    copyList.add(source);
                }
            }
    
            File[] files = FileUtils.toFiles(copyList);
            long size = FileUtils.calculateSize(files, thread);
            // Only sources that could not be renamed get copied. The copy phase sees a total 20%
            // larger than their size, so it reports at most 98 / 1.2, about 81. Deletion then
            // starts from size / totalSize. Example: 1000 bytes gives totalSize 1200; the copy
            // ends at 98 * 1000 / 1200 = 81, and deletion goes from 0.83 to 1.
            long totalSize = (long) (size * 1.2);
            copyFiles(thread, files, targetFolder, 0, totalSize);
            // Deleting the copied originals continues from where the copy's share ended and
            // spreads the remaining fraction over the top-level files.
            deleteFiles(thread, files, (double) size / totalSize, 1 - (double) size / totalSize);
            job.setState(TaskState.COMPLETE);
            thread.updateJob();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            thread.notifyPathChanged("/");
        }
    }
    
    /**
     * Recursively copies each entry into toFile and returns the running byte count, which is
     * passed through so that nested directories keep adding to one total. A directory becomes a
     * new unique folder made by FolderCreator, and its listing is copied into that folder; a file
     * goes through copyFile. After each entry at this level, progress is reported as 98 * progress
     * / totalSize, so 500 of 1000 bytes gives 49.
     */
    private long copyFiles(ExecutionThread thread, File[] fromFiles, File toFile,
        long progress, long totalSize) throws IOException {

      for (File fromFile : fromFiles) {
        File targetFile = new File(toFile, fromFile.getName());

  
         if (fromFile.isDirectory()) {
          progress = copyFiles(thread, FileUtils.listFilesOrThrow(fromFile),
              FolderCreator.createUniqueFolder(targetFile, FileManagerNameResolver.INSTANCE), progress, totalSize);
        } else {
          progress = copyFile(thread, fromFile, targetFile, progress, totalSize);
        }
         
        if (totalSize > 0) {  // prevents empty folders copy from failing
          thread.setProgress((int) (98 * progress / totalSize));
        }
      }
      return progress;
    }
  
    /**
     * Streams sourceFile into the part file of a PartialFileWriter and returns start plus the
     * bytes copied, so the caller's byte count keeps running across files. Progress is updated
     * after every buffer. Example: start 200, a 100-byte buffer and totalSize 1000 give 98 * 300 /
     * 1000 = 29.
     */
    private long copyFile(
        ExecutionThread thread, File sourceFile, File targetFile, final long start,
        final long totalSize) throws IOException {
      // Bytes go to the writer's part file rather than to targetFile. Commit is what finishes the
      // target, and close runs whether or not commit was reached.
      final PartialFileWriter writer = new PartialFileWriter(targetFile, FileManagerNameResolver.INSTANCE);
      try {
        final OutputStream stream = new FileOutputStream(writer.getPartFile());
        Long result;
        try {
          // Guava calls processBytes once for each chunk it reads, then returns getResult, which
          // is the running count cast back to Long.
          result = (Long) Files.asByteSource(sourceFile).read(new ByteProcessor<Object>() {
            // Starts at the caller's running total rather than at zero, so the progress figure
            // also covers the files copied earlier.
            private long copied = start;
            @Override
            public Object getResult() {
              return progress();
            }
            @Override
            public boolean processBytes(byte[] buffer, int offset, int length) throws IOException {
              stream.write(buffer, offset, length);
              copied += length;
              // Guards against dividing by zero when every source is empty.
              if (totalSize != 0) {
                thread.setProgress((int) (98 * copied / totalSize));
              }
              // Returning true tells Guava to keep reading until the end of the file.
              return true;
            }
            public Long progress() {
              return copied;
            }
          });
        } catch (IOException e) {
          // Read and write failures alike are rethrown with a message naming the source file, and
          // the original exception is kept as the cause.
          throw (IOException) new IOException(FileUtils.getCopyErrorMessage(sourceFile)).initCause(e);
        } finally {
          // The stream is closed before commit on success, and it is also closed on failure.
          stream.close();
        }
  
        // Only write to target file at the end
        writer.commit();
        return result;
      } finally {
        // Runs after commit or after a failure. A failure skips commit, so the part file is never
        // committed.
        writer.close();
      }
    }
    
    /**
     * Deletes every target recursively and uses the full progress range for it.
     */
    @Override
    public void visit(DeleteJob job) {
      job.setText("Delete");
      ExecutionThread thread = ExecutionThread.currentJob();
      job.setState(TaskState.RUNNING);
      thread.updateJob();

      try {
          // Progress runs over the whole 0 to 1 range, which is reported to the thread as 0 to 98.
          deleteFiles(thread, FileUtils.toFiles(job.getTargets()), 0, 1);
          job.setState(TaskState.COMPLETE);
          thread.updateJob();
      } catch (IOException e) {
          throw new RuntimeException(e);
      } finally {
        thread.notifyPathChanged("/");
      }
    }
  
    /**
     * Deletes each entry depth-first and splits progressTotal evenly across the entries at this
     * level, starting from progress. A directory first has its children deleted within its own
     * share, and then the directory itself is deleted. Example: progress 0, progressTotal 1 and
     * four entries give steps of 0.25, reported as 24, 49, 73 and 98. An empty array never enters
     * the loop, so nothing is reported.
     */
    private void deleteFiles(ExecutionThread thread, File[] deleteFiles,
        double progress, double progressTotal) throws IOException {

      double fileProgressIncrement = progressTotal / deleteFiles.length;
      
      for (File existing : deleteFiles) {
        // Checked before each entry at every depth of the recursion, not only once per top-level
        // item.
        thread.checkCancelled();
        
        if (existing.isDirectory()) {
          // The children get this entry's increment as their whole range, starting at the same
          // progress. The parent's own step below then moves past the range they used.
          deleteFiles(thread, FileUtils.listFilesOrThrow(existing), progress, fileProgressIncrement);
        }
  
        // Deleted only after the recursive call has removed its children.
        FileUtils.deleteFile(existing);
        progress += fileProgressIncrement;
        thread.setProgress((int) (progress * 98));
      }
    }
    
    /**
     * Extracts one archive into the target folder, passing on the job's path and name list to
     * limit what is extracted.
     */
    @Override
    public void visit(ExtractJob job) {
        // The source goes through FirstVolumeFinder.getFirstVolume first; the job text, the size
        // shown and the extraction all use the returned file.
        File sourceFile = FirstVolumeFinder.getFirstVolume(new File(job.getSource()));
        File targetFolder = new File(job.getTarget());
    
        job.setText("Extract (src: " + sourceFile.getName() + ", sz: " + sourceFile.length() + ", dst: "
            + targetFolder + ")");
        ExecutionThread thread = ExecutionThread.currentJob();
        job.setState(TaskState.RUNNING);
        thread.updateJob();
        
        // Called outside the try, so whatever it throws neither sets LOCKED nor sends the
        // path-change notice.
        FileUtils.checkArchiveFile(sourceFile);
    
        try {
            // The pending message serves as the password. Root is null, so no entry tree is built.
            // A result list is passed only when the job is an open job.
            extractArchive(sourceFile, targetFolder, thread, thread.getPendingMessage(), null, 
                job.getPath(), job.getNameList(), job.isOpen() ? job.getResultList() : null);
    
            job.setState(TaskState.COMPLETE);
            thread.updateJob();
        } catch (ArchiveException e) {
            // A password problem ends the job in LOCKED instead of throwing, and lockJob records
            // whether a wrong password was given.
            lockJob(thread, job, e);
        } catch (IOException e) {
          throw new RuntimeException(e);
        } finally {
          thread.notifyPathChanged("/");
        }
    }
    
    /**
     * Extracts several archives in turn, each into its own target under the job's target folder.
     */
    @Override
    public void visit(MultiExtractTask job) {
        // Normalising first means several volumes of one archive are extracted only once.
        normalizeSources(job.getSources());
        ExecutionThread thread = ExecutionThread.currentJob();
    
        // The source list is consumed from the front: each success or skipped error removes index
        // 0. After a break, the list still holds the failed source and everything after it.
        while (!job.getSources().isEmpty()) {
            File sourceFile = new File(job.getSources().get(0));
            // Each archive's target is derived by getUniqueTargetFile from the job target and the
            // source file.
            File targetFile = FileUtils.getUniqueTargetFile(new File(job.getTarget()), sourceFile);
            // Once an error has occurred, the text is no longer updated, so it keeps describing
            // the archive that was running at the first failure.
            if (!job.isErrorOccurred()) {
              job.setText("Extract (src: " + sourceFile.getName() + ", sz: " + sourceFile.length() 
                  + ", dst: " + targetFile + ")");
            }
    
            job.setState(TaskState.RUNNING);
            thread.updateJob();
    
            try {
                FileUtils.checkArchiveFile(sourceFile);
                // Each archive is extracted whole, with an empty path and an empty name list, and
                // with no tree and no result list. The pending message is read again for each
                // archive and used as its password.
                extractArchive(sourceFile, targetFile, thread, thread.getPendingMessage(), null, "",
                    Collections.<String>emptyList(), null);
                job.getSources().remove(0);
            } catch (ArchiveException e) {
                // A password problem stops the whole job in LOCKED and returns before the final
                // state is set, leaving the current source at the head of the list.
                lockJob(thread, job, e);
                return;
            } catch (Exception e) {
                job.setErrorOccurred(true);
                job.setErrorPath(job.getSources().get(0));
                thread.reportError(job, null, e);
                if (!job.isSkipErrors() || thread.isInterrupted()) {
                    break;
                }
                job.setSkippedErrors(job.getSkippedErrors() + 1);
                job.getSources().remove(0);
            } finally {
                thread.notifyPathChanged("/");
            }
        }
    
        // The job is FAILED if any archive failed, whether that failure was skipped or stopped the
        // loop.
        job.setState(job.isErrorOccurred() ? TaskState.FAILED : TaskState.COMPLETE);
        thread.updateJob();
    }
    
    /**
     * Replaces each path in place with the path of its first volume and drops duplicates, keeping
     * the order in which they were first seen. Example: [a.part2.rar, a.part1.rar, b.zip] becomes
     * [a.part1.rar, b.zip] when both parts map to a.part1.rar.
     */
    private static void normalizeSources(List<String> paths) {
        LinkedHashSet<String> sources = new LinkedHashSet<String>();
        for (String path : paths) {
            sources.add(FirstVolumeFinder.getFirstVolume(new File(path)).getPath());
        }
        // The caller's list is modified in place, because the job reads and consumes that same
        // list afterwards.
        paths.clear();
        paths.addAll(sources);
    }

    /**
     * Reads one archive's entries into a tree and saves that tree to the job's result file.
     */
    @Override
    public void visit(ListTask job) {
        File file = FirstVolumeFinder.getFirstVolume(new File(job.getPath()));
        job.setText("List (src: " + file.getName() + ", sz: " + file.length() + ")");
        ExecutionThread thread = ExecutionThread.currentJob();
    
        job.setState(TaskState.RUNNING);
        thread.updateJob();
        
        FileUtils.checkArchiveFile(file);
    
        try {
            // The root entry is named after the archive path, and its children are kept in a
            // TreeMap, so they stay sorted by key.
            SelectionState root = new SelectionState(new FileSystemEntry(file.getPath(), null, 
                    null, Maps.<String, FileSystemEntry>newTreeMap()));
    
            // No target folder is given, and the root selection is passed in; after the call,
            // root.root is what gets serialised as the listing.
            extractArchive(file, null, thread, thread.getPendingMessage(), root, null,
                Collections.<String>emptyList(), null);
    
            // The result file is chosen by the job id. The data is written as the tree, then the
            // selected flag, then the name, and a reader must follow the same order.
            File storage = FileUtils.getJobResultFile(context, job.getId());
            FileOutputStream stream = new FileOutputStream(storage);
            try {
                DataOutputStream outputStream = new DataOutputStream(stream);
                FileSystemEntrySerializer.write(root.root, outputStream);
                outputStream.writeBoolean(root.selected);
                // A null name is written as an empty string, because writeUTF cannot take null.
                outputStream.writeUTF(Strings.nullToEmpty(root.name));
            } finally {
                // Closing the underlying stream is enough, because DataOutputStream adds no
                // buffering of its own.
                stream.close();
            }
            job.setState(TaskState.COMPLETE);
            thread.updateJob();
        } catch (ArchiveException e) {
            lockJob(thread, job, e);
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
    }
    
    /**
     * Makes the content behind a Uri available as a local file and stores that file's path as the
     * job target.
     */
    @Override
    public void visit(DownloadJob job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      job.setState(TaskState.RUNNING);
      thread.updateJob();
      
      Uri uri = Uri.parse(job.getSource());
      // If the provider reports a data path that exists on disk, the job points at that file.
      // Nothing is copied, and media rebuild is turned off.
      File localFile = resolveLocalFile(uri);
      if (localFile != null) {
        job.setRebuildMedia(false);
        job.setTarget(localFile.getPath());
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
        
      } else {
        String fileName = getDisplayName(uri);
        try {
          // The display name is passed through getFileName before it is placed in the download
          // directory.
          File target = new File(getDownloadDir(), FileUtils.getFileName(fileName));
          // An existing file with that name is reused only when its bytes equal the Uri's content.
          // Otherwise the path returned by copyUriToFile becomes the target.
          if (!target.exists() || !contentEquals(uri, target)) {
            target = copyUriToFile(uri, target);
          }
          job.setTarget(target.getPath());
          job.setState(TaskState.COMPLETE);
          thread.updateJob();
          
        } catch (IOException e) {
          job.setRebuildMedia(false);
          thread.reportError(job, null, e);
          // Cleared first, so the params hold only those added below.
          job.getMessageParams().clear();
          job.setState(TaskState.FAILED);
          if (e instanceof FileNotFoundException) {
            job.setMessageKey(DiagnosticInfo.getResourceName(context,
                R.string.cannot_find_file));
            job.getMessageParams().add(fileName);
          } else {
            String messageName = ErrorMessages.getErrorMessage(
                context, e, job.getMessageParams());
            if (messageName == null) {
              messageName = DiagnosticInfo.getResourceName(context,
                  R.string.saveas_error);
            }
            job.setMessageKey(messageName);
          }
          thread.updateJob();
        }
      }
    }

    /**
     * Copies the Uri's stream into the writer's part file, commits it, and returns
     * writer.getFinalFile(), so the caller records the file that the writer reports.
     */
    private File copyUriToFile(final Uri uri, File target) throws IOException {
      final PartialFileWriter writer = new PartialFileWriter(target, FileManagerNameResolver.INSTANCE);
      try {
        new ByteSource() {
          @Override
          public InputStream openStream() throws IOException {
            // openInputStream can return null, and checkNotNull turns that into a
            // NullPointerException whose message names the Uri.
            return checkNotNull(context.getContentResolver().openInputStream(uri),
                "Not found: %s", uri);
          }
        }.copyTo(Files.asByteSink(writer.getPartFile()));
        writer.commit();
      } finally {
        writer.close();
      }
      
      return writer.getFinalFile();
    }

    /**
     * Returns the provider's _data column as a File only when it names an existing file; otherwise
     * it returns null, which sends the caller down the copy path.
     */
    private File resolveLocalFile(Uri uri) {
      String path = queryColumn(uri, "_data");
      if (path != null) {
        File file = new File(path);
        if (file.exists()) {
          return file;
        }
      }
      return null;
    }
    
    /**
     * Tries the columns _display_name, title, name and _data in that order, then the trimmed Uri
     * path, then the literal "file"; each step skips null and blank values. Example: a Uri with
     * none of these columns and the path "/x/y" yields "/x/y".
     */
    private String getDisplayName(Uri uri) {
      String name = queryColumn(uri, "_display_name");
      if (name == null) {
        name = queryColumn(uri, "title");
        if (name == null) {
          name = queryColumn(uri, "name");
          if (name == null) {
            name = queryColumn(uri, "_data");
            if (name == null) {
              name = Strings.emptyToNull(Strings.nullToEmpty(uri.getPath()).trim());
              if (name == null) {
                name = "file";
              }
            }
          }
        }
      }
      return name;
    }
    
    private String getDownloadDir() {
      // getExternalStoragePublicDirectory is available above API level 7. Older levels get a
      // Download folder built under the external storage root.
      if (Build.VERSION.SDK_INT > 7) {
        return Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getPath();
      } else {
        return Environment.getExternalStorageDirectory().getPath() + "/Download";
      }
    }
    
    /**
     * Queries only the one column and returns the trimmed value from the first row. It returns
     * null when there is no cursor, no row, no such column or a blank value, or when the query
     * throws; such exceptions are logged, not rethrown.
     */
    private String queryColumn(Uri uri, String columnName) {
      try {
        Cursor cur = context.getContentResolver().query(uri,
            new String[] { columnName }, null, null, null);
        if (cur != null) {
          try {
            if (cur.getColumnCount() > 0 && cur.moveToFirst()) {
              String value = readColumn(cur, columnName);
              if (value != null) {
                return value;
              }
            }
          } finally {
            // Closed on every way out of the block, including the early return.
            cur.close();
          }
        }
      } catch (Exception e) {
        Log.e("JobExecutor", "Cannot query content provider", e);
      }
      return null;
    }

    /**
     * getColumnIndex returns -1 for an unknown column, which gives null. Any exception while
     * reading the value also gives null.
     */
    private String readColumn(Cursor cur, String columnName) {
      try {
        int columnIndex = cur.getColumnIndex(columnName);
        if (columnIndex >= 0) {
          String value = cur.getString(columnIndex);
          value = Strings.emptyToNull(Strings.nullToEmpty(value).trim());
          if (value != null) {
            return value;
          }
        }
      } catch (Exception e) {
        // ignore
      }
      return null;
    }
    
    /**
     * Compares the Uri content with the target file byte by byte through Guava. If the Uri fails
     * to open with FileNotFoundException, the method answers true, so the caller keeps the
     * existing file instead of copying. A target that cannot be opened still throws.
     */
    private boolean contentEquals(final Uri uri, final File target) throws IOException {
      // Set inside openStream, so the catch below can tell which of the two sides failed to open.
      final AtomicBoolean noInput = new AtomicBoolean();
      
      try {
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
              try {
                return context.getContentResolver().openInputStream(uri);
              } catch (FileNotFoundException e) {
                noInput.set(true);
                throw e;
              }
            }
          }.contentEquals(new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
              return new FileInputStream(target);
            }
          });
      } catch (FileNotFoundException e) {
        if (noInput.get()) {
          return true;  // source cannot be opened: keep the existing target
        }
        throw e;
      }
    }

    /**
     * Puts the job in LOCKED and flags a wrong password unless the message is empty or is one of
     * the two no-password messages. extractArchive uses "No password" when RAR reports a missing
     * password.
     */
    private static void lockJob(ExecutionThread thread, Job job, ArchiveException e) {
        job.setState(TaskState.LOCKED);
        String message = e.getMessage();
        job.setIncorrectPassword(!Strings.isNullOrEmpty(message) && !"No password".equals(message)
            && !"No password provided".equals(message)); 
        thread.updateJob();
    }

    /**
     * Tries each extractor until one succeeds and returns, passing targetFile, root, path,
     * nameList and resultList straight on to it. A CancellationException from any extractor
     * propagates at once.
     */
    private void extractArchive(
        File sourceFile, File targetFile, TaskHost display, String password,
        SelectionState root, String path, List<String> nameList, List<String> resultList) throws IOException {
      // The head bytes are read once and reused by every signature test below.
      final byte[] signature = ArchiveSignature.readHead(sourceFile);

      MultiException failures = null;

      // The formats are tried in order: B1, RAR, the 7-Zip opener, then the zip extractor. A
      // signature match makes that format final, so its failure is thrown. A match on the file
      // name only lets the next format be tried. failures collects the errors along the way.
      if (FileUtils.isB1File(sourceFile) || ArchiveSignature.isB1(signature)) {
        try {
          ArchiveExtractor archiveExtractor = new ArchiveExtractor(display);
          archiveExtractor.extract(sourceFile, password, targetFile, root, path, nameList, resultList);
          return;
        } catch (ArchiveException e) {
          // Password problems from the B1 extractor are passed up unchanged, so the callers can
          // hand them to lockJob.
          throw e;
        } catch (CancellationException e) {
          throw e;
        } catch (Exception e) {
          failures = new MultiException(e);
          if (ArchiveSignature.isB1(signature)) {
            throw failures;
          }
        }
      }

      if (FileUtils.isRarFile(sourceFile) || ArchiveSignature.isRar(signature)) {
        try {
          RarExtractor rarExtractor = new RarExtractor(display);
          rarExtractor.extractArchive(sourceFile, password, targetFile,
              root, path, nameList, resultList);
          return;
        } catch (ArchiveStateException e) {
          // RAR password states become an ArchiveException. A missing password gets the message
          // "No password", which lockJob treats as no wrong password; a bad password carries the
          // exception text, which lockJob treats as a wrong password.
          if (e.getState() == ZipErrorCode.MISSING_PASSWORD) {
            throw new ArchiveException("No password", e);
          } else if (e.getState() == ZipErrorCode.BAD_PASSWORD) {
            throw new ArchiveException(e.toString(), e);
          }
          // The first failure starts the MultiException, and later failures are added to it as
          // suppressed errors.
          if (failures == null) {
            failures = new MultiException(e);
          } else {
            failures.getSuppressedErrors().add(e);
          }
          if (ArchiveSignature.isRar(signature)) {
            throw failures;
          }
        } catch (CancellationException e) {
          throw e;
        } catch (Exception e) {
          if (failures == null) {
            failures = new MultiException(e);
          } else {
            failures.getSuppressedErrors().add(e);
          }
          if (ArchiveSignature.isRar(signature)) {
            throw failures;
          }
        }
      }

      // Reached when no earlier extractor succeeded; the 7-Zip opener is tried for every file that
      // gets this far.
      try {
        ArchiveOpener zipOpener = new ArchiveOpener(display);
        zipOpener.extract(sourceFile, targetFile, password, root, path, nameList, resultList);
        return;
      } catch (CancellationException e) {
        throw e;
      } catch (RuntimeException ex) {
        // A missing password is final. Other errors may still be retried by the zip fallback
        // below.
        if (ex instanceof ArchiveException && "No password".equals(ex.getMessage())) {
          throw ex;
        }

        Log.d(getClass().getSimpleName(), "Cannot read with 7zip", ex);
        // Without a zip name or a zip signature there is no fallback. An ArchiveException, or an
        // error with nothing collected before it, is thrown as is; otherwise it joins the
        // collected failures.
        if (!FileUtils.isZipFile(sourceFile) && !ArchiveSignature.isZip(signature)) {
          if (ex instanceof ArchiveException) {
            throw ex;
          }
          if (failures == null) {
            throw ex;
          }
          failures.getSuppressedErrors().add(ex);
          throw failures;
        }
        // else: do the fallback
        try {
          ZipExtractor zipExtractor = new ZipExtractor(display, password);
          zipExtractor.extract(sourceFile, targetFile, root, path, nameList, resultList);
          return;
        } catch (CancellationException e) {
          throw e;
        } catch (ArchiveException e) {
          throw e;
        } catch (RuntimeException e) {
          // When the zip extractor fails with a runtime error, an ArchiveException from the 7-Zip
          // opener takes priority, so a password problem still reaches lockJob. Otherwise both
          // errors are thrown together.
          if (ex instanceof ArchiveException) {
            throw ex;
          }
          if (failures == null) {
            throw new MultiException(ex, e);
          }
          failures.getSuppressedErrors().add(ex);
          failures.getSuppressedErrors().add(e);
          throw failures;
        }
      }
    }
    
    @Override
    public void visit(NetListTask job) {
    }
    
    /**
     * Wraps the {@code IOException} with the specified message if the exception
     * stack trace is not recognized.
     * 
     * @param e an exception, may be {@code null}
     * @param message the message to place after the error prefix
     * @return the wrapped exception, or {@code e} if it is already tracked
     */
    public IOException wrapException(IOException e, String message) {
      if (e != null) {
        // The full stack trace text is what ErrorMessages checks to decide whether the error is
        // already recognised.
        String error = DiagnosticInfo.getStackTrace(e);
        if (ErrorMessages.isTrackedError(error)) {
          // Already tracked
          return e;
        } else {
          // The message starts with NetworkSession.errorPrefix, and the original exception becomes
          // the cause.
          IOException modified = new IOException(NetworkSession.errorPrefix + message);
          modified.initCause(e);
          return modified;
        }
      } else {
        return new IOException(NetworkSession.errorPrefix + message);
      }
    }

    @Override
    public void visit(NetConnectTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      // The settings are loaded by task id, and the job shows their remote path and name before
      // connecting.
      NetworkSettings network = NetworkStore.load(context, job.getTaskId());
      job.setPath(network.getRemotePath());
      job.setSource(network.getName());
      job.setState(TaskState.RUNNING);
      thread.updateJob();
      
      // Reuses the session stored for this task id if there is one; otherwise a new session is
      // created.
      NetworkSession session = JobExecutor2.getSession(context, job, network);
      // On cancel, the listener clears the running flag and disconnects this session.
      thread.addCancelListener(new Runnable() {
        @Override
        public void run() {
          try {
            session.setRunningJob(false);
            session.disconnect();
          } catch (IOException e) {
            Log.e("Canceling connect job", e.getMessage());
          }
        }
      });
      // The flag is set only after the cancel listener is registered. The finally below clears it
      // again, including after an early return.
      session.setRunningJob(true);
      try {
        boolean result;
        try {
          result = session.connect();
        } catch (IOException e) {
          throw wrapException(e, "Cannot connect to remote server.");
        }
        // connect may report failure by returning false instead of throwing; both cases become an
        // IOException with the same message.
        if (!result) {
          throw wrapException(null, "Cannot connect to remote server.");
        }

        // Choosing the password: an anonymous network logs in with the pending message as read. A
        // network that does not ask for a password each time, or that saves it, uses the stored
        // password. Otherwise the pending message is used, then the job's password, and with
        // neither the job ends LOCKED without logging in.
        String password = thread.getPendingMessage();
        if (!network.isAnonymous()) {
          if (!network.isPasswordRequired() || network.isSave()) {
            password = network.getPassword();
            
          } else {
            if (Strings.isNullOrEmpty(password)) {
              password =  job.getPassword();
            }
            if (Strings.isNullOrEmpty(password)) {
              setLocked(thread, job);
              session.setRunningJob(false);
              return;
            }
          }
        }

        try {
          result = session.login(password);
        } catch (IOException e) {
          throw wrapException(e, "Not logged in (check your credentials).");
        }
        if (result) {
          if (!network.isAnonymous()) {
            // For a non-anonymous network, the password that worked is set on the session's
            // settings.
            session.getNetwork().setPassword(password);
          }
          thread.getPendingMessage();
          
          // Only a logged-in session is stored under the task id, which is where the other network
          // visits look it up.
          ExecutionState.getJobs().put(job.getTaskId(), session);
         
          // whether the configured default path exists
          boolean isDefaultPathExist = false;
          // whether the configured default path points to a file
          boolean isFile = false;
          String defPath = network.getRemotePath();
          // Example: "/data/docs/" gives the parent "/data/" and the name "docs"; "/a.txt" gives
          // "/" and "a.txt".
          String parentPath = parentPath(defPath);
          String name = baseName(defPath);
          
          // An empty path, or the separator alone, counts as an existing root. An error from
          // exists leaves the path counted as missing.
          if (!Strings.isNullOrEmpty(defPath) && !defPath.equals(File.separator)) {
            try {
              isDefaultPathExist = session.exists(parentPath, name);
              if (isDefaultPathExist) {
                isFile = session.isFile(parentPath, name);
              }
            } catch (IOException e) {
              e.printStackTrace();
            }
          } else {
            isDefaultPathExist = true;
          }
          
          // A missing default path is reset to the root in the store, in the session and on the
          // job. A path to a file is kept in the store, but the job opens its parent folder with
          // the file named on the job. An existing folder leaves the job path as it was loaded.
          if (!isDefaultPathExist) {
            network.setRemotePath(File.separator);
            NetworkStore.update(context, network);
            session.getNetwork().setRemotePath(File.separator);
            job.setPath(File.separator);
            
          } else if (isFile) {
            network.setRemotePath(defPath);
            NetworkStore.update(context, network);
            session.getNetwork().setRemotePath(defPath);
            job.setPath(parentPath);
            job.setFile(name);
          }

          job.setState(TaskState.COMPLETE);
          thread.updateJob();

        } else {
          throw wrapException(null, "Not logged in (check your credentials).");
        }
        
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        session.setRunningJob(false);
      }
    }

    /**
     * @param path an absolute or relative path name from which the ending element
     * is removed
     * @return the parent path, ending with a slash
     */
    public static String parentPath(String path) {
      // An empty or null path and "/" all give "/".
      if (Strings.isNullOrEmpty(path) || path.equals("/")) {
        return "/";
      }
      // ensure a trailing slash
      if (path.lastIndexOf("/") != path.length() - 1) {
        path += "/";
      }
    
      // Dropping the trailing slash, and then everything after the last slash that remains, leaves
      // the parent with its slash: "a/b" becomes "a/b/", then "a/b", then "a/". A name with no
      // slash, such as "x", gives an empty string.
      final String removeFile = path.substring(0, path.lastIndexOf("/"));
      return removeFile.substring(0, removeFile.lastIndexOf("/") + 1);
    }

    /**
     * @param path an absolute or relative path name
     * @return the last element of the path
     */
    public static String baseName(String path) {
      if (Strings.isNullOrEmpty(path) || path.equals("/")) {
        return "/";
      }
      // ensure a trailing slash
      if (path.lastIndexOf("/") != path.length() - 1) {
        path += "/";
      }
  
      // Example: "/a/b" becomes "/a/b/", then "/a/b", and the part after the last slash, "b", is
      // returned. A path with no slash comes back unchanged.
      final String removeFile = path.substring(0, path.lastIndexOf("/"));
      return removeFile.substring(removeFile.lastIndexOf("/") + 1,
          removeFile.length());
    }
    
    public static NetworkSession getSession(Context context,
        NetTask job, NetworkSettings network) {
      // Returns the session stored for the task id, or a new one from SessionFactory that is not
      // stored here; only a successful connect puts a session into the map.
      NetworkSession session = ExecutionState.getJobs()
          .get(job.getTaskId());
      if (session == null) {
        session = SessionFactory.createSession(ExecutionThread.currentJob(), context, network);
      }
      return session;
    }
    
    public static NetworkSession getSessionById(Context context, int id) {
      // The same lookup by a plain id; the settings are loaded only when no session is stored.
      NetworkSession session = ExecutionState.getJobs().get(id);
      if (session == null) {
        NetworkSettings network = NetworkStore.load(context, id);
        session = SessionFactory.createSession(ExecutionThread.currentJob(), context, network);
      }
      return session;
    }
    
    private static void setLocked(ExecutionThread thread, Job job) {
      job.setState(TaskState.LOCKED);
      thread.updateJob();
    }

    @Override
    public void visit(NetDisconnectTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      // No stored session means there is nothing to disconnect, so the job completes at once.
      NetworkSession session = ExecutionState.getJobs().get(job.getTaskId());
      if (session == null) {
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
    } else {
        session.setRunningJob(true);
        try {
          // Logout and disconnect are tried only when a network is available and the session
          // reports that it is connected. An IOException from isConnected counts as not connected.
          if (NetworkUtils.isNetworkAvailable(context)) {
            boolean isAvailable = false;
            try {
              isAvailable = session.isConnected();
            } catch (IOException e) {
              e.printStackTrace();
            }
            if (isAvailable) {
              session.logout();
              session.disconnect();
            }
          }
          // Once logout and disconnect have run or been skipped, the session leaves the map, so
          // later network visits no longer find it.
          ExecutionState.getJobs().remove(Integer.valueOf(job.getTaskId()));
          job.setState(TaskState.COMPLETE);
          thread.updateJob();
          
        } catch (IOException e) {
          session.setRunningJob(false);
          throw new RuntimeException(e);
        } finally {
          session.setRunningJob(false);
        }      
      }
    }

    @Override
    public void visit(NetCopyTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      // These visits use the session stored under this task id by a connect job.
      NetworkSession session = ExecutionState.getJobs()
          .get(job.getTaskId());
      try {
        session.setRunningJob(true);
        job.setState(TaskState.RUNNING);
        thread.updateJob();

        session.transferJob(job, thread);
        
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        session.setRunningJob(false);
      }
    }

    @Override
    public void visit(NetDeleteTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      NetworkSession session = ExecutionState.getJobs()
          .get(job.getTaskId());
      try {
        session.setRunningJob(true);
        job.setState(TaskState.RUNNING);
        thread.updateJob();
        
        session.deleteJob(job, thread);
        
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
        
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        session.setRunningJob(false);
      }
    }

    @Override
    public void visit(NetRenameTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      NetworkSession session = ExecutionState.getJobs()
          .get(job.getTaskId());
      try {
        session.setRunningJob(true);
        job.setState(TaskState.RUNNING);
        thread.updateJob();

        // A false result becomes an IOException with a message about the name, and the catch below
        // turns it into a RuntimeException.
        boolean result = session.rename(job.getPath(), job.getSource(), job.getTarget());
        if (!result) {
          throw wrapException(null, "File or directory name not allowed.");
        }
        
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
        
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        session.setRunningJob(false);
      }
    }

    @Override
    public void visit(NetCreateDirTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      NetworkSession session = ExecutionState.getJobs()
          .get(job.getTaskId());
      try {
        session.setRunningJob(true);
        job.setState(TaskState.RUNNING);
        thread.updateJob();
        
        String params = session.createDir(job.getPath(), job.getTarget());
        // The string returned by createDir replaces the job target.
        job.setTarget(params);
        
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
        
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        session.setRunningJob(false);
      }
    }

    @Override
    public void visit(NetGetLinkTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      NetworkSession session = ExecutionState.getJobs()
          .get(job.getTaskId());
      try {
        session.setRunningJob(true);
        job.setState(TaskState.RUNNING);
        thread.updateJob();
        
        String link = session.resolveSymlink(job.getPath());
        // The resolved link is handed back to the caller as the job target.
        job.setTarget(link);
        
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
        
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        session.setRunningJob(false);
      }
    }

    @Override
    public void visit(NetGetAccountNameTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      NetworkSettings network = NetworkStore.load(context, job.getTaskId());
      // Uses getSession, so this visit also works without a stored session by creating one from
      // the loaded settings.
      NetworkSession session = getSession(context, job, network);
      try {
        session.setRunningJob(true);
        job.setState(TaskState.RUNNING);
        thread.updateJob();
        
        String info = session.getAuthToken(job.getPath());
        job.setTarget(info);
        
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
        
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        session.setRunningJob(false);
      }
    }

    @Override
    public void visit(NetGetAccessTokenTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      NetworkSettings network = NetworkStore.load(context, job.getTaskId());
      NetworkSession session = getSession(context, job, network);
      try {
        session.setRunningJob(true);
        job.setState(TaskState.RUNNING);
        thread.updateJob();
        
        String key = session.getServerKey(job.getPath());
        job.setTarget(key);
        
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
        
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        session.setRunningJob(false);
      }
    }

    @Override
    public void visit(NetGetOpenTask job) {
      ExecutionThread thread = ExecutionThread.currentJob();
      NetworkSettings network = NetworkStore.load(context, job.getTaskId());
      NetworkSession session = getSession(context, job, network);
      try {
        // LocalHttpServer builds a URL for the job, told whether the session supports resume, and
        // that URL is handed back as the job source.
        LocalHttpServer http = LocalHttpServer.getInstance();
        session.setRunningJob(true);
        job.setState(TaskState.RUNNING);
        thread.updateJob();
        String url = http.prepareUrl(context, job, session.supportsResume());
        job.setSource(url);
        
        job.setState(TaskState.COMPLETE);
        thread.updateJob();
        
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        session.setRunningJob(false);
      }
    }
    
}
