/*
 * Shows a caller-owned list of pages as grid cells, one more than the pages, the last standing for
 * adding a page. Each cell is a TextView, reused when the grid hands one back, with the page
 * thumbnail above a label. The list is read, not copied, so changes to it show only after
 * notifyDataSetChanged.
 */
package com.alvovan.lib.shelf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvovan.lib.R;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;

import java.util.List;

/**
 * The cells of the game creator's grid: a cell per page, with its picture, then the cell that
 * adds a page. Every cell is tagged with a PhotoViewWrapper.
 */
public class GameCreatorGridAdapter extends BaseAdapter {

    public static class PhotoViewWrapper {
        private final MutablePhoto photo;

        PhotoViewWrapper(MutablePhoto photo) {
            this.photo = photo;
        }

        public boolean isAddPhotoView() {
            // A null photo marks the add-page cell, which is always the last position.
            return photo == null;
        }

        public MutablePhoto getPhoto() {
            return photo;
        }
    }

    private final Context context;
    private final List<MutablePhoto> photos;
    private boolean editMode;

    public GameCreatorGridAdapter(Context context, List<MutablePhoto> photos) {
        this.context = context;
        this.photos = photos;
    }

    /**
     * In edit mode the pages are marked for deleting.
     */
    void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no pages the count is 1 and the grid shows only the add-page cell.
        return photos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // With 2 pages, positions 0 and 1 give pages and position 2 gives null.
        return position < photos.size() ? photos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view keeps its old drawable and text, so both branches below set both.
        TextView view = convertView != null ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        MutablePhoto photo = (MutablePhoto) getItem(position);
        // A fresh wrapper each time, since a reused view may have shown another position.
        view.setTag(new PhotoViewWrapper(photo));

        if (photo == null) {
            view.setCompoundDrawables(null, null, null, null);
            view.setText(R.string.gc_add_page);
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(context.getResources(), photo.getThumbnail()), null, null);
            // Labels count from 1: position 0 shows 1. The thumbnail is decoded once per page and
            // then kept by MutablePhoto.
            view.setText(editMode ? context.getString(R.string.gc_delete_page) : String.valueOf(position + 1));
        }
        return view;
    }
}
