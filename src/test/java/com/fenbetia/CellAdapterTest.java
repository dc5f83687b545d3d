package com.fenbetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The cell adapter (CellAdapter, TelephonyCellAdapter, GsmCellAdapter) on Robolectric's TelephonyManager. */
@RunWith(RobolectricTestRunner.class)
public class CellAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    // The adapter asks for the service by a hidden name, empty in this tree: this context answers it.
    private final Context context = new ContextWrapper(app) {
        @Override
        public Object getSystemService(String name) {
            return super.getSystemService(name.isEmpty() ? TELEPHONY_SERVICE : name);
        }
    };
    private int updates;

    @Before
    public void setUp() {
        shadowOf(tm).setNetworkOperator("310260");
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        shadowOf(tm).setCellLocation(gsm(1234, 5678));
    }

    private static GsmCellLocation gsm(int lac, int cid) {
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(lac, cid);
        return location;
    }

    private static SignalStrength gsmSignal(int dbm) {
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(),
                new CellSignalStrengthNr());
    }

    /** Runs the scheduler's thread for ms of the clock. */
    private static void idle(long ms) {
        shadowOf(Scheduler.handler.getLooper()).idleFor(Duration.ofMillis(ms));
    }

    private GsmCellAdapter created() {
        GsmCellAdapter adapter = (GsmCellAdapter) CellAdapter.create(new AndroidParams(context));
        adapter.setUpdateListener(() -> updates++);
        return adapter;
    }

    /** A started adapter that has handled the first cell location. */
    private GsmCellAdapter started() {
        GsmCellAdapter adapter = created();
        adapter.start();
        idle(1000);
        return adapter;
    }

    private static List<String> pull(CellAdapter adapter) {
        List<Cell> out = new ArrayList<>();
        adapter.updateCells(out);
        List<String> cells = new ArrayList<>();
        for (Cell cell : out) {
            cells.add(cell.toString());
        }
        return cells;
    }

    @Test
    public void createMakesTheTelephonyAdapter() {
        assertTrue(CellAdapter.create(new AndroidParams(context)) instanceof GsmCellAdapter);
        // the application's context has no service by the empty name
        assertThrows(CellException.class, () -> CellAdapter.create(new AndroidParams(app)));
        assertThrows(UnsupportedOperationException.class, () -> CellAdapter.setDelegate(null));
    }

    @Test
    public void startListensUntilStop() {
        GsmCellAdapter adapter = started();
        assertTrue(adapter.isListening());
        assertEquals(1, updates);
        adapter.stop();
        assertFalse(adapter.isListening());
        shadowOf(tm).setCellLocation(gsm(1234, 5679));
        idle(1000);
        assertEquals(1, updates);
    }

    @Test
    public void aChangeOfServingCellReachesUpdateCellsOnce() {
        GsmCellAdapter adapter = started();
        assertEquals(Arrays.asList("310/260/1234/5678@-113dBm"), pull(adapter));
        shadowOf(tm).setCellLocation(gsm(1234, 5679));
        // a new cell location waits its latency
        idle(999);
        assertEquals(1, updates);
        idle(1);
        assertEquals(2, updates);
        assertEquals(Arrays.asList("310/260/1234/5679@-113dBm", "310/260/1234/5678@-113dBm"), pull(adapter));
    }

    @Test
    public void aSignalSetsTheServingCellsRssi() {
        GsmCellAdapter adapter = started();
        shadowOf(tm).setSignalStrength(gsmSignal(-89));
        assertEquals(Arrays.asList("310/260/1234/5678@-89dBm"), pull(adapter));
    }

    @Test
    public void aSignalAfterAQuietSpellWaits() {
        GsmCellAdapter adapter = started();
        idle(30000);
        shadowOf(tm).setSignalStrength(gsmSignal(-89));
        assertEquals(Arrays.asList("310/260/1234/5678@-113dBm"), pull(adapter));
        idle(2000);
        assertEquals(Arrays.asList("310/260/1234/5678@-89dBm"), pull(adapter));
    }

    @Test
    public void anUnknownGsmSignalTakesTheFallbackMethodsValue() throws Exception {
        // the fallback is looked up by a hidden name, empty in this tree: the test gives one
        Field fallback = GsmCellAdapter.class.getDeclaredField("fallbackSignalMethod");
        fallback.setAccessible(true);
        fallback.set(null, SignalStrength.class.getMethod("getDbm"));
        try {
            GsmCellAdapter adapter = started();
            shadowOf(tm).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                    new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                    new CellSignalStrengthLte(-70, -95, -10, 10, 5, 0), new CellSignalStrengthNr()));
            assertEquals(Arrays.asList("310/260/1234/5678@-95dBm"), pull(adapter));
        } finally {
            fallback.set(null, null);
        }
    }

    /** The real getNeighboringCellInfo gives nothing here: this shadow gives the test's neighbours. */
    @Implements(TelephonyManager.class)
    public static class NeighborShadow extends ShadowTelephonyManager {
        static List<NeighboringCellInfo> neighbors;

        @Implementation
        protected List<NeighboringCellInfo> getNeighboringCellInfo() {
            return neighbors;
        }
    }

    @Test
    @Config(shadows = NeighborShadow.class)
    public void gsmNeighboursWithASignalAreCells() {
        NeighborShadow.neighbors = Arrays.asList(
                new NeighboringCellInfo(10, "04d21000", TelephonyManager.NETWORK_TYPE_EDGE),
                new NeighboringCellInfo(99, "04d21001", TelephonyManager.NETWORK_TYPE_EDGE),
                new NeighboringCellInfo(10, "04d21002", TelephonyManager.NETWORK_TYPE_UMTS));
        GsmCellAdapter adapter = started();
        assertEquals(Arrays.asList("310/260/1234/5678@-113dBm", "310/260/1234/4096@-93dBm"), pull(adapter));
    }

    @Test
    public void mccMncComeFromTheOperator() {
        GsmCellAdapter adapter = created();
        Pair<Integer, Integer> mccMnc = adapter.getMccMnc();
        assertEquals(Arrays.asList(310, 260), Arrays.asList(mccMnc.first, mccMnc.second));
        shadowOf(tm).setNetworkOperator("00000");
        assertNull(adapter.getMccMnc());
        shadowOf(tm).setNetworkOperator("310");
        assertNull(adapter.getMccMnc());
    }

    @Test
    public void createCellMakesTheIdOfTheRadioType() {
        GsmCellAdapter adapter = created();
        GsmCellLocation location = gsm(1234, 5678);
        assertTrue(adapter.createCell(310, 260, location, TelephonyManager.NETWORK_TYPE_EDGE) instanceof CellId);
        assertEquals(new PackedId(310, 260, 1234, 5678).toLong(),
                adapter.createCell(310, 260, location, TelephonyManager.NETWORK_TYPE_UMTS).toLong());
        assertEquals(new PackedId(310, 260, 1234, 5678).toLong(),
                adapter.createCell(310, 260, location, TelephonyManager.NETWORK_TYPE_CDMA).toLong());
        assertNull(adapter.createCell(310, 260, location, TelephonyManager.NETWORK_TYPE_LTE));
        // true means not valid
        assertTrue(adapter.isValidLocation(gsm(0, 0), TelephonyManager.NETWORK_TYPE_EDGE));
        assertTrue(adapter.isValidLocation(gsm(-1, 5678), TelephonyManager.NETWORK_TYPE_EDGE));
        assertFalse(adapter.isValidLocation(location, TelephonyManager.NETWORK_TYPE_EDGE));
    }

    @Test
    public void goingOutOfServiceDropsTheServingCell() {
        GsmCellAdapter adapter = started();
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf(tm).setServiceState(state);
        // the last cell is delivered once more, then no more
        assertEquals(Arrays.asList("310/260/1234/5678@-113dBm"), pull(adapter));
        assertTrue(pull(adapter).isEmpty());
    }

    @Test
    public void enablingDefersAnUpdateToTheNextFlush() {
        GsmCellAdapter adapter = created();
        assertTrue(adapter.setEnabled(true));
        adapter.flushRefresh(false);
        adapter.flushRefresh(false);
        assertEquals(1, updates);
        adapter.setEnabled(false);
        adapter.flushRefresh(false);
        assertEquals(1, updates);
        adapter.flushRefresh(true);
        assertEquals(2, updates);
    }
}
