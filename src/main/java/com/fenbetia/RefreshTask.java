package com.fenbetia;

/** Starts an adapter's listening, on the scheduler's thread. */
final class RefreshTask implements Runnable {
    private final TelephonyCellAdapter adapter;

    RefreshTask(TelephonyCellAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.startListening();
    }
}
