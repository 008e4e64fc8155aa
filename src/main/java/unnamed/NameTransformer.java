/*
 * Maps a proposed name in a folder to another name for createUniqueFile and createUniqueFolder.
 */
package unnamed;

import java.io.File;

public interface NameTransformer {
    
    String transformName(File folder, String name);
    
}
