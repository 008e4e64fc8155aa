/*
 * Double-dispatch target for jobs. A job's accept calls visit(this), and the compiler picks the
 * overload for that concrete type, so no instanceof checks are needed. There is no overload taking
 * plain Job, so a new job class needs a new overload here, and every implementor must then supply
 * it.
 */
package unnamed;

public interface ActionVisitor {

    void visit(CompressJob action);

    void visit(CopyJob action);

    void visit(DeleteJob action);

    void visit(DownloadJob action);

    void visit(ExtractJob action);

    void visit(ListTask action);

    void visit(MoveTask action);

    void visit(MultiExtractTask action);

    void visit(NetConnectTask action);

    void visit(NetCopyTask action);

    void visit(NetCreateDirTask action);

    void visit(NetDeleteTask action);

    void visit(NetDisconnectTask action);

    void visit(NetGetAccessTokenTask action);

    void visit(NetGetAccountNameTask action);

    void visit(NetGetLinkTask action);

    void visit(NetListTask action);

    void visit(NetGetOpenTask action);

    void visit(NetRenameTask action);
}
