/*
 * Fills the order's created time, modified time and clip text in the host activity's layout. When
 * the constructor's needTime is false, the whole lay_time section is hidden and only the clip is
 * set.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.DateUtils;

public class OrderPreviewTimeClipView {

    Activity activity;
    boolean needTime;

    public OrderPreviewTimeClipView(Activity activity, boolean needTime) {
        this.activity = activity;
        this.needTime = needTime;
    }

    /**
     * A time of zero or less counts as absent and shows the matching "not created" or "not
     * modified" string instead of a formatted date. The clip text is set whatever needTime is.
     */
    public void initView(long createTime, long updateTime, String clip) {
        if (needTime) {
            if (createTime > 0) {
                ((TextView) activity.findViewById(R.id.text_create_time))
                        .setText(String.format(activity.getString(R.string.order_created_time), DateUtils.format(createTime)));
            } else {
                ((TextView) activity.findViewById(R.id.text_create_time))
                        .setText(activity.getString(R.string.order_do_not_created_time));
            }
            if (updateTime > 0) {
                ((TextView) activity.findViewById(R.id.text_modify_time))
                        .setText(String.format(activity.getString(R.string.order_modified_time), DateUtils.format(updateTime)));
            } else {
                ((TextView) activity.findViewById(R.id.text_modify_time))
                        .setText(activity.getString(R.string.order_do_not_modify_time));
            }
        } else {
            activity.findViewById(R.id.lay_time).setVisibility(View.GONE);
        }

        ((TextView) activity.findViewById(R.id.text_clip)).setText(clip);
    }

}
