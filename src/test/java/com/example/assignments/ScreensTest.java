/*
 * Robolectric tests of login, the local home list, the logout prompt, adding an entry with its
 * note and alarm, and the view screen. The static helpers here are also imported by AlarmTest and
 * ServerTest. The helpers write rows straight through TheDb, find buttons by their visible text,
 * press dialog buttons, and create note files that the shadow player can play. click and press
 * idle the main looper after each action, so posted work is done before the asserts run.
 */
package com.example.assignments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Login, the home list, logout, adding and viewing an entry. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Writes a row with flag 1 through the application context, so no activity needs to exist. It
     * returns the id that TheDb assigns.
     */
    static long store(String sub, String top, String no) {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("sub", sub);
        row.put("top", top);
        row.put("no", no);
        row.put("flag", "1");
        return new TheDb(RuntimeEnvironment.getApplication()).insertEntry(row);
    }

    static String started(Activity activity) {
        // This consumes the next started intent, so a second call returns the one after it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Finds views whose text contains the label, ignoring case, and clicks the first one. A
        // label that also appears inside an earlier view's text would pick that view instead.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Idling runs whatever the click posted, such as closing a dialog or starting an activity,
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the alarm on and picks its date, then its time. */
    static void alarmAt(EditEntries edit, int year, int month, int day, int hour, int minute) {
        // The toggle opens the date picker, and confirming it opens the time picker, so each is
        // read in turn as the latest dialog.
        edit.findViewById(R.id.timeOnOffedit).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        press(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        press(time, DialogInterface.BUTTON_POSITIVE);
    }

    /** An empty note file that ShadowMediaPlayer plays for a second. */
    static File note(String name) throws Exception {
        File file = new File("/sdcard/RecordTest/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        // Registers a 1000 ms length with no preparation delay for this path, so the shadow player
        // can prepare and play the empty file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loginKeepsTheNameAndOpensLoading() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etUsername)).setText("anna");
        click(login, "Login");

        // The name is in the static field before Loading starts.
        assertEquals("anna", Login.loginUsername);
        assertEquals(Loading.class.getName(), started(login));
    }

    @Test
    public void homeListsEveryEntryAndARowOpensIt() {
        store("math", "2030-4-6", "7:5");
        long id = store("biology", "2030-5-1", "18:30");
        HomeV home = Robolectric.buildActivity(HomeV.class).setup().get();
        ListView list = home.getListView();
        // Measuring and laying out the list creates its row views, so getChildAt can return them.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        // Both stored rows are listed, and row 1 holds the entry stored second.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals(String.valueOf(id), ((TextView) row.findViewById(R.id.as_Id)).getText().toString());
        assertEquals("biology", ((TextView) row.findViewById(R.id.asName)).getText().toString());
        assertEquals("2030-5-1", ((TextView) row.findViewById(R.id.asTop)).getText().toString());
        assertEquals("18:30", ((TextView) row.findViewById(R.id.asNo)).getText().toString());

        // Clicking a row opens ViewFromHome with that row's id in assignmentID.
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewFromHome.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra("assignmentID", -1));
    }

    @Test
    public void backOnHomeAsksToLogOut() {
        HomeV home = Robolectric.buildActivity(HomeV.class).setup().get();
        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Logout?", shadowOf(dialog).getMessage().toString());

        // No closes the prompt and starts nothing; Yes, below, returns to Login.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        home.onBackPressed();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Login.class.getName(), started(home));
    }

    @Test
    public void addRecordsTheNoteAndSavesTheEntryWithItsAlarm() {
        HomeV home = Robolectric.buildActivity(HomeV.class).setup().get();
        click(home, "Add");
        Intent add = shadowOf(home).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), add.getComponent().getClassName());

        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, add).setup().get();
        ((EditText) record.findViewById(R.id.etTitle)).setText("chemistry");
        click(record, "Start recording");
        // The recorder is reached through its package-visible field, and the shadow reports the
        // title-based output path.
        assertEquals("/sdcard/RecordTest/chemistry", shadowOf(record.recorder).getOutputPath());
        click(record, "Stop recording");
        // Stop releases the recorder and sets the field back to null.
        assertNull(record.recorder);

        alarmAt(record, 2030, 4, 6, 7, 5);
        click(record, "Save");

        // get(0) is the entry just saved, the only row this test adds.
        HashMap<String, String> row = new TheDb(record).getAllEntries().get(0);
        assertEquals("chemistry", row.get("sub"));
        // With no days picked, top holds only the date, with no trailing comma.
        assertEquals("2030-4-6", row.get("top"));
        assertEquals("7:5", row.get("no"));
        assertEquals("1", row.get("flag"));
        AlarmManager alarms = (AlarmManager) record.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent alert = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyAlert.class.getName(), alert.getComponent().getClassName());
        // The alarm carries the new row's id. It is compared as text because the row map holds
        // strings.
        assertEquals(row.get("assignmentID"), String.valueOf(alert.getIntExtra("value", -1)));
        assertEquals(HomeV.class.getName(), started(record));
    }

    @Test
    public void viewShowsTheEntryPlaysItsNoteAndOpensEdit() throws Exception {
        int id = (int) store("history", "2030-4-6", "7:5");
        File note = note("history");
        Intent intent = new Intent().putExtra("assignmentID", id);
        ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.add(created));
        ActivityController<ViewFromHome> screen = Robolectric.buildActivity(ViewFromHome.class, intent).setup();
        ViewFromHome view = screen.get();

        assertEquals("history", text(view, R.id.tvSub));
        assertEquals("2030-4-6", text(view, R.id.tvTopics));
        assertEquals("7:5", text(view, R.id.tvNo));
        // The play button switches its own label between Start play and Stop play.
        click(view, "Start play");
        assertEquals("Stop play", text(view, R.id.bplay_view));
        click(view, "Stop play");
        assertEquals("Start play", text(view, R.id.bplay_view));
        // Stopping ends the player rather than pausing it, and every start creates a new player.
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        click(view, "Start play");
        // Advancing two seconds lets the one-second note finish. Completion resets the label and
        // ends the second player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Start play", text(view, R.id.bplay_view));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        // A third start leaves a player running, which destroying the screen later ends.
        click(view, "Start play");

        view.findViewById(R.id.bEdit).performClick();
        Intent edit = shadowOf(view).getNextStartedActivity();
        assertEquals(EditEntries.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("assignmentID", -1));
        // OK returns to HomeV.
        view.findViewById(R.id.bOk).performClick();
        assertEquals(HomeV.class.getName(), started(view));
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(2)).getState());
        note.delete();
    }
}
