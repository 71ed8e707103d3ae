package com.dormevio.zhiyue.android.model.meta.contrib;

/**
 * What every community post has: its id, its writer (id, name, avatar), when and where it was
 * written, and the item id of the article it carries, if any.
 */
public class ContribMeta {
	final String id;
	final String creater;
	final String createrName;
	final String createrImageId;
	final long createTime;
	final String target;
	final String loc;
	/**
	 * The only field set after construction; null until setItemId, for a post that carries no
	 * article.
	 */
	String itemId;

	/**
	 * Everything but the item id is fixed here.
	 */
	public ContribMeta(String id, String creater, String createrName, String createrImageId, long createTime,
			String target, String loc) {
		this.id = id;
		this.creater = creater;
		this.createrName = createrName;
		this.createrImageId = createrImageId;
		this.createTime = createTime;
		this.target = target;
		this.loc = loc;
	}

	public String getId() {
		return id;
	}

	public String getCreater() {
		return creater;
	}

	public String getCreaterName() {
		return createrName;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
