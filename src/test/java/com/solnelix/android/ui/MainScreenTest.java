/*
 * Drives the main drawer screen and the activities it opens under Robolectric, with the data first
 * created on the server through AppService. The helpers register users and post notes through the
 * service and block on a Done callback, so each test builds its server state before it starts an
 * activity. Assertions read what the adapters hold rather than what is drawn: contents unwraps a
 * HeaderViewListAdapter, nicknames reads a grid adapter, and feed waits for a ViewPager page found
 * by its switcher tag. Registering changes the app's current user in Config, so the order of
 * register, post and like calls decides which account owns each note or like.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qiniu.auth.JSONObjectRet;
import com.qiniu.utils.QiniuException;
import com.quariro.mooding.R;
import com.solnelix.android.AppTest;
import com.solnelix.android.Config;
import com.solnelix.android.adapter.NoteAdapter;
import com.solnelix.android.adapter.PhotoInAdapter;
import com.solnelix.android.entity.FilterUser;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserPhoto;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.qiniu.Qiniu;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;

/** The main screen, its pages and what they open, against the replacement server. */
public class MainScreenTest extends AppTest {
	/**
	 * Robolectric's application context, which the service, Config lookups and built intents all
	 * share, so the user stored by the latest register is the one later calls act for.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * One service instance from the same context; its callbacks are what the Done helpers and the
	 * anonymous listeners wait on.
	 */
	private final AppService service = AppService.getInstance(app);

	/** Records that a call came back. */
	static class Done<T> extends ServiceFinished<T> {
		/**
		 * Set only by onSuccess, so a call that does not succeed leaves it false and any wait on
		 * it is never satisfied.
		 */
		boolean done;

		@Override
		public void onSuccess(T result) {
			done = true;
		}
	}

	/**
	 * Hands waitFor a condition that reads d.done, which becomes true once the service has
	 * delivered a success to this callback.
	 */
	private static <T> void await(Done<T> d) {
		waitFor(() -> d.done);
	}

	/**
	 * Registers with a fixed password and an email built from name, waits for success, then
	 * returns whatever user id Config holds afterwards, which is how the new account becomes the
	 * app's current user.
	 */
	private String register(String name) {
		Done<UserResult> d = new Done<UserResult>();
		service.register(name, "secret1", name + "@example.com", d, app);
		await(d);
		return Config.getAppConfig(app).getUserId();
	}

	/** Registers a user living in city. */
	private String register(String name, String city) {
		// Registering first makes the new account current, so the modifyInfo below edits that
		// account; only the nickname in the first position and city in the twelfth are given, and
		// every other field is null.
		String id = register(name);
		Done<UserResult> d = new Done<UserResult>();
		service.modifyInfo(name, null, null, null, null, null, null, null, null, null, null, city, null, d, app);
		await(d);
		return id;
	}

	/** Stores a location for the app's user. */
	private void locate(String lang, String lat) {
		Done<UserResult> d = new Done<UserResult>();
		// lang and lat fill the seventh and eighth positions; callers pass lang first, for example
		// 10.75 and then 59.91.
		service.modifyInfo(null, null, null, null, null, null, lang, lat, null, null, null, null, null, d, app);
		await(d);
	}

	/** The nicknames of the users a grid shows. */
	private static List<String> nicknames(GridView grid) {
		// Walks the adapter rather than the child views, so users scrolled out of sight still
		// count; every item is cast to User, so this fits only grids whose adapter holds nothing
		// else.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			out.add(((User) grid.getAdapter().getItem(i)).getNickname());
		return out;
	}

	/** Posts a note of the current user and returns its id. */
	private String post(String content, String picture) {
		// Posts as the current user, then learns the new note's id by querying that user's notes
		// filtered by content, because the post callback is not used for it.
		Done<PointrecordResult> posted = new Done<PointrecordResult>();
		service.postNote("0", Config.getAppConfig(app).getUserId(), content, null, "0", "en", picture, posted);
		await(posted);
		// A one-element array lets the anonymous callback hand its result back to the waiting test
		// thread.
		NoteResultList[] notes = new NoteResultList[1];
		service.getNotes(Config.getAppConfig(app).getUserId(), null, null, null, null, content, false, 1, app,
				new ServiceFinished<NoteResultList>() {
					@Override
					public void onSuccess(NoteResultList result) {
						notes[0] = result;
					}
				});
		waitFor(() -> notes[0] != null);
		// Takes the first result, so content has to be unique among this user's notes for the id
		// to be the note just posted.
		return notes[0].getResults().get(0).getId();
	}

