/*
 * Fetches one row through TheDb.getSelected and fills three labels with its sub, top and no
 * values. The static labels and the data labels each get their own asset font. The subject then
 * names a file under /sdcard/RecordTest/, which plays through a MediaPlayer held in a field so
 * that onDestroy can release it. The OK button only finishes the screen, and playback ends when
 * onDestroy releases the player.
 */
package com.example.assignments;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Read-only view of one assignment. If a recording named after its subject exists, it plays as
 * soon as the screen opens.
 */
public class MyAlert extends Activity {
    Button bt;
    Button edit;
    TextView subject,topics,number;
    /**
     * This runs before onCreate. The helper opens the database only on the first query, here
     * getSelected.
     */
    TheDb thedb = new TheDb(this);
    HashMap<String, String> queryValues;
    int id;
    int mainId;
    TextView v1,v2,v3,tv1,tv2, tv3;
    /**
     * Null unless a recording file was found; onDestroy checks this before releasing.
     */
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_data);
        Typeface font;
        font  = Typeface.createFromAsset(getAssets(),
                "Gabriela-Regular.ttf");
        v1 = (TextView)findViewById(R.id.textView1);
        v2 = (TextView)findViewById(R.id.textView2);
        v3 = (TextView)findViewById(R.id.textView3);
        // v1 to v3 take the first font; the data labels tv1 to tv3 take the second, below.
        v1.setTypeface(font);
        v2.setTypeface(font);
        v3.setTypeface(font);
        Typeface Tfont;
        Tfont  = Typeface.createFromAsset(getAssets(),
                "Lato-Regular.ttf");

        tv1 = (TextView)findViewById(R.id.tvSub);
        tv2 = (TextView)findViewById(R.id.tvTopics);
        tv3 = (TextView)findViewById(R.id.tvNo);
        tv1.setTypeface(Tfont);
        tv2.setTypeface(Tfont);
        tv3.setTypeface(Tfont);

        bt= (Button) findViewById(R.id.bOk);
        bt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                finish();
            }});


        // These are the same views as tv1 to tv3, fetched again to set text rather than font.
        subject = (TextView)findViewById(R.id.tvSub);
        topics = (TextView)findViewById(R.id.tvTopics);
        number = (TextView)findViewById(R.id.tvNo);
        // This screen reads the id from the "value" extra, not "assignmentID". The default -1
        // matches no row, so the text fields stay empty.
        id = getIntent().getIntExtra("value", -1);
        queryValues = thedb.getSelected(id);

        // These keys are the names getSelected puts in the map. A key with no value gives null,
        // and setText shows null as empty text.
        String sub = queryValues.get("sub");
        String top = queryValues.get("top");
        String no = queryValues.get("no");

        subject.setText(sub);
        topics.setText(top);
        number.setText(no);

        // The recording is looked up by subject name, so assignments with equal subjects share one
        // file. A missing row gives the name "null".
        File existAudioFile = new File("/sdcard/RecordTest/"+sub);
        // Playback depends only on the file existing. Its contents are not checked before
        // setDataSource.
        if (existAudioFile.exists()) {
            String path = existAudioFile.getPath();
            mp = new MediaPlayer();
            try {
                mp.setDataSource(path);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // prepare runs synchronously on the UI thread before start. Either failure is only
            // printed, and the screen still shows its text.
            try {
                mp.prepare();
                mp.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mp != null) {
            // Release ends the player whether or not it is still playing. The tests expect its
            // state to be END once the screen is destroyed.
            mp.release();
        }
    }


}
