/*
 * A BaseAdapter whose row count and content depend on style: any style but 2 shows only titles,
 * and style 2 shows one PersonalInfo per row with the title at the same index. Views are looked up
 * with findViewById on every bind instead of being kept in a holder. Setters only store values, so
 * the caller must redraw. A tap on a row's look view builds an Intent from the info's look value
 * and starts it from the adapter's context.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.PersonalInfo;
import com.galdarex.fishes.personal.HistoryActivity;
import com.galdarex.fishes.ui.main.RecordManagerActivity;
import com.galdarex.fishes.ui.usercenter.BillsActivity;
import com.galdarex.fishes.ui.usercenter.UserInfoActivity;

import java.util.List;

/**
 * Rows of the personal-information lists. Type 1 shows one title per row (the category lists of
 * PersonalActivity); style 2 shows a PersonalInfo per row under the title at the same position,
 * with a "查看" link that opens what the row's look value names.
 */
public class PersonalAdapter extends BaseAdapter {
    Context context;
    String[] titles;
    List<PersonalInfo> infos;
    int type;
    int style;

    public PersonalAdapter(Context context) {
        this.context = context;
    }

    /** Category titles of a type 1 list. */
    public void setItems(String[] items) {
        // Stores into the same field as setTitles; whichever of the two is called last wins.
        this.titles = items;
    }

    /** Detail rows of a style 2 list; their titles come from setTitles, by position. */
    public void setItems(List<PersonalInfo> items) {
        this.infos = items;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public int getCount() {
        if (style == 2) {
            return infos == null ? 0 : infos.size();
        }
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return style == 2 ? infos.get(position) : titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_personal, parent, false);
        }
        TextView titleTv = convertView.findViewById(R.id.m_title_tv);
        TextView objectiveTv = convertView.findViewById(R.id.m_objective_tv);
        TextView sceneTv = convertView.findViewById(R.id.m_scene_tv);
        TextView collectTv = convertView.findViewById(R.id.m_collect_tv);
        TextView lookTv = convertView.findViewById(R.id.m_look_tv);
        // Guards the index because in style 2 the row count comes from infos: with 5 infos and 3
        // titles, rows 3 and 4 show an empty title.
        titleTv.setText(titles != null && position < titles.length ? titles[position] : "");
        // Every detail view is shown or hidden on each bind, because a recycled row may come from
        // the other style.
        if (style != 2) {
            objectiveTv.setVisibility(View.GONE);
            sceneTv.setVisibility(View.GONE);
            collectTv.setVisibility(View.GONE);
            lookTv.setVisibility(View.GONE);
            return convertView;
        }
        final PersonalInfo info = infos.get(position);
        objectiveTv.setVisibility(View.VISIBLE);
        sceneTv.setVisibility(View.VISIBLE);
        collectTv.setVisibility(View.VISIBLE);
        lookTv.setVisibility(View.VISIBLE);
        objectiveTv.setText(info.objective);
        sceneTv.setText(info.scene);
        collectTv.setText(info.collectNum);
        // The lambda captures this row's info and is replaced on each bind, so a reused row opens
        // its current data.
        lookTv.setOnClickListener(v -> openLook(info));
        return convertView;
    }

    // "history" rows list the entries stored under their key; the others open the screen that
    // shows that data: the account (phone, third-party login), the works, the orders.
    private void openLook(PersonalInfo info) {
        Intent intent;
        if ("history".equals(info.look)) {
            intent = new Intent(context, HistoryActivity.class);
            intent.putExtra("key", info.key);
        } else if ("userinfo_phone".equals(info.look) || "userinfo_third".equals(info.look)) {
            intent = new Intent(context, UserInfoActivity.class);
        } else if ("peiyin".equals(info.look)) {
            intent = new Intent(context, RecordManagerActivity.class);
        } else if ("consume".equals(info.look)) {
            intent = new Intent(context, BillsActivity.class);
        } else {
            // An unknown or null look value starts nothing; the constant is the receiver of
            // equals, so a null look does not throw.
            return;
        }
        context.startActivity(intent);
    }
}
