/*
 * Drives the points, gift, gift-ticker and VIP screens under Robolectric. Each test first
 * registers fresh users through AppService, so the last one registered becomes the app's user, and
 * then reads balances from the user stored in Config. The helpers build on each other: register
 * completes a profile, earnTen signs in for 10 points and refreshes the balance, giftsFor opens
 * the gift list for a recipient, and giveARose spends those 10 points on the first gift. Service
 * replies are captured from anonymous callbacks and awaited with waitFor, and screens are opened
 * with the base class's start and nextStarted. Tests that install the PaidProvider shadow see
 * payments succeed; the unpaid VIP test runs without it.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.stream.IntStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quariro.mooding.R;
import com.solnelix.android.AppContext;
import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
import com.solnelix.android.entity.Giftuser;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.PointService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.DateUtil;

import stub.pay.PayProvider;

/** Points, gifts and VIP through their screens, against the replacement server. */
public class PointsTest extends AppTest {
	/**
	 * Application context under Robolectric, used for the services, for the string resources
	 * compared in assertions and for the intents built here.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The tests' payment provider: every payment is made. */
	@Implements(PayProvider.class)
	public static class PaidProvider {
		/**
		 * Replaces the static PayProvider.pay in tests whose Robolectric Config lists this shadow
		 * and instruments stub.pay. Returning true makes the payment page take its paid branch;
		 * without it, the VIP purchase ends with the unpaid toast.
		 */
		@Implementation
		public static boolean pay(String title, int price, String way) {
			return true;
		}
	}

	/** Registers a user through the app's service; the last one registered is the app's user. */
	private User register(String name) {
		// A one-element array lets the anonymous callback, which can only capture effectively
		// final locals, still hand its result back; the condition passed to waitFor turns true
		// once it is filled.
		UserResult[] done = new UserResult[1];
		AppService.getInstance(app).register(name, "secret1", name + "@example.com", new ServiceFinished<UserResult>() {
			@Override
			public void onSuccess(UserResult result) {
				done[0] = result;
			}
		}, app);
		waitFor(() -> done[0] != null);
		// the profile a new account completes: a nickname
		UserResult[] named = new UserResult[1];
		// The user returned is the one from this modifyInfo reply, so callers get the profile
		// after the nickname edit rather than the bare registration.
		AppService.getInstance(app).modifyInfo(name, null, null, null, "0", "0", null, null, null, null, null, "Oslo",
				null, new ServiceFinished<UserResult>() {
					@Override
					public void onSuccess(UserResult result) {
						named[0] = result;
					}
				}, app);
		waitFor(() -> named[0] != null);
		return named[0].getResults();
	}

