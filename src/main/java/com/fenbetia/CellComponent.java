package com.fenbetia;

/**
 * Base of the cell components: tells its listener when new cells can be
 * pulled with {@link CellAdapter#updateCells(java.util.List)}.
 */
public abstract class CellComponent {
    /** Opaque flag, toggled by {@link TelephonyCellAdapter} while {@link CellRecord#flag} is set. */
    static boolean flag;

    /** The cell components' logger. */
    static final Logger Log = Logger.getLogger(CellComponent.class);

    private Runnable updateListener;

    public void setUpdateListener(Runnable updateListener) {
        this.updateListener = updateListener;
    }

    /** Tells the listener that new cells can be pulled. */
    protected void notifyUpdate() {
        if (updateListener != null) {
            updateListener.run();
        }
    }
}
