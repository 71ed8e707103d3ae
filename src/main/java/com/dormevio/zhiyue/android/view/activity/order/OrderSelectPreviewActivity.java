/*
 * Shows one order's details and returns its item id to the caller when the select button is
 * pressed. onCreate looks the order up in the local defined-order list manager, using the type id
 * and item id read from the intent by OrderPreviewActivityFactory. On a miss it shows an empty
 * view and fetches the order through OrderAsyncTask. Either path ends in setData, which fills the
 * OrderPreviewViewController and wires the button that sets the result.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * 选择我的订单模板
 */
public class OrderSelectPreviewActivity extends FrameActivity {

    /**
     * Key of the chosen item id in the result intent.
     */
    public static final String ITEM_ID = "ITEM_ID";
    /**
     * Set either from the local lookup or, after a miss, from the fetched order.
     */
    OrderItemMeta meta;
    OrderPreviewViewController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_preview);

        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        controller = new OrderPreviewViewController(getActivity(), ((ZhiyueApplication) getApplication())
                .createScopedImageFetcher(), true, false, true, false, false, false, false, 0);

        ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();

        meta = zhiyueModel.getOrderManagers().getOrderDefinedListManager().findOrderItem(OrderPreviewActivityFactory.getOrderTypeId(getIntent()), OrderPreviewActivityFactory.getOrderItemId(getIntent()));

        // Until setData runs no button listener exists, so leaving by back gives the caller the
        // default RESULT_CANCELED.
        if (meta == null) {
            controller.initEmptyView();
            loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));
        } else {
            setData(controller, meta);
        }
    }

    public void btnActionHeaderLeft(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controller's views after the activity's own teardown.
        controller.recycleView();
    }

    private void loadMeta(final OrderPreviewViewController controller, String id) {

        ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);

        orderAsyncTask.getOrderInfo(id, new OrderAsyncTask.OrderItemCallback() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception ex, OrderItemMeta item) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // Only a non-null item with no exception is displayed. A null item without an
                // exception shows the plain network-failure notice, and an exception adds its
                // message to that notice.
                if (ex == null && item != null) {
                    meta = item;
                    setData(controller, meta);
                } else if (ex == null) {
                    notice(getString(R.string.error_network_connection_fail));
                } else {
                    notice(getString(R.string.error_network_connection_fail) + ":" + ex.getMessage());
                }
            }
        });
    }

    private void setData(final OrderPreviewViewController controller, final OrderItemMeta meta) {
        // The order's clip name is what the preview shows as the type title.
        String typeTitle = meta.getClipName();
        controller.initView(meta.getTitle(), meta.getMemo(), meta.getCreateTime(), meta.getUpdateTime(), typeTitle, meta.getOwnerUserId(), meta.getOwnerName(), meta.getOwnerUserName(), meta.getOwnerTel(), meta.getOwnerAddress(), meta.getOwnerMemo(), meta.getFields(), null, meta.getOpenTime(), meta.getCloseTime(), meta.getPics(), meta.canMessage());
        controller.initImageView(meta.getImageId());

        ((Button) findViewById(R.id.btn_delete)).setText(R.string.tougao_order_delete);
        findViewById(R.id.btn_confirm).setVisibility(View.GONE);
        findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);

        // Returns RESULT_OK with the item id under ITEM_ID and closes. The id comes from the meta
        // passed to setData, which both callers also store in the field.
        findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(ITEM_ID, meta.getItemId());
                getActivity().setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
