package unnamed;

/**
 * Common base of the 4shared API model objects (FileItem, FolderItem, Share), so a listing can
 * hand either kind to FourSharedNetwork.toNetworkFile.
 */
public abstract class ApiItem {
}
