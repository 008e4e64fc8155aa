/*
 * Network job holding a path, source, file and password. All four strings start as "", so their
 * getters return "" rather than null until a caller sets null explicitly.
 */
package unnamed;

import com.google.common.base.Strings;
import java.io.File;

public class NetConnectTask extends NetTask{

    private String path;
    private String source;
    private String file;
    private String password;

    public NetConnectTask() {
        super(false);
        path = "";
        source = "";
        file = "";
        password = "";
    }

    @Override
    public void accept(ActionVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Has a side effect. A null or empty path is replaced by File.separator and kept, so after
     * setPath(null) or setPath(""), getPath stores and returns "/" on Android.
     */
    public String getPath() {
        if (Strings.isNullOrEmpty(path)) {
            path = File.separator;
        }
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
