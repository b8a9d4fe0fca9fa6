package com.example.assignments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class Alarms1 extends Service {

	/**
	 * Static: what the last onBind stored, 0 before any bind, -1 if that intent had no "value"
	 * extra. onStart sends this only when its own intent carries no "value".
	 */
	static int id;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.v("Test Size", ""+(intent.getExtras()==null ? 0 : intent.getExtras().size()));
		Log.v("CSE TEST - ID = ",""+intent.getIntExtra("value",-1));
		id=intent.getIntExtra("value",-1);
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		
		int data = intent==null ? id : intent.getIntExtra("value", id);
		Log.d("test_id",""+data);
		Intent intent2 = new Intent();
		intent2.setClass(this, MyAlert.class);
		intent2.putExtra("value", data);

		// Important - otherwise, you would not be able to start your full screen activity from previous activity.
		intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Start your activity
		startActivity(intent2);
	}

}
