package unnamed;

import android.content.Context;

/**
 * Creates a session for the network type and sub type of the given settings,
 * or null when no session fits.
 */
public class SessionFactory {

   /**
    * Returns null for types other than 2, 3, 4, 5 and 7, and for unknown sub types of type 5.
    */
   public static NetworkSession createSession(ExecutionThread thread,
     Context context, NetworkSettings network) {
      switch (network.getType()) {
      case 2:
         switch (network.getSubType()) {
         case 0:
            return new FtpSession(thread, context, network);
         case 1:
            return new FtpSession(thread, context, network);
         }
         // other sub types fall back to the same session as type 7
         break;
      case 3: return new NetworkFileSystem(thread, context, network);
      case 4: return new SmbFileSystem(thread, context, network);
      case 5:
         switch (network.getSubType()) {
         case 0:
            return new DropboxFileSystem(
              thread, context, network);
         case 1:
            return new GoogleDriveFileSystem(
              thread, context, network);
         case 2:
            return new LiveFileProvider(thread, context,
              network);
         case 3:
            return new BoxNetwork(thread, context, network);
         case 4:
            return new FourSharedNetwork(thread, context,
              network);
         }
         return null;
      case 7:
         break;
      default:
         return null;
      }
      // Reached by type 7 and by type 2 sub types other than 0 and 1.
      return new SftpFileSystem(thread, context, network);
   }

}
