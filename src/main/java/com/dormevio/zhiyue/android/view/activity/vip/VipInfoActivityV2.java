/*
 * Shows the signed-in user's avatar and name and lets both be changed. The name is edited in
 * VipInfoRenameActivity, which returns a result. The avatar goes through a picture dialog, then an
 * ImageCrop step, and then ChangeAvatarTask uploads the cropped bitmap. onActivityResult routes
 * these results by request code; a successful change updates the view and calls
 * application.onUserChanged, and a rename also updates the model's user.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.ChangeAvatarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VipInfoActivityV2 extends FrameActivity implements FrameActivity.FrameHeader1btn {
	public static void start(Context context) {
		Intent intent = new Intent(context, VipInfoActivityV2.class);
		context.startActivity(intent);
	}

	ZhiyueApplication application;
	ZhiyueModel zhiyueModel;

	ImageView avatarImageView;
	TextView userNameView;

	private static final int REQUEST_CODE_CHANGE_NAME = 1;

	PictureDialogController pictureDialogController;
	PictureDialogBuilder pictureDialogBuilder;

	/**
	 * Request codes 1, 6, 7 and 8 are all distinct, which lets onActivityResult tell the rename
	 * result, the two picture results and the crop result apart.
	 */
	private static final int TAKE_PICTURE_FLAG = 6;
	private static final int PEEK_PICTURE_FLAG = 7;
	private static final int REQUEST_CODE_CHANGE_AVATAR = 8;

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_info_v2);
		super.initSlidingMenu();

		application = (ZhiyueApplication) getApplicationContext();
		zhiyueModel = application.getZhiyueModel();

		loadAvatarAndName();
	}

	private void loadAvatarAndName() {
		final User user = zhiyueModel.getUser();

		// 高级选项默认不显示
		findViewById(R.id.profile_advanced).setVisibility(View.GONE);
		findViewById(R.id.profile_advanced_header).setVisibility(View.GONE);

		// 头像
		avatarImageView = (ImageView) this
				.findViewById(R.id.profile_info_avatar);
		ZhiyueScopedImageFetcher avatarFetcher = application
				.createScopedImageFetcher();
		userNameView = (TextView) this.findViewById(R.id.profile_info_username);

		avatarFetcher.loadImage(user.getAvatar(), avatarImageView.getWidth(),
				avatarImageView.getHeight(), avatarImageView);
		userNameView.setText(user.getName());

		// 用户名修改
		final View.OnClickListener changeNameOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is read from the model at click time, so after an earlier rename in
				// this session the rename screen starts from the new name.
				VipInfoRenameActivity.start(VipInfoActivityV2.this, zhiyueModel
						.getUser().getName(), REQUEST_CODE_CHANGE_NAME);
			}
		};

		findViewById(R.id.username_edit).setOnClickListener(
				changeNameOnClickListener);

		// 头像修改
		pictureDialogController = new PictureDialogController(this,
				application.getSystemManager(), TAKE_PICTURE_FLAG,
				PEEK_PICTURE_FLAG);
		// The controller is given codes 6 and 7, the same codes onActivityResult matches before
		// handing the result back to it to get the chosen images.
		pictureDialogBuilder = new PictureDialogBuilder(this,
				pictureDialogController);

		final View.OnClickListener changeAvatarOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pictureDialogBuilder.show(false, 1, new ArrayList(0));
			}
		};
		findViewById(R.id.useravatar_edit).setOnClickListener(
				changeAvatarOnClickListener);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch returns once its code matches, so at most one branch handles any result.
		if (requestCode == REQUEST_CODE_CHANGE_NAME) {
			if (resultCode == VipInfoRenameActivity.OK_RESULT) {
				// A missing Intent leaves the displayed name, the model and the application
				// untouched.
				if (null != data) {
					String newName = data
							.getStringExtra(VipInfoRenameActivity.NAME);
					userNameView.setText(newName);
					// Updating the model keeps the next rename click in step with the screen, and
					// the application is then notified.
					zhiyueModel.getUser().setName(newName);
					application.onUserChanged();
				}
			}
			return;
		}

		if (requestCode == TAKE_PICTURE_FLAG || requestCode == PEEK_PICTURE_FLAG) {
			if (resultCode == RESULT_OK) {
				List<ImageDraftImpl> imageInfos = pictureDialogController
						.onActivityResult(requestCode, resultCode, data);
				if (null != imageInfos) {
					// Each returned image starts its own crop with request code 8; a null entry
					// shows a failure notice instead.
					for (ImageDraftImpl imageInfo : imageInfos) {
						if (null != imageInfo) {
							String avatarAppUrl = imageInfo.getPath();
							ImageCrop.cropImageUri(this,
									Uri.fromFile(new File(avatarAppUrl)), 120,
									120, REQUEST_CODE_CHANGE_AVATAR);
						} else {
							notice("选择图片失败");
						}
					}
				}
			}
			return;
		}

		if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (null != extras) {
					// The cropped image is read as a Bitmap from the "data" extra; a missing
					// Intent or extras bundle shows the crop-failed notice and uploads nothing.
					Bitmap photo = extras.getParcelable("data");
					// The upload is given the app image directory from the system manager; the
					// callback alone decides what the user sees.
					new ChangeAvatarTask(zhiyueModel, photo, application
							.getSystemManager().getAppImageDir())
							.setCallback(
									new ChangeAvatarTask.ChangeAvatarCallback() {
										@Override
										public void handle(
												final Bitmap newBitmap,
												String errorMessage,
												final Exception e) {
											// An exception takes precedence over errorMessage: its
											// message is shown and the avatar stays as it was.
											if (e != null) {
												VipInfoActivityV2
														.this
														.notice("上传图片失败："
																+ e.getMessage());
											} else {
												// A non-blank errorMessage is shown as a failure
												// message; only a blank value counts as success.
												if (StringUtils
														.isNotBlank(errorMessage)) {
													VipInfoActivityV2.this
															.notice("上传图片失败："
																	+ errorMessage);
												} else {
													// Only on success does the view switch to the
													// returned bitmap and the application get notified.
													avatarImageView
															.setImageBitmap(newBitmap);
													application
															.onUserChanged();
													VipInfoActivityV2.this
															.notice("上传图片成功");
												}
											}
										}
									}).execute();
				} else {
					notice("截取图片失败");
				}
			} else {
				notice("截取图片失败");
			}

		}

	}
}
