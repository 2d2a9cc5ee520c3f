// Stand-in for the Doodle library's DoodlePen: the brush paints the colour, the eraser paints the original image back.
package cn.hzw.doodle;

public enum DoodlePen {
    BRUSH, ERASER
}
