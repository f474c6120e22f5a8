/*
 * Binds SportData records to rows of the listview_sport_record_item layout. Each row shows a type
 * icon and name, the date, distance, total time and calories. Each row view carries a ViewHolder
 * and a PositionOnClickListener in its tags. getView refreshes the listener's position on every
 * bind, so a tap on the row root reports the item currently shown to the OnClickCallBack given to
 * the constructor.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.entity.SportData;
import com.mitalia.commonutils.utils.DateHelper;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class SportRecordListAdapter extends BaseAdapter implements ListAdapter {

	private List<SportData> dataList;
	
	private Context context;
	private LayoutInflater inflater;
	private OnClickCallBack onClickCallBack;

	/**
	 * Always two decimals: 3.5 becomes "3.50" and 12 becomes "12.00". The distance and calorie
	 * units are appended after formatting.
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("0.00");
	
	public SportRecordListAdapter(Context context,List<SportData> dataList,OnClickCallBack onClickCallBack){
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(context);
		this.onClickCallBack = onClickCallBack;
		this.context = context;
	}
	
	public List<SportData> getDataList(){
		return dataList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty. getItem, getView and the click listener still index it
		// directly.
		return (dataList == null?0:dataList.size());
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount();
	}
	
	@Override
	public int getItemViewType(int position) {		
		return super.getItemViewType(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final SportData entity = dataList.get(position);
		ViewHolder holder;
		PositionOnClickListener listener;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout_* attributes are not applied.
			convertView = inflater.inflate(R.layout.listview_sport_record_item, null);
			holder.root = convertView.findViewById(R.id.item_root);
			
			holder.icon = (ImageView)convertView.findViewById(R.id.sport_record_item_icon);
			holder.name = (TextView)convertView.findViewById(R.id.sport_record_item_name);
			holder.date = (TextView)convertView.findViewById(R.id.sport_record_item_date);
			holder.distance = (TextView)convertView.findViewById(R.id.sport_record_item_distance);
			holder.timeTotal = (TextView)convertView.findViewById(R.id.sport_record_item_time_total);
			holder.calorie = (TextView)convertView.findViewById(R.id.sport_record_item_calorie);
			
			// One listener is created per row view and reused with it. Its position is set at the
			// end of every bind, not here.
			listener = new PositionOnClickListener();
			holder.root.setOnClickListener(listener);
			
			convertView.setTag(holder);
			// The listener is stored under the item_root id as a keyed tag, beside the holder in
			// the plain tag, so both can be read back when the row is recycled.
			convertView.setTag(holder.root.getId(), listener);
		}else{
			holder = (ViewHolder)convertView.getTag();
			listener = (PositionOnClickListener)convertView.getTag(holder.root.getId());
		}
		
		// Type codes "1" to "5" each pick an icon and a name string. Any other or empty type
		// leaves both as they were.
		if(!TextUtils.isEmpty(entity.getType())){
			switch (entity.getType()) {
			case "4":
				holder.icon.setImageResource(R.drawable.malasong);
				holder.name.setText(R.string.malasong);
				break;
			case "5":
				holder.icon.setImageResource(R.drawable.lunhuaqiu);
				holder.name.setText(R.string.lunhuaqiu);
				break;
			case "3":
				holder.icon.setImageResource(R.drawable.shuajie);
				holder.name.setText(R.string.shuajie);
				break;
			case "2":
				holder.icon.setImageResource(R.drawable.suhua);
				holder.name.setText(R.string.suhua);
				break;
			case "1":
				holder.icon.setImageResource(R.drawable.ziyoushi);
				holder.name.setText(R.string.ziyoushi);
				break;

			default:
				break;
			}
		}	
		
		// create_time is taken as seconds and scaled to milliseconds, so 1500 becomes 1,500,000
		// ms. The 1000L keeps the product in long arithmetic.
		holder.date.setText(DateHelper.formatDate(new Date(entity.getCreate_time()*1000L)));
		holder.distance.setText(decimalFormat.format(entity.getMileage()) + context.getString(R.string.distance_unit));
		// total_time is likewise scaled from seconds to milliseconds before formatting.
		holder.timeTotal.setText(DateHelper.getTimeString(entity.getTotal_time()*1000L));
		holder.calorie.setText(decimalFormat.format(entity.getCalorie())+context.getString(R.string.calorie_unit));
		
		// This must run on every bind, including reuse, or a recycled row would report the
		// position it was first shown at.
		listener.setPosition(position);
		return convertView;
	}
	
	class PositionOnClickListener implements View.OnClickListener{
		
		int position;
		
		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The list is read at click time, so the item is whatever sits at that position now.
			// It is handed, with the clicked root view, to the constructor's callback.
			SportData entity = dataList.get(position);
			onClickCallBack.onClick(entity,v);
		}
	}
	
	public class ViewHolder {
		public View root;
		public ImageView icon;
		public TextView name,date,distance,timeTotal,calorie;
	}
	
	public interface OnClickCallBack{
		/**
		 * Receives the tapped record and the row's root view.
		 */
		public void onClick(SportData data,View v);
	}
}
