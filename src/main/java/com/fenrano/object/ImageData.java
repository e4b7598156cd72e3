package com.fenrano.object;

import java.util.ArrayList;

/**
 * A frame (its drawable, its number of photo slots and three slot entries) or one photo slot
 * (its place and size in the frame's 500-unit design space).
 */
public class ImageData {
    private int image;
    private int noofframe;
    private ArrayList<ImageData> imageDatas;
    private int x, y, width, height;

    public ImageData(int image, int noofframe, ArrayList<ImageData> imageDatas) {
        this.image = image;
        this.noofframe = noofframe;
        this.imageDatas = imageDatas;
    }

    public ImageData(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getImage() {
        return image;
    }

    public int getNoofframe() {
        return noofframe;
    }

    public ArrayList<ImageData> getImageDatas() {
        return imageDatas;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
