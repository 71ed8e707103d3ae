/*
 * Wraps the user manager's contact load and contact update in one background task each, choosing
 * between them by whether phone is null. The contact, or the caught exception, reaches the
 * optional callback on the main thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads or stores the current user's contact (name, address, phone) in the background; the
 * callback may be null.
 */
public class ContactTask {

	public interface Callback {
		void handle(Exception e, Contact contact);
	}

	final ZhiyueModel zhiyueModel;

	public ContactTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void getContact(Callback callback) {
		// Passing null for all three fields makes run take the load branch.
		run(null, null, null, callback);
	}

	public void updateContact(String name, String address, String phone, Callback callback) {
		run(name, address, phone, callback);
	}

	/**
	 * Updates when a phone is given, else loads.
	 */
	private void run(final String name, final String address, final String phone, final Callback callback) {
		new AsyncTask<Void, Void, Contact>() {
			Exception exception;

			@Override
			protected Contact doInBackground(Void... params) {
				try {
					// The branch turns on phone alone, so updateContact(name, address, null, cb)
					// only reads the contact and updates nothing.
					return phone == null ? zhiyueModel.getUserManager().contactGet()
							: zhiyueModel.getUserManager().contactUpdate(name, address, phone);
				} catch (Exception e) {
					// On failure, contact is null and exception is set.
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(Contact contact) {
				if (callback != null) {
					callback.handle(exception, contact);
				}
			}
		}.execute();
	}
}
