/*
 * Robolectric tests of sign-in, the saved profile and posting. Each test starts a FeedServer, and
 * tearDown stops it and clears the Facebook access token. The MyPreference here is opened on the
 * test application, so it shares one preferences file with the activities.
 */
package com.cyrora.dsemu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cyrora.dsemu.host.FeedServer;
import com.cyrora.dsemu.host.Host;
import com.cyrora.dsemu.utils.MyPreference;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import vn.lta.nds.R;

@RunWith(RobolectricTestRunner.class)
public class SignInAndPostTest {
    private static final String AVATAR = "http://media.nds.example/lan.png";
    /**
     * getProfileUser reads the name and picture.data.url from this JSON.
     */
    private static final String ME = "{\"id\":\"7\",\"name\":\"Lan\",\"email\":\"lan@nds.example\",\"gender\":\"female\","
            + "\"birthday\":\"01/02/2000\",\"picture\":{\"data\":{\"url\":\"" + AVATAR + "\"}}}";
    private FeedServer feed;
    private final MyPreference preference = new MyPreference(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        feed = new FeedServer("stubs/host/posts.json");
    }

    @After
    public void tearDown() {
        feed.stop();
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The login flag and profile are written before launch, so the home screen opens as a
     * returning user.
     */
    private Activity signedIn() throws Exception {
        preference.setLogin(true);
        preference.saveUserData(ME);
        return Host.launch().get();
    }

    @Test
    public void postButtonSignsInOnlyAnAccountThatIsSet() throws Exception {
        Activity home = Host.launch().get();
        home.findViewById(R.id.post_button).performClick();
        // With no current access token, the post button must neither set the login flag nor save a
        // profile.
        assertFalse(preference.checkIsLogin());
        assertEquals("", preference.getProfileUser().getUserName());

        AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject(ME)));
        home.findViewById(R.id.post_button).performClick();
        // The profile is saved after an asynchronous request, so the test waits for a non-empty
        // name before checking.
        Host.waitFor(() -> !preference.getProfileUser().getUserName().isEmpty());
        assertTrue(preference.checkIsLogin());
        assertEquals("Lan " + AVATAR, preference.getProfileUser().getUserName() + " " + preference.getProfileUser().getAvatar());
        String saved = home.getSharedPreferences("nds_preference", 0).getString("user_data", "");
        // The stored profile has five top-level fields, one fewer than ME.
        assertEquals(5, new JSONObject(saved).length());
    }

    @Test
    public void returningUserSeesSavedProfile() throws Exception {
        Activity home = signedIn();
        assertEquals("Lan", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.login_button).getVisibility());
        // Posts without their own comment show the signed-in user's avatar, while the post with a
        // comment keeps its commenter's avatar.
        assertEquals(AVATAR, Host.item(home, 0).getCommentAvatar());
        assertEquals("http://media.nds.example/hoa.png", Host.item(home, 2).getCommentAvatar());
    }

    @Test
    public void signedInUserPostsToTheFeed() throws Exception {
        Activity home = signedIn();
        home.findViewById(R.id.post_button).performClick();
        // The post screen is built from the intent the home screen started, so it opens as the app
        // would open it.
        PostActivity post = Robolectric.buildActivity(PostActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((TextView) post.findViewById(R.id.content)).setText("Beat the game");
        ((TextView) post.findViewById(R.id.link)).setText("http://nds.example/end");
        post.findViewById(R.id.post_button).performClick();
        // finish() is called only from onResponse, so isFinishing signals that the post succeeded.
        Host.waitFor(post::isFinishing);
        JSONObject title = new JSONObject(new String(Base64.getDecoder().decode(feed.posts().get(0).getString("title")), "UTF-8"));
        assertEquals(AVATAR + " Beat the game Lan http://nds.example/end", title.getString("avatar") + " "
                + title.getString("content") + " " + title.getString("userName") + " " + title.getString("link"));
        // A null view is passed, so the pull-down listener must not need the list it came from.
        Host.pulls(home).onPullDownToRefresh(null);
        Host.waitFor(() -> Host.rows(home).size() == 4);
        // The new post is stamped with the current time by the server, so its label reads 0
        // minutes, and being newest it heads the list.
        assertEquals("Lan | 0 minutes ago | Beat the game | http://nds.example/end | ", Host.rows(home).get(0));

        feed.stop();
        // Built with no intent after the server has stopped, this screen's post must fail with the
        // "NetworkError" label and stay open.
        PostActivity failing = Robolectric.buildActivity(PostActivity.class).setup().get();
        failing.findViewById(R.id.post_button).performClick();
        // The earlier "Posted" toast is still the latest one, so the wait lasts until a different
        // toast replaces it.
        Host.waitFor(() -> !"Posted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("NetworkError", ShadowToast.getTextOfLatestToast());
        assertFalse(failing.isFinishing());
    }
}
