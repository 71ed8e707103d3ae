package com.dormevio.zhiyue.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes of the community: the posts a user wrote (those of users the viewer
 * blocks are not shown), answered from the server's state.
 */
class CommunityRoutes {
	static final int PAGE_SIZE = 10;

	static void register(final StubServer server) {
		server.route("/contrib/list", new StubServer.Route() {
			public Object answer(StubServer.Request request) {
				Map<String, Object> me = server.me(request);
				List<Map<String, Object>> contribs = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> contrib : server.list("contribs")) {
					if ("CONTRIB_BY_USER".equals(request.param("type"))
							&& contrib.get("creator").equals(request.param("userId"))
							&& !VipRoutes.blocks(me).contains(contrib.get("creator"))) {
						contribs.add(contrib);
					}
				}
				Map<String, Object> page = StubServer.page(VipRoutes.newestFirst(contribs, "createTime"),
						request.param("next"), PAGE_SIZE);
				page.put("contribs", page.remove("items"));
				return page;
			}
		});
	}
}
