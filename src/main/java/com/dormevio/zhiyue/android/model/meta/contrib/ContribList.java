/*
 * Keeps a paged list of feed items built from server responses. Each item is registered in one
 * item map shared by every list, so a contribution can be looked up by id through the static get.
 * The paging cursor and the feedback counts are replaced from each response that carries a contrib
 * list, and a cursor of -1 marks the end.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribWithUserBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * next为计算得到的下一个记录点
 * next为-1时，就不需要再加载更多了
 */
public class ContribList extends ArrayList<ContribItem> {

    private String next = "";

    private MyFeedback counts;

    private int maxArticleImageWidthPixels;

    /**
     * Static, so additions and deletions made through any list show up for every other list.
     */
    private static ContribItemMap contribItemMap = new ContribItemMap();

    public ContribList() {
    }

    /**
     * A null record gives an empty list.
     */
    public ContribList(ContribWithUserBvo cb, int maxArticleImageWidthPixels) {
        super();
        this.maxArticleImageWidthPixels = maxArticleImageWidthPixels;
        if (cb != null) {
            add(cb);
            next = cb.getNext();
            counts = cb.getCounts();
        }
    }

    public void removeContribByUser(String userId) {
        Iterator<ContribItem> iterator = iterator();

        while (iterator.hasNext()) {
            ContribItem contribItem = iterator.next();

            if (StringUtils.equals(contribItem.getCreater(), userId)) {
                iterator.remove();
            }

        }
    }

    /**
     * Removes only the first match and drops it from the shared map too; returns false when no
     * item has the id.
     */
    public boolean delete(String contribId) {
        for (int i = 0; i < size(); i++) {
            ContribItem contribItem = get(i);

            if (StringUtils.equals(contribItem.getId(), contribId)) {
                this.remove(i);
                contribItemMap.delete(contribId);
                return true;
            }
        }

        return false;
    }

    public static ContribItem get(String contribId) {
        return contribItemMap.get(contribId);
    }

    public MyFeedback getCounts() {
        return counts;
    }

    public void setCounts(MyFeedback counts) {
        this.counts = counts;
    }

    public String getNext() {
        return next;
    }

    /**
     * The cursor starts as an empty string, so a fresh list reports that more can be loaded.
     */
    public boolean noMore() {
        return next.equalsIgnoreCase("-1");
    }

    /**
     * Removes every entry with the id; unlike delete, the shared map is kept.
     */
    public void remove(String contribId) {
        for (int i = 0; i < size(); i++) {
            ContribItem contribItem = get(i);
            String id = contribItem.getId();
            if (id.equals(contribId)) {
                // Decrementing the index re-checks the slot the next element shifted into, so ids
                // [a, a, b] with a removed end as [b].
                remove(i--);
            }
        }
    }

    public void add(ContribWithUserBvo cwu) {
        List<ContribBvo> list = cwu.getContribs();
        HashMap<String, UserInfo> cc = cwu.getCreaterMap();

        if (list != null) {
            for (ContribBvo cb : list) {

                String userId = cb.getCreator();
                UserInfo ui = cc.get(userId);

                // Records whose creator is absent from the creator map are skipped.
                if (ui != null) {
                    String name = ui.getName();
                    String image = ui.getAvatar();
                    int blocked = ui.getBlocked();

                    ContribItem contribItem = ContribItem.build(cb, name,
                            image, blocked, maxArticleImageWidthPixels);
                    // Stores whatever instance the shared map returns for this item.
                    contribItem = contribItemMap.add(contribItem);
                    this.add(contribItem);
                }
            }

            // Cursor and counts change only when the response has a contrib list; a null list
            // leaves both as they were.
            next = cwu.getNext();
            counts = cwu.getCounts();
        }
    }

}
