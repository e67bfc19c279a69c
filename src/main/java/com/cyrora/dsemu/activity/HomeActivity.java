/*
 * Shows the home screen: a pull-to-refresh news feed built from a Tumblr blog's posts, a slide-out
 * drawer menu, a banner ad and a Facebook login button. onCreate finds the views, attaches the
 * adapters and the login callback, then requests the first page. RequestApiController answers
 * through onResponse, which decodes each post's Base64 JSON payloads into NewFeedModel items,
 * appends them to the shared listData and hands the whole list to the adapter. Pulling down clears
 * the list and fetches offset 0, while pulling up moves loadMore forward by 10, so pages pile up
 * in the one list. onStart starts and binds NdsAdsService and onStop unbinds it; the NDS play
 * actions check the storage permission before MainActivity is launched.
 */
package com.cyrora.dsemu.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cyrora.dsemu.MainActivity;
import com.cyrora.dsemu.Settings;
import com.cyrora.dsemu.adapter.NewFeedAdapter;
import com.cyrora.dsemu.adapter.SlideMenuAdapter;
import com.cyrora.dsemu.controller.ApiAction;
import com.cyrora.dsemu.controller.RequestApiController;
import com.cyrora.dsemu.controller.ResponseListener;
import com.cyrora.dsemu.model.NewFeedModel;
import com.cyrora.dsemu.model.SlideMenuItemModel;
import com.cyrora.dsemu.service.NdsAdsService;
import com.cyrora.dsemu.utils.MyPreference;
import com.cyrora.dsemu.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lta.nds.R;

/**
 * Serves as the click listener for the four views wired in registerEvent and as the response
 * listener given to RequestApiController, so feed results come back to onResponse and onError
 * here.
 */
public class HomeActivity extends Activity implements View.OnClickListener, ResponseListener {

