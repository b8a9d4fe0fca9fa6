package com.example.assignments;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown after login. It asks the server for the user's recordings, removes each listed one from
 * the local database and the SD card, then opens HomeV.
 */
public class Loading extends ListActivity{
	
	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();
	TheDb thedb= new TheDb(this);

	TextView name,title;
	ListView lv;
	
	TextView as_Id;

	//-----------take login username------------//
	String loadingUsername;

	// url to get all products list
	private static String url_all_products = "http://server.example/pic_take/code/get_all_update_products.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_PID = "id";
	private static final String TAG_NAME = "recordfile";
	
	// products JSONArray
	JSONArray products = null;
	
	Button yourList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//-----------take login username------------//
		
		loadingUsername = Login.loginUsername;
		
		Toast.makeText(this,loadingUsername,Toast.LENGTH_SHORT).show();
		
		// Loading products in Background Thread
		new LoadAllYourAudioF().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	public void deleteFromSD(String recordfile){
		
		File recordDir = new File("/sdcard/RecordTest/");
		File selectDeleteFile = new File("/sdcard/RecordTest/"+recordfile);		
		// recordfile comes from the server reply, so only names that resolve inside the folder are
		// deleted.
		if (!isInsideFolder(recordDir, selectDeleteFile)) {
			return;
		}
		if (selectDeleteFile.exists()) {
			selectDeleteFile.delete();
		} 
	}

	/**
	 * Compares canonical paths, so ".." and links are resolved first. Appending the separator
	 * rejects sibling folders such as "/sdcard/RecordTestOld", and it also rejects the folder
	 * itself, e.g. for an empty recordfile. On IOException nothing is deleted.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Background Async Task to Load all product by making HTTP Request
	 * */
	class LoadAllYourAudioF extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Loading.this);
			pDialog.setMessage("Loading data..");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until the request finishes.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All products from url
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
		
			params.add(new BasicNameValuePair("username", loadingUsername));
		
			JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);

			// Check your log cat for JSON reponse
			Log.d("All Products: ", json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any other success value skips deletion but still opens HomeV.
				if (success == 1) {
					// products found
					// Getting Array of Products
					products = json.getJSONArray(TAG_PRODUCTS);

					// removing each listed recording from the local database and the SD card
					for (int i = 0; i < products.length(); i++) {
						JSONObject c = products.getJSONObject(i);
						
						// The result is unused, but a missing "id" still throws JSONException and
						// stops the loop.
						c.getString(TAG_PID);
						String recordfile=c.getString(TAG_NAME);
						
						// The row is matched by recordfile, not by id.
						thedb.deleteSelected2(recordfile);
						deleteFromSD(recordfile);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
					
			// Also reached after a JSONException. The dialog goes first, as starting HomeV
			// pauses and so finishes this screen.
			pDialog.dismiss();
			Intent objIntent = new Intent(getBaseContext(), HomeV.class);
			
			objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(objIntent);

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all products
			pDialog.dismiss();
			runOnUiThread(new Runnable() {
				public void run() {
				}

			});
		}
	}
}
