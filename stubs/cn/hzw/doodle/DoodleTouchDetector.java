// Stand-in for the Doodle library's DoodleTouchDetector: turns one finger's touches into down, move and up.
package cn.hzw.doodle;

import android.content.Context;
import android.view.MotionEvent;

public class DoodleTouchDetector {
    private final DoodleOnTouchGestureListener listener;

    public DoodleTouchDetector(Context context, DoodleOnTouchGestureListener listener) {
        this.listener = listener;
    }

    boolean onTouchEvent(MotionEvent event) {
        // Reads only the first pointer, so the library's two-finger zoom and pan never happen
        // here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onUp(event.getX(), event.getY());
                break;
        }
        return true;
    }
}
