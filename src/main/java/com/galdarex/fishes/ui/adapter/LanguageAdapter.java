/*
 * Feeds a list view with languages, and each row shows a flag icon and the language's display
 * name. The caller supplies the array through setLanguages. Rows are inflated once and then reused
 * through a ViewHolder kept in the view's tag, so getView only refreshes the two bound views for
 * each position.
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

import com.baidu.translate.asr.recognition.Language;
import com.galdarex.fishes.R;
import com.galdarex.fishes.util.LanguageFlags;

public class LanguageAdapter extends BaseAdapter {

    Context context;
    private Language[] languages;

    public LanguageAdapter(Context context) {
        this.context = context;
    }

    /**
     * The array is stored by reference and no change notification is sent, so the list redraws
     * only when notifyDataSetChanged is called elsewhere.
     */
    public void setLanguages(Language[] labels) {
        this.languages = labels;
    }

    @Override
    public int getCount() {
        // A null array, as before setLanguages is first called, counts as an empty list.
        return languages == null ? 0 : languages.length;
    }

    @Override
    public Language getItem(int position) {
        return languages[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the array is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        // On first use of a row, inflate the layout, bind a holder and store it in the tag so
        // recycled views skip the lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_language, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The flag resource comes from LanguageFlags using the language code.
        holder.mFlagIv.setImageResource(LanguageFlags.flagForLanguage(languages[position].getCode()));
        holder.mLanguageTv.setText(languages[position].getDisplayName());
        return view;
    }

    static class ViewHolder {
        @BindView(R.id.m_flag_iv)
        ImageView mFlagIv;
        @BindView(R.id.m_language_tv)
        TextView mLanguageTv;

        /**
         * ButterKnife.bind fills mFlagIv and mLanguageTv from the row's views.
         */
        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