	/** The contents of the notes a list shows, in order (a feed's promotion rows show none). */
	private static List<String> contents(ListView list) {
		List<String> out = new ArrayList<String>();
		// Feed lists wrap their adapter with header views; unwrapping reaches the NoteAdapter or
		// PhotoInAdapter whose data holds the notes, and any other wrapped adapter yields an empty
		// list.
		Object shown = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		if (shown instanceof NoteAdapter || shown instanceof PhotoInAdapter)
			for (Note note : (shown instanceof NoteAdapter ? ((NoteAdapter) shown).getDatas()
					: ((PhotoInAdapter) shown).getDatas()).getResults())
				out.add(note.getContent());
		// Indexes here leave out the header row, which is why callers add 1 to turn a content
		// index into a list position.
		return out;
	}

	/** Long-presses the row at position and tells whether the list consumed the press (no click follows). */
	private static boolean longPress(ListView list, int position) {
		// Calls the long-click listener directly with a null view, so only the position and its id
		// reach it; the listener's boolean is returned as is.
		return list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
	}

	/** The urls of the users' photos a list shows. */
	private static List<String> photos(ListView list) {
		// Counts over the outer adapter, headers included, and keeps only the UserPhoto items, in
		// list order.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof UserPhoto)
				out.add(((UserPhoto) list.getAdapter().getItem(i)).getUrl());
		return out;
	}

