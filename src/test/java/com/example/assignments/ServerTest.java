/*
 * Runs the screens that talk to the server against the HttpServer from ServerStub, which serves
 * rows from stubs/products.tsv. Its port is read back from getAddress. The JVM-wide http.proxyHost
 * and http.proxyPort properties send every plain http connection from JSONParser to that server,
 * whatever host the URL names. useServer resets the port before each test because one test points
 * it at port 1. await sleeps and idles the main looper until the background request and its posted
 * result have both run.
 */
package com.example.assignments;

import static com.example.assignments.ScreensTest.click;
import static com.example.assignments.ScreensTest.note;
import static com.example.assignments.ScreensTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ServerStub;

/**
 * Login sync, the other list and removing an entry, against the server's stand-in in stubs/ (rows
 * of stubs/products.tsv).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ServerStub.start(0, Paths.get("stubs/products.tsv"));
        // The proxy host is set once for the whole class; only the port changes between tests.
        System.setProperty("http.proxyHost", "127.0.0.1");
    }

    @Before
    public void useServer() {
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper until the AsyncTask's work shows. */
    static void await(Callable<Boolean> done) throws Exception {
        // It makes at most 200 tries 25 ms apart, about five seconds, after which the final assert
        // fails if the condition is still false.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static Intent awaitStarted(Activity activity) throws Exception {
        // peek leaves the intent in the queue, so the get below still returns it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    ArrayList<String> titles() {
        ArrayList<String> titles = new ArrayList<String>();
        for (HashMap<String, String> row : new TheDb(RuntimeEnvironment.getApplication()).getAllEntries()) {
            titles.add(row.get("sub"));
        }
        return titles;
    }

    @Test
    public void loginDropsTheRecordingsTheServerListsThenOpensHome() throws Exception {
        store("math homework", "2030-4-6", "7:5");
        store("biology", "2030-4-6", "7:5");
        store("history", "2030-4-6", "7:5");
        File listed = note("biology");
        File kept = note("history");

        // The server lists none of the local titles for this name, so all three rows stay.
        Login.loginUsername = "zed";
        Activity loading = Robolectric.buildActivity(Loading.class).setup().get();
        assertEquals(HomeV.class.getName(), awaitStarted(loading).getComponent().getClassName());
        assertEquals(3, titles().size());

        // Port 1 makes the request fail. Loading still opens HomeV and removes nothing.
        System.setProperty("http.proxyPort", "1");
        loading = Robolectric.buildActivity(Loading.class).setup().get();
        assertEquals(HomeV.class.getName(), awaitStarted(loading).getComponent().getClassName());
        useServer();
        assertEquals(3, titles().size());

        Login.loginUsername = "anna";
        loading = Robolectric.buildActivity(Loading.class).setup().get();
        assertEquals(HomeV.class.getName(), awaitStarted(loading).getComponent().getClassName());
        // Only history survives, so the rows whose titles the server lists for this name are gone,
        // and biology's note file goes with them.
        assertEquals("[history]", titles().toString());
        assertFalse(listed.exists());
        // delete returning true shows the unlisted note was left in place. It also removes the
        // file for later tests.
        assertTrue(kept.delete());
    }

    @Test
    public void otherListShowsOnlyTheUsersRecordings() throws Exception {
        Login.loginUsername = "anna";
        HomeV2 other = Robolectric.buildActivity(HomeV2.class).setup().get();
        await(() -> other.getListAdapter() != null);
        ListView list = other.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // This user has two recordings; the second has id 2 and file name biology.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.as_Id)).getText().toString());
        assertEquals("biology", ((TextView) list.getChildAt(1).findViewById(R.id.asName)).getText().toString());
        click(other, "Your list");
        assertEquals(HomeV.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());

        Login.loginUsername = "zed";
        HomeV2 none = Robolectric.buildActivity(HomeV2.class).setup().get();
        await(() -> none.getListAdapter() != null);
        // A user with no recordings still gets an adapter, with zero rows, because onPostExecute
        // always sets one.
        assertEquals(0, none.getListAdapter().getCount());
    }

    @Test
    public void removeDeletesTheEntryItsNoteItsAlarmAndTheServersRow() throws Exception {
        Login.loginUsername = "ben";
        int id = (int) store("chemistry", "2030-4-6", "7:5");
        File file = note("chemistry");
        Context context = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Sets an alarm for MyAlert with the row id as its request code, so Remove has a matching
        // alarm to cancel.
        alarms.set(AlarmManager.RTC_WAKEUP, 0, PendingIntent.getActivity(context, id, new Intent(context, MyAlert.class), id));

        EditEntries edit = Robolectric.buildActivity(EditEntries.class, new Intent().putExtra("assignmentID", id)).setup().get();
        click(edit, "Remove");

        // Remove finishes in the background, so the test waits for HomeV to open before checking.
        assertEquals(HomeV.class.getName(), awaitStarted(edit).getComponent().getClassName());
        assertTrue(titles().isEmpty());
        assertFalse(file.exists());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("username", "ben"));
        // After the removal the server reports success 0 for this user, which means no rows are
        // left.
        assertEquals(0, new JSONParser().makeHttpRequest(
                "http://server.example/pic_take/code/get_all_update_products.php", "GET", params).getInt("success"));
    }
}
