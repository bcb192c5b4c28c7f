/*
 * Registers a user on this device and seeds the local SQLite database that the rest of the app
 * reads. On creation it styles the action bar, opens or creates the tables, rebuilds the insurer
 * list from the bundled master.xml asset, and fills the Yes/No location dropdown. When the user
 * submits while online, the form values are copied into fields and a background task sends the
 * user name and password to the web service with the "UD" code. A non-null reply replaces the
 * stored user and claim data, then opens AutocareMasterActivity.
 */
package isc.app.autocareplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SettingActivity extends AppCompatActivity {
	SQLiteDatabase db;
	private ProgressDialog pDialog;
	private static final String TAG_DATA = "data";
	private static final String TAG_userId = "UserLoginId";  
	private static final String TAG_companyName = "co_name";
	private static final String TAG_comp_id = "comp_id";
	private static final String TAG_dashboard = "dashboard";
	private static final String TAG_UserName = "UserName";
	private static final String TAG_address = "Address";
	private static final String TAG_Email_Id = "Email_Id";
	private static final String TAG_mobileno = "Mobile";

	/**
	 * Holds the "data" array of the last reply that onPostExecute parsed.
	 */
	JSONArray user = null;
	/**
	 * These four fields are filled from the form on each submit and read later by the background
	 * task, after the click handler has returned.
	 */
	private String username="";
	private String password="";
	private String MobileNo="";
	/**
	 * Defaults to "Yes" and is stored in the dashboard column of mm_user, not sent to the server.
	 */
	private String locationTxt  = "Yes";
	String[] printLocation = {
			"Yes",
			"No"
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		setContentView(R.layout.activity_setting);

		// enable ActionBar icon
	    ActionBar acBar = getSupportActionBar();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
		BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
		bd.setTileModeX(Shader.TileMode.REPEAT);
		acBar.setBackgroundDrawable(bd);
	    acBar.setDisplayHomeAsUpEnabled(true);
	    acBar.setHomeButtonEnabled(true);
        acBar.setDisplayShowTitleEnabled(false);
        acBar.setDisplayShowTitleEnabled(true);
	    acBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"+getString(R.string.app_name)+"</strong></font>"));
		
		// mm_insurer is dropped here, recreated at the CREATE below, and refilled by updateMaster,
		// so it always mirrors master.xml instead of gaining a duplicate set of rows on every
		// launch; the drop must come before the create and the fill.
		db = openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE, null);
		db.execSQL("DROP TABLE IF EXISTS mm_insurer");
		
		// The column order here must match the eight placeholders of the INSERT in onPostExecute.
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_user(userId VARCHAR,mobileno VARCHAR,companyName VARCHAR, comp_id VARCHAR,username VARCHAR, address VARCHAR, email_id VARCHAR, dashboard VARCHAR);");
		
		// mm_data and mm_photo are dropped after each successful sign-in, and these statements
		// bring them back the next time this screen is created.
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_data(Spot_ID VARCHAR,Spot_date VARCHAR, Survey_No VARCHAR,Veh_No VARCHAR, Claim_No VARCHAR,repairer_name VARCHAR, Make_model VARCHAR, Insured VARCHAR, Insurers VARCHAR, Status VARCHAR, contactNo VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_photo(refno VARCHAR,File_name VARCHAR);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_insurer(insId VARCHAR,insName VARCHAR);");
		fill_dropdown(printLocation, "printLocation");
		updateMaster();
		addListenerOnButton();
	}

	/**
	 * Binds the given strings to an AutoCompleteTextView; "printLocation" is the only field key
	 * that selects a view.
	 */
	private void fill_dropdown(String[] item_array, String field) {
		// Creating adapter for the drop-down
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
				this,
				android.R.layout.simple_list_item_1, item_array
		);

		AutoCompleteTextView txtView = null;
		if(field.equals("printLocation")){
			txtView = findViewById(R.id.locationTxt);
		}

		txtView.setAdapter(dataAdapter);
	}

	public void addListenerOnButton() {
		Button btnSubmit = findViewById(R.id.settingsubmit);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The form is read only when the network check passes, so the task always uses the
				// values shown at the moment of this click.
				if(isInternetOn()){
					TextView tv1 = findViewById(R.id.editText1);
					username = tv1.getText().toString();
					TextView tv2 = findViewById(R.id.editText2);
					password = tv2.getText().toString();
					TextView tv3 = findViewById(R.id.editText3);
					MobileNo = tv3.getText().toString();
					
					TextView tv5 = findViewById(R.id.locationTxt);
					locationTxt = tv5.getText().toString();
					// A new task object is built on every click because an AsyncTask instance can
					// be executed only once.
					new JSONParse().execute();
				}
				else
				{
					Toast.makeText(
							getBaseContext(),
							"Net Connection issue",
							Toast.LENGTH_SHORT).show();
				}

			}

		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The Up button closes this screen with the app's own exit animation instead of navigating
		// to a parent.
		if (id == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Returns true only when an active network exists and reports itself connected; otherwise it
	 * shows its own toast before returning false.
	 */
	public final boolean isInternetOn() {

		ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.isConnected()) {

			return true;
		}

		Toast.makeText(SettingActivity.this, " Not Connected ", Toast.LENGTH_LONG).show();
		return false;

	}

	/**
	 * Copies the first mm_user row into the form, putting userId into editText1 and mobileno into
	 * editText2; with an empty table the fields stay as they are.
	 */
	public void readxml() {

		try {
			
				
			db = openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE, null);
			db.execSQL("CREATE TABLE IF NOT EXISTS mm_user(userId VARCHAR,mobileno VARCHAR,companyName VARCHAR, cop_id VARCHAR,username VARCHAR, address VARCHAR, email_id VARCHAR, dashboard VARCHAR);");
				 Cursor c = db.rawQuery("SELECT * FROM mm_user ", null);
				 if (c.moveToFirst()) {
					int userId = c.getColumnIndex("userId");
					String data = c.getString(userId);
					
					((EditText) findViewById(R.id.editText1)).setText(data);
					
					int mobileno = c.getColumnIndex("mobileno");
					data = c.getString(mobileno);
				
					((EditText) findViewById(R.id.editText2)).setText(data);

				}
			
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rewrites the text of the first "owner" element in report_data.xml on external storage with
	 * editText2, a space, then editText1, saves the indented document over the same file, and
	 * moves to the master screen.
	 */
	public void writexml() {
		try {
			File xmlfile = new File(Environment.getExternalStorageDirectory()
					+ "/data/report_data.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Any parse or write exception falls to the catch, which shows its message and keeps
			// this screen open.
			org.w3c.dom.Document doc = db.parse(xmlfile);

			NodeList ndUserid = doc.getDocumentElement().getElementsByTagName(
					"owner"); // id
			Node nd = ndUserid.item(0);

			if (nd.getNodeName().equalsIgnoreCase("owner")) {
				String nodevalue = nd.getFirstChild().getNodeValue();
				
				Node node = doc.getElementsByTagName("owner").item(0);
				EditText et = findViewById(R.id.editText2);
				EditText et1 = findViewById(R.id.editText1);
				node.setTextContent(et.getText().toString() + " " + et1.getText().toString());
			}

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(xmlfile);
			DOMSource source = new DOMSource(doc);
			// The transform writes the edited DOM back over the file it was read from.
			transformer.transform(source, result);

			Toast.makeText(getBaseContext(), "Data Updated", Toast.LENGTH_SHORT)
					.show();
			Intent it = new Intent(SettingActivity.this,AutocareMasterActivity.class);
			startActivity(it);
			finish();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	public void updateMaster() {
		// Instance wrapper so the static version can use this activity's open database handle.
		updateMaster(this, db);
	}

	/**
	 * Static so other code can refresh the insurer table given only a context and a database.
	 */
	static void updateMaster(Context context, SQLiteDatabase db) {
		try {
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/iscData/");
			if (!folder.exists()) {
				// The iscData folder on external storage is where SyncData later looks for a
				// folder of photos per claim.
				folder.mkdirs();
			}
			InputStream is = context.getAssets().open("master.xml"); 
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document doc;
			// The try-with-resources on the existing stream closes the asset as soon as parsing
			// ends.
			try (is) {
				doc = builder.parse(is);
			}
			NodeList srn = doc.getDocumentElement()
					.getElementsByTagName("insurer");
			
			// Only the first "insurer" element is read; each of its children is taken as one
			// insurer entry.
			Node chItem = srn.item(0);
			NodeList nl1 = chItem.getChildNodes();
			// Whitespace text nodes between entries are also visited here; they have no children,
			// so insName stays empty and the check below skips them.
			for (int i = 0; i < nl1.getLength(); i++) {
				Node desNode = nl1.item(i);

				// For an entry written as an opening tag, newline, id element, newline, name
				// element, newline, closing tag, the children are text, id, text, name, text, so j
				// takes the values 1 and 3 and reaches both elements.
				NodeList chNode = desNode.getChildNodes();
				List<String> desc = new ArrayList<String>();
				String insName = "";
				String insId = "";
				// element children sit at odd indexes, between whitespace text nodes
				for (int j = 1; j < chNode.getLength(); j += 2) {
					Node ch = chNode.item(j);
					if (ch.getNodeName().equalsIgnoreCase("id")) {
						insId = ch.getFirstChild().getNodeValue();
					} else if (ch.getNodeName().equalsIgnoreCase("name")) {
						insName = ch.getFirstChild().getNodeValue();
					}
				}
				// Entries without a name are skipped, while an entry with a name but no id is
				// stored with an empty insId.
				if(!insName.equals("")){
					db.execSQL("INSERT INTO mm_insurer VALUES(?,?);", new Object[] { insId, insName });
				}
			}
		
		} catch (Exception e) {
			// A failure such as a missing asset or no insurer element shows its message; rows
			// inserted before the failure remain.
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		} // end of catch

	}

	/**
	 * Background task that fetches the user details from the web service
	 * */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {

		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SettingActivity.this);
			pDialog.setMessage("Getting Data ...");
			pDialog.setIndeterminate(false);
			// The dialog can be dismissed by the user, but the request keeps running and
			// onPostExecute still acts on its reply.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jsonParser = new JSONParser();
			// The "UD" code and the two credentials are handed to JSONParser together with the
			// master_data endpoint; this runs off the UI thread.
			return jsonParser.getJSONFromUrl(getString(R.string.WebServiceURL)+"/jsondata.asmx/master_data", "UD",username,password);
		}
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				pDialog.dismiss();
				// A null reply is treated as rejected credentials and leaves every table
				// untouched.
				if (json != null) {
					// a sign-in starts the stored claims and photo records afresh
					db.execSQL("DROP TABLE IF EXISTS mm_data");
					db.execSQL("DROP TABLE IF EXISTS mm_photo");
					// Clearing mm_user first means it holds only the rows of this sign-in.
					db.execSQL("delete FROM mm_user");
					// Getting array of users
					user = json.getJSONArray(TAG_DATA);
					String userId,userName,companyName,comp_id,address,email_id,dashboard,mobileno;
					for (int i = 0; i < user.length(); i++) {
						JSONObject c = user.getJSONObject(i);
						// Storing each json item in variable
						userId = c.getString(TAG_userId);
						// The mobile number comes from the form rather than the reply, and
						// dashboard below takes the chosen location.
						mobileno = MobileNo;
						companyName = c.getString(TAG_companyName);
						comp_id = c.getString(TAG_comp_id);
						userName = c.getString(TAG_UserName);
						address = c.getString(TAG_address);
						email_id = c.getString(TAG_Email_Id);
						dashboard = locationTxt;

						// Values are bound as parameters in the table's column order, one row per
						// array entry.
						db.execSQL("INSERT INTO mm_user VALUES(?,?,?,?,?,?,?,?);", new Object[] { userId, mobileno,
								companyName, comp_id, userName, address, email_id, dashboard });
                    }
					Toast.makeText(
							getBaseContext(),
							"User Details Updated!",
							Toast.LENGTH_SHORT).show();
					// Moving on and finishing happen only after all rows are written.
					Intent in = new Intent(SettingActivity.this,AutocareMasterActivity.class);
					startActivity(in);
					finish();
				}
				else
					{
					Toast.makeText(getBaseContext(), "Invalid User Name or Password Try Again", Toast.LENGTH_LONG).show(); 
				}
			} catch (JSONException e) {
				Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show(); 
			} 
		}

	}
}
