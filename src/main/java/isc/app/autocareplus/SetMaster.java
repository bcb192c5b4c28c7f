/*
 * Reloads the insurer table and closes at once. It creates mm_insurer if needed and empties it
 * before SettingActivity.updateMaster fills it, so a second run doesn't double the rows. It then
 * shows the row count in a toast.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The claim list's Master: loads the insurer master anew from assets/master.xml, then closes.
 */
public class SetMaster extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SQLiteDatabase db = openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_insurer(insId VARCHAR,insName VARCHAR);");
		db.execSQL("DELETE FROM mm_insurer");
		SettingActivity.updateMaster(this, db);
		Cursor c = db.rawQuery("SELECT count(*) FROM mm_insurer", null);
		c.moveToFirst();
		Toast.makeText(this, "Master Updated: " + c.getInt(0) + " Insurers", Toast.LENGTH_LONG).show();
		c.close();
		db.close();
		finish();
	}
}
