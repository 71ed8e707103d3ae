/*
 * Handles a choice made in the community filter dialog. The message and block-list choices open
 * their own activities; every other type reloads the list for that type. A cached list is shown at
 * once unless a remote load is requested, otherwise ContribListLoader fetches remote-first and
 * LoaderCallback reports back. On success both paths call beginSwitch, then onEndSwitch to set the
 * title and end the switch, then onSuccess to store the data and refresh time.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;

public class SwitchListener implements CommunityFilterDialogController.OnSwitchListener {

    final SwitchContext switcher;
    final CommunityItemView.Context context;
    final ContribListLoader contribListLoader;
    final String userId;

    public SwitchListener(String userId, SwitchContext switcher,
                          CommunityItemView.Context context,
                          ContribListLoader contribListLoader) {
        this.switcher = switcher;
        this.context = context;
        this.contribListLoader = contribListLoader;
        this.userId = userId;
    }

    @Override
    public void onSwitch(ContribProvider.ContribType contribType, boolean isRemote) {
        switch (contribType) {
            case ALL_MESSAGE:
                ContribMessageActivity.start(context.context);
                break;
            case BLACK_LIST:
                Intent intent = new Intent(context.context, BlockListActivity.class);
                context.context.startActivity(intent);
                break;
            default:
                reload(contribType, isRemote);
                break;
        }
    }

    private void reload(ContribProvider.ContribType contribType, boolean isRemote) {
        ContribList contribList = context.getZhiyueModel().getContribManagers().getContribList(contribType);
        // A remote-first load happens when the caller asks for fresh data or the model has no list
        // cached for this type.
        if (isRemote || contribList == null) {
            contribListLoader.loadNew(this.userId, ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,
                    contribType, new LoaderCallback(contribType));
        } else {
            // Mirrors the loader callback order synchronously so the cached path shows the same
            // begin, title, end and data sequence as a network load.
            switcher.beginSwitch();
            onEndSwitch(contribType);
            onSuccess(ContentProviderTemplateMethod.ExcuteType.MEMORY, contribType, contribList);
        }
    }

    /**
     * Keeps the requested type so handle sets the title and stores the data under that type rather
     * than anything taken from the result.
     */
    class LoaderCallback implements ContribListLoader.Callback {

        final ContribProvider.ContribType contribType;

        public LoaderCallback(ContribProvider.ContribType contribType) {
            this.contribType = contribType;
        }

        @Override
        public void onBeginLoadContrib() {
            switcher.beginSwitch();
        }

        @Override
        public void handle(ContentProviderTemplateMethod.ExcuteType ioType,
                           ContribListLoader.Result result) {
            // Ending the switch before checking for an error means the title is updated and the
            // switching state cleared even when the load fails; on failure the previous data
            // stays.
            onEndSwitch(contribType);

            if (result.e != null) {
                // Parser failures show the server-data message with the exception text after a
                // colon; every other exception is reported as a network connection failure.
                if (result.e instanceof DataParserException) {
                    Notice.notice(context.context, context.context
                            .getString(R.string.error_server_return_data_fail)
                            + ":" + result.e.getMessage());
                } else {
                    Notice.notice(context.context, R.string.error_network_connection_fail);
                }
            } else {
                onSuccess(ioType, contribType, result.contribList);
            }
        }

    }

    private void onSuccess(ContentProviderTemplateMethod.ExcuteType ioType, ContribProvider.ContribType contribType,
                           ContribList contribList) {
        switcher.setData(contribType, contribList);
        switcher.updateRefreshTime();
    }

    private void onEndSwitch(ContribProvider.ContribType contribType) {
        // The title is derived from the chosen type plus the context's super title.
        switcher.setHeadTitle(CommunityFilterDialogController.mapFilterName(contribType,
                context.getSupperTitle()));
        switcher.endSwitch();
    }

}
