// Stands in for a library swipe pager (a ViewPager-like ViewGroup) that TaskRunnable kind 9 settles.
package pager;

import android.content.Context;
import android.view.ViewGroup;

/** Each child is a page filling the pager; only the current one is shown. */
public class SwipePager extends ViewGroup {
    public int scrollState;     // 0 = idle
    public int currentItem;

    public SwipePager(Context context) {
        super(context);
    }

    public void setScrollState(int state) {
        scrollState = state;
    }

    /** Shows the current page and hides the others. */
    public void populate() {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setVisibility(i == currentItem ? VISIBLE : GONE);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).layout(0, 0, r - l, b - t);
    }
}
