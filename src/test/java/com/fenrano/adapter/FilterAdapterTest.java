/*
 * Builds a FilterAdapter for three drawables, the last being the back item, on a bare activity's
 * RecyclerView. It then binds and taps each position by hand, checking each tile's square size and
 * which taps reach the Click listener with the name given at construction.
 */
package com.fenrano.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenrano.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {
    @Test
    public void aTapReportsTheFilterExceptOnTheBackItem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity));
        FilterAdapter adapter = new FilterAdapter(activity, new int[]{R.drawable.none, R.drawable.filter_1, R.drawable.back}, "Filter");
        adapter.setSize(800, 250);
        final List<String> clicks = new ArrayList<>();
        adapter.SetInterface(new FilterAdapter.Click() {
            @Override
            public void onFilterItemClick(int position, String name) {
                clicks.add(position + " " + name);
            }
        });
        // Holders are created and bound by hand, with no layout pass, so sizes and click handling
        // come only from what createViewHolder and bindViewHolder set.
        for (int position = 0; position < adapter.getItemCount(); position++) {
            FilterAdapter.ViewHolder holder = adapter.createViewHolder(strip, 0);
            adapter.bindViewHolder(holder, position);
            // 800 / 4 by 250 / 1.25
            assertEquals(200, holder.itemView.getLayoutParams().width);
            assertEquals(200, holder.itemView.getLayoutParams().height);
            // A tap on R.drawable.back at position 2 must report nothing.
            holder.itemView.performClick();
        }
        assertEquals("[0 Filter, 1 Filter]", clicks.toString());
    }
}
