/*
 * Shows a row of membership cards in a RecyclerView, one per entry of icons, with two cards by
 * default. Each card gets its icon and an optional title from setTitles. When an account is logged
 * in, the card shows its id and avatar; otherwise it shows the "未登录" label and the default avatar.
 * The first card uses the vip_txt2 text color and every later card uses svip_txt.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.ImageLoader;

public class VipGalleryAdapter extends RecyclerView.Adapter<VipCardViewHolder> {

    private Context context;
    /**
     * 默认用Vip和SVip来展示卡片
     */
    int[] icons = new int[]{
            R.mipmap.icon_charge_vip,
            R.mipmap.icon_charge_svip
    };
    String[] titles;

    public VipGalleryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The passed array sets both the card icons and the number of cards.
     */
    public VipGalleryAdapter(Context context, int[] icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public VipCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_gallery, null);
        return new VipCardViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(VipCardViewHolder viewHolder, int i) {
        viewHolder.vipIcon.setImageResource(icons[i]);

        // Titles are optional: a missing or shorter array leaves those cards' title text as the
        // layout or an earlier bind set it.
        if (titles != null && titles.length > i) {
            viewHolder.titleView.setText(titles[i]);
        }

        // Login state is checked on each bind, so a login change appears only after the cards are
        // rebound.
        if (AccountSession.getInstance().isLoggedIn()) {
            viewHolder.idView.setText(String.format(context.getString(R.string.user_id), AccountSession.getInstance().userId));
            // The default avatar serves both as the placeholder while loading and as the fallback
            // on error.
            ImageLoader.with(context).placeholderAndError(R.drawable.avatar_default, R.drawable.avatar_default)
                    .setModel(AccountSession.getInstance().photo).intoView(viewHolder.avatarView);
        } else {
            viewHolder.idView.setText("未登录");
            viewHolder.avatarView.setImageResource(R.drawable.avatar_default);
        }

        // Position 0 is the VIP card color; every other index, including any beyond the two
        // default icons, gets the SVIP color.
        if (i == 0) {
            viewHolder.idView.setTextColor(context.getResources().getColor(R.color.vip_txt2));
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.vip_txt2));
        } else {
            viewHolder.idView.setTextColor(context.getResources().getColor(R.color.svip_txt));
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.svip_txt));
        }
    }

    /**
     * Notifies so that visible cards pick up the new titles.
     */
    public void setTitles(String[] titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The card count follows icons alone; titles do not change it.
        return icons.length;
    }
}
