/*
 * Adapts FileManagerActivity.uniqueFile to NameTransformer, returning only the name of the file it
 * picks; one shared instance.
 */
package unnamed;

import java.io.File;

import org.openintents.filemanager.FileManagerActivity;

public class FileManagerNameResolver implements NameTransformer {
    public static final FileManagerNameResolver INSTANCE = new FileManagerNameResolver();

    private FileManagerNameResolver() {
    }

    @Override
    public String transformName(File file, String name) {
        return FileManagerActivity.uniqueFile(file, name).getName();
    }

}
