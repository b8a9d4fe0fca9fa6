/*
 * Lets the user open one stored assignment, change its alarm date, time and weekly repeat days,
 * then save or delete it. The record id arrives as the "assignmentID" extra. onCreate loads that
 * row from TheDb, and findRepeatDate parses its "top" and "no" text into the fields ending in 2
 * and into the day arrays. The checkbox and toggle listeners open dialogs that fill the working
 * fields and flags. editEntry writes those back and schedules MyAlert alarms through AlarmManager,
 * and cancelPlease removes them. removeEntry deletes the row, the SD audio file and the alarms,
 * then asks the server through DeleteProduct; save returns to HomeV, and delete does so on a
 * server reply with success 1.
 */
package com.example.assignments;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditEntries extends Activity {

	TextView v1,v2,v3;
	EditText sub,top,no;
	CheckBox repeating;
	ToggleButton toggle;
	RadioGroup select;
	TheDb thedb=new TheDb(this);
	/**
	 * flag becomes 1 only once a time is picked during this visit, and it gates alarm scheduling
	 * in editEntry. repeat_flag 1 means weekly days are in use. alarm_flag is the value saved as
	 * the row's "flag". The fields ending in 2 hold what findRepeatDate parsed from the stored row
	 * and seed the pickers. count numbers the checkbox changes.
	 */
	int year,month,day,hour,minute,flag=0,repeat_flag=0,call_flag=1,year2,month2,day2,hour2,minute2,count=0;
	boolean click=false,setCheck;
	private int mYear, mMonth,mDay;
	private int mWeekDay,mHour,mMinute;
	/**
	 * Index i stands for Calendar.DAY_OF_WEEK i+1, Sunday first. editEntry writes these exact
	 * strings into the stored text and findRepeatDate matches them, so changing a spelling stops
	 * saved days from being recognised.
	 */
	final String[] items = {"Sun","Mon","Tue","Wet","Thus","Fri","Sat"};
	final CharSequence[] items2 = {"Sun","Mon","Tue","Wet","Thus","Fri","Sat"};
	/**
	 * itemsChecked is the dialog's live tick state; itemsChecked2 is the confirmed selection (1 =
	 * picked) that editEntry reads. Both are indexed like items.
	 */
	boolean[] itemsChecked = new boolean[items.length];
	int[] itemsChecked2 = new int[items.length];
	String audioFilepath=null;
	int checkweek=0;
	HashMap<String, String> assignment_list;
	String sID;
	/**
	 * Row key from the "assignmentID" extra, -1 if absent. It is also the request code of every
	 * alarm PendingIntent, which keeps the alarms of different entries apart.
	 */
	int id;
	int alarm_flag;
	
	public void initialize()
	{
		Typeface font = Typeface.createFromAsset(getAssets(), "Chunk.ttf");
		 v1= (TextView) findViewById(R.id.textView1);
		 v2= (TextView) findViewById(R.id.textView2);
		 v3= (TextView) findViewById(R.id.textView3);
		 v1.setTypeface(font);
		 v2.setTypeface(font);
		 v3.setTypeface(font);
		 
		sub=(EditText)findViewById(R.id.etTitle);
		top=(EditText)findViewById(R.id.etTopics);
		no=(EditText)findViewById(R.id.etNumber);
		repeating=(CheckBox)findViewById(R.id.alarmOff);
		id=getIntent().getIntExtra("assignmentID", -1);//got the ID
		sID=String.valueOf(id);
		Log.d("ID-EditEntry",sID);
		toggle=(ToggleButton)findViewById(R.id.timeOnOffedit);
		
		// The three fields only display the stored text, which findRepeatDate reads back from
		// them.
		sub.setEnabled(false);
		top.setEnabled(false);
		no.setEnabled(false);
		
		for(int j=0;j<items.length;j++)
		{
			itemsChecked[j]=false;
			itemsChecked2[j]=0;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_layout);
		// Must run before getSelected, since it sets id and the views the row is written into.
		initialize();
		assignment_list=thedb.getSelected(id);
				
		// With no matching row nothing is parsed, so the date, time and picker defaults all stay
		// 0.
		if(assignment_list.size()!=0)
		{
			sub.setText(assignment_list.get("sub"));
			top.setText(assignment_list.get("top"));
			no.setText(assignment_list.get("no"));//got text from data base so end here
			
			// Written back unchanged by editEntry unless the toggle or the time picker changes it.
			alarm_flag=Integer.parseInt(assignment_list.get("flag"));
			int t= findRepeatDate();
			// Save keeps the stored date, time and days unless new ones are picked.
			year=year2; month=month2; day=day2; hour=hour2; minute=minute2;
			if(t!=-1)
			{
				setCheck=true;
				repeat_flag=1;
			}
			else
			{
				setCheck=false;
			}
			
			// Done before setListeners attaches the checkbox listener, so restoring the box
			// neither opens the day dialog nor counts as a change.
			repeating.setChecked(setCheck);
		}

		setListeners();
	}

	public void setListeners()
	{
		repeating.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Every change drops the confirmed days. Days restored by findRepeatDate
						// stay ticked in itemsChecked so the dialog shows them, but only Save
						// turns them back into itemsChecked2.
						for(int i=0;i<items.length;i++)
						{
							itemsChecked2[i]=0;
						}

						if(isChecked)
						{
							repeat_flag=1;

							AlertDialog.Builder builder = new AlertDialog.Builder(EditEntries.this);  
							builder.setTitle("Pick Day");
							builder.setPositiveButton("Save", 

									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {  
											Toast.makeText(getApplicationContext(),"Repeat On",Toast.LENGTH_SHORT).show();
											for (int i = 0; i < items.length; i++) {  
												if (itemsChecked[i]) {  
													itemsChecked2[i] = 1;  
													// Clearing the live ticks makes a later reopening of
													// the dialog start empty.
													itemsChecked[i]=false;
												}  
											}
										}  
									});  
							builder.setNegativeButton("Cancel", 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {  

											// Cancel turns repeating off for the save although the
											// checkbox stays checked.
											for(int i=0;i<items.length;i++)
											{
												itemsChecked2[i]=0;  
												itemsChecked[i] = false; 
												repeat_flag=0;
											}

										}            });  
							builder.setMultiChoiceItems(items2, itemsChecked,   
									new DialogInterface.OnMultiChoiceClickListener() {  
										public void onClick(DialogInterface dialog, int which,   
												boolean isChecked) {  
											itemsChecked[which] = isChecked;   
										}  

									});  
							builder.show();  


						}

						else{
							repeat_flag=0;
							// count is 0 at the first change, so the Off toast is skipped only
							// when unchecking is the second change since the screen opened.
							if(count!=1)
								Toast.makeText(getApplicationContext(),"Repeat Off",Toast.LENGTH_SHORT).show();
						}
						count++;
					}
				}

				);
		toggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking starts a date-then-time picker chain, and the alarm counts as on only
				// once onTimeSet sets flag. Unchecking cancels the scheduled alarms at once,
				// before any save, and makes the next save store 0 as the flag.
				if (toggle.isChecked()) {
					click=true;
					showDialog(date_dialog_id);

				} else {

					flag=0;
					alarm_flag=0;
					cancelPlease(v);
					Toast.makeText(getApplicationContext(),"Alert Off",Toast.LENGTH_SHORT).show();
				}
			}

		}
				);

	}

	/**
	 * Built like the PendingIntents in editEntry, with the same target and request code id and
	 * each weekly day's action, so cancel matches the alarms set there. Extras are not part of
	 * that match.
	 */
	public void cancelPlease(View view)
	{
		AlarmManager alarmManager=(AlarmManager)getSystemService(ALARM_SERVICE);
		Intent intent1=new Intent(getApplicationContext(),MyAlert.class);
		intent1.putExtra("value", id);//ID- client side
		PendingIntent pendingAlarmIntent=PendingIntent.getActivity(getApplicationContext(),id, intent1, id);
		alarmManager.cancel(pendingAlarmIntent);
		for(String d : items)
		{
			alarmManager.cancel(PendingIntent.getActivity(getApplicationContext(),id, new Intent(intent1).setAction(d), id));
		}

	}

	private static final int date_dialog_id=0;
	private static final int time_dialog_id = 1;
	private DatePickerDialog.OnDateSetListener theDateListener = new DatePickerDialog.OnDateSetListener() {



		public void onDateSet(DatePicker view, int aYear, int monthOfYear,
				int dayOfMonth) {

			click = false;
			// Reset so that a date without a following time schedules nothing. The month is
			// zero-based as DatePicker reports it, so March is 2, which Calendar.MONTH in
			// editEntry takes unchanged.
			flag=0;

			year=aYear;
			month=monthOfYear;
			day=dayOfMonth;

			showDialog(time_dialog_id);

		}
	};
	private TimePickerDialog.OnTimeSetListener theTimeListener	
	= new TimePickerDialog.OnTimeSetListener()
	{

		@Override
		public void onTimeSet(TimePicker view, int ahour, int aminute)
		{
			flag=1;

			alarm_flag=1;

			Toast.makeText(getApplicationContext(),"Alert On",Toast.LENGTH_SHORT).show();
			hour= ahour;
			minute= aminute;

		}
	};	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Activity.showDialog builds each dialog once and then reuses it, so the pickers start at
		// the stored values only on the first opening. The time picker shows AM/PM but reports
		// hours 0–23.
		Dialog dialog = null; 
		switch(id) {
		case date_dialog_id:
			dialog = new DatePickerDialog(this,
					theDateListener,
					year2,month2,day2);
			break;
		case time_dialog_id:
			dialog = new TimePickerDialog(this,
					theTimeListener, hour2, minute2, false);

			break;
		}
		return dialog;
	}


	public void editEntry(View view)
	{
		// Builds the row in the formats findRepeatDate parses. "top" is year-month-day followed,
		// for repeats, by each picked day and a comma, so Mon and Fri give "y-m-d,Mon,Fri,". "no"
		// is hour:minute without padding, so 9:05 is stored as "9:5".
		HashMap<String, String> queryValues = new HashMap<String, String>();

		queryValues.put("assignmentID", sID);
		queryValues.put ("sub", sub.getText().toString());
		if(repeat_flag==1)
		{
			StringBuilder bdays= new StringBuilder("");  
			for(int d=0;d<items.length;d++)
			{
				if(itemsChecked2[d]==1)
				{
					bdays.append(items[d] + ",");
				}
			}

			String saveRepeateDays=bdays.toString();
			queryValues.put ("top", String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day)+","+saveRepeateDays);

		}

		else
		{
			queryValues.put ("top", String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day));
		}

		queryValues.put ("no", String.valueOf(hour)+":"+String.valueOf(minute));
		queryValues.put ("flag", String.valueOf(alarm_flag));
		// The row is written whether or not an alarm is scheduled below.
		thedb.updateEntry(queryValues);


		Intent intent1=new Intent(getApplicationContext(),MyAlert.class);
		intent1.putExtra("value", id);//ID- client side
		// Same target, request code and extra as cancelPlease builds, so that method can match
		// this one-shot alarm.
		PendingIntent pendingAlarmIntent =
				PendingIntent.getActivity(getApplicationContext(),id, intent1, id);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

		Calendar alarmCal = Calendar.getInstance();
		// Nothing is scheduled unless a time was picked during this visit (flag 1). A save without
		// one only updates the row and leaves any earlier alarms as they were.
		if(flag==1 && repeat_flag==0)
		{
			alarmCal.setTimeInMillis(System.currentTimeMillis());
			alarmCal.set(Calendar.YEAR, year);

			alarmCal.set(Calendar.MONTH, month);
			alarmCal.set(Calendar.DATE, day);
			alarmCal.set(Calendar.HOUR_OF_DAY,hour);
			alarmCal.set(Calendar.MINUTE, minute);
			alarmCal.set(Calendar.SECOND, 0);

			Toast.makeText(getApplicationContext(), "Saved Not repeated",Toast.LENGTH_SHORT).show();
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), pendingAlarmIntent);

		}

		else if(flag==1 && repeat_flag==1)
		{
			// one weekly alarm per picked day, Calendar.DAY_OF_WEEK starts at Sunday=1
			for(int a=0;a<items.length;a++)
			{
				// Only days confirmed with Save, or restored from the row while the checkbox was
				// untouched, get an alarm.
				if(itemsChecked2[a]==1)
				{
					// The day's action tells its PendingIntent apart, or each setRepeating would
					// replace the alarm of the day before.
					pendingAlarmIntent = PendingIntent.getActivity(getApplicationContext(),id, new Intent(intent1).setAction(items[a]), id);
					alarmCal.set(Calendar.DAY_OF_WEEK, (a+1));
					alarmCal.set(Calendar.HOUR_OF_DAY,hour);
					alarmCal.set(Calendar.MINUTE, minute);
					alarmCal.set(Calendar.SECOND, 0);
					Toast.makeText(getApplicationContext(), "Saved :"+String.valueOf(a),Toast.LENGTH_SHORT).show();

					// One week, 604,800,000 ms.
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmCal.getTimeInMillis(), AlarmManager.INTERVAL_DAY*7, pendingAlarmIntent);
				}
			}
		}


		Toast.makeText(getApplicationContext(), "Saved",Toast.LENGTH_SHORT).show();
		// Starting HomeV pauses this screen, and onPause then finishes it.
		callHomeActivity(view);
	}

	/**
	 * deleteFromSD and DeleteProduct both read the subject field for the file name, and
	 * cancelPlease needs id. The server request runs last, in the background, and only its success
	 * reply leaves the screen.
	 */
	public void removeEntry(View view){
		deleteFromSQLLite();
		deleteFromSD();
		cancelPlease(view);
		new DeleteProduct().execute();

	}

	private void callHomeActivity(View view) {
		Intent objIntent = new Intent(this, HomeV.class);
		objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(objIntent);
	}

	public void deleteFromSQLLite(){
		thedb.deleteSelected(id);
	}

	public void deleteFromSD(){
		// The file name is the assignment's subject text; the toast shows which branch ran.
		File selectDeleteFile = new File("/sdcard/RecordTest/"+sub.getText().toString());		
		if (selectDeleteFile.exists()) {
			selectDeleteFile.delete();
			Toast.makeText(getApplicationContext(),"Audio File Successfully deleted",Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getApplicationContext(), "File not Found", Toast.LENGTH_LONG).show();
		}
	}

	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();

	// url to delete a recording
	private static final String url_delete_product = "http://server.example/pic_take/code/delete_product_edit.php";


	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_PRICE = "price";
	private static final String TAG_DESCRIPTION = "description";

	/**
	 * Background Async Task to delete the recording on the server
	 * */
	class DeleteProduct extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditEntries.this);
			pDialog.setMessage("Login..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Deleting the recording
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// The request names the recording by the static Login.loginUsername plus the
				// subject text.
				params.add(new BasicNameValuePair("username", Login.loginUsername));
				params.add(new BasicNameValuePair("recordfile", sub.getText().toString()));

				// getting JSON Object
				JSONObject json = jsonParser.makeHttpRequest(url_delete_product,
						"POST", params);

				// check log cat for response
				Log.d("Delete Product", json.toString());

				// check for success tag
				int success = json.getInt(TAG_SUCCESS);

				// Only a reply with success 1 returns to HomeV. A JSONException is just printed.
				// The dialog goes first, as starting HomeV pauses and so finishes this screen.
				if (success == 1) {
					pDialog.dismiss();
					callHomeActivity(null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once done
			pDialog.dismiss();
		}

	}

	/**
	 * The part of "top" before its first comma is split on '-' into year2, month2 and day2. Each
	 * later part that equals a day name ticks that day in both arrays. Returns the index of the
	 * last match, or -1 if none, which onCreate uses to decide on repeating. For example,
	 * "y-m-d,Mon,Fri," splits into three parts because split drops the trailing empty one; it
	 * ticks 1 and 5 and returns 5. "no" is split on ':' into hour2 and minute2.
	 */
	public int findRepeatDate()
	{
		int w=-1;
		String[] s=top.getText().toString().split(",");
		int len=s.length;
		for(int f=0;f<items.length;f++)
		{
			// Cleared first so that days from an earlier call cannot survive.
			itemsChecked[f]=false;
			itemsChecked2[f]=0;
		}
		for(int i=1;i<len;i++)
		{
			for(int j=0;j<items.length;j++)
			{
				if(s[i].equals(items2[j]))
				{
					itemsChecked[j]=true;
					itemsChecked2[j]=1;
					w=j;
				}
			}
		}

		String[] temp=s[0].split("-");
		// A bad number only shows a toast and leaves the previous value, which is 0 if none was
		// set.
		try {

			year2=Integer.parseInt(temp[0]);
			month2=Integer.parseInt(temp[1]);
			try {
				String [] editDate=temp[2].split(",");
				day2=Integer.parseInt(editDate[0]);
			}catch (NumberFormatException e) {
				Toast.makeText(getApplicationContext(), "number formation error", Toast.LENGTH_SHORT).show();
			}
		}
		catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "number formation error", Toast.LENGTH_SHORT).show();
		}

		String[] s2=no.getText().toString().split(":");
		hour2=	Integer.parseInt(s2[0]);
		minute2=Integer.parseInt(s2[1]);
		Toast.makeText(getApplicationContext(), (year2+"-"+month2+"-"+day2),Toast.LENGTH_SHORT).show();

		checkweek=mWeekDay;
		return w;


	}
	
	@Override
	public void onBackPressed() {
		// super finishes this screen, and then HomeV is started anew, since HomeV finishes itself
		// when paused and so leaves no instance to return to.
		super.onBackPressed();
		 Intent backIntent=new Intent(getApplicationContext(),HomeV.class);
	     backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	     startActivity(backIntent);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Leaving this screen in any way, even to another app, discards unsaved picks; returning
		// needs a new intent carrying the id.
		finish();
	}
}
