/*
 * Turns a kind of job into a new Job object. Each constant overrides createAction with its own
 * `new` expression, so callers pick a constant, get a fresh job, and fill in its fields through
 * that job's setters. Every class built here has a matching overload in ActionVisitor, so the
 * returned job can be routed through accept.
 */
package unnamed;

/**
 * Names do not always match class suffixes (MOVE builds MoveTask, COPY builds CopyJob), so look up
 * the constant's body rather than assuming a class name.
 */
public enum ActionType {

    COPY {
        @Override
        public Job createAction() {
            return new CopyJob();
        }
    },
    MOVE {
        @Override
        public Job createAction() {
            return new MoveTask();
        }
    },
    DELETE {
        @Override
        public Job createAction() {
            return new DeleteJob();
        }
    },
    COMPRESS {
        @Override
        public Job createAction() {
            return new CompressJob();
        }
    },
    EXTRACT {
        @Override
        public Job createAction() {
            return new ExtractJob();
        }
    },
    MULTI_EXTRACT {
        @Override
        public Job createAction() {
            return new MultiExtractTask();
        }
    },
    LIST {
        @Override
        public Job createAction() {
            return new ListTask();
        }
    },
    DOWNLOAD {
        @Override
        public Job createAction() {
            return new DownloadJob();
        }
    },
    NET_LIST {
        @Override
        public Job createAction() {
            return new NetListTask();
        }
    },
    NET_CONNECT {
        @Override
        public Job createAction() {
            return new NetConnectTask();
        }
    },
    NET_DISCONNECT {
        @Override
        public Job createAction() {
            return new NetDisconnectTask();
        }
    },
    NET_COPY {
        @Override
        public Job createAction() {
            return new NetCopyTask();
        }
    },
    NET_DELETE {
        @Override
        public Job createAction() {
            return new NetDeleteTask();
        }
    },
    NET_RENAME {
        @Override
        public Job createAction() {
            return new NetRenameTask();
        }
    },
    NET_CREATE_DIR {
        @Override
        public Job createAction() {
            return new NetCreateDirTask();
        }
    },
    NET_GET_LINK {
        @Override
        public Job createAction() {
            return new NetGetLinkTask();
        }
    },
    NET_GET_ACCESS_TOKEN {
        @Override
        public Job createAction() {
            return new NetGetAccessTokenTask();
        }
    },
    NET_GET_ACCOUNT_NAME {
        @Override
        public Job createAction() {
            return new NetGetAccountNameTask();
        }
    },
    NET_GET_OPEN {
        @Override
        public Job createAction() {
            return new NetGetOpenTask();
        }
    };

    /**
     * Runs `new` on every call, so two calls never share a job. The fields start as the
     * no-argument constructor leaves them, for example empty strings in NetConnectTask and a null
     * path in ListTask.
     */
    public abstract Job createAction();
}
