/*
 * Binds feed rows for a ListView, one NewFeedModel per row, with an optional image and an optional
 * comment box. The adapter keeps the caller's list reference rather than a copy. setData() swaps
 * that reference and notifyDataSetChanged() makes the list redraw, and getCount() reports zero
 * while the list is null. Rows are recycled, so each getView() call resets every view's text,
 * image and visibility instead of relying on the inflated defaults.
 */
package com.cyrora.dsemu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrora.dsemu.model.NewFeedModel;
import com.squareup.picasso.Picasso;

import java.util.List;

import vn.lta.nds.R;

/**
 * The rows of the news feed. The list stays empty until setData() gives it the posts.
 */
public class NewFeedAdapter extends BaseAdapter {
    private final Context context;
    private List<NewFeedModel> listData;

    public NewFeedAdapter(Context context, List<NewFeedModel> listData) {
        this.context = context;
        this.listData = listData;
    }

    public void setData(List<NewFeedModel> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public NewFeedModel getItem(int position) {
        // Precondition: position is below getCount(); with a null list this call would throw, but
        // the ListView only asks for positions it was told exist.
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever setData() supplies a list in a
        // different order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_feed, parent, false);
        }
        NewFeedModel item = getItem(position);
        loadImage(convertView, R.id.avatar, item.getAvatar());
        ((TextView) convertView.findViewById(R.id.user)).setText(item.getUserName());
        ((TextView) convertView.findViewById(R.id.time)).setText(item.getTime());
        ((TextView) convertView.findViewById(R.id.content)).setText(item.getContent());
        ((TextView) convertView.findViewById(R.id.link)).setText(item.getLink());
        loadImage(convertView, R.id.image, item.getImage());
        // The comment box shows the comment's avatar, or the signed-in user's when the post has
        // no comment of its own.
        loadImage(convertView, R.id.comment_avatar, item.getCommentAvatar());
        ((TextView) convertView.findViewById(R.id.comment_user)).setText(item.getCommentUser());
        ((TextView) convertView.findViewById(R.id.comment_text)).setText(item.getCommentText());
        // TextUtils.isEmpty treats null as empty, so the box is GONE when avatar and text are both
        // null or "", even if a comment user name is set.
        boolean noComment = TextUtils.isEmpty(item.getCommentAvatar()) && TextUtils.isEmpty(item.getCommentText());
        convertView.findViewById(R.id.comment).setVisibility(noComment ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /** Loads url through Picasso; a view with no url is hidden. */
    private void loadImage(View row, int id, String url) {
        ImageView view = row.findViewById(id);
        // Visibility is set on every bind, so a recycled row that showed one post's image hides it
        // for a post without one.
        view.setVisibility(TextUtils.isEmpty(url) ? View.GONE : View.VISIBLE);
        // load is still called for an empty url, so the recycled ImageView's earlier Picasso
        // request is replaced and does not finish into this row.
        Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url).into(view);
    }
}
