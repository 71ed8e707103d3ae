/*
 * Backs the category list. Each row shows a category name, and tapping it opens that category's
 * order list only when VersionChecker accepts the category id. The list is a raw List whose
 * elements getView casts to OrderTypeMeta. setList swaps in the caller's list without copying it
 * and then refreshes.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.utils.VersionChecker;

import java.util.List;

public class OrderTypeAdapter extends BaseAdapter
{
	/**
	 * Raw type: every element must be an OrderTypeMeta, and the list must not be null because
	 * getCount reads its size.
	 */
	private List 		      typeList;
	private LayoutInflater 	  layoutInflater;
	private Activity          context;
	
	/**
	 * Stores the caller's list itself, so later edits by the caller show after the next refresh.
	 */
	public void setList(List list) {
		typeList = list;
		notifyDataSetChanged();
	}

	public List getList() {
		return typeList;
	}

	public OrderTypeAdapter(List typeList, LayoutInflater layoutInflater, Activity context) {
		this.typeList = typeList;
		this.layoutInflater = layoutInflater;
		this.context = context;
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
        // Views made by createView always carry a holder, so the cast holds on reuse.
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
			text_type_name.setText(orderTypeMeta.getName());
			// The listener is replaced on each bind so a recycled row opens the category it
			// currently shows.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Id and name are read when the row is clicked, from the item captured at bind
					// time.
					String type = orderTypeMeta.getId();
					String name = orderTypeMeta.getName();
					
					// 检查是否支持该分类
					if (VersionChecker.checkOrderType(context, type)) {
						OrderListActivity.start(context, type, name);
					}
				}
			});
		}
	}
}
