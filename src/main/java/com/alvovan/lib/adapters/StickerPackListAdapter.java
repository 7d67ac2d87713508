/*
 * Supplies the sticker pack list's rows. Each row is inflated once, with its ImageView cached in a
 * ViewHolder tag, and each pack's thumbnail loads into it through ImageManager's memory-cached
 * loader.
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
import com.alvovan.lib.server.entities.StickerPack;

import java.util.ArrayList;

public class StickerPackListAdapter extends ArrayAdapter<com.alvovan.lib.server.entities.StickerPack> {


	private Context mContext;
	/**
	 * This is the same list reference handed to the superclass, and rows are read from it by
	 * position.
	 */
	private ArrayList<StickerPack> mStickerPackList;

	public StickerPackListAdapter(Context context,int layoutResourceId, ArrayList<StickerPack> objects) {
		super(context, layoutResourceId, objects);
		this.mContext = context;
		this.mStickerPackList = objects;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View rowView = convertView;
		if (rowView == null) {
            // cache view fields into the holder
           LayoutInflater inflater = LayoutInflater.from(mContext);
			rowView = inflater.inflate(R.layout.sticker_pack_item_layout, null);
			viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.stickerPackImageView);
            rowView.setTag(viewHolder);
        } else {
            // A recycled row already holds the ViewHolder attached when it was first inflated, so
            // the image view is reused without a lookup.
            viewHolder = (ViewHolder) convertView.getTag();
        }
		
		
				// load image on the holder 
				 
				 StickerPack stickerPack = mStickerPackList.get(position);
				 
				 // A null pack skips the load, so a recycled row keeps showing whatever thumbnail
				 // it displayed before.
				 if(stickerPack!=null){
					ImageManager.getInstance().loadImageWithMemoryCache(stickerPack.getThumbnail(), viewHolder.imageView);
				 }

            return(rowView);
        }

        static class ViewHolder {
        	public ImageView imageView;
        }
	
}
