/*
 * Uploads claim photos to the web service and fetches notifications for a user. The caller sets
 * db, userId, comp_id and clocation, and may change webserviceurl, before calling. For each
 * pending claim, sqlData and readxml set the shared refId and hand every file in that claim's
 * iscData folder to SyncfData, which POSTs it and records a confirmed file in mm_photo. A claim's
 * mm_data status becomes 2 once all of its files upload and mm_photo holds at least that many
 * rows. Tstatus reports "Start", "End" or the last exception message.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SyncData {
	/**
	 * Base address for both the image upload page and the JSON endpoint; the caller may replace
	 * it.
	 */
	public String webserviceurl="http://service.example";
	/**
	 * Set to "Start" when a worker begins and to "End" or an exception message when it stops.
	 */
	public String Tstatus="End";
	public String userId,comp_id,clocation;
	public Context ncontext;
	public SQLiteDatabase db;
	private static final String TAG_DATA = "data";
	private static final String TAG_title = "title";
	private static final String TAG_details = "details";
	JSONArray notifications = null;
	/**
	 * refId is shared state: it must hold the current claim's id before SyncfData runs, since
	 * SyncfData reads it for the upload URL.
	 */
	private String details, jobno, title,refId, veh_no,company_code,fees;
	/**
	 * With these, the trailer written after each file is a CRLF followed by "--*****--" and
	 * another CRLF.
	 */
	private static final String LINE_END = "\r\n";
	private static final String LINE_START = "--";
	private static final String BOUNDRY = "*****";
	ClaimAdopter claimListAdapter;
	NotificationHandler nHandler;
	private SSLSocketFactory defaultSSLSocketFactory = null;
	private HostnameVerifier defaultHostnameVerifier = null;
	Thread t;
	/**
	 * Runs sqlData on a new thread so the file uploads stay off the caller's thread.
	 */
	public void doUpload()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {

				Tstatus="Start";
				sqlData();
			}
		}).start(); // Start the Thread of Sync images
	}
	/**
	 * Keeps the context for building notifications, then starts the notification task from a new
	 * thread.
	 */
	public void checkNotification(final Context pcontext)
	{
		this.ncontext=pcontext;
		new Thread(new Runnable() {
			@Override
			public void run() {

				Tstatus="Start";
				new JSONParse().execute();

			}
		}).start(); // Start the Thread that checks for notifications
	}
	/**
	 * Walks every mm_data row whose status is 1 and uploads the files of that claim's folder;
	 * claims without a folder are skipped.
	 */
	public void sqlData() {
		try {
			Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE status=1", null);
			String spotId="";

			while (c.moveToNext()) {
				spotId = c.getString(c.getColumnIndex("Spot_ID"));
				refId =spotId;
				File src = new File(Environment.getExternalStorageDirectory() + "/iscData/"+spotId+"/");
				if (src.exists()) {
					// list all the directory contents
					File[] children = src.listFiles();
					int result = -1,m=0;

					// Files are sent one by one, and the first failed upload stops this claim;
					// file_count is the folder's total and goes to the server with every file.
					for (File file : children) {

						int file_count = children.length;
						result = SyncfData(file.getAbsolutePath(),file_count);
						if (result != 1) {
							break;
						} else {
							m++;
						}
					}// end of for
					// m1 counts the files the server confirmed for this claim. With 3 files all
					// sent, m is 3 and the claim is closed only if m1 is 3 or more; if the second
					// file fails, m is 1 and the claim stays at status 1 for a later pass.
					int m1 = 0;
					Cursor c1 = db.rawQuery("SELECT count(*) FROM mm_photo WHERE refno=?",
							new String[] { spotId });
					if (c1.moveToFirst()) {
						String data = c1.getString(0);
						m1 = Integer.parseInt(data);
					}
					c1.close();
					if (m == children.length && m1 >= m) {
						db.execSQL("UPDATE mm_data SET status='2' WHERE Spot_ID=?",
								new Object[] { spotId });

						// After the claim is closed its mm_photo rows are removed, since they only
						// serve to count confirmations for an open claim.
						db.execSQL("delete from mm_photo WHERE refno=?", new Object[] { spotId });

					}

				}
			}
			c.close();
			Tstatus = "End";
		} catch (Exception e) {
			e.printStackTrace();
			Tstatus = e.getMessage();
		}

	}
	/**
	 * Does the same upload pass, but takes claim ids from the "no" attribute of each refno element
	 * in report_data.xml instead of from mm_data.
	 */
	public void readxml(final String npath) {

		try {
			File xmlfile = new File(Environment.getExternalStorageDirectory()
					+ "/data/report_data.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			org.w3c.dom.Document doc = builder.parse(xmlfile);

			NodeList ndUserid = doc.getDocumentElement()
					.getElementsByTagName("refno"); // id
			for (int i = 0; i < ndUserid.getLength(); i++) {

				String no = ((Element) ndUserid.item(i))
						.getAttribute("no");
				refId =no;
				File src = new File(Environment.getExternalStorageDirectory() + "/iscData/"+refId+"/");

				// m becomes "Complete" only after at least one upload succeeds, so an empty folder
				// leaves the claim unmarked.
				String m = "Pending";
				int m1 = 0;
				if (src.exists()) {
					// list all the directory contents
					File[] children = src.listFiles();
					int result = -1, m2 = 0;
					for (File file : children) {
						int file_count = children.length;

						result = SyncfData(file.getAbsolutePath(),file_count);

						if (result == 1) {
							m2++;
							m = "Complete";
						} else {
							m = "Pending";
							break;
						}

					}// end of for
					if (m.equalsIgnoreCase("Complete")) {
						Cursor c1 = db.rawQuery(
								"SELECT count(*) FROM mm_photo WHERE refno=?", new String[] { refId });
						if (c1.moveToFirst()) {
							String data = c1.getString(0);
							m1 = Integer.parseInt(data);
						}
						c1.close();
						// Unlike sqlData, this path keeps the claim's mm_photo rows after marking
						// it.
						if (m1 >= m2) {
							db.execSQL("UPDATE mm_data SET status='2' WHERE Spot_ID=?",
									new Object[] { refId });
							// The list adapter is refreshed with all claims, newest Spot_ID first,
							// and only when that query returns a row.
							Cursor c = db.rawQuery("SELECT * FROM mm_data ORDER BY Spot_ID DESC", null);
							if (c.moveToFirst()) {
								claimListAdapter.updateResults(c);
							}
						}
					}

				}

			}// end of out for i

			Tstatus = "End";
		} catch (Exception e) {
			e.printStackTrace();
			Tstatus = e.getMessage();
		}

	}
	/**
	 * Sends one file and returns 1 only when the body was written, the server answered HTTP 200
	 * and the reply text was "success"; any other outcome returns -1.
	 */
	private int SyncfData(String filePath,int file_count) {
		URL url;
		int result = -1;
		HttpURLConnection httpUrl = null;
		InputStream is = null;
		String filename = "", refNo = "";
		try {
			// Only the part after the last slash is sent as the file name, and the URL-encoded
			// forms of the name and claim id are also what mm_photo stores.
			filename = URLEncoder.encode(filePath.substring(filePath.lastIndexOf("/")+1));
			refNo = URLEncoder.encode(refId);

			String user_Id = URLEncoder.encode(userId);
			String curr_location = URLEncoder.encode(clocation);
			url = new URL(webserviceurl+"/image_data.aspx?fpath=" + refNo +"&fname=" + filename + "&fcaption=abc"+"&filecount="+String.valueOf(file_count)+"&userid="+user_Id+"&currentlocation="+curr_location);

			File file=new File(filePath);
			is = new FileInputStream(file);		
			// HTTPS connections record their default hostname verifier in a field; both kinds then
			// share the same setup below.
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				defaultHostnameVerifier = https.getHostnameVerifier();
				httpUrl = https;
			} else {
				httpUrl = (HttpURLConnection) url.openConnection();
			}

			// Allow Inputs & Outputs
			httpUrl.setDoInput(true);
			httpUrl.setDoOutput(true);
			httpUrl.setUseCaches(false);

			// Enable POST method
			httpUrl.setRequestMethod("POST");

			httpUrl.setRequestProperty("Connection", "Keep-Alive");
			httpUrl.setRequestProperty("Content-Type", "multipart/form-data;boundary="+BOUNDRY);

			DataOutputStream outputStream = new DataOutputStream( httpUrl.getOutputStream() );
			int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			int maxBufferSize;
			// The buffer is sized once from the first available count. For a 20000 byte file it is
			// 8096 bytes, the reads return 8096, 8096 and then 3808, and a read with length 0 ends
			// the loop; an empty file sends only the trailer.
			bytesAvailable = is.available();
			maxBufferSize = Math.min(bytesAvailable, 8096); 
			buffer = new byte[maxBufferSize];
			bytesRead = is.read(buffer, 0, maxBufferSize);
			while (bytesRead > 0) { 
				outputStream.write(buffer, 0, bytesRead);
				bytesAvailable = is.available();
				maxBufferSize = Math.min(bytesAvailable, 8096);
				bytesRead = is.read(buffer, 0, maxBufferSize);
			}
			// Write the CRLF
			outputStream.writeBytes(LINE_END);
			// Write the PART END - Boundry
			outputStream.writeBytes(LINE_START + BOUNDRY + LINE_START + LINE_END);

			// Close the file input stream
			is.close();
			// Cache the data in the OutStream. It will be written to the server
			// on the call to httpUrl.getResponseCode()
			outputStream.flush();
			outputStream.close();
			// Here 1 only means the body was sent; the response check below can still turn it into
			// -1.
			result=1;

		}catch(Exception ex){
			result=-1;
			ex.printStackTrace();
			try { if (is != null) is.close(); } catch (Exception e) { }
		}
		// An exception here keeps whatever result the write phase set.
		try{
			if (httpUrl.getResponseCode() == HttpURLConnection.HTTP_OK) {

				//Look for the response

				DataInputStream inputStream = new DataInputStream(httpUrl.getInputStream());
				StringBuffer Data = new StringBuffer("");
				String line = null;
				while ((line = inputStream.readLine()) != null) {
					Data.append(line);
				}
				String Status = Data.toString();
				// The reply lines are joined without separators and compared ignoring case, so a
				// "Success" reply also counts.
				if (Status.equalsIgnoreCase("success")) {
					result = 1;
					update_photo_count(refNo,filename);
				} else {
					result = -1;
				}
				inputStream.close();						// Close the inputstream

			} else {
				result = -1;
			}// end of if rcode
		}//end of try
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Records an uploaded file at most once, so repeat uploads of a file do not raise the count
	 * that decides whether a claim is closed.
	 */
	private void update_photo_count(String refNo,String filename)
	{
		try
		{
			Cursor c1 = db.rawQuery("SELECT * FROM mm_photo WHERE refno=? and File_name=?",
					new String[] { refNo, filename }); 
			if (!c1.moveToFirst()){
				db.execSQL("INSERT INTO mm_photo VALUES(?,?);", new Object[] { refNo, filename });
			}
			c1.close();
		}catch(Exception e){
			e.printStackTrace();
			Tstatus = e.getMessage();
		}

	}

	/**
	 * Background task that fetches the notifications from the web service
	 * */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jsonParser = new JSONParser();
			// The "NT" code is sent with userId and comp_id in the two argument slots used for
			// credentials in the sign-in request.
			return jsonParser.getJSONFromUrl(webserviceurl+"/jsondata.asmx/master_data", "NT",userId,comp_id);
		}
		/**
		 * After completing background task show a notification for each entry
		 * **/
		@Override
		protected void onPostExecute(JSONObject json) {
			if (json != null) {
				try {
					// Getting array of notifications
					notifications = json.getJSONArray(TAG_DATA);

					nHandler = NotificationHandler.getInstance(ncontext);
					for (int i = 0; i < notifications.length(); i++) {
						JSONObject c = notifications.getJSONObject(i);

						details = c.getString(TAG_details);
						// Notification ids run from 1 upward within each reply, so a later reply
						// reuses the same ids.
						int notify = i+1;
						nHandler.createSimpleNotification(ncontext, details, notify,userId,comp_id,webserviceurl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached whether the reply was null, parsed or failed to parse, so the status always
			// returns to "End" here.
			Tstatus ="End";
		}

	}
}
