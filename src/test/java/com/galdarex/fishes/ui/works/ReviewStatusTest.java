/*
 * Checks that a rejection recorded on the backend reaches both the works list and the
 * review-status screen. The test signs in and saves a work locally. It uploads and shares that
 * work through the app's own API classes, waiting on each with call(), links the local record to
 * the returned work id, and posts the refresh bus message. After the backend is told to reject the
 * work, the test opens the works tab and polls the first row's status label. It then opens the
 * status screen from that label and checks its title, reason and id.
 */
package com.galdarex.fishes.ui.works;

import static com.galdarex.fishes.ui.usercenter.SignedInUser.signIn;
import static com.galdarex.fishes.ui.usercenter.SignedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.request.SongCloudService;
import com.galdarex.fishes.api.request.WorkApi;
import com.galdarex.fishes.api.session.SavedWorks;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.bl.bizinterface.model.SaveFileData;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.start.AppStarter;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.hwangjr.rxbus.RxBus;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import backend.WorkCommands;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shared work's review status comes from the backend: the works list shows it and its row opens the status screen. */
@RunWith(RobolectricTestRunner.class)
public class ReviewStatusTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    @Test
    public void listAndStatusScreenShowTheReviewersVerdict() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = AppStarter.openHome();
        String userId = signIn(home, "13900001902");
        SavedWorks.grantStorage();
        TrackInfo work = SavedWorks.save("审核作品", "一段送审的配音。", "晓晓", 2);

        // Saved and shared on the backend (as the player's share does), which puts the work under review.
        work.pathUrl = System.getProperty(Backend.PROPERTY) + "/oss/audio/review.mp3";
        String saved = call(cb -> new SongCloudService(app).addSong(work, "", "", cb));
        // addSong answers with JSON whose data field is the new work's numeric id; that one id
        // drives the share, the review and the final "作品ID:" check.
        int workId = new Gson().fromJson(saved, SaveFileData.class).data;
        call(cb -> new WorkApi(app).shareWork(String.valueOf(workId), work.pathUrl, "", "", cb));
        // The local record is rewritten and then saved with updateRecordFields; loopTime starts at
        // 0 here, so reading 2 later shows the review result was written back into the local
        // record.
        work.uploadStatus = workId;
        work.musicVolumeRatio = 1;
        work.loopTime = 0;
        work.mixPcmFileName = userId;
        TTSDataManager.getInstance(app).updateRecordFields(work);
        RxBus.get().post("refresh", new TagMessage("updatacloud")); // as the share does once the work is in the cloud
        AppStarter.idle();

        // Status 2 is the rejection; the list label, the record's loopTime and the screen's title
        // below all follow from this one value.
        WorkCommands.review(workId, 2, "音频含有不宜公开的内容"); // the platform's reviewer (the test's own call)

        home.findViewById(R.id.m_work_ll).performClick();
        AppStarter.idle();
        ListView list = home.findViewById(R.id.m_record_lv);
        // The row only shows the verdict once the list has fetched it, so the label is polled
        // instead of read once.
        assertTrue(waitFor(() -> "未通过 ›".equals(status(list).getText().toString())));
        assertEquals(View.VISIBLE, status(list).getVisibility());
        // loopTime went from the 0 set above to 2, the status passed to WorkCommands.review, so
        // the verdict is also stored in the local database, not only drawn in the row.
        assertEquals(2, TTSDataManager.getInstance(app).getAllRecordsByTime().get(0).loopTime);

        VerifyStatusActivity screen = AppStarter.open(home, status(list), VerifyStatusActivity.class);
        TextView title = screen.findViewById(R.id.m_title_tv);
        TextView desc = screen.findViewById(R.id.m_desc_tv);
        // The reason is filled in after the screen opens, so it is polled first; the title and id
        // are compared only once it has arrived.
        assertTrue(waitFor(() -> "音频含有不宜公开的内容".equals(desc.getText().toString())));
        assertEquals("审核未通过", title.getText().toString());
        assertEquals("作品ID:" + workId, ((TextView) screen.findViewById(R.id.m_work_id_tv)).getText().toString());
    }

    /**
     * getView is called with a null convertView, so each call builds a fresh row-0 view from the
     * adapter's current data instead of reusing one; the label read and clicked is that new
     * view's.
     */
    private static TextView status(ListView list) {
        return list.getAdapter().getView(0, null, list).findViewById(R.id.m_work_audit_status_tv);
    }

    /**
     * The request takes only the callback, so a lambda in call() can wrap any API method whose
     * last argument is a ResultCallback.
     */
    private interface Request {
        void send(ResultCallback callback);
    }

    /** Sends a request through the app's API class and waits for its answer. */
    private static String call(Request request) {
        // The callback may fire on another thread, so the answer is passed through an
        // AtomicReference; null means no answer yet.
        AtomicReference<String> reply = new AtomicReference<>();
        request.send(new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                reply.set(result);
            }

            @Override
            public void onFailed(String message) {
                // Both failure forms become a "failed: " text so the check after waiting can tell
                // them from a success; the code of the two-argument form is dropped.
                reply.set("failed: " + message);
            }

            @Override
            public void onFailed(String code, String message) {
                reply.set("failed: " + message);
            }
        });
        // Waits until any callback has fired, then fails the test with the reply as its message if
        // it was a failure; on success the raw reply string is returned.
        assertTrue(waitFor(() -> reply.get() != null));
        assertTrue(reply.get(), !reply.get().startsWith("failed"));
        return reply.get();
    }
}
