/*
 * Base of all drafts, holding post time, text, upload state and a failure reason. Subclasses
 * supply the draft type, a display name and a summary of their images. Two drafts are told apart
 * by post time alone.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public abstract class Draft {

    private static final int VIEW_SIZE = 30;

    long post_time;

    String postText = "";

    UploadStat uploadStat;
    String reason;

    boolean changed = false;

    public abstract ImageResult imageResult();

    public Draft() {

    }

    /**
     * A zero time means a new draft stamped with the current clock and left unchanged; any other
     * time restores a saved draft and marks it changed.
     */
    public Draft(long postTime) {
        if (postTime == 0) {
            post_time = System.currentTimeMillis();
        } else {
            post_time = postTime;
            this.changed = true;
        }
    }

    public Draft(long postTime, String postText, UploadStat uploadStat) {
        this(postTime);

        this.postText = postText;
        this.uploadStat = uploadStat;
    }

    /**
     * Two drafts with the same post time are equal even if they are of different types.
     */
    public boolean equals(Object other) {
        return (other instanceof Draft && ((Draft) other).getPost_time() == this
                .getPost_time());
    }

    public String getPostText() {
        return postText;
    }

    /**
     * Text over 30 characters is cut to 30 and given "...", so 45 characters become 33; null or
     * shorter text is returned as it is.
     */
    public String viewPostText() {
        String content;

        if (postText != null && postText.length() > VIEW_SIZE) {
            content = postText.substring(0, VIEW_SIZE) + "...";
        } else {
            content = postText;
        }

        return content;
    }

    public long getPost_time() {
        return post_time;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setPost_time(long post_time) {
        this.post_time = post_time;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public boolean isChanged() {
        return changed;
    }

    public abstract DraftType type();

    public abstract String name();

    public UploadStat getUploadStat() {
        return uploadStat;
    }

    public void setUploadStat(UploadStat uploadStat) {
        this.uploadStat = uploadStat;
    }
}
