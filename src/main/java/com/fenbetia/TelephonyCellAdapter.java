package com.fenbetia;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * The <strong>android</strong> generic cell monitoring support.
 * <p>
 * This is an abstract class implementing the bulk of the <i>Telephony</i>
 * based API; the derived classes provide the {@link PhoneStateListener} and
 * the cell refresh.
 */
public abstract class TelephonyCellAdapter extends CellAdapter {
    // required security level: android.Manifest.permission.ACCESS_COARSE_LOCATION
    // we're using the getMccMnc getCellLocation getNetworkType

    private static final String[] strings = new String[] { decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")),
            decrypt(toCharBuffer("")) };

    /** A reflected {@link CdmaCellLocation} field, null if not available. */
    private static final Field gsmLocationField;

    static {
        final Logger logger = Logger.getLogger(TelephonyCellAdapter.class);
        Field f = null;
        try {
            f = CdmaCellLocation.class.getField(decrypt(toCharBuffer("")));
            if (logger.isDebugEnabled()) {
                logger.debug(decrypt(toCharBuffer("")));
            }
        } catch (Throwable t) {
            if (logger.isDebugEnabled()) {
                logger.debug(decrypt(toCharBuffer("")),
                        t);
            }
        }
        gsmLocationField = f;
    }

    /** The Android telephony side facility, read only. */
    protected final TelephonyManager telephony;

    /** The Android context this {@link CellAdapter} is associated with. */
    protected final Context context;

    /** A shorthand for this class logger. */
    protected final Logger logger = Logger.getLogger(getClass());

    /** If true a refresh is pending. */
    // WARNING : access this under synch.
    private boolean refreshPending;

    /** Listener constructed when the cells are monitored. */
    private PhoneStateListener listener = null;

    public TelephonyCellAdapter(ServiceParams params) {
        boolean flag = CellRecord.flag;
        context = ((AndroidParams) params).getContext();
        telephony = (TelephonyManager) context.getSystemService(strings[6]);
        if (telephony == null) {
            throw new CellException(strings[7]);
        }
        logger.debug(strings[5]
                + telephony.getPhoneType());
        if (flag) {
            CellComponent.flag = !CellComponent.flag;
        }
    }

    /**
     * Provides the {@link PhoneStateListener} to register and the flags it
     * listens with.
     * 
     * @return the {@link PhoneStateListener} and the associated listen flags
     *         word stuffed into a {@link Pair}.
     */
    protected abstract Pair<PhoneStateListener, Integer> listenerFlags();

    /**
     * Goes and refreshes the cell list from {@link #telephony}.
     */
    protected abstract void refreshCells();

    protected static void insertSorted(Cell toInsert, Collection<Cell> into) {
        if (into != null && toInsert != null) {
            CellCollections.insertSorted(into, toInsert, Cell.CELL_COMPARATOR);
        }
    }

    /**
     * Sets up the listening process of the {@link #telephony}: the
     * {@link PhoneStateListener} from {@link #listenerFlags()} is registered
     * and radio type monitoring is started.
     */
    final synchronized void startListening() {
        Pair<PhoneStateListener, Integer> listenerInfo = listenerFlags();
        // keep the listener for stopping...
        this.listener = listenerInfo.first;
        // the listen flags must not be empty
        assert listenerInfo.second != 0;
        // turn on the plumbing and start listening for cells
        telephony.listen(listenerInfo.first, listenerInfo.second);
        // start a telephony probe for radio changes...
        RadioTypes.startMonitoring(context, telephony);
    }

    /**
     * This is a small utility to convert the supplied {@link CellLocation} to
     * {@link GsmCellLocation}.
     * 
     * @param gsmLocation the location to convert, if null the current cell
     *        location is fetched
     * @return the converted {@link GsmCellLocation} if it is such, null
     *         otherwise
     */
    protected GsmCellLocation toGsmLocation(CellLocation gsmLocation) {
        GsmCellLocation rv;

        if (gsmLocationField != null && RadioTypes.isWcdma(telephony.getNetworkType())) {
            final CellLocation cl = gsmLocation == null ? telephony.getCellLocation() : gsmLocation;
            // only CDMA locations are converted
            if (cl instanceof CdmaCellLocation) {
                try {
                    rv = (GsmCellLocation) gsmLocationField.get((CdmaCellLocation) cl);
                } catch (Throwable th) {
                    logger.debug(strings[13],
                            th);
                    rv = null;
                }
            } else {
                rv = null;
            }
        } else {
            rv = null;
        }
        return rv;
    }

    /**
     * Uses the simple {@link CellLocation} data plus the network type to choose
     * the appropriate {@link CellRecord} treatment.
     * 
     * @param mcc the MCC part of the cell tower ID
     * @param mnc the MNC part of the cell tower ID
     * @param cl the actual {@link GsmCellLocation} of the cell
     * @param networkType the radio type at the <em>transceiver</em> side
     *        supplied by the O/S
     * @return a proper {@link CellRecord} implementation, <code>null</code> if
     *         it can't be deduced by the implementation
     */
    protected CellRecord createCell(int mcc, int mnc, GsmCellLocation cl, int networkType) {
        return RadioTypes.isWcdma(networkType) ? WcdmaCellFactory.create(mcc, mnc, cl.getCid(),
                cl.getLac()) : RadioTypes.isGsm(networkType) ? CellId.create(mcc, mnc,
                cl.getCid(), cl.getLac()) : RadioTypes.isCdma(networkType) ? PackedId.create(
                mcc, mnc, cl.getLac(), cl.getCid()) : null;
    }

