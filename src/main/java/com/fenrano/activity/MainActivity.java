package com.fenrano.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.fenrano.fragment.SetPhotoFragment;
import com.fenrano.imagecrop.CropImage;

/**
 * The launcher: shows the frame editor for the first frame.
 */
public class MainActivity extends AppCompatActivity {
    // request codes of the camera and the gallery; a support fragment's request keeps 16 bits
    public static final int CAMERA_CODE = 1;
    public static final int GALLARY_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("position", 0);
            args.putInt("pageindex", 0);
            SetPhotoFragment fragment = new SetPhotoFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop screen is started from this activity, so only its result is handed on; the
        // fragment's own requests reach it already.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (fragment != null)
                fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
