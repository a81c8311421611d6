/*
 * Drives the share screen's location bar end to end under Robolectric. share() starts a local
 * places server, sets the location providers and launches ShareActivity with an empty picture.
 * fix() feeds in a GPS location and polls until GeoView's address list changes, and popup() opens
 * the place list. The tests cover a found and picked place reaching the ShareTask, a starred place
 * surviving a restart, the flicker handler letting go of a collected view, and the paths for
 * location off, no network and no place nearby.
 */
package com.brivono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.util.SharedPrefsUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import milero.activity.share.ShareActivity;
import milero.hd.R;
import milero.share.ShareTask;
import milero.share.ShareTaskManager;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GeoViewTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The share screen as the camera starts it, with the places search at the stand-in. */
    private ActivityController<ShareActivity> share(String providers) throws Exception {
        // The server answers from places.txt; start returns the port it listens on.
        String server = "http://127.0.0.1:" + StandInServer.start(new File("stubs/server/places.txt"));
        // places_server points the app's nearby search at that server.
        SharedPrefsUtil.putString("places_server", server + "/place/search/json");
        // The device reads this System setting through to the Secure one that the enabled
        // providers set; the host's Settings don't, so it is set as the device would have it.
        Settings.System.putString(app.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, providers);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, !providers.isEmpty());
        File image = new File(app.getFilesDir(), "IMG_0001.jpg");
        // Created empty; on a second share() call in the same test the file already exists, and
        // createNewFile just returns false.
        image.createNewFile();
        return Robolectric.buildActivity(ShareActivity.class,
                new Intent(app, ShareActivity.class).putExtra("image_path", image.getPath())).setup();
    }

    /** The fix the device finds, then waits for the search near it and for the line to show its result. */
    private static TextView fix(GeoView geo, double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        TextView line = geo.findViewById(R.id.location_name);
        // Kept so the loop below can tell a new result by reference, not by content.
        Object before = geo.mGeolocation.getAddressNames();
        shadowOf((LocationManager) geo.getContext().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Up to 100 rounds, each a 50 ms sleep for the background search plus 100 ms of
        // main-looper time, about 5 s of real waiting in all.
        for (int i = 0; i < 100 && geo.mGeolocation.getAddressNames() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Returned even if the loop ran out of rounds; the caller's assertion then fails on the
        // text.
        return line;
    }

    private static ListView popup(GeoView geo) {
        // Tapping the place line opens the list in a popup window.
        geo.findViewById(R.id.location_name).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.location_list);
        // Idling lets the list lay out its rows, so getChildAt has views to return.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String row(ListView list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.location_name)).getText().toString();
    }

    @Test
    public void fixFindsNearbyPlacesAndPickedOneStaysAfterANewerFixAndGoesWithShareTask() throws Exception {
        // Logged in to one network, picked last time, sent without the confirmation.
        app.getSharedPreferences("sns_oauth", 0).edit().putString("sina", "token").commit();
        SharedPrefsUtil.putBoolean("sina", true);
        SharedPrefsUtil.putString("last_sns_selection", "[sina]");
        SharedPrefsUtil.putBoolean("share_confirm", false);
        ShareActivity activity = share("gps").get();
        GeoView geo = activity.findViewById(R.id.share_location);
        // The locate button starts the request whose result fix() waits for.
        geo.findViewById(R.id.location_butn).performClick();
        TextView line = fix(geo, 31.2304, 121.4737);
        // Before any pick, the line shows the first place the search returned.
        assertEquals("Riverside Park", line.getText().toString());

        ListView list = popup(geo);
        assertEquals(3, list.getCount());
        assertEquals("Central Library", row(list, 1));
        // Position 1 and id 1 pick the second row, Central Library.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Central Library", line.getText().toString());
        // A newer fix 1 m away searches again and keeps the pick.
        assertEquals("Central Library", fix(geo, 31.23041, 121.4737).getText().toString());

        activity.findViewById(R.id.share_send_butn).performClick();
        ShareTaskManager tasks = ShareTaskManager.getInstance(app);
        // The send adds its task last, so the newest task is read back.
        ShareTask task = tasks.getTask(tasks.getTaskCount() - 1);
        assertEquals("Central Library", task.getLocationName());
        // Neither value is the fix's 31.2304 or 121.4737, so the task carries the chosen place's
        // coordinates, not the device's.
        assertEquals("31.232", task.getLatitude());
        assertEquals("121.475", task.getLongitude());
    }

    @Test
    public void starredPlaceIsSavedAndListedFirstAfterRestart() throws Exception {
        ActivityController<ShareActivity> first = share("gps");
        GeoView geo = first.get().findViewById(R.id.share_location);
        geo.findViewById(R.id.location_butn).performClick();
        fix(geo, 31.2304, 121.4737);
        ListView list = popup(geo);
        // Stars the third row, the place that the saved file then names.
        list.getChildAt(2).findViewById(R.id.location_star).performClick();
        // Pausing is what writes the starred places; the file may still be empty when pause
        // returns, hence the poll of up to 5 s.
        first.pause();
        File saved = new File(app.getFilesDir(), "locations.json");
        for (int i = 0; i < 100 && saved.length() == 0; i++)
            Thread.sleep(50);
        // Only the starred place is saved, with its name, coordinates, id and type.
        assertEquals("{\"addresses\":[{\"name\":\"Harbour Cafe\",\"lat\":\"31.229\",\"lng\":\"121.47\",\"id\":\"p3\",\"type\":\"cafe\"}]}",
                new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

        // The screen again: the starred place is shown at once, and first after the search.
        geo = share("gps").get().findViewById(R.id.share_location);
        // The starred place is on the line right after the tap, before any fix.
        geo.findViewById(R.id.location_butn).performClick();
        TextView line = geo.findViewById(R.id.location_name);
        assertEquals("Harbour Cafe", line.getText().toString());
        fix(geo, 31.2304, 121.4737);
        list = popup(geo);
        // Still three rows even though the starred place moved to the top, so it is not listed
        // twice.
        assertEquals(3, list.getCount());
        assertEquals("Harbour Cafe", row(list, 0));
        assertEquals("Riverside Park", row(list, 1));
        // Its star box comes back checked from the saved file.
        assertTrue(((CheckBox) list.getChildAt(0).findViewById(R.id.location_star)).isChecked());
    }

    @Test
    public void flickerStopsOnceTheLocationBarIsCollected() {
        // A GeoView made without attributes and never attached is enough for the handler.
        LocationHandler handler = new LocationHandler(new GeoView(app, null));
        handler.sendEmptyMessage(1);
        // What the collector does to the weak reference once the bar is gone.
        handler.viewRef.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of main-looper time no message 1 is waiting, so the handler stopped
        // re-posting once its weak reference went empty.
        assertFalse(handler.hasMessages(1));
    }

    @Test
    public void locationOffOffersSettingsAndNoNetworkOrNoPlaceNearSaysSo() throws Exception {
        // Empty providers: GPS is off and the allowed-providers setting is empty.
        ActivityController<ShareActivity> controller = share("");
        GeoView geo = controller.get().findViewById(R.id.share_location);
        View button = geo.findViewById(R.id.location_butn);
        button.performClick();
        // With location off, the tap shows a dialog instead of searching.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.share_location_provider_unavailable),
                ((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
        // The dialog's positive button opens the system location settings.
        tip.findViewById(R.id.button_positive).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the tap answers with a toast.
        button.performClick();
        assertEquals(app.getString(R.string.share_network_unavailable), ShadowToast.getTextOfLatestToast());

        // A fix whose nearest place (Hill Museum) is 1.1 km away, outside the 1000 m searched.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        Settings.System.putString(app.getContentResolver(), Settings.System.LOCATION_PROVIDERS_ALLOWED, "gps");
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        button.performClick();
        // The line shows the not-found text instead of a place.
        assertEquals(app.getString(R.string.share_location_not_found), fix(geo, 31.2450, 121.5020).getText().toString());
    }
}
