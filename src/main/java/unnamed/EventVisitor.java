package unnamed;

/**
 * Receives the execution events, one overload per Event type.
 */
public interface EventVisitor {
    void visit(JobStartEvent event);

    void visit(PathEvent event);

    void visit(ProgressEvent event);
}
