// Stands in for a library list auto-scroll helper's state, which TaskRunnable kind 1 runs frame by frame.
package autoscroll;

import android.view.View;
import android.widget.ListView;

public class FlingState {
    public boolean running;
    public boolean started;         // set on start; the first frame stamps the scroller's times
    public boolean touchPending;    // a touch gesture to cancel before scrolling
    public FlingScroller scroller;
    public View view;
    public ListView list;

    /** Whether the list can still scroll in the scroller's direction (positive factor = down). */
    public boolean canContinue() {
        return list.canScrollList(scroller.factor > 0 ? 1 : -1);
    }
}
