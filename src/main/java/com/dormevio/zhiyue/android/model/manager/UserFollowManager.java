/*
 * Sends follow and unfollow requests for a clip or user target. On a reply with code 0, clip
 * follows are mirrored into AppClipManager; follow lists are always fetched from the remote API.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.userfollow.UserFollowMetaList;

import java.io.IOException;

import org.apache.http.HttpException;

public class UserFollowManager {

    /**
     * Sent to the API as the decimal string of the value, e.g. TYPE_USER becomes "1".
     */
    public static final int TYPE_CLIP = 0;
    public static final int TYPE_USER = 1;


    final ZhiyueApi  api;
    final AppClipManager appClipManager;

    public UserFollowManager(ZhiyueApi api, AppClipManager appClipManager) {
        this.api = api;
        this.appClipManager = appClipManager;
    }

    public ActionMessage follow(int type, String targetId) throws DataParserException,
            HttpException {
        ActionMessage msg = api.userFollow("" + type, targetId);
        // Local state changes only for TYPE_CLIP with code 0; user follows, other types and failed
        // or null replies just return the message.
        if (msg != null && msg.getCode() == 0) {
            switch (type) {
                case TYPE_CLIP:
                    appClipManager.setClipFollowing(targetId, true);
                    break;
                default:
                    break;
            }
        }
        return msg;
    }

    public ActionMessage unFollow(int type, String targetId) throws DataParserException,
            HttpException {
        ActionMessage msg = api.userUnFollow("" + type, targetId);
        // Same rule as follow, setting the clip's following flag to false.
        if (msg != null && msg.getCode() == 0) {
            switch (type) {
                case TYPE_CLIP:
                    appClipManager.setClipFollowing(targetId, false);
                    break;
                default:
                    break;
            }
        }

        return msg;
    }


    public UserFollowMetaList getUserFollowMetaList(String uid)
            throws HttpException, IOException,
            DataParserException, NetworkUnusableException {
        // REMOTE_ONLY, so no cached list is used.
        return api.getUserFollowMetaList(uid, ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY);
    }
}