	private static int point() {
		// Reads the balance from the user stored in Config, not from the server, so a server-side
		// change shows here only after the stored user is updated; that is why earnTen calls
		// refreshPoint.
		return Config.getAppConfig(RuntimeEnvironment.getApplication()).getUser().getPoint();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListAdapter rows(Activity a, int id) {
		// These lists carry extra header or footer rows, so ListView wraps their adapter in a
		// HeaderViewListAdapter. Unwrapping gives counts and items without those rows, while
		// performItemClick positions still count the header.
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(id)).getAdapter()).getWrappedAdapter();
	}

	/** The app's user gets 10 points from the daily sign-in. */
	private void earnTen() {
		boolean[] done = new boolean[1];
		// Daily sign-in on the server. Its reply only confirms the record, so the local balance is
		// refreshed separately below before waiting for 10.
		AppService.getInstance(app).signin(new ServiceFinished<PointrecordResult>() {
			@Override
			public void onSuccess(PointrecordResult result) {
				done[0] = true;
			}
		});
		waitFor(() -> done[0]);
		new PointService().refreshPoint(app);
		waitFor(() -> point() == 10);
	}

	private GiftsActivity giftsFor(User recipient) throws Exception {
		GiftsActivity gifts = start(new Intent(app, GiftsActivity.class).putExtra("data", recipient));
		// Six rows in the wrapped adapter means the gift catalogue is loaded; waiting for it keeps
		// later item clicks from landing on an empty list.
		waitFor(() -> rows(gifts, R.id.list).getCount() == 6);
		return gifts;
	}

	@Test
	public void thePointsPageShowsTheBalanceAndTheRecords() {
		User user = register("ptsbalance");
		boolean[] done = new boolean[1];
		// Posting a note earns points: the page below then shows a balance of 5 and one record of
		// +5 with the follow-post text.
		AppService.getInstance(app).postNote("0", user.getId(), "hello", "tag1", "0", "en", null,
				new ServiceFinished<PointrecordResult>() {
					@Override
					public void onSuccess(PointrecordResult result) {
						done[0] = true;
					}
				});
		waitFor(() -> done[0]);

		PointsActivity points = start(PointsActivity.class);
		// Both conditions are awaited together so that neither assertion below runs against a page
		// that has only half loaded.
		waitFor(() -> text(points, R.id.curPoint).equals("5") && rows(points, R.id.list).getCount() == 1);
		View row = rows(points, R.id.list).getView(0, null, null);
		assertEquals(app.getString(R.string.notifacation_follow_post), ((TextView) row.findViewById(R.id.content)).getText());
		assertEquals("+5", ((TextView) row.findViewById(R.id.value)).getText());
	}

	@Test
	public void thePointsPagesHelpEntryOpensTheHelpText() throws Exception {
		register("ptshelp");
		PointsActivity points = start(PointsActivity.class);
		// Menu item 0 is the help entry; nextStarted yields the intent it fires, and start opens
		// that screen.
		shadowOf(points).clickMenuItem(0);
		PointsHelpActivity help = start(nextStarted(points));
		assertTrue(shadowOf(help.findViewById(android.R.id.content)).innerText().contains(app.getString(R.string.gifts_help_text)));
	}

	@Test
	public void theDailySignInAddsItsPointsOnceADay() {
		register("ptssignin");
		PointsActivity points = start(PointsActivity.class);
		Button signin = (Button) points.findViewById(R.id.signin);
		// Before sign-in the button offers today's 10 points. After it, the text shows tomorrow's
		// 12 and the button is disabled.
		waitFor(() -> signin.getText().toString().equals(app.getString(R.string.points_free_today, 10)));
		signin.performClick();
		waitFor(() -> text(points, R.id.curPoint).equals("10"));
		assertEquals(app.getString(R.string.points) + " +10", ShadowToast.getTextOfLatestToast());
		assertEquals(app.getString(R.string.points_free_tomorrow, 12), signin.getText().toString());
		assertFalse(signin.isEnabled());

		// the same day again: the page knows the last sign-in and refuses
		PointsActivity again = start(PointsActivity.class);
		Button signin2 = (Button) again.findViewById(R.id.signin);
		waitFor(() -> signin2.getText().toString().equals(app.getString(R.string.points_free_tomorrow, 12)));
		signin2.performClick();
		// A second page built from the same stored user answers the click with a Failed toast, and
		// the balance stays at 10.
		assertEquals("Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(10, point());
	}

	@Test
	public void aGiftSpendsItsPriceAndShowsInTheRecords() throws Exception {
		User giftee = register("ptsgiftee");
		User giver = register("ptsgiver");
		// The giver, registered last, is the app's user and holds exactly the 10 points a rose
		// costs.
		earnTen();

		GiftsActivity gifts = giveARose(giftee);
		// The title shows the current points after the spend: 10 − 10 leaves 0.
		assertEquals(app.getString(R.string.bid_current_points) + ":0", gifts.getSupportActionBar().getTitle());

		GiftsRecordActivity records = start(GiftsRecordActivity.class);
		waitFor(() -> rows(records, R.id.list).getCount() > 0);
		Giftuser record = (Giftuser) rows(records, R.id.list).getItem(0);
		assertEquals("Rose", record.getGift().getName());
		assertEquals(giver.getId(), record.getUserByAid().getId());
		assertEquals(giftee.getId(), record.getUserByBid().getId());
		assertEquals("for you", record.getContent());
		// settle lets any further loads finish, so a duplicate record would appear before the
		// count below. The filter counts rows whose giver is this user and expects exactly one.
		settle(); // listed once
		ListAdapter all = rows(records, R.id.list);
		assertEquals(1, IntStream.range(0, all.getCount())
				.filter(i -> giver.getId().equals(((Giftuser) all.getItem(i)).getUserByAid().getId())).count());
		((ListView) records.findViewById(R.id.list)).performItemClick(null, all.getCount(), 0); // the loading row
		// Clicking the position just past the wrapped items, the loading row, must start no detail
		// screen.
		assertNull(shadowOf(records).getNextStartedActivity());

		// the page's view made anew keeps its two tabs
		Fragment page = records.getSupportFragmentManager().findFragmentById(R.id.points_content);
		// Detaching and reattaching with commitNow rebuilds the fragment's view synchronously. The
		// action bar must still hold two tabs afterwards, neither gaining nor losing any.
		records.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
		records.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
		assertEquals(2, records.getSupportActionBar().getTabCount());
	}

	/** The app's user, with 10 points, gives giftee the cheapest gift: a rose for 10 points. */
	private GiftsActivity giveARose(User giftee) throws Exception {
		GiftsActivity gifts = giftsFor(giftee);
		((ListView) gifts.findViewById(R.id.list)).performItemClick(null, 1, 0);
		// Position 1 is the first gift, since position 0 is the ad header. The latest AlertDialog
		// is the message prompt, and its view is the EditText.
		AlertDialog words = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(words).getView()).setText("for you");
		words.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waiting for the stored balance to reach 0 confirms the gift was charged before the
		// caller reads titles or records.
		waitFor(() -> point() == 0);
		return gifts;
	}

	/** The gift ticker atop the main screen's feed. */
	private static ViewFlipper ticker(MainDrawer main) {
		// The flipper view may not exist yet when the screen opens, so it is awaited before the
		// cast.
		waitFor(() -> main.findViewById(R.id.flipper) != null);
		return (ViewFlipper) main.findViewById(R.id.flipper);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theFeedOutlivesItsGiftTickerWhichFlipsTheGiftRecords() throws Exception {
		User giftee = register("tickgiftee");
		register("tickgiver");
		earnTen();
		AppContext.mGiftuserResultList = new GiftuserResultList(); // no records
		AppContext.mGiftuserResultList.setResults(new ArrayList<Giftuser>());
		ViewFlipper none = ticker(start(MainDrawer.class));
		// Ten seconds of main-looper time pass; with no records the flipper must still not be
		// flipping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(none.isFlipping());

		giveARose(giftee);
		AppContext.mGiftuserResultList = null; // fetched anew
		ViewFlipper some = ticker(start(MainDrawer.class));
		// Idling is checked only once the fetched records have filled the flipper, and then it
		// must be flipping.
		waitFor(() -> some.getChildCount() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(some.isFlipping());
	}

	@Test
	public void tooFewPointsForAGiftSendsTheUserToEarnPoints() throws Exception {
		User giftee = register("poorgiftee");
		register("poorgiver");
		GiftsActivity gifts = giftsFor(giftee);
		((ListView) gifts.findViewById(R.id.list)).performItemClick(null, 0, 0); // the ad header
		// The header click opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		((ListView) gifts.findViewById(R.id.list)).performItemClick(null, 1, 0);
		// With 0 points, the first gift opens the need-points question, and its positive button
		// leads to PointsActivity.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.gifts_you_need_points_do_you_want_to_get), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(PointsActivity.class.getName(), nextStarted(gifts).getComponent().getClassName());
	}

	@Test
	@org.robolectric.annotation.Config(shadows = PaidProvider.class, instrumentedPackages = "stub.pay")
	public void aPaidPointsPackageIsBookedAndThePointsPageReloads() throws Exception {
		register("ptsbuyer");
		// Keeping the controller lets the same page be paused, stopped and restarted later, which
		// is what makes it reload.
		ActivityController<PointsActivity> page = Robolectric.buildActivity(PointsActivity.class).setup();
		PointsActivity points = page.get();
		waitFor(() -> text(points, R.id.curPoint).equals("0"));
		points.findViewById(R.id.buyPoint).performClick();
		BuyPointsActivity buy = start(nextStarted(points));
		buy.findViewById(R.id.points_buy0).performClick();
		Intent order = nextStarted(buy);
		PayOrderActivity pay = start(order);
		pay.findViewById(R.id.points_pay).performClick();
		// Robolectric does not pass results between these activities by itself, so the payment
		// page's result code is handed to the buy screen here, after which that screen finishes.
		shadowOf(buy).receiveResult(order, shadowOf(pay).getResultCode(), null);
		waitFor(buy::isFinishing);

		page.pause().stop().restart();
		// After the restart, the page shows 600 points and a single buyPoints record of +600 from
		// package points_buy0.
		waitFor(() -> text(points, R.id.curPoint).equals("600") && rows(points, R.id.list).getCount() == 1);
		View row = rows(points, R.id.list).getView(0, null, null);
		assertEquals(app.getString(R.string.buyPoints), ((TextView) row.findViewById(R.id.content)).getText());
		assertEquals("+600", ((TextView) row.findViewById(R.id.value)).getText());
	}

	/** From the own space to the VIP page, buys a year of VIP and answers the payment page's result. */
	private VipActivity buyAYearOfVip(UserMySpace space) throws Exception {
		// Menu item 1 of the own space opens the VIP page. buy12 orders a year, priced at 72 in
		// the order intent's allprice extra.
		shadowOf(space).clickMenuItem(1);
		VipActivity vip = start(nextStarted(space));
		vip.findViewById(R.id.buy12).performClick();
		Intent order = nextStarted(vip);
		assertEquals(72, order.getIntExtra("allprice", 0));
		assertEquals(app.getString(R.string.purchase) + " VIP", order.getStringExtra("title"));
		PayOrderActivity pay = start(order);
		pay.findViewById(R.id.points_pay).performClick();
		// Both VIP tests run through this helper, so the payment page finishes whether or not the
		// payment went through. The result code it sets decides what the VIP page does next.
		assertTrue(pay.isFinishing());
		shadowOf(vip).receiveResult(order, shadowOf(pay).getResultCode(), null);
		return vip;
	}

	/** The "my VIP" tab of a new VIP page, once it has its expiry. */
	private VipActivity myVip() {
		VipActivity vip = start(VipActivity.class);
		vip.findViewById(R.id.points_vip_my).performClick();
		// The outTime view may not exist until the my-VIP tab is shown, so both its presence and a
		// non-empty text are awaited.
		waitFor(() -> vip.findViewById(R.id.outTime) != null && !text(vip, R.id.outTime).isEmpty());
		return vip;
	}

	@Test
	public void buyingVipEndsUnpaidWithNothingGranted() throws Exception {
		register("vipunpaid");
		VipActivity vip = buyAYearOfVip(start(UserMySpace.class));
		// Without PaidProvider the payment is not made: an unpaid toast appears, the VIP page
		// stays open, no vip value is stored and my VIP shows the not-opened text.
		assertEquals(app.getString(R.string.points_pay_unpaid), ShadowToast.getTextOfLatestToast());
		assertFalse(vip.isFinishing());
		assertNull(Config.getAppConfig(app).getUser().getVip());
		assertEquals(app.getString(R.string.zhanshimeiyoukaitong), text(myVip(), R.id.outTime));
	}

	@Test
	@org.robolectric.annotation.Config(shadows = PaidProvider.class, instrumentedPackages = "stub.pay")
	public void aPaidVipIsGrantedAndMyVipShowsItsExpiry() throws Exception {
		register("vippaid");
		UserMySpace space = start(UserMySpace.class);
		VipActivity vip = buyAYearOfVip(space);
		waitFor(vip::isFinishing);
		// When paid, the VIP page finishes with RESULT_OK and the stored user's vip becomes "0".
		assertEquals(Activity.RESULT_OK, shadowOf(vip).getResultCode());
		assertEquals("0", Config.getAppConfig(app).getUser().getVip());

		VipActivity my = myVip();
		assertEquals(app.getString(R.string.yingtao_vip), text(my, R.id.type));
		// 31536000000 ms is 365 × 86400000, so the expected expiry is today plus 365 days. Only
		// the first 10 characters of each formatted date are compared.
		String inAYear = DateUtil.dateToString(new Date(new Date().getTime() + 31536000000L)).substring(0, 10);
		assertEquals(inAYear, text(my, R.id.outTime).substring(0, 10));
	}
}
