/*
 * Holds one category's item list plus each item's like status, served from a per-category
 * statusMap and a status map shared across categories that is passed in. getNew loads the first
 * page: remotely when the manager was built expired, otherwise locally and only if nothing is
 * loaded. getNewRemote always reloads, and getMore appends later pages using the list's next
 * token. Each of these refreshes statusMap for the listed ids and, on remote loads, copies it into
 * the shared map. Like changes write both maps and persist statusMap through the API; status and
 * list operations serialise on locker, while getList and updateItem do not take it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;

public class SpItemsManager {

    static final String TAG = "SpItemsManager";

    /**
     * Status values kept in both maps; getStatus falls back to Unliked when the API returns no
     * status map.
     */
    public static final String Liked = "1";
    public static final String Unliked = "0";

    /**
     * Monitor for all status reads, like changes and list loads in this manager.
     */
    Object            locker = new Object();
    Map<String, String> statusMap;
    /**
     * Shared map from the constructor. addLiked, addUnliked and remote loads write to it without a
     * null check, while getStatus tolerates null.
     */
    Map<String, String> statusAllMap;
    SpItemList        list;
    /**
     * Fixed at construction: true makes every getNew call fetch REMOTE_FIRST and fire the
     * callback.
     */
    final boolean      expired;
    final String       catId;
    final ZhiyueApi    api;
    final ItemsCallback callback;

    public SpItemsManager(ZhiyueApi api, String catId, boolean expired,
                          Map<String, String> statusAllMap, ItemsCallback callback) {
        this.api = api;
        this.catId = catId;
        this.expired = expired;
        this.statusAllMap = statusAllMap;
        this.callback = callback;
    }

    public SpItemList getList() {
        return list;
    }

    public String getStatus(String itemId) throws NetworkUnusableException, IOException, GetClipFailedException,
            DataParserException, HttpException {
        synchronized (locker) {
            // The shared map wins when it holds a non-blank status, and that value is copied into
            // statusMap so later writes there include it.
            if (statusAllMap != null) {
                String status = statusAllMap.get(itemId);
                if (StringUtils.isNotBlank(status)) {
                    if (statusMap != null) {
                        statusMap.put(itemId, status);
                    }
                    return status;
                }
            }

            // A miss is fetched for this single id with LOCAL_FIRST, and the returned map becomes
            // statusMap or is merged into it.
            if (statusMap == null || statusMap.get(itemId) == null) {
                ArrayList<String> items = new ArrayList<>();
                items.add(itemId);
                Map<String, String> status = api.getSpStatus(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, catId, items);
                if (status == null) {
                    return Unliked;
                }

                if (statusMap == null) {
                    statusMap = status;
                } else {
                    statusMap.putAll(status);
                }
            }

            // Can still be null if the fetched map has no entry for this id.
            return statusMap.get(itemId);
        }
    }


    /**
     * Wraps getStatus in a fresh single-entry map, so it locks and may fetch exactly as getStatus
     * does.
     */
    public Map<String,String> getStatusMap(String itemId) throws NetworkUnusableException, IOException, GetClipFailedException,
            DataParserException, HttpException {
            String status = getStatus(itemId);
            Map<String,String> map = new HashMap<>();
            map.put(itemId,status);
            return map;
    }

    public void addLiked(String itemId) throws JsonFormaterException, IOException {
        synchronized (locker) {
            // statusMap is persisted only once a list load or status lookup has created it; the
            // shared map is updated either way.
            if (statusMap != null) {
                statusMap.put(itemId, Liked);
                api.updateSpStatus(catId, statusMap);
            }

            statusAllMap.put(itemId, Liked);
        }
    }

    public void addUnliked(String itemId) throws JsonFormaterException, IOException {
        synchronized (locker) {
            if (statusMap != null) {
                statusMap.put(itemId, Unliked);
                api.updateSpStatus(catId, statusMap);
            }
            statusAllMap.put(itemId, Unliked);
        }
    }

    public SpItemList getNew() throws NetworkUnusableException, IOException, GetClipFailedException,
            DataParserException, HttpException {
        synchronized (locker) {
            // Expired: always reload page "0" remotely and notify the callback, even when nothing
            // came back. Not expired: reuse a loaded non-empty list, else load locally; that path
            // touches neither statusAllMap nor the callback.
            if (expired) {
                list = api.getSpItemList(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, catId, "0");
                if (list != null && list.size() > 0) {
                    statusMap = api.getSpStatus(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, catId, list.getIds());
                    if (statusMap != null) {
                        statusAllMap.putAll(statusMap);
                    }
                }
                if (callback != null) {
                    callback.onGetNew(catId, expired);
                }
            } else {
                if (list == null || list.size() <= 0) {
                    list = api.getSpItemList(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, catId, "0");
                    if (list != null && list.size() > 0) {
                        statusMap = api.getSpStatus(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, catId, list.getIds());
                    }
                }
            }
            return list;
        }
    }

    public SpItemList getNewRemote() throws NetworkUnusableException, IOException, GetClipFailedException,
            DataParserException, HttpException {
        synchronized (locker) {
            this.list = api.getSpItemList(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, catId, "0");
            if (list != null && list.size() > 0) {
                statusMap = api.getSpStatus(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, catId, list.getIds());
                if (statusMap != null) {
                    statusAllMap.putAll(statusMap);
                }
            }
            if (callback != null) {
                callback.onGetNew(catId, expired);
            }
            return this.list;
        }
    }

    /**
     * Returns the number of items added, 0 when a fetch yields nothing, or -1 when the list's next
     * token is "-1", marking the last page. The first call with no list loads page "0" and returns
     * its size.
     */
    public int getMore() throws NetworkUnusableException, IOException, GetClipFailedException, DataParserException,
            HttpException {
        synchronized (locker) {
            int insert = -1;
            if (list == null) {
                list = api.getSpItemList(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, catId, "0");
                insert = list == null ? 0 : list.size();
            } else {
                if ("-1".equals(list.getNext())) {
                    insert = -1;
                } else {
                    // Later pages use REMOTE_ONLY with the held list's token; their items are
                    // appended and the token replaced by the new one.
                    SpItemList more = api.getSpItemList(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, catId, list.getNext());
                    if (more != null && more.getItems() != null) {
                        list.getItems().addAll(more.getItems());
                        list.setNext(more.getNext());
                        if (list != null && list.size() > 0) {
                            // Status is refetched for every id in the merged list, not just the
                            // new page.
                            statusMap = api.getSpStatus(ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST, catId, list.getIds());
                            if (statusMap != null) {
                                statusAllMap.putAll(statusMap);
                            }
                        }
                        insert = more.size();
                    } else {
                        insert = 0;
                    }
                }
            }
            return insert;
        }
    }

    /**
     * Replaces the first item with a matching id in place and persists the whole list through the
     * API; does nothing if no list is loaded or the id is absent. Runs without locker.
     */
    public void updateItem(SpItem updateItem) throws JsonFormaterException, IOException {
        if (updateItem != null && list != null && list.size() > 0) {
            for (SpItem item : list.getItems()) {
                if (item != null && item.getId().equals(updateItem.getId())) {
                    int index = list.getItems().indexOf(item);
                    list.getItems().set(index, updateItem);
                    api.updateSpItemList(catId, list);
                    break;
                }
            }
        }
    }

    /**
     * Called after remote first-page loads with the category id and the expired flag.
     */
    public interface ItemsCallback {
        void onGetNew(String catId, boolean expired);
    }
}
