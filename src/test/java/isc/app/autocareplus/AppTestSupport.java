/*
 * Base for the app's Robolectric tests. Before each test it writes user, claim and notification
 * tables as tab-separated files into a fresh temporary folder, then starts WebServiceStub on port
 * 8765 over that folder. After each test it stops the timers of each claim list it opened, then
 * the service. The static helpers open the app's database, fill or read text views, start
 * activities through their full lifecycle, read the next started intent, and poll for background
 * results.
 */
package isc.app.autocareplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.WebServiceStub;

/** Shared set-up: the service stand-in on a data folder of the test's own, and the app's database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/**
	 * Gives the column order of claims.tsv. The header line written below is # followed by these
	 * names, and each claim row keeps this order.
	 */
	static final String CLAIM_COLUMNS = "comp_id\tSpot_ID\tSpot_Date\tSurvey_No\tVeh_No\tClaim_No\trepairer_name\tMake_model\tInsured\tInsurers\tcontactNo\tsurvey_type\tuserId";
	Path data;
	private WebServiceStub service;
	/**
	 * Holds each claim list opened through list, so stopService can stop its timers.
	 */
	private final List<ListViewMainActivity> lists = new ArrayList<>();

	@Before
	public void startService() throws Exception {
		data = Files.createTempDirectory("service");
		write("users.tsv", "surveyor1\tsecret1\tSample Surveyors\t7\tRavi Kumar\t12 Station Road\travi@sample.test\t9800000001");
		// The first two claims belong to company 7 and user surveyor1, the pair listIntent uses.
		// The third belongs to another company and user.
		write("claims.tsv", "#" + CLAIM_COLUMNS,
				"7\t1\t01/12/2026 10:00\tF-1\tKA01AB1234\tCLM-1001\tCity Motors\tSedan\tAnil Rao\tAlpha General Insurance\t9800000011\tFinal\tsurveyor1",
				"7\t2\t02/12/2026 11:30\tS-2\tKA02CD5678\tCLM-1002\tHighway Garage\tHatchback\tMeena Shah\tCity Auto Assurance\t9800000012\tSpot\tsurveyor1",
				"8\t5\t03/12/2026 09:00\tF-5\tKA09ZZ0001\tCLM-9\tOther\tVan\tOther Co\tDelta Vehicle Insurance\t1\tFinal\tother");
		write("notifications.tsv", "");
		service = WebServiceStub.start(8765, data);
	}

	@After
	public void stopService() {
		for (ListViewMainActivity list : lists) {
			list.stoptimertask(null);
		}
		service.stop();
	}

	void write(String file, String... lines) throws Exception {
		// Joins the lines with newlines and adds one more at the end, so write(file, "") leaves a
		// file holding only a newline.
		Files.write(data.resolve(file), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
	}

	static SQLiteDatabase db() {
		return RuntimeEnvironment.getApplication()
				.openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE, null);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The tables as the sign-in screen creates them, with the insurer master loaded. */
	static void tables() {
		start(SettingActivity.class, null);
	}

	static File claimFolder(String spotId) {
		return new File(Environment.getExternalStorageDirectory() + "/iscData/" + spotId + "/");
	}

	/** The claim list as the start opens it for the sample user. */
	ListViewMainActivity list(Intent intent) {
		ListViewMainActivity list = Robolectric.buildActivity(ListViewMainActivity.class, intent).setup().get();
		lists.add(list);
		return list;
	}

	static Intent listIntent() {
		return new Intent(RuntimeEnvironment.getApplication(), ListViewMainActivity.class)
				.putExtra("userId", "surveyor1").putExtra("comp_id", "7")
				.putExtra("mobileno", "9800000001").putExtra("locationReq", "Yes");
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the main looper until the background work that the app started has shown its result. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs up to 200 rounds of 50 ms, about ten seconds. Each round first runs pending
		// main-thread tasks, so results that background threads posted get handled.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
