/*
 * One product line of an order, with price kept as a string. parserFromJsonString and toJsonString
 * convert it to and from JSON through the app's JSON helpers.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * 订单元素
 * 
 */
public class OrderProductMeta implements Serializable {
	List<ImageInfo> images;
	String itemId, price, id, imageId, name, desc;

	public List<ImageInfo> getImages() {
		return images;
	}

	public String getItemId() {
		return itemId;
	}

	public String getPrice() {
		return price;
	}
	
	/**
	 * Non-numeric price throws NumberFormatException; a null price makes Double.valueOf throw
	 * NullPointerException.
	 */
	public Double getDoublePrice() throws NumberFormatException {
		return Double.valueOf(price);
	}

	public String getId() {
		return id;
	}

	/**
	 * The first image's id takes precedence; the imageId field is used only when images is null or
	 * empty.
	 */
	public String getImageId() {
		return (images != null && images.size() > 0) ? images.get(0).getImageId() : imageId;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}
	
	/**
	 * Blank input returns null without parsing; an IOException is printed and also yields null.
	 */
	public static OrderProductMeta parserFromJsonString(String params) {
		OrderProductMeta orderProductMeta = null;
		
		if (StringUtils.isNotBlank(params)) {
			try {
				orderProductMeta = JsonObjectMapper.getObjectMapper().readValue(params, OrderProductMeta.class);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return orderProductMeta;
	}
	
	public String toJsonString() throws JsonFormaterException {
		return JsonWriter.writeValue(this);
	}



}
