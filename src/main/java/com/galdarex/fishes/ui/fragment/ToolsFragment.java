/*
 * Builds a tools screen from a banner and three grids (hot, audio, video), where each entry opens
 * an activity when tapped. onCreateView inflates the layout, binds the annotated views, registers
 * with RxBus and then calls setupViews. setupViews fills each grid from a builder method and gives
 * each adapter its own click listener. Each listener reads the tapped item back from its adapter
 * and switches on the item's id rather than its position, so the builder lists and the switch
 * cases have to agree on ids. Some entries first pass a guest-login check and a 500 ms double-tap
 * check, and add extras such as an output file path.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.ChannelConfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.TextBean;
import com.galdarex.fishes.bl.bizinterface.model.ToolsBean;
import com.galdarex.fishes.ui.adapter.rv.BaseRecyclerAdapter;
import com.galdarex.fishes.ui.adapter.rv.ImageAdapter;
import com.galdarex.fishes.ui.adapter.rv.ToolsAdapter;
import com.galdarex.fishes.ui.tools.AudioConcatActivity;
import com.galdarex.fishes.ui.tools.AudioCutActivity;
import com.galdarex.fishes.ui.tools.AudioExtractActivity;
import com.galdarex.fishes.ui.tools.AudioFaceActivity;
import com.galdarex.fishes.ui.tools.AudioFmodActivity;
import com.galdarex.fishes.ui.tools.AudioFormatActivity;
import com.galdarex.fishes.ui.tools.AudioMd5Activity;
import com.galdarex.fishes.ui.tools.AudioMusicActivity;
import com.galdarex.fishes.ui.tools.AudioVolumeActivity;
import com.galdarex.fishes.ui.tools.CameraActivity2;
import com.galdarex.fishes.ui.tools.ExtractAudioActivity;
import com.galdarex.fishes.ui.tools.ExtractCopyActivity;
import com.galdarex.fishes.ui.tools.MuiltActivity2;
import com.galdarex.fishes.ui.tools.PicToTxtActivity;
import com.galdarex.fishes.ui.tools.RecordActivity;
import com.galdarex.fishes.ui.tools.RemoveMarkActivity;
import com.galdarex.fishes.ui.tools.RttActivity;
import com.galdarex.fishes.ui.tools.TranslateActivity;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends Fragment {
    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.bgabanner)
    BGABanner mBGABanner;
    @BindView(R.id.hot_rv)
    RecyclerView mHotRv;
    @BindView(R.id.audio_rv)
    RecyclerView mAudioRv;
    @BindView(R.id.video_rv)
    RecyclerView mVideoRv;
    @BindView(R.id.recommend_rv)
    RecyclerView mRecommendRv;
    /**
     * Kept as fields because each click listener calls getItem(position) on its own adapter to
     * find the tapped bean.
     */
    private ToolsAdapter audioAdapter;
    private ToolsAdapter videoAdapter;
    /**
     * Read back the same way by the hot grid's listener.
     */
    ImageAdapter hotAdapter;
    /**
     * This is a field, not a local, so each buildHotItems call refills the same list. It is cleared
     * first, so building it twice does not show any hot entry twice.
     */
    List<TextBean> hotItems = new ArrayList<>();
    /**
     * Runs each time the fragment's view is created, and each run rebuilds every adapter from
     * scratch.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tool, null);
        // Must come before setupViews, because setupViews dereferences the bound fields and they
        // are null until this call.
        ButterKnife.bind(this, view);
        RxBus.get().register(this);
        setupViews();
        return view;
    }

    /**
     * Gives the integers 0 to 3, in order. The hot grid's listener switches on textBean.id and has
     * cases for exactly these four values.
     */
    private List<TextBean> buildHotItems() {
        hotItems.clear();
        hotItems.add(new TextBean(R.mipmap.bg_tools_muilt, 0));
        hotItems.add(new TextBean(R.mipmap.bg_tools_extract, 1));
        hotItems.add(new TextBean(R.mipmap.bg_tools_record, 2));
        hotItems.add(new TextBean(R.mipmap.bg_tools_translate, 3));
        return hotItems;
    }


    /**
     * The leading numbers run 0 to 5 and then 8, 9, 10, so they stop matching list positions at
     * the seventh entry. For example, a tap at position 6 carries 8, and the audio listener's
     * switch sends that to AudioExtractActivity.
     */
    private List<ToolsBean> buildAudioTools() {
        List<ToolsBean> data = new ArrayList<>();
        data.add(new ToolsBean(0, R.mipmap.tools_audio_cut, "音频裁剪", null));
        data.add(new ToolsBean(1, R.mipmap.tools_audio_combine, "音频拼接", null));
        data.add(new ToolsBean(2, R.mipmap.tools_audio_fmod, "音频变声", null));
        data.add(new ToolsBean(3, R.mipmap.tools_audio_volume, "音量调整", null));
        data.add(new ToolsBean(4, R.mipmap.tools_audio_mix, "混合音频", null));
        data.add(new ToolsBean(5, R.mipmap.tools_audio_format, "格式转换", null));
        data.add(new ToolsBean(8, R.mipmap.tools_mp3_video, "视频转语音", null));
        data.add(new ToolsBean(9, R.mipmap.tools_mp3_pic, "图片转语音", null));
        data.add(new ToolsBean(10, R.mipmap.tools_mp3_photo, "拍照取字", null));
        return data;
    }

    /**
     * Requires an attached fragment, since requireContext and requireActivity throw
     * IllegalStateException otherwise. Every view it touches comes from the binding done just
     * before it.
     */
    private void setupViews() {
        CommonUtils.setStatusBarPadding(getActivity(), mRootLl);
        audioAdapter = new ToolsAdapter(requireContext());
        audioAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // The switch below works on the bean's id, so reordering the builder list moves
                // icons without changing which activity each one opens.
                ToolsBean toolsBean = audioAdapter.getItem(position);
                Intent intent = new Intent();
                // An id with no matching case falls through the switch, and nothing is launched.
                switch (toolsBean.getId()) {
                    case 0: {
                        intent.setClass(getActivity(), AudioCutActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        intent.setClass(getActivity(), AudioConcatActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        intent.setClass(getActivity(), AudioFmodActivity.class);

                        startActivity(intent);
                        break;
                    }
                    case 3: {
                        intent.setClass(getActivity(), AudioVolumeActivity.class);

                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        intent.setClass(getActivity(), AudioMusicActivity.class);

                        startActivity(intent);
                        break;
                    }
                    case 5: {
                        intent.setClass(getActivity(), AudioFormatActivity.class);

                        startActivity(intent);
                        break;
                    }
                    case 8: {
                        intent.setClass(getActivity(), AudioExtractActivity.class);

                        startActivity(intent);
                        break;
                    }
                    case 9: {
                        // When autoGuestLogin returns true the tap ends here and nothing is
                        // launched. The 500 ms double-click check runs only once this check has
                        // passed.
                        if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) return;
                        if (CommonUtils.isDoubleClick(500)) return;
                        // Stores "refuse_camera" as TRUE before the launch, so the value is
                        // already saved when PicToTxtActivity opens.
                        ChannelConfig.put(getActivity(), "refuse_camera", Boolean.TRUE);
                        intent.setClass(getActivity(), PicToTxtActivity.class);
                        // This case shares PicToTxtActivity with video id 7. Only the "type" extra
                        // tells the two apart: "mp3" here, "txt" there.
                        intent.putExtra("type", "mp3");
                        // The launched activity receives the absolute path of the file
                        // FileUtil.getPicFile gives for the host activity.
                        intent.putExtra("outputFilePath", FileUtil.getPicFile(getActivity()).getAbsolutePath());
                        startActivity(intent);
                        break;
                    }
                    case 10: {
                        if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) return;
                        if (CommonUtils.isDoubleClick(500)) return;
                        // Uses the same two guards as case 9 but writes no "refuse_camera" flag.
                        // It opens CameraActivity2 with contentType "general" instead.
                        intent.setClass(getActivity(), CameraActivity2.class);
                        intent.putExtra("outputFilePath", FileUtil.getPicFile(getActivity()).getAbsolutePath());
                        intent.putExtra("contentType", "general");
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
        audioAdapter.setData(buildAudioTools());
        // Four columns, so the nine audio entries lay out as rows of 4, 4 and 1.
        mAudioRv.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        mAudioRv.setAdapter(audioAdapter);

        videoAdapter = new ToolsAdapter(requireContext());
        videoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                // Same pattern as the audio grid. Here the ids 0 to 7 are contiguous, so each id
                // equals its position.
                ToolsBean toolsBean = videoAdapter.getItem(position);
                Intent intent = new Intent();
                switch (toolsBean.getId()) {
                    case 0: {
                        intent.setClass(getActivity(), ExtractCopyActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        intent.setClass(getActivity(), AudioMd5Activity.class);
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        intent.setClass(getActivity(), RemoveMarkActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 3: {
                        intent.setClass(getActivity(), AudioFaceActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        intent.setClass(getActivity(), RttActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 5: {
                        // Ids 5 and 6 both open ExtractAudioActivity and differ only in the "type"
                        // extra: "mp3" for 5, "video" for 6.
                        intent.setClass(getActivity(), ExtractAudioActivity.class);
                        intent.putExtra("type", "mp3");
                        startActivity(intent);
                        break;
                    }
                    case 6: {
                        intent.setClass(getActivity(), ExtractAudioActivity.class);
                        intent.putExtra("type", "video");
                        startActivity(intent);
                        break;
                    }
                    case 7: {
                        // Follows audio case 9 step for step: the login guard, the double-tap
                        // guard, the "refuse_camera" write and the picture output path. The only
                        // difference is a "type" of "txt".
                        if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) return;
                        if (CommonUtils.isDoubleClick(500)) return;
                        ChannelConfig.put(getActivity(), "refuse_camera", Boolean.TRUE);
                        intent.setClass(getActivity(), PicToTxtActivity.class);
                        intent.putExtra("type", "txt");
                        intent.putExtra("outputFilePath", FileUtil.getPicFile(getActivity()).getAbsolutePath());
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
        videoAdapter.setData(buildVideoTools());
        // The eight video entries fill exactly two rows of four.
        mVideoRv.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        mVideoRv.setAdapter(videoAdapter);
        // The order sets the banner positions: bg_tools_banner is position 0 and bg_tools_banner1
        // is position 1. onBannerItemClick depends on these positions.
        List<Integer> banner = new ArrayList<>();
        banner.add(R.mipmap.bg_tools_banner);
        banner.add(R.mipmap.bg_tools_banner1);
        // The cast fixes the adapter's generic types, so each page's view is an ImageView and its
        // model is the Integer drawable id set as that page's image.
        mBGABanner.setAdapter((BGABanner.Adapter<ImageView, Integer>) (bannerView, view, model, position) -> view.setImageResource(model));
        // Each page is inflated from item_tools_banner, and the banner list supplies the models in
        // order. Auto-play starts right after the data is set.
        mBGABanner.setData(R.layout.item_tools_banner, banner, null);
        mBGABanner.startAutoPlay();
        // Forwards each tap to onBannerItemClick, passing along the page position.
        mBGABanner.setDelegate((banner1, view, model, position) -> onBannerItemClick(banner1, view, model, position));

        //常用工具
        hotAdapter = new ImageAdapter(requireContext());
        hotAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View view, int position) {
                TextBean textBean = hotAdapter.getItem(position);
                Intent intent = new Intent();
                switch (textBean.id) {
                    case 0: {
                        intent.setClass(getActivity(), MuiltActivity2.class);
                        startActivity(intent);
                        break;
                    }
                    case 1: {
                        intent.setClass(getActivity(), ExtractCopyActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        intent.setClass(getActivity(), RecordActivity.class);
                        startActivity(intent);
                        break;
                    }
                    case 3: {
                        intent.setClass(getActivity(), TranslateActivity.class);
                        startActivity(intent);
                        break;
                    }
                }
            }
        });
        // Called once per onCreateView. A recreated view rebuilds hotItems from empty, so the grid
        // keeps four items.
        hotAdapter.setData(buildHotItems());
        // Two columns turn the four hot entries into a 2 by 2 grid.
        mHotRv.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        mHotRv.setAdapter(hotAdapter);
    }

    /**
     * The leading numbers run 0 to 7 and match the video listener's cases one for one.
     */
    private List<ToolsBean> buildVideoTools() {
        List<ToolsBean> data = new ArrayList<>();
        data.add(new ToolsBean(0, R.mipmap.tools_video_txt, "文案提取", null));
        data.add(new ToolsBean(1, R.mipmap.tools_video_md5, "MD5修改", null));
        data.add(new ToolsBean(2, R.mipmap.tools_video_mark, "去水印", null));
        data.add(new ToolsBean(3, R.mipmap.tools_video_face, "三联封面", null));
        data.add(new ToolsBean(4, R.mipmap.tools_txt_record, "录音转文字", null));
        data.add(new ToolsBean(5, R.mipmap.tools_txt_audio, "音频转文字", null));
        data.add(new ToolsBean(6, R.mipmap.tools_txt_video, "视频转文字", null));
        data.add(new ToolsBean(7, R.mipmap.tools_txt_pic, "图片转文字", null));
        return data;
    }

    /**
     * Only position decides the outcome. A tap on position 1, the second banner image, opens
     * RttActivity. Any other position, which with two images can only be 0, calls
     * openChargeActivity with 0.
     */
    private void onBannerItemClick(BGABanner banner, View view, Object model, int position) {
        if (position == 1) {
            Intent intent = new Intent(getActivity(), RttActivity.class);
            startActivity(intent);
        } else
            CommonUtils.openChargeActivity(getActivity(), 0);
    }
}
