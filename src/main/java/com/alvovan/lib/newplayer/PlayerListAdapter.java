/*
 * Supplies a fixed list of nine rows, each inflated from a layout holding one image, with the
 * picture chosen by row position. New rows get a holder caching their ImageView in the view tag,
 * and recycled rows read it back, so each call only sets the picture.
 */
package com.alvovan.lib.newplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alvovan.lib.R;

public class PlayerListAdapter extends ArrayAdapter {

	private Context mContext;

    public PlayerListAdapter(Context context, int resource) {
		super(context, resource);
		mContext = context;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
		ViewHolder viewHolder;
        if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			rowView = inflater.inflate(R.layout.list_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView)rowView.findViewById(R.id.itemImageView);
			rowView.setTag(viewHolder);
		} else {
			// A recycled row is expected to carry the holder tag set above; the cast depends on
			// it.
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.imageView.setImageResource(getResByPosition(position));
		return rowView;
	}

	@Override
	public int getCount() {
		// Nine matches cases 0 through 8 below, so positions from this adapter never reach the
		// default branch.
		return 9;
	}

	private int getResByPosition(int position) {
		switch(position) {
		case 0:
			return R.drawable.a_;
		case 1:
			return R.drawable.aa_;
		case 2:
			return R.drawable.b_;
		case 3:
			return R.drawable.c_;
		case 4:
			return R.drawable.d_;
		case 5:
			return R.drawable.e_;
		case 6:
			return R.drawable.f_;
		case 7:
			return R.drawable.j_;
		case 8:
			return R.drawable.k_;
		default:
			return R.drawable.a;
		}
	}

	static class ViewHolder {
		public ImageView imageView;
	}

}
