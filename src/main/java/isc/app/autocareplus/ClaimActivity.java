/*
 * Shows one claim record from the local SQLite table mm_data, keyed by Spot_ID, and links it to
 * the photo, video, upload and list screens. onCreate reads the launch extras, styles the action
 * bar, wires the buttons, opens the database, stores the claim folder's file count and then fills
 * the fields with setData_sql. Because setData_sql toggles buttons bound by addListenerOnButton
 * and queries db, those two steps must come first. postData downloads an XML report on a worker
 * thread, and readxml turns its refno entries into spinner options and new rows.
 * callAsynchronousTask polls every 50 seconds for rows with status 1 and hands them to SyncData.
 */
package isc.app.autocareplus;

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
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClaimActivity extends AppCompatActivity {

    /**
     * Created once in onCreate and reused by postData, which shows it before the worker thread
     * starts and dismisses it on the UI thread.
     */
    private ProgressDialog progress;
    ImageButton photoButton;
    ImageButton videoButton;
    ImageButton reportButton;
    ImageButton sigButton;
    ImageButton uploadButton;
    ImageButton closeButton;
    /**
     * Null until create_db runs; every query and update in this class goes through this one
     * handle.
     */
    SQLiteDatabase db;
    private String provider;

    /**
     * Copied from the launch intent in onCreate and forwarded to the next screens. refId is both
     * the Spot_ID looked up in mm_data and the folder name under iscData.
     */
    public String userId, comp_id, refId, mobileno;

    private LocationManager lm;
    /**
     * Both start at 0 and change only when onLocationChanged is called.
     */
    private double longitude = 0, latitude = 0;
    private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // in Meters
    private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // in Milliseconds

    /**
     * Passed on under "location_string" to the gallery and under "locationReq" to the list screen.
     */
    private String location_string;

    protected LocationManager locationManager, locationManager_net;

    /**
     * Holds the same text as the key column name used in the SQL below.
     */
    static final String KEY_SEGMENT = "Spot_ID";

    // Consumes the D-pad center key
    private static View.OnKeyListener Spinner_OnKey = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true marks the D-pad center press as handled so the view does not act on
            // it, while every other key returns false and is processed as usual.
            return keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
        }
    };

    private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning true consumes every touch, so a view using this listener gets no default
            // touch handling.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra returns null for any extra the caller did not supply, so each of these
        // fields may be null.
        userId = getIntent().getStringExtra("userId");
        comp_id = getIntent().getStringExtra("comp_id");
        refId = getIntent().getStringExtra("refId");
        mobileno = getIntent().getStringExtra("mobileno");
        location_string = getIntent().getStringExtra("location_string");

        // Window features must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_claim);
        // Show the Up button in the action bar.
        ActionBar ab = getSupportActionBar();

        // The menubutton bitmap is tiled horizontally so it repeats across the whole action bar
        // width.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.menubutton);
        @SuppressWarnings("deprecation")
        final BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
        bd.setTileModeX(Shader.TileMode.REPEAT);
        ab.setBackgroundDrawable(bd);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayShowTitleEnabled(false);
        // The title is switched off and then back on, so it ends up displayed.
        ab.setDisplayShowTitleEnabled(true);
        // Renders the title as bold white text: the app name followed by "- Claim Details".
        ab.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"
                + getString(R.string.app_name) + "- Claim Details"
                + "</strong></font>"));

        progress = new ProgressDialog(this);

        // Binds the button fields that setData_sql later shows or hides, so it must run before
        // setData_sql.
        addListenerOnButton();

        // db must be open before count_photo and setData_sql, since both use it.
        create_db();
        count_photo();
        setData_sql(refId);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_claim, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up closes this screen with a custom transition; settings opens SettingActivity and
            // also finishes this one.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                return true;

            case R.id.menu_setting:
                Intent i = new Intent(ClaimActivity.this, SettingActivity.class);
                startActivity(i);

                finish();
                return true;
            case R.id.menu_exit:
                // System.exit ends the whole process after finishing this activity, not only this
                // screen.
                finish();
                System.exit(0);
                return true;
            default:
                break;
        }

        // Ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    //for gps
    public void onProviderEnabled(String provider) {
        Log.w("", "PROVIDOR " + provider + " ENABLED!");
    }

    public void onProviderDisabled(String provider) {

        Log.w("", "PROVIDOR " + provider + " DISABLED!");
    }

    /**
     * Copies the fix into the latitude and longitude fields and logs them.
     */
    public void onLocationChanged(Location location) {

        longitude = location.getLongitude();
        latitude = location.getLatitude();
        Log.d("", "lat: " + latitude + " " + "longi: " + longitude);
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Ignores location updates; its only visible reaction is a toast when the GPS provider is
     * switched on.
     */
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Toast.makeText(ClaimActivity.this,
                    "Provider enabled by the user. GPS turned on",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }

    /**
     * Same as MyLocationListener but reports the network provider being switched on.
     */
    private class MyLocationListener_net implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            Toast.makeText(
                    ClaimActivity.this,
                    "Provider enabled by the user. Network turned on",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    }

    /**
     * Asks the Geocoder for at most one address and returns its sub-locality, which Android gives
     * as null when unknown. A single space is returned when no address is found or when the lookup
     * throws IOException.
     */
    public String getAddress(double latitude, double longitude) {

        Geocoder geocoder = new Geocoder(ClaimActivity.this, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return " ";
            }
            Address returnAddress = addresses.get(0);

            return returnAddress.getSubLocality();
        } catch (IOException e) {
            return " ";
        }
    }

    /**
     * Looks up each button in the inflated layout and attaches its handler, so it needs
     * setContentView to have run.
     */
    public void addListenerOnButton() {
        photoButton = findViewById(R.id.photobutton);

        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(ClaimActivity.this,
                        AndroidCustomGalleryActivity.class);
                // Forwards the text in the Spot_ID view, which setData_sql fills from the
                // database; setDataBlank does not clear that view.
                intent.putExtra("refId", ((TextView) findViewById(R.id.Spot_ID))
                        .getText());
                intent.putExtra("userId", userId);
                intent.putExtra("comp_id", comp_id);
                intent.putExtra("location_string", location_string);
                ClaimActivity.this.startActivity(intent);
            }

        });

        reportButton = findViewById(R.id.reportbutton);
        // Starts hidden.
        reportButton.setVisibility(View.INVISIBLE);
        reportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Needs refId to be at least six characters long; a shorter or null refId throws
                // before the intent is built.
                String value = refId.substring(5, 6);

                Intent intent = new Intent(ClaimActivity.this, VideoCapture.class);

                intent.putExtra("refId", ((TextView) findViewById(R.id.Spot_ID))
                        .getText());
                intent.putExtra("regNo", ((TextView) findViewById(R.id.Veh_No))
                        .getText());
                intent.putExtra("repformat", "104");
                intent.putExtra("userId", userId);
                intent.putExtra("mylocation", "");
                ClaimActivity.this.startActivity(intent);

            }

        });

        videoButton = findViewById(R.id.videoButton);

        videoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // checkVideo returns the path of an .mp4 in the claim folder, or "" when there is
                // none.
                String videoPath = checkVideo();

                // With no video, MainActivity opens directly with an empty cam_path; otherwise the
                // user chooses between viewing and deleting.
                if (videoPath.equals("")) {
                    Intent i = new Intent(ClaimActivity.this, MainActivity.class);
                    i.putExtra("refId", refId);
                    i.putExtra("userId", userId);
                    i.putExtra("cam_path", videoPath);
                    startActivity(i);
                } else {
                    new AlertDialog.Builder(ClaimActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle("Autocare Video")
                            .setMessage("Please Select View/Delete Video?")
                            .setPositiveButton("View Video",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            Intent i = new Intent(ClaimActivity.this,
                                                    VideoViwerActivity.class);
                                            i.putExtra("refId", refId);
                                            i.putExtra("userId", userId);
                                            i.putExtra("cam_path", videoPath);
                                            startActivity(i);
                                        }

                                    })
                            .setNegativeButton("Delete Video",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            // Deletes every .mp4 in the claim folder, not only the
                                            // one checkVideo found, then reopens MainActivity with
                                            // an empty cam_path.
                                            File f = new File(Environment
                                                    .getExternalStorageDirectory()
                                                    + "/iscData/" + refId + "/");
                                            if (f.exists()) {
                                                File[] files = f.listFiles();

                                                for (File file : files) {
                                                    String path2 = file.getPath();
                                                    if (path2.endsWith(".mp4")) {
                                                        file.delete();
                                                    }

                                                }

                                            }

                                            Intent i = new Intent(ClaimActivity.this,
                                                    MainActivity.class);
                                            i.putExtra("refId", refId);
                                            i.putExtra("userId", userId);
                                            i.putExtra("cam_path", "");
                                            startActivity(i);
                                        }
                                    }).show();
                }

            }

        });

        uploadButton = findViewById(R.id.Uploadbutton);

        uploadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refreshes pcount from the folder before the row is marked.
                count_photo();

                Integer repformat = Integer.parseInt("0");
                if (repformat >= 0) {
                    // The Spot_ID view's text, not the refId field, selects the row to mark.
                    TextView ref_id = findViewById(R.id.Spot_ID);

                    Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?",
                            new String[]{ref_id.getText().toString()});
                    if (c.moveToFirst()) {
                        // Status '1' is the value callAsynchronousTask polls for before it
                        // uploads.
                        db.execSQL("UPDATE mm_data SET status='1' WHERE Spot_ID=?",
                                new Object[]{ref_id.getText().toString()});
                        TextView status = findViewById(R.id.status);
                        String statustext = status.getText().toString();
                        // Only a "Pending" label becomes "Complete"; any other label text is
                        // written back unchanged.
                        if (statustext.equals("Pending")) {
                            uploadButton.setVisibility(View.VISIBLE);
                            statustext = "Complete";
                        }
                        status.setText(statustext);

                    }
                    c.close();
                } else {
                    Toast.makeText(v.getContext(), "Minimum Photo Count Should be 9!" + " Current Photo count is " + (0), Toast.LENGTH_LONG).show();
                }

            }

        });

        closeButton = findViewById(R.id.Closebutton);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Returns to the list screen with the same ids, then finishes so Back does not
                // return here.
                Intent intent = new Intent(ClaimActivity.this,
                        ListViewMainActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("refId", refId);
                intent.putExtra("comp_id", comp_id);
                intent.putExtra("mobileno", mobileno);
                intent.putExtra("locationReq", location_string);
                ClaimActivity.this.startActivity(intent);
                ClaimActivity.this.finish();
            }

        });

        final Spinner spin = findViewById(R.id.spinner1);
        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
                // Position 0 is the "Select" placeholder added by readxml, so only a real
                // reference number shows the photo button.
                if (position > 0) {

                    photoButton.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Network I/O runs on a new thread because Android forbids it on the main thread; the result
     * is handed back through runOnUiThread, which also dismisses the progress dialog.
     */
    public void postData() {

        this.progress.setMessage("Downloading.....) ");
        this.progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progress.setIndeterminate(true);
        progress.show();

        final Thread thread = new Thread(new Runnable() {
            public void run() {
                // comp_id is URL-encoded into the cam_path parameter, while userId is inserted
                // into the URL as it is.
                String enc_status = URLEncoder.encode(comp_id);
                // Stays "Download failed" unless the server answers 200 and the file is written.
                // For example, a 404 response leaves this text, which the UI thread then shows as
                // a toast.
                String failure = "Download failed";

                String url = getString(R.string.WebServiceURL)
                        + "/report_data.aspx?userid=" + userId
                        + "&cam_path=" + enc_status;

                try {
                    URL obj;
                    obj = new URL(url);

                    HttpURLConnection con = (HttpURLConnection) obj
                            .openConnection();

                    // Parameters travel in the query string, and the POST request sends no body.
                    con.setRequestProperty("User-Agent", "");
                    con.setRequestMethod("POST");
                    con.setDoInput(true);
                    con.connect();

                    int responseCode = con.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String line;
                        StringBuilder builder = new StringBuilder();
                        // Lines are joined again with "\n", so the saved text always ends with a
                        // newline whatever line endings the server used.
                        while ((line = in.readLine()) != null) {
                            builder.append(line).append("\n");
                        }
                        in.close();
                        String response = builder.toString();

                        String sdCardPath = Environment
                                .getExternalStorageDirectory() + "/data/";

                        File folder = new File(sdCardPath);
                        folder.mkdirs();
                        File txtfile = new File(folder, "report_data.xml");
                        // Any earlier report_data.xml is deleted before the new response is
                        // written in the platform's default charset.
                        if (txtfile.exists()) {
                            txtfile.delete();
                        }
                        File txtfile1 = new File(folder, "report_data.xml");
                        try (FileOutputStream stream = new FileOutputStream(txtfile1)) {
                            stream.write(response.getBytes());
                        }
                        // A null failure tells the UI thread that the file is ready to parse.
                        failure = null;
                    }
                    con.disconnect();
                } catch (IOException e1) {
                    failure = e1.getMessage();
                }
                // A final copy is needed so the inner Runnable can capture the outcome.
                final String error = failure;

                runOnUiThread(new Runnable() {
                    public void run() {
                        if (error == null) {
                            // Parses the file just saved and rebuilds the spinner and rows from
                            // it.
                            readxml("Drop");
                        } else {
                            Toast.makeText(getBaseContext(), error, Toast.LENGTH_SHORT).show();
                        }
                        progress.dismiss();
                    }

                });
            }
        });
        thread.start();

    }

    /**
     * Reads report_data.xml from external storage. Each refno element becomes a spinner option
     * and, through insert_data, a candidate row. For example, an element with no="A1" and a reg_no
     * child holding XY gives the option "A1 (XY)", and an empty reg_no gives "A1 ( )". Any
     * exception, such as a missing or malformed file, is shown as a toast and leaves the spinner
     * unchanged.
     */
    public void readxml(String val) {

        try {

            String sdCardPath = Environment.getExternalStorageDirectory()
                    + "/data/" + "report_data.xml";

            File xmlFile = new File(sdCardPath);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                    .newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(xmlFile);

            String Parentnode = "refno";

            NodeList nList = doc.getDocumentElement().getElementsByTagName(Parentnode);

            Spinner spin = findViewById(R.id.spinner1);

            // Create an ArrayAdapter using the string array and a default
            // spinner layout
            List<String> list = new ArrayList<String>();
            // Keeps position 0 as the placeholder that the spinner's selection handler ignores.
            list.add("Select");
            for (int temp = 0; temp < nList.getLength(); temp++) {

                String option;

                Node nNode = nList.item(temp);

                // getElementsByTagName returns only elements, so this cast holds.
                Element eElement = (Element) nList.item(temp);
                String tagval = eElement.getAttribute("no");
                option = eElement.getAttribute("no");

                NodeList childNodes = nNode.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node currentNode = childNodes.item(i);

                    String nodeName = currentNode.getNodeName();
                    if (nodeName.equalsIgnoreCase("reg_no")) {
                        if (currentNode.hasChildNodes()) {
                            // Uses the value of the first child node, so reg_no must begin with
                            // text for the number to appear.
                            option = option + " (" + currentNode.getFirstChild().getNodeValue() + ")";
                        } else {
                            option = option + " ( )";
                        }

                    }
                }

                // Rows are added before the option; insert_data skips reference numbers already
                // stored.
                insert_data(nNode, tagval);
                list.add(option);
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, list);

            // Specify the layout to use when the list of choices appears
            dataAdapter
                    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Apply the adapter to the spinner
            spin.setAdapter(dataAdapter);

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Collects the text of the recognised child elements, matching names without regard to case; a
     * missing child leaves its value "", and a repeated one keeps the last. A row is inserted only
     * when none exists for the Spot_ID, so downloading again never resets the status of an
     * existing row. New rows get status '0', which shows as Pending.
     */
    public void insert_data(Node nNode, String refNo) {
        try {
            NodeList childNodes = nNode.getChildNodes();
            String nodeName, bank_name = "", registration_no = "", dsa = "", contact_no = "", address = "", make_model = "", applicont = "", rtype = "";

            for (int i = 0; i < childNodes.getLength(); i++) {
                Node currentNode = childNodes.item(i);
                nodeName = currentNode.getNodeName();

                if (nodeName.equalsIgnoreCase("bank_name")) {
                    bank_name = currentNode.getTextContent();
                }
                if (nodeName.equalsIgnoreCase("reg_no")) {
                    registration_no = currentNode.getTextContent();
                }
                if (nodeName.equalsIgnoreCase("dsa")) {
                    dsa = currentNode.getTextContent();
                }
                if (nodeName.equalsIgnoreCase("cont_no")) {
                    contact_no = currentNode.getTextContent();
                }
                if (nodeName.equalsIgnoreCase("address")) {
                    address = currentNode.getTextContent();
                }
                if (nodeName.equalsIgnoreCase("make")) {
                    make_model = currentNode.getTextContent();
                }
                if (nodeName.equalsIgnoreCase("applicont")) {
                    applicont = currentNode.getTextContent();
                }
                if (nodeName.equalsIgnoreCase("rtype")) {
                    rtype = currentNode.getTextContent();
                }

            }

            Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?",
                    new String[]{String.valueOf(refNo)});

            if (c.moveToFirst()) {

            } else {
                // Values are given by position, so mm_data must have exactly these ten columns in
                // this order.
                db.execSQL("INSERT INTO mm_data VALUES(?,'0',?,?,?,?,?,?,?,?);",
                        new Object[]{refNo, bank_name, registration_no, dsa,
                                contact_no, address, make_model, applicont, rtype});
            }
            c.close();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Loads the row for the given Spot_ID into the form. Columns are looked up by name, so a
     * renamed column makes getColumnIndex return -1 and getString fail. Status "0" shows Pending
     * and "1" shows Complete, both with upload visible. "2" shows Complete/Uploaded and hides
     * upload. Any other value is shown as stored, with the upload button's visibility left
     * unchanged.
     */
    public void setData_sql(String s) {

        Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?",
                new String[]{String.valueOf(s)});

        if (c.moveToFirst()) {

            String status = c.getString(c.getColumnIndex("Status"));
            String Spot_ID = c.getString(c.getColumnIndex("Spot_ID"));
            TextView Spot_ID_view = findViewById(R.id.Spot_ID);
            Spot_ID_view.setText(Spot_ID);

            String Spot_date_val = c.getString(c.getColumnIndex("Spot_date"));
            TextView Spot_date = findViewById(R.id.Spot_Date);
            Spot_date.setText(Spot_date_val);

            String Survey_No_val = c.getString(c.getColumnIndex("Survey_No"));
            TextView Survey_No = findViewById(R.id.Survey_No);
            Survey_No.setText(Survey_No_val);

            String Veh_No_val = c.getString(c.getColumnIndex("Veh_No"));
            TextView Veh_No = findViewById(R.id.Veh_No);
            Veh_No.setText(Veh_No_val);

            String Claim_No_val = c.getString(c.getColumnIndex("Claim_No"));
            TextView Claim_No = findViewById(R.id.Claim_No);
            Claim_No.setText(Claim_No_val);

            String repairer_name_val = c.getString(c.getColumnIndex("repairer_name"));
            TextView repairer_name = findViewById(R.id.repairer_name);
            repairer_name.setText(repairer_name_val);

            String Make_model_val = c.getString(c.getColumnIndex("Make_model"));
            TextView Make_model = findViewById(R.id.Make_model);
            Make_model.setText(Make_model_val);

            String Insured_val = c.getString(c.getColumnIndex("Insured"));
            TextView Insured = findViewById(R.id.Insured);
            Insured.setText(Insured_val);

            String Insurers_val = c.getString(c.getColumnIndex("Insurers"));
            TextView Insurers = findViewById(R.id.Insurers);
            Insurers.setText(Insurers_val);

            TextView status_txt = findViewById(R.id.status);
            photoButton.setVisibility(View.VISIBLE);

            if (status.equals("0")) {
                uploadButton.setVisibility(View.VISIBLE);
                status = "Pending";
            } else if (status.equals("1")) {
                uploadButton.setVisibility(View.VISIBLE);
                status = "Complete";
            }

            // Cannot match after the two branches above, because they replace "0" and "1" with
            // text.
            if (status.equals("2")) {
                uploadButton.setVisibility(View.INVISIBLE);
                status = "Complete/Uploaded";
            }

            status_txt.setText(status);

        } else {
            // When no row is found, the fields are cleared but the Spot_ID view keeps its text.
            Toast.makeText(getBaseContext(), "Ref. No. Not Found",
                    Toast.LENGTH_SHORT).show();
            setDataBlank();
        }
        c.close();

    }

    public void setDataBlank() {

        TextView Spot_date = findViewById(R.id.Spot_Date);
        Spot_date.setText("");

        TextView Survey_No = findViewById(R.id.Survey_No);
        Survey_No.setText("");

        TextView Veh_No = findViewById(R.id.Veh_No);
        Veh_No.setText("");

        TextView Claim_No = findViewById(R.id.Claim_No);
        Claim_No.setText("");

        TextView repairer_name = findViewById(R.id.repairer_name);
        repairer_name.setText("");

        TextView Make_model = findViewById(R.id.Make_model);
        Make_model.setText("");

        TextView Insured = findViewById(R.id.Insured);
        Insured.setText("");

        TextView Insurers = findViewById(R.id.Insurers);
        Insurers.setText("");

        TextView status_txt = findViewById(R.id.status);
        status_txt.setText("");

    }

    /**
     * Opens the app-private database file or creates it if missing; no tables are created here, so
     * the queries assume mm_data already exists.
     */
    public void create_db() {

        db = openOrCreateDatabase("autocareDB", Context.MODE_PRIVATE, null);

    }

    public void callAsynchronousTask() {
        // The Handler is bound to the looper of the thread calling this method, so the database
        // work and toasts run there and not on the Timer thread.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            Cursor c = db
                                    .rawQuery(
                                            "SELECT * FROM mm_data WHERE status=1",
                                            null);

                            // SyncData is started only when at least one row has status 1 and a
                            // network is connected; it receives the service URL and this db before
                            // doUpload.
                            if (c.moveToFirst()) {

                                if (isInternetOn()) {
                                    SyncData up = new SyncData();
                                    up.webserviceurl = getString(R.string.WebServiceURL);
                                    up.db = db;
                                    up.doUpload();

                                }

                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // Runs at once and then every 50000 ms on the Timer's background thread, which only posts
        // the work.
        timer.schedule(doAsynchronousTask, 0, 50000); // execute every 50000 ms
    }

    /**
     * Returns true only when an active network exists and reports connected. It shows a toast on
     * every call, so each polling tick with pending rows shows one.
     */
    public final boolean isInternetOn() {

        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Check for network connections
        if (connec.getActiveNetworkInfo() != null
                && connec.getActiveNetworkInfo().isConnected()) {

            Toast.makeText(this, " Connected ", Toast.LENGTH_LONG).show();
            return true;

        } else {

            Toast.makeText(this, " Not Connected ", Toast.LENGTH_LONG).show();

            return false;
        }
    }

    /**
     * Counts every entry in the claim folder, whatever its type, including videos and subfolders,
     * and stores the count as text in pcount. For example, seven JPEGs and one .mp4 give "8". When
     * the folder does not exist, no update runs, and errors are only printed.
     */
    public void count_photo() {
        int count = 0;

        try {
            File f = new File(Environment.getExternalStorageDirectory()
                    + "/iscData/" + refId + "/");

            if (f.exists()) {
                File[] files = f.listFiles();

                for (File file : files) {
                    count++;
                }
                db.execSQL("UPDATE mm_data SET pcount=? WHERE Spot_ID=?",
                        new Object[]{String.valueOf(count), String.valueOf(refId)});
            }

        } catch (Exception ee) {
            ee.printStackTrace();
        }

    }

    /**
     * Returns the first .mp4 in the order listFiles gives, which Java does not guarantee; returns
     * "" when the folder is missing or holds no .mp4.
     */
    private String checkVideo() {
        File f = new File(Environment.getExternalStorageDirectory()
                + "/iscData/" + refId + "/");

        if (f.exists()) {
            File[] files = f.listFiles();

            for (File file : files) {
                String path2 = file.getPath();
                if (path2.endsWith(".mp4")) {
                    return path2;

                }
            }

        }
        return "";
    }
}
