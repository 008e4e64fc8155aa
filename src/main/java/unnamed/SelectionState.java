/*
 * Holds one file-system entry together with a mutable name and selected flag.
 */
package unnamed;

public class SelectionState {

   public final FileSystemEntry root;
   public String name;
   public boolean selected;

   public SelectionState(FileSystemEntry root) {
      this.root = root;
   }
}
