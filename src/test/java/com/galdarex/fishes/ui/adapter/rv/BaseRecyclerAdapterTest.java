/*
 * Checks the shared recycler-adapter behaviour through ImageAdapter: once data is set and the list
 * is laid out, tapping a row reports that row's position to the item-click listener, and getItem
 * returns the very object that was set.
 */
package com.galdarex.fishes.ui.adapter.rv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextBean;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRecyclerAdapterTest {
    @Test
    public void rowClickReportsItsPositionAndDataIsWhatWasSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // ImageAdapter is the Tools tab's hot-tools adapter.
        ImageAdapter adapter = new ImageAdapter(activity);
        // A one-element array so the lambda can write the result; -1 means no click arrived.
        int[] clicked = {-1};
        adapter.setOnItemClickListener((parent, view, position) -> clicked[0] = position);
        List<TextBean> tools = Arrays.asList(new TextBean(R.mipmap.bg_tools_banner, 0),
                new TextBean(R.mipmap.bg_tools_banner1, 1));
        adapter.setData(tools);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // An explicit measure and layout at 480 by 800 pixels makes the list bind its rows now;
        // the child count of 2 needs both rows to fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
        // assertSame, not equals: the adapter must keep the caller's objects rather than copies.
        assertSame(tools.get(1), adapter.getItem(1));
    }
}
