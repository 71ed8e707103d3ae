/*
 * Order type with id and name, where only "1" and "2" count as supported.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 支持的订单类型
 * 
 */
public class OrderTypeMeta {

	public static final String RESERVATION = "1";
	public static final String PRODUCT = "2";

	
	/**
	 * id must be non-null, or equals throws NullPointerException.
	 */
	public static boolean isSupportedType(String id) {
		return  id.equals(RESERVATION) || id.equals(PRODUCT);
	}
	
	
	
	
	String id, name;


	public boolean isSupported() {
		return OrderTypeMeta.isSupportedType(id);
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	
	

}
