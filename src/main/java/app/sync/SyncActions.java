package app.sync;

import coroutine.ContinuationHandle;

public interface SyncActions {
    Object fullSync(boolean bool, ContinuationHandle d);

    Object uploadAction(String str, boolean bool, ContinuationHandle d);

    Object deleteAction(String str, boolean bool, ContinuationHandle d);

    /**
     * Static bridges that fill in default arguments for SyncActions calls; bit i of the mask marks
     * parameter i as omitted.
     */
    public static abstract class DefaultBridges {
        /**
         * A non-null obj means a super call with defaults, which these bridges reject. Mask bit 2
         * stands for the boolean, the second parameter, e.g. mask 2 turns bool into false.
         */
        public static Object deleteActionWithDefaults(SyncActions action, String str, boolean bool, ContinuationHandle d, int i, Object obj) {
            if (obj != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this " +
                                                                "target, function: " + "deleteAction");
            else {
                if ((i & 2) != 0)
                    bool = false;
                return action.deleteAction(str, bool, d);
            }
        }

        /**
         * For fullSync the boolean is the first parameter, so bit 1 selects its default of false.
         */
        public static Object fullSyncWithDefaults(SyncActions action, boolean bool, ContinuationHandle d, int i, Object obj) {
            if (obj != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this " +
                                                                "target, function: " + "fullSync");
            else {
                if ((i & 1) != 0)
                    bool = false;
                return action.fullSync(bool, d);
            }
        }

        /**
         * Same rule as deleteAction: bit 2 resets bool to false before delegating.
         */
        public static Object uploadActionWithDefaults(SyncActions action, String str, boolean bool, ContinuationHandle d, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this " +
                                                                "target, function: " + "uploadAction");
            } else {
                if ((i & 2) != 0)
                    bool = false;
                return action.uploadAction(str, bool, d);
            }
        }
    }
}
