/*
 * List of Vender copies built from a VoVendor collection, dropping QQ entries, and linked to the
 * owning User. getTarget and hasBinded consider only vendors that are bound and in the supported
 * set. getBindedId and getVendor look up single entries.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;

import java.util.ArrayList;
import java.util.Collection;

public class Vendors extends ArrayList<Vender> {

	User user;

	public Vendors(Collection<? extends VoVendor> coll, User u) {
		// Ids are compared ignoring case; each vendor id must be non-null.
		for (VoVendor vendor : coll) {
			// 去掉QQ
			if (!vendor.getId().equalsIgnoreCase(Vender.QQ_TAG))
				add(new Vender(vendor));
		}

		this.user = u;
	}

	/**
	 * Bound, supported ids each followed by a comma: bound "11" and "14" give "11,14,", and none
	 * gives "".
	 */
	public String getTarget() {
		StringBuilder sb = new StringBuilder();
		for (Vender v : Vendors.this) {
			if (v.isBinded()) {
				String id = v.getId();
				if (Vender.supportedVender(id)) {
					sb.append(id);
					sb.append(",");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Leaves user null until setUser is called.
	 */
	public Vendors(int capacity) {
		super(capacity);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Vender vender : this) {
			sb.append(vender.isBinded() ? "true" : "false");
			sb.append("\t");
			sb.append(vender.getId());
			sb.append("\t");
		}
		return sb.toString();
	}

	public boolean hasBinded() {
		boolean has = false;
		for (Vender vender : Vendors.this)
			if (vender.isBinded() && Vender.supportedVender(vender.getId())) {
				has = true;
				break;
			}
		return has;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Exact id match; null when no vendor has that id.
	 */
	public Vender getVendor(String vendorId) {
		for (Vender vender : this) {
			if (vender.getId().equals(vendorId))
				return vender;
		}
		return null;
	}

	/**
	 * First bound vendor in list order, whether or not its tag is supported; null if none.
	 */
	public String getBindedId() {
		for (Vender v : this)
			if (v.isBinded())
				return v.getId();
		return null;
	}

}
