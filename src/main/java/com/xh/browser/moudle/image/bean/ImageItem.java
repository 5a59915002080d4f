/*
 * Carries an image's file path and its width and height, each filled by its own setter.
 */
package com.xh.browser.moudle.image.bean;

/**
 * An image handed to the share client.
 */
public class ImageItem {
    private String path;
    private int width;
    private int height;

    public void setPath(String path) {
        this.path = path;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
