/*
 * Holds one order entry: owner, title, memo, timestamps, status, form fields, products, clip,
 * free-form params and pictures. Most getters return fields unchanged. The owner and clip
 * accessors return "" when the nested object is null, so callers can show them without null
 * checks. getDataMap reads the raw data string as JSON into a map. assgin copies every field
 * except itemId from another instance by reference, so both instances then share the same lists,
 * maps and nested objects.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ClipBasic;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包含具体的订单条目信息
 * 
 */
public class OrderItemMeta {
	
	String type, itemId, data, rev, openTime, closeTime;
	OrderOwnerMeta owner;
	String title, memo;
	long createTime, updateTime;
	int status;
	List<OrderFieldMeta> fields;
	String imageId;
	ClipBasic clip;
	List<OrderProductMeta> products;
	
	/**
	 * Key/value options for the entry; canMessage reads the "msg" key here.
	 */
	Map<String, String> params;
	
	List<ImageInfo> pics;
	
	public OrderItemMeta() {
		
	}
	
	/**
	 * A null list becomes an empty one so size() and get() can be called; size() and get() need
	 * fields to be non-null.
	 */
	public OrderItemMeta(List<OrderFieldMeta> fields) {
		this.fields = fields == null ? new ArrayList<OrderFieldMeta>(0) : fields;
	}
	
	public void assgin(OrderItemMeta orderItemMeta) {
		
		this.owner = orderItemMeta.owner;
		this.title = orderItemMeta.title;
		this.memo = orderItemMeta.memo;
		this.createTime = orderItemMeta.createTime;
		this.updateTime = orderItemMeta.updateTime;
		this.status = orderItemMeta.status;
		this.type = orderItemMeta.type;
		this.data = orderItemMeta.data;
		this.fields = orderItemMeta.fields;
		this.imageId = orderItemMeta.imageId;
		this.products = orderItemMeta.products;
		this.clip = orderItemMeta.clip;
		this.rev = orderItemMeta.rev;
		this.openTime = orderItemMeta.openTime;
		this.closeTime = orderItemMeta.closeTime;
		this.params = orderItemMeta.params;
		this.pics = orderItemMeta.pics;
	}

	public int size() {
		return fields.size();
	}

	public OrderFieldMeta get(int idx) {
		return fields.get(idx);
	}
	
	public String getRev() {
		return rev;
	}
	
	public ClipBasic getClip() {
		return clip;
	}

	public String getOpenTime() {
		return openTime;
	}

	public String getCloseTime() {
		return closeTime;
	}
	
	public String getClipId() {
		return clip == null ? "" : clip.getId();
	}
	
	public String getClipName() {
		return clip == null ? "" : clip.getName();
	}
	
	public Map<String, String> getParams() {		
		return params;
	}
	
	public List<ImageInfo> getPics() {
		return pics;
	}
	
	/**
	 * True when "msg" is absent or exactly "1", so "0" gives false; params must be non-null.
	 */
	public boolean canMessage() {
		return params.get("msg") == null || params.get("msg").equals("1");
	}
	
	public List<OrderProductMeta> getProducts() {
		return products;
	}
	
	public OrderOwnerMeta getOwner() {
		return owner;
	}

	public String getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}
	
	public String getMemo() {
		return memo;
	}
	
	
	
	public void setMemo(String memo) {
		this.memo = memo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public int getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getItemId() {
		return itemId;
	}

	public String getData() {
		return data;
	}
	
	/**
	 * If parsing throws, the empty HashMap made first is returned instead.
	 */
	public Map<String, String> getDataMap() {
		Map<String, String> dataMap = new HashMap<String, String>();
		try {
			dataMap = JsonParser.getValueEx(data, Map.class);
		} catch (Exception e) {}
		return dataMap;
	}

	public List<OrderFieldMeta> getFields() {
		return fields;
	}

	
	public String getOwnerName() {
		return owner == null ? "" : owner.getName();
	}
	
	public String getOwnerMemo() {
		return owner == null ? "" : owner.getMemo();
	}
	
	public String getOwnerTel() {
		return owner == null ? "" : owner.getTel();
	}
	
	public String getOwnerQq() {
		return owner == null ? "" : owner.getQq();
	}

	public String getOwnerAddress() {
		return owner == null ? "" : owner.getAddress();
	}

	public String getOwnerEmail() {
		return owner == null ? "" : owner.getEmail();
	}
	
	/**
	 * Both the owner and the owner's user must be present, otherwise "" is returned.
	 */
	public String getOwnerUserName() {
		return owner == null || owner.getUser() == null ? "" : owner.getUser().getName();
	}
	
	public String getOwnerUserId() {
		return owner == null || owner.getUser() == null ? "" : owner.getUser().getUserId();
	}
}
