package unnamed;

/**
 * Receives the commands a client sends to the execution service, one method per command.
 */
public interface ExecutionListener {
    void addClient(RegisterClientCommand command);

    void removeClient(UnregisterClientCommand command);

    void addJob(EnqueueJobCommand command);

    void cancelJob(CancelJobCommand command);

    void setJobMessage(SetJobMessageCommand command);
}
