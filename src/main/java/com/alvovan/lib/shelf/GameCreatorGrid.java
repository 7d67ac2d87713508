/*
 * Builds its two children in code: a single-line name field on top and a three-column grid filling
 * the space below, which shows whatever adapter is set. setClickListener, setGameAction and
 * setAdapter must all be called before the first tap or setEditMode, since each is used without a
 * null check. Edit mode is held here and pushed to the adapter so the cells' labels follow it.
 */
package com.alvovan.lib.shelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alvovan.lib.R;
import com.alvovan.lib.repository.model.mutable.MutablePhoto;

/**
 * The pages of the game being made, in a grid under the field for the game's name. A tap on a
 * cell goes to the click listener; while the grid is enabled, a tap on a page also selects it, or
 * deletes it in edit mode.
 */
public class GameCreatorGrid extends LinearLayout {

    public interface GameEdit {
        void selectPhoto(MutablePhoto photo, View view);

        void deletePhoto(MutablePhoto photo);
    }

    private final EditText editText;
    private final GridView gridView;
    private GameCreatorGridAdapter adapter;
    private GameEdit gameAction;
    private OnClickListener clickListener;
    private boolean editMode;

    public GameCreatorGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        editText = new EditText(context);
        editText.setSingleLine();
        editText.setHint(R.string.gc_name_hint);
        addView(editText, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Called for every cell, the add-page cell too, and before any select or delete.
                clickListener.onClick(view);

                // The tag is set by GameCreatorGridAdapter.getView; a cell from any other adapter
                // would fail this cast.
                GameCreatorGridAdapter.PhotoViewWrapper wrapper = (GameCreatorGridAdapter.PhotoViewWrapper) view.getTag();
                // The add-page cell holds no photo, so it only reaches the click listener; a
                // disabled grid also stops here.
                if (isEnabled() && !wrapper.isAddPhotoView()) {
                    if (editMode) {
                        gameAction.deletePhoto(wrapper.getPhoto());
                    } else {
                        gameAction.selectPhoto(wrapper.getPhoto(), view);
                    }
                }
            }
        });
        addView(gridView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setGameAction(GameEdit gameAction) {
        this.gameAction = gameAction;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAdapter(GameCreatorGridAdapter adapter) {
        this.adapter = adapter;
        gridView.setAdapter(adapter);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public EditText getEditText() {
        return editText;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // The adapter redraws its cells, so page cells switch between their number and the delete
        // label.
        adapter.setEditMode(editMode);
    }
}
