/*
 * Holds one file path string, set by constructor or setPath and read back by getPath.
 */
package com.obnotra.screenshotcapture.model;

public class SCREENTOUCH_PathModel {
    String path;

    public SCREENTOUCH_PathModel(String path) {
        this.path = path;
    }

    public SCREENTOUCH_PathModel() {
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
