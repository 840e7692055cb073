/*
 * Shows a list of TranslateInfo records. Each row has a flag image and text for the source and
 * target language and, in choice mode, a chosen or unchosen icon. Callers set the list and the
 * mode. getView reads the record at each position, maps each language abbreviation to a flag
 * through LanguageFlags, and reuses rows through a ViewHolder kept in the view tag. Selection
 * state lives in each record's isSelect field rather than in the adapter, so any number of rows
 * can be marked.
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
import com.galdarex.fishes.bl.bizinterface.model.TranslateInfo;
import com.galdarex.fishes.util.LanguageFlags;

import java.util.List;

public class TranslateAdapter extends BaseAdapter {
    Context context;

    List<TranslateInfo> translations;

    /**
     * Off by default, so the choice icon stays hidden until setChoiceMode(true).
     */
    private boolean choiceMode = false;

    public TranslateAdapter(Context context) {
        this.context = context;
    }

    public boolean getChoiceMode() {
        return choiceMode;
    }

    @Override
    public int getCount() {
        return translations == null ? 0 : translations.size();

    }

    @Override
    public TranslateInfo getItem(int position) {
        return translations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_translate, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TranslateInfo translateInfo = getItem(position);
        holder.mFromFlagIv.setImageResource(LanguageFlags.flagForLanguage(translateInfo.fromLgAbbr));
        holder.mToFlagIv.setImageResource(LanguageFlags.flagForLanguage(translateInfo.toLgAbbr));
        holder.mFromFlagTv.setText(translateInfo.fromTxt);
        holder.mToFlagTv.setText(translateInfo.toTxt);
        // The choice icon's visibility and image are both reset on every call because a recycled
        // row carries the previous row's state.
        if (choiceMode) {
            holder.mChoiceIv.setVisibility(View.VISIBLE);
            if(translateInfo.isSelect) {
                holder.mChoiceIv.setImageResource(R.mipmap.icon_choose);
            }else {
                holder.mChoiceIv.setImageResource(R.mipmap.icon_unchoose);
            }
        } else {
            holder.mChoiceIv.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setTranslations(List<TranslateInfo> translations) {
        this.translations = translations;
    }

    /**
     * Rows reflect the new mode only when getView runs for them again.
     */
    public void setChoiceMode(boolean choice) {
        this.choiceMode = choice;
    }


    static class ViewHolder {
        @BindView(R.id.m_from_flag_iv)
        ImageView mFromFlagIv;
        @BindView(R.id.m_from_flag_tv)
        TextView mFromFlagTv;
        @BindView(R.id.m_to_flag_iv)
        ImageView mToFlagIv;
        @BindView(R.id.m_to_flag_tv)
        TextView mToFlagTv;
        @BindView(R.id.m_choice_iv)
        ImageView mChoiceIv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
