/*
 * Shows an editable sequence of VoicePerson entries in a RecyclerView, choosing a left message,
 * right message or sound effect row from each entry's type. Per-entry UI state lives in the
 * entries themselves: isExpand opens an entry's action menu, and playType 1 marks the entry whose
 * sound icon animates. toggleExpand and updatePlayType clear the first other such entry they find
 * before setting one, which keeps at most one set as long as no more than one was set before.
 * moveUp and moveDown swap an entry with its neighbour in the data list, and each change refreshes
 * only the affected positions through the base adapter.
 */
package com.galdarex.fishes.ui.adapter;

import lib.log.core.Logger;

import com.google.gson.Gson;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import app.prefs.ToastUtil;
import text.util.chars.StringUtil;


import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.VoicePerson;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.bl.tts.AnchorManager;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.util.ViewHelper;
import com.galdarex.fishes.ui.adapter.rv.BaseRecyclerAdapter;
import com.galdarex.fishes.ui.adapter.rv.BaseRecyclerAdapter2;

public class VoicePersonAdapter extends
        BaseRecyclerAdapter2<VoicePerson> {


    public VoicePersonAdapter(@NonNull Context context) {
        super(context);
    }

    public void toggleExpand(int position){
        // Collapses the first other expanded entry and stops, relying on at most one being
        // expanded; the target itself is skipped so its flag can be flipped below.
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).isExpand){
                if (position != i) {
                    getItem(i).isExpand = false;
                    refreshItem(i);
                    break;
                }
            }
        }
        // Flipping means tapping an open entry closes it, e.g. entry 3 open and toggleExpand(3)
        // leaves none open.
        getItem(position).isExpand = !getItem(position).isExpand;
        refreshItem(position);
    }

    /**
     * @param position 选中语句
     * @param playType 状态：0 普通，1 播放中
     */
    public void updatePlayType(int position, int playType){
        if (getData() == null) return;
        // Starting playback, or position -1, first resets the first entry found playing back to 0.
        if (playType == 1 || position == -1){
            for (int i = 0; i < getItemCount(); i++) {
                if (getData().get(i).playType == 1) {
                    getData().get(i).playType = 0;
                    refreshItem(i);
                    break;
                }
            }
        }
        // -1 only stops playback, e.g. entry 2 playing and updatePlayType(-1, 0) resets entry 2
        // and returns; a position past the end is ignored after that reset.
        if (position == -1) return;
        if (position >= getItemCount()) return;
        getData().get(position).playType = playType;
        refreshItem(position);
    }

    public boolean moveUp(int position) {
        // Position 0 has no entry above it, so the toast is shown and false returned with the list
        // unchanged.
        if (getData() == null || position == 0) {
            ToastUtil.showToast(getContext(),"已经到顶啦");
            return false;
        }
        VoicePerson item = getData().get(position);
        VoicePerson temp = getData().get(position - 1);

        // The higher index is removed first so the lower index still points at its entry; e.g.
        // [A,B,C] at position 2 becomes [A], then C and B are added back to give [A,C,B].
        getData().remove(position);
        getData().remove(position - 1);

        getData().add(position-1,item);
        getData().add(position,temp);
        // Refresh starts at the upper of the two swapped positions and covers 2 rows.
        refreshItemRange(position-1,2);
        return true;
    }

    public boolean moveDown(int position) {
        // The last index has nothing below it, so the list is left unchanged and false returned.
        if (getData() == null || position == getData().size() - 1) {
            ToastUtil.showToast(getContext(),"已经到底啦");
            return false;
        }
        VoicePerson item = getData().get(position);
        VoicePerson temp = getData().get(position + 1);

        // Same order as moveUp, position+1 before position: [A,B,C] at position 0 becomes [C],
        // then B at 0 and A at 1 give [B,A,C].
        getData().remove(position+1);
        getData().remove(position);

        getData().add(position,temp);
        getData().add(position+1,item);
        refreshItemRange(position,2);
        return true;
    }


    @NonNull
    @Override
    public BaseRecyclerAdapter<?>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // 0：左侧消息，1：右侧消息，其他：音效
        if (viewType == 0) {
            return new MessageViewHolder(R.layout.item_msg_left);
        }else if (viewType == 1){
            return new MessageViewHolder(R.layout.item_msg_right);
        }else{
            return new SoundEffectViewHolder();
        }
    }




    @Override
    public int getItemViewType(int position) {
        // The entry's type is returned unchanged, so any value other than 0 and 1 gets a
        // SoundEffectViewHolder.
        return getItem(position).type;
    }

    /**
     * Chat-style row with avatar, name, text, VIP badge, action menu and sound state; both message
     * layouts must contain every id looked up in the constructor.
     */
    private final class MessageViewHolder
            extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder>.ItemViewHolder {
        private final TextView nameText;
        private final TextView contentText;
        private final ImageView headImage;
        private final ImageView vipBadge;
        private final ImageView soundIcon;
        private final ImageView upButton;
        private final ImageView downButton;
        private final ImageView leftButton;
        private final ImageView rightButton;
        private final ImageView removeButton;
        private final LinearLayoutCompat menuLayout;

        public MessageViewHolder(int layoutId) {
            super(layoutId);
            this.nameText = (TextView) findViewById(R.id.name_tv);
            this.contentText = (TextView) findViewById(R.id.content_tv);
            this.headImage = (ImageView) findViewById(R.id.head_iv);
            this.vipBadge = (ImageView) findViewById(R.id.svip_iv);
            this.soundIcon = (ImageView) findViewById(R.id.msg_sound_iv);
            this.upButton = (ImageView) findViewById(R.id.up_iv);
            this.downButton = (ImageView) findViewById(R.id.down_iv);
            this.leftButton = (ImageView) findViewById(R.id.left_iv);
            this.rightButton = (ImageView) findViewById(R.id.right_iv);
            this.removeButton = (ImageView) findViewById(R.id.remove_iv);
            this.menuLayout = (LinearLayoutCompat) findViewById(R.id.menu_llc);
        }

        @Override
        public void bind(int position) {
            VoicePerson person = VoicePersonAdapter.this.getItem(position);

            // An empty name is replaced with -- in the entry itself, so the change persists and
            // the anchor lookup below searches for --.
            if (StringUtil.isEmptyText(person.name)) {
                person.name = "--";
            }
            nameText.setText(person.name);
            if (StringUtil.isEmptyText(person.input)) {
                contentText.setText("");
            }else {
                contentText.setText(person.input);
            }

            // Without an icon URL the avatar comes from the Anchor with this name, falling back to
            // the default image when none is found.
            if (TextUtils.isEmpty(person.iconUrl)) {
                Anchor anchor = AnchorManager.instance().getAnchorByName(person.name);
                if (anchor!=null) {
                    ViewHelper.setAnchorAvatar(VoicePersonAdapter.this.getContext(), headImage, anchor);
                }else {
                    headImage.setImageResource(R.drawable.avatar_default);
                }
            }else {
                // An icon value of -1 is replaced with the default drawable id, which is then the
                // placeholder and error image while the URL loads.
                if (-1 == person.icon) {
                    person.icon = R.drawable.avatar_default;
                }
                try {
                    // The whole entry is serialized with Gson and logged each time a URL avatar is
                    // bound.
                    Logger.log(new Gson().toJson(person));
                    ImageLoader.with(VoicePersonAdapter.this.getContext())
                            .placeholderAndError(person.icon,person.icon)
                            .setModel(person.iconUrl)
                            .intoView(headImage);
                } catch (Exception e) {
                    // Any exception from building or starting the image load is printed and the
                    // avatar is left as it was.
                    e.printStackTrace();
                }
            }

            if (person.issvip) {
                vipBadge.setVisibility(View.VISIBLE);
            }else {
                vipBadge.setVisibility(View.GONE);
            }

            if (person.isExpand){
                menuLayout.setVisibility(View.VISIBLE);
            }else{
                menuLayout.setVisibility(View.GONE);
            }

            // An unsynthesized entry shows a red circle whatever its playType.
            if (person.isSynthesized()){
                if (person.playType == 1) {
                    soundIcon.setImageResource(R.drawable.play_anim);
                    // play_anim is cast to AnimationDrawable, so it must be a frame animation
                    // resource; start runs it until the image is replaced.
                    AnimationDrawable anim = (AnimationDrawable) soundIcon.getDrawable();
                    anim.start();
                }else{
                    // Setting a different image is what drops the running frame animation;
                    // clearAnimation only clears a view Animation.
                    soundIcon.setImageResource(R.mipmap.ic_msg_sound);
                    soundIcon.clearAnimation();
                }
            }else{
                soundIcon.clearAnimation();
                soundIcon.setImageResource(R.drawable.circle_red);
            }

        }
    }



    /**
     * Row for sound effect entries: the name fills the content text, with no avatar, badge or name
     * label.
     */
    private final class SoundEffectViewHolder
            extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder>.ItemViewHolder {
        private final TextView contentText;
        private final ImageView soundIcon;
        private final ImageView upButton;
        private final ImageView downButton;
        private final ImageView removeButton;
        private final LinearLayoutCompat menuLayout;

        public SoundEffectViewHolder() {
            super(R.layout.item_msg_sound_effect);
            this.contentText = (TextView) findViewById(R.id.content_tv);
            this.soundIcon = (ImageView) findViewById(R.id.msg_sound_iv);
            this.upButton = (ImageView) findViewById(R.id.up_iv);
            this.downButton = (ImageView) findViewById(R.id.down_iv);
            this.removeButton = (ImageView) findViewById(R.id.remove_iv);
            this.menuLayout = (LinearLayoutCompat) findViewById(R.id.menu_llc);
        }

        @Override
        public void bind(int position) {
            VoicePerson person = VoicePersonAdapter.this.getItem(position);

            // name, not input, is what this row shows as its content.
            contentText.setText(person.name);
            if (person.isExpand){
                menuLayout.setVisibility(View.VISIBLE);
            }else{
                menuLayout.setVisibility(View.GONE);
            }

            // Same sound icon rules as the message rows: red circle until synthesized, then
            // animation while playType is 1.
            if (person.isSynthesized()){
                if (person.playType == 1) {
                    soundIcon.setImageResource(R.drawable.play_anim);
                    AnimationDrawable anim = (AnimationDrawable) soundIcon.getDrawable();
                    anim.start();
                }else{
                    soundIcon.setImageResource(R.mipmap.ic_msg_sound);
                    soundIcon.clearAnimation();
                }
            }else{
                soundIcon.clearAnimation();
                soundIcon.setImageResource(R.drawable.circle_red);
            }
        }
    }



}
