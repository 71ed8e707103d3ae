/*
 * An Android screen for composing a contributed article with a title, body text, images, attached
 * orders, a location and contact details, posted to a chosen column. onCreate wires the views and
 * helpers, then fills the shared tougaoDraft from saved state or from the launching intent. Edits
 * stay in the views until updateDraft copies them into that draft. The right header button
 * validates the input and hands the draft to a DraftUploaderTask, which uploads images before
 * posting. Leaving through finish offers to save a draft, and onSaveInstanceState writes the draft
 * and images as JSON for loadFromSaved to read back.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.service.draft.DraftImageUploadHelper;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.service.draft.DraftTextHelper;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserLocationController;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.OrderInsertView;
import com.dormevio.zhiyue.android.view.ayncio.ContactTask;
import com.dormevio.zhiyue.android.view.ayncio.DraftUploaderTask;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

import org.apache.http.HttpException;

public class TougaoActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	/**
	 * Keys under which onSaveInstanceState stores JSON strings and loadFromSaved reads them back;
	 * both sides must use the same key.
	 */
	private static final String BOUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";
	private static final String BOUNDLE_ARTICLE_DRAFT = "article_draft";

	ZhiyueApplication zhiyueApplication;
	ZhiyueModel zhiyueModel;

	User user;
	MetaParser metaParser;
	UserLocationController locationController;

	/**
	 * Draft shared by every method here. It stays null if parsing fails, so each writer checks for
	 * null and silently skips it.
	 */
	TougaoDraft tougaoDraft;

	/** 达人内容的图片列表 **/
	LinearLayout imageList;
	/** 默认添加图片以及达人内容的文字的控件 */
	View adminAddImage;
	/** 选择图片控制器 */
	DraftImageController imageController;
	ClipSpinner clipSpinner;

	/**
	 * Request codes passed to DraftImageController and matched again in onActivityResult to route
	 * picture results back to it.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;

	/** 当前图片的最大允许宽度(可编辑) */
	int MAX_WIDTH;
	/** 当前图片的最大允许高度(可编辑) */
	int MAX_HEIGHT;

	AutoHideSoftInputEditView textInput;
	AutoHideSoftInputEditView titleInput;

	BadgeRefreshable badgeRefreshable;
	OrderInsertView orderInsertView;

	ImageView geoImageView;

	TextView postGeo;

	/**
	 * Further request codes; onActivityResult dispatches purely by value, so they must differ from
	 * the two picture codes.
	 */
	static final int INSERT_ORDER = 3;
	static final int VIEW_ORDER = 4;
	static final int EDIT_CONTACT = 5;

	/**
	 * Static helper for a login result: RESULT_CODE_LOGIN reopens this screen through the menu
	 * action, RESULT_CODE_UNLOGIN shows a notice, and any other code does nothing.
	 */
	public static void onBindSnsActivityResult(Context context, int resultCode,
			IMenuAction menuAction) {
		if (resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
			menuAction.gotoTougao();
		} else if (resultCode == VipLoginActivityController.RESULT_CODE_UNLOGIN) {
			Notice.notice(context, "必须登录才允许进入");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_new_v4);
		initSlidingMenu();
		// 不允许关闭menu
		menu.setTouchModeAbove(0);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		user = zhiyueModel.getUser();

		metaParser = new MetaParser(new JsonParser());

		geoImageView = (ImageView) findViewById(R.id.geoflag);
		postGeo = (TextView) findViewById(R.id.post_geo);
		MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
		// Integer division runs before the multiply, so a width of 1081 gives 1081/4 = 270, then
		// 270*3 = 810; the remainder is dropped.
		MAX_HEIGHT = MAX_WIDTH / 4 * 3;

		adminAddImage = findViewById(R.id.btn_add_img);
		textInput = (AutoHideSoftInputEditView) findViewById(R.id.post_content);
		titleInput = (AutoHideSoftInputEditView) findViewById(R.id.post_title);

		Spinner spinner = (Spinner) findViewById(R.id.post_clip);

		// The last column is stored per user id and read before the spinner is built, so it can be
		// preselected at setClipPos below.
		String lastPublishClip = ((ZhiyueApplication) getApplication())
				.getUserSettings().getLastPublishClip(
						zhiyueModel.getUser().getId());

		clipSpinner = new ClipSpinner(spinner, zhiyueModel.getAppClips(),
				new ClipSpinner.ClipCallback() {

					@Override
					public boolean filter(ClipMeta clip) {
						// Returns true when the clip has a sub type other than NO_SUB, has contrib
						// 0, or has contrib other than 1 on a non-normal type. For example, NO_SUB
						// with contrib 1 gives false whatever the type, and NO_SUB with contrib 2
						// on a normal type also gives false.
						return !ClipMeta.toSubType(clip.getSub()).equals(
								ClipMeta.SubType.NO_SUB)
								|| clip.getContrib() == 0
								|| (clip.getContrib() != 1 && clip.getType() != ClipMeta.ColumnType.normal
										.ordinal());
					}
				});
		clipSpinner.setAdapter(new ClipSpinAdapter(this,
				android.R.layout.simple_spinner_item, clipSpinner
						.getClipArray(), getLayoutInflater(), getResources(),
				spinner));

		// This selection can be replaced later by loadFromIntent, which runs afterwards and
		// selects the intent's clip when one is given.
		clipSpinner.setClipPos(lastPublishClip);

		View btnDraft = findViewById(R.id.btn_draft);

		// Registered for draft badge updates here and unregistered in onDestroy; the two calls
		// must stay paired.
		badgeRefreshable = initBadgeRefresher(btnDraft);
		zhiyueApplication.addBadgeUpdateRefreshable(badgeRefreshable,
				BadgeRequestFactory.Type.draft);

		btnDraft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DraftActivityFactory.start(TougaoActivity.this);
			}
		});

		imageList = (LinearLayout) findViewById(R.id.post_img_holder);

		// Must be built before loadFromSaved or loadFromIntent, because both call setImageInfos on
		// it.
		imageController = new DraftImageController(TougaoActivity.this,
				zhiyueApplication.getSystemManager(),
				zhiyueApplication.createScopedImageFetcher(), imageList,
				adminAddImage, TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG, false);

		// Saved state wins over the intent, so a recreated activity keeps the user's edits instead
		// of the original draft.
		if (savedInstanceState != null) {
			loadFromSaved(savedInstanceState);
		} else {
			loadFromIntent();
		}

		View addGeo = findViewById(R.id.geo_field);
		locationController = new UserLocationController(this,
				zhiyueApplication.getSystemManager(), newLocationReceiver);

		addGeo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts as a toggle keyed on the draft's location: blank starts GPS, set stops it.
				// With a null draft it always starts GPS.
				if (tougaoDraft == null || StringUtils.isBlank(tougaoDraft.getLoc())) {
					locationController.loadGps();
				} else {
					locationController.unloadGps();
				}
			}
		});

		// Runs after the draft is loaded so its text and title reach the inputs; GPS is then
		// started regardless of any stored location.
		reloadData();
		locationController.loadGps();

		// 初始化itemsinsert view
		orderInsertView = new OrderInsertView(
				findViewById(R.id.order_insert_root), getLayoutInflater(),
				getActivity(), zhiyueModel, INSERT_ORDER, VIEW_ORDER);
		if (tougaoDraft != null && tougaoDraft.getOrders() != null) {
			// preset items
			orderInsertView.setItems(tougaoDraft.getOrders());
		}

		// Hides the keyboard on each touch-down in the body and returns false, so the touch still
		// reaches the views beneath.
		findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ViewUtils.hideSoftInputMode(v, getApplicationContext(),
							true);
				}
				return false;
			}

		});

		// 联系方式
		initContactInfo(false, "", "", "");

	}

	/**
	 * Either 0 or 1, set only by initContactInfo and sent as the last argument of postArticle.
	 */
	int useContact = 0;// 默认不使用user的联系方式

	/**
	 * 初始化联系方式
	 * 
	 * @param needContact
	 *            是否需要联系方式
	 */
	private void initContactInfo(boolean needContact,
			final String contactItemName, final String contactItemAddress,
			final String contactItemTel) {
		if (!needContact) {// 如果不需要联系方式
			useContact = 0;// 默认不使用user的联系方式
			findViewById(R.id.text_insert_contact).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_contact).setVisibility(View.GONE);

			findViewById(R.id.text_insert_contact).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							TougaoContactEditActivity.start(getActivity(),
									EDIT_CONTACT);
						}
					});

			new ContactTask(zhiyueModel).getContact(null);
		} else {// 如果需要联系方式
			// The contact layout shows the returned name, address and phone; tapping it reopens
			// the editor with the extra true flag.
			useContact = 1;
			findViewById(R.id.text_insert_contact).setVisibility(View.GONE);
			findViewById(R.id.lay_contact).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.text_contact_name))
					.setText(contactItemName);

			((TextView) findViewById(R.id.text_contact_address))
					.setText(contactItemAddress);

			((TextView) findViewById(R.id.text_contact_tel))
					.setText(contactItemTel);

			findViewById(R.id.lay_contact).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							TougaoContactEditActivity.start(getActivity(),
									true, EDIT_CONTACT);
						}
					});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Shows the failed-draft count in a badge. Its margin is 1.5 times banner_btn_size, so 40 px
	 * gives 60, and the badge is hidden when the count is 0.
	 */
	private BadgeRefreshable initBadgeRefresher(View btnDraft) {
		int fail = zhiyueApplication.getDraftManager().getFailed();
		BadgeView badge = ViewUtils.makeBadge(getBaseContext(),
				(View) btnDraft.getParent(), ViewUtils.badgeNumberBuilder(fail));
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		int margin = getResources().getDimensionPixelSize(
				R.dimen.banner_btn_size);
		badge.setBadgeMargin((int) (margin * 1.5), 0);
		if (fail > 0) {
			badge.show();
		} else {
			badge.hide();
		}
		return new BadgeRefresher(badge);
	}

	/**
	 * Blank values are skipped, so a draft with an empty title leaves the title input untouched;
	 * images are reloaded only when a draft exists.
	 */
	private void reloadData() {
		// text:
		String text = null;
		String title = null;
		if (tougaoDraft != null) {
			text = tougaoDraft.getPostText();
			title = tougaoDraft.getTitle();
			imageController.reload();
		}

		if (StringUtils.isNotBlank(text)) {
			textInput.setText(text);
		}

		if (StringUtils.isNotBlank(title)) {
			titleInput.setText(title);
		}
	}

	@Override
	protected void onDestroy() {
		if (locationController != null) {
			locationController.destory();
		}
		zhiyueApplication.removeBadgeUpdateRefreshable(badgeRefreshable,
				BadgeRequestFactory.Type.draft);
		super.onDestroy();
	}

	/**
	 * Parse errors are swallowed: a bad draft string leaves tougaoDraft null, and a bad image
	 * string leaves the controller's images as they were.
	 */
	private void loadFromSaved(Bundle savedInstanceState) {
		String draftJson = savedInstanceState.getString(BOUNDLE_ARTICLE_DRAFT);
		if (StringUtils.isNotBlank(draftJson)) {
			try {
				tougaoDraft = metaParser.toTougaoDraft(draftJson);
			} catch (DataParserException e) {
			}
		}

		String imgInfo = savedInstanceState
				.getString(BOUNDLE_SELECTED_IMAGE_INFO);
		if (StringUtils.isNotBlank(imgInfo)) {
			try {
				imageController.setImageInfos(metaParser
						.toLocalImgInfos(imgInfo));
			} catch (DataParserException e) {
			}
		}

		// The intent's fixed clip stays locked when the activity is recreated.
		if (StringUtils.isNotBlank(PublishActivityFactory.getClipId(getIntent()))) {
			clipSpinner.setClickable(false);
		}
	}

	/**
	 * A non-blank clip id from the intent overrides the last used column and locks the spinner
	 * against changes.
	 */
	private void loadFromIntent() {
		Intent intent = getIntent();
		String draftJson = PublishActivityFactory.getJson(intent);
		try {
			// A draft that fails to parse leaves tougaoDraft null and the images unset; later
			// calls such as the location callback or an order result then skip the draft.
			tougaoDraft = metaParser.toTougaoDraft(draftJson);
			imageController.setImageInfos(tougaoDraft.getImages());
		} catch (DataParserException e) {
		}

		if (PublishActivityFactory.hasClipId(intent)) {
			String clipId = PublishActivityFactory.getClipId(intent);
			if (StringUtils.isNotBlank(clipId)) {
				clipSpinner.setClipPos(clipId);
				clipSpinner.setClickable(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The keyboard is hidden on every result before dispatch, including results this method
		// does not handle.
		ViewUtils.hideSoftInputMode(findViewById(R.id.body),
				getApplicationContext(), true);
		if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
			// Only a successful gallery pick clears the current images before the controller
			// processes the result; a camera result does not clear them.
			if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
				imageController.clearImages(true);
			}
			imageController.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == INSERT_ORDER || requestCode == VIEW_ORDER) {
			orderInsertView.onActivityResult(requestCode, resultCode, data);
			// Orders are copied into the draft only when it exists; the post itself reads them
			// from orderInsertView, so it is not affected either way.
			if (tougaoDraft != null) {
				tougaoDraft.setOrders(orderInsertView.getItems());
			}
		} else if (requestCode == EDIT_CONTACT) {// 联系方式
			// A result without data leaves the current contact state and useContact unchanged.
			if (data != null) {
				boolean needContact = TougaoContactEditActivity
						.getNeedContactForResult(data);
				String contactItemName = TougaoContactEditActivity
						.getContactNameForResult(data);
				String contactItemAddress = TougaoContactEditActivity
						.getContactAddressForResult(data);
				String contactItemTel = TougaoContactEditActivity
						.getContactTelForResult(data);
				initContactInfo(needContact, contactItemName,
						contactItemAddress, contactItemTel);
			}
		}
	}

	/**
	 * Created as a field initializer, so it already exists when onCreate passes it to
	 * UserLocationController.
	 */
	UserLocationController.NewLocationReceiver newLocationReceiver = new UserLocationController.NewLocationReceiver() {

		@Override
		public void onNewLocation(String position, boolean newer) {
			postGeo.setText(position);
			if (newer) {
				geoImageView.setImageResource(R.drawable.geoflag_active);
			} else {
				geoImageView.setImageResource(R.drawable.geoflag);
			}
		}

		@Override
		public void onGpsInfo(String info) {
			// The stored location is what the geo field's click listener checks to decide between
			// starting and stopping GPS.
			if (tougaoDraft != null) {
				tougaoDraft.setLoc(info);
			}
		}

	};

	@Override
	public void btnActionHeaderLeft(View header) {
		finish();
	}

	@Override
	public void finish() {
		// When trySave shows the save dialog it returns true, and closing is left to the dialog
		// buttons, which call super.finish directly.
		if (!trySave()) {
			super.finish();
		}
	}

	@Override
	public void btnActionHeaderRight0(View header) {
		// 先记住用户所选的栏目
		String clipId = clipSpinner.getClipId();
		if (StringUtils.isNotBlank(clipId)) {
			((ZhiyueApplication) getApplication()).getUserSettings()
					.setLastPublishClip(zhiyueModel.getUser().getId(), clipId);
		}

		// Null means validation failed and a notice was shown; the screen then stays open.
		final TougaoDraft draft = tryPost();
		if (draft != null) {
			// If the user is blocked, no upload starts, but the screen still closes through
			// super.finish, which skips the save prompt.
			if (!VenderLoader.checkBlocked(zhiyueModel.getUser(),
					TougaoActivity.this)) {
				DraftUploaderTask task = new DraftUploaderTask(zhiyueModel,
						draft, TougaoActivity.this,
						zhiyueApplication.getDraftManager(),
						(NotificationManager) getSystemService(
								Context.NOTIFICATION_SERVICE), false,
						zhiyueApplication.getSystemManager(),
						new DraftUploaderTask.Callback() {

							@Override
							public ActionMessage upload()
									throws HttpException, DataParserException {
								// A null message from uploadAndGenText lets posting go ahead: the
								// article body is the image text, then the typed text, then the
								// order HTML. Any non-null message is returned without posting.
								DraftImageUploadHelper helper = new DraftImageUploadHelper();
								ActionMessage message = helper
										.uploadAndGenText(zhiyueModel,
												draft.getImages());
								if (message == null) {

									String html = DraftTextHelper
											.genOrderText(orderInsertView
													.getItems());

									message = zhiyueModel.postArticle(
											helper.imageText
													+ draft.getPostText()
													+ html, helper.imageId,
											"0", draft.getTitle(), "",
											draft.getLoc(), draft.getTarget(),
											useContact);
								}
								return message;
							}

							@Override
							public void onPostExecute() {

							}
						});
				task.execute();
			}
			super.finish();
		}
	}

	/**
	 * Null-safe, and whitespace-only text counts as empty.
	 */
	private boolean textNotEmpty(AutoHideSoftInputEditView inputer) {
		return (inputer != null && inputer.getText() != null && StringUtils
				.isNotBlank(inputer.getText().toString()));
	}

	/**
	 * Any one of typed text, a title, an image or an order makes the screen count as having input.
	 */
	private boolean hasInput() {
		return textNotEmpty(textInput) || textNotEmpty(titleInput)
				|| (imageController.isEmpty() == false)
				|| orderInsertView.getItems().size() > 0;
	}

	/** 给用户决定是否保存草稿 */
	private boolean trySave() {
		// Without a draft, any input is dropped and the screen closes without a prompt; the menu
		// is closed first so the dialog is not behind it.
		if (hasInput() && tougaoDraft != null) {
			if (menu.isMenuShowing()) {
				menu.toggle();// 关闭menu
			}
			final DraftManager draftManager = zhiyueApplication
					.getDraftManager();
			// Copies the current view contents into the draft before the dialog captures it.
			final Draft draft = updateDraft();
			initSaveDraftDialog(draftManager, draft);
			return true;
		}
		return false;
	}

	private void initSaveDraftDialog(final DraftManager draftManager,
			final Draft draft) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.btn_save_draft)
				.setPositiveButton(R.string.btn_save,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								draftSave(draftManager, draft);
								TougaoActivity.super.finish();
								dialog.dismiss();
							}

						})
				.setNegativeButton(R.string.btn_delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TougaoActivity.super.finish();
								dialog.dismiss();
							}
						}).create();

		// Touching outside dismisses the dialog without either action, so the activity stays open.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	protected void draftSave(final DraftManager draftManager,
			final Draft draft) {
		// The draft is added on the UI thread, written out by flush in the background, and the
		// confirmation appears only after the flush.
		draftManager.addDraft(draft);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				draftManager.flush();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				Notice.notice(getActivity(), "草稿已保存");
			}

		}.execute();
	}

	/**
	 * Checks run in order and stop at the first failure: column, blank title, title over 50
	 * characters, body over 10000 characters, then no body and no images. A 51-character title
	 * fails; an empty body with one image passes.
	 */
	private boolean postContentValid() {
		if (StringUtils.isBlank(clipSpinner.getClipId())) {
			notice("未选择栏目");
			return false;
		}
		String title = titleInput.getText().toString();
		if (StringUtils.isBlank(title)) {
			notice("标题为空");
			return false;
		}
		if (title.length() > 50) {
			notice("标题长度不能大于50字");
			return false;
		}

		String content = textInput.getText().toString();
		if (content.length() > 10000) {
			notice("内容长度不能大于1万字");
			return false;
		}
		if (StringUtils.isBlank(content) && imageController.isEmpty()) {
			notice("内容为空");
			return false;
		}

		return true;
	}

	/**
	 * Returns null without reading anything into a draft when tougaoDraft is null.
	 */
	private TougaoDraft updateDraft() {
		String text = textInput.getText().toString();
		String title = titleInput.getText().toString();

		if (tougaoDraft != null) {
			tougaoDraft.setImages(imageController.getImageInfos());
			tougaoDraft.setPostText(text);
			tougaoDraft.setTitle(title);
			tougaoDraft.setTarget(clipSpinner.getClipId());
		}
		return tougaoDraft;
	}

	protected TougaoDraft tryPost() {
		if (postContentValid()) {
			return updateDraft();
		}
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// updateDraft runs first so the JSON reflects the views. If writing fails nothing is
		// stored, and the restored activity then starts with a null draft.
		updateDraft();
		try {
			String draftJson = JsonWriter.writeValue(tougaoDraft);
			String imgJson = JsonWriter.writeValue(imageController
					.getImageInfos());
			outState.putString(BOUNDLE_ARTICLE_DRAFT, draftJson);
			outState.putString(BOUNDLE_SELECTED_IMAGE_INFO, imgJson);
		} catch (JsonFormaterException e) {
		}
		super.onSaveInstanceState(outState);
	}

}
