/*
 * Builds one SpItemManagers and hands it to both the category and liked managers, so category
 * invalidation and likes act on the same item managers; clear only clears the liked manager.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

public class SpManagers {
    SpCatsManager  spCatsManager;
    SpItemManagers spItemsManagers;
    SpLikedManager spLikedManager;

    public SpManagers(ZhiyueApi api) {
        spItemsManagers = new SpItemManagers(api);
        spCatsManager = new SpCatsManager(api, spItemsManagers);
        spLikedManager = new SpLikedManager(api,spItemsManagers);
    }

    public void clear() {
        spLikedManager.clear();
    }

    public SpCatsManager getSpCatsManager() {
        return spCatsManager;
    }

    public SpItemManagers getSpItemsManagers() {
        return spItemsManagers;
    }

    public SpLikedManager getSpLikedManager() {
        return spLikedManager;
    }
}
