/*
 * The host's part under Robolectric, as Android would do it: binds NdsAdsService, launches the
 * launcher activity and runs the main looper while the app waits for its own threads.
 */
package com.cyrora.dsemu.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrora.dsemu.adapter.NewFeedAdapter;
import com.cyrora.dsemu.model.NewFeedModel;
import com.cyrora.dsemu.service.NdsAdsService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import vn.lta.nds.R;

public final class Host {
    public static NdsAdsService service;

    /** Launches the launcher activity and runs the main looper until its feed is there. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        service = Robolectric.setupService(NdsAdsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NdsAdsService.class), service.onBind(intent));
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, intent).setup();
        waitFor(() -> controller.get().findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        return controller;
    }

    /** Runs the main looper until done is true, for ten seconds at most. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The listener the home screen set for pulls, as the list calls it. */
    @SuppressWarnings("unchecked")
    public static PullToRefreshBase.OnRefreshListener2<ListView> pulls(Activity home) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        return (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(home.findViewById(R.id.news_feed));
    }

    public static NewFeedModel item(Activity home, int position) {
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.news_feed)).getRefreshableView();
        return ((NewFeedAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getItem(position);
    }

    /** The text of each row of the home screen's feed, as the adapter draws it. */
    public static List<String> rows(Activity home) {
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.news_feed)).getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static String text(View view) {
        String text = "";
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            text = ((TextView) view).getText() + " | ";
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += text(((ViewGroup) view).getChildAt(i));
        }
        return view.getVisibility() == View.VISIBLE ? text : "";
    }
}
