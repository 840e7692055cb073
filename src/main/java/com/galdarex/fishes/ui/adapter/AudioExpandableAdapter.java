/*
 * Binds an expandable list where each group row shows a DownPage's name and count, and each child
 * row shows one Mp3Info track with a cover button that toggles playback. groups and childLists are
 * index-aligned, so childLists.get(g) holds the tracks under groups.get(g). The playing position
 * is kept in playingGroup and playingChild, with -1 meaning none. Clicks change that position,
 * report it to the DetailsCallback given through setPlayer, and call notifyDataSetChanged so every
 * visible row redraws its play/pause and choice icons. setPlayer must be called before any child
 * row is clicked, because both click handlers call player directly.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.audio.callback.DetailsCallback;
import com.galdarex.fishes.bl.bizinterface.model.DownPage;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;

import java.util.ArrayList;
import java.util.List;

public class AudioExpandableAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private Context context;

    private ArrayList<DownPage> groups;
    private ArrayList<List<Mp3Info>> childLists;

    /**
     * Reassigned to the child list of whichever group was last bound or clicked, so it only holds
     * the right list right after that assignment.
     */
    private List<Mp3Info> currentTracks = new ArrayList<Mp3Info>();
    private ArrayList<Mp3Info> selectedTracks = new ArrayList<Mp3Info>();

    DetailsCallback player;

    /**
     * Together with playingChild, -1 means no track is marked playing; the two are always set and
     * cleared as a pair.
     */
    private int playingGroup = -1;
    private int playingChild = -1;
    private int selectedGroup = -1, selectedChild = -1;


    public AudioExpandableAdapter(Context c, ArrayList<DownPage> g, ArrayList<List<Mp3Info>> cl) {
        this.context = c;
        this.groups = g;
        this.childLists = cl;

        inflater = LayoutInflater.from(c);
    }

    /**
     * Lets outside code move the playing mark, for example when playback moves to another track,
     * and redraws all rows so the old row returns to the play icon.
     */
    public void setPlaying(int group, int child) {
        this.playingGroup = group;
        this.playingChild = child;
        notifyDataSetChanged();
    }

    public int getPlayingGroup() {
        return playingGroup;
    }

    public ArrayList<Mp3Info> getSelectedTracks() {
        return selectedTracks;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childLists.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs repeat across groups (child 0 of every group gets 0), which is why hasStableIds
        // returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        currentTracks = childLists.get(groupPosition);
        AudioHolder holder;

        if (convertView == null) {
            holder = new AudioHolder();
            convertView = View.inflate(context, R.layout.adapter_audio, null);
            holder.coverView = (CircleImageView) convertView.findViewById(R.id.m_head_iv);
            holder.titleView = (TextView) convertView.findViewById(R.id.m_title_tv);
            holder.artistView = (TextView) convertView.findViewById(R.id.m_artist_tv);
            holder.durationView = (TextView) convertView.findViewById(R.id.m_duration_tv);
            holder.chooseIcon = (ImageView) convertView.findViewById(R.id.m_choice_iv);
            holder.chooseLayout = (LinearLayout) convertView.findViewById(R.id.m_choice_ll);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.m_root_ll);

            convertView.setTag(holder);
        } else {
            holder = (AudioHolder) convertView.getTag();
        }

        // Recycled views keep their last icon, so both branches must set it on every bind.
        if (playingGroup == groupPosition && playingChild == childPosition) {
            holder.coverView.setImageResource(R.mipmap.cover_pause);
        } else {
            holder.coverView.setImageResource(R.mipmap.cover_play);
        }

        // A new listener is made on each bind so it captures this bind's positions rather than
        // those of the row the view was recycled from.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTracks = childLists.get(groupPosition);
                // Tapping the playing row's cover reports the current indices with true before
                // clearing them, so the callback still receives the stopped position. Tapping any
                // other row's cover marks that row playing and reports false.
                if (playingGroup == groupPosition && playingChild == childPosition) {
                    player.onDetails(playingGroup, playingChild, currentTracks.get(childPosition).getUrl(), true);
                    playingChild = -1;
                    playingGroup = -1;
                } else {
                    playingChild = childPosition;
                    playingGroup = groupPosition;
                    player.onDetails(playingGroup, playingChild, currentTracks.get(childPosition).getUrl(), false);
                }
                notifyDataSetChanged();
            }
        });

        // The second text line shows the track's creation time, and the duration field is hidden.
        holder.titleView.setText(currentTracks.get(childPosition).getFileName());
        holder.artistView.setText(currentTracks.get(childPosition).getCreateTime());
        holder.durationView.setVisibility(View.GONE);

        // The choice icon is only changed while some track is playing; the playing row gets the
        // chosen icon and stores its indices in selectedGroup and selectedChild.
        if (playingGroup != -1 && playingChild != -1) {
            if (playingGroup == groupPosition && playingChild == childPosition) {
                holder.chooseIcon.setImageResource(R.mipmap.icon_choose);
                selectedGroup = playingGroup;
                selectedChild = playingChild;
            } else {
                holder.chooseIcon.setImageResource(R.mipmap.icon_unchoose);
            }
        }


        // Tapping elsewhere on the row always reports that track with false and does not toggle,
        // even when the track is already playing.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playingChild = childPosition;
                playingGroup = groupPosition;
                currentTracks = childLists.get(playingGroup);

                player.onDetails(playingGroup, playingChild, currentTracks.get(childPosition).getUrl(), false);

                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes childLists has an entry for every group index.
        return childLists.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_expand_group, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.m_group_tv)).setText(groups.get(groupPosition).getGroupName());
        ((TextView) convertView.findViewById(R.id.m_count_tv)).setText(String.valueOf(groups.get(groupPosition).getGroupCount()));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setPlayer(DetailsCallback player) {
        this.player = player;
    }

    public int getPlayingChild() {
        return playingChild;
    }

    private class AudioHolder {
        CircleImageView coverView;
        TextView titleView;
        TextView artistView;
        TextView durationView;
        ImageView chooseIcon;
        LinearLayout chooseLayout;
        LinearLayout rootLayout;
    }
}
