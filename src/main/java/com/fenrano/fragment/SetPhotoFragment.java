/*
 * Lets the user fill a chosen collage frame with up to three photos: it lays photo slots over a
 * frame drawable, brings images in from the camera or gallery through a crop screen, applies
 * filters, and saves the composed layout as a PNG. The frame index comes from the fragment
 * arguments. Slot geometry comes from SelectFragment.imageDatas, scaled from a 500-unit grid to
 * main_layout's size. Picking and cropping return through onActivityResult, where pickImageId and
 * imageid say which slot an incoming image belongs to. Long-pressing a filled slot offers change,
 * remove, crop and effect actions, and the effect path runs a Filter AsyncTask whose result lands
 * in the slot held by filterRequestCode. Static state in Constatnt (frame, filter and overlay
 * positions and the list of picked images) is read and written throughout.
 */
package com.fenrano.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenrano.R;
import com.fenrano.activity.MainActivity;
import com.fenrano.activity.SaveActivity;
import com.fenrano.adapter.FilterAdapter;
import com.fenrano.adapter.FramesAdapter;
import com.fenrano.ads.ToastAdListener;
import com.fenrano.filter.ImageFilters;
import com.fenrano.imagecrop.CropImage;
import com.fenrano.imagecrop.CropImageView;
import com.fenrano.object.Constatnt;
import com.fenrano.object.ProgressWheel;
import com.fenrano.object.Saved_ImageData;
import com.fenrano.object.Selected;
import com.fenrano.object.Touch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Receives long presses from the Touch listeners on the slot images and item clicks from
 * FramesAdapter lists. One adapter type serves both the frame list and the filter list, and
 * onItemClick tells them apart by the id string the adapter was built with.
 */
public class SetPhotoFragment extends Fragment implements Touch.onItemLongClick, FilterAdapter.Click, FramesAdapter.Click {
    private View view;
    /**
     * imageView shows the frame drawable over the slots. back_image is the button that leaves the
     * filter list and returns to the frame list.
     */
    private ImageView imageView, back_image;
    private RecyclerView recyclerView;
    private onback onback1;
    private ImageFilters imgFilter;
    /**
     * bitmap1 is the unfiltered source of the slot being filtered, and filterBitmap is set to the
     * same object. bitmap holds the latest camera or cropped image.
     */
    private Bitmap filterBitmap, bitmap, bitmap1;
    private RelativeLayout main_layout, framelayout4, frame41, frame42, frame43, bottom_layout, back_layout;
    private ImageView imageframe41, imageframe42, imageframe43, pickframe41, pickframe42, pickframe43;
    private Bitmap cachedBitmap;
    /**
     * Slots are identified by the view ids of imageframe41 to imageframe43. pickImageId is the
     * slot chosen when the picker or crop screen opened. imageid is the slot that receives a crop
     * result. filterRequestCode is the slot a filter result is written to.
     */
    private int imageid, filterRequestCode, filterImageId, pickImageId;
    private ProgressWheel progressbar;
    private boolean cropcode;
    private Uri selectedImageUri;
    private InterstitialAd interstitialAds;
    /**
     * Filter thumbnails: index i matches branch i of Filter.doInBackground, and index 0 is the
     * unfiltered image.
     */
    private int[] filter1 = {
            R.drawable.none, R.drawable.filter_1,
            R.drawable.filter_2, R.drawable.filter_3,
            R.drawable.filter_4, R.drawable.filter_5, R.drawable.filter_6,
            R.drawable.filter_7, R.drawable.filter_8, R.drawable.filter_9,
            R.drawable.filter_10, R.drawable.filter_11, R.drawable.filter_12,
            R.drawable.filter_13, R.drawable.filter_14, R.drawable.filter_15,
            R.drawable.filter_16};

