/*
 * initView reads the stored "agree_permission" flag. If it is set, openHome runs at once. If not,
 * this screen registers on the RxBus and shows PrivacyPolicyDialog, whose answer arrives in
 * onConsent on the "refresh" tag. Agreeing stores the flag and "version", sets
 * AppConfig.enableFlag and opens Home; refusing only finishes. Both routes to Home go through
 * openHome.
 */
package com.galdarex.fishes.ui.main;

import android.content.Intent;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.AppConfig;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.RxEventNames;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.PrivacyPolicyDialog;
import com.galdarex.fishes.util.CommonUtils;

import app.prefs.CacheStore;

/**
 * Launcher: asks for the privacy consent that MyApplication.onCreate resets ("agree_permission"),
 * and once it is given runs MyApplication.init() and opens HomeActivity.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
        if ((boolean) CacheStore.get(this, "agree_permission", Boolean.FALSE)) {
            openHome();
            return;
        }
        // The screen registers before the dialog is shown, so an answer can never be posted while
        // there is no subscriber.
        RxBus.get().register(this);
        new PrivacyPolicyDialog(this).show();
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("refresh")})
    public void onConsent(TagMessage message) {
        // Other messages on the shared "refresh" tag match neither branch and are ignored.
        if (RxEventNames.AGREE_XIEYI.equals(message.tag)) {
            CacheStore.put(this, "agree_permission", Boolean.TRUE);
            CacheStore.put(this, "version", CommonUtils.getFixedCode());
            AppConfig.enableFlag = true;
            openHome();
        } else if (RxEventNames.REFUSE_XIEYI.equals(message.tag)) {
            finish();
        }
    }

    private void openHome() {
        // init always runs before Home starts, whether consent was stored earlier or given just
        // now.
        MyApplication.getInstance().init();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        try {
            RxBus.get().unregister(this);
        } catch (IllegalArgumentException e) {
            // Not registered when the consent was already given.
        }
        super.onDestroy();
    }
}
