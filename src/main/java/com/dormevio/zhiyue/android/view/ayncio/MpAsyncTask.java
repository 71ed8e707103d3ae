/*
 * Runs group-related calls on ZhiyueModel in the background: loading a group's metadata, paging
 * its member list, and message or task actions such as remove, clear, delete, apply and push
 * settings. Each request is a BaseTask subclass that stores one id string and an optional
 * callback, calls onBegin before it runs, and gathers its payload or exception into a Result. Task
 * serves the calls that answer with an ActionMessage. MpGroupTask and MpMemberTask fill their own
 * Result fields and cast the callback to the typed class their entry point requires, which is what
 * makes those casts hold.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class MpAsyncTask {


    public interface Callback {
        void onBegin();
        void handle(Exception e, ActionMessage message);
    }

    /**
     * Gives the ActionMessage overload an empty body so subclasses implement only the GroupMeta
     * overload, which is the only one MpGroupTask calls.
     */
    public static abstract class MpGroupCallback implements Callback {

        @Override
        public void handle(Exception e, ActionMessage message) {
        }

        public abstract void handle(Exception e, GroupMeta meta);
    }

    /**
     * Same pattern for member lists: MpMemberTask calls only the DiscoverUsers overload.
     */
    public static abstract class MpMembersCallback implements Callback {

        @Override
        public void handle(Exception e, ActionMessage message) {
        }

        public abstract void handle(Exception e, DiscoverUsers users);
    }

    /**
     * Each task fills e and at most one of the three payload fields.
     */
    class Result {
        ActionMessage message;
        GroupMeta groupMeta;
        DiscoverUsers groupUsers;
        Exception e;
    }

    final ZhiyueModel zhiyueModel;

    public MpAsyncTask(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    public void loadNewGroupMembers(String groupId, MpMembersCallback membersCallback) {
        // Passes null as the existing list, whereas loadMoreGroupMembers passes the users already
        // loaded. Both request DEFAULT_SIZE members.
        new MpMemberTask(groupId, null).setCallback(membersCallback).execute();
    }

    public void loadMoreGroupMembers(String groupId, DiscoverUsers users, MpMembersCallback membersCallback) {
        new MpMemberTask(groupId, users).setCallback(membersCallback).execute();
    }

    /**
     * The message id passed here is stored in BaseTask.taskId, like every other id.
     */
    public void remove(String msgId, Callback callback) {
        new RemoveTask(msgId).setCallback(callback).execute();
    }

    public void clear(String taskId, Callback callback) {
        new ClearTask(taskId).setCallback(callback).execute();
    }

    public void delete(String taskId, String type, Callback callback) {
        new DeleteTask(taskId, type).setCallback(callback).execute();
    }

    public void apply(String groupId, Callback callback) {
        new ApplyTask(groupId).setCallback(callback).execute();
    }

    public void loadGroupMeta(String groupId, MpGroupCallback groupCallback) {
        new MpGroupTask(groupId).setCallback(groupCallback).execute();
    }

    public void mpSetPush(String taskId, String on, Callback callback) {
        new MpSetPush(taskId, on).setCallback(callback).execute();
    }

    private abstract class BaseTask extends AsyncTask<Void, Void, Result> {

        /**
         * Holds whichever id the entry point received (a group id, message id or task id) under
         * one name.
         */
        final String taskId;

        Callback callback;

        private BaseTask(String taskId) {
            this.taskId = taskId;
        }

        /**
         * Declared to return BaseTask so the public methods can call execute() in the same chain.
         * A null callback suppresses onBegin and handle.
         */
        public BaseTask setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null)
                callback.onBegin();
        }
    }

    private abstract class Task extends BaseTask {

        private Task(String taskId) {
            super(taskId);
        }

        protected abstract ActionMessage query() throws Exception;

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            if (callback != null)
                callback.handle(result.e, result.message);
        }

        /**
         * Any exception from query is stored in result.e without being printed, and the callback
         * then gets a null message.
         */
        @Override
        protected Result doInBackground(Void... params) {
            Result result = new Result();
            try {
                result.message = query();
            } catch (Exception e) {
                result.e = e;
            }
            return result;
        }
    }

    private class MpMemberTask extends BaseTask {

        /**
         * Page size, sent to the members manager as a string.
         */
        static final String DEFAULT_SIZE = "50";

        final DiscoverUsers oldUsers;

        private MpMemberTask(String taskId, DiscoverUsers oldUsers) {
            super(taskId);
            this.oldUsers = oldUsers;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            if (callback != null) {
                // The cast holds because MpMemberTask is created only by loadNewGroupMembers and
                // loadMoreGroupMembers, and both accept only an MpMembersCallback.
                MpMembersCallback membersCallback = (MpMembersCallback) callback;
                membersCallback.handle(result.e, result.groupUsers);
            }
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result result = new Result();
            try {
                // oldUsers is null for loadNewGroupMembers, and for loadMoreGroupMembers it is the
                // list passed in by the caller.
                result.groupUsers = zhiyueModel.getMpMembersManager().load(taskId, oldUsers, DEFAULT_SIZE);
            } catch (Exception e) {
                result.e = e;
            }
            return result;
        }
    }

    private class MpGroupTask extends BaseTask {

        private MpGroupTask(String taskId) {
            super(taskId);
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);

            if (callback != null) {
                // The cast holds because loadGroupMeta is the only place that creates MpGroupTask,
                // and it accepts only an MpGroupCallback.
                MpGroupCallback groupCallback = (MpGroupCallback) callback;
                groupCallback.handle(result.e, result.groupMeta);
            }
        }

        @Override
        protected Result doInBackground(Void... params) {
            Result result = new Result();
            try {
                result.groupMeta = zhiyueModel.mpGroup(taskId);
            } catch (Exception e) {
                result.e = e;
            }
            return result;
        }
    }

    private class ApplyTask extends Task {

        private ApplyTask(String taskId) {
            super(taskId);
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.mpApply(taskId);
        }
    }

    private class DeleteTask extends Task {

        final String type;

        private DeleteTask(String taskId, String type) {
            super(taskId);
            this.type = type;
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.mpDelete(taskId, type);
        }
    }

    private class ClearTask extends Task {

        private ClearTask(String taskId) {
            super(taskId);
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.mpClear(taskId);
        }
    }

    private class RemoveTask extends Task {

        private RemoveTask(String taskId) {
            super(taskId);

        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.mpRemove(taskId);
        }
    }

    private class MpSetPush extends Task {

        final String on;

        private MpSetPush(String taskId, String on) {
            super(taskId);
            this.on = on;
        }

        @Override
        protected ActionMessage query() throws Exception {
            // The on string is forwarded to the model unchanged.
            return zhiyueModel.mpSetPush(taskId, on);
        }
    }
}
