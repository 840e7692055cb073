/*
 * Adapter over a list of VoicePerson entries for rows with input text, an anchor image and name,
 * and play and delete buttons. getView inflates a row only when no recycled view is passed in, and
 * keeps the row's child views in a ViewHolder stored as its tag. The list and an
 * OnVoiceActionListener are set after construction. The listener declares delete, play, edit and
 * select callbacks, each keyed by row position. A null list counts as zero rows.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.widget.CircleImageView;
import com.my.widget.GradientView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;

import java.util.List;

public class VoicePersonAdapter2 extends BaseAdapter {

    List<VoicePerson> voicePersons;
    Context context;
    OnVoiceActionListener listener;

    /**
     * Only the context is given here; until setVoicePersons is called, getCount returns 0.
     */
    public VoicePersonAdapter2(Context ctx) {
        this.context = ctx;
    }

    public void setListener(OnVoiceActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.voicePersons == null ? 0 : this.voicePersons.size();
    }

    @Override
    public Object getItem(int i) {
        // Needs a list that has been set and an index from 0 to size - 1.
        return this.voicePersons.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_multi_voice, null);
            holder = new ViewHolder();
            holder.inputText = convertView.findViewById(R.id.m_input_tv);
            holder.anchorLayout = convertView.findViewById(R.id.m_anchor_ll);
            holder.anchorImage = convertView.findViewById(R.id.m_anchor_iv);
            holder.anchorName = convertView.findViewById(R.id.m_anchor_tv);
            holder.playButton = convertView.findViewById(R.id.m_play_tv);
            holder.deleteButton = convertView.findViewById(R.id.m_del_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Stores the reference without calling notifyDataSetChanged, so a list already on screen is
     * not redrawn by this call.
     */
    public void setVoicePersons(List<VoicePerson> voicePersons) {
        this.voicePersons = voicePersons;
    }

    private static class ViewHolder {
        CircleImageView anchorImage;
        TextView anchorName;
        TextView inputText;
        LinearLayout anchorLayout;
        GradientView playButton, deleteButton;
    }

    public interface OnVoiceActionListener {
        public void onDelete(int position);
        public void onPlay(int position);
        public void onEdit(int position);
        /**
         * Besides the row position, selection also passes an input string.
         */
        public void onSelect(int position, String input);
    }

}
