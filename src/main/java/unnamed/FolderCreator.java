/*
 * Creates a folder with a unique name in the parent of the given path through the inherited
 * createFile and a NameTransformer. A path without a parent is returned untouched. The checkName
 * override accepts an existing folder and otherwise tries Java mkdir, then native mkdir when
 * NativeAccess allows it. Without native access it probes with createNewFile, so the error can say
 * whether only a file could be made there.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

import org.openintents.util.NativeAccess;

public class FolderCreator extends SafeFileCreator {
  
  private FolderCreator(File folder) throws IOException {
    super(folder, "subfolder");
  }

  public static File createUniqueFolder(File file, NameTransformer nameTransformer) throws IOException {
    File parent = file.getParentFile();
    return parent != null ?
        new FolderCreator(parent).createFile(file.getName(), nameTransformer) : file;
  }
  
  @Override
  protected void checkName(String name) throws IOException {
    File targetFile = new File(folder, name);
    // falls back to native mkdir when the Java API cannot create the folder
    if (!targetFile.isDirectory() && !FileUtils.createFolder(targetFile)) {
        // A file or other non-folder object already occupies the name.
        if (targetFile.exists()) {
            throw new IOException("Cannot create folder instead of file: " + targetFile);
        } else if (NativeAccess.isAvailable()) {
            NativeAccess.mkdir(targetFile.getPath());
            MediaScanner.scanFile(targetFile);
        } else {
            // If createNewFile succeeds, the location takes files but not folders, so the stray
            // file is removed before the error is thrown.
            boolean fileCreated = FileUtils.createFile(targetFile);
            if (fileCreated) {
                if (targetFile.isFile()) {
                    FileUtils.deleteIfPossible(targetFile);
                    throw new IOException("Cannot create folder but a file: " + targetFile);
                } else {
                    throw new IOException("Cannot create folder/file but createNewFile() returned true: " + targetFile);
                }
            } else {
                throw new IOException("Cannot create folder: " + targetFile);
            }
        }
    }
  }
}
