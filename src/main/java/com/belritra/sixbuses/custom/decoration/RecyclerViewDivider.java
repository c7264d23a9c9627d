/*
 * Divider built through Builder, which converts the dp sizes to pixels once at build time. For
 * each item, hasLine uses its adapter position and the style bits to decide whether it gets a
 * line. getItemOffsets then reserves room below or to the right of that item, and onDraw paints
 * the line into exactly that room. Only the vertical orientation uses the margins.
 */
package com.belritra.sixbuses.custom.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Line after list rows. Orientation RecyclerView.VERTICAL (1) draws lines under rows, 0 beside them.
 * Style bits: 1 = lines between rows, 2 = a line after the last row. Size and margins are in dp.
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int style;
    private final int size;
    private final int marginLeft;
    private final int marginRight;
    private final Paint paint = new Paint();

    private RecyclerViewDivider(Builder builder) {
        float density = builder.context.getResources().getDisplayMetrics().density;
        orientation = builder.orientation;
        style = builder.style;
        // Never thinner than 1 px: 0.2 dp at density 1 rounds to 0 and is raised to 1, while 1 dp
        // at density 2.75 rounds to 3.
        size = Math.max(1, Math.round(builder.size * density));
        marginLeft = Math.round(builder.marginLeft * density);
        marginRight = Math.round(builder.marginRight * density);
        paint.setColor(builder.context.getResources().getColor(builder.colorRes));
    }

    private boolean hasLine(int position, int count) {
        if (position < 0) {
            return false;
        }
        // The last item is tested against bit 2 and every other item against bit 1. Style 3 gives
        // every item a line, 2 only the last, and 0 none.
        return position == count - 1 ? (style & 2) != 0 : (style & 1) != 0;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Uses the same test as onDraw, so space is reserved only where a line is drawn.
        if (!hasLine(parent.getChildAdapterPosition(view), state.getItemCount())) {
            return;
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.bottom = size;
        } else {
            outRect.right = size;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Walks only attached children, so lines are drawn just for rows that are laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(parent.getChildAdapterPosition(child), state.getItemCount())) {
                continue;
            }
            if (orientation == RecyclerView.VERTICAL) {
                // The line fills the bottom offset reserved in getItemOffsets, from the child's
                // bottom edge down by size pixels; the horizontal case uses the right offset in
                // the same way.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft() + marginLeft, top,
                        parent.getWidth() - parent.getPaddingRight() - marginRight, top + size, paint);
            } else {
                // Vertical lines span the child's own height and ignore the margins.
                int left = child.getRight();
                c.drawRect(left, child.getTop(), left + size, child.getBottom(), paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int orientation = RecyclerView.VERTICAL;
        /**
         * The default style draws lines between items but not after the last one.
         */
        private int style = 1;
        private int colorRes = android.R.color.darker_gray;
        private float size = 1;
        private int marginLeft;
        private int marginRight;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setColorRes(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public Builder setMarginRight(int marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        /**
         * Resolves density and colour from the context now, so later builder changes do not affect
         * a divider already built.
         */
        public RecyclerViewDivider build() {
            return new RecyclerViewDivider(this);
        }
    }
}
