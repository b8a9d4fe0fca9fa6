/*
 * Fetches the logged-in user's recordings from the server and lists them. onCreate wires the
 * button back to HomeV and starts LoadAllProducts. Its onPreExecute shows a progress dialog on the
 * UI thread, and doInBackground sends the name from Login.loginUsername through JSONParser, adding
 * one map per reply item to productsList. onPostExecute then dismisses the dialog and binds
 * productsList to the list. productsList is written on the background thread and read only in
 * onPostExecute, which runs after doInBackground has returned.
 */
package com.example.assignments;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The other list: the user's recordings that the server lists, beside HomeV's own entries.
 */
public class HomeV2 extends ListActivity {

	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	// url to get all products list
	private static String url_all_products = "http://server.example/pic_take/code/get_all_update_products.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_PID = "id";
	private static final String TAG_NAME = "recordfile";

	/**
	 * Each map holds the keys TAG_PID and TAG_NAME. When the request fails it stays empty, so the
	 * list shows no rows.
	 */
	ArrayList<HashMap<String, String>> productsList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_v2);

		Button yourList = (Button) findViewById(R.id.yourList);
		yourList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent objIntent = new Intent(getApplicationContext(), HomeV.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeV lower in the task to the front
				// and finishes the screens above it, instead of stacking a new copy.
				objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(objIntent);
			}
		});

		// Loading products in Background Thread
		new LoadAllProducts().execute();
	}

	/**
	 * Background Async Task to Load all product by making HTTP Request
	 * */
	class LoadAllProducts extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(HomeV2.this);
			pDialog.setMessage("Loading recordings..");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user cannot close it before onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The server filters its rows by this name, which is read from the static field that
			// Login set.
			params.add(new BasicNameValuePair("username", Login.loginUsername));

			// This runs on the background thread. A failed request comes back as an empty object,
			// so the getInt below throws and the catch leaves the list empty.
			JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);

			try {
				// A reply with any other success value leaves the list empty.
				if (json.getInt(TAG_SUCCESS) == 1) {
					JSONArray products = json.getJSONArray(TAG_PRODUCTS);
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						HashMap<String, String> map = new HashMap<String, String>();
						// Only the id and file name of each item are kept. A missing key throws
						// JSONException, which ends the loop but keeps the items already added.
						map.put(TAG_PID, c.getString(TAG_PID));
						map.put(TAG_NAME, c.getString(TAG_NAME));
						productsList.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog and show the list
		 * **/
		protected void onPostExecute(String file_url) {
			pDialog.dismiss();
			// The from keys and the to view ids pair by position: TAG_PID fills as_Id and TAG_NAME
			// fills asName in each list_v row.
			setListAdapter(new SimpleAdapter(HomeV2.this, productsList, R.layout.list_v,
					new String[]{TAG_PID, TAG_NAME}, new int[]{R.id.as_Id, R.id.asName}));
		}
	}
}
