/*
 * Reads the options and source URI that CropImage packed into the intent, decodes the whole
 * picture into a CropImageView, and on the button press writes the window's pixels to a fresh
 * cache file. The caller gets RESULT_OK with that file's URI, or RESULT_CANCELED with no data when
 * the picture can't be decoded or the file can't be written.
 */
package com.fenrano.imagecrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenrano.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the picture of the intent's URI in a CropImageView; Crop writes the part
 * inside the crop window to a new file and returns its URI. Back returns RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {
    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropImageView = (CropImageView) findViewById(R.id.crop_image_view);
        cropImageView.setGuidelines(CropImageView.Guidelines.valueOf(getIntent().getStringExtra(CropImage.EXTRA_GUIDELINES)));
        cropImageView.setMultiTouchEnabled(getIntent().getBooleanExtra(CropImage.EXTRA_MULTI_TOUCH, false));
        Bitmap bitmap = null;
        try {
            // An exception while opening or decoding lands in the empty catch and leaves bitmap
            // null, which ends the screen just below.
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception ignored) {
        }
        // a picture that can't be read leaves nothing to crop
        if (bitmap == null) {
            // Finishing without setResult hands the caller RESULT_CANCELED and null data.
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
        findViewById(R.id.crop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    private void crop() {
        try {
            // createTempFile picks a name not yet in use, so each crop gets its own file.
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(file);
            cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // Set only after the JPEG is written and closed; an IOException skips it, so finish
            // returns RESULT_CANCELED.
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        finish();
    }
}
