/*
 * Displays one stored assignment, plays an audio recording linked to it, and leads back to the
 * home screen or on to the edit screen. The assignment id arrives as an intent extra and is looked
 * up through TheDb, and the subject, topics and number fill three text views. The play button
 * toggles a MediaPlayer, with mStartPlaying telling whether a press should start or stop; the
 * completion callback resets that flag. The screen finishes itself whenever it is paused, and
 * onDestroy releases the player last built.
 */
package com.example.assignments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class ViewFromHome extends Activity {
    Button ok,edit, audioPlayBut;
    TextView sub,top,no;
    TheDb thedb = new TheDb(this);
    int id;
    HashMap<String, String> queryValues;
    TextView v1,v2,v3,tv1,tv2, tv3;
    /**
     * True while no playback is running, so the next press starts one; false while audio plays.
     */
    boolean mStartPlaying = true;
    MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_from_home);
        Typeface font;
        font  = Typeface.createFromAsset(getAssets(),
                "Gabriela-Regular.ttf");
        v1 = (TextView)findViewById(R.id.textView1);
        v2 = (TextView)findViewById(R.id.textView2);
        v3 = (TextView)findViewById(R.id.textView3);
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

        // These look up the same view ids as tv1 to tv3, so the text set below appears in the Lato
        // font.
        sub = (TextView)findViewById(R.id.tvSub);
        top = (TextView)findViewById(R.id.tvTopics);
        no = (TextView)findViewById(R.id.tvNo);
        ok = (Button)findViewById(R.id.bOk);
        edit = (Button)findViewById(R.id.bEdit);
        audioPlayBut = (Button)findViewById(R.id.bplay_view);


        // Without the extra the id is -1, which matches no row, so getSelected returns an empty
        // map and each get below returns null.
        id = getIntent().getIntExtra("assignmentID", -1);

        queryValues = thedb.getSelected(id);
        sub.setText(queryValues.get("sub"));
        top.setText(queryValues.get("top"));
        no.setText(queryValues.get("no"));

        audioPlayBut.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                playAudioFile();
            }
        });

        ok.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), HomeV.class);
                // With this flag, activities above an existing HomeV in the task are closed rather
                // than a new one being stacked on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        edit.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EditEntries.class);
                // The same id is passed on under the same key this screen read it from.
                intent.putExtra("assignmentID", id);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    public void playAudioFile() {

        // The file name comes from the subject text on screen, the same rule MyAlert uses.
        File existAudioFile = new File("/sdcard/RecordTest/" + sub.getText().toString());
        // With no file of that name a press does nothing, and neither the player nor the label
        // changes.
        if (existAudioFile.exists()) {
            String path = existAudioFile.getPath();

            // A press while playing stops and releases that player. Otherwise a new one is built
            // and started. The toggle below changes the button's label and colour.
            if (!mStartPlaying) {
                // Releasing stops the sound; the toggle below sets the flag back to true so the
                // next press builds a fresh player.
                mPlayer.release();
            }
            else {
                mPlayer = new MediaPlayer();
                try {
                    mPlayer.setDataSource(path);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // prepare reads the file synchronously before start; a failure is only
                    // printed, and the label still switches to the stop state.
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mPlayer) {
                        // When the audio file has completed, release it and reset the play button
                        mPlayer.release();
                        Toast.makeText(ViewFromHome.this,
                                "Audio File Completed", Toast.LENGTH_SHORT).show();

                        // Playback ended by itself, so the flag goes back to true here; the next
                        // press builds a new player instead of releasing this one again.
                        mStartPlaying = !mStartPlaying;
                        audioPlayBut.setTextColor(Color.RED);
                        audioPlayBut.setText("Start play");

                    }
                });
            }

            // The label shows the action the next press will take, then the flag flips to match.
            if (mStartPlaying) {
                audioPlayBut.setTextColor(Color.GREEN);
                audioPlayBut.setText("Stop play");
                mStartPlaying = !mStartPlaying;
            }
            else {
                audioPlayBut.setTextColor(Color.RED);
                audioPlayBut.setText("Start play");
                mStartPlaying = !mStartPlaying;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means leaving this screen ends it, which then runs onDestroy and
        // releases the player.
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity; HomeV is then started with the same
        // clear-top flag as the OK button.
        Intent intent = new Intent(getApplicationContext(), HomeV.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // this will only be called when the user presses back, not
        // when the Home button is pressed.
    }

}
