// Stand-in for the Doodle library's IDoodle: the drawing board as its listener sees it.
package cn.hzw.doodle.core;

public interface IDoodle {
    void setSize(float size);
}
