/*
 * Shows a locally cached list of claims and keeps it in step with a web service. onCreate opens
 * the SQLite database autocareDB and binds rows of mm_data to the ListView through ClaimAdopter.
 * The refresh button runs JSONParse, which replaces mm_data from the server and calls updateData
 * to rebind the list. Two Timers post work to the main thread through Handlers: one uploads when
 * rows have status 1, and one checks notifications; each tick acts only when its SyncData reads
 * "End" and a network is up. A Play services location client connects in onStart and fills the
 * latitude and longitude strings that uploads and the claim screen use.
 */
package isc.app.autocareplus;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client callbacks so that onConnected can read the last known fix; the
 * suspension and failure callbacks do nothing.
 */
@SuppressWarnings("deprecation")
public class ListViewMainActivity extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	ListView listViewSMS;
	SQLiteDatabase db;
	Cursor cursor;
	ClaimAdopter claimListAdapter;
	/**
	 * Written by both the upload and the notification ticks: it is set false when a tick starts
	 * and true once that tick has started its work.
	 */
	boolean isTaskCompleted = false;
	/**
	 * Only the tick scheduled by checkLocation writes this flag.
	 */
	boolean isLocationTaskCompleted = false;

	/**
	 * Copied from the launching intent in onCreate and passed on to the claim and new-call screens
	 * and to the web service calls.
	 */
	public String userId;
	public String comp_id;
	public String mobileno;
	/**
	 * A tap on a claim passes coordinates to ClaimActivity only when this holds exactly "Yes".
	 */
	public String locationReq;
	private ProgressDialog progress;
	Button refreshButton;
	Button newButton;

	private static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 200;
	private GoogleApiClient mGoogleApiClient;
	private Location mLastLocation;
	private LocationRequest mLocationRequest;
	private NotificationManager mNotifyManager;
	private Notification.Builder build;
	private String current_location = null;

	/**
	 * Decimal strings from the latest fix. latitude starts null and longitude starts empty, and
	 * the timer code tests longitude against "" to tell whether any fix has arrived.
	 */
	String latitude;
	String longitude = "";
	/**
	 * timer runs the notification check and is replaced on each resume; uploadTimer runs the
	 * periodic upload.
	 */
	Timer timer;
	Timer uploadTimer;
	TimerTask timerTask;

	// claim records read from the server
	JSONArray claims = null;

	/**
	 * Keys read from each object of the server's "data" array. They are read in the same order as
	 * the mm_data columns they fill.
	 */
	private static final String TAG_DATA = "data";
	private static final String TAG_Spot_ID = "Spot_ID";
	private static final String TAG_Spot_Date = "Spot_Date";
	private static final String TAG_Survey_No = "Survey_No";
	private static final String TAG_Veh_No = "Veh_No";
	private static final String TAG_Claim_No = "Claim_No";
	private static final String TAG_repairer_name = "repairer_name";
	private static final String TAG_Make_model = "Make_model";
	private static final String TAG_Insured = "Insured";
	private static final String TAG_Insurers = "Insurers";

	Context context;
	private ProgressDialog pDialog;

	/**
	 * Created on the main thread along with the activity, so Runnables posted through it from
	 * Timer threads run on the main thread, where views and the database are touched.
	 */
	final Handler handler = new Handler();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting one afterwards
		// throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.listview_activity_main);
		// Set up the action bar.
		ActionBar mActionBar = getSupportActionBar();
		// The menubutton image is tiled horizontally so that it fills the action bar at any width.
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(this.getResources(),
				bmp);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);

		mActionBar.setBackgroundDrawable(bitmapDrawable);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(true);
		mActionBar.setTitle(Html.fromHtml(
                "<font color='#ffffff' ><strong>"
                        + getString(R.string.app_name)
                        + "-Claim List</strong></font>"));
		// Any extra the caller did not put arrives as null.
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		comp_id = intent.getStringExtra("comp_id");
		mobileno = intent.getStringExtra("mobileno");
		locationReq = intent.getStringExtra("locationReq");

		context = this;
		this.progress = new ProgressDialog(this);
		// Find ListView object in the main.xml file
		listViewSMS = findViewById(R.id.listViewSMS);

		// create or open sql DB
		// to store parsed data, to display until it get refreshed next time
		db = openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE, null);

		// create tables if they don't exist yet
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_data"
				+ "(Spot_ID VARCHAR,Spot_date VARCHAR, "
				+ "Survey_No VARCHAR,Veh_No VARCHAR, "
				+ "Claim_No VARCHAR,repairer_name VARCHAR, "
				+ "Make_model VARCHAR, Insured VARCHAR," + " Insurers VARCHAR, "
				+ "Status VARCHAR, contactNo VARCHAR);");

		// Both tables use CREATE IF NOT EXISTS, so rows survive across launches and a repeated
		// onCreate leaves them alone. mm_data has eleven columns, and Status is the tenth.
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_photo"
				+ "(refno VARCHAR,File_name VARCHAR);");

		// retrieve stored data from sqlite db ( select * from table name )
		cursor = db.rawQuery("SELECT * FROM mm_data ORDER BY Spot_ID DESC;",
				null);

		// Setup cursor adapter using cursor from last step
		if (cursor.moveToFirst()) {
			// The adapter is built only when at least one row exists. On an empty table the
			// ListView gets no adapter and claimListAdapter stays null, while the cursor stays
			// open in the field until updateData replaces and closes it.
			claimListAdapter = new ClaimAdopter(this, cursor);

			// Attach cursor adapter to the ListView [ This will inturn populate
			// the data in ListView ]
			listViewSMS.setAdapter(claimListAdapter);
		}

		final TextView timerstatus = findViewById(R.id.timerstatus);
		if (isTaskCompleted) {
			timerstatus.setText(" ");
		} else {
			timerstatus.setText(" ");
		}

			// The first upload tick is scheduled with no delay, and each later tick follows 500000
			// ms after it.
			callAsynchronousTask();

		listViewSMS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unused")
			public void onItemClick(final AdapterView<?> parent, final View view,
					int position, long id) {
				try {

					// The reference number is the text ClaimAdopter put in the row's Spot_ID view,
					// not the row id parameter.
					String refno = ((TextView) view.findViewById(R.id.Spot_ID))
							.getText().toString();
					Intent call_activity = new Intent(ListViewMainActivity.this,
							ClaimActivity.class);
					// ############ Start of send data to activity
					call_activity.putExtra("userId", userId);
					call_activity.putExtra("comp_id", comp_id);
					call_activity.putExtra("refId", refno);
					call_activity.putExtra("mobileno", mobileno);
					// With a fix at 12.5, 77.6 this becomes "12.5,77.6"; otherwise the empty
					// string is still sent, so ClaimActivity always finds the extra.
					String location_string = "";
					// Coordinates are sent only when a fix exists, as "lat,lng".
					if ("Yes".equals(locationReq) && (mLastLocation != null))
						location_string = String.valueOf(mLastLocation.getLatitude())+ "," + String.valueOf(mLastLocation.getLongitude());
					call_activity.putExtra("location_string", location_string);
					startActivity(call_activity);
				} catch (Exception err) {
	
				}
			}

		});
		addListenerOnButton();		
		// The client is built only when Play services reports SUCCESS. Otherwise mGoogleApiClient
		// stays null, onStart and onStop skip it, and no fix ever fills latitude and longitude.
		if (checkGooglePlayServices()) {
			// Building the GoogleApi client
			buildGoogleApiClient();
			createLocationRequest();
		}
	
	}

	private boolean checkGooglePlayServices() {
		boolean holder = true;
		GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		int result = apiAvailability.isGooglePlayServicesAvailable(this);
		// A dialog is shown only for errors the user can resolve, but any non-SUCCESS result
		// returns false.
		if (result != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(result)) {
				apiAvailability.getErrorDialog(this, result,
						REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
			}
			holder = false;
		}
		return holder;
	}

	// on click refresh button

	public void addListenerOnButton() {
		refreshButton = findViewById(R.id.refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		 
				// Each tap starts a fresh download that clears mm_data and fills it again.
				new JSONParse().execute();
			}
		});

		newButton = findViewById(R.id.newButton);
		newButton.setVisibility(View.VISIBLE);
		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		 
				Intent call_activity = new Intent(ListViewMainActivity.this,
						NewCallActivity.class);
				// refId and regNo are sent as the string "0", but repformat is the int 101, so the
				// receiver must read it as an int extra.
				call_activity.putExtra("refId", "0");
				call_activity.putExtra("regNo", "0");
				call_activity.putExtra("repformat", 101);
				call_activity.putExtra("userId", userId);
				call_activity.putExtra("comp_id", comp_id);
				startActivity(call_activity);	 
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_claim, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			case android.R.id.home:
				// The custom transition is set right after finish so that it replaces the default
				// back animation.
				finish();
				// to remove animation effect of back button
				overridePendingTransition(R.anim.open_main, R.anim.close_next);
				return true;

				case R.id.menu_setting:
				Intent setting_activity = new Intent(ListViewMainActivity.this,SettingActivity.class);
				startActivity(setting_activity);
				return true;

			case R.id.menu_master:
				{

				Intent master_activity = new Intent(ListViewMainActivity.this,SetMaster.class);
				startActivity(master_activity);

				return true;
				}

			case R.id.menu_exit:{
			    
                new AlertDialog.Builder(this)
				        // Set Icon using builtin dialog icons
				        .setIcon(android.R.drawable.ic_dialog_alert)
				        .setTitle("Closing Autocare")
				        .setMessage("Are you sure you want to Exit?")
				        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        finish();
                                        // Exit from the menu ends the whole process after
                                        // finishing, unlike the back key in onKeyDown, which
                                        // finishes only this activity.
                                        System.exit(0);
                                    }
                                })
				        .setNegativeButton("No", null).show();
		        return true;
                                      }
                                      
			default:
				return super.onOptionsItemSelected(item);
		}
		
	}

	/**
	 * The positive button deletes every mm_data row and rebinds, which leaves the list empty; the
	 * negative button does nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				db = openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE,
						null);
				db.execSQL("delete FROM mm_data");
				updateData();
				break;

			case DialogInterface.BUTTON_NEGATIVE:
	

				break;
			}
		}
	};

	/**
	 * The client is given only the LocationServices API. onStart connects it, and onConnected then
	 * reads the fix.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API).build();
	}

	/**
	 * Rebinds the ListView to the current contents of mm_data. JSONParse, the upload tick and the
	 * clear dialog call it after they change the table.
	 */
	public void updateData() {
		{

			if (!db.isOpen()) {
				db = openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE, null);
			}
			// The previous cursor is held so it can be closed only after the list has switched
			// away from it; closing it first would leave the old adapter reading a closed cursor.
			Cursor shown = cursor;
			// This orders by Survey_No, while onCreate orders by Spot_ID, so the list order after
			// any refresh differs from the order shown at launch.
			cursor = db.rawQuery("SELECT * FROM mm_data ORDER BY Survey_No DESC",
					null);
	
			// When the table is empty, the list is left with no adapter, as onCreate leaves it.
			if (cursor.moveToFirst()) {
				claimListAdapter = new ClaimAdopter(this, cursor);

				// Attach cursor adapter to the ListView [ This will inturn
				// populate the data in ListView ]
				listViewSMS.setAdapter(claimListAdapter);

			} else {
				listViewSMS.setAdapter(null);
			}
			shown.close();
		}
	}

	/**
	 * Returns true only when an active network exists and is connected. Otherwise it shows a
	 * toast, so every timer tick made while offline shows that toast.
	 */
	public final boolean isInternetOn() {
		boolean connected = false;

		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();

		// ARE WE CONNECTED TO THE NET
		if (activeNetworkInfo != null
				&& activeNetworkInfo.isConnected()) {
			connected = true;
		} else {
			// MESSAGE TO SCREEN FOR TESTING (IF REQ)
			Toast.makeText(this, " Not Connected ", Toast.LENGTH_LONG).show();
		}

		return connected;
	}

	/**
	 * Starts the periodic upload. Each tick runs on the main thread, and an upload is attempted
	 * only if some row has status 1, the shared SyncData reads "End" and the device is online.
	 */
	public void callAsynchronousTask() {
		final Handler handler = new Handler();
		// Kept apart from the notification timer; onDestroy cancels it.
		uploadTimer = new Timer();

		// One SyncData is reused for every tick, so its Tstatus carries over from one tick to the
		// next and gates whether a new upload starts.
		final SyncData syncdata = new SyncData();
		syncdata.userId = userId;

		final setLocation location_obj = new setLocation(this);

		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@SuppressWarnings("static-access")
					public void run() {
						isTaskCompleted = false;
						TextView timerstatus = findViewById(R.id.timerstatus);

						if (isTaskCompleted) {
							timerstatus.setText(" ");
						} else {
							timerstatus.setText(" ");
						}
						try {

							{
							
								// Before the first fix no location is sent. The order here is
								// latitude~longitude; Location_update sends longitude~latitude.
								String clocation = longitude.equals("") ? "" : latitude + "~" + longitude;
								// Rows downloaded by JSONParse are stored with Status '0', so they
								// are skipped here until something sets them to 1.
								Cursor completeClaims = db.rawQuery(
										"SELECT * FROM mm_data WHERE status=1",
										null);

								if (completeClaims.moveToFirst()) {
									if (syncdata.Tstatus.equals("End")
											&& isInternetOn()) {
											
											syncdata.webserviceurl = getString(R.string.WebServiceURL);
											syncdata.userId = userId;
											syncdata.clocation = clocation;
											// SyncData is handed the activity's own database
											// handle rather than opening its own.
											syncdata.db = db;
											syncdata.doUpload();

											isTaskCompleted = true;
											timerstatus = findViewById(R.id.timerstatus);

											if (isTaskCompleted) {
												timerstatus.setText(" ");
											} else {
												timerstatus.setText(" ");
											}

										}
									// The list is rebound on every tick that finds status-1 rows,
									// whether or not an upload was started.
									updateData();
									}
								completeClaims.close();
								timerstatus.setText(" ");
								}

					

						} catch (Exception e) {
							// A failure inside the tick is shown as a toast instead of escaping
							// run() on the main thread.
							Toast.makeText(getBaseContext(), e.getMessage()+ " Timer Error", Toast.LENGTH_LONG).show();
						}
					}

				});
	}

		};
			  // 500000 ms is 8 minutes 20 seconds.
			  uploadTimer.schedule(doAsynchronousTask, 0, 500000); // execute every 500000 ms
	}

	/**
	 * Sends the location on its own timer every 500000 ms. timer1 is local, so nothing in this
	 * class holds it to cancel it later.
	 */
	public void checkLocation() {

			final Handler handler1 = new Handler();
			Timer timer1 = new Timer();
			// mobileno starts as "0" and is set to the real number before each upload.
			final location_set location_set = new location_set();
			location_set.mobileno = "0";

			TimerTask doAsynchronousTask1 = new TimerTask() {
				@Override
				public void run() {
					handler1.post(new Runnable() {
						@SuppressWarnings("static-access")
						public void run() {
							isLocationTaskCompleted = false;

							try {

									// Joined as longitude~latitude; a fix at 12.5, 77.6 gives
									// "77.6~12.5", the reverse of the upload tick's format.
									String clocation = longitude + "~" + latitude;
									Toast.makeText(getBaseContext(), clocation, Toast.LENGTH_LONG).show();
									
									// Sends only after a first fix, when the previous send reads
									// "End", and while online.
									if ((!longitude.equals(""))
											&& (location_set.Tstatus.equals("End"))
											&& isInternetOn()) {
										location_set.webserviceurl = getString(R.string.WebServiceURL);
										location_set.mobileno = mobileno;
										location_set.clocation = clocation;
										location_set.doUpload();
									
										isLocationTaskCompleted = true;
									}

							} catch (Exception e) {
								Toast.makeText(getBaseContext(),
										e.getMessage() + " Timer Error", Toast.LENGTH_LONG)
										.show();
							}
						}
					});
				}
			};
			timer1.schedule(doAsynchronousTask1, 0, 500000 ); // execute every 500000 ms
														
	
	}

	/**
	 * Sends the current location once through a new location_set. Because of that, there is no
	 * Tstatus gate; when offline it only shows the connectivity toast.
	 */
	public void Location_update() {

		if (isInternetOn()) 
								{

			location_set location_update = new location_set();
			String clocation = longitude + "~" + latitude;
			location_update.webserviceurl = getString(R.string.WebServiceURL);
			location_update.mobileno = mobileno;
			location_update.clocation = clocation;
			location_update.doUpload();
									
	
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		try {
			// Throws SecurityException without location permission; that is caught, and
			// mLastLocation keeps its earlier value.
			mLastLocation = LocationServices.FusedLocationApi
					.getLastLocation(mGoogleApiClient);
		} catch (SecurityException e1) {
			e1.printStackTrace();
		}
		// Without a fix, latitude and longitude keep their earlier values and nothing is sent.
		if (mLastLocation != null) {
			latitude = String.valueOf(mLastLocation.getLatitude());
			longitude = String.valueOf(mLastLocation.getLongitude());
			Location_update();
			Toast.makeText(
					this,
					"Latitude:" + mLastLocation.getLatitude() + ", Longitude:"
							+ mLastLocation.getLongitude(), Toast.LENGTH_LONG)
					.show();
			Location_update();
		}

	}

	@Override
	public void onConnectionSuspended(int i) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Null when Play services was unavailable in onCreate. Each reconnect calls onConnected
		// again, which re-reads and re-sends the location.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}

	}

	protected void startLocationUpdates() {
	}

	protected void stopLocationUpdates() {
	}

	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		// Asks for updates every 20000 ms, never faster than 5000 ms, at high accuracy.
		mLocationRequest.setInterval(20000);
		mLocationRequest.setFastestInterval(5000);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Keeps the same fields as onConnected in step, so the timers and the claim screen see the
	 * newest fix.
	 */
	public void onLocationChanged(Location location) {
		mLastLocation = location;
		latitude = String.valueOf(mLastLocation.getLatitude());
		longitude = String.valueOf(mLastLocation.getLongitude());
	}

	protected void onPause() {
		super.onPause();
		stopLocationUpdates();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnecting here pairs with the connect in onStart, so the client is connected only
		// while the activity is visible.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume starts the notification timer anew; startTimer cancels the one before.
		startTimer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// uploadTimer is always set in onCreate, so it is non-null here. Cancelling stops future
		// ticks, but a Runnable already posted to the handler can still run.
		uploadTimer.cancel();
		stoptimertask(null);
	}

	/**
	 * Starts the timer.
	 */
	public void startTimer() {
		// The old timer is cancelled first so that resumes don't stack notification timers. timer
		// must be assigned before callAsynchronousTaskNotification schedules on it.
		stoptimertask(null);
		// set a new Timer
		timer = new Timer();

		// schedule the notification check on it
		this.callAsynchronousTaskNotification();
	}

	/**
	 * Setting the field to null makes repeated calls harmless. A cancelled Timer can't be
	 * scheduled again, which is why startTimer creates a new one.
	 */
	public void stoptimertask(View v) {

		// stop the timer, if it's not already null
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Schedules the notification check on timer, which startTimer must have created. Each tick
	 * calls checkNotification only when this SyncData reads "End" and the device is online.
	 */
	public void callAsynchronousTaskNotification() {

		// This SyncData is separate from the upload timer's instance, so the two "End" gates are
		// independent.
		final SyncData syncdata = new SyncData();
		syncdata.userId = userId;
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@SuppressWarnings("static-access")
					public void run() {
						isTaskCompleted = false;

						try {
							if (syncdata.Tstatus.equals("End")
									&& isInternetOn()) {
								syncdata.webserviceurl = getString(R.string.WebServiceURL);
								syncdata.userId = userId;
								syncdata.comp_id = comp_id;
								syncdata.checkNotification(getApplicationContext());
								isTaskCompleted = true;
							}
						} catch (Exception e) {
							Toast.makeText(getBaseContext(),
									e.getMessage() + " Timer Error", Toast.LENGTH_LONG).show();
						}
					}

				});
			}
		};
		// Runs at once, then every 50000 ms, which is 50 seconds.
		timer.schedule(doAsynchronousTask, 0, 50000); // execute in every 50000
														// ms
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is consumed. "Yes" finishes this activity without
		// ending the process, unlike the Exit menu item.
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
		    
			new AlertDialog.Builder(this)
			        // Set Icon using builtin dialog icons
			        .setIcon(android.R.drawable.ic_dialog_alert)
			        .setTitle("Closing Autocare")
			        .setMessage("Are you sure you want to Exit?")
			        .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            })
			        .setNegativeButton("No", null).show();			
		return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Background Async Task that loads the claim list by making an HTTP Request
	 * */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		/**
		 * This field shadows the activity's pDialog of the same name.
		 */
		private ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(ListViewMainActivity.this);
			pDialog.setMessage("Getting Data ...");
			pDialog.setIndeterminate(false);
			// The user can dismiss the dialog while the download continues; onPostExecute still
			// runs and still writes the table.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			// Getting JSON from URL
			String url = getString(R.string.WebServiceURL)+"/jsondata.asmx/master_data";
			// Only the network call runs here; no view or database is touched off the main thread.
			return jParser.getJSONFromUrl(url, "LD", comp_id,mobileno);
		}

		protected void onPostExecute(JSONObject json) {
			// dismiss the dialog after getting the data
			pDialog.dismiss();

			// On a null response the table and the list are left as they were.
			if (json != null) {

				try {
					// The table is cleared before parsing. If an object lacks a key, getString
					// throws JSONException, the loop stops with only the rows inserted so far, and
					// updateData is skipped.
					db.execSQL("delete FROM mm_data");

					// find the array node
					claims = json.getJSONArray(TAG_DATA);

					// by loop get all the details

					for (int i = 0; i < claims.length(); i++) {
						JSONObject c = claims.getJSONObject(i);

						String Spot_ID = c.getString(TAG_Spot_ID);
						String Spot_Date = c.getString(TAG_Spot_Date);
						String Survey_No = c.getString(TAG_Survey_No);
						String Veh_No = c.getString(TAG_Veh_No);
						String Claim_No = c.getString(TAG_Claim_No);
						String repairer_name = c.getString(TAG_repairer_name);
						String Make_model = c.getString(TAG_Make_model);
						String Insured = c.getString(TAG_Insured);
						String Insurers = c.getString(TAG_Insurers);
						String contactNo = c.getString("contactNo");
						// Ten bound values plus a literal '0' as the tenth column, Status, with
						// contactNo filling the eleventh. Binding keeps quotes in names, such as a
						// repairer called O'Neil, from breaking the statement.
						db.execSQL("INSERT INTO mm_data VALUES(?,?,?,?,?,?,?,?,?,'0',?);",
								new Object[] { Spot_ID, Spot_Date, Survey_No,
										Veh_No, Claim_No, repairer_name,
										Make_model, Insured, Insurers, contactNo });
					}

					// The list is rebound once, after all rows are inserted.
					updateData();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
