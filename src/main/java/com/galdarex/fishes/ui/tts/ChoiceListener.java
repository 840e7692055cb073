/*
 * Handles the two-option dialog for a priced download task. Option 0 pays the task's price in
 * coins. On success it sets the price to 0, records ownership according to the task's source,
 * refreshes the download list and sets the task as the background music. Option 1 stops the
 * activity's audio and opens SelectMusicActivity for a result. The pay callback changes the task
 * object this listener was given.
 */
package com.galdarex.fishes.ui.tts;

import android.content.Intent;

import com.galdarex.fishes.R;
import com.galdarex.fishes.charge.rights.RightsManager;
import com.galdarex.fishes.charge.cache.CoinHelper;
import com.galdarex.fishes.charge.cache.PayCallback;
import com.galdarex.fishes.config.EventReporter;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.core.download.DownloadManager;
import com.galdarex.fishes.core.download.DownloadTask;
import com.galdarex.fishes.ui.bgmusic.SelectMusicActivity;

class ChoiceListener implements DialogHelper.ChoiceCallback {
    final DownloadTask task;

    private final TTsSettingsActivity2 activity;

    ChoiceListener(TTsSettingsActivity2 act, DownloadTask task) {
        this.activity = act;
        this.task = task;
    }

    @Override
    public void onChoiceSelected(int index) {
        // Any index other than 0 or 1 does nothing.
        if (index == 0) {
            CoinHelper.getInstance(activity).payCoins(null, task.price, activity.getString(R.string.解锁音乐), CoinHelper.TYPE_1, new PayCallback() {
                @Override
                public void onPaySuccess() {
                    // Setting the price to 0 on this same task object records the unlock in memory
                    // before the source-specific bookkeeping below.
                    task.price = 0;
                    // Store tasks are added to the account session by taskId and their rights are
                    // re-fetched. Local tasks are persisted through saveTask, so the zero price is
                    // stored too. Any other source skips both and gets only the refresh and
                    // settings update.
                    if (task.source == DownloadTask.MusicSource.Store) {
                        AccountSession.getInstance().addMusicId(task.taskId);
                        RightsManager.getInstance(activity).refreshRights("", null);
                    } else if (task.source == DownloadTask.MusicSource.Local) {
                        DownloadManager.getInstance(activity).saveTask(task);
                    }
                    DownloadManager.getInstance(activity).refresh();
                    // 埋点
                    EventReporter.reportEventWithValue(activity, "Music_Coin_Consume", task.name);
                    UserSettings.getInstance().setBackgroundMusicName(task.name);
                }

                @Override
                public void onPayStart() {

                }
            });
        } else if (index == 1) {
            // Audio is marked not ready and play state set to 2 before the picker opens. The
            // chosen music comes back to the activity under request code 1000.
            activity.audioReady = false;
            activity.setPlayState(2);

            Intent intent = new Intent(activity, SelectMusicActivity.class);
            activity.startActivityForResult(intent, 1000);
        }
    }
}
