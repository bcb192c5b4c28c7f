/*
 * Sends form-encoded POST requests and parses the reply body as one JSON object. Both public
 * methods only pair each field name with its value and pass the flat list to post. post joins the
 * pairs as name=value, writes them as a UTF-8 body and reads the reply line by line. A status
 * other than 200, an I/O failure, or a body that isn't a JSON object all give null, so callers
 * must check for it.
 */
package isc.app.autocareplus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form fields to the web service and returns its JSON answer, or null when the call fails
 * or the answer is not JSON.
 */
public class JSONParser {

	/** master_data: type "UD", "LD" or "NT" with its two values. */
	public JSONObject getJSONFromUrl(String url, String type, String value1, String value2) {
		return post(url, "type", type, "value1", value1, "value2", value2);
	}

	/** new_data: the new claim's form. */
	public JSONObject getJSONFromUrl_new(String url, String Insurers, String Insured, String Veh_No,
			String Claim_No, String Make_model, String survey_type, String userId, String comp_id,
			String contactNo) {
		return post(url, "Insurers", Insurers, "Insured", Insured, "Veh_No", Veh_No,
				"Claim_No", Claim_No, "Make_model", Make_model, "survey_type", survey_type,
				"userId", userId, "comp_id", comp_id, "contactNo", contactNo);
	}

	/**
	 * fields alternates names and values, so its length must be even. Names are written as given;
	 * only values are URL-encoded, and a null value is sent as empty. For example
	 * ("type","UD","value1",null) becomes type=UD&value1=.
	 */
	private JSONObject post(String url, String... fields) {
		HttpURLConnection con = null;
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				String value = fields[i + 1] == null ? "" : fields[i + 1];
				body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			StringBuilder answer = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				answer.append(line).append('\n');
			}
			in.close();
			return new JSONObject(answer.toString());
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
