/*
 * Opens CropImageActivity with a source URI and two options, and unwraps what it sends back. The
 * builder writes the guidelines mode by enum name and the multi-touch flag under the two extra
 * keys, which CropImageActivity reads back by the same keys. Results come back under request code
 * 203, the code that MainActivity hands on to its fragment.
 */
package com.fenrano.imagecrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the crop screen and reads its result: the URI of the cropped picture.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    static final String EXTRA_GUIDELINES = "guidelines";
    static final String EXTRA_MULTI_TOUCH = "multi_touch";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    // the crop screen's result, or null without a result intent
    public static ActivityResult getActivityResult(Intent data) {
        // A crop that ends without a result intent, such as Back or a failed write, yields null
        // here; otherwise the URI is that of the written JPEG file.
        return data == null ? null : new ActivityResult(data.getData());
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.OFF;
        private boolean multiTouch;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        public ActivityBuilder setMultiTouchEnabled(boolean multiTouch) {
            this.multiTouch = multiTouch;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(source);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_MULTI_TOUCH, multiTouch);
            // Started from the activity itself, so the result reaches that activity's
            // onActivityResult first.
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
