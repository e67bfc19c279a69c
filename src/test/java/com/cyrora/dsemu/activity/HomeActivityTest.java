package com.cyrora.dsemu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrora.dsemu.MainActivity;
import com.cyrora.dsemu.Settings;
import com.cyrora.dsemu.adapter.NewFeedAdapter;
import com.cyrora.dsemu.host.FeedServer;
import com.cyrora.dsemu.host.Host;
import com.cyrora.dsemu.service.NdsAdsService;
import com.cyrora.dsemu.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        feed = new FeedServer("stubs/host/posts.json");
    }

    @After
    public void tearDown() {
        feed.stop();
    }

    private void launch() throws Exception {
        controller = Host.launch();
        home = (HomeActivity) controller.get();
        Host.waitForFeed(home);
    }

    private Intent clickMenu(int position) {
        ListView menu = home.findViewById(R.id.list_slide_menu);
        menu.performItemClick(null, position, position);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void firstPageShowsDecodedPosts() throws Exception {
        launch();
        assertEquals(View.GONE, home.findViewById(R.id.layoutLoading).getVisibility());
        List<String> rows = Host.rows(home);
        assertEquals(3, rows.size());
        String time = Utils.getDifferentTimeNew(1765400000 * 1000L, System.currentTimeMillis());
        assertEquals("Linh | " + time + " | Finished the first dungeon tonight | http://nds.example/dungeon |", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).startsWith("Minh | ") && rows.get(1).endsWith(" | My best lap time |"));
        assertTrue(rows.get(2), rows.get(2).endsWith(" | Boss fight at last | Hoa | Nice one! |"));
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.news_feed)).getRefreshableView();
        NewFeedAdapter adapter = (NewFeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("http://media.nds.example/400.png", adapter.getItem(1).getImage());
        assertEquals("http://media.nds.example/hoa.png", adapter.getItem(2).getCommentAvatar());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pullUpAppendsNextPagesAndPullDownStartsOver() throws Exception {
        for (int i = 0; i < 22; i++) {
            String post = "{\"avatar\":\"\",\"content\":\"post " + i + "\",\"userName\":\"u\",\"link\":\"\"}";
            feed.addTextPost(Base64.getEncoder().encodeToString(post.getBytes("UTF-8")));
        }
        launch();
        List<String> firstPage = Host.rows(home);
        assertEquals(10, firstPage.size());
        PullToRefreshListView pull = home.findViewById(R.id.news_feed);
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(pull);
        listener.onPullUpToRefresh(pull);
        Host.waitFor(() -> Host.rows(home).size() == 20);
        listener.onPullUpToRefresh(pull);
        Host.waitFor(() -> Host.rows(home).size() == 25);
        assertEquals(firstPage, Host.rows(home).subList(0, 10));
        assertEquals(25, new HashSet<>(Host.rows(home)).size());
        listener.onPullDownToRefresh(pull);
        Host.waitFor(() -> Host.rows(home).size() == 10);
        assertEquals(firstPage, Host.rows(home));
    }

    @Test
    public void leftButtonTogglesDrawerWithItsMenu() throws Exception {
        launch();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View navdrawer = home.findViewById(R.id.navdrawer);
        home.findViewById(R.id.left_button).performClick();
        settle(home);
        assertTrue(drawer.isDrawerOpen(navdrawer));
        home.findViewById(R.id.left_button).performClick();
        settle(home);
        assertFalse(drawer.isDrawerVisible(navdrawer));
        ListView menu = home.findViewById(R.id.list_slide_menu);
        String[] names = {"Play NDS", "Play GBC", "Play GBA", "Setting"};
        int[] icons = {R.drawable.ic_launcher, R.drawable.gbc_icon, R.drawable.gba_icon, R.drawable.sticker_settings};
        for (int i = 0; i < names.length; i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        }
    }

    /** Draws the screen frame by frame, as a device would, so that the drawer's slide settles. */
    private static void settle(Activity screen) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void playNdsAsksForStorageThenOpensEmulator() throws Exception {
        launch();
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        home.findViewById(R.id.play_game).performClick();
        assertEquals(1, shadowOf(home).getLastRequestedPermission().requestCode);
        home.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Write External Storage permission"));
        home.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        assertEquals(MainActivity.class.getName(), clickMenu(0).getComponent().getClassName());
        home.findViewById(R.id.play_game).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gbcAndGbaOpenInstalledAppOrStorePage() throws Exception {
        launch();
        Intent store = clickMenu(1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.cyrora.gbc&hl=en", store.getDataString());
        assertEquals("https://play.google.com/store/apps/details?id=vn.lta.gba&hl=en", clickMenu(2).getDataString());

        PackageInfo gba = new PackageInfo();
        gba.packageName = "vn.lta.gba";
        shadowOf(home.getPackageManager()).installPackage(gba);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "vn.lta.gba";
        launcher.activityInfo.name = "vn.lta.gba.MainActivity";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("vn.lta.gba");
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(main, launcher);
        assertEquals("vn.lta.gba.MainActivity", clickMenu(2).getComponent().getClassName());
    }

    @Test
    public void settingRowOpensSettingsAndRightButtonOpensRomPage() throws Exception {
        launch();
        assertEquals(Settings.class.getName(), clickMenu(3).getComponent().getClassName());
        home.findViewById(R.id.right_button).performClick();
        assertEquals("https://www.emuparadise.me/Nintendo_DS_ROMs/32", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void startBindsAdsServiceAndResumeShowsAdsOnlyOnline() throws Exception {
        launch();
        assertTrue(NdsAdsService.isServiceRunning());
        Field bound = HomeActivity.class.getDeclaredField("mNdsAdsService");
        bound.setAccessible(true);
        assertEquals(Host.service, bound.get(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());

        Host.service.onDestroy();
        controller.pause().stop().start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NdsAdsService.class.getName(), shadowOf(home).getNextStartedService().getComponent().getClassName());
    }
}
