/*
 * Kinds of draft, one reported by each draft class from type().
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public enum DraftType {
    post,
    text_comment,
    audio_comment,
    article_post,
    article,
    tougao
}
