/*
 * Lists TextSamples items as rows with a title, the anchor's avatar, a caption of anchor and music
 * names, and play and export buttons. This adapter does no playback itself. A tap on play tells
 * the ItemActionListener whether the tapped row is the one marked as playing. The owner then
 * records the new row with setPlayingPosition and refreshes, and getView redraws the icon and
 * label from that single index.
 */
package com.galdarex.fishes.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextSamples;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.util.ViewHelper;

import java.util.List;

public class ExampleAdapter extends BaseAdapter{
    Context context;

    public void setItems(List<TextSamples.ItemsBean> items) {
        this.items = items;
    }

    /**
     * Held by reference, so changes made by the caller show up on the next refresh.
     */
    List<TextSamples.ItemsBean>items;
    ItemActionListener listener;
    /**
     * Index drawn with the pause icon, -1 when no row is marked.
     */
    int playingPosition=-1;

    public ExampleAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        // A null list yields zero rows.
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.adapter_example,null);
            holder=new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }
        holder.mNameTv.setText(items.get(position).getTitle());
        // Avatars come from AnchorManager by the item's anchor name. An unknown name falls back to
        // the default user icon, so recycled rows never keep a previous avatar.
        Anchor anchorByName = AnchorManager.instance().getAnchorByName(items.get(position).getAnchorname());
        if(anchorByName!=null){
            ViewHelper.setAnchorAvatar(context,holder.mHeadIv,anchorByName);
        }else {
            holder.mHeadIv.setImageResource(R.mipmap.ic_user_def);
        }

        // String concatenation writes "null" for a missing anchor or music name.
        holder.mTipTv.setText("配音人："+items.get(position).getAnchorname()+"        "+"音乐："+items.get(position).getBgname());

        // Exactly one row, or none with -1, gets the pause icon and label. All others are reset,
        // which matters for recycled views.
        if (playingPosition==position){
            holder.mPlayIv.setImageResource(R.mipmap.icon_pause);
            holder.mPlayTv.setText("暂停");
        }else {
            holder.mPlayIv.setImageResource(R.mipmap.icon_play);
            holder.mPlayTv.setText("试听");
        }
        holder.mPlayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sameItem is computed when the tap happens. For example, a tap on row 3 while
                // playingPosition is 3 passes true, so the listener can stop rather than switch.
                listener.onPlay(position,playingPosition==position);
            }
        });
        holder.mExportLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item at tap time, so it follows the list current at that moment.
                listener.onExport(items.get(position));
            }
        });
        return convertView;
    }

    /**
     * Does not refresh. The caller must call notifyDataSetChanged for the icons to change.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    static class ViewHolder {
        @BindView(R.id.m_head_iv)
        ImageView mHeadIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.m_tip_tv)
        TextView mTipTv;
        @BindView(R.id.m_play_iv)
        ImageView mPlayIv;
        @BindView(R.id.m_play_tv)
        TextView mPlayTv;
        @BindView(R.id.m_play_ll)
        LinearLayout mPlayLl;
        @BindView(R.id.m_export_ll)
        LinearLayout mExportLl;
        @BindView(R.id.m_root_rl)
        RelativeLayout mRootRl;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
    /**
     * Callbacks for the two row buttons. setListener must run before any tap.
     */
    public interface ItemActionListener{
        void onExport(TextSamples.ItemsBean itemsBean);
        /**
         * sameItem is true when the tapped row was already marked as playing.
         */
        void onPlay(int position,boolean sameItem);
    }
}
