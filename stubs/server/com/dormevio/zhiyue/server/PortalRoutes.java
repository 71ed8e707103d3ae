package com.dormevio.zhiyue.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in server routes of the portal: its categories with their apps, and the images, each a
 * solid square of the colour the data gives it.
 */
class PortalRoutes {

	static void register(final StubServer server) {
		server.route("/portal/all", new StubServer.Route() {
			@Override
			public Object answer(StubServer.Request request) {
				List<Map<String, Object>> portal = new ArrayList<Map<String, Object>>();
				for (Object name : server.list("categories")) {
					List<Map<String, Object>> apps = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> app : server.list("apps")) {
						if (name.equals(app.get("category"))) {
							Map<String, Object> info = new LinkedHashMap<String, Object>();
							info.put("id", app.get("id"));
							info.put("name", app.get("name"));
							info.put("desc", app.get("desc"));
							info.put("icon", app.get("icon"));
							apps.add(info);
						}
					}
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("name", name);
					item.put("apps", apps);
					portal.add(item);
				}
				return portal;
			}
		});
		server.route("/img/", new StubServer.Route() {
			@Override
			public Object answer(StubServer.Request request) throws Exception {
				String id = request.path.substring("/img/".length());
				Object color = server.map("images").get(id);
				if (color == null) {
					throw new IllegalArgumentException("no image " + id);
				}
				int width = Integer.parseInt(request.param("w"));
				int height = Integer.parseInt(request.param("h"));
				BufferedImage image = new BufferedImage(width > 0 ? width : 96,
						height > 0 ? height : 96, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics graphics = image.getGraphics();
				graphics.setColor(Color.decode((String) color));
				graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(image, "png", out);
				return out.toByteArray();
			}
		});
	}
}