	/**
	 * The fragment now in the content frame; tests compare it by identity to notice when a result
	 * has replaced the page.
	 */
	private static Object page(MainDrawer main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void theDrawerSwitchesPages() {
		register("drawer1");
		MainDrawer main = start(MainDrawer.class);
		waitFor(() -> page(main) instanceof FragmentWords);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// The drawer has one row for each entry of Icon.MENU_ICON.
		assertEquals(Icon.MENU_ICON.length, drawer.getAdapter().getCount());
		// Positions 1, 4 and 2 each swap the content fragment, and each wait confirms the swap
		// before the next click.
		drawer.performItemClick(null, 1, 1);
		waitFor(() -> page(main) instanceof FragmentUserGrid);
		drawer.performItemClick(null, 4, 4);
		waitFor(() -> page(main) instanceof FragmentPhotos);
		drawer.performItemClick(null, 2, 2);
		waitFor(() -> page(main) instanceof FragmentLetter);
		// Position 6 does not replace the page; it starts an activity, and only its started intent
		// is checked.
		drawer.performItemClick(null, 6, 6);
		assertEquals(UserMySpace.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void theFeedShowsNotesNewestAndHot() {
		register("feeder1");
		String liked = post("feed older note", null);
		post("feed newer note", null);
		// Registering feeder2 makes it the current user, so the like below comes from an account
		// other than the notes' owner.
		register("feeder2");
		Done<Result> like = new Done<Result>();
		service.addLike(Config.getAppConfig(app).getUserId(), liked, "note", like);
		await(like);

		MainDrawer main = start(MainDrawer.class);
		waitFor(() -> page(main) instanceof FragmentWords);
		FragmentWords words = (FragmentWords) page(main);
		// Page 0 of the words pager is the newest feed, where the later note must come first.
		ListView newest = feed(words, 0);
		waitFor(() -> contents(newest).contains("feed older note"));
		List<String> shown = contents(newest);
		assertTrue(shown.indexOf("feed newer note") < shown.indexOf("feed older note"));
		// Position 1 is the first note row after the header; true means the press was consumed.
		assertTrue(longPress(newest, 1));

		words.mPager.setCurrentItem(4); // hot of the day
		ListView hot = feed(words, 4);
		waitFor(() -> contents(hot).contains("feed newer note"));
		shown = contents(hot);
		// In the hot feed the liked older note must rank above the newer one, the reverse of the
		// newest feed.
		assertTrue(shown.indexOf("feed older note") < shown.indexOf("feed newer note"));
	}

	@Test
	public void composeRefusesAnEmptyNoteAndPostsOneWithTagAndPicture() throws Exception {
		register("composer1");
		MainDrawer main = start(MainDrawer.class);
		waitFor(() -> page(main) instanceof FragmentWords);
		// Menu item 0 starts compose for a result; that same intent is later handed back to the
		// main screen.
		shadowOf(main).clickMenuItem(0);
		Intent compose = shadowOf(main).getNextStartedActivityForResult().intent;
		PubTopicActivity pub = start(compose);
		// Sending with empty content puts the notnull error on the content field instead of
		// posting.
		shadowOf(pub).clickMenuItem(0);
		assertEquals(app.getString(R.string.notnull), ((EditText) pub.findViewById(R.id.pt_content)).getError().toString());

		((EditText) pub.findViewById(R.id.pt_content)).setText("composed with a picture");
		((EditText) pub.findViewById(R.id.mTag)).setText("sunset");
		// Opens the picture source dialog; item 1 starts a picker, which is answered with a
		// content uri.
		pub.showImage(null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(pub).getNextStartedActivityForResult().intent;
		shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pic/2")));
		// Puts three bytes in the cache file named cropped before the crop request is answered,
		// since the post below has to carry a picture.
		try (FileOutputStream out = new FileOutputStream(new File(pub.getCacheDir(), "cropped"))) {
			out.write(new byte[] { 4, 5, 6 });
		}
		Intent crop = shadowOf(pub).getNextStartedActivityForResult().intent;
		shadowOf(pub).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The second send has content, a tag and a picture, so it posts and finishes with
		// RESULT_OK.
		shadowOf(pub).clickMenuItem(0);
		waitFor(pub::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());

		Object before = page(main);
		// Returning RESULT_OK to the main screen replaces the words page, so the wait looks for a
		// new fragment that already has a view.
		shadowOf(main).receiveResult(compose, Activity.RESULT_OK, null);
		waitFor(() -> page(main) != before && ((FragmentWords) page(main)).getView() != null);
		ListView feed = feed((FragmentWords) page(main), 0);
		waitFor(() -> contents(feed).contains("composed with a picture"));
		// Adding 1 moves the content index past the header to the note's list position.
		Note note = (Note) feed.getAdapter().getItem(contents(feed).indexOf("composed with a picture") + 1);
		assertEquals("sunset", note.getTag());
		assertNotNull(note.getPicture());
	}

	@Test
	public void composeCropsACameraPhotoAndAPostWithoutItForgetsTheDraftsPicture() throws Exception {
		register("composer2");
		// Built through a controller so it can be paused by hand; the pause is what stores the
		// draft.
		ActivityController<PubTopicActivity> first = Robolectric.buildActivity(PubTopicActivity.class).setup();
		PubTopicActivity pub = first.get();
		pub.showImage(null);
		Intent crop = takePhoto(pub);
		// The crop request that follows the camera capture must point at the cache file named
		// camera.
		assertEquals(Uri.fromFile(new File(pub.getCacheDir(), "camera")), crop.getData());
		shadowOf(pub).receiveResult(crop, Activity.RESULT_OK, new Intent());
		first.pause(); // the draft keeps the picture

		PubTopicActivity again = start(PubTopicActivity.class);
		// A second instance restores the draft, so the picture panel shows again.
		assertTrue(again.findViewById(R.id.imagepanel).isShown());
		// Removing the image before sending must also drop it from the draft, otherwise the third
		// instance below would still show the panel.
		again.removeImage(null);
		((EditText) again.findViewById(R.id.pt_content)).setText("no picture after all");
		shadowOf(again).clickMenuItem(0);
		waitFor(again::isFinishing);
		assertFalse(((PubTopicActivity) start(PubTopicActivity.class)).findViewById(R.id.imagepanel).isShown());
	}

	@Test
	public void theUsersGridListsUsersAndFiltersThemByCity() throws Exception {
		// Two users in different cities, so the city filter has one to keep and one to leave out.
		register("gridder1", "Tromsoe");
		register("gridder2", "Lima");
		MainDrawer main = start(MainDrawer.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		waitFor(() -> page(main) instanceof FragmentUserGrid && ((FragmentUserGrid) page(main)).getView() != null);
		GridView all = (GridView) ((FragmentUserGrid) page(main)).getView().findViewById(R.id.list);
		waitFor(() -> nicknames(all).contains("gridder1") && nicknames(all).contains("gridder2"));
		settle(); // listed once
		// Counting occurrences catches the same page being appended twice.
		assertEquals(1, Collections.frequency(nicknames(all), "gridder1"));

		// Menu item 2 opens the filter screen for a result.
		shadowOf(main).clickMenuItem(2);
		Intent filter = shadowOf(main).getNextStartedActivityForResult().intent;
		FilterUserActivity filterUser = start(filter);
		filterUser.chooseCity(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("Tromsoe");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Menu item 0 finishes the filter screen with the filter as its result, which is then
		// passed back to the main screen by hand.
		shadowOf(filterUser).clickMenuItem(0);
		assertTrue(filterUser.isFinishing());

		Object before = page(main);
		shadowOf(main).receiveResult(filter, Activity.RESULT_OK, shadowOf(filterUser).getResultIntent());
		// The result replaces the grid fragment, so the grid view is looked up again in the new
		// page.
		waitFor(() -> page(main) != before && ((FragmentUserGrid) page(main)).getView() != null);
		GridView filtered = (GridView) ((FragmentUserGrid) page(main)).getView().findViewById(R.id.list);
		waitFor(() -> nicknames(filtered).contains("gridder1"));
		assertFalse(nicknames(filtered).contains("gridder2"));

		// the sort is switched while the page of the sort before is still on its way
		((FragmentUserGrid) page(main)).requestData(FragmentUserGrid.TYPE_ACTIVE);
		((FragmentUserGrid) page(main)).requestData(FragmentUserGrid.TYPE_NEW_JOIN);
		waitFor(() -> nicknames(filtered).contains("gridder1"));
		settle();
		// Even with two requests in flight, gridder1 must appear exactly once in the end.
		assertEquals(1, Collections.frequency(nicknames(filtered), "gridder1"));
	}

	@Test
	public void aViewerWithoutALocationSeesLocatedUsersWithoutADistance() throws Exception {
		// placed1 gets a city and coordinates, while unplaced1, who becomes the viewer, gets
		// neither.
		register("placed1", "Oslo");
		locate("10.75", "59.91");
		register("unplaced1");
		MainDrawer main = start(MainDrawer.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		waitFor(() -> page(main) instanceof FragmentUserGrid && ((FragmentUserGrid) page(main)).getView() != null);
		GridView grid = (GridView) ((FragmentUserGrid) page(main)).getView().findViewById(R.id.list);
		waitFor(() -> nicknames(grid).contains("placed1"));
		// No assertion follows; the test passes when showing located users to a viewer without a
		// location, in the grid and then in search, throws nothing.
		settle();

		shadowOf(main).clickMenuItem(1);
		SearchActivity search = start(nextStarted(main));
		ListView list = (ListView) search.findViewById(R.id.list);
		// Waits until search's first row is a user and more than one row exists.
		waitFor(() -> list.getAdapter().getCount() > 1 && list.getAdapter().getItem(0) instanceof User);
		settle();
	}

	@Test
	public void aGridCellReusedForAUserWithoutALocationShowsItsNickname() throws Exception {
		// cellfar and the viewer have coordinates while cellnear has none, the case the test is
		// about.
		register("cellfar", "Oslo");
		locate("10.75", "59.91");
		register("cellnear", "Oslo");
		register("cellviewer");
		locate("10.76", "59.92");
		MainDrawer main = start(MainDrawer.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		waitFor(() -> page(main) instanceof FragmentUserGrid && ((FragmentUserGrid) page(main)).getView() != null);
		GridView grid = (GridView) ((FragmentUserGrid) page(main)).getView().findViewById(R.id.list);
		waitFor(() -> nicknames(grid).contains("cellfar") && grid.getChildCount() > 0);
		settle();
		// Binds one real child view to two positions in turn, as a scrolling grid does; the second
		// bind has to overwrite what cellfar left in the message view.
		View cell = grid.getChildAt(0);
		grid.getAdapter().getView(nicknames(grid).indexOf("cellfar"), cell, grid);
		grid.getAdapter().getView(nicknames(grid).indexOf("cellnear"), cell, grid);
		// Lets anything the first bind scheduled run before the check, so a late update for
		// cellfar would show up in the assertion.
		settle();
		assertEquals("cellnear", ((TextView) cell.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void thePhotoPageListsUsersPhotosAndNotesWithPhotos() {
		String id = register("albumowner");
		Done<UserResult> uploaded = new Done<UserResult>();
		// Adds album-photo-1 to the user's photos; the two posts then add one note with a picture
		// key and one without.
		service.uploadPhoto(id, "album-photo-1", uploaded);
		await(uploaded);
		post("a note with a photo", "note-photo-1");
		post("a note without a photo", null);

		MainDrawer main = start(MainDrawer.class);
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		waitFor(() -> page(main) instanceof FragmentPhotos && ((FragmentPhotos) page(main)).getView() != null);
		ListView list = (ListView) ((FragmentPhotos) page(main)).getView().findViewById(R.id.list);
		waitFor(() -> photos(list).contains("album-photo-1"));
		// Position 1 is the first row past the header.
		assertTrue(longPress(list, 1));

		// Navigation item 1 switches the same list to notes that carry a picture, so the note
		// without one must not appear.
		main.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> contents(list).contains("a note with a photo"));
		assertFalse(contents(list).contains("a note without a photo"));
		assertTrue(longPress(list, contents(list).indexOf("a note with a photo") + 1));
	}

	@Test
	public void searchFindsAUserAndANoteByAWord() throws Exception {
		register("seeker1");
		Done<UserResult> named = new Done<UserResult>();
		// Only the nickname is changed, so this user matches the search word through it.
		service.modifyInfo("Zanzibarian", null, null, null, null, null, null, null, null, null, null, null, null, named, app);
		await(named);
		post("sunset over zanzibar", null);
		post("sunset over the fjord", null);

		MainDrawer main = start(MainDrawer.class);
		shadowOf(main).clickMenuItem(1);
		SearchActivity search = start(nextStarted(main));
		ListView list = (ListView) search.findViewById(R.id.list);
		// the users before a word is given, all their pages loaded (the count stays for a second)
		int[] last = { -1 }, same = { 0 };
		waitFor(() -> {
			int count = list.getAdapter().getCount();
			// A change of count resets same to 0; with counts 5, 5, 5… same reaches 10 on the
			// eleventh equal reading in a row.
			same[0] = count == last[0] ? same[0] + 1 : 0;
			last[0] = count;
			return count > 1 && same[0] >= 10;
		});
		SearchView view = (SearchView) search.getWindow().getDecorView().findViewById(R.id.search_view);
		// The second argument submits the query, which starts the search.
		view.setQuery("zanzibar", true);
		// the search's page replaces the first list: one user and the pager's footer
		waitFor(() -> list.getAdapter().getCount() == 2 && list.getAdapter().getItem(0) instanceof User
				&& "Zanzibarian".equals(((User) list.getAdapter().getItem(0)).getNickname()));

		// Navigation item 1 switches to notes, where only the note containing the word may appear.
		search.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor(() -> contents(list).contains("sunset over zanzibar"));
		assertFalse(contents(list).contains("sunset over the fjord"));
	}

	@Test
	public void aNotesPictureOpensInPictureShow() throws Exception {
		register("shower1");
		File png = new File(app.getCacheDir(), "shown.png");
		// Writes an 8 by 6 RGB PNG and uploads it with Qiniu; the hash in the upload's response
		// becomes the note's picture.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		String[] hash = new String[1];
		Qiniu.doUpload(app, Uri.fromFile(png), new JSONObjectRet() {
			@Override
			public void onSuccess(JSONObject response) {
				hash[0] = response.optString("hash");
			}

			// A failed upload leaves hash null, so the wait below is never satisfied and nothing
			// is posted.
			@Override
			public void onFailure(QiniuException e) {
			}
		});
		waitFor(() -> hash[0] != null);
		post("a picture to open", hash[0]);

		MainDrawer main = start(MainDrawer.class);
		waitFor(() -> page(main) instanceof FragmentWords);
		ListView feed = feed((FragmentWords) page(main), 0);
		waitFor(() -> contents(feed).contains("a picture to open"));
		// The wrapped adapter is used directly, so the content index needs no header offset here.
		NoteAdapter notes = (NoteAdapter) ((HeaderViewListAdapter) feed.getAdapter()).getWrappedAdapter();
		// Builds a fresh row view for the note and clicks its image, which must start PictureShow.
		notes.getView(contents(feed).indexOf("a picture to open"), null, feed).findViewById(R.id.image).performClick();
		Intent show = nextStarted(main);
		assertEquals(PictureShow.class.getName(), show.getComponent().getClassName());

		PictureShow pictures = start(show);
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount()); // the picture and the closing ad page
		// Pager pages are tagged android:switcher:<pager id>:<position>, so page 0's fragment is
		// found by that tag, and its root view is the ImageView.
		ImageView image = (ImageView) pictures.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
		showsThePicture(image);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the shared picture that the preview shows
	public void composeIsTheShareTargetForTextAndPicturesButNotTheAppsOwnFiles() throws Exception {
		register("sharer1");
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "shared words");
		Intent image = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/shared.png")));
		for (Intent share : new Intent[] { text, image }) {
			// The package manager must list PubTopicActivity first for both the text and the image
			// share; the intent is then made explicit so start launches it.
			List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(share, 0);
			assertEquals(PubTopicActivity.class.getName(), targets.get(0).activityInfo.name);
			share.setClassName(app, targets.get(0).activityInfo.name);
		}
		ActivityController<PubTopicActivity> fromText = Robolectric.buildActivity(PubTopicActivity.class, text).setup();
		EditText words = (EditText) fromText.get().findViewById(R.id.pt_content);
		assertEquals("shared words", words.getText().toString());
		words.setText("shared words, edited");
		fromText.pause().resume(); // as on coming back from the picture chooser
		// Pausing and resuming must not put the shared text back over the edit.
		assertEquals("shared words, edited", words.getText().toString());
		PubTopicActivity fromImage = start(image);
		assertTrue(fromImage.findViewById(R.id.imagepanel).isShown());
		fromImage.findViewById(R.id.image).performClick(); // crops the shown picture again
		// The crop request started from the shown picture must carry the shared file's uri.
		assertEquals(Uri.fromFile(new File("/sdcard/shared.png")), shadowOf(fromImage).getNextStartedActivityForResult().intent.getData());

		// A stream pointing into the app's own data directory is refused, so no picture panel is
		// shown.
		Intent own = new Intent(image).putExtra(Intent.EXTRA_STREAM,
				Uri.fromFile(new File(app.getApplicationInfo().dataDir, "shared_prefs/post.xml")));
		assertFalse(((PubTopicActivity) start(own)).findViewById(R.id.imagepanel).isShown());

		Uri gallery = Uri.parse("content://media/external/images/media/7"); // the usual share names no file
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		// The content resolver shadow serves these PNG bytes for the gallery uri, so the preview
		// has a picture to decode.
		shadowOf(app.getContentResolver()).registerInputStream(gallery, new ByteArrayInputStream(png.toByteArray()));
		PubTopicActivity fromGallery = start(new Intent(image).putExtra(Intent.EXTRA_STREAM, gallery));
		showsThePicture((ImageView) fromGallery.findViewById(R.id.image));
		((EditText) fromGallery.findViewById(R.id.pt_content)).setText("a shared picture");
		shadowOf(fromGallery).clickMenuItem(0); // uploads the picture, then posts
		waitFor(fromGallery::isFinishing);
	}

	@Test
	public void theFiltersRolesFollowItsSexAndASexChangeClearsTheRole() throws Exception {
		// Starts from a filter with gender 1 and type T, which the choices below replace.
		FilterUser old = new FilterUser();
		old.setGender("1");
		old.setType("T");
		FilterUserActivity filter = start(new Intent(app, FilterUserActivity.class).putExtra("data", old));
		filter.chooseSex(null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1); // male
		filter.chooseJuese(null);
		ShadowAlertDialog roles = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		// In the roles dialog for the sex chosen with item 1, the fourth entry reads 0.5; choosing
		// that sex and role item 2 gives gender 0 and type 0.
		assertEquals("0.5", roles.getItems()[3].toString());
		roles.clickOnItem(2);
		shadowOf(filter).clickMenuItem(0);
		FilterUser male = (FilterUser) shadowOf(filter).getResultIntent().getSerializableExtra("data");
		assertEquals("0", male.getGender());
		assertEquals("0", male.getType());

		filter.chooseSex(null);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2); // female
		filter.chooseJuese(null);
		roles = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
		// The sex chosen with item 2 changes the fourth role to H and gives gender 1, and role
		// item 0 leaves the type null.
		assertEquals("H", roles.getItems()[3].toString());
		roles.clickOnItem(0); // any role
		shadowOf(filter).clickMenuItem(0);
		FilterUser female = (FilterUser) shadowOf(filter).getResultIntent().getSerializableExtra("data");
		assertEquals("1", female.getGender());
		assertEquals(null, female.getType());
	}

	@Test
	public void aReusedRowShowsItsOwnNotesLikeStateAndComments() throws Exception {
		register("liker1");
		post("like row one", null);
		post("like row two", null);
		// The activity only provides a context and a parent list for the adapters built below.
		NoteTagActivity screen = start(new Intent(app, NoteTagActivity.class).putExtra("data", "none"));
		ListView parent = new ListView(screen);
		// Both adapters go through the same check.
		for (BaseAdapter adapter : new BaseAdapter[] { new NoteAdapter(screen), new PhotoInAdapter(screen) }) {
			// Notes come newest first, so index 0 is the newer note, marked as already asked about
			// and liked.
			List<Note> notes = notes();
			notes.get(0).setHasReqeustLike(true);
			notes.get(0).setLike(true);
			if (adapter instanceof NoteAdapter)
				((NoteAdapter) adapter).addItems(notes);
			else
				((PhotoInAdapter) adapter).addItems(notes);
			// the row asks whether the older note is liked, then shows the liked newer one before the reply
			View row = adapter.getView(1, null, parent);
			// Rebinds the row to position 0 before the like query started for position 1 has
			// answered; the drawable must still show liked after settling.
			adapter.getView(0, row, parent);
			settle();
			ImageView like = (ImageView) row.findViewById(R.id.like);
			assertEquals(R.drawable.ic_card_liked, shadowOf(like.getDrawable()).getCreatedFromResId());
		}

		// a row that showed a post with its comments open is reused for an anonymous note
		NoteAdapter adapter = new NoteAdapter(screen);
		List<Note> notes = notes();
		// The first note has its comments expanded and the second gets type 00; after the rebind
		// the comment panel must be gone.
		notes.get(0).setCommentExpand(true);
		notes.get(1).setType("00");
		adapter.addItems(notes);
		View row = adapter.getView(0, null, parent);
		adapter.getView(1, row, parent);
		assertEquals(View.GONE, row.findViewById(R.id.commentpanle).getVisibility());
	}

	/** The current user's notes, newest first. */
	private List<Note> notes() {
		// Goes through AppTest's call, which hands getNotes a callback f and returns what arrives:
		// page 1 of the current user's notes with no content filter.
		return call((ServiceFinished<NoteResultList> f) -> service.getNotes(Config.getAppConfig(app).getUserId(), null,
				null, null, null, null, false, 1, app, f)).getResults();
	}

	/** The list of the feed page at position, once the pager has made it. */
	private static ListView feed(FragmentWords words, int position) {
		Fragment[] page = new Fragment[1];
		// The pages live in the child fragment manager of FragmentWords; the assignment inside the
		// condition keeps the fragment found by the latest check, which must also have a view.
		waitFor(() -> (page[0] = words.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)) != null
				&& page[0].getView() != null);
		return (ListView) page[0].getView().findViewById(R.id.list);
	}
}
