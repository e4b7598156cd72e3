/*
 * Runs MainActivity with SetPhotoFragment under Robolectric with native drawing, checking what the
 * frame editor draws and does on frame taps, gallery and camera photos, long-press actions, drags,
 * save and effects. The static Constatnt.bitmaps list is cleared before each test; it is also how
 * tests seed photos and read back what was cropped. Results of started activities are fed back by
 * hand. Gallery and camera answers go through receiveResult. The crop screen is built from the
 * editor's own intent, its crop button pressed, and its result returned. Host.run drains the main
 * looper after each step, so posted work has run before the asserts.
 */
package com.fenrano.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrano.Host;
import com.fenrano.R;
import com.fenrano.activity.MainActivity;
import com.fenrano.activity.SaveActivity;
import com.fenrano.imagecrop.CropImage;
import com.fenrano.imagecrop.CropImageActivity;
import com.fenrano.object.Constatnt;
import com.fenrano.object.Saved_ImageData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The frame editor as the app runs it: MainActivity showing SetPhotoFragment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Built fresh in start for every test.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Static, so it is emptied here; asserts such as bitmaps.size() == 1 and index 2 for a
        // re-crop assume an empty start.
        Constatnt.bitmaps.clear();
        // The camera and save tests write under the external storage directory, so it is reported
        // as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(50);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Draws the whole view, background included, into a bitmap of its size, so the check reads
     * what is really drawn.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /**
     * Null when the slot shows something else, such as the ColorDrawable of an empty slot.
     */
    private static Bitmap shown(ImageView slot) {
        return slot.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) slot.getDrawable()).getBitmap() : null;
    }

    private RecyclerView strip() {
        return view(R.id.recyclerview);
    }

    private View tile(int position) throws Exception {
        // Scrolls first so a holder is bound for the position; findViewHolderForAdapterPosition
        // gives null for one that is not laid out.
        strip().scrollToPosition(position);
        Host.run(20);
        return strip().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A 60x40 solid picture written at quality 100 in the given format.
     */
    private static File picture(File file, int color, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 100, out);
        out.close();
        return file;
    }

    // opens a slot's pick dialog and chooses an item of "Add Photo!"
    private IntentForResult pick(int pickButton, int item) throws Exception {
        view(pickButton).performClick();
        Host.run(20);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Item 0 is the camera and item 1 the gallery, as the camera test and galleryPhoto use
        // them.
        items.performItemClick(items.getChildAt(item), item, item);
        Host.run(20);
        // Pops the intent the pick started, so a later call sees the next one.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    // runs the crop screen that the editor started and hands its result back
    private Uri cropOnScreen() throws Exception {
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Built with the editor's intent, so the crop screen opens the same image with the same
        // options.
        Activity screen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Host.run(20);
        screen.findViewById(R.id.crop_button).performClick();
        Intent result = shadowOf(screen).getResultIntent();
        // Returns the crop screen's code and data as if the editor's request had finished.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(screen).getResultCode(), result);
        Host.run(20);
        return result.getData();
    }

    // a photo from the gallery, cropped into the slot of the pick button
    private Uri galleryPhoto(int pickButton, int color) throws Exception {
        IntentForResult gallery = pick(pickButton, 1);
        // Named by the colour value, so each colour gets its own file in the cache.
        Uri picked = Uri.fromFile(picture(new File(activity.getCacheDir(), color + ".png"), color, Bitmap.CompressFormat.PNG));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Host.run(20);
        return cropOnScreen();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event whose down and event times are equal, with no meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void longPress(View view) throws Exception {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // Waiting 100 ms past the long-press timeout lets the view's pending long-press run on the
        // looper before the up.
        Host.run(ViewConfiguration.getLongPressTimeout() + 100);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    private void drag(View view, float dx, float dy) throws Exception {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // The move is sent before the looper runs, so the pointer has already travelled by dx, dy
        // when the long-press time passes.
        touch(view, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy);
        Host.run(ViewConfiguration.getLongPressTimeout() + 100);
        touch(view, MotionEvent.ACTION_UP, 10 + dx, 10 + dy);
    }

    private int highlightedFrameColor(int position) throws Exception {
        // Each tile's background is a bitmap; its pixel at 4,4 is the border, yellow for the
        // chosen frame and grey for the rest.
        return ((BitmapDrawable) tile(position).getBackground()).getBitmap().getPixel(4, 4);
    }

    @Test
    public void startShowsFrameZeroWithItsSlotAndStrip() throws Exception {
        View main = view(R.id.main_layout);
        assertEquals(Color.rgb(183, 28, 28), pixel(main, 2, 2));
        View slot = view(R.id.frame41);
        // Slot 41 takes 400/500 of the layout each way and sits 50/500 from the left: a 500 px
        // wide layout gives a 400 px slot at x 50.
        assertEquals(main.getWidth() * 400 / 500, slot.getLayoutParams().width);
        assertEquals(main.getHeight() * 400 / 500, slot.getLayoutParams().height);
        assertEquals(main.getWidth() * 50 / 500, slot.getX(), 1);
        // Frame 0 has one slot, so slot 42 is hidden.
        assertEquals(View.GONE, view(R.id.frame42).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.pickframe41).getVisibility());
        assertEquals(3, strip().getAdapter().getItemCount());
        assertEquals(Color.rgb(255, 214, 0), highlightedFrameColor(0));
        assertEquals(Color.rgb(66, 66, 66), highlightedFrameColor(1));
    }

    @Test
    public void aFrameTapShowsItsArtAndSlotsAndRefillsCroppedPhotos() throws Exception {
        // Two photos with made-up URIs and no files; tapping frame 2 must fill slots 41 and 42 in
        // list order and leave slot 43 with its pick button.
        for (int i = 0; i < 2; i++) {
            Saved_ImageData saved = new Saved_ImageData();
            saved.setBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
            saved.setUri(Uri.parse("file:///photo" + i));
            Constatnt.bitmaps.add(saved);
        }
        tile(2).performClick();
        assertEquals(Color.rgb(74, 20, 140), pixel(view(R.id.main_layout), 2, 2));
        assertEquals(View.VISIBLE, view(R.id.frame43).getVisibility());
        assertEquals(Color.rgb(255, 214, 0), highlightedFrameColor(2));
        assertEquals(Color.rgb(66, 66, 66), highlightedFrameColor(0));
        assertSame(Constatnt.bitmaps.get(0).getBitmap(), shown((ImageView) view(R.id.imageframe41)));
        assertSame(Constatnt.bitmaps.get(1).getBitmap(), shown((ImageView) view(R.id.imageframe42)));
        assertEquals(View.VISIBLE, view(R.id.pickframe43).getVisibility());
    }

    @Test
    public void aGalleryPhotoIsCroppedIntoItsSlotAndAnAdIsRequested() throws Exception {
        Uri cropped = galleryPhoto(R.id.pickframe41, Color.BLUE);
        ImageView slot = view(R.id.imageframe41);
        // One cropped photo is stored, with the URI the crop screen returned, and its bitmap
        // object is the one the slot shows.
        assertEquals(1, Constatnt.bitmaps.size());
        assertEquals(cropped, Constatnt.bitmaps.get(0).getUri());
        assertSame(Constatnt.bitmaps.get(0).getBitmap(), shown(slot));
        assertEquals(View.GONE, view(R.id.pickframe41).getVisibility());
        // the ad stand-in never fills
        assertEquals("Ad failed to load: 3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraPhotoIsCopiedToTheAppFolderAndCropped() throws Exception {
        // The picture is written in advance where the camera intent will be pointed, because no
        // camera runs.
        File temp = picture(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), Color.GREEN, Bitmap.CompressFormat.JPEG);
        IntentForResult camera = pick(R.id.pickframe41, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(Uri.fromFile(temp), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A null data intent, as this camera result is read from the file rather than from the
        // data.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Host.run(20);
        // The temp file is gone once its copy is in the folder named after app_name.
        assertFalse(temp.exists());
        File[] copies = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).listFiles();
        assertEquals(1, copies.length);
        int copied = BitmapFactory.decodeFile(copies[0].getPath()).getPixel(30, 20);
        // JPEG loses precision, so the channels are allowed 8 steps.
        assertEquals(255, Color.green(copied), 8);
        assertEquals(0, Color.red(copied), 8);
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The crop starts on the copy, not on the temp file.
        assertEquals(Uri.fromFile(copies[0]), crop.intent.getData());
    }

    @Test
    public void longPressRemoveEmptiesASlotAndCropLandsInThePressedSlot() throws Exception {
        // Frame 1 shows slots 41 and 42.
        tile(1).performClick();
        Uri first = galleryPhoto(R.id.pickframe41, Color.RED);
        galleryPhoto(R.id.pickframe42, Color.BLUE);
        ImageView slot1 = view(R.id.imageframe41), slot2 = view(R.id.imageframe42);
        Bitmap before2 = shown(slot2);

        longPress(slot1);
        ShadowDialog.getLatestDialog().findViewById(R.id.crop).performClick();
        // The crop item restarts the crop on the first photo's cropped URI.
        assertEquals(first, shadowOf(activity).peekNextStartedActivityForResult().intent.getData());
        Uri recropped = cropOnScreen();
        // The re-crop is appended as the third entry yet shown in slot 41, the pressed slot, while
        // slot 42 keeps the same bitmap object.
        assertEquals(recropped, Constatnt.bitmaps.get(2).getUri());
        assertSame(Constatnt.bitmaps.get(2).getBitmap(), shown(slot1));
        assertSame(before2, shown(slot2));

        longPress(slot2);
        ShadowDialog.getLatestDialog().findViewById(R.id.remove).performClick();
        // Remove leaves a ColorDrawable and brings the pick button back.
        assertTrue(slot2.getDrawable() instanceof ColorDrawable);
        assertEquals(View.VISIBLE, view(R.id.pickframe42).getVisibility());
    }

    @Test
    public void aDragMovesThePhotoAndUndoPutsItBack() throws Exception {
        galleryPhoto(R.id.pickframe41, Color.RED);
        // Clears earlier dialogs so getLatestDialog stays null unless a drag opens one.
        ShadowDialog.reset();
        ImageView slot = view(R.id.imageframe41);
        drag(slot, 30, 20);
        drag(slot, 20, 10);
        // Drags add up: 30 + 20 = 50 across and 20 + 10 = 30 down.
        assertEquals(50, slot.getTranslationX(), 0.01);
        assertEquals(30, slot.getTranslationY(), 0.01);
        // a drag held past the long-press time is no long press
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(activity).clickMenuItem(R.id.undo);
        // Undo takes back only the last drag, returning to 30, 20.
        assertEquals(30, slot.getTranslationX(), 0.01);
        assertEquals(20, slot.getTranslationY(), 0.01);
    }

    @Test
    public void saveWritesThePngAndShowsIt() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.save);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
        String path = shown.getStringExtra("path");
        // The file lies in the app_name folder on external storage.
        assertTrue(path.startsWith(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)).getPath()));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved picture has the main layout's width, and its corner pixel shows frame 0's art.
        assertEquals(view(R.id.main_layout).getWidth(), saved.getWidth());
        assertEquals(Color.rgb(183, 28, 28), saved.getPixel(2, 2));
        // The first broadcast asks the media scanner to scan exactly the saved file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(path)), scan.getData());
        Activity save = Robolectric.buildActivity(SaveActivity.class, shown).setup().get();
        assertEquals(path, ((TextView) save.findViewById(R.id.saved_path)).getText().toString());
        // SaveActivity shows the path and the same bitmap object that Constatnt.bitmap holds.
        assertSame(Constatnt.bitmap, ((BitmapDrawable) ((ImageView) save.findViewById(R.id.saved_image)).getDrawable()).getBitmap());
    }

    @Test
    public void anEffectIsMadeFromTheSlotsOriginalPhoto() throws Exception {
        Saved_ImageData saved = new Saved_ImageData();
        saved.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        saved.getBitmap().eraseColor(Color.rgb(100, 150, 200));
        // One 8x8 photo of rgb(100,150,200), the colour ImageFiltersTest works from; tapping frame
        // 0 puts it in slot 41.
        Constatnt.bitmaps.add(saved);
        tile(0).performClick();
        ImageView slot = view(R.id.imageframe41);
        longPress(slot);
        ShadowDialog.getLatestDialog().findViewById(R.id.effect).performClick();
        Host.run(20);
        // Choosing effect swaps the strip for 17 effect tiles and shows the back button.
        assertEquals(17, strip().getAdapter().getItemCount());
        View back = view(R.id.back_image);
        assertEquals(View.VISIBLE, back.getVisibility());

        View wheel = view(R.id.pw_spinner);
        tile(7).performClick();
        // The spinner shows at once and the result comes later, so runUntil waits for the spinner
        // to hide.
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertTrue(Host.runUntil(() -> wheel.getVisibility() == View.GONE));
        // Greyscale of 100,150,200 is 141, as worked out in ImageFiltersTest.
        assertEquals(Color.rgb(141, 141, 141), shown(slot).getPixel(1, 1));
        tile(1).performClick();
        assertTrue(Host.runUntil(() -> wheel.getVisibility() == View.GONE));
        // brightness +80 on the original, not on the grey
        assertEquals(Color.rgb(180, 230, 255), shown(slot).getPixel(1, 1));

        // Back hides itself and restores the strip of 3 frames.
        back.performClick();
        assertEquals(View.GONE, back.getVisibility());
        assertEquals(3, strip().getAdapter().getItemCount());
    }
}
