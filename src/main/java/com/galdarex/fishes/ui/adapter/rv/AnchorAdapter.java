/*
 * Shows a list of anchors with name, character text and avatar, and lets the user preview one
 * anchor's sample audio at a time. A click on the avatar or the label either starts playback
 * through AudioPlayer or stops it. selectedPosition holds the row that is playing.
 * setSelectedPosition redraws the old and new rows and releases the player when the position
 * becomes -1. The prepared callback marks a row only once playback has started, and the completion
 * callback clears the mark.
 */
package com.galdarex.fishes.ui.adapter.rv;

import lib.log.core.Logger;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;



import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.ViewHelper;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.tts.Anchor;

public class AnchorAdapter extends BaseRecyclerAdapter2<Anchor> {

    /**
     * Each holder inflates R.layout.item_welcome and looks up its four views once, so bind only
     * sets their content.
     */
    final class AnchorViewHolder extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.ItemViewHolder>.ItemViewHolder {

        private final TextView nameView;
        private final TextView descView;
        private final TextView clickView;
        private final ImageView headView;

        public AnchorViewHolder() {
            super(R.layout.item_welcome);
            nameView = (TextView) findViewById(R.id.anchor_name_tv);
            descView = (TextView) findViewById(R.id.anchor_desc_tv);
            clickView = (TextView) findViewById(R.id.click_to_listen_tv);
            headView = (ImageView) findViewById(R.id.anchor_head_iv);
        }

        @Override
        public void bind(final int position) {
            final Anchor anchor = getItem(position);
            nameView.setText(anchor.getDetail().getAnchor().getName());
            descView.setText(anchor.getDetail().getAnchor().getCharacter());
            // The avatar is reloaded only when the icon differs from the one stored as a tag on
            // the view, so a recycled holder that already shows this icon skips the load; equals
            // is called on the icon, so it must be non-null.
            if (!anchor.getDetail().getAnchor().getIcon().equals(headView.getTag(R.id.anchor_head_iv))) {
                ViewHelper.setAnchorAvatar(getContext(), headView, anchor);
                headView.setTag(R.id.anchor_head_iv, anchor.getDetail().getAnchor().getIcon());
            }
            // Only the row whose position equals selectedPosition gets the pause label; every
            // other row gets the listen label.
            if (selectedPosition == position) {
                clickView.setText("暂停试听");
            } else {
                clickView.setText("点击试听");
            }
            // The avatar and the label share one listener, which reads selectedPosition when
            // clicked rather than when bound.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.log(selectedPosition != position);
                    if (selectedPosition != position) {
                        // The row is marked as selected only inside onPrepared, so until the audio
                        // is ready the row still shows the listen label.
                        AudioPlayer.play(anchor.getDetail().getAnchor().getUrl(), new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                                setSelectedPosition(position);
                            }
                        }, new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                setSelectedPosition(-1);
                            }
                        });
                    } else {
                        // Clicking the playing row clears the selection, and
                        // setSelectedPosition(-1) then releases the player.
                        setSelectedPosition(-1);
                    }
                }
            };
            headView.setOnClickListener(listener);
            clickView.setOnClickListener(listener);
        }
    }

    /**
     * -1 means no row is playing.
     */
    int selectedPosition = -1;

    /**
     * Example: previous 2 and position 5 sets selectedPosition to 5 and redraws rows 5 and 2;
     * passing the current value redraws nothing.
     */
    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        if (previous != position) {
            selectedPosition = position;
            notifyItemChanged(position);
        }
        if (previous != position) {
            notifyItemChanged(previous);
        }
        // The release runs on every call with -1, even when nothing was selected.
        if (position == -1) {
            AudioPlayer.release();
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public AnchorAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public BaseRecyclerAdapter<?>.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AnchorViewHolder();
    }

}
