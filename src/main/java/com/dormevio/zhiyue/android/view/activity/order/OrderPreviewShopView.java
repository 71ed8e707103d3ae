/*
 * Binds the shop part of an order preview onto views that already exist in the host activity's
 * layout, finding each one by id through the activity. The host constructs it and then calls
 * initView to fill the text, the message and call buttons and up to four picture tiles. It can
 * also call initLike to set up a like/liked toggle, and initImageView to load the shop icon.
 * Chatting, liking and unliking need a logged-in user; otherwise a login activity is started with
 * a stored request code, and the host must forward onActivityResult so the action runs after
 * login. isLiked is the state shared by doInit, doLike and undoLike, and the host can read it
 * through getIsLiked.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.manager.OrderStatusManager.Status;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker.ImageQuery;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker.ImageQuery.Callback;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivityController;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask.ActionCallback;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask.StatusCallback;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.PagerImagesDialog;

import java.util.List;

public class OrderPreviewShopView {

    Activity activity;
    ProgressBar progressBar;
    ZhiyueScopedImageFetcher imageFetcher;
    boolean canMessage;
    boolean canCall;
    /**
     * The three request codes are passed to VipLoginActivity.startForResult and matched again in
     * onActivityResult. The like and unlike codes are set by initLike; the chatting code is set by
     * the constructor.
     */
    int requestCodeLoginForLike;
    int requestCodeLoginForUnLike;
    int requestCodeLoginForChatting;
    /**
     * Stays false until initLike runs. This means onActivityResult only compares against the like
     * and unlike codes, which default to 0, once they have really been set.
     */
    Boolean canLike = false;
    /**
     * Decides which of lay_like and lay_liked is visible; doLike and undoLike flip it only after
     * the server reports success.
     */
    boolean isLiked;
    String orderItemId;
    /**
     * Kept from initView because doChatting reads these fields rather than parameters, both from
     * the click handler and after a login result.
     */
    String shopLinkManId;
    String shopLinkManNickName;

    /**
     * canMessage and canCall are host-level switches; initView combines them with the per-shop
     * data to decide whether the message and call buttons respond to taps.
     */
    public OrderPreviewShopView(Activity activity,
            ZhiyueScopedImageFetcher imageFetcher, boolean canMessage,
            boolean canCall, int requestCodeLoginForChatting) {
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.canMessage = canMessage;
        this.canCall = canCall;
        this.requestCodeLoginForChatting = requestCodeLoginForChatting;
    }

    /**
     * Whether the nickname and message button are visible follows shopLinkManCanMessage. Whether
     * the button responds follows canMessage plus a non-blank shopLinkManId, so the button can be
     * visible yet inert.
     */
    public void initView(String shopName, String shopHoursBegin,
            String shopHoursEnd, String shopDesc, String shopAddress,
            String shopLinkMan, String shopLinkManId,
            String shopLinkManNickName, final String shopPhone,
            final List<ImageDraftImpl> pics, boolean shopLinkManCanMessage) {
        // Stored before any click listener is attached, since the listener ends up in doChatting,
        // which reads these fields.
        this.shopLinkManId = shopLinkManId;
        this.shopLinkManNickName = shopLinkManNickName;

        ((TextView) activity.findViewById(R.id.text_shop_name))
                .setText(shopName);
        ((TextView) activity.findViewById(R.id.text_shop_hours_begin))
                .setText(shopHoursBegin);
        ((TextView) activity.findViewById(R.id.text_shop_hours_end))
                .setText(shopHoursEnd);
        ((TextView) activity.findViewById(R.id.text_shop_desc))
                .setText(shopDesc);
        ((TextView) activity.findViewById(R.id.text_shop_address))
                .setText(shopAddress);
        ((TextView) activity.findViewById(R.id.text_shop_linkman))
                .setText(shopLinkMan);
        ((TextView) activity.findViewById(R.id.text_shop_linkman_nick_name))
                .setText(String.format(activity.getString(R.string.shop_linkman_nick_name_format), shopLinkManNickName));
        ((TextView) activity.findViewById(R.id.text_shop_phone))
                .setText(shopPhone);

        // INVISIBLE rather than GONE keeps the space these views take in the layout.
        if (!shopLinkManCanMessage) {
            activity.findViewById(R.id.text_shop_linkman_nick_name)
                    .setVisibility(View.INVISIBLE);
            activity.findViewById(R.id.btn_send_message)
                    .setVisibility(View.INVISIBLE);
        } else {
            activity.findViewById(R.id.text_shop_linkman_nick_name)
                    .setVisibility(View.VISIBLE);
            activity.findViewById(R.id.btn_send_message)
                    .setVisibility(View.VISIBLE);
        }

        // This check is separate from the visibility check above. A shop whose link man can
        // message, shown by a host with canMessage false, shows the button but gives it no action.
        if (canMessage
                && StringUtils.isNotBlank(shopLinkManId)) {
            activity.findViewById(R.id.btn_send_message)
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The user is looked up at click time, not in initView, so a login
                            // that happened after the view was built is taken into account.
                            User user = ((ZhiyueApplication) activity
                                    .getApplication()).getZhiyueModel().getUser();
                            if (user == null || user.isAnonymous()) {
                                // 显示可配置的登录提示
                                CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(), activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login), activity.getString(R.string.btn_login),
                                        new CuttDialog.ConfirmCallback() {

                                            @Override
                                            public void onClick(View v) {
                                                // The login result comes back through
                                                // onActivityResult with requestCodeLoginForChatting,
                                                // and a successful login then calls doChatting.
                                                VipLoginActivity.startForResult(activity, requestCodeLoginForChatting);
                                            }

                                        });
                            } else {
                                doChatting();
                            }
                        }
                    });
        } else {
            // Only clickability changes here; the button keeps the visibility chosen above.
            activity.findViewById(R.id.btn_send_message)
                    .setClickable(false);
        }
        // There are three cases. With calling allowed and a phone number, the button is visible
        // and dials. With a number but calling not allowed, it is visible but not clickable. With
        // no number, it is invisible.
        if (canCall
                && StringUtils.isNotBlank(shopPhone)) {
            activity.findViewById(R.id.btn_call)
                    .setVisibility(View.VISIBLE);
            activity.findViewById(R.id.btn_call)
                    .setClickable(true);
            activity.findViewById(R.id.btn_call)
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The number is prefixed with the tel: scheme so
                            // ViewUtils.startTelephone receives a telephone URI string.
                            ViewUtils.startTelephone(activity, "tel:"
                                    + shopPhone);
                        }
                    });
        } else if (StringUtils.isNotBlank(shopPhone)) {
            activity.findViewById(R.id.btn_call)
                    .setVisibility(View.VISIBLE);
            activity.findViewById(R.id.btn_call)
                    .setClickable(false);
        } else {
            activity.findViewById(R.id.btn_call)
                    .setVisibility(View.INVISIBLE);
        }

        // Pictures are set up last, after the text and buttons, in every call.
        initShopPics(pics);
    }

    /**
     * A null or empty list leaves the picture section as the layout defined it. Otherwise the
     * count label shows the full list size, at most four tiles are filled, and a more button opens
     * the pager at the first picture when there are over four. For example, 6 pictures give the
     * label 6, tiles for indices 0 to 3, and a visible more button.
     */
    private void initShopPics(final List<ImageDraftImpl> pics) {
        if (pics != null && pics.size() != 0) {
            activity.findViewById(R.id.lay_hop_pics).setVisibility(
                    View.VISIBLE);
            ((TextView) activity.findViewById(R.id.lay_hop_pics).findViewById(
                    R.id.pic_count)).setText(String.format(activity.getString(R.string.shop_pics_with_num), "" + pics.size()));
            if (pics.size() > 4) {
                activity.findViewById(R.id.btn_more).setVisibility(
                        View.VISIBLE);
                activity.findViewById(R.id.btn_more).setOnClickListener(
                        new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), pics, 0);
                            }
                        });
            }
            // With 3 pictures, showCount is 3: tiles 1 to 3 are filled and the fourth tile is not
            // touched, so it keeps its layout visibility.
            int showCount = Math.min(pics.size(), 4);

            // The first tile is always filled here because the list is known to be non-empty.
            showImage(activity.findViewById(R.id.shop_pics_inc1), 0, pics.get(0), pics);

            if (showCount > 1) {
                showImage(activity.findViewById(R.id.shop_pics_inc2), 1, pics.get(1), pics);
            }
            if (showCount > 2) {
                showImage(activity.findViewById(R.id.shop_pics_inc3), 2, pics.get(2), pics);
            }
            if (showCount > 3) {
                showImage(activity.findViewById(R.id.shop_pics_inc4), 3, pics.get(3), pics);
            }

        }
    }

    /**
     * Sizes the tile, makes it visible, opens the pager at this picture's index on tap, and
     * requests a square bitmap of the tile's height. Local drafts and remote paths go to different
     * fetcher methods but use the same size and callback.
     */
    private void showImage(final View viewRoot, final int index, final ImageDraftImpl imageDraft, final List<ImageDraftImpl> pics) {
        int screenWidth = ((ZhiyueApplication) activity.getApplication()).getDisplayMetrics().widthPixels;
        SystemManagers systemManager = ((ZhiyueApplication) activity.getApplication()).getSystemManager();
        // Integer arithmetic multiplies before dividing. For a 1080-pixel-wide screen, 1080 * 2 /
        // 9 = 240, minus the nav_split_padding_y dimension.
        final int picHeight = screenWidth * 2 / 9 - systemManager.getDimensionPixelSize(R.dimen.nav_split_padding_y);
        viewRoot.getLayoutParams().height = picHeight;
        viewRoot.setVisibility(View.VISIBLE);
        viewRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PagerImagesDialog.createDialog(activity, activity.getLayoutInflater(), pics, index);
            }
        });

        // Each included tile has its own shop_pics1 child, so the lookup is scoped to viewRoot
        // rather than to the activity.
        ImageView imageView = (ImageView) viewRoot.findViewById(R.id.shop_pics1);

        if (imageDraft.isLocal()) {
            imageFetcher.loadLocalImage(imageDraft.getPath(), picHeight,
                    picHeight, imageView,
                    new Callback() {

                        @Override
                        public void handle(ImageQuery query,
                                Bitmap bitmap) {
                            // The tile's progress bar is hidden only when a bitmap arrived; on a
                            // null bitmap it stays visible.
                            if (bitmap != null)
                                viewRoot.findViewById(R.id.progress_bar)
                                        .setVisibility(View.GONE);
                        }
                    });
        } else {
            imageFetcher.loadImage(imageDraft.getPath(), picHeight,
                    picHeight, imageView,
                    new Callback() {

                        @Override
                        public void handle(ImageQuery query,
                                Bitmap bitmap) {
                            if (bitmap != null)
                                viewRoot.findViewById(R.id.progress_bar)
                                        .setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Stores the like context and sets canLike, then decides isLiked. Coming from the liked list
     * means liked, with no request. An anonymous user means not liked. Otherwise the status is
     * fetched from the server. doInit runs only in the first two cases or after a successful
     * fetch, so a failed fetch leaves the toggle without listeners.
     */
    public void initLike(final String orderItemId,
            final Boolean isFromLikedList, final ProgressBar progressBar,
            int requestCodeLoginForLike, int requestCodeLoginForUnLike) {
        this.orderItemId = orderItemId;
        this.progressBar = progressBar;
        this.requestCodeLoginForLike = requestCodeLoginForLike;
        this.requestCodeLoginForUnLike = requestCodeLoginForUnLike;
        this.canLike = true;

        User user = ((ZhiyueApplication) activity.getApplication())
                .getZhiyueModel().getUser();
        // isFromLikedList is a Boolean that is unboxed here, so it must not be null.
        if (isFromLikedList) {
            isLiked = true;
            doInit();
        } 
        else if (user == null || user.isAnonymous()) {
            isLiked = false;
            doInit();
        } 
        else {
            OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
                    ((ZhiyueApplication) activity.getApplicationContext())
                            .getZhiyueModel());
            orderAsyncTask.getStatus(orderItemId,
                    new StatusCallback() {

                        @Override
                        public void onBegin() {
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void handle(Exception e, Status status) {
                            progressBar.setVisibility(View.GONE);
                            // Success needs both no exception and a non-null status. A null status
                            // without an exception falls through to the generic failure notice.
                            if (e == null && status != null) {
                                isLiked = status.isLiked();
                                doInit();
                            } else if (e != null) {
                                Notice.notice(
                                        activity,
                                        activity.getString(R.string.shop_get_status_failed)
                                                + ":" + e.getMessage());
                            } else {
                                Notice.notice(
                                        activity,
                                        R.string.shop_get_status_failed);
                            }
                        }
                    });
        }
    }

    /**
     * Attaches listeners to both the like and the liked layouts, and each listener checks for a
     * login at click time. It then shows exactly one of the two according to isLiked.
     */
    private void doInit() {
        activity.findViewById(R.id.lay_like)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
						User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();

						if ( user == null || user.isAnonymous() ) {
							// 显示可配置的登录提示
							CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
									activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login), activity.getString(R.string.btn_login),
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View v) {
											// After login, onActivityResult matches
											// requestCodeLoginForLike and calls doLike.
											VipLoginActivity.startForResult(activity, requestCodeLoginForLike);
										}

									});
						} else {
							doLike();
						}
					}
                });

        activity.findViewById(R.id.lay_liked)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
						User user = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel().getUser();

						if ( user == null || user.isAnonymous() ) {
							// 显示可配置的登录提示
							CuttDialog.createConfirmDialog(activity, activity.getLayoutInflater(),
									activity.getString(R.string.ask_login), activity.getString(R.string.action_ask_login), activity.getString(R.string.btn_login),
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View v) {
											// After login, onActivityResult matches
											// requestCodeLoginForUnLike and calls undoLike.
											VipLoginActivity.startForResult(activity, requestCodeLoginForUnLike);
										}

									});
						} else {
							undoLike();
						}
					}
                });

        // Only one of the pair is visible at a time, which keeps the toggle consistent with
        // isLiked.
        if (isLiked) {
            activity.findViewById(R.id.lay_like)
                    .setVisibility(View.GONE);
            activity.findViewById(R.id.lay_liked)
                    .setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.lay_liked)
                    .setVisibility(View.GONE);
            activity.findViewById(R.id.lay_like)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * onBegin makes lay_like unclickable, so repeated taps cannot send more requests while one is
     * running. On success, isLiked becomes true, the status manager is updated, and the layouts
     * swap. On failure, lay_like becomes clickable again and a notice is shown.
     */
    private void doLike() {
        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
                ((ZhiyueApplication) activity.getApplicationContext())
                        .getZhiyueModel());
        orderAsyncTask.likeOrder(orderItemId,
                new ActionCallback() {

                    @Override
                    public void onBegin() {
                        activity.findViewById(R.id.lay_like)
                                .setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                        Notice.notice(activity,
                                R.string.shop_like_doing);
                    }

                    @Override
                    public void handle(Exception e, ActionMessage message) {
                        progressBar.setVisibility(View.GONE);
                        // Only a response code of 0 counts as success. Any other code, or a null
                        // message, is treated like an error but shows the generic failure text.
                        if (e == null
                                && message != null
                                && message.getCode() == 0) {
                            // isLiked is changed first, so the value written to the order status
                            // manager below is true.
                            isLiked = true;

                            ((ZhiyueApplication) activity
                                    .getApplicationContext())
                                    .getZhiyueModel()
                                    .getOrderManagers()
                                    .getOrderStatusManager()
                                    .set(orderItemId, isLiked);

                            activity.findViewById(R.id.lay_like)
                                    .setVisibility(View.GONE);
                            // lay_like is re-enabled even though it is now hidden, so it works
                            // again once undoLike shows it.
                            activity.findViewById(R.id.lay_like)
                                    .setClickable(true);
                            activity.findViewById(R.id.lay_liked)
                                    .setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.lay_liked)
                                    .setClickable(true);
                        } else {
                            activity.findViewById(R.id.lay_like)
                                    .setClickable(true);
                            if (e != null) {
                                Notice.notice(
                                        activity,
                                        activity.getString(R.string.shop_like_failed)
                                                + ":" + e.getMessage());
                            } else {
                                Notice.notice(
                                        activity,
                                        R.string.shop_like_failed);
                            }
                        }
                    }
                });
    }

    /**
     * Mirrors doLike for lay_liked. It blocks lay_liked while the request runs, and on code 0 it
     * sets isLiked to false, records that in the status manager and shows lay_like again.
     */
    private void undoLike() {
        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
                ((ZhiyueApplication) activity.getApplicationContext())
                        .getZhiyueModel());
        orderAsyncTask.unlikeOrder(orderItemId,
                new ActionCallback() {

                    @Override
                    public void onBegin() {
                        activity
                                .findViewById(R.id.lay_liked)
                                .setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                        Notice.notice(activity,
                                R.string.shop_unlike_doing);
                    }

                    @Override
                    public void handle(Exception e, ActionMessage message) {
                        progressBar.setVisibility(View.GONE);
                        if (e == null
                                && message != null
                                && message.getCode() == 0) {
                            // Set before the status manager call so the stored value is false.
                            isLiked = false;

                            ((ZhiyueApplication) activity
                                    .getApplicationContext())
                                    .getZhiyueModel()
                                    .getOrderManagers()
                                    .getOrderStatusManager()
                                    .set(orderItemId, isLiked);

                            activity
                                    .findViewById(R.id.lay_liked)
                                    .setVisibility(View.GONE);
                            activity
                                    .findViewById(R.id.lay_liked)
                                    .setClickable(true);
                            activity
                                    .findViewById(R.id.lay_like)
                                    .setVisibility(View.VISIBLE);
                            activity
                                    .findViewById(R.id.lay_like)
                                    .setClickable(true);
                        } else {
                            // On failure, only lay_liked is re-enabled; the visible layouts stay
                            // as they were, matching the unchanged isLiked.
                            activity
                                    .findViewById(R.id.lay_liked)
                                    .setClickable(true);
                            if (e != null) {
                                Notice.notice(
                                        activity,
                                        activity.getString(R.string.shop_undo_like_failed)
                                                + ":" + e.getMessage());
                            } else {
                                Notice.notice(
                                        activity,
                                        R.string.shop_undo_like_failed);
                            }
                        }
                    }
                });
    }

    /**
     * Passes the two places this class loads bitmaps into, the shop icon and the picture section,
     * to ImageWorker.recycleImageViewChilds.
     */
    public void recycleView() {
        ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.image_shop_icon));
        ImageWorker.recycleImageViewChilds(activity.findViewById(R.id.lay_hop_pics));
    }

    /**
     * A blank id loads nothing and leaves the icon's progress bar as it was. Otherwise a remote
     * square image the size of the avatar dimension is loaded, cropped by
     * ImageResizer.getCroppedBitmap and shown.
     */
    public void initImageView(String imageId) {
        if (StringUtils.isBlank(imageId)) {
            return;
        } else {
            ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
            SystemManagers systemManager = application.getSystemManager();

            final int picHeight = systemManager.getDimensionPixelSize(R.dimen.article_user_avatar_size);

            final ImageView imageView = (ImageView) activity.findViewById(R.id.image_shop_icon);

            imageFetcher.loadImage(imageId,
                    picHeight, picHeight, imageView,
                    new Callback() {

                        @Override
                        public void handle(ImageQuery query,
                                Bitmap bitmap) {
                            if (bitmap != null) {
                                // getCroppedBitmap can return null; the uncropped bitmap is then
                                // shown instead.
                                Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
                                if (framedPhoto != null) {
                                    imageView.setImageBitmap(framedPhoto);
                                    // The source bitmap is recycled only after the cropped copy
                                    // has been set, because only the copy is on screen. In the
                                    // else branch the source is the displayed bitmap and must stay
                                    // alive.
                                    bitmap.recycle();
                                } else {
                                    imageView.setImageBitmap(bitmap);
                                }

                                activity
                                        .findViewById(R.id.shop_icon_progress_bar)
                                        .setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Only local drafts are loaded. A null draft, a blank path, or a non-local draft returns
     * without touching the icon. Loading, cropping and recycling follow the string overload.
     */
    public void initImageView(ImageDraftImpl imageDraft) {
        if (imageDraft == null) {
            return;
        } else if (!StringUtils.isBlank(imageDraft.getPath())) {
            // A draft with a remote path falls through this check and loads nothing.
            if (imageDraft.isLocal()) {
                ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
                SystemManagers systemManager = application.getSystemManager();

                final int picHeight = systemManager.getDimensionPixelSize(R.dimen.article_user_avatar_size);

                final ImageView imageView = (ImageView) activity.findViewById(R.id.image_shop_icon);

                imageFetcher.loadLocalImage(imageDraft.getPath(),
                        picHeight, picHeight, imageView,
                        new Callback() {

                            @Override
                            public void handle(ImageQuery query,
                                    Bitmap bitmap) {
                                if (bitmap != null) {
                                    Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
                                    if (framedPhoto != null) {
                                        imageView.setImageBitmap(framedPhoto);
                                        bitmap.recycle();
                                    } else {
                                        imageView.setImageBitmap(bitmap);
                                    }

                                    activity
                                            .findViewById(R.id.shop_icon_progress_bar)
                                            .setVisibility(View.GONE);
                                }
                            }
                        });
            }
        } else {
            return;
        }
    }

    /**
     * The chatting code is checked first. The like and unlike codes are checked only once initLike
     * has set canLike. Each branch also needs RESULT_CODE_LOGIN, so a cancelled login resumes
     * nothing. If the chatting and like codes were equal, a login result would start chatting and
     * never reach doLike.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeLoginForChatting && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
            doChatting();
        } else if (canLike) {
            if (requestCode == requestCodeLoginForLike && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
                doLike();
            } else if (requestCode == requestCodeLoginForUnLike && resultCode == VipLoginActivityController.RESULT_CODE_LOGIN) {
                undoLike();
            }
        }
    }

    public boolean getIsLiked() {
        return isLiked;
    }

    /**
     * getUser() is used without a null check, so this is reached only from the message click
     * handler after its non-anonymous check, or after a successful login result.
     */
    private void doChatting() {
        // 判断聊天对象是否是用户自己
        ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
        final String userId = application.getZhiyueModel().getUser().getId();

        // Chatting with oneself is refused with a notice before any chat screen is started.
        if (StringUtils.equals(userId, shopLinkManId)) {
            Notice.notice(activity, R.string.error_dont_send_to_self);
            return;
        }

        // Both the link man's id and nickname are needed. If either is blank, nothing happens and
        // no notice is shown.
        if (!StringUtils.isBlank(shopLinkManId) && !StringUtils.isBlank(shopLinkManNickName)) {
            ChattingActivityFactory.startChatting(activity, shopLinkManNickName, shopLinkManId);
        }
    }

}
