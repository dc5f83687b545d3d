package com.fenbetia;

/** Holds the scheduler tasks the adapters share. */
interface WifiAdapter {
    /** A task an adapter posts to the {@link Scheduler}: running it runs {@link #checkedRun()}. */
    abstract class StoppingRunnable implements Runnable {
        final CellAdapter parent;

        StoppingRunnable(CellAdapter parent) {
            this.parent = parent;
        }

        public abstract void checkedRun();

        @Override
        public void run() {
            checkedRun();
        }
    }
}
