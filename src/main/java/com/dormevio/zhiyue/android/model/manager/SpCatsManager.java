/*
 * Keeps the goods home page's category tree behind a read/write lock. Whenever a new tree replaces
 * it, the old tree is walked to drop and expire the per-category item managers whose update marker
 * changed or that vanished. Callers load through querySpCatList or updateSpCatList, which ask the
 * API with a cache policy. Every non-null result goes through setSpCatList, so the diff runs under
 * the write lock before the new tree becomes visible.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.HttpException;

/**
 * 商品首页的分类管理员
 */
public class SpCatsManager {
    static final String TAG = "SpCatsManager";
    ZhiyueApi              api;
    /**
     * Guards spCatList; readers share the read lock, while setSpCatList holds the write lock
     * across both the diff and the assignment.
     */
    ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    /**
     * Counts non-refresh calls to updateSpCatList; only the call that sees 0 goes to the network.
     */
    int checkRefreshCount;
    SpCatList              spCatList;
    SpItemManagers managers;

    public SpCatsManager(ZhiyueApi api, SpItemManagers managers) {
        this.api = api;
        this.managers = managers;
        checkRefreshCount = 0;
    }

    public SpCatList getSpCatList() {
        try {
            readWriteLock.readLock().lock();
            return spCatList;
        } finally {
            readWriteLock.readLock().unlock();
        }
    }


    public void setSpCatList(SpCatList spCatList) {
        try {
            readWriteLock.writeLock().lock();
            // diff must compare against the tree still held, so it runs before the field is
            // overwritten.
            diff(this.spCatList, spCatList);
            this.spCatList = spCatList;
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * Recursive walk over the old tree. A node with no counterpart (find returned null), or whose
     * own update marker is null, is invalidated together with its whole subtree; otherwise it is
     * invalidated only when its marker differs, and each son is matched by id in the new tree.
     * Nodes whose parent is ROOT_ID are never removed, only recursed into. E.g. old node "5" with
     * update "a" against new "b": managers for "5" are removed and expired, then its sons are
     * compared.
     */
    private void diff(SpCatList oldCat, SpCatList newCat) {
        if (oldCat == null) {
            return;
        }
        if (newCat == null || oldCat.getCatItem().getUpdate() == null) {
            if (!SpCatList.ROOT_ID.equals(oldCat.getParent())) {
                managers.remove(oldCat.getId());
                managers.expireCat(oldCat.getId());
            }
            for (SpCatList son : oldCat.getSons()) {
                diff(son, null);
            }

        } else {
            if (!oldCat.getCatItem().getUpdate().equals(newCat.getCatItem().getUpdate())) {
                if (!SpCatList.ROOT_ID.equals(oldCat.getParent())) {
                    managers.remove(oldCat.getId());
                    managers.expireCat(oldCat.getId());
                }
            }
            for (SpCatList son : oldCat.getSons()) {
                diff(son, newCat.find(son.getId()));
            }
        }
    }

    public SpCatList querySpCatList() throws DataParserException, HttpException, NetworkUnusableException, IOException {
        SpCatList spCatList = getSpCatList();
        // Only a call made while nothing is loaded reaches the API, and it uses LOCAL_FIRST.
        if (spCatList == null) {
            spCatList = querySpCatList(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
        }
        return spCatList;
    }


    public SpCatList updateSpCatList(boolean refresh) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        // With refresh false, the post-increment sends the first call (count 0) to REMOTE_FIRST;
        // every later call (count 1 and up) returns the held tree.
        SpCatList spCatList = refresh ? querySpCatList(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST) :
                checkRefreshCount++ > 0 ? getSpCatList() : querySpCatList(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST);
        return spCatList;
    }

    public SpCatList querySpCatList(ContentProviderTemplateMethod.ExcuteType excuteType) throws DataParserException, HttpException, NetworkUnusableException, IOException {
        SpCatList newSpCatList = api.getSpCats(excuteType);
        // A null fetch leaves the previous tree in place, so the older tree (possibly null) is
        // returned.
        if (newSpCatList != null) {
            setSpCatList(newSpCatList);
        }
        return getSpCatList();
    }

}
