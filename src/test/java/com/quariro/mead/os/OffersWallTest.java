/*
 * Exercises the offers wall through its managers. syncAndShowWall moves the wall's point balance
 * to a server figure by awarding or spending the difference, then asks OffersManager to start the
 * wall activity, whose layout is read back for the balance label and the offer list. Points are
 * held by the PointsManager instance for the app, so a second sync starts from whatever balance
 * the first one left.
 */
package com.quariro.mead.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quariro.mead.MeadTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OffersWallTest extends MeadTest {

	/** What FragmentPoints does on its wall button: bring the wall's balance to the server's, open the wall. */
	private void syncAndShowWall(int serverPoints) {
		// With a balance of 50, a server figure of 30 spends 20, while 70 would award 20. Equal
		// figures change nothing before the wall is shown.
		int balance = PointsManager.getInstance(app).queryPoints();
		if (serverPoints > balance)
			PointsManager.getInstance(app).awardPoints(serverPoints - balance);
		else if (serverPoints < balance)
			PointsManager.getInstance(app).spendPoints(balance - serverPoints);
		OffersManager.getInstance(app).showOffersWall();
	}

	@Test
	public void theWallOpensWithTheSyncedPointsAndListsTheOffers() {
		syncAndShowWall(50);
		// Discards the intent started by the first show, so the intent read below belongs to the
		// second call.
		shadowOf(app).getNextStartedActivity();
		syncAndShowWall(30);
		assertEquals(30, PointsManager.getInstance(app).queryPoints());

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(OffersWallActivity.class.getName(), next.getComponent().getClassName());
		OffersWallActivity wall = Robolectric.buildActivity(OffersWallActivity.class, next).setup().get();
		// The wall's content view holds one layout whose first child is the points label and whose
		// second child is the offer list.
		ViewGroup layout = (ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Points: 30", ((TextView) layout.getChildAt(0)).getText().toString());
		ListView list = (ListView) layout.getChildAt(1);
		// The list fills from the server asynchronously, so the looper runs until both offers are
		// present.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Alpha Notes  +50 pts", list.getAdapter().getItem(0));
	}

	@Test
	public void spendingMoreThanTheBalanceIsRefused() {
		PointsManager points = PointsManager.getInstance(app);
		points.awardPoints(10);
		assertFalse(points.spendPoints(11));
		assertEquals(10, points.queryPoints());
	}

	@Test
	public void aWallTurnedOffIsNotShown() {
		// With the DIY offers config turned off, showOffersWall must start no activity at all.
		assertFalse(manager.checkDiyOffersAdConfig(false));
		OffersManager.getInstance(app).showOffersWall();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
