/*
 * Manages an editable list of order items attached to a form. The insert button opens the
 * type-selection screen, and each row shows its title with created and modified times. Tapping a
 * row opens a preview, and sliding it reveals a delete button. The items field and the rows in
 * order_list are kept in step: setItems rebuilds all rows, removal rebuilds from a filtered copy,
 * and a new selection appends to both. The host must forward onActivityResult here, with the two
 * request codes given at construction telling selection results from preview results.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.utils.MoveShowViewAnimation;
import com.dormevio.zhiyue.android.view.activity.utils.MoveShowViewAnimation.ClickCallback;

import java.util.ArrayList;
import java.util.List;

public class OrderInsertView {
    ZhiyueModel zhiyueModel;
    Activity activity;
    List<OrderItemMeta> items;
    View root;
    int selectRequestCode;
    int previewRequestCode;
    LayoutInflater layoutInflater;

    public OrderInsertView(View root, LayoutInflater inflater, final Activity activity, ZhiyueModel zhiyueModel,
            int selectRequestCode, int previewRequestCode) {
        this.activity = activity;
        this.zhiyueModel = zhiyueModel;
        this.selectRequestCode = selectRequestCode;
        this.previewRequestCode = previewRequestCode;
        // Starts empty so getItems and appends in onActivityResult work before any setItems call.
        this.items = new ArrayList<OrderItemMeta>(0);
        this.root = root;
        root.findViewById(R.id.order_insert).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderTypeSelectActivity.startForResult(activity, OrderInsertView.this.selectRequestCode);
            }
        });
        this.layoutInflater = inflater;
    }

    public void setItems(List<OrderItemMeta> orderItemMetas) {
        // The list is stored by reference, so later appends in onActivityResult go into the same
        // list the caller passed.
        items = orderItemMetas;
        ((LinearLayout) root.findViewById(R.id.order_list)).removeAllViews();
        for (final OrderItemMeta item : orderItemMetas) {
            addViewItem(item);
        }
    }

    private void removeItem(OrderItemMeta itemToDel) {
        removeItem(itemToDel.getItemId());
    }

    /**
     * Keeps every item whose id differs, so all items sharing that id are dropped. The filtered
     * copy then replaces the list and every row is inflated again.
     */
    private void removeItem(String itemId) {
        List<OrderItemMeta> items = new ArrayList<OrderItemMeta>();
        for (OrderItemMeta item : this.items) {
            if (!item.getItemId().equals(itemId))
                items.add(item);
        }
        setItems(items);
    }

    private void addViewItem(final OrderItemMeta item) {
        View itemView = layoutInflater.inflate(R.layout.order_insert_item, null);
        ((TextView) itemView.findViewById(R.id.text_order_name)).setText(item.getTitle());
        ((TextView) itemView.findViewById(R.id.text_create_time)).setText(String.format(
                activity.getString(R.string.order_created_time), DateUtils.format(item.getCreateTime())));
        ((TextView) itemView.findViewById(R.id.text_modify_time)).setText(String.format(
                activity.getString(R.string.order_modified_time), DateUtils.format(item.getUpdateTime())));
        itemView.findViewById(R.id.btn_task_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(item);
            }
        });
        initTouchController(item, itemView);
        ((LinearLayout) root.findViewById(R.id.order_list)).addView(itemView);
    }

    /**
     * Each row gets its own slide controller. A touch the controller consumes returns true so the
     * row handles it no further. Its click callback opens the preview for this item with
     * previewRequestCode, whose result comes back through onActivityResult.
     */
    private void initTouchController(final OrderItemMeta item, final View itemView) {
        final MoveShowViewAnimation slideController = new MoveShowViewAnimation(150, R.anim.move_left_75,
                R.anim.move_left_75_back, R.anim.scale_item_show, R.anim.scale_item_gone,
                itemView.findViewById(R.id.btn_task_delete), itemView.findViewById(R.id.move_area),
                new ClickCallback() {
                    @Override
                    public void onClick(View v) {
                        // 进入详细页面
                        OrderPreviewActivityFactory.startForTougao(OrderInsertView.this.activity, item.getType(),
                                item.getItemId(), OrderInsertView.this.previewRequestCode);

                    }
                });
        itemView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Button btn_delete = (Button) v.findViewById(R.id.btn_task_delete);
                LinearLayout move_lay = (LinearLayout) v.findViewById(R.id.move_area);

                if (slideController.onTouch(v, event, btn_delete, move_lay)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Results other than RESULT_OK are ignored. A preview result removes the item whose id came
     * back. A selection result looks the item up by type and id in the defined-list manager and
     * appends it to both the list and the rows, so picking the same item twice shows it twice.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == previewRequestCode) {
                String id = data.getStringExtra(OrderSelectPreviewActivity.ITEM_ID);
                removeItem(id);
            } else if (requestCode == selectRequestCode) {
                String type = data.getStringExtra(OrderTypeSelectActivity.ITEM_TYPE);
                String id = data.getStringExtra(OrderSelectActivity.ITEM_ID);
                OrderItemMeta item = zhiyueModel.getOrderManagers().getOrderDefinedListManager()
                        .findOrderItem(type, id);
                if (item != null) {
                    items.add(item);
                    addViewItem(item);
                }
            }
        }
    }

    /**
     * Returns the live list, so callers see and can change the same instance this view uses.
     */
    public List<OrderItemMeta> getItems() {
        return items;
    }
}
