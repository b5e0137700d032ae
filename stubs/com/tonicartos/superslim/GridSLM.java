/*
 * Stand-in for superslim's GridSLM (com.tonicartos.superslim): the grid section manager's id and
 * its item params. LayoutManager lays the grid out.
 */
package com.tonicartos.superslim;

import android.view.ViewGroup;

public final class GridSLM {
    public static final int ID = 2;

    private GridSLM() {
    }

    /** Section params of a grid item, with the number of columns of its section. */
    public static class LayoutParams extends LayoutManager.LayoutParams {
        private int mNumColumns;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /** New params with the size and margins of other (full width, wrapped height if null). */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return other instanceof ViewGroup.MarginLayoutParams
                    ? new LayoutParams((ViewGroup.MarginLayoutParams) other) : new LayoutParams(other);
        }

        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }
    }
}
