/*
 * Creates a file with a unique name in the parent folder of the given path, by passing the name
 * and a NameTransformer to the inherited createFile. Its checkName override deletes a regular file
 * already at that name and then creates an empty one. Guava's checkState throws
 * IllegalStateException when a folder or other object blocks creation.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;

public class FileCreator extends SafeFileCreator {

  private FileCreator(File folder) throws IOException {
    super(folder, "file");
  }
  
  public static File createUniqueFile(File file, NameTransformer nameTransformer) throws IOException {
    return new FileCreator(file.getParentFile()).createFile(file.getName(), nameTransformer);
  }

  @Override
  protected void checkName(String name) throws IOException {
    File targetFile = new File(folder, name);
    if (targetFile.isFile()) {
      FileUtils.deleteFile(targetFile);
    }
    Preconditions.checkState(FileUtils.createFile(targetFile),
        "Cannot create file: folder or other object already exists: %s", targetFile);
  }
}
