/*
 * Shows the order types fetched from the server. A tap opens the order editor or hands the type id
 * to VersionChecker. onCreate reads an optional clip id from the launching intent, attaches an
 * empty OrderTypeAdapter, then starts OrderAsyncTask.getTypes. The fetch callback toggles the
 * header progress view and swaps the fetched items into the adapter. Each row's ViewHolder reads
 * the activity's orderClipId field at click time to choose which OrderDetailEditActivity.start
 * overload to call.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.utils.VersionChecker;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择订单类型
 */
public class OrderPublishActivity extends FrameActivity {

    /**
     * Launches without the clip extra, so orderClipId stays null and a chosen type opens the
     * editor through the overload that takes no clip id.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OrderPublishActivity.class);
        context.startActivity(intent);
    }

    /**
     * A non-blank clipId is read back in onCreate and passed on to OrderDetailEditActivity when
     * type 1 or 2 is chosen.
     */
    public static void start(Context context, String clipId) {
        Intent intent = new Intent(context, OrderPublishActivity.class);
        intent.putExtra(OrderClipId, clipId);
        context.startActivity(intent);
    }

    /**
     * Extra key written by start(Context, String) and read in onCreate; both sides must use this
     * key for the clip id to arrive.
     */
    static final String OrderClipId = "orderClipId";

    /**
     * Null or blank when launched through start(Context). Row click handlers read it, and onCreate
     * sets it before the adapter is built, so it is already in place when any row can be tapped.
     */
    String orderClipId;

    /**
     * Header back button handler; closes the screen without launching anything.
     */
    public void btnActionHeaderLeft(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_order);
        super.initSlidingMenu(false);

        this.orderClipId = getIntent().getStringExtra(OrderClipId);

        ListView lstOrder = (ListView) findViewById(R.id.list_type);
        // Starts with an empty list, so getCount returns 0 and no rows are drawn until the fetch
        // callback calls setList.
        final OrderTypeAdapter adapter = new OrderTypeAdapter(new ArrayList(0), getLayoutInflater(), getActivity());
        lstOrder.setAdapter(adapter);

        ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplicationContext()).getZhiyueModel();
        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(zhiyueModel);
        orderAsyncTask.getTypes(new OrderAsyncTask.GetTypesCallback() {
            @Override
            public void onBegin() {
                // Shown while the fetch runs; handle hides it again whatever the outcome.
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception ex, OrderTypeMetas types) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // Three outcomes: an exception shows its message, a null or empty result shows a
                // generic failure notice, and only a non-empty result reaches the adapter. On
                // either failure the list stays empty.
                if (ex != null) {
                    notice("获取分类失败:" + ex.getMessage());
                } else {
                    if (types == null || types.size() == 0) {
                        notice("获取分类失败");
                    } else {
                        adapter.setList(types.getItems());
                    }
                }
            }
        });

    }

    /**
     * One row per OrderTypeMeta in the backing list, with no extra header or footer rows.
     */
    class OrderTypeAdapter extends BaseAdapter {
        private List typeList;
        private LayoutInflater layoutInflater;
        private Activity context;

        /**
         * Replaces the backing list reference rather than copying it, then redraws the list.
         */
        public void setList(List list) {
            typeList = list;
            notifyDataSetChanged();
        }

        public List getList() {
            return typeList;
        }

        public OrderTypeAdapter(List typeList, LayoutInflater layoutInflater, Activity activity) {
            this.typeList = typeList;
            this.layoutInflater = layoutInflater;
            this.context = activity;
        }

        @Override
        public int getCount() {
            return typeList.size();
        }

        @Override
        public Object getItem(int position) {
            return typeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across setList calls.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderTypeMeta orderTypeMeta = (OrderTypeMeta) getItem(position);

            // Clears image children of a recycled row before it is reused.
            ImageWorker.recycleImageViewChilds(convertView);
            // A recycled view without a ViewHolder tag is replaced by a freshly inflated row, so
            // the cast below always finds a holder.
            if (convertView == null || convertView.getTag() == null) {
                convertView = createView();
            }

            OrderTypeAdapter.ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.setData(orderTypeMeta);
            return convertView;
        }

        private View createView() {
            View item = layoutInflater.inflate(R.layout.link_item, null);
            ViewHolder viewHolder = new ViewHolder(item);
            item.setTag(viewHolder);
            return item;
        }

        class ViewHolder {
            View view;
            TextView text_type_name;

            public ViewHolder(View view) {
                this.view = view;
                text_type_name = (TextView) view.findViewById(R.id.text_type_name);
            }

            /**
             * Called on every getView, so the click listener is replaced each time and a recycled
             * row always acts on the item it currently shows.
             */
            public void setData(final OrderTypeMeta orderTypeMeta) {
                text_type_name.setText(orderTypeMeta.getName());
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Example: if the screen was launched with clip "abc", tapping type "2"
                        // opens the editor with "abc" passed along, while tapping type "5" calls
                        // VersionChecker.checkOrderType with "5" and the clip id is not used.
                        // Types "1" and "2" take the same path in both branches.
                        if (StringUtils.isNotBlank(orderClipId)) {
                            if (orderTypeMeta.getId().equals("1")) {
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), orderClipId, 0);
                            } else if (orderTypeMeta.getId().equals("2")) {
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), orderClipId, 0);
                            } else {
                                VersionChecker.checkOrderType(getActivity(), orderTypeMeta.getId());
                            }
                        } else {
                            if (orderTypeMeta.getId().equals("1")) {
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), 0);
                            } else if (orderTypeMeta.getId().equals("2")) {
                                OrderDetailEditActivity.start(getActivity(), null, orderTypeMeta.getId(), orderTypeMeta.getName(), 0);
                            } else {
                                VersionChecker.checkOrderType(getActivity(), orderTypeMeta.getId());
                            }

                        }

                    }
                });
            }

        }
    }
}
