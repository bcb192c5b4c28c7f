/*
 * Screen for entering a new claim survey or viewing a saved one. onCreate reads refId, userId and
 * comp_id from the launching intent, opens the local autocareDB database and fills the survey-type
 * and insurer pickers. It then either loads the mm_data row matching refId or, when refId is "0",
 * proposes the next Spot_ID. Submit copies the form into the activity's fields and, when the
 * survey type is valid and a network is connected, runs JSONParse to post them to the new_data web
 * method off the main thread. The reply supplies the Spot_ID and survey number that insert_data
 * writes to mm_data before control returns to ListViewMainActivity.
 */
package isc.app.autocareplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCallActivity extends AppCompatActivity {
	String urlString;

	private ProgressDialog progress;

	private SSLSocketFactory defaultSSLSocketFactory = null;
	private HostnameVerifier defaultHostnameVerifier = null;

	TextView name1,address1,uid,age1,gender1,pmobileno,email1;
	Button Btngetdata,printButton,sigButton,closeButton;
	Cursor cursor;
	ListView selectedTestviwe;
	SelectedTestAdopter vselectedTest;
	private String paymode,mobileno,totalamt,paidamt,labno,testname,jobno,age,gender,address,email,patientname,repformat,comp_id,userId;
	/**
	 * Entries offered in the survey type picker; submit accepts only these two values, compared
	 * case-insensitively.
	 */
	String[] survey_type = { "Final", "Spot"};
	String [] lgender={"Male","Female"};
	String [] lmode={"Cash","Card","NEFT"};
	private String refdoc,refId;
	String Head_data="";
	String SystemId = "";
	String onlineId = "";
	String docHdId="";
	private String Claim_No,Make_model,regNo,Insured,Veh_No,Insurers;
	private String discountamt, billamt, fees;
	/**
	 * Keys read from each object of the "data" array returned by the new_data web method.
	 */
	private static final String TAG_SURVEY_NO = "Survey_No";
	private static final String TAG_ID = "Spot_ID";
	private String survey_status, contactNo;
	SQLiteDatabase db;
	private Rect r = new Rect();
	private String company_code,mylocation, veh_no;
	JSONArray  Claim_data = null;
	JSONArray  patientData = null;
	private static final String TAG_DATA = "data";
	private static final String BOUNDRY =" ";
	private static final String LINE_START ="--";
	private static final String LINE_END = "\r\n";
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestFeature must run before setContentView, because Android throws once content has
		// been added to the window.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_newcall);

		ActionBar actionBar = getSupportActionBar();
		// The menubutton bitmap is repeated along the x axis so that one image fills the whole
		// width of the action bar.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
		BitmapDrawable bd= new BitmapDrawable(getResources(), bitmap);
		bd.setTileModeX(Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(bd);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		// The title is passed as HTML so it shows as bold white text.
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"+getString(R.string.app_name)+"- New Claim"+"</strong></font>"));

		Intent intent = getIntent();
		refId = intent.getStringExtra("refId");
		userId = intent.getStringExtra("userId");
		comp_id = intent.getStringExtra("comp_id");
		TextView myrefno = findViewById(R.id.Spot_ID);

		// The current time is only a default here; show_data replaces it with the stored date when
		// an existing record is loaded.
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String Spot_date = df.format(new Date());
		TextView Sdate = findViewById(R.id.Spot_Date);
		Sdate.setText(Spot_date);

		context = this;
		progress = new ProgressDialog(this);
		myrefno.setText(refId);
		// db must be opened before fill_data, show_data and gen_ref_no run, since all of them
		// query it.
		db = openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE, null);
		fill_dropdown(survey_type,"survey_type");
		String sql="SELECT * FROM mm_insurer ORDER BY insName;";
		fill_data(sql,"insName","Insurers");
		// "0" marks a new claim and gets a proposed id; any other value is looked up as an
		// existing Spot_ID.
		if(!refId.equals("0")) {
			show_data(refId);
		}else{
			gen_ref_no();
		}
		addListenerOnButton();
	}


	/**
	 * Wires the submit, close and print buttons; only submit reaches the server.
	 */
	public void addListenerOnButton() {

		Button submit = findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The values go into activity fields rather than locals because
				// JSONParse.doInBackground reads those fields from its worker thread after
				// execute.
				TextView  Ins= findViewById(R.id.Insurers);
				Insurers=Ins.getText().toString();
				TextView  Ins1= findViewById(R.id.Insured);
				Insured=Ins1.getText().toString();
				TextView  Veh= findViewById(R.id.Veh_No);
				Veh_No=Veh.getText().toString();
				TextView  Claim= findViewById(R.id.Claim_No);
				Claim_No=Claim.getText().toString();
				TextView  Surv_stat= findViewById(R.id.survey_type);
				survey_status=Surv_stat.getText().toString();
				TextView  make= findViewById(R.id.Make_model);
				Make_model=make.getText().toString();
				TextView  cno= findViewById(R.id.contact_no);
				contactNo=cno.getText().toString();

				// The survey field accepts free text, so its value is checked against the list:
				// "spot" passes, while "Select" or an empty field shows the toast.
				if(survey_status.equalsIgnoreCase("FINAL") || survey_status.equalsIgnoreCase("SPOT")) {
					// On failure isInternetOn shows its own "Not Connected" toast, so nothing more
					// is needed here.
					if (isInternetOn()) {
						new JSONParse().execute();
					}
				}else {
					Toast.makeText(getBaseContext(), "Select Survey Type From List", Toast.LENGTH_LONG).show();
				}

			}
		});

		closeButton = findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				// The same three extras are passed on so the list screen keeps the user, reference
				// and company context.
				Intent intent1 = new Intent(NewCallActivity.this, ListViewMainActivity.class);
				intent1.putExtra("userId", userId);
				intent1.putExtra("refId", refId);
				intent1.putExtra("comp_id", comp_id);
				startActivity(intent1);
				finish();
			}

		});

		printButton = findViewById(R.id.print);
		// The print button is hidden from the start, and nothing in this class makes it visible
		// again.
		printButton.setVisibility(View.INVISIBLE);
		printButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});

	}

	/**
	 * Returns true only when an active network exists and reports itself connected; otherwise it
	 * shows a toast and returns false.
	 */
	public final boolean isInternetOn() {

		// get Connectivity Manager object to check connection
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (connec.getActiveNetworkInfo() != null
				&& connec.getActiveNetworkInfo().isConnected()) {

			return true;

		} else {
			Toast.makeText(this, " Not Connected ", Toast.LENGTH_LONG).show();
			return false;
		}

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
		switch(id)
		{


			case android.R.id.home:
				//  app icon in action bar clicked; close this screen.

				finish();
				// Runs after finish so the closing screen uses these enter and exit animations.
				overridePendingTransition(R.anim.open_main, R.anim.close_next);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows the server-issued id and survey number in the form, then re-reads the fields into
	 * locals that shadow the activity fields. It then upserts mm_data keyed by Spot_ID, updating a
	 * row that already exists and inserting one otherwise. It is called from onPostExecute on the
	 * main thread because it touches views.
	 */
	public void insert_data(String Spot_ID , String surveyNo){
		TextView Ins_ID= findViewById(R.id.Spot_ID);
		Ins_ID.setText(Spot_ID);
		TextView Surv_no= findViewById(R.id.Survey_No);
		Surv_no.setText(surveyNo);
		TextView  Ins= findViewById(R.id.Insurers);
		String Insurers=Ins.getText().toString();
		TextView  Ins1= findViewById(R.id.Insured);
		String Insured=Ins1.getText().toString();
		TextView  Veh= findViewById(R.id.Veh_No);
		String Veh_No=Veh.getText().toString();
		TextView  Claim= findViewById(R.id.Claim_No);
		String Claim_No=Claim.getText().toString();
		TextView  Surv_stat= findViewById(R.id.survey_type);
		String survey_status=Surv_stat.getText().toString();
		TextView  make= findViewById(R.id.Make_model);
		String Make_model=make.getText().toString();

		TextView  cno= findViewById(R.id.contact_no);
		String contactNo=cno.getText().toString();

		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String Spot_date = df.format(new Date());

		try{
			Cursor cursor1;
			cursor1= db.rawQuery("SELECT * FROM mm_data where Spot_ID=?;",new String[]{Spot_ID});
			if (cursor1.moveToFirst())
			{
			// The update leaves Spot_date as it was; the survey type goes where the insert puts it.
			db.execSQL("Update mm_data set Insurers=?,Insured=?,Veh_No=?,Claim_No=?,repairer_name=?,contactNo=?,Survey_No=?,Make_model=? where Spot_ID=?;",
					new Object[]{Insurers,Insured,Veh_No,Claim_No,survey_status,contactNo,surveyNo,Make_model,Spot_ID});
			}else {

				// A positional insert whose values must match mm_data's column order; the tenth
				// column is fixed at '0' and contactNo comes last.
				db.execSQL("INSERT INTO mm_data VALUES(?,?,?,?,?,?,?,?,?,'0',?);",
						new Object[]{Spot_ID,Spot_date,surveyNo,Veh_No,Claim_No,survey_status,Make_model,Insured,Insurers,contactNo});
			}
			cursor1.close();
		}catch(Exception e){
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the row whose Spot_ID matches and copies each column, looked up by name, into its
	 * view.
	 */
	public void show_data(String Spot_ID){

		Cursor cursor=db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?",new String[]{Spot_ID});
		if(cursor.moveToFirst())
		{
			String Status= cursor.getString(cursor.getColumnIndex("Status"));
			String Spot_ID1= cursor.getString(cursor.getColumnIndex("Spot_ID"));
			TextView  Ins_ID = findViewById(R.id.Spot_ID);
			Ins_ID.setText( Spot_ID1);
			String Spot_date= cursor.getString(cursor.getColumnIndex("Spot_date"));
			TextView  Sdate = findViewById(R.id.Spot_Date);
			Sdate.setText( Spot_date);
			String Survey_No= cursor.getString(cursor.getColumnIndex("Survey_No"));
			TextView  Surv_no = findViewById(R.id.Survey_No);
			Surv_no.setText( Survey_No);
			String Veh_No= cursor.getString(cursor.getColumnIndex("Veh_No"));
			TextView  vehno_no = findViewById(R.id.Veh_No);
			vehno_no.setText( Veh_No);
			String Claim_No= cursor.getString(cursor.getColumnIndex("Claim_No"));
			TextView  Claim_no = findViewById(R.id.Claim_No);
			Claim_no.setText( Claim_No);
			String repairer_name= cursor.getString(cursor.getColumnIndex("repairer_name"));
			TextView  repair_name = findViewById(R.id.repairer_name);
			repair_name.setText( repairer_name);
			String Make_model= cursor.getString(cursor.getColumnIndex("Make_model"));
			TextView  Make_model1 = findViewById(R.id.Make_model);
			Make_model1.setText( Make_model);
			String Insured= cursor.getString(cursor.getColumnIndex("Insured"));
			TextView  Insur = findViewById(R.id.Insured);
			Insur.setText( Insured);
			String Insurers= cursor.getString(cursor.getColumnIndex("Insurers"));
			TextView  Insurer = findViewById(R.id.Insurers);
			Insurer.setText( Insurers);
			String contactNo= cursor.getString(cursor.getColumnIndex("contactNo"));
			TextView  contact_No = findViewById(R.id.contact_no);
			contact_No.setText( contactNo);
		}else{
			// For an unknown id, the fields keep the defaults set in onCreate.
			Toast.makeText(getBaseContext(), "Ref. No. Not Found", Toast.LENGTH_SHORT).show();
		}
		cursor.close();

	}


	/**
	 * Proposes the next id as the top stored Spot_ID plus one: a top row of "41" gives 42, and an
	 * empty table gives 1. That top value must parse as an int. The id is only displayed; nothing
	 * is written until submit.
	 */
	private void gen_ref_no()
	{
		int lastval=0;
		Cursor cursor;
		cursor=db.rawQuery("SELECT * FROM mm_data ORDER BY Spot_ID DESC;",null);
		if(cursor.moveToFirst())
		{
			String Spot_ID= cursor.getString(cursor.getColumnIndex("Spot_ID"));
			lastval=Integer.parseInt(Spot_ID);
			lastval=lastval+1;
		}else{
			lastval=1;
		}
		cursor.close();
		TextView  Ins_ID= findViewById(R.id.Spot_ID);
		Ins_ID.setText(String.valueOf(lastval));
	}

	/**
	 * Builds a suggestion list from column col of every row that sql returns and binds it to the
	 * view that strdoc names; "Insurers" selects the insurer field.
	 */
	private void fill_data(String sql,String col,String strdoc){

		AutoCompleteTextView  ins_type = null;
		List<String> llabel = new ArrayList<String>();
		// "Select" sits at index 0 so it comes before the database names.
		llabel.add(0,"Select");

		Cursor cursor ;
		cursor=db.rawQuery(sql,null);
		if(cursor.moveToFirst())
		{
			do {

				String strlabelname=cursor.getString(cursor.getColumnIndex(col));
				llabel.add(strlabelname);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.autocompdropdown,llabel);
		if(strdoc.equals("Insurers"))
		{
			ins_type=findViewById(R.id.Insurers);
		}
		ins_type.setAdapter(adapter);

	}

	/**
	 * Binds a fixed string array to the picker that doc names; "survey_type" selects the survey
	 * type field.
	 */
	private void fill_dropdown(String[] strlist,String doc)
	{
		ArrayAdapter<String> adapter;

		AutoCompleteTextView  surv_type = null;

		adapter=new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strlist);
		if(doc.equals("survey_type"))
		{
			surv_type=findViewById(R.id.survey_type);
		}
		surv_type.setAdapter(adapter);

	}

	/**
	 * Returns the parsed value, or 0 when the text is not a number: "12.5" gives 12.5 and "abc"
	 * gives 0.
	 */
	public static double isNumeric(String str) {
		try {
			return Double.parseDouble(str);
		}
		catch(NumberFormatException nfe) {
			return 0;
		}
	}



	/**
	 * Sends the form to the web service on a background thread and handles the reply on the main
	 * thread.
	 */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewCallActivity.this);
			pDialog.setMessage("Updating Data ...");
			pDialog.setIndeterminate(false);
			// Cancelling only closes the dialog; the task keeps running and its onPostExecute
			// still acts.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// Runs on the worker thread with the values the submit listener stored before execute;
			// args is ignored.
			JSONParser jParser = new JSONParser();

			// Getting JSON from URL
			return jParser.getJSONFromUrl_new(getString(R.string.WebServiceURL) + "/jsondata.asmx/new_data",Insurers,Insured,Veh_No,Claim_No,Make_model,survey_status,userId,comp_id,contactNo);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			pDialog.dismiss();
			// When json is null the dialog closes and the screen stays as it is, with no message.
			if (json != null) {

				try {
					Claim_data = json.getJSONArray(TAG_DATA);
					String survey_no = "";
					String ID1 = "";
					// the last returned entry holds the new id and survey number
					for (int i = 0; i < Claim_data.length(); i++) {

						JSONObject c =Claim_data.getJSONObject(i);
						ID1 = c.getString(TAG_ID);
						survey_no = c.getString(TAG_SURVEY_NO);
					}
					// When the array is empty, ID1 and survey_no stay "" and are passed on as
					// empty strings.
					insert_data(ID1,survey_no);
					Toast.makeText(getBaseContext(), "New Survey No is " + survey_no, Toast.LENGTH_LONG).show();

					Intent intent1 = new Intent(NewCallActivity.this, ListViewMainActivity.class);
					intent1.putExtra("userId", userId);
					intent1.putExtra("refId", refId);
					intent1.putExtra("comp_id", comp_id);
					startActivity(intent1);
					finish();

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG).show();
				}

			}
		}
	}

}
