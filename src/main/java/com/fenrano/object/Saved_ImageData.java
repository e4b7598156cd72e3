package com.fenrano.object;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A cropped photo and the URI it was read from; two entries are equal when their URIs are.
 */
public class Saved_ImageData {
    private Bitmap bitmap;
    private Uri uri;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Saved_ImageData && uri != null && uri.equals(((Saved_ImageData) o).uri);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }
}
