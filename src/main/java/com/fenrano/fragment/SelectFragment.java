package com.fenrano.fragment;

import com.fenrano.R;
import com.fenrano.object.ImageData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The frames: their drawables and, by the same index, their photo slots in the 500-unit design
 * space. Each frame has three slot entries; those past its slot count are empty.
 */
public class SelectFragment {
    public static int[] frame = {R.drawable.frame_1, R.drawable.frame_2, R.drawable.frame_3};

    public static ArrayList<ImageData> imageDatas = new ArrayList<>(Arrays.asList(
            frameData(0, 1, new ImageData(50, 50, 400, 400), new ImageData(0, 0, 0, 0), new ImageData(0, 0, 0, 0)),
            frameData(1, 2, new ImageData(25, 50, 215, 400), new ImageData(260, 50, 215, 400), new ImageData(0, 0, 0, 0)),
            frameData(2, 3, new ImageData(25, 25, 450, 215), new ImageData(25, 260, 215, 215), new ImageData(260, 260, 215, 215))));

    private static ImageData frameData(int index, int slots, ImageData... slotDatas) {
        return new ImageData(frame[index], slots, new ArrayList<>(Arrays.asList(slotDatas)));
    }
}
