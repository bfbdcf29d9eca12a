package com.melvitix.mobilebank;

import com.raldalia.mobilebank.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.melvitix.core.support.SystemHelper;

import java.io.IOException;
import java.io.InputStream;

 /**
  * Draws displayList. The last position is always the add placeholder appended by getGridViewData.
  */
 public class GridViewActivity$GridAdapter extends BaseAdapter {

		public LayoutInflater inflater;
		/**
		 * Keeps only the most recently decoded icon.
		 */
		Bitmap lastBitmap;
		final GridViewActivity activity;

		public GridViewActivity$GridAdapter(GridViewActivity activity) {
			this.activity = activity;
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return activity.displayList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{GridItemHolder viewHolder = null;
			// Recycled views carry their GridItemHolder as the tag, so the view lookups run only
			// on first inflation.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item, null);
				viewHolder = new GridItemHolder(activity);
				viewHolder.label = (TextView)convertView.findViewById(R.id.item_tv);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (GridItemHolder) convertView.getTag();
			}
			viewHolder.icon.setScaleType(ScaleType.FIT_CENTER);
			// The last item shows add_icon instead of a bank icon.
			if(position==activity.displayList.size()-1){
			    	viewHolder.label.setText(activity.displayList.get(position).getCode());
			    	viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_icon));
			}else{
	
			
					viewHolder.label.setText(activity.displayList.get(position).getCode());
					activity.displayList.get(position).getKind();
					// The item's kind is used as an asset path for its icon. The icon is decoded
					// and scaled to 72x72, and a missing asset falls back to bank_default_icon.
					InputStream is = activity.getSourceInputStream(activity.displayList.get(position).getKind());
					if (is != null) {
						try {
							lastBitmap = BitmapFactory.decodeStream(is);
						} finally {
							try {
								is.close();
							} catch (IOException e) {
							}
						}
						viewHolder.icon.setImageBitmap(SystemHelper.fitBitmap(lastBitmap, 72, 72));
					} else {
						viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.bank_default_icon));
					}
			}
			return convertView;
		}

	}
