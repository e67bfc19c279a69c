/*
 * Robolectric tests of the home screen, run against a FeedServer that setUp starts with the sample
 * posts and tearDown stops. Host.launch() builds the activity. Host helpers read feed rows and
 * models, call the pull listeners and wait for conditions set by background requests. Shadows
 * record started activities and services, permission requests and toasts, so the tests read
 * intents as URIs instead of launching anything.
 */
package com.cyrora.dsemu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrora.dsemu.host.FeedServer;
import com.cyrora.dsemu.host.Host;
import com.cyrora.dsemu.service.NdsAdsService;
import com.cyrora.dsemu.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;

import vn.lta.nds.R;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private FeedServer feed;
    private ActivityController<? extends Activity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // The FeedServer constructor starts the server and points the JVM's HTTP proxy at it, so
        // each test sees the sample posts unless it stops the server first.
        feed = new FeedServer("stubs/host/posts.json");
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    private void launch() throws Exception {
        controller = Host.launch();
        home = (HomeActivity) controller.get();
    }

    /**
     * performItemClick passes a null row view, so the menu listener must act on the position
     * alone; if the click started nothing, getNextStartedActivity is null and toUri throws.
     */
    private String clickMenu(int position) {
        ((ListView) home.findViewById(R.id.list_slide_menu)).performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity().toUri(0);
    }

    private String click(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().toUri(0);
    }

    @Test
    public void firstPageShowsDecodedPosts() throws Exception {
        launch();
        assertEquals(View.GONE, home.findViewById(R.id.layoutLoading).getVisibility());
        List<String> rows = Host.rows(home);
        // The sample post's timestamp is in seconds, so it is scaled by 1000 before being given to
        // the label helper, which takes milliseconds.
        String time = Utils.getDifferentTimeNew(1765400000 * 1000L, System.currentTimeMillis());
        assertEquals("Linh | " + time + " | Finished the first dungeon tonight | http://nds.example/dungeon | ", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("Minh | ") && rows.get(1).endsWith(" | My best lap time | "));
        assertTrue(rows.get(2), rows.get(2).endsWith(" | Boss fight at last | Hoa | Nice one! | "));
        assertEquals(3, rows.size());
        // The image and comment avatar urls are checked on the models rather than in the row
        // strings.
        assertEquals("http://media.nds.example/400.png", Host.item(home, 1).getImage());
        assertEquals("http://media.nds.example/hoa.png", Host.item(home, 2).getCommentAvatar());
    }

    @Test
    public void failedFirstPageHidesLoading() throws Exception {
        // Stopping the server before launch makes the first page request fail, and the loading
        // overlay must still end up hidden.
        feed.stop();
        launch();
        assertEquals(View.GONE, home.findViewById(R.id.layoutLoading).getVisibility());
    }

    @Test
    public void pullUpAppendsNextPagesAndPullDownStartsOver() throws Exception {
        // 22 added posts plus the 3 sample posts make 25, so paging in tens gives 10, then 20,
        // then 25 rows.
        for (int i = 0; i < 22; i++) {
            String post = "{\"avatar\":\"\",\"content\":\"post " + i + "\",\"userName\":\"u\",\"link\":\"\"}";
            // Each title is Base64 of the same JSON shape PostActivity sends, so the home screen
            // decodes these like any other post.
            feed.addTextPost(Base64.getEncoder().encodeToString(post.getBytes("UTF-8")));
        }
        launch();
        List<String> firstPage = Host.rows(home);
        assertEquals(10, firstPage.size());
        PullToRefreshListView pull = home.findViewById(R.id.news_feed);
        // The pull listener is called directly instead of through a gesture, and waitFor is needed
        // because each page arrives from a background request.
        Host.pulls(home).onPullUpToRefresh(pull);
        Host.waitFor(() -> Host.rows(home).size() == 20);
        Host.pulls(home).onPullUpToRefresh(pull);
        Host.waitFor(() -> Host.rows(home).size() == 25);
        // Appending must keep the first page in place, and 25 distinct rows show that no page was
        // fetched twice.
        assertEquals(firstPage, Host.rows(home).subList(0, 10));
        assertEquals(25, new HashSet<>(Host.rows(home)).size());
        // Pulling down must replace the list with a fresh first page rather than add to it.
        Host.pulls(home).onPullDownToRefresh(pull);
        Host.waitFor(() -> Host.rows(home).size() == 10);
        assertEquals(firstPage, Host.rows(home));
    }

    /** Draws the screen frame by frame, as a device would, so that the drawer's slide settles. */
    private void settle() {
        // A 1x1 bitmap is enough of a target for draw passes; 100 frames of 16 ms advance the
        // looper clock by 1.6 s.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void leftButtonTogglesDrawerWithItsMenu() throws Exception {
        launch();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View navdrawer = home.findViewById(R.id.navdrawer);
        home.findViewById(R.id.left_button).performClick();
        settle();
        // The first click must open the drawer fully; after the second, isDrawerVisible must be
        // false, which holds only when no part of the drawer shows.
        assertTrue(drawer.isDrawerOpen(navdrawer));
        home.findViewById(R.id.left_button).performClick();
        settle();
        assertFalse(drawer.isDrawerVisible(navdrawer));
        ListView menu = home.findViewById(R.id.list_slide_menu);
        String[] names = {"Play NDS", "Play GBC", "Play GBA", "Setting"};
        int[] icons = {R.drawable.ic_launcher, R.drawable.gbc_icon, R.drawable.gba_icon, R.drawable.sticker_settings};
        for (int i = 0; i < names.length; i++) {
            // Rows come straight from the adapter, so the checks do not depend on the ListView
            // having laid them out.
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            // The shadow keeps the resource id a drawable was created from, so icons are matched
            // without comparing bitmaps.
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void playNdsAsksForStorageThenOpensEmulator() throws Exception {
        launch();
        String emulator = "#Intent;component=vn.lta.nds/com.cyrora.dsemu.MainActivity;end";
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        click(R.id.play_game);
        // While storage permission is not granted, the play button must ask for it with request
        // code 1.
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        // -1 is PERMISSION_DENIED, which must show a toast and start nothing; the 0 below is
        // PERMISSION_GRANTED, which must then open the emulator.
        home.onRequestPermissionsResult(1, storage, new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Write External Storage permission"));
        home.onRequestPermissionsResult(1, storage, new int[]{0});
        assertEquals(emulator, shadowOf(home).getNextStartedActivity().toUri(0));

        // Once the application holds the permission, menu item 0 and the play button both open the
        // emulator with no prompt.
        shadowOf(home.getApplication()).grantPermissions(storage);
        assertEquals(emulator, clickMenu(0));
        assertEquals(emulator, click(R.id.play_game));
    }

    @Test
    public void menuAndRightButtonOpenTheirPages() throws Exception {
        launch();
        // Menu positions 1 to 3 open two store pages and the settings screen, and the right button
        // opens a web page.
        assertEquals("https://play.google.com/store/apps/details?id=com.cyrora.gbc&hl=en", clickMenu(1));
        assertEquals("https://play.google.com/store/apps/details?id=vn.lta.gba&hl=en", clickMenu(2));
        assertEquals("#Intent;component=vn.lta.nds/com.cyrora.dsemu.Settings;end", clickMenu(3));
        assertEquals("https://www.emuparadise.me/Nintendo_DS_ROMs/32", click(R.id.right_button));

        // Registering a launcher activity for the GBA package makes menu item 2 start that app
        // instead of its store page.
        ComponentName gba = new ComponentName("vn.lta.gba", "vn.lta.gba.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(gba);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(gba, launcher);
        assertTrue(clickMenu(2), clickMenu(2).contains("component=vn.lta.gba/.Main;"));
    }

    @Test
    public void startBindsAdsServiceAndResumeShowsAdsOnlyOnline() throws Exception {
        launch();
        // The bound service field is private, so reflection reads it to check that binding
        // delivered the same instance Host.service holds.
        Field bound = HomeActivity.class.getDeclaredField("mNdsAdsService");
        bound.setAccessible(true);
        assertTrue(NdsAdsService.isServiceRunning() && bound.get(home) == Host.service);
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
        // With no active network reported, the next pause and resume must hide the ad view.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());

        // onDestroy clears the static running flag, so the next start must start the service
        // again, not just bind to it.
        Host.service.onDestroy();
        controller.pause().stop().start();
        assertEquals(NdsAdsService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
    }
}
