// Stands in for a library auto-scroll ramp (its clamped scroller), read by TaskRunnable kind 1.
package autoscroll;

public class FlingScroller {
    public long startTime, finishTime, lastTime;   // finishTime <= 0: no finish requested
    public float stopValue;     // the value when a finish is requested
    public int duration;        // ramp time in ms, up and down
    public float factor;        // pixels per ms at full speed, signed by direction

    /**
     * The ramp position at a time: 0 at startTime rising to 0.5 (full speed on the 4v - 4v^2
     * curve) over duration; after finishTime it goes from stopValue to 1 (stopped) over duration.
     */
    public float getValueAt(long time) {
        if (time < startTime)
            return 0f;
        if (finishTime <= 0 || time < finishTime)
            return 0.5f * Math.min(1f, (time - startTime) / (float) duration);
        return stopValue + (1f - stopValue) * Math.min(1f, (time - finishTime) / (float) duration);
    }
}
