// Stands in for a library loader transition that TaskRunnable kind 8 finishes.
package loader;

public class Transition {
    public boolean finished;

    public void finish() {
        finished = true;
    }
}
