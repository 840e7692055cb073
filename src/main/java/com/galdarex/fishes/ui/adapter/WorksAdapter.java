/*
 * Shows a list of CloudDetails entries. Each row shows a review status label mapped from the
 * checkstatus code, an optional type label, an icon loaded by ImageLoader, the title, the work
 * count and the time. A tap on the settings icon passes the row position to a SetClickListener. A
 * tap on the status opens VerifyStatusActivity for any entry not yet approved. setWorks only swaps
 * the list, and rows refresh when notifyDataSetChanged is called.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.GradientView;
import com.my.widget.RoundImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.ui.works.VerifyStatusActivity;
import com.galdarex.fishes.util.ImageLoader;

import java.util.List;

public class WorksAdapter extends BaseAdapter {

    List<CloudDetails> works;

    /**
     * Must be an Activity, because getView casts it for ImageLoader.
     */
    Context context;

    public WorksAdapter(Context context) {
        this.context = context;
    }

    public void setWorks(List<CloudDetails> works) {
        this.works = works;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getItem and getView are not reached before setWorks.
        return works == null ? 0 : works.size();
    }

    @Override
    public Object getItem(int i) {
        return works.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_works, null);

            holder = new ViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null status hides the label. Codes "0" to "3" read under review, reviewed, not passed
        // and review withdrawn. Any other code leaves the view visible with whatever text it last
        // had.
        if (works.get(position).checkstatus == null) {
            holder.mStatusTv.setVisibility(View.GONE);
        } else {
            holder.mStatusTv.setVisibility(View.VISIBLE);
            if (works.get(position).checkstatus.equals("0")) {
                holder.mStatusTv.setText("审核中");
            } else if (works.get(position).checkstatus.equals("1")) {
                holder.mStatusTv.setText("已审核");
            } else if (works.get(position).checkstatus.equals("2")) {
                holder.mStatusTv.setText("未通过");
            } else if (works.get(position).checkstatus.equals("3")) {
                holder.mStatusTv.setText("撤销审核");
            }
        }

        // An empty type name hides the label, so a recycled row shows no stale label.
        if (StringUtil.isEmptyText(works.get(position).typename)) {
            holder.mLabelTv.setVisibility(View.GONE);
        } else {
            holder.mLabelTv.setVisibility(View.VISIBLE);
            holder.mLabelTv.setText(works.get(position).typename);
        }

        // Shows the default face while the icon URL loads.
        ImageLoader.with((Activity) context)
                .placeholder(R.mipmap.default_face).setModel(works.get(position).iconurl).intoView(holder.mPicIv);


        holder.mNameTv.setText(works.get(position).title);
        // The work count follows a fixed prefix meaning number of works.
        holder.mNumTv.setText("作品数量：" + works.get(position).worknum);
        holder.mTimeTv.setText(works.get(position).time);

        // Passes the row position to the listener given through setOnSetClickListener.
        holder.mSetIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setClickListener.onSetClick(position);
            }
        });

        holder.mStatusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Approved entries ("1") open nothing. Otherwise the status and id strings are
                // parsed as ints, so checkstatus "2" and id "15" send 2 and 15. A non-numeric id
                // makes Integer.parseInt throw NumberFormatException. Null status never reaches
                // here, because its view is hidden.
                if (!works.get(position).checkstatus.equals("1")) {
                    Intent intent = new Intent(context, VerifyStatusActivity.class);
                    intent.putExtra("type", "作品集");
                    intent.putExtra("status", Integer.parseInt(works.get(position).checkstatus));
                    intent.putExtra("title", works.get(position).title);
                    intent.putExtra("id", Integer.parseInt(works.get(position).id));
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Fields are filled by ButterKnife.bind through WorksAdapter$ViewHolder_ViewBinding, matched
     * by the ids in the annotations.
     */
    static class ViewHolder {
        @BindView(R.id.m_label_tv)
        GradientView mLabelTv;
        @BindView(R.id.m_status_tv)
        TextView mStatusTv;
        @BindView(R.id.m_pic_iv)
        RoundImageView mPicIv;
        @BindView(R.id.m_set_iv)
        ImageView mSetIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.m_num_tv)
        TextView mNumTv;
        @BindView(R.id.m_time_tv)
        TextView mTimeTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Receives the settings icon taps; set through setOnSetClickListener.
     */
    SetClickListener setClickListener;

    public void setOnSetClickListener(SetClickListener listener) {
        this.setClickListener = listener;
    }

    public interface SetClickListener {
        void onSetClick(int position);
    }
}
