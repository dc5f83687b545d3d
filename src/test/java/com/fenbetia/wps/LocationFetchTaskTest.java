package com.fenbetia.wps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.fenbetia.PackedId;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.locserver.LocServer;

/** LocationFetchTask.start, the library's entry, against the replacement location server. */
@RunWith(RobolectricTestRunner.class)
public class LocationFetchTaskTest {
    private static final LocServer server;

    static {
        try {
            server = LocServer.start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final List<String> calls = new ArrayList<>();
    private final CountDownLatch finished = new CountDownLatch(1);
    private WPSLocation location;
    private Thread doneOn;

    private final WPSLocationCallback callback = new WPSLocationCallback() {
        @Override
        public void handleWPSLocation(WPSLocation location) {
            LocationFetchTaskTest.this.location = location;
            calls.add("location");
        }

        @Override
        public void handleError(WPSReturnCode code) {
            calls.add(code.name());
        }

        @Override
        public void done() {
            calls.add("done");
            doneOn = Thread.currentThread();
            finished.countDown();
        }
    };

    /** Asks the server at url where the cells are, off this thread; the payload is their packed ids. */
    private void fetch(String url, PackedId... cells) throws Exception {
        System.setProperty("fenbetia.wps.url", url);
        ByteBuffer payload = ByteBuffer.allocate(8 * cells.length);
        for (PackedId cell : cells) {
            payload.putLong(cell.toLong());
        }
        LocationFetchTask.start(new WPSAuthentication(), payload.array(), null, callback);
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), doneOn);
    }

    @Test
    public void handsTheLocationOfKnownCellsToTheCallback() throws Exception {
        fetch(server.getUrl(), PackedId.create(310, 260, 1234, 5678), PackedId.create(310, 260, 1234, 5679),
                PackedId.create(310, 260, 1234, 1));
        assertEquals(Arrays.asList("location", "done"), calls);
        assertEquals(52.522, location.getLatitude(), 1e-9);
        assertEquals(13.408, location.getLongitude(), 1e-9);
        assertEquals(800, location.getHPE());
    }

    @Test
    public void handsTheErrorCodeForUnknownCells() throws Exception {
        fetch(server.getUrl(), PackedId.create(310, 260, 1234, 1));
        assertEquals(Arrays.asList("WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED", "done"), calls);
    }

    @Test
    public void aFailedRequestIsAnError() throws Exception {
        // no server URL: the request fails
        fetch("", PackedId.create(310, 260, 1234, 5678));
        assertEquals(Arrays.asList("WPS_ERROR", "done"), calls);
    }
}
