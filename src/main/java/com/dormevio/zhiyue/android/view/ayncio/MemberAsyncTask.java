/*
 * Runs member account calls on ZhiyueModel off the calling thread and reports back through one
 * Callback: SMS code, verification, setting and changing a password, creating an account and
 * binding. Each public method builds a private task that holds its arguments, attaches the
 * callback and executes it. Task calls onBegin before the work starts. ActionMessageTask or
 * AppStartupTask then runs query in doInBackground and catches any exception into a Result.
 * onPostExecute hands the Result to the handle overload that matches the payload type, so callers
 * implement both overloads.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class MemberAsyncTask {

    /**
     * onBegin fires before the background work, then one handle overload is called per request.
     * memberCreate gets the AppStartup overload and every other method the ActionMessage one. When
     * query throws, e is set and the payload is null; when it returns, e is null.
     */
    public interface Callback {
        void onBegin();
        void handle(Exception e, ActionMessage message);
        void handle(Exception e, AppStartup appStartup);
    }

    /**
     * Shared by every task; the task classes are non-static inner classes, so query reads it
     * through the enclosing object.
     */
    final ZhiyueModel zhiyueModel;

    public MemberAsyncTask(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }

    public void memberSendSms(int type, String phone, Callback callback) {
        // The callback may be null, in which case Task skips both onBegin and handle.
        new SendSmsTask(type, phone).setCallback(callback).execute();
    }

    private class SendSmsTask extends ActionMessageTask {

        final int type;
        final String phone;

        private SendSmsTask(int type, String phone) {
            this.type = type;
            this.phone = phone;
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.memberSendSms(type, phone);
        }
    }

    public void memberVerify(String phone, String code, Callback callback) {
        new MemberVerifyTask(phone, code).setCallback(callback).execute();
    }

    private class MemberVerifyTask extends ActionMessageTask {

        final String phone;
        final String code;

        private MemberVerifyTask(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.memberVerify(phone, code);
        }
    }

    public void memberSetPwd(String phone, String code, String password, Callback callback) {
        new MemberSetPwdTask(phone, code, password).setCallback(callback).execute();
    }

    private class MemberSetPwdTask extends ActionMessageTask {

        final String phone;
        final String code;
        final String password;

        private MemberSetPwdTask(String phone, String code, String password) {
            this.phone = phone;
            this.code = code;
            this.password = password;
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.memberSetPwd(phone, code, password);
        }
    }

    public void memberChgPwd(String old, String password, Callback callback) {
        new MemberChgPwdTask(old, password).setCallback(callback).execute();
    }

    private class MemberChgPwdTask extends ActionMessageTask {

        final String old;
        final String password;

        private MemberChgPwdTask(String old, String password) {
            this.old = old;
            this.password = password;
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.memberChgPwd(old, password);
        }
    }

    /**
     * Unlike the other entry points, this one delivers an AppStartup, not an ActionMessage, to the
     * callback.
     */
    public void memberCreate(String phone, String nick, String password, String code, String avatar, boolean navi, boolean fixNav, Callback callback) {
        new MemberCreateTask(phone, nick, password, code, avatar, navi, fixNav).setCallback(callback).execute();
    }

    private class MemberCreateTask extends AppStartupTask {

        final String phone;
        final String nick;
        final String password;
        final String code;
        final String avatar;
        final boolean navi;
        final boolean fixNav;

        private MemberCreateTask(String phone, String nick, String password, String code, String avatar, boolean navi, boolean fixNav) {
            this.phone = phone;
            this.nick = nick;
            this.password = password;
            this.code = code;
            this.avatar = avatar;
            this.navi = navi;
            this.fixNav = fixNav;
        }

        @Override
        protected AppStartup query() throws Exception {
            return zhiyueModel.memberCreate(phone, nick, password, code, avatar, navi, fixNav);
        }
    }

    /**
     * Takes the same arguments as memberCreate minus the avatar, but answers through the
     * ActionMessage overload.
     */
    public void memberBind(String phone, String nick, String password, String code, boolean navi, boolean fixNav, Callback callback) {
        new MemberBindTask(phone, nick, password, code, navi, fixNav).setCallback(callback).execute();
    }

    private class MemberBindTask extends ActionMessageTask {

        final String phone;
        final String nick;
        final String password;
        final String code;
        final boolean navi;
        final boolean fixNav;

        private MemberBindTask(String phone, String nick, String password, String code, boolean navi, boolean fixNav) {
            this.phone = phone;
            this.nick = nick;
            this.password = password;
            this.code = code;
            this.navi = navi;
            this.fixNav = fixNav;
        }

        @Override
        protected ActionMessage query() throws Exception {
            return zhiyueModel.memberBind(phone, nick, password, code, navi, fixNav);
        }
    }

    /**
     * Carries the outcome from the background thread to onPostExecute. Each task fills e and only
     * the one payload field for its kind, leaving the other null.
     */
    public static class Result {
        public Exception e;
        public ActionMessage message;
        public AppStartup appStartup;
    }

    private abstract class Task extends AsyncTask<Void, Void, Result> {

        Callback callback;

        /**
         * Returns the task itself so the public methods can chain execute(). It must be called
         * before execute for onBegin to be reported.
         */
        public Task setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null)
                callback.onBegin();
        }

        /**
         * Default dispatch for ActionMessage tasks; AppStartupTask overrides it to pass its own
         * payload instead.
         */
        @Override
        protected void onPostExecute(Result result) {
            if (callback != null)
                callback.handle(result.e, result.message);
        }
    }

    private abstract class ActionMessageTask extends Task {

        protected abstract ActionMessage query() throws Exception;

        @Override
        protected Result doInBackground(Void... params) {
            Result result = new Result();
            try {
                result.message = query();
            } catch (Exception e) {
                e.printStackTrace();
                result.e = e;
            }
            return result;
        }
    }

    private abstract class AppStartupTask extends Task {

        protected abstract AppStartup query() throws Exception;

        @Override
        protected Result doInBackground(Void... params) {
            Result result = new Result();
            try {
                result.appStartup = query();
            } catch (Exception e) {
                e.printStackTrace();
                result.e = e;
            }
            return result;
        }

        /**
         * Replaces the base dispatch so the callback receives the AppStartup overload; the
         * ActionMessage overload is never called for these tasks.
         */
        @Override
        protected void onPostExecute(Result result) {
            if (callback != null)
                callback.handle(result.e, result.appStartup);
        }
    }
}
