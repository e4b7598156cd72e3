/*
 * Shows filter images, given as drawable resource ids, as 200 by 200 thumbnails in a RecyclerView
 * and reports taps to a Click listener. The caller passes the ids and a name at construction, then
 * needs to call setSize and SetInterface before the list creates its rows. Each ViewHolder sizes
 * its image from width and height divided by dimension resources, and taps are ignored while no
 * listener is set. onBindViewHolder decodes each resource downsampled through decodeFile, scales
 * it to a fixed size and sets it on the row.
 */
package com.fenrano.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrano.R;

/**
 * Adapter with a grid of filter thumbnails for edit screen
 */

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private int[] mItems;
    private Click click;
    Context activity;
    /**
     * Passed back with every tap, and compared with the overlay string to choose the thumbnail
     * background.
     */
    private String name;
    /**
     * Values from setSize. They stay 0 until it is called and are read only when a ViewHolder is
     * created.
     */
    private int width;
    private int height;

    // data is passed into the constructor
    public FilterAdapter(Context context, int[] data, String frame) {
        this.mInflater = LayoutInflater.from(context);
        this.mItems = data;
        this.activity = context;
        this.name = frame;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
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

    // binds the thumbnail to the image view in each row
    @Override
    public void onBindViewHolder(final ViewHolder viewholder, final int position) {
        // Decodes a smaller sample first, then scales to a fixed 200 by 200 whatever the source
        // aspect ratio.
        Bitmap thumb = decodeFile(position, activity);
        thumb = Bitmap.createScaledBitmap(thumb, 200, 200, true);
        viewholder.frame.setImageBitmap(thumb);
        viewholder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    // The tile whose id is R.drawable.back gets no callback. Every other tile
                    // reports its position and the adapter's name.
                    if (mItems[position] != R.drawable.back)
                        click.onFilterItemClick(position, name);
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
        void onFilterItemClick(int position, String name);
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView frame;

        public ViewHolder(View itemView) {
            super(itemView);
            frame = (ImageView) itemView.findViewById(R.id.frame_image);
            TypedValue outValue = new TypedValue();
            activity.getResources().getValue(R.dimen.select_filter_height, outValue, true); //get height
            // The view size is the setSize value divided by a float dimension; for example, a
            // height of 1000 with a value of 5 gives 200 px. Holders created before setSize get 0.
            frame.getLayoutParams().height = (int) (height / outValue.getFloat());

            activity.getResources().getValue(R.dimen.select_filter_width, outValue, true); //get width
            frame.getLayoutParams().width = (int) (width / outValue.getFloat());
            frame.requestLayout();
            // Overlay lists get a white backing behind each thumbnail and all other lists get the
            // primary colour.
            if (name.equalsIgnoreCase(activity.getString(R.string.overlay))) {
                frame.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            } else {
                frame.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
        }
    }

    /**
     * Reads only the bounds first, then counts halvings while both sides would stay at least 50
     * pixels. For example, 400 by 300 halves to 200 by 150 and then 100 by 75, and stops because
     * 75 / 2 is below 50, giving an inSampleSize of 3. Any exception leaves the result null.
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
