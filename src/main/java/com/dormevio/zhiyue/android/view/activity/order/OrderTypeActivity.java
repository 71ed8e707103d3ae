/*
 * Shows the list of order categories. The adapter starts empty, a getTypes request runs at
 * creation with the header spinner shown, and on success its items replace the adapter's list. An
 * error or an empty result leaves the list empty and shows a failure notice, with the exception
 * message appended when there is one. Taps on a category are handled by OrderTypeAdapter.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;

/**
 * 订单分类列表
 *
 */
public class OrderTypeActivity extends FrameActivity {


    /**
     * Starts the screen without extras, and nothing is returned to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, OrderTypeActivity.class);
        context.startActivity(intent);
    }

    public void btnActionHeaderLeft(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vip_order_type_list);
        super.initSlidingMenu(false);
        ((TextView) findViewById(R.id.text_header_title)).setText(R.string.order_type_header_title);

        ListView typeList = ((ListView) findViewById(R.id.list_type));
        // An empty list keeps getCount valid before the request completes.
        final OrderTypeAdapter typeAdapter = new OrderTypeAdapter(new ArrayList<OrderTypeMeta>(0), (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE), getActivity());
        typeList.setAdapter(typeAdapter);

        OrderAsyncTask orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
        orderAsyncTask.getTypes(new OrderAsyncTask.GetTypesCallback() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception ex, OrderTypeMetas types) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // Null and empty results are both treated as failures, so the user sees a notice
                // instead of a silent blank list.
                if (ex != null) {
                    notice(getString(R.string.action_fail) + ex.getMessage());
                } else if (types == null || types.size() == 0) {
                    notice(R.string.action_fail);
                } else {
                    typeAdapter.setList(types.getItems());
                }
            }
        });
    }

}
