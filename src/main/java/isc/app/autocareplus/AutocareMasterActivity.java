package isc.app.autocareplus;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: opens the claim list for the stored user, or the sign-in screen when no user is
 * stored yet, then finishes.
 */
public class AutocareMasterActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SQLiteDatabase db = openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_user(userId VARCHAR,mobileno VARCHAR,companyName VARCHAR, comp_id VARCHAR,username VARCHAR, address VARCHAR, email_id VARCHAR, dashboard VARCHAR);");
		Cursor c = db.rawQuery("SELECT * FROM mm_user", null);
		Intent intent;
		if (c.moveToFirst()) {
			intent = new Intent(this, ListViewMainActivity.class);
			intent.putExtra("userId", c.getString(c.getColumnIndex("userId")));
			intent.putExtra("comp_id", c.getString(c.getColumnIndex("comp_id")));
			intent.putExtra("mobileno", c.getString(c.getColumnIndex("mobileno")));
			// SettingActivity keeps the location Yes/No in the dashboard column
			intent.putExtra("locationReq", c.getString(c.getColumnIndex("dashboard")));
		} else {
			intent = new Intent(this, SettingActivity.class);
		}
		c.close();
		db.close();
		startActivity(intent);
		finish();
	}
}
