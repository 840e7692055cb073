/*
 * Shows a list of Mp3Info entries by name and size, with a chosen or unchosen icon marking at most
 * one selected row. Callers set the list with setFiles and write selectedPosition directly.
 * getView then reads both for each visible row, reusing rows through a ViewHolder kept in each
 * view's tag.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;

import java.util.List;

public class TextWordAdapter extends BaseAdapter {
    Context context;

    List<Mp3Info> files;

    /**
     * -1 matches no position, so every row shows the unchosen icon until a caller assigns an
     * index.
     */
    public int selectedPosition = -1;

    public TextWordAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Zero rows until setFiles supplies a list.
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_txt_word, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both icons are set explicitly because a recycled row may still show the other one.
        if (selectedPosition == position) {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
        } else {
            holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
        }
        holder.mNameTv.setText(files.get(position).getFileName());
        holder.mSizeTv.setText(files.get(position).getFileSize());
        return convertView;
    }

    /**
     * Only the reference is stored, so later changes to the same list appear once the rows are
     * drawn again.
     */
    public void setFiles(List<Mp3Info> files) {
        this.files = files;
    }


    static class ViewHolder {
        @BindView(R.id.m_choice_iv)
        ImageView mChoiceIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.m_size_tv)
        TextView mSizeTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
