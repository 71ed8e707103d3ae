package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The buyer's form of an order preview (lay_buyer of the host): one row per field the order asks
 * of its buyer, a required one marked with "*"; filled in only when it can be edited.
 */
public class OrderPreviewBuyerView {
	/**
	 * The field that holds the buyer's mobile number.
	 */
	static final String MOBILE_FIELD = "phone";

	final Activity activity;
	final boolean needBuyer;
	final boolean canEdit;
	List<OrderFieldMeta> fields;
	/**
	 * Keyed by field name in field order. A second field with the same name replaces the first
	 * one's input here, though both rows show.
	 */
	final Map<String, EditText> inputs = new LinkedHashMap<String, EditText>();

	public OrderPreviewBuyerView(Activity activity, boolean needBuyer, boolean canEdit, List<OrderFieldMeta> fields) {
		this.activity = activity;
		this.needBuyer = needBuyer;
		this.canEdit = canEdit;
		this.fields = fields;
	}

	/**
	 * Shows the fields, each with its value when values has one; either may be null.
	 */
	public void initView(List<OrderFieldMeta> fields, Map<String, String> values) {
		LinearLayout root = (LinearLayout) activity.findViewById(R.id.lay_buyer);
		// The fields are kept even when the form hides. getUnfinishedFields then still checks
		// their required ones, which have no input and so count as blank.
		this.fields = fields;
		root.removeAllViews();
		inputs.clear();
		if (!needBuyer || fields == null || fields.isEmpty()) {
			root.setVisibility(View.GONE);
			return;
		}
		root.setVisibility(View.VISIBLE);
		for (OrderFieldMeta field : fields) {
			View row = activity.getLayoutInflater().inflate(R.layout.order_buyer_field, root, false);
			((TextView) row.findViewById(R.id.text_field_title)).setText(field.getRequired() == 1 ? field.getTitle()
					+ " *" : field.getTitle());
			EditText input = (EditText) row.findViewById(R.id.edit_field_value);
			// With no values, or none for this field, the input starts empty.
			input.setText(values == null ? null : values.get(field.getName()));
			// Read-only forms still show the values but cannot be changed.
			input.setEnabled(canEdit);
			inputs.put(field.getName(), input);
			root.addView(row);
		}
	}

	/**
	 * The names of the required fields left blank.
	 */
	public Set<String> getUnfinishedFields() {
		Set<String> unfinished = new LinkedHashSet<String>();
		if (fields != null) {
			for (OrderFieldMeta field : fields) {
				// A required field without an input gives null here, which counts as blank.
				if (field.getRequired() == 1 && StringUtils.isBlank(text(field.getName()))) {
					unfinished.add(field.getName());
				}
			}
		}
		return unfinished;
	}

	/**
	 * True when the mobile field is blank or absent, or holds a mobile number (11 digits from 1).
	 */
	public boolean checkIsMobileNumber() {
		String mobile = text(MOBILE_FIELD);
		// Surrounding spaces are trimmed first. 11 digits starting with 1 pass; 10 digits, or a
		// leading 0, fail.
		return StringUtils.isBlank(mobile) || mobile.trim().matches("1\\d{10}");
	}

	/**
	 * What the buyer gave, by field name.
	 */
	public TreeMap<String, String> getUserInput() {
		// The TreeMap orders entries by field name, not by form order.
		TreeMap<String, String> input = new TreeMap<String, String>();
		for (String name : inputs.keySet()) {
			input.put(name, text(name));
		}
		return input;
	}

	private String text(String name) {
		EditText input = inputs.get(name);
		return input == null ? null : input.getText().toString();
	}
}
