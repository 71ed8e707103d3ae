/*
 * Lists the existing orders of one type so the user can pick one and return its item id to the
 * caller. startForResult passes the type id and title. onCreate shows the title, attaches an
 * OrderListAdapter, and hands the list view, progress view and type id to OrderListLoader, whose
 * callback replaces the adapter's data. Tapping an order stores its id and calls finish, which
 * turns that id into the activity result. Once the loader reports no more data, the last row
 * becomes a button that opens OrderDetailEditActivity to create an order of this type, and an OK
 * result for REQUEST_CREATE reloads the list.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择现有的订单中的某个
 */
public class OrderSelectActivity extends FrameActivity {

    /**
     * Extra keys for the order type id and for the title shown in the header.
     */
    public static final String TYPE_ID = "TYPE_ID", TYPE_TITLE = "TYPE_TITLE";

    /**
     * Request code checked in onActivityResult; an OK result for it triggers a reload of the list.
     */
    static final int REQUEST_CREATE = 0;

    public static void startForResult(Activity context, String typeId, String typeName, int requestCode) {
        Intent intent = new Intent(context, OrderSelectActivity.class);
        intent.putExtra(TYPE_ID, typeId);
        intent.putExtra(TYPE_TITLE, typeName);
        context.startActivityForResult(intent, requestCode);
    }

    String orderTypeId;
    String orderTypeName;
    OrderListLoader orderListLoader;

    /**
     * Stays null until a row is tapped; finish reads it to choose between a cancel result and an
     * OK result.
     */
    String itemId = null;
    /**
     * Key of the chosen item id in the result intent.
     */
    public static final String ITEM_ID = "ITEM_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_order_list);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        this.orderTypeId = getIntent().getStringExtra(TYPE_ID);
        this.orderTypeName = getIntent().getStringExtra(TYPE_TITLE);


        LoadMoreListView listOrder = (LoadMoreListView) findViewById(R.id.list_order);
        TextView textTitle = (TextView) findViewById(R.id.text_header_title);
        textTitle.setText(orderTypeName);

        // Built with hasMore true, so no create button appears before the loader delivers its
        // first data.
        final OrderListAdapter adapter = new OrderListAdapter(new ArrayList<OrderItemMeta>(0), true, getLayoutInflater());
        listOrder.setAdapter(adapter);

        ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();


        // The loader reports through this callback. onNewData passes the whole list so far, and
        // the adapter replaces its data instead of appending.
        orderListLoader = new OrderListLoader(zhiyueModel, listOrder, findViewById(R.id.header_progress), orderTypeId, new OrderListLoader.Callback() {
            @Override
            public void onNewData(OrderItemMetas newList, boolean hasMore) {
                adapter.setList(newList.getItems(), hasMore);
            }

            @Override
            public void onFail(String message) {
                notice("获取订单失败:" + message);
            }
        });
    }

    public void btnActionHeaderLeft(View v) {
        finish();
    }

    @Override
    public void finish() {

        // Both the back button and a row tap end here, so the caller always gets a result. It is
        // RESULT_CANCELED with no data when nothing was picked. Otherwise it is RESULT_OK with the
        // item id under ITEM_ID, plus a confirmation notice.
        if (itemId == null) {
            getActivity().setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra(ITEM_ID, itemId);
            getActivity().setResult(RESULT_OK, intent);
            notice(getString(R.string.order_select_success));
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CREATE:
                if (resultCode == RESULT_OK) {
                    // Passes false to reload; what that flag changes is decided inside
                    // OrderListLoader.
                    orderListLoader.reload(false);
                }
                break;
        }
    }

    /**
     * Row count depends on hasMore. While more data may follow, only the orders are shown. After
     * the last data arrives, one create-button row is added at the end.
     */
    public class OrderListAdapter extends BaseAdapter {
        private List orderList;
        private boolean hasMore;
        private LayoutInflater layoutInflater;

        /**
         * Adds to the current list object in place, so a list handed earlier to setList or the
         * constructor is itself modified.
         */
        public void append(List appendList, boolean hasMore) {
            orderList.addAll(appendList);
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }

        public void setList(List list, boolean hasMore) {
            orderList = list;
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }

        public List getList() {
            return orderList;
        }

        public OrderListAdapter(List orderList, boolean hasMore, LayoutInflater layoutInflater) {
            this.orderList = orderList;
            this.hasMore = hasMore;
            this.layoutInflater = layoutInflater;
        } 

        @Override
        public int getCount() {
            // Example: with 3 orders and hasMore true there are 3 rows; with hasMore false there
            // are 4, and position 3 is the create button.
            if (hasMore) {
                return orderList.size();
            } else {
                return orderList.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            // Always returns null; getView reads orderList directly instead, because the button row
            // has no item behind it.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (hasMore == false && position >= orderList.size()) {//没有更多数据时，末尾显示新建按钮
                // The button row is inflated fresh on every call and carries no tag. If it later
                // comes back as convertView, the tag check below replaces it rather than casting a
                // missing holder.
                return createButtonView();
            } else {
                final OrderItemMeta orderItemMeta = (OrderItemMeta) orderList.get(position);
                ImageWorker.recycleImageViewChilds(convertView);
                if (convertView == null || convertView.getTag() == null) {
                    convertView = createView();
                }

                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                viewHolder.setData(orderItemMeta);
                return convertView;
            }
        }

        private View createButtonView() {
            View item = layoutInflater.inflate(R.layout.order_list_button_item, null);
            item.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens the editor for a new order of this screen's
                                            // type, using the overload without a clip id.
                                            OrderDetailEditActivity.start(getActivity(), null, orderTypeId, orderTypeName, 0);
                                        }
                                    }
            );
            return item;
        }

        private View createView() {
            View item = layoutInflater.inflate(R.layout.vip_order_list_item, null);
            // The arrow is hidden once when a row is created; rows are only created here, so
            // reused rows keep it hidden.
            item.findViewById(R.id.image_type_arrow_right).setVisibility(View.GONE);
            ViewHolder viewHolder = new ViewHolder(item);
            item.setTag(viewHolder);
            return item;
        }

        class ViewHolder {
            View view;
            TextView text_order_name, text_modify_time, text_create_time;

            public ViewHolder(View view) {
                this.view = view;
                text_order_name = (TextView) view.findViewById(R.id.text_order_name);
                text_create_time = (TextView) view.findViewById(R.id.text_create_time);
                text_modify_time = (TextView) view.findViewById(R.id.text_modify_time);
            }

            public void setData(final OrderItemMeta orderItemMeta) {
                text_order_name.setText(orderItemMeta.getTitle());

                // The creation time is always shown, filled into the order_created_time format
                // string.
                text_create_time.setText(String.format(getActivity().getString(R.string.order_created_time), DateUtils.format(orderItemMeta.getCreateTime())));

                // An update time of 0 counts as never modified and shows a fixed string instead of
                // a formatted date.
                if (0 != orderItemMeta.getUpdateTime()) {
                    text_modify_time.setText(String.format(getActivity().getString(R.string.order_modified_time), DateUtils.format(orderItemMeta.getUpdateTime())));
                } else {
                    text_modify_time.setText(getActivity().getString(R.string.order_do_not_modify_time));
                }

                // Rebound on every setData, so a recycled row selects the item it currently
                // displays.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        itemId = orderItemMeta.getItemId();
                        finish();
                    }
                });
            }

        }
    }


}
