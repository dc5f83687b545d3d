// The README's example of com.fenbetia as a program calls it (the body of run()), run on its own with -Dtest=LocationExample.
package example;

import com.fenbetia.PackedId;
import com.fenbetia.wps.LocationFetchTask;
import com.fenbetia.wps.WPSAuthentication;
import com.fenbetia.wps.WPSLocation;
import com.fenbetia.wps.WPSLocationCallback;
import com.fenbetia.wps.WPSReturnCode;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.locserver.LocServer;

/**
 * The Robolectric runner supplies the Android framework on the plain JVM, so any Android classes
 * the library touches can run inside this JUnit test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {
    @Test
    public void run() throws Exception {
        // The property is set before LocationFetchTask.start is called, so it is already in place
        // when the task runs.
        System.setProperty("fenbetia.wps.url", LocServer.start(0).getUrl());
        long cell = PackedId.create(310, 260, 1234, 5678).toLong();
        System.out.println("packed id: " + Long.toHexString(cell));
        // Each packed id is an 8-byte long, so two ids fill the 16-byte buffer exactly, in
        // ByteBuffer's default big-endian order; the second id differs from the first only in its
        // last field (5679 against 5678).
        byte[] cells = ByteBuffer.allocate(16).putLong(cell).putLong(PackedId.create(310, 260, 1234, 5679).toLong()).array();
        // The latch starts at 1 and only done() counts it down.
        CountDownLatch finished = new CountDownLatch(1);
        LocationFetchTask.start(new WPSAuthentication(), cells, null, new WPSLocationCallback() {
            public void handleWPSLocation(WPSLocation location) { System.out.println("location: " + location); }
            public void handleError(WPSReturnCode code) { System.out.println("no location: " + code); }
            public void done() { finished.countDown(); }
        });
        // This blocks until done() is called, so run() does not return before the callbacks print;
        // await has no timeout, so the test waits as long as done() is not called.
        finished.await();
    }
}
