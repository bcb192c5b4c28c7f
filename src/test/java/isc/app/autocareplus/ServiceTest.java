package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ServiceTest extends AppTestSupport {

	private SettingActivity signIn(String password) {
		SettingActivity setting = start(SettingActivity.class, null);
		type(setting, R.id.editText1, "surveyor1");
		type(setting, R.id.editText2, password);
		type(setting, R.id.editText3, "9811111111");
		type(setting, R.id.locationTxt, "Yes");
		setting.findViewById(R.id.settingsubmit).performClick();
		return setting;
	}

	@Test
	public void signInStoresUserAndInsurersThenOpensStart() throws Exception {
		SettingActivity setting = signIn("secret1");
		waitFor(setting::isFinishing);
		assertEquals(AutocareMasterActivity.class.getName(), next(setting).getComponent().getClassName());
		Cursor user = db().rawQuery("SELECT userId, mobileno, comp_id, dashboard FROM mm_user", null);
		user.moveToFirst();
		assertEquals("surveyor1 9811111111 7 Yes",
				user.getString(0) + " " + user.getString(1) + " " + user.getString(2) + " " + user.getString(3));
		assertEquals(1, user.getCount());
		Cursor insurers = db().rawQuery("SELECT insName FROM mm_insurer", null);
		assertEquals(4, insurers.getCount());
	}

	@Test
	public void wrongPasswordOrNoNetworkStoresNoUser() throws Exception {
		tables();
		db().execSQL("INSERT INTO mm_data VALUES('4','01/12/2026','F-4','KA01','CLM-1','Garage','Sedan','Anil','Alpha','1','98')");
		signIn("wrong");
		waitFor(() -> "Invalid User Name or Password Try Again".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, db().rawQuery("SELECT * FROM mm_user", null).getCount());
		assertEquals(1, db().rawQuery("SELECT * FROM mm_data", null).getCount());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		signIn("secret1");
		assertEquals("Net Connection issue", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshFillsListWithCompanyClaimsAndStatusWords() throws Exception {
		ListViewMainActivity list = list(listIntent());
		ListView listView = list.findViewById(R.id.listViewSMS);
		assertNull(listView.getAdapter());
		list.findViewById(R.id.refresh).performClick();
		waitFor(() -> listView.getAdapter() != null);
		ListAdapter adapter = listView.getAdapter();
		assertEquals(2, adapter.getCount());
		View row = adapter.getView(1, null, listView);
		assertEquals("1", text(row, R.id.Spot_ID));
		assertEquals("KA01AB1234", text(row, R.id.Veh_No));
		assertEquals("9800000011", text(row, R.id.contactNo));
		assertEquals("Pending", text(row, R.id.status));
		assertEquals("Pending", text(adapter.getView(0, null, listView), R.id.status));

		write("claims.tsv", "#" + CLAIM_COLUMNS);
		list.findViewById(R.id.refresh).performClick();
		waitFor(() -> listView.getAdapter() == null);
	}

	static NewCallActivity newClaim(String surveyType) {
		tables();
		NewCallActivity form = start(NewCallActivity.class, new Intent()
				.putExtra("refId", "0").putExtra("userId", "surveyor1").putExtra("comp_id", "7"));
		type(form, R.id.Veh_No, "KA05EF9999");
		type(form, R.id.Claim_No, "CLM-2001");
		type(form, R.id.Make_model, "Sedan");
		type(form, R.id.Insured, "Asha Nair");
		type(form, R.id.contact_no, "9822222222");
		type(form, R.id.Insurers, "Bharat Motor Insurance");
		type(form, R.id.survey_type, surveyType);
		form.findViewById(R.id.submit).performClick();
		return form;
	}

	@Test
	public void submitStoresTheServiceSpotIdAndSurveyNumber() throws Exception {
		NewCallActivity form = newClaim("final");
		waitFor(form::isFinishing);
		assertEquals("New Survey No is F-6", ShadowToast.getTextOfLatestToast());
		Cursor c = db().rawQuery("SELECT Survey_No, Veh_No, Status FROM mm_data WHERE Spot_ID='6'", null);
		c.moveToFirst();
		assertEquals("F-6 KA05EF9999 0", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		assertEquals(ListViewMainActivity.class.getName(), next(form).getComponent().getClassName());
	}

	@Test
	public void resubmittedStoredClaimKeepsEditedMakeAndNewSurveyNumber() throws Exception {
		tables();
		db().execSQL("INSERT INTO mm_data VALUES('6','01/12/2026','F-0','KA05EF9999','CLM-2001','','Sedan','Asha Nair','Bharat Motor Insurance','0','9822222222')");
		NewCallActivity form = start(NewCallActivity.class, new Intent()
				.putExtra("refId", "6").putExtra("userId", "surveyor1").putExtra("comp_id", "7"));
		type(form, R.id.Make_model, "Coupe");
		type(form, R.id.survey_type, "Spot");
		form.findViewById(R.id.submit).performClick();
		waitFor(form::isFinishing);
		Cursor c = db().rawQuery("SELECT Make_model, Survey_No FROM mm_data WHERE Spot_ID='6'", null);
		c.moveToFirst();
		assertEquals("Coupe S-6", c.getString(0) + " " + c.getString(1));
	}

	@Test
	public void surveyTypeNotInListSendsNothing() throws Exception {
		NewCallActivity form = newClaim("Other");
		assertEquals("Select Survey Type From List", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertEquals(4, Files.readAllLines(data.resolve("claims.tsv")).size());
	}
}
