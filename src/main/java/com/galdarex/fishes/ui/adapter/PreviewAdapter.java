/*
 * Feeds a grid of local picture files: setPaths supplies file paths, and getView reuses or
 * inflates a row, sizes its picture from the grid column width and hands the file to ImageLoader.
 * The context must be an Activity, because getView casts it for the loader.
 */
package com.galdarex.fishes.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;
import com.galdarex.fishes.util.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class PreviewAdapter extends BaseAdapter {
    Context context;
    /**
     * Null until setPaths is called, and getCount reports zero items while it is null; setPaths
     * does not refresh the view, so callers notify the adapter themselves.
     */
    ArrayList<String> paths;

    public PreviewAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return paths==null?0:paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflating against the parent keeps the row's layout attributes and leaves attaching
            // the row to the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_preview, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int columnWidth = 0;
        if (parent instanceof GridView) {
            columnWidth = ((GridView) parent).getColumnWidth();
        }
        // Without a known column width, split the screen width minus 44dp into three columns
        if (columnWidth <= 0) {
            // For example, a screen 1080 pixels wide at density 3 gives (1080 - 132) / 3 = 316
            // pixels.
            columnWidth = (int) ((context.getResources().getDisplayMetrics().widthPixels -
                    44 * context.getResources().getDisplayMetrics().density) / 3f);
        }
        // Pictures are shown at a 3:4 width to height ratio
        ViewGroup.LayoutParams layoutParams = viewHolder.mPicIv.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // With a 316 pixel column this is round(421.33) = 421 pixels, and the width simply fills
        // the cell.
        layoutParams.height = Math.round(4 * columnWidth / 3f);
        viewHolder.mPicIv.setLayoutParams(layoutParams);

        ImageLoader.with((Activity) context)
                .useDefaultOptions()
                .setModel(new File(paths.get(position)))
                .intoView(viewHolder.mPicIv);

        return convertView;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    static class ViewHolder {
        @BindView(R.id.m_pic_iv)
        ImageView mPicIv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}
