/*
 * Reuses EditEntries' onCreate, pickers and save logic by overriding two of its hooks.
 * setContentView swaps in this screen's layout, and editEntry first inserts the new row so that id
 * and sID point at it. The record button toggles a single MediaRecorder held in the recorder
 * field, and a null field means nothing is recording.
 */
package com.example.assignments;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Adds an entry: a title, its voice note recorded to /sdcard/RecordTest/<title>, and the alarm
 * date and time picked with EditEntries' pickers. Save inserts the row and then runs
 * EditEntries.editEntry, which stores the date, time and flag and sets the alarm under the new id.
 */
public class RecordActivity extends EditEntries {

	/**
	 * Set when recording starts and cleared after stop and release, so each press can tell whether
	 * to start or stop.
	 */
	MediaRecorder recorder;

	@Override
	public void setContentView(int layoutResID) {
		// EditEntries.onCreate asks for edit_layout. This screen has the same views, with the
		// title open, a record button and no Remove.
		super.setContentView(R.layout.record_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title has to be editable because its text names both the recording file and the new
		// row.
		sub.setEnabled(true);

		// No row is stored yet, so the pickers open at, and Save falls back to, the current time.
		Calendar now = Calendar.getInstance();
		// Both copies of each field get the same value. Calendar.MONTH is zero-based, so January
		// gives 0.
		year = year2 = now.get(Calendar.YEAR);
		month = month2 = now.get(Calendar.MONTH);
		day = day2 = now.get(Calendar.DATE);
		hour = hour2 = now.get(Calendar.HOUR_OF_DAY);
		minute = minute2 = now.get(Calendar.MINUTE);

		final Button record = (Button) findViewById(R.id.bRecord);
		record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (recorder == null) {
					// Creates the folder when it is absent; the boolean result is ignored.
					new File("/sdcard/RecordTest/").mkdirs();
					recorder = new MediaRecorder();
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					// The file takes the title as it is when recording starts. Renaming the title
					// later leaves the note under the old name, which MyAlert then cannot find.
					recorder.setOutputFile("/sdcard/RecordTest/" + sub.getText().toString());
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					try {
						recorder.prepare();
					} catch (IOException e) {
						e.printStackTrace();
					}
					recorder.start();
					record.setText("Stop recording");
				} else {
					recorder.stop();
					recorder.release();
					recorder = null;
					record.setText("Start recording");
				}
			}
		});
	}

	@Override
	public void editEntry(View view) {
		HashMap<String, String> queryValues = new HashMap<String, String>();
		queryValues.put("sub", sub.getText().toString());
		// The row id from insertEntry is a long, cast to int here and also kept as text in sID
		// before super.editEntry reads them.
		id = (int) thedb.insertEntry(queryValues);
		sID = String.valueOf(id);
		super.editEntry(view);
	}
}
