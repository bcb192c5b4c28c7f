package isc.app.autocareplus;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends the device's mobile number and location to the web service on a background thread.
 * Tstatus is "Start" while a send runs and "End" while idle, as in SyncData.
 */
public class location_set {
	public String webserviceurl;
	public String mobileno, clocation;
	public String Tstatus = "End";

	public void doUpload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Tstatus = "Start";
				try {
					URL url = new URL(webserviceurl + "/location_data.aspx?mobileno="
							+ URLEncoder.encode(mobileno, "UTF-8") + "&currentlocation="
							+ URLEncoder.encode(clocation, "UTF-8"));
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					con.setRequestMethod("POST");
					con.getResponseCode();
					con.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Tstatus = "End";
			}
		}).start();
	}
}