    /**
     * Slot sizes and offsets in SelectFragment.imageDatas are on a 500 by 500 grid; setframesize
     * multiplies them by main_layout's size and divides by this value.
     */
    private int imageSize = 500;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setphotofragment, container, false);
        // Filter and overlay positions are reset so a newly opened frame starts with the first
        // filter entry marked.
        Constatnt.overlay_position = 0;
        Constatnt.filter_position = 0;
        // getArguments must be non-null; a missing key reads as 0, which means the first page or
        // the first frame.
        int position = getArguments().getInt("position");
        int pageindex = getArguments().getInt("pageindex");
        // each page shows 12 frames, so offset the position by the page
        if (pageindex == 1) {
            // Example: pageindex 2 with position 5 gives frame 29. A pageindex outside 1 to 3
            // leaves the position unchanged.
            position = position + 12;
        } else if (pageindex == 2) {
            position = position + 24;
        } else if (pageindex == 3) {
            position = position + 36;
        }
        Constatnt.frame_position = position;

        // Views must be found here before the listener methods below run, since those methods
        // dereference the slot and pick views directly.
        init();
        getImageId();
        // If the index is out of range for imageDatas, the exception is swallowed and the frame
        // view keeps its layout default.
        try {
            imageView.setImageResource(SelectFragment.imageDatas.get(position).getImage());
            Log.d("TAG", "onCreateView: " + SelectFragment.imageDatas.get(position).getImage() + "   2130837676");
        } catch (Exception e) {

        }
        click();
        setPickImageClick();
        setLayoutTouch();
        final int finalPosition = position;
        // The runnable is posted so it runs after onCreateView returns, once layout has had a
        // chance to run. setframesize and the adapter read the widths and heights of main_layout
        // and bottom_layout, which are zero before the views are measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                framelayout4.setVisibility(View.VISIBLE);
                setframesize(finalPosition);
                ArrayList<Selected> selectionList = new ArrayList<>();
                selectionList.clear();
                // Builds one Selected per frame so the adapter marks only the entry at
                // Constatnt.frame_position.
                for (int i = 0; i < SelectFragment.frame.length; i++) {
                    Selected selection = new Selected();
                    if (i == Constatnt.frame_position) {
                        selection.setSelected(true);
                    } else {
                        selection.setSelected(false);
                    }
                    selectionList.add(selection);
                }
                FramesAdapter baseAdapter = new FramesAdapter(getActivity(), SelectFragment.frame, getString(R.string.frames), selectionList);
                baseAdapter.setSize(bottom_layout.getWidth(), bottom_layout.getHeight());
                baseAdapter.SetInterface(SetPhotoFragment.this);
                recyclerView.setAdapter(baseAdapter);
            }
        }, 1);
        // The fragment opens in frame-list mode: the list is showing and the back button to it is
        // hidden.
        back_layout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        back_image.setVisibility(View.GONE);
        return view;
    }

    public void setframesize(int finalPosition) {
        try {
            // Each slot's size and offset are its grid values scaled to main_layout. With
            // main_layout 1000 px wide and a slot width of 250, mWidth41 = 1000 * 250 / 500 = 500
            // px, and an x of 100 places the slot at 200 px. Integer division truncates.
            int mWidth41 = (main_layout.getWidth() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(0).getWidth()) / imageSize;
            int mHeight41 = (main_layout.getHeight() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(0).getHeight()) / imageSize;
            RelativeLayout.LayoutParams layoutParams41 = new RelativeLayout.LayoutParams(mWidth41, mHeight41);
            frame41.setLayoutParams(layoutParams41);
            frame41.setX((main_layout.getWidth() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(0).getX()) / imageSize);
            frame41.setY((main_layout.getHeight() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(0).getY()) / imageSize);
            int mWidth42 = (main_layout.getWidth() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(1).getWidth()) / imageSize;
            int mHeight42 = (main_layout.getHeight() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(1).getHeight()) / imageSize;
            RelativeLayout.LayoutParams layoutParams42 = new RelativeLayout.LayoutParams(mWidth42, mHeight42);
            frame42.setLayoutParams(layoutParams42);
            frame42.setX((main_layout.getWidth() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(1).getX()) / imageSize);
            frame42.setY((main_layout.getHeight() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(1).getY()) / imageSize);
            int mWidth43 = (main_layout.getWidth() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(2).getWidth()) / imageSize;
            int mHeight43 = (main_layout.getHeight() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(2).getHeight()) / imageSize;
            RelativeLayout.LayoutParams layoutParams43 = new RelativeLayout.LayoutParams(mWidth43, mHeight43);
            frame43.setLayoutParams(layoutParams43);
            frame43.setX((main_layout.getWidth() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(2).getX()) / imageSize);
            frame43.setY((main_layout.getHeight() * SelectFragment.imageDatas.get(finalPosition).getImageDatas().get(2).getY()) / imageSize);
            // All three slots are reset to black with their pick buttons showing before visibility
            // is decided. Images from a previous frame therefore do not stay on screen.
            imageframe41.setImageBitmap(null);
            imageframe41.setImageResource(R.color.black);
            pickframe41.setVisibility(View.VISIBLE);
            imageframe42.setImageBitmap(null);
            imageframe42.setImageResource(R.color.black);
            pickframe42.setVisibility(View.VISIBLE);
            imageframe43.setImageBitmap(null);
            imageframe43.setImageResource(R.color.black);
            pickframe43.setVisibility(View.VISIBLE);
            // A getNoofframe of 2 or 3 shows that many slots; any other value shows only frame41.
            if (SelectFragment.imageDatas.get(finalPosition).getNoofframe() == 2) {
                frame41.setVisibility(View.VISIBLE);
                frame42.setVisibility(View.VISIBLE);
                frame43.setVisibility(View.GONE);
            } else if (SelectFragment.imageDatas.get(finalPosition).getNoofframe() == 3) {
                frame41.setVisibility(View.VISIBLE);
                frame42.setVisibility(View.VISIBLE);
                frame43.setVisibility(View.VISIBLE);
            } else {
                frame41.setVisibility(View.VISIBLE);
                frame42.setVisibility(View.GONE);
                frame43.setVisibility(View.GONE);
            }
            // When images were picked earlier, entries 0 and 1 of Constatnt.bitmaps refill slots
            // 41 and 42 and their pick buttons are hidden. This step relies on the list holding at
            // least two entries, and any exception here is swallowed by the catch.
            if (Constatnt.bitmaps != null && Constatnt.bitmaps.size() != 0) {
                imageframe41.setImageBitmap(Constatnt.bitmaps.get(0).getBitmap());
                pickframe41.setVisibility(View.INVISIBLE);
                imageframe42.setImageBitmap(Constatnt.bitmaps.get(1).getBitmap());
                pickframe42.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the filter engine, finds the shared views and starts the progress spinner.
     */
    private void init() {
        imgFilter = new ImageFilters();
        bottom_layout = (RelativeLayout) view.findViewById(R.id.bottom_layout);
        back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);
        back_image = (ImageView) view.findViewById(R.id.back_image);
        framelayout4 = (RelativeLayout) view.findViewById(R.id.framelayout4);
        main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
        imageView = (ImageView) view.findViewById(R.id.frame_imageview);
        progressbar = (ProgressWheel) view.findViewById(R.id.pw_spinner);
        progressbar.incrementProgress(38);
        progressbar.startSpinning();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // A horizontal manager, so frame and filter thumbnails scroll sideways in the bottom bar.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Writes the bitmap into a folder named after the app under the external storage root, using
     * the current time in milliseconds as the file name. It then asks the media scanner to index
     * the file and opens SaveActivity with the file path. mkdir creates only the last folder
     * level. An IOException shows a toast, and other exceptions are not caught here.
     */
    private void saveBitmap(Bitmap bitmap) {

        try {
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + System.currentTimeMillis() + ".png");
            String path = file.toString();
            OutputStream fOut = new FileOutputStream(path);
            // PNG is lossless, so the quality argument of 0 is ignored by compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, fOut);
            fOut.close();
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
            // A second capture of main_layout is placed in Constatnt.bitmap before SaveActivity
            // starts, next to the path extra.
            Constatnt.bitmap = getBitmap();
            Intent intent = new Intent(getActivity(), SaveActivity.class);
            intent.putExtra("path", path);
            startActivity(intent);
        } catch (IOException e) {
            Toast.makeText(getActivity(), "Photo could not be saved", Toast.LENGTH_SHORT).show();
        }
    }

    private void click() {
        // Leaves filter mode: it hides itself and rebuilds the frames adapter so the current
        // frame_position is marked again.
        back_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_image.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                ArrayList<Selected> selectionList = new ArrayList<>();
                selectionList.clear();
                for (int i = 0; i < SelectFragment.frame.length; i++) {
                    Selected selection = new Selected();
                    if (i == Constatnt.frame_position) {
                        selection.setSelected(true);
                    } else {
                        selection.setSelected(false);
                    }
                    selectionList.add(selection);
                }
                FramesAdapter baseAdapter = new FramesAdapter(getActivity(), SelectFragment.frame, getString(R.string.frames), selectionList);
                baseAdapter.setSize(bottom_layout.getWidth(), bottom_layout.getHeight());
                baseAdapter.SetInterface(SetPhotoFragment.this);
                recyclerView.setAdapter(baseAdapter);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.save_menu, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.save) {
            saveBitmap(getBitmap());
        } else if (item.getItemId() == R.id.undo) {
            // Undo moves all three slot images to the same translation, read from Touch's static
            // mLastMotionX and mLastMotionY, whichever slot was dragged.
            imageframe41.setTranslationX(Touch.mLastMotionX);
            imageframe41.setTranslationY(Touch.mLastMotionY);
            imageframe41.invalidate();
            imageframe42.setTranslationX(Touch.mLastMotionX);
            imageframe42.setTranslationY(Touch.mLastMotionY);
            imageframe42.invalidate();
            imageframe43.setTranslationX(Touch.mLastMotionX);
            imageframe43.setTranslationY(Touch.mLastMotionY);
            imageframe43.invalidate();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the current main_layout, with frame, slots and filters, through its drawing cache.
     * The view must already be laid out. The bitmap is created from the cache before caching is
     * turned off, because turning it off releases the cache.
     */
    public Bitmap getBitmap() {
        main_layout.setDrawingCacheEnabled(true);
        main_layout.buildDrawingCache(true);
        main_layout.buildDrawingCache();
        Bitmap bmp = Bitmap.createBitmap(main_layout.getDrawingCache());
        main_layout.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * Binds the container, image and pick button of each of the three slots. The ids of the image
     * views then serve as slot keys everywhere else.
     */
    public void getImageId() {
        frame41 = (RelativeLayout) view.findViewById(R.id.frame41);
        frame42 = (RelativeLayout) view.findViewById(R.id.frame42);
        frame43 = (RelativeLayout) view.findViewById(R.id.frame43);
        imageframe41 = (ImageView) view.findViewById(R.id.imageframe41);
        imageframe42 = (ImageView) view.findViewById(R.id.imageframe42);
        imageframe43 = (ImageView) view.findViewById(R.id.imageframe43);
        pickframe41 = (ImageView) view.findViewById(R.id.pickframe41);
        pickframe42 = (ImageView) view.findViewById(R.id.pickframe42);
        pickframe43 = (ImageView) view.findViewById(R.id.pickframe43);
    }

    public void setPickImageClick() {

        // Each pick button passes its slot's image view id, not its own id, so results route
        // through setImage's id checks.
        pickframe41.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageDialog(imageframe41.getId());

            }
        });
        pickframe42.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageDialog(imageframe42.getId());

            }
        });
        pickframe43.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImageDialog(imageframe43.getId());

            }
        });
    }

    public void setLayoutTouch() {
        // One Touch per slot, each given that slot's id and this fragment as callback, so a long
        // press reaches longPressclick with the right slot.
        Touch mTouch41 = new Touch(getActivity(), imageframe41.getId());
        mTouch41.getInterfaceData(this);
        imageframe41.setOnTouchListener(mTouch41);
        Touch mTouch42 = new Touch(getActivity(), imageframe42.getId());
        mTouch42.getInterfaceData(this);
        imageframe42.setOnTouchListener(mTouch42);
        Touch mTouch43 = new Touch(getActivity(), imageframe43.getId());
        mTouch43.getInterfaceData(this);
        imageframe43.setOnTouchListener(mTouch43);
    }

    private void pickImageDialog(final int requestcode) {
        // The options are later matched by their text, so a label and its check must change
        // together.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    // The camera writes its full-size result to temp.jpg in the storage root;
                    // onActivityResultdata looks for that exact name.
                    Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                                    "temp.jpg")));
                    startActivityForResult(intent, MainActivity.CAMERA_CODE);
                    dialog.dismiss();
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent pictureAction = new Intent(Intent.ACTION_PICK);
                    pictureAction.setType("image/*");
                    // setAction replaces ACTION_PICK, so the intent goes out as a get-content
                    // request for any image type.
                    pictureAction.setAction(Intent.ACTION_GET_CONTENT);
                    pictureAction.putExtra("name", "fadsfds");
                    startActivityForResult(pictureAction, MainActivity.GALLARY_CODE);
                    dialog.dismiss();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();

        // show does not block, so pickImageId is set before the user picks. It must keep this
        // value until the result arrives in onActivityResult.
        pickImageId = requestcode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.d("TAG", "onActivityResultdata: 203   " + requestCode);
        // Only successful results are handled; a cancelled camera, gallery or crop screen leaves
        // every slot as it was.
        if (getActivity().RESULT_OK == resultCode) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                // The crop result carries no slot id, so the slot recorded when the picker opened,
                // or when Crop was pressed, is copied into imageid. The fixed code 100 then sends
                // onActivityResultdata down its crop-result branch.
                imageid = pickImageId;
                onActivityResultdata(100, data, false);

            } else if (requestCode == MainActivity.CAMERA_CODE) {
                // For camera and gallery results the slot id passed here is used only to check for
                // 100 on the non-camera path; the slot itself travels on in pickImageId.
                onActivityResultdata(pickImageId, data, true);

            } else if (requestCode == MainActivity.GALLARY_CODE) {
                onActivityResultdata(pickImageId, data, false);
            }
            Random r = new Random();
            // nextInt(1) always returns 0, so i1 is always 1 and an interstitial is requested
            // after every successful result.
            int i1 = r.nextInt(1) + 1;
            if (i1 == 1) {
                counterdisplay();
            }
        }
    }

    /**
     * Handles three paths. A camera result is saved as a copy and then sent to crop. A requestCode
     * of 100 is a crop result, which is stored and shown in slot imageid. Any other code treats
     * data as a gallery pick and sends its Uri to crop.
     */
    public void onActivityResultdata(int requestCode, Intent data, boolean iscamera) {

        if (iscamera) {
            try {
                Uri selectedImage;
                File f = new File(Environment.getExternalStorageDirectory()
                        .toString());
                // If no temp.jpg is found, f still points at the root directory, so the decode
                // yields null and the compress below throws into its catch. A null listing throws
                // straight to the outer catch and the method returns.
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // The image is decoded at full size with default options, not through
                    // decodeFile's downsampling.
                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),
                            bitmapOptions);
                    String path = android.os.Environment
                            .getExternalStorageDirectory()
                            + File.separator
                            + getString(R.string.app_name);
                    File dir = new File(
                            Environment.getExternalStorageDirectory()
                                    + File.separator
                                    + getString(R.string.app_name));
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // The temp file is deleted once decoded; from here the image exists only in
                    // bitmap until the copy is written.
                    f.delete();
                    OutputStream outFile = null;
                    // The copy goes into the app folder as a JPEG at quality 85, named by the
                    // current time in milliseconds.
                    File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    try {
                        outFile = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
                        selectedImage = Uri.fromFile(file);
                        getActivity().sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, selectedImage));
                        outFile.flush();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (outFile != null) {
                                outFile.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // The copy's Uri goes to the crop screen with guidelines and multi-touch
                    // enabled; its result comes back as CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    selectedImageUri = Uri.fromFile(file);
                    CropImage.activity(selectedImageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .setMultiTouchEnabled(true).start(getActivity());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                return;
            }
        } else {
            try {
                // 100 is the fixed code onActivityResult passes for crop results.
                if (requestCode == 100) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    selectedImageUri = result.getUri();
                    Log.d("TAG", "onActivityResultdata: " + selectedImageUri);
                    try {
                        // Loads the cropped image at full size through the ContentResolver.
                        bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                        Saved_ImageData saved_imageData = new Saved_ImageData();
                        saved_imageData.setBitmap(bitmap);
                        saved_imageData.setUri(selectedImageUri);
                        // Keeps the bitmap with its Uri so the crop action can find the source
                        // again. Whether an existing entry is updated or a new one appended
                        // depends on Saved_ImageData's equals. An empty list and a missing match
                        // both lead to an add.
                        if (Constatnt.bitmaps.size() != 0) {
                            if (Constatnt.bitmaps.contains(saved_imageData)) {
                                if (Constatnt.bitmaps.indexOf(saved_imageData) != -1) {
                                    Constatnt.bitmaps.get(Constatnt.bitmaps.indexOf(saved_imageData)).setBitmap(bitmap);
                                    Constatnt.bitmaps.get(Constatnt.bitmaps.indexOf(saved_imageData)).setUri(selectedImageUri);
                                }
                            } else {
                                Constatnt.bitmaps.add(saved_imageData);
                            }
                        } else {
                            Constatnt.bitmaps.add(saved_imageData);
                        }
                        // imageid holds the slot id copied from pickImageId when the crop result
                        // arrived.
                        setImage(imageid, bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A gallery result with no data gives a null Uri, which is still handed to the
                    // crop screen.
                    selectedImageUri = data == null ? null : data.getData();
                    CropImage.activity(selectedImageUri).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true).start(getActivity());
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }

    }

    /**
     * This decodes the file downsampled by a power of two, so the result is still at least
     * requiredWidth by requiredHeight. The first pass reads only the bounds; the second does the
     * real decode.
     */
    public Bitmap decodeFile(File f, int requiredWidth, int requiredHeight) {
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();

            int scale = 1;
            // Example: a 4000 by 3000 image with a required 1000 by 700 gives scale 2 (2000 by
            // 1500 halves fit), then 4 (1000 by 750 halves fit), and stops at 4 because 500 <
            // 1000. The result is 1000 by 750.
            while (o.outWidth / scale / 2 >= requiredWidth
                    && o.outHeight / scale / 2 >= requiredHeight) {
                scale *= 2;
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in, null, o2);
            in.close();
        } catch (IOException e) {
        }
        return b;
    }

    /**
     * Routes a bitmap to the slot whose image view id matches; an id that matches no slot changes
     * nothing. The pick button is set to GONE, not the INVISIBLE used by setframesize.
     */
    public void setImage(int requestCode, Bitmap bitmap) {
        if (requestCode == imageframe41.getId()) {
            imageframe41.setImageBitmap(bitmap);
            pickframe41.setVisibility(View.GONE);
        } else if (requestCode == imageframe42.getId()) {
            imageframe42.setImageBitmap(bitmap);
            pickframe42.setVisibility(View.GONE);
        } else if (requestCode == imageframe43.getId()) {
            imageframe43.setImageBitmap(bitmap);
            pickframe43.setVisibility(View.GONE);
        }
    }

    @Override
    public void longPressclick(final int requestCode) {
        if (getImageBitmap(requestCode, true, false) != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    getActivity());
            alertDialogBuilder.setTitle("");
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater
                    .inflate(R.layout.round_layout, null);
            alertDialogBuilder.setView(dialogView);
            final ImageButton change = (ImageButton) dialogView
                    .findViewById(R.id.change);
            final ImageButton remove = (ImageButton) dialogView
                    .findViewById(R.id.remove);
            final ImageButton crop = (ImageButton) dialogView
                    .findViewById(R.id.crop);
            final ImageButton effect = (ImageButton) dialogView
                    .findViewById(R.id.effect);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            // A transparent window background, so only round_layout's own drawing shows around the
            // four buttons.
            alertDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();
            effect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both ids are set so that Filter's onPostExecute writes its result back into
                    // this slot.
                    filterImageId = requestCode;
                    filterRequestCode = requestCode;
                    alertDialog.dismiss();
                    setFilterdialog(requestCode);
                }
            });
            crop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickImageId = requestCode;
                    // cachedBitmap is cleared so getImageBitmap captures this slot's bitmap
                    // instead of one cached from an earlier slot.
                    cachedBitmap = null;
                    alertDialog.dismiss();
                    // The Uri is found by reference equality between this slot's bitmap and the
                    // stored entries. If nothing matches, selectedImageUri keeps whatever value it
                    // last had.
                    Bitmap mBitmap = getImageBitmap(requestCode, true, false);
                    for (int i1 = 0; i1 < Constatnt.bitmaps.size(); i1++) {
                        if (mBitmap == Constatnt.bitmaps.get(i1).getBitmap()) {
                            selectedImageUri = Constatnt.bitmaps.get(i1).getUri();
                            break;
                        }
                    }
                    CropImage.activity(selectedImageUri)
                            .setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true).start(getActivity());
                }
            });
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    filterImageId = requestCode;
                    // Only the slot's display is reset; the entry in Constatnt.bitmaps remains, so
                    // setframesize can restore it later.
                    getImageBitmap(requestCode, false, true);
                }
            });
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Change reuses the picker flow with this slot as the target.
                    pickImageDialog(requestCode);
                }
            });
        }
    }

    /**
     * The first bitmap read after cachedBitmap was cleared is cached there. With cached true,
     * that cached bitmap is returned even on later calls for other slots, until a caller clears
     * cachedBitmap again. With setbitmapnull true, the slot is reset to black and its pick button
     * shown. Any failure, including a non-bitmap drawable, returns null.
     */
    public Bitmap getImageBitmap(int id, boolean cached, boolean setbitmapnull) {
        Bitmap mBitmap = null;
        try {
            // An id that matches none of the three slots returns null and leaves cachedBitmap
            // untouched.
            if (id == imageframe41.getId()) {
                mBitmap = ((BitmapDrawable) imageframe41.getDrawable()).getBitmap();
                if (cachedBitmap == null) {
                    cachedBitmap = ((BitmapDrawable) imageframe41.getDrawable()).getBitmap();
                }
                if (setbitmapnull) {
                    imageframe41.setImageBitmap(null);
                    imageframe41.setImageResource(R.color.black);
                    pickframe41.setVisibility(View.VISIBLE);
                }
                if (cached) {
                    mBitmap = cachedBitmap;
                }
            } else if (id == imageframe42.getId()) {
                mBitmap = ((BitmapDrawable) imageframe42.getDrawable()).getBitmap();
                if (cachedBitmap == null) {
                    cachedBitmap = ((BitmapDrawable) imageframe42.getDrawable()).getBitmap();
                }
                if (setbitmapnull) {
                    imageframe42.setImageBitmap(null);
                    imageframe42.setImageResource(R.color.black);
                    pickframe42.setVisibility(View.VISIBLE);
                }
                if (cached) {
                    mBitmap = cachedBitmap;
                }
            } else if (id == imageframe43.getId()) {
                mBitmap = ((BitmapDrawable) imageframe43.getDrawable()).getBitmap();
                if (cachedBitmap == null) {
                    cachedBitmap = ((BitmapDrawable) imageframe43.getDrawable()).getBitmap();
                }
                if (setbitmapnull) {
                    imageframe43.setImageBitmap(null);
                    imageframe43.setImageResource(R.color.black);
                    pickframe43.setVisibility(View.VISIBLE);
                }
                if (cached) {
                    mBitmap = cachedBitmap;
                }
            }
        } catch (Exception e) {
            mBitmap = null;
        }
        return mBitmap;
    }

    public void ongridclicked(onback ongrid) {
        // Stores the callback a host passes in.
        this.onback1 = ongrid;
    }

    @Override
    public void onFilterItemClick(int position, String type) {

    }

    @Override
    public void onClick(int requestcode) {

    }

    @Override
    public void onItemClick(int position, String id) {
        Log.d("TAG", "onItemClick: " + id);
        // The filter list is matched by the literal "filter" ignoring case. The frame list is
        // matched by R.string.frames, the same string the frames adapter is built with.
        if (id.equalsIgnoreCase("filter")) {
            Constatnt.filter_position = position;
            // The position is saved so a reopened filter list marks it. The filter work runs off
            // the UI thread.
            new Filter().execute(position);
        } else if (id.equalsIgnoreCase(getString(R.string.frames))) {
            // Switching frames draws the new frame and lays out the slots again, resetting them to
            // black unless Constatnt.bitmaps refills them.
            imageView.setImageResource(SelectFragment.frame[position]);
            setframesize(position);
        }
        Random r = new Random();
        // nextInt(2) gives 0 or 1, so i1 is 1 or 2 and an ad is requested on about half of the
        // clicks.
        int i1 = r.nextInt(2) + 1;
        if (i1 == 1) {
            counterdisplay();
        }
    }

    public void setFilterdialog(int id) {
        // cachedBitmap is reset first so that bitmap1 is the bitmap of the slot being filtered.
        // Filter always works from this original, so picking filters one after another never
        // stacks effects.
        cachedBitmap = null;
        bitmap1 = getImageBitmap(id, true, false);
        filterBitmap = bitmap1;
        // Enters filter mode: the back button appears so the user can return to the frame list.
        back_image.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        back_layout.setVisibility(View.VISIBLE);
        ArrayList<Selected> selectionList = new ArrayList<>();
        selectionList.clear();
        // Builds 25 selection entries and marks only the one at Constatnt.filter_position.
        for (int i = 0; i < 25; i++) {
            Selected selection = new Selected();
            if (i == Constatnt.filter_position) {
                selection.setSelected(true);
            } else {
                selection.setSelected(false);
            }
            selectionList.add(selection);
        }
        FramesAdapter baseAdapter = new FramesAdapter(getActivity(), filter1, getString(R.string.filter), selectionList);
        baseAdapter.setSize(bottom_layout.getWidth(), bottom_layout.getHeight());
        baseAdapter.SetInterface(this);
        recyclerView.setAdapter(baseAdapter);
    }

    /**
     * Applies the chosen effect to bitmap1 in the background and puts the result in the slot named
     * by filterRequestCode. Both are fields read when the task runs, so they hold whatever values
     * they have at that moment.
     */
    private class Filter extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the work starts, so the spinner can be shown here.
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Integer... integers) {
            int position = integers[0];
            Bitmap filterdBitmap = null;
            try {
                // Position 0 returns the source unchanged. Positions 11 to 13 are the same sepia
                // call with different arguments. A position outside 0 to 16 matches no branch and
                // returns null.
                if (position == 0) {
                    filterdBitmap = bitmap1;
                } else if (position == 1) {
                    filterdBitmap = imgFilter.applyBrightnessEffect(bitmap1, 80);
                } else if (position == 2) {
                    filterdBitmap = imgFilter.applyDecreaseColorDepthEffect(bitmap1, 64);
                } else if (position == 3) {
                    filterdBitmap = imgFilter.applyContrastEffect(bitmap1, 70);
                } else if (position == 4) {
                    filterdBitmap = imgFilter.applyEmbossEffect(bitmap1);
                } else if (position == 5) {
                    filterdBitmap = imgFilter.applyGaussianBlurEffect(bitmap1);
                } else if (position == 6) {
                    filterdBitmap = imgFilter.applyGammaEffect(bitmap1, 1.8, 1.8, 1.8);
                } else if (position == 7) {
                    filterdBitmap = imgFilter.applyGreyscaleEffect(bitmap1);
                } else if (position == 8) {
                    filterdBitmap = imgFilter.applyMeanRemovalEffect(bitmap1);
                } else if (position == 9) {
                    filterdBitmap = imgFilter.applyRoundCornerEffect(bitmap1, 45);
                } else if (position == 10) {
                    filterdBitmap = imgFilter.applySaturationFilter(bitmap1, 1);
                } else if (position == 11) {
                    filterdBitmap = imgFilter.applySepiaToningEffect(bitmap1, 10, 1.5, 0.6, 0.12);
                } else if (position == 12) {
                    filterdBitmap = imgFilter.applySepiaToningEffect(bitmap1, 10, 0.88, 2.45, 1.43);
                } else if (position == 13) {
                    filterdBitmap = imgFilter.applySepiaToningEffect(bitmap1, 10, 1.2, 0.87, 2.1);
                } else if (position == 14) {
                    filterdBitmap = imgFilter.applySmoothEffect(bitmap1, 100);
                } else if (position == 15) {
                    filterdBitmap = imgFilter.applyShadingFilter(bitmap1, Color.YELLOW);
                } else if (position == 16) {
                    filterdBitmap = imgFilter.applyTintEffect(bitmap1, 100);
                }
            } catch (Exception e) {
                // If a filter throws, the slot falls back to the unfiltered source.
                filterdBitmap = bitmap1;
            }
            return filterdBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {
            super.onPostExecute(aBitmap);
            // Runs on the UI thread, so the slot's view can be updated here; the spinner is then
            // hidden.
            setImage(filterRequestCode, aBitmap);
            progressbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackClick() {
    }


    /**
     * Builds a new interstitial on each call with the unit id from R.string.interstial and shows
     * it as soon as it loads. Any exception while setting it up is swallowed.
     */
    public void counterdisplay() {
        try {
            interstitialAds = new InterstitialAd(getActivity());
            interstitialAds.setAdUnitId(getString(R.string.interstial));
            Log.e("device id", "" + AdRequest.DEVICE_ID_EMULATOR);
            interstitialAds.loadAd(new AdRequest.Builder().build());
            interstitialAds.setAdListener(new ToastAdListener(getActivity()) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (interstitialAds.isLoaded()) {
                        interstitialAds.show();
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * A callback with a single method, onGridClick, that a host can pass in through ongridclicked.
     */
    public interface onback {
        void onGridClick();
    }
}
