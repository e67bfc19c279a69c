/*
 * Collects a post's text and link, joins them with the signed-in user's name and avatar, and sends
 * the result as a form post through RequestApiController. The controller is built in onCreate with
 * this activity as its listener, so clicks only work after onCreate. The answer comes back to
 * onResponse, which closes the screen, or to onError, which keeps the screen open and shows the
 * error text.
 */
package com.cyrora.dsemu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrora.dsemu.controller.ApiAction;
import com.cyrora.dsemu.controller.RequestApiController;
import com.cyrora.dsemu.controller.ResponseListener;
import com.cyrora.dsemu.model.UserModel;
import com.cyrora.dsemu.utils.MyPreference;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import vn.lta.nds.R;

/**
 * Posts a text post to the feed's blog. Its title is the Base64 JSON that HomeActivity decodes.
 */
public class PostActivity extends Activity implements View.OnClickListener, ResponseListener {
    private EditText content;
    private EditText link;
    private RequestApiController requestApiController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        content = findViewById(R.id.content);
        link = findViewById(R.id.link);
        findViewById(R.id.post_button).setOnClickListener(this);
        requestApiController = new RequestApiController(this, this);
    }

    @Override
    public void onClick(View v) {
        try {
            // The profile is read at click time, so a user with no saved profile posts empty name
            // and avatar strings instead of failing.
            UserModel user = new MyPreference(this).getProfileUser();
            JSONObject post = new JSONObject();
            post.put("avatar", user.getAvatar());
            post.put("content", content.getText().toString());
            post.put("userName", user.getUserName());
            post.put("link", link.getText().toString());
            Map<String, String> params = new HashMap<>();
            params.put("type", "text");
            // NO_WRAP keeps the encoded title on one line; Android's default Base64 flags add a
            // line break every 76 characters, which would then sit inside the form field.
            params.put("title", Base64.encodeToString(post.toString().getBytes("UTF-8"), Base64.NO_WRAP));
            String url = "http://api.tumblr.com/v2/blog/sample-blog.example/post?api_key=YOUR_API_KEY";
            requestApiController.postApi(url, params, ApiAction.POST_NEW_FEED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(ApiAction type, JSONObject response) {
        // Any action type lands here, and the response body is not read.
        Toast.makeText(this, "Posted", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onError(String error, int code) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }
}
