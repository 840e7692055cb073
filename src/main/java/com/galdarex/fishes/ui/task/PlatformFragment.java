/*
 * Shows the task description and reward rules for one of five platform tabs, chosen by an index
 * passed through the fragment arguments. newInstance stores the index, and onCreateView binds the
 * views, registers with RxBus and calls updateContent. updateContent reads the index back and
 * fills both text views. An index outside 0–4 leaves bonus_content with the shared topic text and
 * activity_play_tv with its layout text.
 */
package com.galdarex.fishes.ui.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.fragment.BaseImmersionFragment;

import java.util.ArrayList;

public class PlatformFragment extends BaseImmersionFragment {

	/**
	 * Stays 0 when no arguments are set, so a fragment created without newInstance shows the first
	 * tab's text.
	 */
	int index;

	public static PlatformFragment newInstance(int index) {
		PlatformFragment fragment = new PlatformFragment();
		Bundle args = new Bundle();
		// The index is kept in the arguments Bundle rather than only in a field, so it survives
		// the system recreating the fragment.
		args.putInt("index", index);
		fragment.setArguments(args);
		return fragment;
	}

	@BindView(R.id.activity_play_tv)
	TextView activity_play_tv;

	@BindView(R.id.bonus_content)
	TextView bonus_content;


	@Override
	public @Nullable
	View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so layout params from the container are not applied to the
		// root view.
		View mView = inflater.inflate(R.layout.fragment_platform, null);
		// Binding must come before updateContent, which writes to the bound TextViews.
		ButterKnife.bind(this, mView);
		RxBus.get().register(this);
		updateContent();
		return mView;
	}

	private void updateContent() {
		if (getArguments() != null) {
			index = getArguments().getInt("index");
		}
		new ArrayList<>();
		String topic2 = "2、带上话题(任意选择两个以上话题):#配音鱼，#配音，#文字转语音，#人工智能，#配音神器，#AI配音，#智能配音，#智能语音，#短视频配音，#影视配音，#解说，#影视解说，#视频剪辑，#旁白，#手机剪辑，#TTS，#语音合成，#视频配音，#剪辑，#短视频。";
		// This is the fallback text; each branch for 0–4 overwrites it with reward rules, while
		// topic2 still reaches activity_play_tv by concatenation.
		bonus_content.setText(topic2);
		// The branches differ in platform wording and in the like count for the permanent reward:
		// 500 for indexes 0 and 2, and 200 for 1, 3 and 4.
		if (index == 0) {
			String act = "1、抖音制作一段含有配音鱼使用教程或配音鱼详细介绍的视频，视频时长30秒以上。" +
                    "\n" + topic2;

            activity_play_tv.setText(act);
            String out ="1.发视频即送 3 天无限次数会员;\n" +
					"2.每获得1个点赞，额外增加 1天;\n" +
					"3.累积 500 个点赞，就送永久无限次会员;" ;

            bonus_content.setText(out);
		} else if (index == 1) {
			String act ="1、小红书发文，配图3张以上（其中放一张配音鱼截图）+推荐内容30字以上，推荐内容需含配音鱼字样。\n" +
					topic2;
			activity_play_tv.setText(act);
			String out ="1.发文即送 3 天无限次数会员;\n" +
					"2.每获得 1个点赞，额外增加 1天\n" +
					"3.累积 200 个点赞，就送永久无限次会员;";
			bonus_content.setText(out);

		} else if (index == 2) {
			String act ="1、哔哩哔哩制作一段含有配音鱼使用教程或配音鱼详细介绍的视频，视频时长30秒以上。\n" +
					topic2;
			activity_play_tv.setText(act);
			String out ="1.发视频即送 3 天无限次数会员;\n" +
					"2.每获得1个点赞，额外增加 1天;\n" +
					"3.累积 500 个点赞，就送永久无限次会员;" ;
			bonus_content.setText(out);
		} else if (index == 3) {
			String act = "1、微博制作一段含有配音鱼使用教程或配音鱼详细介绍的视频，视频时长30秒以上。\n" +
					topic2;
			activity_play_tv.setText(act);
			String out ="1.发视频即送 3 天无限次数会员;\n" +
					"2.每获得1个点赞，额外增加 1天;\n" +
					"3.累积 200 个点赞，就送永久无限次会员;" ;
			bonus_content.setText(out);
		} else if (index == 4) {
			String act = "1、发布一篇有关于配音鱼使用教程的内容（图文教程3张以上，视频30秒以上）。\n" +
					topic2;
			activity_play_tv.setText(act);
			String out ="1.发文即送 3 天无限次数会员;\n" +
					"2.每获得 1个点赞，额外增加 1天\n" +
					"3.累积 200 个点赞，就送永久无限次会员;";
			bonus_content.setText(out);
		}
	}
}
