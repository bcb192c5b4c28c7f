/*
 * Tests the claim list's background work against WebServiceStub. It covers opening and completing
 * a claim, the timed upload of a complete claim's files, the upload's end state and its refused
 * case, the list's two timers over the screen's life, service notifications, and location fixes.
 * Claim rows go straight into mm_data, where status 0 shows as Pending, 1 as Complete, and 2, set
 * after upload, as Complete/Uploaded.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BackgroundWorkTest extends AppTestSupport {

	private static void claimRow(String spotId, String status) {
		// Inserts an mm_data row whose Survey_No is F- plus the spot id and whose tenth column is
		// the status. The other columns are fixed.
		db().execSQL("INSERT INTO mm_data VALUES(?,'01/12/2026','F-' || ?,'KA01','CLM-1','Garage','Sedan','Anil','Alpha',?,'98')",
				new Object[] {spotId, spotId, status});
	}

	private static String status(String spotId) {
		Cursor c = db().rawQuery("SELECT Status FROM mm_data WHERE Spot_ID=?", new String[] {spotId});
		c.moveToFirst();
		return c.getString(0);
	}

	private static Intent clickRow(ListViewMainActivity list, int position) {
		ListView listView = list.findViewById(R.id.listViewSMS);
		// Builds the row view through the adapter and clicks it the way the ListView would, then
		// returns the intent the list started.
		View row = listView.getAdapter().getView(position, null, listView);
		listView.performItemClick(row, position, position);
		return next(list);
	}

	@Test
	public void rowOpensClaimAndUploadMarksItComplete() {
		tables();
		claimRow("4", "0");
		Intent open = clickRow(list(listIntent()), 0);
		assertEquals("4", open.getStringExtra("refId"));
		ClaimActivity claim = start(ClaimActivity.class, open);
		assertEquals("F-4", text(claim.getWindow().getDecorView(), R.id.Survey_No));
		assertEquals("Pending", text(claim.getWindow().getDecorView(), R.id.status));

		// Upload on the claim screen only changes the claim in mm_data from 0 to 1. Sending the
		// files is left to the list's timer.
		claim.findViewById(R.id.Uploadbutton).performClick();
		assertEquals("Complete", text(claim.getWindow().getDecorView(), R.id.status));
		assertEquals("1", status("4"));
	}

	@Test
	public void timerUploadsEveryFileOfCompleteClaimThenShowsUploaded() throws Exception {
		tables();
		claimRow("4", "1");
		claimRow("9", "0");
		File folder = claimFolder("4");
		folder.mkdirs();
		Files.write(new File(folder, "a.jpg").toPath(), new byte[] {1, 2, 3});
		Files.write(new File(folder, "b.mp4").toPath(), new byte[] {4, 5});

		list(listIntent());
		// Waits for the timer to send claim 4 and set its status to 2. Claim 9, still Pending,
		// must stay at 0.
		waitFor(() -> "2".equals(status("4")));
		Path uploads = data.resolve("uploads/4");
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(uploads.resolve("a.jpg")));
		assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(uploads.resolve("b.mp4")));
		assertEquals("0", status("9"));

		// A second list reads status 2 from the database and shows it on row 1, the row for claim
		// 4.
		ListView listView = list(listIntent()).findViewById(R.id.listViewSMS);
		assertEquals("Complete/Uploaded", text(listView.getAdapter().getView(1, null, listView), R.id.status));
	}

	/** A complete claim 4 with one photo, and the upload as the list's timer sets it up. */
	private static SyncData completeClaimUpload() throws Exception {
		tables();
		claimRow("4", "1");
		claimFolder("4").mkdirs();
		Files.write(new File(claimFolder("4"), "a.jpg").toPath(), new byte[] {1});
		SyncData sync = new SyncData();
		sync.webserviceurl = RuntimeEnvironment.getApplication().getString(R.string.WebServiceURL);
		sync.userId = "surveyor1";
		sync.clocation = "null~";
		sync.db = db();
		return sync;
	}

	@Test
	public void uploadEndsReadyForTheNextTick() throws Exception {
		SyncData sync = completeClaimUpload();
		sync.doUpload();
		// Awaits both the status change and Tstatus back at End, so the next timer tick finds the
		// upload idle.
		waitFor(() -> "2".equals(status("4")) && "End".equals(sync.Tstatus));
	}

	@Test
	public void refusedUploadLeavesClaimCompleteAndFileUncounted() throws Exception {
		SyncData sync = completeClaimUpload();
		Files.write(data.resolve("uploads"), new byte[0]); // the service can't store it: status 500
		// sqlData runs on the test thread. After the refused send, the claim must keep status 1,
		// and mm_photo must record no file.
		sync.sqlData();
		assertEquals("1", status("4"));
		assertEquals(0, db().rawQuery("SELECT * FROM mm_photo", null).getCount());
	}

	/**
	 * Counts Timer- threads that weren't alive at the snapshot. java.util.Timer names its threads
	 * Timer-N.
	 */
	private static long timersStartedSince(Set<Thread> before) {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
	}

	@Test
	public void listKeepsOneTimerOfEachAndEndsThemWithTheScreen() throws Exception {
		tables();
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ActivityController<ListViewMainActivity> screen =
				Robolectric.buildActivity(ListViewMainActivity.class, listIntent()).setup();
		// Pausing and resuming must not add timers. Exactly two new ones may exist afterwards, and
		// none once the screen is destroyed.
		screen.pause().resume();
		waitFor(() -> timersStartedSince(before) == 2);
		screen.pause().stop().destroy();
		waitFor(() -> timersStartedSince(before) == 0);
	}

	@Test
	public void timerShowsWaitingNotification() throws Exception {
		// Writes two notifications, and only the first is addressed to surveyor1. Its last column,
		// 0, becomes 1 once it has been shown.
		write("notifications.tsv", "surveyor1\tNotice\tSurvey CLM-1002 today\t0", "other\tNotice\tNot yours\t0");
		tables();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		list(listIntent());
		waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("Survey CLM-1002 today", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(AutocareMasterActivity.class.getName(),
				shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(Files.readAllLines(data.resolve("notifications.tsv")).get(0).endsWith("\t1"));
	}

	@Test
	public void locationFixReachesListAndUpdateIsRecorded() throws Exception {
		// Without this permission, setLocation's registration throws and no fix arrives.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		tables();
		ListViewMainActivity list = list(listIntent());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.5);
		fix.setLongitude(77.25);
		LocationManager manager = (LocationManager) list.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(fix);
		waitFor(() -> "12.5".equals(list.latitude));
		assertEquals("77.25", list.longitude);

		list.Location_update();
		Path recorded = data.resolve("locations.tsv");
		waitFor(() -> Files.exists(recorded));
		// The stub records the mobile number, then the location as longitude~latitude, here
		// 77.25~12.5, as the first tab-separated fields.
		assertTrue(Files.readAllLines(recorded).get(0).startsWith("9800000001\t77.25~12.5\t"));
	}

	@Test
	public void afterNewClaimRowOpensItsClaim() throws Exception {
		// ServiceTest.newClaim submits the new-claim form. The list started when the form finishes
		// shows the new claim, whose refId is 6.
		NewCallActivity form = ServiceTest.newClaim("Spot");
		waitFor(form::isFinishing);
		Intent open = clickRow(list(next(form)), 0);
		assertEquals(ClaimActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("6", open.getStringExtra("refId"));
	}
}
