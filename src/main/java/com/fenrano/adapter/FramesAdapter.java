/*
 * Shows frame images, given as drawable resource ids, as 200 by 200 thumbnails in a RecyclerView,
 * marks one as selected and reports taps to a Click listener. Selection lives in the Selected
 * objects of mSelectionList, matched to mItems by position. A tap calls setSelected, which clears
 * the other entries, sets the tapped one and rebinds all rows so each shows its highlight or plain
 * background. The tap then goes to onBackClick for the R.drawable.back tile or to onItemClick for
 * any other. setSize needs to be called before rows are created, because each ViewHolder reads
 * width and height only once.
 */
package com.fenrano.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrano.R;
import com.fenrano.object.Selected;

import java.util.ArrayList;

/**
 * Adapter with a grid of frames for edit screen
 */

public class FramesAdapter extends RecyclerView.Adapter<FramesAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private int[] mItems;
    private Click click;
    Context activity;
    private String name;
    private int width;
    private int height;
    /**
     * One Selected entry per item, matched by position. The three-argument constructor leaves this
     * null; the highlight step and setSelected then throw inside their try blocks, and those steps
     * are skipped.
     */
    private ArrayList<Selected> mSelectionList;


    // data is passed into the constructor
    public FramesAdapter(Context context, int[] data, String frame) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.activity = context;
        this.name = frame;
    }

    // data is passed into the constructor
    public FramesAdapter(Context context, int[] data, String frame, ArrayList<Selected> mList) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.activity = context;
        this.name = frame;
        this.mSelectionList = mList;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves only pos selected: every other index is cleared first, then pos is set. A pos outside
     * the list throws after the clearing, and the catch prints it.
     */
    public void setSelected(int pos) {
        try {

            for (int i = 0; i < mSelectionList.size(); i++) {
                if (i != pos)
                    mSelectionList.get(i).setSelected(false);
            }

            mSelectionList.get(pos).setSelected(true);

            // Rebinds every row, because any row's highlight may have changed.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // the position doubles as the item id
    public long getItemId(int position) {
        return position;
    }

    public void SetInterface(Click click) {
        this.click = click;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.row_frame_layout, parent, false);
        return new ViewHolder(view);
    }

    // binds the thumbnail and selection highlight to the image view in each row
    @Override
    public void onBindViewHolder(final ViewHolder viewholder, final int position) {
        Bitmap thumb = decodeFile(position, activity);
        // Scales the downsampled bitmap to a fixed 200 by 200.
        thumb = Bitmap.createScaledBitmap(thumb, 200, 200, true);
        viewholder.frame.setImageBitmap(thumb);

        try {
            // The highlight or plain drawable replaces the background colour set when the holder
            // was made. setBackground is used from Jelly Bean on and setBackgroundDrawable before
            // that.
            if (mSelectionList.get(position).isSelected()) {
                Drawable bgImage = activity.getResources().getDrawable(R.drawable.highlight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewholder.frame.setBackground(bgImage);
                } else {
                    viewholder.frame.setBackgroundDrawable(bgImage);
                }
            } else {
                Drawable bgImage = activity.getResources().getDrawable(R.drawable.un_highlight);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewholder.frame.setBackground(bgImage);
                } else {
                    viewholder.frame.setBackgroundDrawable(bgImage);
                }
            }
        } catch (Exception ignored) {

        }

        viewholder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes before the listener runs, so the back tile also becomes
                // the highlighted one.
                setSelected(position);
                if (click != null) {
                    if (mItems[position] == R.drawable.back)
                        click.onBackClick();
                    else
                        click.onItemClick(position, name);
                }
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mItems.length;
    }

    public interface Click {
        void onBackClick();

        void onItemClick(int position, String name);
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView frame;

        public ViewHolder(View itemView) {
            super(itemView);
            frame = (ImageView) itemView.findViewById(R.id.frame_image);
            TypedValue outValue = new TypedValue();
            activity.getResources().getValue(R.dimen.select_frame_height, outValue, true); //get height
            // The view size is the setSize value divided by the frame dimension; for example, a
            // width of 720 with a value of 4 gives 180 px. Holders created before setSize get 0.
            frame.getLayoutParams().height = (int) (height / outValue.getFloat());

            activity.getResources().getValue(R.dimen.select_frame_width, outValue, true); //get width
            frame.getLayoutParams().width = (int) (width / outValue.getFloat());
            frame.requestLayout();
            // This colour is only the starting background. With a selection list, the drawables
            // set on bind replace it.
            if (name.equalsIgnoreCase(activity.getString(R.string.overlay))) {
                frame.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                frame.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
        }
    }

    /**
     * Chooses inSampleSize by counting halvings while both sides stay at least 50 pixels. For
     * example, 120 by 120 halves once to 60 by 60 and then stops, since 30 is below 50, giving a
     * scale of 2. Any exception leaves the result null.
     */
    private Bitmap decodeFile(int position, Context activity) {
        // Decode image size
        Bitmap b = null;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(activity.getResources(), mItems[position], o);

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;

            while (true) {
                if (width_tmp / 2 < 50 || height_tmp / 2 < 50)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale++;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeResource(activity.getResources(), mItems[position], o2);
        } catch (Exception ignored) {
        }
        return b;
    }
}
