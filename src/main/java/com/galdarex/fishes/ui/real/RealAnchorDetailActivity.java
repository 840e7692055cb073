/*
 * Shows the details of one anchor out of the list held by RealAnchorManager. Anchors sit in a
 * swipeable ViewPager, and the current page index `position` decides which anchor's intro, price
 * and sample list are shown. Sample audio goes through the static AudioPlayer. It is released on
 * page change, on completion, on a failed download and on destroy. Both the make button and
 * choosing a sample build a RealInfo, open MakeActivity and close this screen.
 */
package com.galdarex.fishes.ui.real;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.widget.ListViewForScrollView;
import com.galdarex.fishes.audio.callback.DownloadListener;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetails;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.bl.tts.RealAnchorManager;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.ui.adapter.SampleAdapter;
import com.galdarex.fishes.ui.adapter.RealViewPagerAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.AlphaScalePageTransformer;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import text.util.chars.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealAnchorDetailActivity extends BaseActivity implements View.OnClickListener, RealViewPagerAdapter.PageListener, ViewPager.OnPageChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {


    ListViewForScrollView sampleListView;
    SampleAdapter sampleAdapter;

    LinearLayout rootLayout;
    ImageView backImage;
    TextView titleText;
    ViewPager viewPager;

    List<Map<String, Object>> itemMaps = new ArrayList<>();

    RealViewPagerAdapter pagerAdapter;

    TextView introText;
    TextView priceText;

    Button makeButton;

    /**
     * Index into `anchors` for the current page. It starts from getPositionById and is changed
     * only by onPageSelected, and every anchor lookup here reads it.
     */
    int position;

    String anchorId;

    List<AnchorDetails.AnchorsBean> anchors;
    List<AnchorDetails.AnchorsBean.SampleBean> samples;

    /**
     * Takes the intro from the cached `anchors` list, but the samples and price from the manager's
     * current list, all at the same index. The playing position is reset to -1 so a row index from
     * the previous anchor's samples is not kept for the new list.
     */
    private void updateAnchorInfo() {

        introText.setText(anchors.get(position).getAnchor().getDesc());
        samples = RealAnchorManager.instance().getAnchors().getAnchors().get(position).getSample();

        sampleAdapter.setSamples(samples);
        sampleAdapter.setPlayingPosition(-1);
        sampleAdapter.notifyDataSetChanged();

        String price = RealAnchorManager.instance().getAnchors().getAnchors().get(position).getAnchor().getPrice();
        priceText.setText(CommonUtils.formatPriceText(price));
    }

    /**
     * This activity is passed as both listeners: onPrepared starts playback and onCompletion
     * releases the player.
     */
    private void playSample(String url) {
        AudioPlayer.play(url, this, this);
    }

    @Override
    protected void initView() {
        // The extra "id" is used only to find the starting page.
        anchorId = getIntent().getStringExtra("id");

        rootLayout = (LinearLayout) findViewById(R.id.m_root_ll);
        backImage = (ImageView) findViewById(R.id.m_back_iv);
        titleText = (TextView) findViewById(R.id.m_title_tv);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        introText = (TextView) findViewById(R.id.m_intro_tv);
        priceText = (TextView) findViewById(R.id.m_anchor_price_tv);
        sampleListView = (ListViewForScrollView) findViewById(R.id.m_sample_lv);
        makeButton = (Button) findViewById(R.id.m_make_btn);

        CommonUtils.setStatusBarPadding(this, rootLayout);

        titleText.setText("主播详情");

        backImage.setOnClickListener(this);
        makeButton.setOnClickListener(this);

        anchors = RealAnchorManager.instance().getAnchors().getAnchors();
        // Computed before setCurrentItem below, which needs it to open on the requested anchor.
        position = RealAnchorManager.instance().getPositionById(anchorId);
        pagerAdapter = new RealViewPagerAdapter(this, this);
        pagerAdapter.setItems(anchors);

        // A limit of 4 keeps up to four pages on each side attached, so the page transformer has
        // neighbouring pages to fade and scale.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, new AlphaScalePageTransformer());
        // The current item is set before the page listener is added, so this first jump does not
        // call onPageSelected; the first update is made explicitly further down instead.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(this);

        // The flag is true only when the remote value is exactly 1.
        boolean disabled = RemoteConfig.getInstance().getRealVoiceEnable() == 1;
        sampleAdapter = new SampleAdapter(this);
        sampleAdapter.setDisabled(disabled);
        sampleAdapter.setPlayer(new DownloadListener() {
            @Override
            public void onProgress(int value) {
                // -1 means real-voice orders are currently paused
                if (value == -1) {
                    String date = RemoteConfig.getInstance().getRealVoiceDate();
                    DialogHelper.showMessageDialog(RealAnchorDetailActivity.this, date + "期间,真人配音停止接单");
                } else {
                    //make
                    Intent intent = new Intent(RealAnchorDetailActivity.this, MakeActivity.class);
                    // Here `value` is a sample index for the current anchor. For example, a value
                    // of 2 copies the third sample's name and URL into the RealInfo.
                    AnchorDetails.AnchorsBean anchorsBean = RealAnchorManager.instance().getAnchors().getAnchors().get(position);
                    RealInfo realInfo = new RealInfo();
                    realInfo.anchorid = anchorsBean.getAnchor().getId();
                    realInfo.anchorname = anchorsBean.getAnchor().getName();
                    realInfo.anchorprice = anchorsBean.getAnchor().getPrice();
                    realInfo.anchorPic = anchorsBean.getAnchor().getIcon();
                    realInfo.samplename = anchorsBean.getSample().get(value).getName();
                    realInfo.sampleurl = anchorsBean.getSample().get(value).getUrl();
                    intent.putExtra("realInfo", realInfo);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onComplete(String path, boolean result) {
                // On success with a non-empty path, the downloaded file is played; on failure, the
                // player is released instead.
                if (result) {
                    if (!StringUtil.isEmptyText(path)) {
                        playSample(path);
                    }
                } else {
                    AudioPlayer.release();
                }
            }
        });
        sampleListView.setAdapter(sampleAdapter);

        // This must come after the adapter is created and attached, because it calls setSamples
        // and notifyDataSetChanged on it.
        updateAnchorInfo();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_real_anchor_detail;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_back_iv) {
            finish();
        } else if (id == R.id.m_make_btn) {
            // Unlike choosing a sample, this path leaves the sample name and URL of the RealInfo
            // unset.
            Intent intent = new Intent(this, MakeActivity.class);
            AnchorDetails.AnchorsBean.AnchorBean anchor = RealAnchorManager.instance().getAnchors().getAnchors().get(position).getAnchor();
            RealInfo realInfo = new RealInfo();
            realInfo.anchorid = anchor.getId();
            realInfo.anchorname = anchor.getName();
            realInfo.anchorprice = anchor.getPrice();
            realInfo.anchorPic = anchor.getIcon();
            intent.putExtra("realInfo", realInfo);
            startActivity(intent);
            finish();
        }
    }



    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioPlayer.release();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops playback so a sample does not keep sounding after the screen closes.
        AudioPlayer.release();
    }

    @Override
    public void onPageSelected(int position) {
        // The parameter shadows the field, so `this.` is needed; the field must be updated before
        // updateAnchorInfo reads it.
        this.position = position;
        // Stops the previous anchor's sample before the new anchor's list replaces it.
        AudioPlayer.release();
        updateAnchorInfo();
    }

    @Override
    public void onPageAdded() {

    }

    @Override
    public void onPageChanged() {

    }

    @Override
    public void onPageScrolled(int positon, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only once the player is prepared, because playSample registers this
        // activity as the prepared listener.
        mp.start();
    }

}
