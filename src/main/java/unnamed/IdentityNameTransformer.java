/*
 * A shared NameTransformer that returns every name unchanged and ignores the folder; the private
 * constructor leaves INSTANCE as the only object.
 */
package unnamed;

import java.io.File;

public class IdentityNameTransformer implements NameTransformer {
    public final static IdentityNameTransformer INSTANCE = new IdentityNameTransformer();

    private IdentityNameTransformer() {
        // singleton
    }

    @Override
    public String transformName(File folder, String name) {
        return name;
    }
}
