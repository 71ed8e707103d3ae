package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;

import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpException;

/**
 * The order types and each type's default fields, fetched once and then kept.
 */
public class OrderTypesManager {
	final ZhiyueApi api;
	OrderTypeMetas types;
	/**
	 * TreeMap: a null type throws.
	 */
	final Map<String, OrderDefaultsMeta> defaults = new TreeMap<String, OrderDefaultsMeta>();

	public OrderTypesManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * An empty answer is not kept, so it is asked again next time.
	 */
	public synchronized OrderTypeMetas getTypes() throws HttpException, DataParserException {
		// A non-empty answer is kept until this object is dropped.
		if (types == null || types.size() == 0) {
			types = api.getOrderTypes();
		}
		return types;
	}

	public synchronized OrderDefaultsMeta getDefaults(String type) throws HttpException, DataParserException {
		OrderDefaultsMeta meta = defaults.get(type);
		if (meta == null) {
			// A null answer is not kept, so the server is asked again next time.
			meta = api.getOrderDefaults(type);
			if (meta != null) {
				defaults.put(type, meta);
			}
		}
		return meta;
	}
}
