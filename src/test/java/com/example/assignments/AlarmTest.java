/*
 * Robolectric tests that drive EditEntries, MyAlert and Alarms1 through their views and dialogs.
 * They then check the stored row through TheDb and the alarms through the shadow AlarmManager.
 * Rows come from ScreensTest.store with flag 1. In top, the date is stored as year-month-day, with
 * the month as the picker's zero-based index. When the alarm repeats weekly, the date is followed
 * by comma-ended day names.
 */
package com.example.assignments;

import static com.example.assignments.ScreensTest.alarmAt;
import static com.example.assignments.ScreensTest.click;
import static com.example.assignments.ScreensTest.note;
import static com.example.assignments.ScreensTest.press;
import static com.example.assignments.ScreensTest.started;
import static com.example.assignments.ScreensTest.store;
import static com.example.assignments.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.CheckBox;

import java.io.File;
import java.util.HashMap;
import java.util.List;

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

/** Editing an entry's alarm, the alarm screen and the alarm service. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void editShowsTheStoredEntryAndSavesItsWeeklyAlarms() {
        // The stored top lists Mon and Fri after the date, so the screen opens with the repeat box
        // checked.
        int id = (int) store("physics", "2030-4-6,Mon,Fri,", "7:5");
        EditEntries edit = Robolectric.buildActivity(EditEntries.class, new Intent().putExtra("assignmentID", id)).setup().get();
        assertEquals("physics", text(edit, R.id.etTitle));
        assertEquals("2030-4-6,Mon,Fri,", text(edit, R.id.etTopics));
        CheckBox repeat = (CheckBox) edit.findViewById(R.id.alarmOff);
        assertTrue(repeat.isChecked());

        // After the two clicks the box is checked again, and the Pick Day list is the latest
        // dialog.
        repeat.performClick();
        repeat.performClick();
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick Day", shadowOf(days).getTitle().toString());
        // Item 3 is added to the days already chosen. The saved top below shows it as Wet, between
        // Mon and Fri.
        shadowOf(days).clickOnItem(3);
        press(days, DialogInterface.BUTTON_POSITIVE);

        edit.findViewById(R.id.timeOnOffedit).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker opens at the stored date, its month 4 being the zero-based index it was
        // saved as.
        assertEquals(2030, date.getDatePicker().getYear());
        assertEquals(4, date.getDatePicker().getMonth());
        assertEquals(6, date.getDatePicker().getDayOfMonth());
        // Confirming the date opens the time picker, which then becomes the latest dialog.
        date.updateDate(2031, 0, 2);
        press(date, DialogInterface.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(8, 30);
        press(time, DialogInterface.BUTTON_POSITIVE);
        click(edit, "Save");

        HashMap<String, String> row = new TheDb(edit).getSelected(id);
        assertEquals("2031-0-2,Mon,Wet,Fri,", row.get("top"));
        assertEquals("8:30", row.get("no"));
        assertEquals("1", row.get("flag"));
        AlarmManager alarms = (AlarmManager) edit.getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> weekly = shadowOf(alarms).getScheduledAlarms();
        // There is one repeating alarm for each of the three chosen days, each one every seven
        // days: 7 × 24 × 60 × 60 × 1000 = 604800000 ms.
        assertEquals(3, weekly.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : weekly) {
            assertEquals(7L * 24 * 60 * 60 * 1000, alarm.interval);
            Intent alert = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(MyAlert.class.getName(), alert.getComponent().getClassName());
            // Each alarm opens MyAlert with the row id in the value extra, the key MyAlert reads.
            assertEquals(id, alert.getIntExtra("value", -1));
        }
        assertEquals(HomeV.class.getName(), started(edit));

        // A further click on the alarm toggle turns the alarm off and cancels every scheduled
        // alarm at once.
        edit.findViewById(R.id.timeOnOffedit).performClick();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void editKeepsWhatIsNotPickedAgainAndTheToggleTurnsTheAlarmOff() {
        int id = (int) store("physics", "2030-4-6,Mon,Fri,", "7:5");
        Intent intent = new Intent().putExtra("assignmentID", id);
        TheDb db = new TheDb(RuntimeEnvironment.getApplication());
        // Saving without picking anything again keeps the stored date, days, time and flag as they
        // were.
        click(Robolectric.buildActivity(EditEntries.class, intent).setup().get(), "Save");
        HashMap<String, String> row = db.getSelected(id);
        assertEquals("2030-4-6,Mon,Fri,", row.get("top"));
        assertEquals("7:5", row.get("no"));
        assertEquals("1", row.get("flag"));

        EditEntries edit = Robolectric.buildActivity(EditEntries.class, intent).setup().get();
        alarmAt(edit, 2030, 4, 6, 8, 30);
        click(edit, "Save");
        assertEquals("2030-4-6,Mon,Fri,", db.getSelected(id).get("top"));
        AlarmManager alarms = (AlarmManager) edit.getSystemService(Context.ALARM_SERVICE);
        // Two alarms, one for each stored day, show that the days kept from the row still apply
        // when only the date and time are picked again.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        edit = Robolectric.buildActivity(EditEntries.class, intent).setup().get();
        alarmAt(edit, 2030, 4, 6, 9, 0);
        // Picking a time and then clicking the toggle once more turns the alarm off, so Save
        // stores flag 0 and leaves nothing scheduled.
        edit.findViewById(R.id.timeOnOffedit).performClick();
        click(edit, "Save");
        assertEquals("0", db.getSelected(id).get("flag"));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmScreenShowsTheEntryAndPlaysItsNote() throws Exception {
        int id = (int) store("art", "2030-4-6", "7:5");
        File note = note("art");
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player when MyAlert creates it, so its state can be checked later.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<MyAlert> screen = Robolectric.buildActivity(MyAlert.class, new Intent(context, MyAlert.class).putExtra("value", id)).setup();
        MyAlert alert = screen.get();

        assertEquals("art", text(alert, R.id.tvSub));
        assertEquals("2030-4-6", text(alert, R.id.tvTopics));
        assertEquals("7:5", text(alert, R.id.tvNo));
        // STARTED shows that playback began during onCreate, with no button pressed.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        alert.findViewById(R.id.bOk).performClick();
        assertTrue(alert.isFinishing());
        // Destroying the screen moves the player to END, the state that follows release.
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
        note.delete();
    }

    @Test
    public void alarmServiceOpensTheAlarmScreenWithTheBoundOrStartedId() {
        // The id travels in the value extra, the same key MyAlert reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Alarms1.class).putExtra("value", 7);
        Robolectric.buildService(Alarms1.class, intent).create().bind().startCommand(0, 1);

        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyAlert.class.getName(), opened.getComponent().getClassName());
        assertEquals(7, opened.getIntExtra("value", -1));

        intent = new Intent(RuntimeEnvironment.getApplication(), Alarms1.class).putExtra("value", 9);
        // Started without binding, the service still opens MyAlert, this time with id 9.
        Robolectric.buildService(Alarms1.class, intent).create().startCommand(0, 1);
        assertEquals(9, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("value", -1));
        // Binding with no extra must not throw; nothing is asserted after it.
        Robolectric.buildService(Alarms1.class, new Intent(RuntimeEnvironment.getApplication(), Alarms1.class)).create().bind();
    }
}
