/*
 * Backs a list view of shop entries, each showing a title, memo, opening and closing times, a call
 * button and an icon loaded through the scoped image fetcher. Every incoming list passes through
 * addListData, which drops nulls and unsupported types, whether it arrives through the
 * constructor, setList or append. hasMore is stored next to the items for the paging caller to
 * read back. In the liked list, rows slide left to reveal a delete button that confirms, unlikes
 * the item asynchronously and removes the row on success. In other lists, tapping the icon or the
 * info area opens the order preview.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.MoveShowViewAnimation;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderShopAdapter extends BaseAdapter
{
	/**
	 * Set by the constructor, setList and append, and only read back through isHasMore; the
	 * adapter itself never loads pages.
	 */
	private boolean                hasMore     = true;
	
	/**
	 * Starts empty so append works before any setList, and holds only items that passed
	 * addListData's filter.
	 */
	private List<OrderItemMeta>	   shopList	   = new ArrayList<OrderItemMeta>(0);
	private LayoutInflater 	       layoutInflater;
	
	private Activity 			   activity;
	private ZhiyueScopedImageFetcher imageFetcher;
	private String				   orderTypeId;
	/**
	 * Fixed in the constructor; it switches rows between slide-to-delete with a liked preview on
	 * tap and plain preview click listeners.
	 */
	private boolean				   isLikedList = false;
	/**
	 * May be null, hence the checks; it is shown while an unlike request runs and hidden when it
	 * finishes.
	 */
	private ProgressBar			   progressBar;
	/**
	 * Passed to startForLiked so the host's onActivityResult can tell returns from a liked shop
	 * preview.
	 */
	private int 				   requestCodeForShowShop;
	
	/**
	 * Adds the filtered page to the end without checking for items already present, then
	 * refreshes.
	 */
	public void append(List<OrderItemMeta> result, boolean hasMore) {
		addListData(result);
		this.hasMore = hasMore;
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the list with a fresh one instead of clearing it, so a list returned earlier by
	 * getList keeps its old contents.
	 */
	public void setList(List<OrderItemMeta> list, boolean hasMore) {
		shopList = new ArrayList<OrderItemMeta>(0);
		addListData(list);
		this.hasMore = hasMore;
		notifyDataSetChanged();
	}
	
	/**
	 * Example: an input of three items where one is null and one has an unsupported type adds a
	 * single row. The list itself must not be null, since the for-each reads it directly.
	 */
	private void addListData(List<OrderItemMeta> list) {
		for (OrderItemMeta itemMeta : list) {
			if (itemMeta != null && OrderTypeMeta.isSupportedType(itemMeta.getType())) {	// 过滤不支持的类型
				shopList.add(itemMeta);
			}
		}
	}
	
	public void clear() {
		shopList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list, so any changes the caller makes show after the next
	 * notifyDataSetChanged.
	 */
	public List<OrderItemMeta> getList() {
		return shopList;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	/**
	 * The inflater, activity and image fetcher are used on every bind; only the progress bar may
	 * be null.
	 */
	public OrderShopAdapter(List<OrderItemMeta> list, boolean isLikedList, boolean hasMore, LayoutInflater layoutInflater, Activity activity,ZhiyueScopedImageFetcher imageFetcher, ProgressBar progressBar, int requestCodeForShowShop) {
		addListData(list);
		this.hasMore = hasMore;
		this.layoutInflater = layoutInflater;
		this.activity = activity;
		this.imageFetcher = imageFetcher;
		this.isLikedList = isLikedList;
		this.progressBar = progressBar;
		this.requestCodeForShowShop = requestCodeForShowShop;
	}

	@Override
	public int getCount() {
		return shopList.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {        
        final OrderItemMeta orderItemMeta = shopList.get(i);
        
        // reuse the view when it already carries a holder
        if (convertView == null || (convertView.getTag()) == null) {
            convertView = createView();
        }
        
        // Every view made by createView carries a ViewHolder tag, so the cast holds for recycled
        // rows too.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.setData(orderItemMeta);

		// 点赞列表增加左划变为删除的功能
        final View finalView = convertView;
        // The touch controller and delete listener are attached again on each bind so that a
        // recycled row acts on the item it now shows, not the one it showed before.
        if (isLikedList) {
	        initTouchController(orderItemMeta, convertView);
	        convertView.findViewById(R.id.btn_delete).setOnClickListener(
	        		new View.OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				CuttDialog.createDeleteDialog(activity, layoutInflater, activity.getString(R.string.shop_liked_delete), activity.getString(R.string.shop_liked_delete_confirm), new CuttDialog.ConfirmCallback() {
	        					@Override
	        					public void onClick(View v) {
									// Runs only after the user confirms the dialog.
									OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel());                                             
					                orderAsyncTask.unlikeOrder(orderItemMeta.getItemId(), new OrderAsyncTask.ActionCallback() {
					                    @Override
					                    public void onBegin() {
					                    	// Disabling the button stops a second unlike for the
					                    	// same row while the request is pending.
					                    	finalView.findViewById(R.id.btn_delete).setClickable(false);
					                    	if (progressBar != null)
					                    		progressBar.setVisibility(View.VISIBLE);
					                    }
					                    @Override
					                    public void handle(Exception ex, ActionMessage actionMessage) {
					                    	if (progressBar != null)
					                    		progressBar.setVisibility(View.GONE);
					                    	// Success needs no exception, a returned message and
					                    	// code 0. Anything else re-enables the button and
					                    	// shows the exception text when there is one.
					                    	if (ex == null && actionMessage != null && actionMessage.getCode() == 0) {
												// Removes the captured item rather than position i,
												// because earlier removals may have shifted
												// positions since the row was bound.
												shopList.remove(orderItemMeta);
												OrderShopAdapter.this.notifyDataSetChanged();
					                    	} else {
					                    		finalView.findViewById(R.id.btn_delete).setClickable(true);
					                    		if (ex != null)
					                        		Notice.notice(activity, activity.getString(R.string.shop_undo_like_failed) + ":" + ex.getMessage());
					                    		else
					                    			Notice.notice(activity, R.string.shop_undo_like_failed);
					                    	}
					                    }
					                });
	        					}
	        				});
	        			}
	        		}
	        );
        }        
        
        return convertView;          
	}
	
    /**
     * Builds a new slide controller on every bind and replaces the row's touch listener. The
     * controller's click callback opens the liked preview with requestCodeForShowShop, and each
     * touch is handed over with the row's delete button and sliding area.
     */
    private void initTouchController(final OrderItemMeta orderItemMeta, View view) {

    	final MoveShowViewAnimation slideController = new MoveShowViewAnimation(150, R.anim.move_left_75, R.anim.move_left_75_back, R.anim.scale_item_show, R.anim.scale_item_gone, 
				  view.findViewById(R.id.btn_delete), view.findViewById(R.id.move_area), 
				  new MoveShowViewAnimation.ClickCallback() {
					  @Override
					  public void onClick(View view) {
						  OrderPreviewActivityFactory.startForLiked(activity, orderItemMeta, requestCodeForShowShop);
					  }
				  });
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button btn_delete = ((Button)v.findViewById(R.id.btn_delete));
				RelativeLayout layout = ((RelativeLayout)v.findViewById(R.id.move_area));
				return slideController.onTouch(v, event, btn_delete, layout);
			}
		});
    }
    
    /**
     * Inflates without a parent and tags the view with its holder, which getView relies on when it
     * reuses rows.
     */
    private View createView() {
		View view = layoutInflater.inflate(R.layout.shop_list_item, null);
		ViewHolder viewHolder = new ViewHolder(view);
		view.setTag(viewHolder);
		return view;
	}
	
	/**
	 * Caches the row's child views so each bind avoids repeated lookups.
	 */
	class ViewHolder {
		View           view;
		ImageView      image_shop_icon;
		ProgressBar	   shop_icon_progress_bar;
		TextView 	   text_shop_name;
		TextView 	   text_shop_desc;
		TextView 	   text_shop_hours_begin;
		TextView 	   text_shop_hours_end;
		View     	   btn_call;
		FrameLayout	   lay_shop_icon;
		LinearLayout   lay_shop_info;

		public ViewHolder(View view) {
			this.view              = view;
			this.image_shop_icon   = (ImageView) view.findViewById(R.id.image_shop_icon);
			this.shop_icon_progress_bar = (ProgressBar) view.findViewById(R.id.shop_icon_progress_bar);
			this.btn_call          = view.findViewById(R.id.btn_call);
			this.text_shop_name    = (TextView)  view.findViewById(R.id.text_shop_name);
			this.text_shop_desc    = (TextView)  view.findViewById(R.id.text_shop_desc);
			this.text_shop_hours_begin  = (TextView)  view.findViewById(R.id.text_shop_hours_begin);
			this.text_shop_hours_end    = (TextView)  view.findViewById(R.id.text_shop_hours_end);
			this.lay_shop_info     = (LinearLayout)view.findViewById(R.id.lay_shop_info);
			this.lay_shop_icon     = (FrameLayout) view.findViewById(R.id.lay_shop_icon);
		}

		/**
		 * A null item leaves the row's old contents in place, though addListData already keeps
		 * nulls out.
		 */
		public void setData(final OrderItemMeta orderItemMeta) {
			if (orderItemMeta != null) {
				text_shop_name.setText(orderItemMeta.getTitle());
				text_shop_desc.setText(orderItemMeta.getMemo());
				text_shop_hours_begin.setText(orderItemMeta.getOpenTime());
				text_shop_hours_end.setText(orderItemMeta.getCloseTime());
				// In the liked list the slide controller's click callback handles taps instead, so
				// these listeners are only attached in other lists.
				if (!isLikedList) {
					lay_shop_icon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							OrderPreviewActivityFactory.start(activity,
									orderItemMeta);
						}
					});

					lay_shop_info.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							OrderPreviewActivityFactory.start(activity,
									orderItemMeta);
						}
					});
				}
				// INVISIBLE rather than GONE keeps the button's space, so rows line up whether or
				// not a phone number exists.
				if (StringUtils.isNotBlank(orderItemMeta.getOwnerTel())) {
					btn_call.setVisibility(View.VISIBLE);
					btn_call.setClickable(true);
					btn_call.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewUtils.startTelephone(activity, "tel:" + orderItemMeta.getOwnerTel());
						}
					});
				} else {
					btn_call.setVisibility(View.INVISIBLE);
				}

				// set default image
				shop_icon_progress_bar.setVisibility(View.VISIBLE);
				// Clearing the old bitmap and showing the placeholder first stops a recycled row
				// from showing the previous shop's icon while the new one loads.
				ImageWorker.recycleImageViewChilds(image_shop_icon);
				image_shop_icon.setImageResource(R.drawable.default_avatar_v1);
				if (StringUtils.isNotBlank(orderItemMeta.getImageId())) {
					// Asks for a square icon, with both sides set to the avatar dimension in
					// pixels.
					int picHeight = ((ZhiyueApplication) activity.getApplication())
							.getSystemManager().getDimensionPixelSize(
									R.dimen.article_user_avatar_size);
					imageFetcher.loadImage(orderItemMeta.getImageId(),
							picHeight, picHeight, image_shop_icon,
							new ImageWorker.ImageQuery.Callback() {

								@Override
								public void handle(ImageWorker.ImageQuery iq, Bitmap result) {
									if (result != null) {
										Bitmap framedPhoto = ImageResizer
												.getCroppedBitmap(result);
										if (framedPhoto != null) {
											image_shop_icon.setImageBitmap(framedPhoto);
											// The original is recycled only when cropping produced
											// a separate bitmap; otherwise the original is the one
											// on screen.
											result.recycle();
										} else {
											image_shop_icon.setImageBitmap(result);
										}
									}
									// The spinner hides once the load ends, leaving the
									// placeholder when no bitmap arrives.
									shop_icon_progress_bar.setVisibility(View.GONE);
								}

							});
				} else {
					// With no image id the placeholder stays and the spinner hides at once.
					shop_icon_progress_bar.setVisibility(View.GONE);
				}
			}
		}
	}
}
