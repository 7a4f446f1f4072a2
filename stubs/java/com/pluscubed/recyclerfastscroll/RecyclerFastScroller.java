/*
 * Stand-in for the RecyclerFastScroller library, which no registry here serves: a thin bar with
 * a handle that follows its RecyclerView's scroll position, and scrolls the list when dragged.
 */
package com.pluscubed.recyclerfastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerFastScroller extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;

    public RecyclerFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bar colour is fixed here, and the library's own XML attributes are not read. The bar
        // also never hides, unlike the library, which hides it a short while after scrolling
        // stops.
        paint.setColor(0x99607D8B);
        setMinimumWidth((int) (8 * getResources().getDisplayMetrics().density));
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                invalidate();
            }
        });
    }

    private int scrollableRange() {
        return recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
    }

    /**
     * The handle's height is the visible share of the list; its top follows the scroll offset.
     */
    private float handleHeight() {
        int range = recyclerView.computeVerticalScrollRange();
        return range <= 0 ? 0 : getHeight() * (float) recyclerView.computeVerticalScrollExtent() / range;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (recyclerView == null || scrollableRange() <= 0) {
            return;
        }
        float top = (getHeight() - handleHeight())
                * recyclerView.computeVerticalScrollOffset() / scrollableRange();
        canvas.drawRect(0, top, getWidth(), top + handleHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || scrollableRange() <= 0) {
            return false;
        }
        float track = getHeight() - handleHeight();
        float fraction = track <= 0 ? 0 : Math.max(0, Math.min(1, (event.getY() - handleHeight() / 2) / track));
        recyclerView.scrollBy(0, Math.round(fraction * scrollableRange())
                - recyclerView.computeVerticalScrollOffset());
        invalidate();
        return true;
    }
}
