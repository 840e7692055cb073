/*
 * Stand-in for cn.bingoogolapple.bgabanner.BGABanner (bga-banner; Maven Central serves it only for the old
 * android.support): a ViewPager that inflates one item view per model from a layout, lets the adapter fill
 * it, pages through them on its own after startAutoPlay(), and reports item clicks to the delegate.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class BGABanner extends FrameLayout {
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<View> views = new ArrayList<>();
    private final List<Object> models = new ArrayList<>();
    /**
     * The tips are kept but never shown, while the library's banner writes the current page's tip
     * in a text view over the pages.
     */
    private final List<String> tips = new ArrayList<>();
    private Adapter adapter;
    private Delegate delegate;
    private boolean autoPlaying;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            if (views.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size(), true);
            }
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        fillItems();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** One item view per model, each inflated from layoutResId; tips may be null. */
    public void setData(int layoutResId, List<? extends Object> models, List<String> tips) {
        this.views.clear();
        this.models.clear();
        this.tips.clear();
        if (models != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (int i = 0; i < models.size(); i++) {
                views.add(inflater.inflate(layoutResId, viewPager, false));
                this.models.add(models.get(i));
            }
        }
        if (tips != null) this.tips.addAll(tips);
        fillItems();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = views.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void fillItems() {
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            final View view = views.get(i);
            if (adapter != null) adapter.fillBannerItem(this, view, models.get(i), i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) delegate.onBannerItemClick(BGABanner.this, view, models.get(position), position);
                }
            });
        }
    }

    public void startAutoPlay() {
        stopAutoPlay();
        autoPlaying = true;
        handler.postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
    }

    /**
     * Private here, while the library's banner makes stopAutoPlay public so callers can pause the
     * paging.
     */
    private void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(autoPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(autoPlay);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlaying) startAutoPlay();
    }
}
