package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestSupport {

	/** The launcher as Android opens it: from the manifest's launcher entry. */
	private static Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return start(type, intent);
	}

	@Test
	public void launcherOpensSignInWithoutUserAndClaimListWithUser() throws Exception {
		Activity first = launch();
		assertEquals(SettingActivity.class.getName(), next(first).getComponent().getClassName());
		assertTrue(first.isFinishing());

		db().execSQL("INSERT INTO mm_user VALUES('surveyor1','9800000001','Sample Surveyors','7','Ravi','','','No')");
		Intent list = next(launch());
		assertEquals(ListViewMainActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("surveyor1", list.getStringExtra("userId"));
		assertEquals("7", list.getStringExtra("comp_id"));
		assertEquals("9800000001", list.getStringExtra("mobileno"));
		assertEquals("No", list.getStringExtra("locationReq"));
	}
}