    /**
     * Here we collect the MCC/MNC from the {@link #telephony} facility.
     * 
     * @return the MCC/MNC {@link Pair}, null if it can't be extracted
     */
    protected Pair<Integer, Integer> getMccMnc() {
        // what to give back at the end of the day...
        Pair<Integer, Integer> result = null;
        // try extracting the origin cell's MNC/MCC -- check bounds first
        final String oper = telephony.getNetworkOperator();
        if (oper.length() < 4) {
            if (logger.isDebugEnabled()) {
                logger.debug(strings[10]
                        + oper);
            }
        } else {
            final int mcc, mnc;
            // extract the cell's metadata
            try {
                mcc = Integer.valueOf(oper.substring(0, 3));
                mnc = Integer.valueOf(oper.substring(3));
            } catch (NumberFormatException nfe) {
                logger.error(strings[12]
                        + oper, nfe);
                return null;
            }
            if (logger.isDebugEnabled()) {
                logger.debug(strings[9]
                        + mcc + strings[11] + mnc);
            }
            // an all zero MCC/MNC is not accepted
            if (mcc == 0 && mnc == 0) {
                logger.debug(strings[8]);
            } else {
                // produce the result
                result = Pair.of(mcc, mnc);
            }
        }
        return result;
    }

    /**
     * This is based on the state of {@link #listener}.
     * 
     * @return true while a {@link #listener} is registered
     */
    protected synchronized boolean isListening() {
        return this.listener != null;
    }

    /**
     * Triggers a refresh of the cells when the phone reports being out of
     * service or powered off.
     * 
     * @param state the {@link ServiceState} report to act upon
     */
    protected void onServiceStateChanged(ServiceState state) {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug(strings[2]
                        + state + "");
            }
            switch (state.getState()) {
                case ServiceState.STATE_OUT_OF_SERVICE:
                case ServiceState.STATE_POWER_OFF:
                    logger.debug(strings[0]);
                    refreshCells();
                    break;
                default:
            }
        } catch (Throwable unexpected) {
            logger.error(strings[1],
                    unexpected);
        }
    }

    /**
     * Notifies the update if a refresh is pending or if forced, then clears
     * the pending refresh.
     * 
     * @param force notify even if no refresh is pending
     */
    protected synchronized void flushRefresh(boolean force) {
        if (refreshPending || force) {
            notifyUpdate();
        }
        refreshPending = false;
    }

    /**
     * Checks the cell for values that are considered to be parametrization
     * errors: CID and LAC both 0, or a CID/LAC of -1.
     * 
     * @param gci the cell to check
     * @param networkType the radio type (see
     *        {@link TelephonyManager#NETWORK_TYPE_UMTS} and others)
     * @return if true a non-valid cell was supplied for processing...
     */
    protected boolean isValidLocation(GsmCellLocation gci, int networkType) {
        boolean rv = true;
        // zero initialized cells are reported as non-valid
        if (gci.getCid() != 0 || gci.getLac() != 0) {
            if (RadioTypes.isWcdma(networkType)) {
                if (gci.getCid() != -1) {
                    rv = false;
                }
            } else if (RadioTypes.isGsm(networkType)
                    || RadioTypes.isCdma(networkType)) {
                // -1 is the default for all the missing cell data
                rv = gci.getCid() == -1 || gci.getLac() == -1;
            } else {
                // unknown network type, just log it
                logger.debug(strings[3]
                        + networkType);
            }
        }

        return rv;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized boolean setEnabled(boolean enabled) {
        RadioTypes.refresh();
        // mark for a refresh
        refreshPending = enabled;
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void start() throws CellException {
        if (!isListening()) {
            // the activation runs on the scheduler, waiting up to 5 seconds
            try {
                Scheduler.submit(new RefreshTask(this)).get(5L, TimeUnit.SECONDS);
            } catch (InterruptedException consumed) {
                ; // keep calm
            } catch (Throwable t) {
                throw new CellException("", t);
            }
        }
    }

    /**
     * Stops the radio type monitoring and unregisters the cell listener.
     */
    @Override
    public synchronized void stop() {
        if (isListening()) {
            // stop an eventual telephony probe for radio changes...
            RadioTypes.stopMonitoring(context, telephony);
            // remove the cell listener bound
            telephony.listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getName() {
        return strings[4];
    }

    /** Don't override this directly, use {@link #getName()} */
    @Override
    public String toString() {
        return getName();
    }

    private static String decrypt(char[] chars) {
        int i = 0;
        while (chars.length > i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (key ^ chars[i]);
            i++;
        }
        return new String(chars).intern();
    }

    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length != 1) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x32;
        return chars;
    }
}
