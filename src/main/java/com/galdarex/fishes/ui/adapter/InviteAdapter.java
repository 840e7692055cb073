/*
 * Shows a list of InviteInfo entries as rows with avatar, name and user id, and lets the user pick
 * one. The caller supplies the list with setInviteList, and the public selectedPosition field
 * records the pick. Tapping a row stores its position there and refreshes the list, so the chosen
 * row is drawn highlighted and every other row plain. The context passed in must be an Activity,
 * because each bind casts it for the image loader.
 */
package com.galdarex.fishes.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.InviteInfo;
import com.galdarex.fishes.util.ImageLoader;

import java.util.List;

public class InviteAdapter extends BaseAdapter {

    Context context;
    List<InviteInfo> inviteList;
    /**
     * -1 matches no row, so nothing is highlighted until a row is tapped or the caller sets a
     * position.
     */
    public int selectedPosition = -1;

    public InviteAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return inviteList == null ? 0 : inviteList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the InviteInfo itself; the list must already be set, unlike getCount, which
        // reports 0 when it is null.
        return inviteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder;
        // Rows are inflated once and their views cached in a tag holder; recycled rows reuse the
        // holder, so every bind sets both the selected and unselected styling below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_invite, null);
            holder = new InviteViewHolder();
            holder.rootLayout = convertView.findViewById(R.id.layout);
            holder.avatarView = convertView.findViewById(R.id.m_head_iv);
            holder.nameView = convertView.findViewById(R.id.m_name_tv);
            holder.choiceView = convertView.findViewById(R.id.m_choice_iv);
            holder.inviteCodeView = convertView.findViewById(R.id.m_invite_code_tv);
            convertView.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
        }
        if (selectedPosition == position) {
            holder.rootLayout.setBackgroundColor(Color.parseColor("#4F61F6"));
            holder.choiceView.setVisibility(View.VISIBLE);
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.inviteCodeView.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.rootLayout.setBackgroundResource(R.color.white);
            holder.choiceView.setVisibility(View.GONE);
            holder.nameView.setTextColor(Color.parseColor("#666666"));
            holder.inviteCodeView.setTextColor(Color.parseColor("#666666"));
        }
        holder.nameView.setText(inviteList.get(position).authName);
        holder.inviteCodeView.setText(inviteList.get(position).userid);
        // The cast throws ClassCastException if the adapter was built with a non-Activity context.
        ImageLoader.with((Activity) context)
                .useDefaultOptions()
                .setModel(inviteList.get(position).photo)
                .intoView(holder.avatarView);

        // A new listener is attached on every bind so it captures this bind's position;
        // notifyDataSetChanged then rebinds the visible rows, which moves the highlight off the
        // previous row.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static class InviteViewHolder {
        LinearLayout rootLayout;
        CircleImageView avatarView;
        TextView nameView;
        TextView inviteCodeView;
        ImageView choiceView;

    }

    /**
     * Only stores the reference; call notifyDataSetChanged after replacing the list.
     */
    public void setInviteList(List<InviteInfo> inviteList) {
        this.inviteList = inviteList;
    }
}
