/*
 * Holds the views of one VIP gallery card, looked up once by id when the card is inflated, so that
 * VipGalleryAdapter can bind the icon, title, id and avatar without searching again.
 */
package com.galdarex.fishes.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.R;

class VipCardViewHolder extends RecyclerView.ViewHolder {
    ImageView vipIcon;

    TextView titleView;

    TextView idView;

    ImageView avatarView;


    public VipCardViewHolder(View view) {
        super(view);

        titleView = view.findViewById(R.id.m_vip_tv);
        idView = view.findViewById(R.id.id_tv);
        vipIcon = view.findViewById(R.id.m_vip_iv);
        avatarView = view.findViewById(R.id.head_iv);
    }
}
