package com.fenbetia;

import java.util.List;

/**
 * The cell adapter wraps an O/S specific way of getting cell data.
 */
public abstract class CellAdapter extends CellComponent {
    private static final String strings = decrypt("");

    /** A non-valid cell adapter used for control paths */
    public static final CellAdapter NULL_CELL_ADAPTER = new NullCellAdapter();

    /**
     * If non-null the global {@link CellAdapter} override.
     */
    private static CellAdapter delegate = null;

    /**
     * Overriding the delegate is not supported: this call always fires an
     * {@link UnsupportedOperationException}.
     * 
     * @param delegate the override delegate
     */
    public static void setDelegate(CellAdapter delegate) {
        throw new UnsupportedOperationException(strings);
    }

    /**
     * Creates a {@link CellAdapter} on the running O/S. Uses the override
     * delegate if one is set, the {@link DefaultCellAdapter} otherwise.
     */
    public static CellAdapter create(ServiceParams params) throws CellException {
        return delegate == null ? DefaultCellAdapter.newInstance(params) : delegate.createDelegate(params);
    }

    /**
     * Creates the {@link CellAdapter} for the given params when this adapter
     * is the override delegate.
     * 
     * @param params
     * @return
     * @throws CellException
     */
    protected abstract CellAdapter createDelegate(ServiceParams params) throws CellException;

    /**
     * Updates the list of cells.
     * 
     * @param newCells list of new cells
     */
    public abstract void updateCells(List<Cell> newCells);

    /**
     * Sets whether monitoring of neighbor cells is enabled.
     * 
     * @param enabled whether to enable neighbor monitoring.
     * 
     * @return <code>true</code> when status is pre-processed and subsequently
     *         this {@link CellAdapter} should fire system wide amenity updates.
     */
    public abstract boolean setEnabled(boolean enabled);

    /**
     * Starts cell monitoring.
     * 
     * @throws CellException if cell monitoring cannot be started.
     */
    public abstract void start() throws CellException;

    /**
     * Stops cell monitoring.
     */
    public abstract void stop();

    /**
     * Returns this safe, guaranteed non-null short debug human readable Name of
     * this Cell Adapter version.
     * 
     * @return this safe, guaranteed non-null short debug human readable Name of
     *         this Cell Adapter version.
     */
    public abstract String getName();

    private static String decrypt(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (chars.length > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        }
        return new String(chars).intern();
    }
}
