// Stand-in for the Doodle library's DoodleOnTouchGestureListener: a finger's stroke becomes one item on the board.
package cn.hzw.doodle;

public class DoodleOnTouchGestureListener {
    private final DoodleView doodle;

    // The selection listener (null from the app) has nothing to select here.
    public DoodleOnTouchGestureListener(DoodleView doodle, Object selectionListener) {
        this.doodle = doodle;
    }

    void onDown(float x, float y) {
        doodle.begin(doodle.toX(x), doodle.toY(y));
    }

    void onMove(float x, float y) {
        doodle.extend(doodle.toX(x), doodle.toY(y));
    }

    void onUp(float x, float y) {
        doodle.extend(doodle.toX(x), doodle.toY(y));
        doodle.end();
    }
}
