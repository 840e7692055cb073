/*
 * Screen that hosts a MultiDubbingFragment for dialogue dubbing. The title bar's back button
 * closes the activity, and a "清空" button asks the fragment to clear all its items. On destroy it
 * resets the shared isMulti flag on SynthesizerManage.
 */
package com.galdarex.fishes.ui.tools;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.tts.SynthesizerManage;
import com.galdarex.fishes.ui.fragment.MultiDubbingFragment;
import com.galdarex.fishes.ui.main.BaseActivity;

public class MuiltActivity2 extends BaseActivity{

    MultiDubbingFragment dubbingFragment;

    private void onBackClick(View view) {
        finish();
    }

    private void onClearClick(View view) {
        dubbingFragment.clearAllItems();
    }

    @Override
    protected void initView() {
        // Makes the title bar layout sit below the status bar and uses dark status bar icons.
        ImmersionBar.with(this).titleBar(R.id.m_root_ll).statusBarDarkFont(true).init();
        TextView tvTitle = findViewById(R.id.m_title_tv);
        tvTitle.setText(R.string.dubbing_dialogue);

        findViewById(R.id.m_back_iv).setOnClickListener(this::onBackClick);

        TextView rightTv = findViewById(R.id.m_right_tv);
        rightTv.setText("清空");
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setOnClickListener(this::onClearClick);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager may already hold the fragment, so it is looked
        // up by tag before a new one is built.
        dubbingFragment = (MultiDubbingFragment) fragmentManager.findFragmentByTag("MultiDubbingFragment");
        if (dubbingFragment == null) {
            dubbingFragment = MultiDubbingFragment.newInstance(1);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replacing under the same tag keeps later lookups finding this fragment.
        transaction.replace(R.id.frame_layout, dubbingFragment, "MultiDubbingFragment");
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fagment;
    }

    @Override
    protected void onDestroy() {
        // The flag is reset before super.onDestroy, so the synthesizer is no longer marked multi
        // once this screen goes away.
        SynthesizerManage.instance(this).isMulti = false;
        super.onDestroy();
    }
}
