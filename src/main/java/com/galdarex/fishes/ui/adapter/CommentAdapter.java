/*
 * Shows comments as rows with avatar, name, time, a body cut to 90 characters with a show toggle,
 * a pop-up menu with reply and delete, and an expandable list of replies. State for each row is
 * kept in three maps keyed by row position: body expansion, reply expansion and the open menu, of
 * which at most one is open because every put into that map comes after a clear. Clicks either
 * change these maps and call notifyDataSetChanged so getView redraws, or hand work to
 * OnCommentActionListener to reply, delete or load replies. Comments, the current user id and the
 * listener must be set before rows are drawn or clicked.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.my.widget.CircleImageView;
import com.my.widget.ListViewForScrollView;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.api.session.AccountSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends BaseAdapter {
    Context context;
    List<CloudDetails> comments;
    /**
     * Filled only by the show toggle's click handler, which changes the row's views in place.
     */
    HashMap<Integer, Boolean> expandedContents = new HashMap<>();
    HashMap<Integer, Boolean> expandedReplies = new HashMap<>();
    /**
     * Holds at most one true entry, for the row whose menu is open.
     */
    HashMap<Integer, Boolean> moreMenuPositions = new HashMap<>();
    OnCommentActionListener actionListener;
    /**
     * Overwritten each time an expanded row is bound, so it points only at the last adapter built.
     */
    ReplyAdapter replyAdapter;
    String currentUserId;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setComments(List<CloudDetails> comments) {
        this.comments = comments;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder itemHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_comment, null);
            itemHolder = new ViewHolder(view);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) view.getTag();
        }

        // The context is cast to Activity here, so the adapter must be built with an Activity.
        ImageLoader.with((Activity) context).placeholder(R.mipmap.default_head).setModel(comments.get(position).usericon).intoView(itemHolder.mHeadIv);
        itemHolder.mNameTv.setText(comments.get(position).username);
        itemHolder.mTimeTv.setText(comments.get(position).time);
        if(StringUtil.isEmptyText(comments.get(position).info)){
            itemHolder.mCommentTv.setVisibility(View.GONE);
        }else{
            itemHolder.mCommentTv.setVisibility(View.VISIBLE);
            // A 120-character body shows its first 90 characters plus "..." and the show toggle; a
            // body of 90 or fewer shows in full with the toggle hidden.
            if (comments.get(position).info.length() > 90) {
                itemHolder.mCommentTv.setText(comments.get(position).info.substring(0, 90) + "...");
                itemHolder.mShowLl.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mShowLl.setVisibility(View.GONE);
                itemHolder.mCommentTv.setText(comments.get(position).info);
            }
        }


        // The null check is needed because unboxing a missing entry would throw; a missing entry
        // means the menu is closed.
        if ((moreMenuPositions.get(position) != null) && moreMenuPositions.get(position)) {
            itemHolder.mMoreLl.setVisibility(View.VISIBLE);
            // currentUserId must be set before any menu opens; delete shows only when it equals
            // the session's user id.
            if (currentUserId.equals(AccountSession.getInstance().userId)) {
                itemHolder.mDelLl.setVisibility(View.VISIBLE);
            } else {
                itemHolder.mDelLl.setVisibility(View.GONE);
            }
        } else {
            itemHolder.mMoreLl.setVisibility(View.GONE);
        }
        if (comments.get(position).replaynum > 0) {
            itemHolder.mReplyNumLl.setVisibility(View.VISIBLE);
            // A stored default of false keeps the unboxing here and in the header click from
            // hitting null.
            if (expandedReplies.get(position) == null) {
                expandedReplies.put(position, false);
            }
            if (!expandedReplies.get(position)) {
                itemHolder.mReplyNumTv.setText("展开更多");
                itemHolder.mReplyNumIv.setImageResource(R.mipmap.icon_arrow_down_gray);
                itemHolder.mReplylv.setVisibility(View.GONE);
            } else {
                // A missing reply list is replaced in the comment object itself, so the size check
                // below works.
                if (comments.get(position).list == null) {
                    comments.get(position).list = new ArrayList<>();
                }
                // Loaded replies fewer than the count keep the expand label; with a count of 5 and
                // 3 loaded, the row stays on the down arrow.
                if (comments.get(position).list.size() < comments.get(position).replaynum) {
                    itemHolder.mReplyNumTv.setText("展开更多");
                    itemHolder.mReplyNumIv.setImageResource(R.mipmap.icon_arrow_down_gray);
                } else {
                    itemHolder.mReplyNumTv.setText("收起");
                    itemHolder.mReplyNumIv.setImageResource(R.mipmap.icon_arrow_up_gray);
                }
                itemHolder.mReplylv.setVisibility(View.VISIBLE);
                // Each expanded row gets its own ReplyAdapter with its own list and listener when
                // it is bound.
                replyAdapter = new ReplyAdapter(context);
                replyAdapter.setReplies(comments.get(position).list);
                replyAdapter.setClickListener(new IndexCallback() {
                    @Override
                    public void onIndex(int index) {
                        actionListener.onReply(position, index, 2);
                        moreMenuPositions.clear();
                        notifyDataSetChanged();
                    }
                });
                itemHolder.mReplylv.setAdapter(replyAdapter);
            }
        } else {
            itemHolder.mReplyNumLl.setVisibility(View.GONE);
            itemHolder.mReplylv.setVisibility(View.GONE);
        }

        // Clearing first closes any other row's menu before this one opens.
        itemHolder.mMoreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreMenuPositions.clear();
                moreMenuPositions.put(position, true);
                notifyDataSetChanged();
            }
        });

        itemHolder.mShowLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle updates this row's views directly and records the new state without a
                // redraw.
                if (expandedContents.get(position) != null && expandedContents.get(position)) {
                    itemHolder.mShowTv.setText("展开");
                    itemHolder.mShowIv.setImageResource(R.mipmap.icon_arrow_down_blue);
                    itemHolder.mCommentTv.setText(comments.get(position).info.substring(0, 90) + "...");
                    expandedContents.put(position, false);
                } else {
                    itemHolder.mShowTv.setText("收起");
                    itemHolder.mShowIv.setImageResource(R.mipmap.icon_arrow_up_blue);
                    itemHolder.mCommentTv.setText(comments.get(position).info);
                    expandedContents.put(position, true);
                }
            }
        });

        itemHolder.mReplyNumLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When every reply is loaded, the header only toggles; otherwise it asks the
                // listener to load replies and marks the row expanded without redrawing here.
                if ((comments.get(position).list != null) && (comments.get(position).list.size() >= comments.get(position).replaynum)) {
                    // The entry exists, since getView stored a default for every row whose reply
                    // count is positive, and only those rows show this header.
                    if (expandedReplies.get(position)) {
                        expandedReplies.put(position, false);
                        // Collapsing hides the list in place, with no redraw.
                        itemHolder.mReplylv.setVisibility(View.GONE);
                    } else {
                        expandedReplies.put(position, true);
                        notifyDataSetChanged();
                    }
                } else {
                    actionListener.onLoadReplies(position);
                    expandedReplies.put(position, true);
                }
            }
        });
        // A tap anywhere on the row closes any open menu.
        itemHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreMenuPositions.clear();
                notifyDataSetChanged();
            }
        });

        itemHolder.mReplyLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 marks a reply to the comment itself, with 0 as the reply index; a tap on
                // a reply passes type 2 and that reply's index.
                actionListener.onReply(position, 0, 1);
                moreMenuPositions.clear();
                notifyDataSetChanged();
            }
        });

        itemHolder.mDelLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets only the position; removing the comment from the list is left
                // to it.
                actionListener.onDelete(position);
                moreMenuPositions.clear();
                notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Marks the row expanded when its reply list is already loaded and collapsed when the list is
     * still null; getView reads this on the next redraw.
     */
    public void initReplyExpanded(int position) {
        if (comments.get(position).list == null) {
            expandedReplies.put(position, false);
        } else {
            expandedReplies.put(position, true);
        }
    }

    public void setActionListener(OnCommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    static class ViewHolder {
        @BindView(R.id.m_head_iv)
        CircleImageView mHeadIv;
        @BindView(R.id.m_name_tv)
        TextView mNameTv;
        @BindView(R.id.m_time_tv)
        TextView mTimeTv;
        @BindView(R.id.m_more_iv)
        ImageView mMoreIv;
        @BindView(R.id.m_reply_ll)
        LinearLayout mReplyLl;
        @BindView(R.id.m_del_ll)
        LinearLayout mDelLl;
        @BindView(R.id.m_comment_tv)
        TextView mCommentTv;
        @BindView(R.id.m_show_ll)
        LinearLayout mShowLl;
        @BindView(R.id.m_show_tv)
        TextView mShowTv;
        @BindView(R.id.m_show_iv)
        ImageView mShowIv;
        @BindView(R.id.m_more_ll)
        LinearLayout mMoreLl;
        @BindView(R.id.m_reply_num_ll)
        LinearLayout mReplyNumLl;
        @BindView(R.id.m_reply_num_tv)
        TextView mReplyNumTv;
        @BindView(R.id.m_reply_num_iv)
        ImageView mReplyNumIv;
        @BindView(R.id.m_reply_lv)
        ListViewForScrollView mReplylv;
        @BindView(R.id.root)
        LinearLayout root;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * parentPosition is the comment's row; commentPosition is the index of a tapped reply, or 0
     * when type is 1.
     */
    public interface OnCommentActionListener {
        void onReply(int parentPosition, int commentPosition, int type);

        void onDelete(int position);

        void onLoadReplies(int position);
    }
}
