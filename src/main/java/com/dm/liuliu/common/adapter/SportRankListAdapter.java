/*
 * Binds a list of SportRankItem entries to rows of the listview_sport_rank_item layout. Recycled
 * rows are reused through a ViewHolder kept in the row's tag. Each row shows an avatar, an
 * optional role badge, the name, the value with its unit, the rank, and a progress bar scaled
 * against the list's first entry.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.SportRankItem;
import com.dm.liuliu.entity.SportType;

import java.util.List;

public class SportRankListAdapter extends BaseAdapter implements ListAdapter {

	private List<SportRankItem> dataList;
	
	private Context context;
	private LayoutInflater inflater;
	private SportType sportType;
	
	public SportRankListAdapter(Context context,List<SportRankItem> dataList,SportType sportType){
		this.dataList = dataList;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.sportType = sportType;
	}
	
	public List<SportRankItem> getDataList(){
		return dataList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives. getItem
		// and getView still index the list directly.
		return (dataList == null?0:dataList.size());
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they do not follow an item when the list changes.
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
		
		final SportRankItem entity = dataList.get(position);
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Inflated without a parent, so the root's layout_* attributes are not applied. The
			// SuppressLint above silences that lint warning.
			convertView = inflater.inflate(R.layout.listview_sport_rank_item, null);
			holder.root = convertView.getRootView();
			
			holder.icon = (ImageView)convertView.findViewById(R.id.sport_rank_item_image);
			holder.iconTag = (ImageView)convertView.findViewById(R.id.sport_rank_item_image_tag);
			holder.name = (TextView)convertView.findViewById(R.id.sport_rank_item_name);
			holder.progress = (ProgressBar)convertView.findViewById(R.id.sport_rank_item_progress);
			holder.value = (TextView)convertView.findViewById(R.id.sport_rank_item_param_value);
			holder.valueUnit = (TextView)convertView.findViewById(R.id.sport_rank_item_param_unit);
			holder.rank = (TextView)convertView.findViewById(R.id.sport_rank_item_rank);
			
			// A maximum of 100 matches the percentage computed at the end of getView.
			holder.progress.setMax(100);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Every field is set on each bind because a recycled row still holds the previous item's
		// content. Clearing the drawable stops an old avatar from showing on a row whose item has
		// none.
		if(!TextUtils.isEmpty(entity.getAvatar())){
			ImageHelper.with(context).showImage(entity.getAvatar(), holder.icon);
		}else{
			holder.icon.setImageDrawable(null);
		}
		
		// Role "2" shows the coach_l badge and role "10" the referee_l badge. Any other or empty
		// role hides the badge, so a recycled row drops a stale one.
		if(!TextUtils.isEmpty(entity.getRoleid())){
			switch (entity.getRoleid()) {
			case "2":
				holder.iconTag.setImageResource(R.drawable.coach_l);
				holder.iconTag.setVisibility(View.VISIBLE);
				break;
			case "10":
				holder.iconTag.setImageResource(R.drawable.referee_l);
				holder.iconTag.setVisibility(View.VISIBLE);
				break;

			default:holder.iconTag.setVisibility(View.GONE);
				break;
			}
		}else{
			holder.iconTag.setVisibility(View.GONE);
		}
		
		holder.name.setText(entity.getUsername());
		
		// Concatenating with "" turns the numbers into strings, since setText with an int argument
		// would look up a string resource instead.
		holder.value.setText(""+entity.getValue());
		holder.valueUnit.setText(entity.getDanwei());
		holder.rank.setText(""+entity.getRank());
		
		// progress relative to the first (top-ranked) entry
		int pregressValue = (int)(entity.getValue()/dataList.get(0).getValue()*100);
		holder.progress.setProgress(pregressValue);
		
		return convertView;
	}
	
	public class ViewHolder {
		public View root;
		public ImageView icon,iconTag;
		public TextView name;
		public ProgressBar progress;
		public TextView value;
		public TextView valueUnit;
		public TextView rank;
	}
	
}
