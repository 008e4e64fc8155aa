package unnamed;

/**
 * The commands a client can send to the execution service. A Message's what is the ordinal of
 * its command, so the declaration order is the wire contract between JobExecutor and
 * ExecutionService: new constants go at the end.
 */
public enum JobType {
    REGISTER_CLIENT {
        @Override
        public JobTask createTask() {
            return new RegisterClientCommand();
        }
    },
    UNREGISTER_CLIENT {
        @Override
        public JobTask createTask() {
            return new UnregisterClientCommand();
        }
    },
    ENQUEUE_JOB {
        @Override
        public JobTask createTask() {
            return new EnqueueJobCommand();
        }
    },
    CANCEL_JOB {
        @Override
        public JobTask createTask() {
            return new CancelJobCommand();
        }
    },
    SET_JOB_MESSAGE {
        @Override
        public JobTask createTask() {
            return new SetJobMessageCommand();
        }
    };

    /**
     * Returns a new command each call.
     */
    public abstract JobTask createTask();
}
