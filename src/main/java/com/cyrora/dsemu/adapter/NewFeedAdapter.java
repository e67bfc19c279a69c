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
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_feed, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewFeedModel item = getItem(position);
        loadImage(holder.avatar, item.getAvatar());
        holder.userName.setText(item.getUserName());
        holder.time.setText(item.getTime());
        holder.content.setText(item.getContent());
        holder.link.setText(item.getLink());
        holder.image.setVisibility(TextUtils.isEmpty(item.getImage()) ? View.GONE : View.VISIBLE);
        loadImage(holder.image, item.getImage());
        // The comment box shows the comment's avatar, or the signed-in user's when the post has
        // no comment of its own.
        holder.comment.setVisibility(TextUtils.isEmpty(item.getCommentAvatar()) && TextUtils.isEmpty(item.getCommentText()) ? View.GONE : View.VISIBLE);
        loadImage(holder.commentAvatar, item.getCommentAvatar());
        holder.commentUser.setText(item.getCommentUser());
        holder.commentText.setText(item.getCommentText());
        return convertView;
    }

    private void loadImage(ImageView view, String url) {
        Picasso.with(context).load(TextUtils.isEmpty(url) ? null : url).into(view);
    }

    private static class ViewHolder {
        final ImageView avatar;
        final TextView userName;
        final TextView time;
        final TextView content;
        final TextView link;
        final ImageView image;
        final View comment;
        final ImageView commentAvatar;
        final TextView commentUser;
        final TextView commentText;

        ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.avatar);
            userName = (TextView) view.findViewById(R.id.user);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
            link = (TextView) view.findViewById(R.id.link);
            image = (ImageView) view.findViewById(R.id.image);
            comment = view.findViewById(R.id.comment);
            commentAvatar = (ImageView) view.findViewById(R.id.comment_avatar);
            commentUser = (TextView) view.findViewById(R.id.comment_user);
            commentText = (TextView) view.findViewById(R.id.comment_text);
        }
    }
}