    /**
     * Also passed as the request tag in getNewFeed.
     */
    private final String TAG = HomeActivity.class.getSimpleName();
    private ImageView slideButton;
    private ImageView downloadGame;
    private LinearLayout playButton;
    private LinearLayout postButton;
    private DrawerLayout mDrawerLayout;
    private RelativeLayout mDrawerList;
    private ListView slideMenuListView;
    private PullToRefreshListView listNewFeed;
    private TextView userName;
    private MyPreference myPreference;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private ImageView slideAvatar;
    private RequestApiController requestApiController;
    /**
     * Every feed page is appended here by getData. Only a pull-down clears it, so after pull-ups
     * it holds every page loaded so far.
     */
    private List<NewFeedModel> listData;
    private AdView mAdView;
    private NewFeedAdapter newFeedAdapter;
    /**
     * Loading overlay; this class only ever hides it, once a feed response or error arrives.
     */
    private LinearLayout loadding;
    /**
     * Inflated in initView and added in onCreate as a non-selectable list header that holds the
     * play and post buttons.
     */
    private ViewGroup header;
    /**
     * Matched in onRequestPermissionsResult to tell this storage request apart.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Item offset of the last requested page. It steps by 10 to match limit=10 in the feed URL, so
     * three pull-ups request offsets 10, 20 and 30.
     */
    private int loadMore = 0;
    /**
     * Non-null only while the service is bound; it is null before the connection arrives and after
     * a disconnect.
     */
    private NdsAdsService mNdsAdsService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is the one NdsAdsService returns, because the bind intent in onStart
            // names that service.
            NdsAdsService.NdsBinder binder = (NdsAdsService.NdsBinder) service;
            mNdsAdsService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mNdsAdsService = null;
        }
    };

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If any step throws, the rest of setup is skipped and the exception is only printed.
        try {
            ActionBar ab = getActionBar();
            if (ab != null) {
                ab.hide();
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setHomeButtonEnabled(true);
            }
            setStatusBar();
            setContentView(R.layout.activity_home);
            mAdView = findViewById(R.id.adView);
            // Login results reach this manager only through the forwarding in onActivityResult.
            callbackManager = CallbackManager.Factory.create();
            requestApiController = new RequestApiController(HomeActivity.this, this);
            listData = new ArrayList<>();

            loginButton = findViewById(R.id.login_button);
            loginButton.setReadPermissions("user_friends");
            loginButton.setReadPermissions("public_profile");
            loginButton.setReadPermissions("email");
            loginButton.setReadPermissions("user_birthday");
            loginButton.registerCallback(callbackManager, new FbRegisterCallback());
            // initView() must run before registerEvent(), which sets listeners on views that
            // initView() finds. registerEvent() also creates myPreference, which the login check
            // below needs.
            initView();
            registerEvent();

            // The header is added before setAdapter, which older ListView versions require; the
            // false flag keeps it from being selectable.
            listNewFeed.getRefreshableView().addHeaderView(header, null, false);

            // Starts with no data; the first successful response fills it through setData.
            newFeedAdapter = new NewFeedAdapter(this, null);
            listNewFeed.setAdapter(newFeedAdapter);
            // The order of items built by createSlideMenu must match the position cases in the
            // item click listener set in initView.
            SlideMenuAdapter slideMenuAdapter = new SlideMenuAdapter(this, createSlideMenu());
            slideMenuListView.setAdapter(slideMenuAdapter);

            // The first page always starts at offset 0, the same value loadMore starts with.
            getNewFeed(0);

            listNewFeed.setOnRefreshListener(new LoadMore());

            // Shows the saved profile in the drawer. These views are set only here, so a login
            // made later shows up when the activity is next created.
            if (myPreference.checkIsLogin()) {
                userName.setText(myPreference.getProfileUser().getUserName());
                loadImage(slideAvatar, myPreference.getProfileUser().getAvatar());
                loginButton.setVisibility(View.GONE);
            }

            // The ad is requested whatever the network state; onResume only hides or shows the
            // view.
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the service as well as binding keeps it running after onStop unbinds;
        // bindService then connects to that same running instance.
        Intent serviceIntent = new Intent(this, NdsAdsService.class);
        if (!NdsAdsService.isServiceRunning()) {
            startService(serviceIntent);
        }
        // A failed bind is only logged, and mNdsAdsService then stays null.
        if (!bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "Unable to bind to NDS service");
        }
    }

    private void setStatusBar() {
        // The status bar colour can be set only on API 21 and up; older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.red));
        }
    }

    private void initView() {
        LayoutInflater inflater = getLayoutInflater();
        header = (ViewGroup) inflater.inflate(R.layout.list_header, listNewFeed, false);
        // These are looked up in the header rather than the activity because the header is not yet
        // attached to the window.
        playButton = header.findViewById(R.id.play_game);
        postButton = header.findViewById(R.id.post_button);
        userName = findViewById(R.id.user_name);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerList = findViewById(R.id.navdrawer);
        slideButton = findViewById(R.id.left_button);
        downloadGame = findViewById(R.id.right_button);
        listNewFeed = findViewById(R.id.news_feed);
        slideAvatar = findViewById(R.id.profile_image);
        slideMenuListView = findViewById(R.id.list_slide_menu);
        loadding = findViewById(R.id.layoutLoading);
        slideMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow createSlideMenu: 0 is NDS, 1 GBC, 2 GBA, 3 Setting; any other
                // position does nothing.
                switch (position) {
                    case 0:
                        try {
                            // Same gate as the play button in onClick: from Android M on, storage
                            // must be granted at runtime before MainActivity starts, otherwise a
                            // request is made and the result lands in onRequestPermissionsResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (checkPermission()) {
                                    Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                                    startActivity(intent);
                                } else {
                                    requestPermission(); // Code for permission
                                }
                            } else {
                                Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            // If the package is installed its launcher is opened, otherwise its
                            // store page opens in a browser. openApp's result is ignored, so an
                            // installed app with no launch intent opens nothing.
                            if (isPackageInstalled("com.cyrora.gbc")) {
                                openApp("com.cyrora.gbc");
                            } else {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cyrora.gbc&hl=en"));
                                startActivity(browserIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            if (isPackageInstalled("vn.lta.gba")) {
                                openApp("vn.lta.gba");
                            } else {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=vn.lta.gba&hl=en"));
                                startActivity(browserIntent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            Intent intent = new Intent(HomeActivity.this, Settings.class);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Returns true only when the package has a launch intent and startActivity did not throw; any
     * exception is swallowed and gives false.
     */
    private boolean openApp(String packageName) {
        boolean isOpen = false;
        PackageManager manager = getPackageManager();
        try {
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
                isOpen = true;
            }
        } catch (Exception e) {
        }
        return isOpen;
    }

    /**
     * Starts from true and turns false only when the package manager reports the name as not
     * found.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager packageManager = getPackageManager();
        boolean isExist = true;
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isExist = false;
        }
        return isExist;
    }

    /**
     * Must run after initView, because it uses the views that initView finds.
     */
    private void registerEvent() {
        playButton.setOnClickListener(this);
        postButton.setOnClickListener(this);
        myPreference = new MyPreference(HomeActivity.this);
        slideButton.setOnClickListener(this);
        downloadGame.setOnClickListener(this);
    }

    /**
     * The list order fixes the click positions handled in initView.
     */
    private List<SlideMenuItemModel> createSlideMenu() {
        List<SlideMenuItemModel> listMenu = new ArrayList<>();
        listMenu.add(createItemMenu(R.drawable.ic_launcher, "Play NDS"));
        listMenu.add(createItemMenu(R.drawable.gbc_icon, "Play GBC"));
        listMenu.add(createItemMenu(R.drawable.gba_icon, "Play GBA"));
        listMenu.add(createItemMenu(R.drawable.sticker_settings, "Setting"));
        return listMenu;
    }

    private SlideMenuItemModel createItemMenu(int icon, String text) {
        SlideMenuItemModel item = new SlideMenuItemModel();
        item.setIcon(icon);
        item.setName(text);
        return item;
    }


    /**
     * Uses the current access token, so it is meaningful only after a login has succeeded, which
     * is where FbRegisterCallback calls it. The request runs asynchronously and its result goes to
     * GraphOnResponse.
     */
    public void getInfo() {
        String FB_ME = "/me";
        String FB_FIELDS = "fields";
        String FB_FIELDS_CONTENT = "id,name,email,gender,picture";
        GraphRequest request =
                new GraphRequest(
                        AccessToken.getCurrentAccessToken(), FB_ME, null,
                        HttpMethod.GET, new GraphOnResponse());
        Bundle parameters = new Bundle();
        parameters.putString(FB_FIELDS, FB_FIELDS_CONTENT);
        request.setParameters(parameters);
        request.executeAsync();
    }

    public class GraphOnResponse implements GraphRequest.Callback {

        @Override
        public void onCompleted(GraphResponse response) {
            try {
                // The whole response object is saved as a JSON string; any exception while reading
                // or saving is only printed.
                JSONObject data = response.getJSONObject();
                myPreference.saveUserData(data.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Checked on every resume, so the banner hides while offline and comes back once a
        // connection returns.
        if (Utils.getInstance().isInternetAvailable(HomeActivity.this)) {
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }


    /**
     * Cancel and error do nothing, so the login flag stays as it was.
     */
    private class FbRegisterCallback implements FacebookCallback<LoginResult> {

        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.d("homedev", "onSuccess: " + loginResult.toString());
            // The login flag is set at once, while the profile is saved later, when getInfo's
            // request completes.
            myPreference.setLogin(true);
            getInfo();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
        }
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The user's answer arrives asynchronously in onRequestPermissionsResult under
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which a cancelled request gives, counts as denied.
                boolean readExternalFile = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (readExternalFile) // if allowed
                {
                    Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    // A denial only shows a message; the user must tap play again to be asked
                    // again.
                    Toast.makeText(this, "Write External Storage permission allows us to acess files on your device. Please allow this permission", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Ids that reach here come from the four views wired in registerEvent; anything else
            // is ignored.
            switch (v.getId()) {
                case R.id.left_button:
                    if(mDrawerLayout.isDrawerOpen(mDrawerList)) {
                        mDrawerLayout.closeDrawer(mDrawerList);
                    }
                    else {
                        mDrawerLayout.openDrawer(mDrawerList);
                    }
                    break;
                case R.id.play_game:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkPermission()) {
                            Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                            startActivity(intent);
                        } else {
                            requestPermission(); // Code for permission
                        }
                    } else {
                        Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.post_button:
                    // A logged-out user is sent into the Facebook login flow by clicking the
                    // hidden button; its result comes back through onActivityResult.
                    if (myPreference.checkIsLogin()) {
                        Intent intent = new Intent(HomeActivity.this, PostActivity.class);
                        startActivity(intent);
                    } else {
                        loginButton.performClick();
                    }
                    break;
                case R.id.right_button:
                    // Opens a fixed web page in the browser.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.emuparadise.me/Nintendo_DS_ROMs/32"));
                    startActivity(browserIntent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, FbRegisterCallback is never called after the login screen
        // returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void loadImage(ImageView res, String url) {
        // Loads asynchronously, so the image appears in the view later.
        Picasso.with(this).load(url).into(res);
    }

    private void getNewFeed(int page) {
        // The query value is an item offset, not a page number: with limit=10, offset 20 asks for
        // posts 21 to 30.
        String url = "http://api.tumblr.com/v2/blog/sample-blog.example/posts?api_key=YOUR_API_KEY&limit=10&offset=" + String.valueOf(page);
        Log.d(TAG, "offset: " + page);
        // The ApiAction value lets onResponse pick the feed-parsing case.
        requestApiController.requestApi(url, TAG, ApiAction.GET_NEW_FEED);
    }

    @Override
    public void onError(String msg, int code) throws Exception {
        // Stops the pull spinner and hides the loader; listData is untouched, so pages already
        // shown stay.
        listNewFeed.onRefreshComplete();
        showHideLoading(false);
    }

    @Override
    public void onResponse(ApiAction type, JSONObject data) throws Exception {
        try {
            switch (type) {
                case GET_NEW_FEED:
                    listNewFeed.onRefreshComplete();
                    // Expects the posts array under response. If it is missing, the outer catch
                    // prints the error and the adapter is not updated, though the spinner has
                    // already stopped.
                    JSONArray post = data.getJSONObject("response").getJSONArray("posts");
                    // A post that fails to parse is skipped; the rest of the page still shows.
                    for (int i = 0; i < post.length(); i++) try {
                        NewFeedModel newFeedItemModel = new NewFeedModel();
                        String typePost = post.getJSONObject(i).getString("type");
                        // Every post must carry reblog.comment; one without it throws here and is
                        // skipped by the per-post catch.
                        String comment = post.getJSONObject(i).getJSONObject("reblog").getString("comment");
                        Long id = post.getJSONObject(i).getLong("id");
                        String reblogKey = post.getJSONObject(i).getString("reblog_key");
                        newFeedItemModel.setId(id);
                        newFeedItemModel.setReblogKey(reblogKey);
                        // This is the default comment avatar. It is replaced below when the post
                        // carries a non-empty reblog comment.
                        if (myPreference.checkIsLogin()) {
                            // Cleaned of its tag wrappers and decoded, the comment payload must be
                            // a JSON object with content, userName and avatar, or the post is
                            // dropped.
                            newFeedItemModel.setCommentAvatar(myPreference.getProfileUser().getAvatar());
                        }
                        // Comments and post bodies are Base64-encoded JSON wrapped in HTML tags
                        if (!TextUtils.isEmpty(comment)) {
                            comment = comment.replace("<p>", "");
                            comment = comment.replace("</p>", "");
                            comment = comment.replace("<br>", "");
                            byte[] decodeData = Base64.decode(comment, Base64.DEFAULT);
                            String text = new String(decodeData, "UTF-8");
                            JSONObject obj = new JSONObject(text);
                            newFeedItemModel.setCommentText(obj.getString("content"));
                            newFeedItemModel.setCommentUser(obj.getString("userName"));
                            newFeedItemModel.setCommentAvatar(obj.getString("avatar"));
                        }
                        // Only text and photo posts become items; posts of any other type are read
                        // but never added.
                        if (typePost.equals("text")) {
                            // For text posts the encoded payload sits in the title field.
                            byte[] decodeData = Base64.decode(post.getJSONObject(i).getString("title"), Base64.DEFAULT);
                            String text = new String(decodeData, "UTF-8");
                            JSONObject obj = new JSONObject(text);

                            getData(obj, newFeedItemModel, post, comment, i);
                        } else if (typePost.equals("photo")) {
                            // This reads the second entry of alt_sizes, so a photo with fewer than
                            // two sizes throws and is skipped.
                            String img = post.getJSONObject(i).getJSONArray("photos").getJSONObject(0).getJSONArray("alt_sizes").getJSONObject(1).getString("url");
                            newFeedItemModel.setImage(img);

                            String contentText = post.getJSONObject(i).getString("caption");
                            // A caption that contains a link is replaced by the raw content of the
                            // first trail entry, which then goes through the same tag stripping
                            // and decoding.
                            if (contentText.contains("href")) {
                                contentText = post.getJSONObject(i).getJSONArray("trail").getJSONObject(0).getString("content_raw");
                            }
                            contentText = contentText.replace("<p>", "");
                            contentText = contentText.replace("</p>", "");
                            contentText = contentText.replace("<br>", "");
                            contentText = contentText.replace("<br/>", "");
                            Log.d("homedbg", "data: " + contentText);

                            byte[] decodeData = Base64.decode(contentText, Base64.DEFAULT);
                            String text = new String(decodeData, "UTF-8");
                            JSONObject obj = new JSONObject(text);
                            // When the cleaned caption equals the cleaned comment, the comment is
                            // cleared so the same text is not stored again as the item's comment.
                            if (contentText.equals(comment)) {
                                comment = "";
                            }
                            getData(obj, newFeedItemModel, post, comment, i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The whole accumulated list is handed over each time, so after a pull-up the
                    // adapter shows the earlier pages plus the new one.
                    newFeedAdapter.setData(listData);
                    showHideLoading(false);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fields that text and photo posts share and appends the item. A missing key throws
     * before the append, so that post never reaches listData.
     */
    private void getData(JSONObject obj, NewFeedModel newFeedItemModel, JSONArray post, String comment, int i) throws Exception {
        String avatar = obj.getString("avatar");
        String content = obj.getString("content");
        String name = obj.getString("userName");
        String link = obj.getString("link");
        Long timetamp = post.getJSONObject(i).getLong("timestamp");
        // Tumblr timestamps are in seconds, so they are scaled to milliseconds: 1,500,000,000
        // becomes 1,500,000,000,000 before it is compared with the current time.
        String time = Utils.getDifferentTimeNew(timetamp * 1000L, System.currentTimeMillis());

        newFeedItemModel.setComment(comment);
        newFeedItemModel.setLink(link);
        newFeedItemModel.setUserName(name);
        newFeedItemModel.setContent(content);
        newFeedItemModel.setTime(time);
        newFeedItemModel.setAvatar(avatar);
        listData.add(newFeedItemModel);
    }

    private void showHideLoading(boolean isShow) {
        if (isShow) {
            loadding.setVisibility(View.VISIBLE);
        } else {
            loadding.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the bind in onStart. The service keeps running after this because onStart
        // also started it.
        unbindService(mServiceConnection);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class LoadMore implements PullToRefreshBase.OnRefreshListener2<ListView> {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Clearing before fetching offset 0 makes the refreshed first page replace the list
            // instead of being appended to it.
            listData.clear();
            loadMore = 0;
            getNewFeed(0);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The offset moves forward before the request and is not moved back on error, so after
            // a failed pull-up the next one asks for the offset after it.
            loadMore += 10;
            getNewFeed(loadMore);
        }
    }
}
