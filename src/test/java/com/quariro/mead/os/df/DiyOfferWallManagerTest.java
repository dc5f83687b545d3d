/*
 * Drives DiyOfferWallManager against the test server from MeadTest. It covers blocking and
 * callback list loads, detail loads, opening an installed app and timing its task, downloads with
 * their listener events, the download limit, and sign-ins. Calls implements every callback
 * interface at once and logs each event as a string in arrival order, so a single assertEquals on
 * its toString checks both which callbacks fired and in what order. Callbacks and task timers run
 * on the main looper, so tests advance it with waitFor or idleFor. Request checks look for
 * fragments in the request strings the server recorded.
 */
package com.quariro.mead.os.df;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.quariro.mead.MeadTest;
import com.quariro.mead.base.ad.offer.download.ApkDownloadManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class DiyOfferWallManagerTest extends MeadTest {

	/** Records the calls of every callback interface, as "name arg". */
	static class Calls extends ArrayList<String> implements AppSummaryDataInterface, AppDetailDataInterface, DiyAppNotify,
			AdDownloadLimitListener, SignInInterface {
		/**
		 * Set by the matching success callback, so a test can inspect the parsed list or detail
		 * after the log shows it arrived.
		 */
		AppSummaryObjectList list;
		AppDetailObject detail;

		public void onLoadAppSumDataSuccess(Context c, AppSummaryObjectList l) { list = l; add("list"); }
		public void onLoadAppSumDataFailed() { add("listFailed"); }
		public void onLoadAppSumDataFailedWithErrorCode(int code) { add("listError " + code); }
		public void onLoadAppDetailDataSuccess(Context c, AppDetailObject d) { detail = d; add("detail"); }
		public void onLoadAppDetailDataFailed() { add("detailFailed"); }
		public void onLoadAppDetailDataFailedWithErrorCode(int code) { add("detailError " + code); }
		public void onDownloadStart(int adId) { add("start " + adId); }
		public void onDownloadSuccess(int adId) { add("success " + adId); }
		public void onDownloadFailed(int adId) { add("failed " + adId); }
		public void onInstallSuccess(int adId) { add("installed " + adId); }
		public void onDownloadProgressUpdate(int adId, long size, long total, int percent, long speed) { add("progress " + adId); }
		public void onReachAdDownloadMaxLimit() { add("limit"); }
		public void onSignInSuccess(Context c, String response) { add("signedIn"); }
		public void onSignInFailed() { add("signInFailed"); }
		public void onSignInFailedWithErrorCode(int code) { add("signInError " + code); }
	}

	private AppSummaryObjectList load() throws Exception {
		// Blocking list load for REQUEST_ALL. It can throw, which is why the tests declare
		// Exception.
		return manager.getOfferWallAdList(DiyOfferWallManager.REQUEST_ALL, true);
	}

	/**
	 * Linear search by package name. It returns null when no ad has that package, so a missing
	 * fixture shows up later as a NullPointerException rather than as an assertion message.
	 */
	private static AppSummaryObject find(AppSummaryObjectList list, String pkg) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getPackageName().equals(pkg))
				return list.get(i);
		return null;
	}

	/**
	 * True if any recorded request contains part, so a query fragment matches wherever it sits in
	 * the URL.
	 */
	private boolean requested(String part) {
		for (String r : server.requests())
			if (r.contains(part))
				return true;
		return false;
	}

	@Test
	public void listLoadParsesAndHidesCompleted() throws Exception {
		AppSummaryObjectList list = load();
		assertEquals(2, list.size()); // beta is completed and hidden
		assertEquals(AdTaskStatus.NOT_COMPLETE, find(list, ALPHA).getAdTaskStatus());
		assertEquals(AdTaskStatus.HAS_EXTRA_TASK, find(list, GAMMA).getAdTaskStatus());
		assertEquals("Install\nOpen it for 30 s", find(list, ALPHA).getTaskSteps());
		// For REQUEST_ALL the list asks for page 1 with 20 per page and request type 1. The limit
		// query then carries the session id and key the server gave.
		assertTrue(requested("/mead/list?p=1&n=20&rtype=1"));
		assertTrue(requested("/mead/limit?sid=S1&skey=K1"));
	}

	@Test
	public void listLoadsAsynchronously() {
		Calls calls = new Calls();
		manager.loadOfferWallAdList(DiyOfferWallManager.REQUEST_ALL, true, calls);
		// The callback is delivered through the main looper, so the test must keep running it
		// until something is logged.
		waitFor(() -> !calls.isEmpty());
		assertEquals("[list]", calls.toString());
		assertEquals(2, calls.list.size());
	}

	@Test
	public void serverErrorCodeReachesTheCaller() {
		server.failWith("list", 7);
		Calls calls = new Calls();
		manager.loadOfferWallAdList(DiyOfferWallManager.REQUEST_GAME, true, calls);
		waitFor(() -> !calls.isEmpty());
		// The server's code 7 reaches the error-code callback, not the plain failure one, and
		// nothing else is logged.
		assertEquals("[listError 7]", calls.toString());
	}

	@Test
	public void hideCompletedFilterAndPageSizeTakeEffect() throws Exception {
		manager.setIsFilterCompletedAd(false);
		manager.setRequestCount(2);
		AppSummaryObjectList list = load();
		// The ampersands on both sides keep this from matching a default page size of 20, since
		// "&n=20&" does not contain "&n=2&".
		assertTrue(requested("&n=2&"));
		assertEquals(2, list.size()); // alpha, and beta, completed, with its points cleared
		assertEquals(0, find(list, "com.example.beta").getPoints());
	}

	@Test
	public void detailsLoad() throws Exception {
		AppSummaryObject alpha = find(load(), ALPHA);
		Calls calls = new Calls();
		manager.loadAppDetailData(alpha, calls);
		waitFor(() -> !calls.isEmpty());
		assertEquals("[detail]", calls.toString());
		assertEquals("Notes\non the go", calls.detail.getDescription());
		assertEquals(2, calls.detail.getScreenShotUrls().length);
		assertEquals("Tools", calls.detail.getAppCategory());
		assertTrue(requested("/mead/detail/101.js"));
	}

	@Test
	public void openingAnInstalledAppRunsItsTimedTask() throws Exception {
		AppSummaryObject alpha = find(load(), ALPHA);
		install(ALPHA);
		manager.openOrDownloadApp(alpha);
		assertEquals(ALPHA, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		// At 29 s of looper time the timed task is still open. One more second reaches the 30 s
		// given in ALPHA's task steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		assertEquals(AdTaskStatus.NOT_COMPLETE, alpha.getAdTaskStatus());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(AdTaskStatus.ALREADY_COMPLETE, alpha.getAdTaskStatus());
	}

	@Test
	public void anExtraTaskReportsThroughItsCachedUrlWhenItEnds() throws Exception {
		AppSummaryObject gamma = find(load(), GAMMA);
		install(GAMMA);
		manager.openOrDownloadApp(gamma);
		// GAMMA's extra task is timed as well, and 60 s is enough for it to end. Its report then
		// goes out through the URL kept from the list load, with code=4.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(AdTaskStatus.ALREADY_COMPLETE, gamma.getAdTaskStatus());
		waitFor(() -> requested("/mead/download?wadid=13&adk=kc&entc=512&pos=game&hsd=0&sid=S1&skey=K1&code=4"));
	}

	@Test
	public void downloadReportsToTheListenerAndTheInstallFollows() throws Exception {
		AppSummaryObject alpha = find(load(), ALPHA);
		Calls calls = new Calls();
		manager.registerListener(calls);
		manager.openOrDownloadApp(alpha);
		// Events are appended in arrival order, so once success is logged the first two entries
		// must be the start and the first progress update.
		waitFor(() -> calls.contains("success 11"));
		assertEquals("start 11", calls.get(0));
		assertEquals("progress 11", calls.get(1));
		assertEquals(AdDownloadStatus.ALERADY_DOWNLOAD, alpha.getAdDownloadStatus());
		assertNotNull(ApkDownloadManager.getInstance(app).findDownloadedFile(alpha.getAdLinkUrl(), alpha.getMd5Code()));

		install(ALPHA);
		// Sends the system package-added broadcast for ALPHA, which the manager must turn into the
		// installed 11 event.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ALPHA)));
		waitFor(() -> calls.contains("installed 11"));
	}

	@Test
	public void anAppExitedAndLaunchedAgainHearsItsDownloads() throws Exception {
		AppSummaryObject alpha = find(load(), ALPHA);
		// After an exit and a new launch, a listener registered afterwards must still receive the
		// download's success event.
		manager.onAppExit();
		manager.onAppLaunch();
		Calls calls = new Calls();
		manager.registerListener(calls);
		manager.openOrDownloadApp(alpha);
		waitFor(() -> calls.contains("success 11"));
	}

	@Test
	public void aDownloadThatFailsItsMd5IsReportedFailed() throws Exception {
		// The checksum is changed on this new detail object, and this object is the one handed to
		// the download.
		AppDetailObject alpha = new AppDetailObject(find(load(), ALPHA));
		alpha.setMd5Code("00000000000000000000000000000000");
		Calls calls = new Calls();
		manager.registerListener(calls);
		manager.openOrDownloadApp(alpha);
		waitFor(() -> calls.contains("failed 11"));
		assertEquals(AdDownloadStatus.NOT_DOWNLOAD, alpha.getAdDownloadStatus());
		// The lookup passes no checksum and expects no file kept under the link at all after the
		// failed check.
		assertNull(ApkDownloadManager.getInstance(app).findDownloadedFile(alpha.getAdLinkUrl(), null));
	}

	@Test
	public void theDownloadLimitStopsTheDownload() throws Exception {
		AppDetailObject alpha = new AppDetailObject(find(load(), ALPHA));
		// The server reports 5 downloads already made, which must hit the limit.
		server.setDownloads(5);
		Calls calls = new Calls();
		// This overload receives the limit listener directly instead of through registerListener.
		manager.openOrDownloadApp(alpha, calls);
		waitFor(() -> !calls.isEmpty());
		assertEquals("[limit]", calls.toString());
		// No APK URL was fetched, so the limit check happens before any download starts.
		assertFalse(requested("/apk/"));
	}

	@Test
	public void aSignInIsCheckedAndRecordedByTheServer() throws Exception {
		Calls calls = new Calls();
		manager.sendSignInActionType(DiyOfferWallManager.REQUEST_SIGN_IN, calls); // no list yet, so no session
		waitFor(() -> !calls.isEmpty());
		// The sign-in without a session comes back through the error-code callback with code 2.
		assertEquals("[signInError 2]", calls.toString());
		assertTrue(requested("/mead/signin?rtype=100"));
		AppSummaryObjectList list = manager.getOfferWallAdList(DiyOfferWallManager.REQUEST_SIGN_IN, true);
		assertEquals(1, list.size()); // the sign-in wall shows the completed ads only
		// This time the sign-in passes the completed ad itself, and the server records it as a
		// signin for ad 12.
		manager.sendSignInActionType(list.get(0), calls);
		waitFor(() -> calls.size() == 2);
		assertEquals("[signInError 2, signedIn]", calls.toString());
		assertEquals("[signin 12]", server.records().toString());
	}
}
