/*
 * Lets the caller pick an order category and then an order within it, returning the choice as an
 * activity result. After getTypes loads the categories into an inner adapter, tapping a row stores
 * the category id in the type field and starts OrderSelectActivity for a result. When that returns
 * RESULT_OK, the id is added to its result intent under ITEM_TYPE and passed back to this screen's
 * caller. Other exits go through the overridden finish, which reports RESULT_CANCELED.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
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
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMetas;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.List;

public class OrderTypeSelectActivity extends FrameActivity {

	/**
	 * Key under which the chosen category id is added to the returned intent.
	 */
	public static final String ITEM_TYPE = "ITEM_TYPE";

	/**
	 * Request code for the nested order selection; onActivityResult does not compare it, so any
	 * result is handled as coming from that screen.
	 */
	static final int REQUEST_SELECT_ORDER = 1;
	/**
	 * Set when a category row is tapped and read in onActivityResult; it stays null until the
	 * first tap.
	 */
	String type = null;
	
	/**
	 * Needs an Activity because the result is delivered to that activity's onActivityResult under
	 * requestCode.
	 */
	public static void startForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, OrderTypeSelectActivity.class);
        context.startActivityForResult(intent, requestCode);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_order_type_list);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		
        OrderAsyncTask asyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
        asyncTask.getTypes(new OrderAsyncTask.GetTypesCallback() {
            @Override
            public void onBegin() {
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void handle(Exception ex, OrderTypeMetas items) {
                findViewById(R.id.header_progress).setVisibility(View.GONE);
                // An exception and an empty list both end in a notice, and no adapter is set.
                if (ex != null || items.size() == 0) {
                    if (ex != null)
                        notice("获取分类失败:" + ex.getMessage());
                    else
                        notice("获取分类失败");
                } else {
                	((ListView) findViewById(R.id.list_type)).setAdapter(new OrderTypeAdapter(items.getItems()));
                }
            }
        });
	}

    public void btnActionHeaderLeft(View view) {
        finish();
    }

	/**
	 * Every ordinary close, including the header back button, reports RESULT_CANCELED.
	 */
	@Override
	public void finish() {
		getActivity().setResult(RESULT_CANCELED);
		super.finish();
	}
   
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// On success the nested screen's intent becomes this screen's result with the category id
		// added. super.finish is called to skip the override, which would replace that result with
		// RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			data.putExtra(ITEM_TYPE, this.type);
			setResult(resultCode, data);
			super.finish();
		} else {			
			// For other codes the same code is recorded, but the screen stays open for another
			// choice, and a later finish resets the result to RESULT_CANCELED.
			setResult(resultCode);
		}
		
	}
    
    /**
     * Uses the same row layout as the standalone OrderTypeAdapter, but its rows start the nested
     * selection instead of the order list.
     */
    class OrderTypeAdapter extends BaseAdapter
    {
    	private List         	  typeList;
    	private LayoutInflater 	  layoutInflater;
    	
    	public OrderTypeAdapter(List typeList) {
    		this.typeList = typeList;
    		// Takes the enclosing activity's inflater, so none is passed in.
    		this.layoutInflater = getLayoutInflater();
    	}
    
    	@Override
    	public int getCount() {
    		return typeList.size();
    	}
    
    	@Override
    	public Object getItem(int i) {
    		return typeList.get(i);
    	}
    
    	@Override
    	public long getItemId(int i) {
    		return i;
    	}
    
    	@Override
    	public View getView(int i, View view, ViewGroup viewGroup) {        
             final OrderTypeMeta orderTypeMeta = (OrderTypeMeta)getItem(i);         
    
            // recycle previous views
            ImageWorker.recycleImageViewChilds(view);         
            // reuse the view when it already carries a holder
            if (view == null || (view.getTag()) == null) {
                view = createView();
            }
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.setData(orderTypeMeta);
            
            return view;          
    	}
    	
        
    	
    	private View createView() {
            View view = layoutInflater.inflate(R.layout.vip_order_type_item, null);
            ViewHolder viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
            return view;
    	}
    	
    	class ViewHolder {
    		View           view;
    		TextView 	   text_type_name;
    
    		public ViewHolder(View view) {
    			this.view 			   = view;
    			this.text_type_name    = (TextView)  view.findViewById(R.id.text_type_name);
    		}
    
    		public void setData(final OrderTypeMeta orderTypeMeta) {
    			this.text_type_name.setText(orderTypeMeta.getName());
    			view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Storing the id in the outer field is what lets onActivityResult attach
						// it after the nested screen returns.
						type = orderTypeMeta.getId();
						String name = orderTypeMeta.getName();
						OrderSelectActivity.startForResult(getActivity(), type, name, REQUEST_SELECT_ORDER);
					}
				});
    		}
    	}
    }
}
