package com.fenrano.object;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Values shared by the screens.
 */
public class Constatnt {
    /**
     * The more-apps service; a setting, by default the stand-in server on this machine's loopback.
     */
    public static String URL = "http://127.0.0.1:8089/moreapps";
    public static int overlay_position = 0;
    public static int filter_position = 0;
    public static int frame_position = 0;
    // photos cropped so far, each with the URI it was cropped to
    public static ArrayList<Saved_ImageData> bitmaps = new ArrayList<>();
    // the last saved picture, shown by SaveActivity
    public static Bitmap bitmap;
}
