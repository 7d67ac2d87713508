/*
 * Supplies the sticker grid's cells: each cell is inflated once from the grid item layout, and its
 * ImageView is cached in a ViewHolder kept as the view's tag. On every getView call, the thumbnail
 * of the sticker at that position is handed to ImageManager to load into the cell.
 */
package com.alvovan.lib.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alvovan.lib.R;
import com.alvovan.lib.managers.ImageManager;
import com.alvovan.lib.server.entities.Sticker;

import java.util.ArrayList;

public class StickerPackGridAdapter extends ArrayAdapter<com.alvovan.lib.server.entities.Sticker> {

	private Context mContext;
	/**
	 * This is the same list reference given to the superclass, and getView reads thumbnails from
	 * it by position.
	 */
	private ArrayList<Sticker> mStickerList;

	public StickerPackGridAdapter(Context context, int layoutResourceId, ArrayList<Sticker> objects) {
		super(context, layoutResourceId, objects);
		this.mContext = context;
		this.mStickerList = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View rowView = convertView;
		if (rowView == null) {
			// cache view fields into the holder
			LayoutInflater inflater = LayoutInflater.from(mContext);
			rowView = inflater.inflate(R.layout.sticker_pack_grid_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) rowView.findViewById(R.id.stickerGridItemImageView);
			rowView.setTag(viewHolder);
		}
		else {
			// A recycled cell already carries the holder set when it was first inflated, so no
			// findViewById is repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// load image on the holder
		ImageManager.getInstance().loadImage(mStickerList.get(position).getThumbnail(), viewHolder.imageView);

		return (rowView);
	}

	static class ViewHolder {
		public ImageView imageView;
	}

}
