/*
 * Holds the current user, loaded from the API or set directly, and mirrors its id into
 * UserSettings. queryUser also passes the navigation clips returned with the user to
 * AppClipManager. userLocker guards reads and writes of user, while vendorLocker is taken only by
 * getVendors. Contact details are fetched through the API and replaced by contactUpdate.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.BindUser;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.UserSettings;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

public class UserManager {

    User              user;
    final ZhiyueApi   api;
    UserSettings      userSettings;
    AppClipManager    appClipManager;
    /**
     * getUser, setUser and queryUser use this lock; contactGet and getVendors read user without
     * it.
     */
    ReentrantReadWriteLock userLocker   = new ReentrantReadWriteLock();
    ReentrantReadWriteLock vendorLocker = new ReentrantReadWriteLock();

    Contact contact = null;

    public UserManager(ZhiyueApi api, UserSettings userSettings, AppClipManager appClipManager) {
        this.api = api;
        this.userSettings = userSettings;
        this.appClipManager = appClipManager;
        this.contact = null;;
    }

    /**
     * Looks up any user by id without changing the held user; returns null when the API does.
     */
    public User getUser(String id, ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException,
            NetworkUnusableException, IOException {
        VoUserMe vo = api.getUser(id, excuteType);
        if (vo != null) {
            return new User(vo);
        }
        return null;
    }

    public User queryUser(ContentProviderTemplateMethod.ExcuteType excuteType, boolean navi, boolean fixNav) throws HttpException,
            DataParserException,
            NetworkUnusableException, IOException {
        try {
            userLocker.writeLock().lock();
            VoUserMe vo = api.userMe(excuteType);
            // A null response leaves the previous user in place, and that user is returned.
            if (vo != null) {
                this.user = new User(vo);
                userSettings.setUserId(user.getId());
                // Navigation clips are replaced only when the response carries them; the navi and
                // fixNav flags go into the ClipMetaList.
                if (vo.getNavi() != null) {
                    appClipManager.setAppClips(new ClipMetaList(vo.getNavi(), navi,
                            fixNav));
                }
            }
            return user;
        } finally {
            userLocker.writeLock().unlock();
        }
    }

    public void setUser(User user) {
        try {
            userLocker.writeLock().lock();
            // Null is ignored, so this cannot clear the user.
            if (user != null) {
                this.user = user;
                userSettings.setUserId(user.getId());
            }
        } finally {
            userLocker.writeLock().unlock();
        }
    }

    public User getUser() {
        try {
            userLocker.readLock().lock();
            return user;
        } finally {
            userLocker.readLock().unlock();
        }
    }

    public String getUserId() {
        User user = getUser();
        return user != null ? user.getId() : null;
    }

    /**
     * Reads user under vendorLocker rather than userLocker, so it does not wait for a queryUser in
     * progress.
     */
    public Vendors getVendors() {
        try {
            vendorLocker.readLock().lock();
            return user != null ? user.getVendors() : null;
        } finally {
            vendorLocker.readLock().unlock();
        }
    }

    /**
     * Binds an external login through the API; when the reply carries a profile it becomes the
     * current user, otherwise the earlier user is returned.
     */
    public User userBind(String provider, String user, String openId, String token, String expireTime)
            throws HttpException, DataParserException {
        BindUser bindUser = api.userBind(provider, user, openId, token, expireTime);
        if (bindUser != null) {
            VoUserMe me = bindUser.getMe();
            if (me != null) {
                setUser(new User(me));
            }
        }
        return getUser();

    }

    /**
     * Returns the contact held from contactUpdate if there is one. Otherwise it fetches
     * anonymously when no user is loaded, or LOCAL_FIRST by user id, without storing the result.
     */
    public Contact contactGet() throws HttpException, DataParserException, IOException, NetworkUnusableException {
        Contact contact = this.contact;
        if (contact == null) {
            User user = this.user;
            contact = user == null
                    ? api.contactGet()
                    : api.contactGet(user.getId(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
        }
        return contact;
    }

    public Contact contactUpdate(String name, String address, String phone) throws HttpException, DataParserException,
            IOException, NetworkUnusableException, JsonFormaterException {
        // The API result, even null, replaces the held contact that contactGet returns.
        contact = api.contactUpdate(name, address, phone);
        return contact;
    }
}
