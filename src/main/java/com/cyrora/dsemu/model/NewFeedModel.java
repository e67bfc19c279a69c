/*
 * Mutable holder for one feed row: setters fill it and NewFeedAdapter reads the getters to draw
 * it. Every field starts null and nothing checks it. An unset text shows as empty, and an unset
 * image or comment url counts as empty in the adapter's checks.
 */
package com.cyrora.dsemu.model;

/**
 * One row of the news feed, filled from a post of the feed and shown by NewFeedAdapter.
 */
public class NewFeedModel {
    /**
     * Boxed Long, so an id that was never set stays null rather than 0.
     */
    private Long id;
    private String reblogKey;
    private String userName;
    private String avatar;
    /**
     * Holds ready-made label text such as "5 minutes ago" rather than a timestamp; the adapter
     * shows it unchanged.
     */
    private String time;
    private String content;
    private String link;
    private String image;
    private String comment;
    private String commentUser;
    /**
     * The three comment fields fill the comment box, which the adapter hides only when both
     * commentAvatar and commentText are null or empty.
     */
    private String commentText;
    private String commentAvatar;

    public void setId(Long id) {
        this.id = id;
    }

    public void setReblogKey(String reblogKey) {
        this.reblogKey = reblogKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(String commentUser) {
        this.commentUser = commentUser;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getCommentAvatar() {
        return commentAvatar;
    }

    public void setCommentAvatar(String commentAvatar) {
        this.commentAvatar = commentAvatar;
    }
}
