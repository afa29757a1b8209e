/*
 * Holds one image file path and a mutable selected flag that the grid adapter reads and toggles.
 */
package com.torsatix.recovermyfiles;

public class ImageItem {

    String path;
    boolean selected;


    public ImageItem(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return this.path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

}
