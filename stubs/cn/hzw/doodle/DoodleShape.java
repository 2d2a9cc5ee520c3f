// Stand-in for the Doodle library's DoodleShape: a free stroke, or a shape set by a stroke's start and end points.
package cn.hzw.doodle;

public enum DoodleShape {
    HAND_WRITE, LINE, ARROW, HOLLOW_CIRCLE, HOLLOW_RECT, FILL_CIRCLE, FILL_RECT
}
