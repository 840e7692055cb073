/*
 * Builds one pager page for each anchor in the list given to setItems. instantiateItem inflates
 * the page and loads the anchor icon. It then posts a message with the anchor id to a Handler on
 * the calling thread, which later looks the anchor up in RealAnchorManager and fills the name,
 * introduction and character texts. Each created page is stored by position in the map returned by
 * getMap, the optional PageListener hears onPageAdded, and the page view itself is the key object
 * the pager keeps.
 */
package com.galdarex.fishes.ui.adapter;

import text.util.chars.StringUtil;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetails;
import com.galdarex.fishes.bl.tts.RealAnchorManager;
import com.galdarex.fishes.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealViewPagerAdapter extends PagerAdapter {
    List<AnchorDetails.AnchorsBean> list;
    Context context;
    private PageListener mListener;
    /**
     * Keyed by page position and written by instantiateItem; a later page at the same position
     * replaces the entry, and destroyItem leaves entries in place.
     */
    private Map<Integer,View> activityMap = new HashMap<Integer, View>();
    private RealAnchorManager manager;
    private static final int MSG_UPDATE_UI = 1;

    public RealViewPagerAdapter(Context  context,PageListener listener) {
        this.context=context;
        if (listener!=null) this.mListener=listener;
        manager =RealAnchorManager.instance();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page view that instantiateItem returned, so it can be removed
        // directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return list==null?0:list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Comparing identity works because instantiateItem returns the inflated view as the page
        // key.
        return view == object;
    }

    public Map<Integer,View> getMap() {
        return activityMap;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageViews pageViews = new PageViews();
        View introView = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.anchor_page,null);
        pageViews.nameTv=introView.findViewById(R.id.anchor_name);
        pageViews.introTv=(TextView)introView.findViewById(R.id.lg);
        pageViews.descTv=(TextView)introView.findViewById(R.id.desc);
        pageViews.closeIcon = (ImageView) introView.findViewById(R.id.close_icon);
        // The icon comes straight from this list entry, while the texts are read again from
        // RealAnchorManager by id.
        final AnchorDetails.AnchorsBean.AnchorBean anchor = list.get(position).getAnchor();
        if (StringUtil.isEmptyText(anchor.getIcon())    ) {
            pageViews.closeIcon.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader.with((Activity) context).useDefaultOptions().setModel(anchor.getIcon()).intoView(pageViews.closeIcon);
        }
        // The no-argument Handler binds to the calling thread's Looper, so the texts are filled on
        // a later pass of that loop, after this page has been added.
        Message message = new Handler(){
            AnchorDetails.AnchorsBean anchors;
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_UPDATE_UI) {
                    String anchorID = msg.obj.toString();
                    //根据Id找主播实体
                    if(manager.getAnchorById(anchorID)==null){
                        // An id the manager does not know leaves the page texts as inflated.
                        return;
                    }
                    anchors=manager.getAnchorById(anchorID);
                    pageViews.nameTv.setText(anchors.getAnchor().getName());
                    pageViews.introTv.setText(anchors.getAnchor().getIntroduce());
                    // An empty character hides the description view entirely instead of showing a
                    // blank line.
                    if (StringUtil.isEmptyText(anchors.getAnchor().getCharacter())) {
                        pageViews.descTv.setVisibility(View.GONE);
                    }else{
                        pageViews.descTv.setVisibility(View.VISIBLE);
                        pageViews.descTv.setText(anchors.getAnchor().getCharacter());
                    }
                }
            }
        }.obtainMessage(MSG_UPDATE_UI);
        // The id travels as the message object and is read back with toString in the handler.
        message.obj=( anchor.getId());
        message.sendToTarget();
        if (mListener != null) {
            mListener.onPageAdded();
        }
        activityMap.put(position,introView);
        container.addView(introView);
        return introView;
    }

    public void setItems(List<AnchorDetails.AnchorsBean> list) {
        this.list = list;
    }

    private static class PageViews {
        TextView  nameTv,introTv,descTv;
        ImageView closeIcon;
    }

    public interface PageListener {
        void onPageAdded();
        void onPageChanged();
    }

}
