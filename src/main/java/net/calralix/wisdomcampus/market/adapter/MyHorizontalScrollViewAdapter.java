/*
 * Builds views for OmsSku items the way a list adapter would, showing each item's first picture
 * and its price after a yuan sign. It extends no adapter class, so it is not a ListAdapter and has
 * no notify methods. getView reuses a passed view through a ViewHolder kept as its tag and
 * inflates a new one only when none is given.
 */
package net.calralix.wisdomcampus.market.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calralix.wisdomcampus.R;
import net.calralix.wisdomcampus.model.skill.OmsSku;

public class MyHorizontalScrollViewAdapter {
	private Context mContext;
	private LayoutInflater mInflater;

	private List<OmsSku> mDatas;

	public MyHorizontalScrollViewAdapter(Context context, List<OmsSku> mDatas) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mDatas = mDatas;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.item_shop_horizontal, parent, false);
			viewHolder.mImg = (ImageView) convertView.findViewById(R.id.image);
			viewHolder.mText = (TextView) convertView.findViewById(R.id.text);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Falls back to an empty string when the item is null or has no pictures, so get(0) is
		// reached only on a non-empty list.
		String imgUrl = mDatas.get(position)==null || mDatas.get(position).getPicList()==null || mDatas.get(position).getPicList().size()<=0 ? "" : mDatas.get(position).getPicList().get(0);
		Glide.with(mContext)
				.load(imgUrl)
				.placeholder(R.mipmap.bga_pp_ic_holder_light)
				.into(viewHolder.mImg);

		// A null item gives the text "￥ " alone. Example: a price of 12.50 shows as "￥ 12.50",
		// since BigDecimal's toString keeps the scale.
		String price = mDatas.get(position)==null ? "" : mDatas.get(position).getSaleUnitPrice().toString();
		viewHolder.mText.setText("￥ " + price);

		return convertView;
	}

	/**
	 * Filled by getView when it inflates a new view, then read back from the tag on reuse.
	 */
	class ViewHolder {
		ImageView mImg;
		TextView mText;
	}



}
