/*
 * Declares the contract shared by ad managers. Callers request a show or a preload by placement
 * name. Progress comes back as StatusChange values, which are handed to each ActivityListener that
 * was added.
 */
package com.nordanix.plugins.aads;

/**
 * Shows and preloads ads by placement and reports each placement's progress to its listeners.
 */
public interface PlacementManager {

    enum Status {
        PRELOADED,
        STARTED,
        FINISHED,
        FAILED
    }

    interface ActivityListener {
        void onPlacementStatusChanged(StatusChange change);
    }

    /**
     * The source is the object that reported the change, for example an AdInterstitialWrapper, so
     * one listener can tell several sources apart.
     */
    class StatusChange {
        public final Object source;
        public final String placement;
        public final Status status;
        public final Throwable error;

        public StatusChange(Object source, String placement, Status status) {
            this(source, placement, status, null);
        }

        /**
         * A failure is built from its error alone. Status is fixed at FAILED here, while the other
         * public constructor leaves error null.
         */
        public StatusChange(Object source, String placement, Throwable error) {
            this(source, placement, Status.FAILED, error);
        }

        private StatusChange(Object source, String placement, Status status, Throwable error) {
            this.source = source;
            this.placement = placement;
            this.status = status;
            this.error = error;
        }
    }

    void show(String placement);

    void preload(String placement);

    void addActivityListener(ActivityListener listener);

    void removeActivityListener(ActivityListener listener);
}
