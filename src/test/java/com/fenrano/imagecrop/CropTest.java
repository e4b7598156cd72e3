/*
 * Opens CropImageActivity through CropImage.activity(...).start on a 200x100 picture saved to the
 * cache, then drives its CropImageView with hand-built touch events and reads back the cropped
 * file. Setup computes how the picture is fitted and centred in the view, so x() and y() turn
 * picture coordinates into view coordinates for touches and drawn pixels. The tests cover an edge
 * drag followed by a move, the guideline drawing, and a two-finger pinch. Each is judged by the
 * size and colours of the output, within tolerances for scaling and compression.
 */
package com.fenrano.imagecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenrano.Host;
import com.fenrano.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The crop screen on a 200x100 picture made here: green, red and blue from left to right.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropTest {
    /**
     * Built in open from the intent the host started; its crop button gives the result.
     */
    private Activity screen;
    private CropImageView view;
    // where the picture and the first crop window lie in the view
    private float left, top, scale;

    @Before
    public void open() throws Exception {
        // Blue fills all, then red inside x < 100, then green inside x < 50: green 0-50, red
        // 50-100, blue 100-200.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 100, 100);
        canvas.drawColor(Color.RED);
        canvas.clipRect(0, 0, 50, 100);
        canvas.drawColor(Color.GREEN);
        // A plain activity that starts the crop screen, so the started intent can be read from its
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(host.getCacheDir(), "picture.png");
        OutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CropImage.activity(Uri.fromFile(file)).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true).start(host);
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(203, started.requestCode);
        screen = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        Host.run(20);
        view = (CropImageView) screen.findViewById(R.id.crop_image_view);
        // Fit-centre: the smaller ratio makes the whole picture fit, and the spare space is split
        // evenly. For example, a 400x400 view gives scale 2, left 0 and top 100.
        scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        left = (view.getWidth() - 200 * scale) / 2;
        top = (view.getHeight() - 100 * scale) / 2;
    }

    // the view's x and y of a point of the picture
    private float x(float pictureX) {
        return left + pictureX * scale;
    }

    private float y(float pictureY) {
        return top + pictureY * scale;
    }

    // a touch event with one pointer per x, y pair
    private static MotionEvent event(int action, float... xy) {
        // The values are x, y pairs; a trailing odd value is ignored, and pointer ids equal their
        // index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Pressure and size default; precision 1, with no meta or button state, device, edge
        // flags, source or flags.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        // One move straight to the target, with no steps in between.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromX, fromY));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX, toY));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toX, toY));
    }

    private Bitmap crop() {
        screen.findViewById(R.id.crop_button).performClick();
        // The crop must finish with RESULT_OK, and its result URI is decoded as a file path.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        return BitmapFactory.decodeFile(CropImage.getActivityResult(result).getUri().getPath());
    }

    private static void assertNear(int expected, int actual) {
        // A tolerance of 24 per channel allows for blending near colour borders and for scaling.
        assertEquals(Color.red(expected), Color.red(actual), 24);
        assertEquals(Color.green(expected), Color.green(actual), 24);
        assertEquals(Color.blue(expected), Color.blue(actual), 24);
    }

    @Test
    public void theWindowIsResizedAndMovedAndItsPartReturned() {
        // the window starts on the middle 80 per cent: picture x 20 to 180, y 10 to 90
        drag(x(180), y(50), x(100), y(50));
        // Dragging the right edge from 180 to 100 leaves x 20-100, an 80x80 window. Grabbing its
        // inside at x 60 and pulling far left moves it until it stops at the picture edge, x 0-80.
        // So x 40 is green and x 70 is red.
        drag(x(60), y(50), x(60) - 1000, y(50));
        Bitmap cropped = crop();
        assertEquals(80, cropped.getWidth(), 1);
        assertEquals(80, cropped.getHeight(), 1);
        assertNear(Color.GREEN, cropped.getPixel(40, 40));
        assertNear(Color.RED, cropped.getPixel(70, 40));
    }

    @Test
    public void guidelinesShowInTheWindow() {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        // the first guideline is a third across the window, at picture x 20 + 160 / 3
        int lineX = (int) x(20 + 160 / 3f), middleY = (int) y(50);
        int brightest = 0;
        // Looks one pixel either side, since the line may land between columns.
        for (int dx = -1; dx <= 1; dx++)
            brightest = Math.max(brightest, Color.blue(drawn.getPixel(lineX + dx, middleY)));
        assertTrue(brightest > 100);
        view.setGuidelines(CropImageView.Guidelines.OFF);
        view.draw(new Canvas(drawn));
        // With guidelines off, the same spot shows the picture's red.
        assertNear(Color.RED, drawn.getPixel(lineX, middleY));
    }

    @Test
    public void aPinchScalesTheWindow() {
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, cx - 150, cy));
        // The second finger goes down as pointer index 1, which is packed into the action bits.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 150, cy, cx + 150, cy));
        for (int step = 1; step <= 5; step++)
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, cx - 150 + 10 * step, cy, cx + 150 - 10 * step, cy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 100, cy, cx + 100, cy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, cx - 100, cy));
        // the fingers close from 300 to 200 apart: the 160 by 80 window shrinks about its middle,
        // keeping its shape (the detector starts scaling once they have moved a little)
        Bitmap cropped = crop();
        // Closing 300 to 200 apart cuts the 160-wide window by about a third, hence a width
        // between 100 and 140 and a height of half the width.
        assertTrue(cropped.getWidth() > 100 && cropped.getWidth() < 140);
        assertEquals(cropped.getWidth() / 2f, cropped.getHeight(), 2);
        // The window stays centred on picture x 100, the red-blue border, so 8 px to the left is
        // red and 8 px to the right is blue.
        assertNear(Color.RED, cropped.getPixel(cropped.getWidth() / 2 - 8, cropped.getHeight() / 2));
        assertNear(Color.BLUE, cropped.getPixel(cropped.getWidth() / 2 + 8, cropped.getHeight() / 2));
    }
}
