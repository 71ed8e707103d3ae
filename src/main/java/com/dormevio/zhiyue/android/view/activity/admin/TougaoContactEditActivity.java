/*
 * Lets the user edit the contact attached to a post, and is started for a result. The needContact
 * flag in the start intent decides whether the remove button shows. onCreate fetches the stored
 * contact through ContactTask and fills the three fields. Saving requires a name and a phone,
 * stores them on the server, and returns RESULT_OK with needContact true plus the trimmed values.
 * Remove returns RESULT_OK with needContact false. Back closes the screen without setting a
 * result. The static getters read these extras from the result intent.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.Contact;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;

/**
 * The contact a post carries: the user's stored contact (name, address, phone) to edit; saving
 * stores it on the server and gives it back to the post; when the post already has it, a button
 * takes it off.
 */
public class TougaoContactEditActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	/**
	 * These keys serve both the start intent and the result intent.
	 */
	static final String NEED_CONTACT = "needContact";
	static final String NAME = "name";
	static final String ADDRESS = "address";
	static final String TEL = "tel";

	ContactTask contactTask;

	public static void start(Activity activity, int requestCode) {
		// This overload starts without a contact on the post, so the remove button stays hidden.
		start(activity, false, requestCode);
	}

	public static void start(Activity activity, boolean needContact, int requestCode) {
		activity.startActivityForResult(
				new Intent(activity, TougaoContactEditActivity.class).putExtra(NEED_CONTACT, needContact),
				requestCode);
	}

	public static boolean getNeedContactForResult(Intent data) {
		// A result without the flag reads as false.
		return data.getBooleanExtra(NEED_CONTACT, false);
	}

	public static String getContactNameForResult(Intent data) {
		return data.getStringExtra(NAME);
	}

	public static String getContactAddressForResult(Intent data) {
		return data.getStringExtra(ADDRESS);
	}

	public static String getContactTelForResult(Intent data) {
		return data.getStringExtra(TEL);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tougao_contact_edit);
		contactTask = new ContactTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		View remove = findViewById(R.id.btn_contact_remove);
		// The remove button is shown only when the post already carries a contact.
		remove.setVisibility(getIntent().getBooleanExtra(NEED_CONTACT, false) ? View.VISIBLE : View.GONE);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(NEED_CONTACT, false));
				finish();
			}
		});
		contactTask.getContact(new ContactTask.Callback() {
			@Override
			public void handle(Exception e, Contact contact) {
				// A failed fetch gives a null contact, and then the fields stay as the layout left
				// them; the exception is not shown.
				if (contact != null) {
					text(R.id.contact_name).setText(contact.getName());
					text(R.id.contact_address).setText(contact.getAddress());
					text(R.id.contact_tel).setText(contact.getPhone());
				}
			}
		});
	}

	private TextView text(int id) {
		return (TextView) findViewById(id);
	}

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View header) {
		// Values are trimmed before checking, so a name of only spaces counts as blank. The
		// address may be left empty.
		final String name = text(R.id.contact_name).getText().toString().trim();
		final String address = text(R.id.contact_address).getText().toString().trim();
		final String tel = text(R.id.contact_tel).getText().toString().trim();
		if (StringUtils.isBlank(name) || StringUtils.isBlank(tel)) {
			notice("请填写联系人和电话");
			return;
		}
		contactTask.updateContact(name, address, tel, new ContactTask.Callback() {
			@Override
			public void handle(Exception e, Contact contact) {
				// A null contact from the update counts as a failure. The screen stays open so the
				// user can save again.
				if (contact == null) {
					notice("保存失败");
					return;
				}
				// The result carries the values as typed and trimmed, not the contact the server
				// returned.
				setResult(RESULT_OK, new Intent().putExtra(NEED_CONTACT, true).putExtra(NAME, name)
						.putExtra(ADDRESS, address).putExtra(TEL, tel));
				finish();
			}
		});
	}
}
