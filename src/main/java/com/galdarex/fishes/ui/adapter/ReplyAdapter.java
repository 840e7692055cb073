/*
 * Lists replies with the replier's avatar, name, text and time. getView fills a recycled or new
 * row from the CloudDetails at that position, and it sends taps on the whole row to the
 * IndexCallback set through setClickListener as the row position. Replies aimed at someone show a
 * bold blue @ mark and the target name before the text. The context must be an Activity for the
 * image loader.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.CircleImageView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.util.ImageLoader;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {
    Context context;
    /**
     * Null until setReplies is called, which gives zero rows; setReplies does not refresh, so
     * callers notify the adapter themselves.
     */
    List<CloudDetails> replies;
    IndexCallback clickListener;

    public ReplyAdapter(Context context) {
        this.context = context;
    }

    public void setClickListener(IndexCallback clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return replies==null?0:replies.size();
    }

    @Override
    public Object getItem(int position) {
        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_reply, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mNameTv.setText(replies.get(position).username);
        ImageLoader.with((Activity) context).placeholder(R.mipmap.default_head).setModel(replies.get(position).usericon).intoView(viewHolder.mHeadIv);

        // With no reply target the text is shown plain. Otherwise target x and text hi become a
        // bold blue @, a bold x, then ：hi, and String.valueOf turns a null name or text into the
        // word null.
        if (StringUtil.isEmptyText(replies.get(position).replayname)){
            viewHolder.mReplyTv.setText(replies.get(position).info);
        }else{
            // User text is escaped so it is shown as typed instead of being parsed as markup
            viewHolder.mReplyTv.setText(Html.fromHtml("<b><font color='#0A70D1'>@</font>"+TextUtils.htmlEncode(String.valueOf(replies.get(position).replayname))+"</b>："+TextUtils.htmlEncode(String.valueOf(replies.get(position).info))));
        }
        viewHolder.mTimeTv.setText(replies.get(position).time);

        // The listener is set again on each bind so a recycled row reports its current position,
        // and setClickListener must be called before the first tap.
        viewHolder.mRootLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onIndex(position);
            }
        });
        return convertView;
    }

    public void setReplies(List<CloudDetails> replies) {
        this.replies = replies;
    }

    static class ViewHolder {
        @BindView(R.id.root_view)
        LinearLayout mRootLl;
        @BindView(R.id.m_head_iv)
        CircleImageView mHeadIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;

        @BindView(R.id.m_reply_tv)
        TextView mReplyTv;
        @BindView(R.id.m_time_tv)
        TextView mTimeTv;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
