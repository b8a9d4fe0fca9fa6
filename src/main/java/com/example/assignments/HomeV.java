/*
 * Lists the locally stored assignments and routes from them to other screens. onCreate reads every
 * row from TheDb and binds each row's values to the list layout. Tapping a row reads the id back
 * from the row's as_Id text and opens ViewFromHome with it. Buttons open RecordActivity and
 * HomeV2, and back offers to open Login. The screen finishes whenever it is paused, so each return
 * builds a fresh list.
 */
package com.example.assignments;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeV extends ListActivity {
	TextView as_Id,name,title;
	ListView lv;
	TheDb thedb=new TheDb(this);
	ArrayList<HashMap<String, String>> assignment_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_v);
		
		name= (TextView) findViewById(R.id.tvName);
		title= (TextView) findViewById(R.id.asName);
		Typeface font = Typeface.createFromAsset(getAssets(), "Gabriela-Regular.ttf");
		name.setTypeface(font);
		
		
	    ////////ADD button/////////
	    
	    Button add=(Button)findViewById(R.id.addButton);
	    Typeface font1 = Typeface.createFromAsset(getAssets(), "Neuton-Regular.ttf");
	    add.setTypeface(font1);
	    
	    add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent addIntent= new Intent(HomeV.this,RecordActivity.class);
				
				addIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(addIntent);
				
			}
		});
	    
	    Button otherList=(Button)findViewById(R.id.otherLb);
	    
	    otherList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent objIntent = new Intent(getApplicationContext(), HomeV2.class);
				objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(objIntent);
			}
	    });
	    
	   
	    
	    // Because onPause finishes this activity, each return creates a new instance that rereads
	    // the database.
	    assignment_list=thedb.getAllEntries();
		// With no rows, neither the adapter nor the click listener is set.
		if(assignment_list.size()!=0){
			lv= getListView();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) 
				{
					// The id comes from the row's view text, not from position or the id argument,
					// so that text must parse as an int or parseInt throws.
					as_Id=(TextView)view.findViewById(R.id.as_Id);
					String valId=as_Id.getText().toString();
					Log.d("ID-HomeV", valId);//ID- server
					
					int idInt= Integer.parseInt(valId);
					
					Intent i =new Intent(HomeV.this,ViewFromHome.class);
					i.putExtra("assignmentID", idInt);//ID- client side
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				
				}
			});
			// The key and view arrays pair by position, so "assignmentID" fills as_Id, "sub"
			// asName, "top" asTop and "no" asNo.
			ListAdapter adapter =new SimpleAdapter(getApplicationContext(), assignment_list, R.layout.list_v, new String[]{"assignmentID","sub","top","no"}, new int[]{R.id.as_Id,R.id.asName,R.id.asTop,R.id.asNo});
			setListAdapter(adapter);
				
		}
	}

	@Override
	public void onBackPressed() {
		// Back never leaves directly. YES starts Login, which pauses and so finishes this screen,
		// while NO only closes the dialog.
		AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(this);
 
        // Setting Dialog Title
        alertDialog2.setTitle("Logout");
 
        // Setting Dialog Message
        alertDialog2.setMessage("Do you want to Logout?");
 
        // Setting Positive "Yes" Button
        alertDialog2.setPositiveButton("YES",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	Intent intent2=new Intent(getApplicationContext(),Login.class);
    							startActivity(intent2);
                            }
                        });
 
        // Setting Negative "NO" Button
        alertDialog2.setNegativeButton("NO",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    }
                });
 
        // Showing Alert Message
        alertDialog2.show();
		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the screen on any navigation away, which is why other screens start HomeV anew with
		// CLEAR_TOP.
		finish();
	}
	
	
}
