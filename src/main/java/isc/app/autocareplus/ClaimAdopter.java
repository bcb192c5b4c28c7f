/*
 * Binds each row of a database cursor to one inflated list row, filling text views with the
 * claim's spot, survey, vehicle, claim, repairer, insurance and contact columns plus a readable
 * status. The cursor is shared state: getCount reports its row count, and getView moves it to the
 * requested position before reading columns, so every read depends on that move. updateResults
 * swaps in a new cursor and asks the list to redraw from it.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ClaimAdopter extends BaseAdapter {

	private Context mContext;

	Cursor cursor;

	public ClaimAdopter(Context c, Cursor cur) {
		mContext = c;
		cursor = cur;

	}

	/**
	 * The list uses this count to decide which positions it will ask getView for.
	 */
	public int getCount() {
		return cursor.getCount();
	}

	public void updateResults(Cursor c1) {

		// Replacing the cursor alone changes nothing on screen; the notify call makes the list
		// query getCount and getView again.
		this.cursor = c1;
		// notify the observers about the new cursor
		notifyDataSetChanged();
	}

	public Object getItem(int position) {
		// Returns the row index itself, boxed, rather than row data; callers needing fields must
		// read the cursor.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// inflate a new row view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowview = convertView;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rowview = inflater.inflate(R.layout.listview_each_item, null);

		// Moving first is required because the column reads below always use the cursor's current
		// row.
		cursor.moveToPosition(position);
		String Status = cursor.getString(cursor.getColumnIndex("Status"));
		String Spot_ID = cursor.getString(cursor.getColumnIndex("Spot_ID"));
     
		TextView Spot_IDView = rowview.findViewById(R.id.Spot_ID);
		Spot_IDView.setText(Spot_ID);

		String Spot_date = cursor.getString(cursor.getColumnIndex("Spot_date"));
		TextView Spot_DateView = rowview
				.findViewById(R.id.Spot_Date);
		Spot_DateView.setText(Spot_date);

		String Survey_No = cursor.getString(cursor.getColumnIndex("Survey_No"));
		TextView Survey_NoView = rowview
				.findViewById(R.id.Survey_No);
		Survey_NoView.setText(Survey_No);

		String Veh_No = cursor.getString(cursor.getColumnIndex("Veh_No"));
		TextView Veh_NoView = rowview.findViewById(R.id.Veh_No);
		Veh_NoView.setText(Veh_No);

		String Claim_No = cursor.getString(cursor.getColumnIndex("Claim_No"));
		TextView Claim_NoView = rowview.findViewById(R.id.Claim_No);
		Claim_NoView.setText(Claim_No);

		String repairer_name = cursor.getString(cursor.getColumnIndex("repairer_name"));
		TextView repairerNameView = rowview.findViewById(R.id.repairer_name);
		repairerNameView.setText(repairer_name);

		String Make_model = cursor.getString(cursor.getColumnIndex("Make_model"));
		TextView Make_modelView = rowview
				.findViewById(R.id.Make_model);
		Make_modelView.setText(Make_model);

		String Insured = cursor.getString(cursor.getColumnIndex("Insured"));
		TextView InsuredView = rowview.findViewById(R.id.Insured);
		InsuredView.setText(Insured);

		String Insurers = cursor.getString(cursor.getColumnIndex("Insurers"));
		TextView InsurersView = rowview.findViewById(R.id.Insurers);
		InsurersView.setText(Insurers);
		
		String contactNo = cursor.getString(cursor.getColumnIndex("contactNo"));
		TextView contactNoView = rowview.findViewById(R.id.contactNo);
		contactNoView.setText(contactNo);

		TextView StatusView = rowview.findViewById(R.id.status);
		
		// Maps stored codes to labels: "0" gives Pending, "1" Complete, "2" Complete/Uploaded; any
		// other value is shown unchanged.
		if (Status.equals("0")) {
			Status="Pending";
		} else if (Status.equals("1")) {
			Status = "Complete";
		}
		if (Status.equals("2")) {
			Status = "Complete/Uploaded";
		}		
		StatusView.setText(Status);

		// odd
		if (position % 2 == 1) {
			rowview.setBackgroundColor(Color.rgb(181, 249, 147));
		} // even
		else {
			rowview.setBackgroundColor(Color.rgb(144, 210, 111));
		}
		return rowview;
	}

	/**
	 * Parses the text as a double, returning 0 when it is not a number, e.g. "12.5" gives 12.5 and
	 * "abc" gives 0.
	 */
	public static double isNumeric(String inputData) {
		double d = 0;
		try {
			d = Double.parseDouble(inputData);
		} catch (NumberFormatException nfe) {
			return 0;
		}
		return d;
	}
}
