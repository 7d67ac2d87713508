/*
 * Maps each cover type to an ARGB cover colour and a page-background colour resource, and maps
 * stored integers back to types by declaration order.
 */
package com.alvovan.lib.repository.model;

import android.view.View;

import com.alvovan.lib.R;

/**
 * The looks a game's book can have: the cover's colour and the page background behind the game.
 */
public class BookCoverType {

    public enum Type {
        RED(0xFF8E2424, R.color.gc_page_red),
        GREEN(0xFF2E6B2E, R.color.gc_page_green),
        BLUE(0xFF23467E, R.color.gc_page_blue),
        BROWN(0xFF5C4024, R.color.gc_page_brown);

        private final int color;
        private final int backgroundResource;

        Type(int color, int backgroundResource) {
            this.color = color;
            this.backgroundResource = backgroundResource;
        }
    }

    /**
     * The value is an ordinal: 0 is RED and 3 is BROWN. A value outside 0..3 throws
     * ArrayIndexOutOfBoundsException, and reordering the constants changes which stored number
     * means which type.
     */
    public static Type typeWithInt(int value) {
        return Type.values()[value];
    }

    public static int colorForType(Type type) {
        return type.color;
    }

    public static void setBackgroundResource(View view, Type type) {
        view.setBackgroundResource(type.backgroundResource);
    }
}
