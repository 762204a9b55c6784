// Stands in for a library view-drag helper; TaskRunnable kind 2 returns it to the idle drag state 0.
package draghelper;

public class DragHelper {
    public int dragState;

    public void setDragState(int state) {
        dragState = state;
    }
}
