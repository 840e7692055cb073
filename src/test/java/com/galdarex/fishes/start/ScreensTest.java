/*
 * Runs once per row of screens(): each row names an activity or dialog class and an optional
 * setup. opens builds that screen on Robolectric's default configuration, runs the main looper,
 * and checks every shown clickable view with reachable. An activity row's setup is an Extras that
 * fills the intent, or that writes cached state before the start. A dialog row's setup is a Maker
 * that builds the dialog; without one, newDialog builds it from a one-argument constructor. The
 * remote config singleton is dropped after each test, so settings cached for one row don't carry
 * into the next, and reachable is public so PhoneScreenWalkTest judges geometry the same way.
 */
package com.galdarex.fishes.start;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.prefs.CacheStore;

import com.galdarex.fishes.ActivityTracker;
import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetail;
import com.galdarex.fishes.bl.bizinterface.model.ChargeInfo;
import com.galdarex.fishes.bl.tts.Anchor;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.dialog.CheckShareDialog;
import com.galdarex.fishes.dialog.ColorPickerDialog;
import com.galdarex.fishes.dialog.DialogHelper;
import com.galdarex.fishes.dialog.EmotionDialog;
import com.galdarex.fishes.dialog.LoadingDialog2;
import com.galdarex.fishes.dialog.MonthChoiceDialog;
import com.galdarex.fishes.dialog.MoreDialog;
import com.galdarex.fishes.dialog.PromptDialog;
import com.galdarex.fishes.dialog.ShareDialog;
import com.galdarex.fishes.dialog.TextLimitDialog;
import com.galdarex.fishes.dialog.TipDilalog;
import com.galdarex.fishes.dialog.VolumeDialog;
import com.galdarex.fishes.util.FileUtil;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each screen that HomeActivity's tabs and tool tiles start opens, and each dialog shows, without
 * an exception, on Robolectric's default screen with each of its controls where a user can tap it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The name pattern uses the first column, so each run is reported under its screen's class
     * name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // opens decides how to use the second column by whether the class is an activity: it is
        // cast to Extras for an activity and to Maker for a dialog, so a mismatched row fails with
        // a ClassCastException. The rows that call remoteConfig leave the intent untouched and
        // only write cached settings before their screen starts.
        return Arrays.asList(new Object[][] {
                {"com.galdarex.fishes.ui.ai.AICreateActivity", null},
                {"com.galdarex.fishes.ui.ai.AIWorksActivity", (Extras) intent -> intent.putExtra("type", "1")},
                {"com.galdarex.fishes.ui.usercenter.AboutActivity", null},
                {"com.galdarex.fishes.ui.tools.AddMediaActivity", (Extras) intent -> intent.putExtra("type", "video")},
                {"com.galdarex.fishes.ui.tts.AnchorActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioConcatActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioChangeActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioCutActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioExtractActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioFaceActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioFadeActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioFmodActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioFormatActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioMd5Activity", null},
                {"com.galdarex.fishes.ui.tools.AudioMusicActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioSelectActivity", null},
                {"com.galdarex.fishes.ui.tools.AudioVolumeActivity", null},
                {"com.galdarex.fishes.ui.usercenter.BillsActivity", null},
                {"com.galdarex.fishes.ui.tools.CameraActivity2", null},
                {"com.galdarex.fishes.ui.usercenter.CharacterActivity", null},
                {"com.galdarex.fishes.ui.usercenter.ChargeActivity", null},
                {"com.galdarex.fishes.ui.usercenter.CoinsActivity", null},
                {"com.galdarex.fishes.ui.usercenter.EmailLoginActivity", null},
                {"com.galdarex.fishes.ui.tts.ExampleTxtActivity", null},
                {"com.galdarex.fishes.ui.exportshare.ExportActivity", (Extras) intent -> intent.putExtra("from", "tts")
                        .putExtra("key_tts_data", work())},
                {"com.galdarex.fishes.ui.tools.ExtractAudioActivity", null},
                {"com.galdarex.fishes.ui.tools.ExtractCopyActivity", null},
                {"com.galdarex.fishes.ui.usercenter.FeedBackActivity", null},
                {"com.galdarex.fishes.ui.usercenter.FeedBackActivity2", (Extras) intent -> intent.putExtra("feedback_category", "其他问题")},
                {"com.galdarex.fishes.ui.usercenter.HelpActivity", (Extras) intent -> intent.putExtra("key_url",
                        "https://assets.example/help").putExtra("title", "帮助")},
                {"com.galdarex.fishes.ui.usercenter.InviteToEarnCashActivity", (Extras) intent -> remoteConfig(
                        "{\"earnEnabled\":\"1\",\"proxyReward\":\"0.3;0.1\"}")},
                {"com.galdarex.fishes.ui.usercenter.InvitedActivity", null},
                {"com.galdarex.fishes.ui.usercenter.LoginActivity", null},
                {"com.galdarex.fishes.ui.task.MediaActivity", null},
                {"com.galdarex.fishes.ui.tools.MuiltActivity2", null},
                {"com.galdarex.fishes.ui.play.MusicPlayerActivity2", null},
                {"com.galdarex.fishes.ui.usercenter.MyPointActivity", null},
                {"com.galdarex.fishes.ui.usercenter.OtherLoginActivity", null},
                {"com.galdarex.fishes.ui.main.PCActivity", null},
                {"com.galdarex.fishes.ui.exportshare.PayCenterActivity3", (Extras) intent -> intent.putExtra("data", work())},
                {"com.galdarex.fishes.ui.permission.PermissionActivity", (Extras) intent -> intent
                        .putStringArrayListExtra("tips", new ArrayList<>(Arrays.asList("录音权限用于记录声音")))
                        .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList(Manifest.permission.RECORD_AUDIO)))},
                {"com.galdarex.fishes.personal.Personal2Activity", null},
                {"com.galdarex.fishes.ui.tools.PicToTxtActivity", (Extras) intent -> intent.putExtra("type", "mp3")
                        .putExtra("outputFilePath", FileUtil.getPicFile(RuntimeEnvironment.getApplication()).getAbsolutePath())},
                {"com.galdarex.fishes.ui.play.PlayActivity2", (Extras) intent -> intent.putExtra("data", new ArrayList<TrackInfo>())
                        .putExtra("pos", 0)},
                {"com.galdarex.fishes.ui.tts.PolyphonicActivity", (Extras) intent -> intent.putExtra("input", "银行行长")},
                {"com.galdarex.fishes.ui.usercenter.PreLoginActivity", null},
                {"com.galdarex.fishes.ui.usercenter.QrCodeActivity2", (Extras) intent -> remoteConfig(
                        "{\"earnEnabled\":\"1\",\"proxyReward\":\"0.3;0.1\"}")},
                {"com.galdarex.fishes.ui.tools.RecordActivity", null},
                {"com.galdarex.fishes.ui.tools.RemoveHeadTailActivity", null},
                {"com.galdarex.fishes.ui.tools.RemoveMarkActivity", null},
                {"com.galdarex.fishes.ui.ai.ResultActivity", null},
                {"com.galdarex.fishes.ui.tools.RttActivity", null},
                {"com.galdarex.fishes.ui.usercenter.ScanActivity", null},
                {"com.galdarex.fishes.ui.bgmusic.SelectMusicActivity", null},
                {"com.galdarex.fishes.ui.usercenter.SettingsActivity", null},
                {"com.galdarex.fishes.ui.tts.SingleSyncActivity", null},
                {"com.galdarex.fishes.ui.tts.SoundEffectActivity", null},
                {"com.galdarex.fishes.ui.tts.TTsSettingsActivity", (Extras) intent -> intent.putExtra("key_tts_data", work())},
                {"com.galdarex.fishes.ui.tts.TTsSettingsActivity2", (Extras) intent -> intent.putExtra("key_tts_data", work())},
                {"com.galdarex.fishes.ui.usercenter.TaskCenterActivity", null},
                {"com.galdarex.fishes.ui.tools.TranslateActivity", null},
                {"com.galdarex.fishes.ui.usercenter.UserInfoActivity", null},
                {"com.galdarex.fishes.dialog.AskDialog", (Maker) host -> new AskDialog(host, host.getString(R.string.coin_not_enough),
                        "请登录后购买金币", "登录", "取消")},
                {"com.galdarex.fishes.dialog.AuditionDialog", null},
                {"com.galdarex.fishes.dialog.BindPhoneDialog", null},
                {"com.galdarex.fishes.dialog.CameraLimitDialog", null},
                {"com.galdarex.fishes.dialog.CateDialog", null},
                {"com.galdarex.fishes.dialog.CheckShareDialog", (Maker) host -> {
                    // The share type is set before opens calls show, so the dialog shows with it
                    // in place.
                    CheckShareDialog dialog = new CheckShareDialog(host);
                    dialog.setShareType("cloud");
                    return dialog;
                }},
                {"com.galdarex.fishes.dialog.CircleProgressDialog", null},
                {"com.galdarex.fishes.dialog.CoinChargeDialog", null},
                {"com.galdarex.fishes.dialog.ColorPickerDialog", (Maker) host -> new ColorPickerDialog(host,
                        host.getResources().getColor(R.color.colorPrimary), false, null).showDialog().getDialog()},
                {"com.galdarex.fishes.dialog.CommonTipDialog", (Maker) host -> {
                    // The started app tracks the resumed activity (MyApplication.onActivityResumed).
                    ActivityTracker.getInstance().setCurrentActivity(host);
                    // The dialog this call shows isn't handed back to this code, so the maker
                    // reads it from ShadowDialog; opens then calls show again on a dialog that is
                    // already showing.
                    DialogHelper.showMessageDialog(host, "是否要清除文本？");
                    return ShadowDialog.getLatestDialog();
                }},
                {"com.galdarex.fishes.dialog.ConfirmDialog", null},
                {"com.galdarex.fishes.dialog.ContactDialog", null},
                {"com.galdarex.fishes.dialog.CouponDialog", null},
                {"com.galdarex.fishes.dialog.DelayDialog", null},
                {"com.galdarex.fishes.dialog.EarnCashDialog", null},
                {"com.galdarex.fishes.dialog.EmotionDialog", (Maker) host -> {
                    EmotionDialog dialog = new EmotionDialog(host);
                    // Gson fills an AnchorDetail from the JSON, with an empty sample list, and the
                    // resulting Anchor is given to the dialog before it shows.
                    dialog.setAnchor(new Anchor(new Gson().fromJson("{\"anchor\":{\"id\":\"1\",\"name\":\"小美\","
                            + "\"type\":\"1\",\"vaild\":\"1\"},\"sample\":[]}", AnchorDetail.class)));
                    return dialog;
                }},
                {"com.galdarex.fishes.dialog.EquityDialog", null},
                {"com.galdarex.fishes.dialog.FaceChoiceDialog", null},
                {"com.galdarex.fishes.dialog.FullScreenDialog", null},
                {"com.galdarex.fishes.dialog.HomeTipsDialog", null},
                {"com.galdarex.fishes.dialog.InviterDialog", null},
                {"com.galdarex.fishes.dialog.JoinVipDialog", null},
                {"com.galdarex.fishes.dialog.KillsDialog", null},
                {"com.galdarex.fishes.dialog.LanguageDialog", null},
                {"com.galdarex.fishes.dialog.LoadingDialog", null},
                {"com.galdarex.fishes.dialog.LoadingDialog2", (Maker) host -> {
                    // showLoading puts the dialog up, so the maker reads the dialog from
                    // ShadowDialog rather than from the LoadingDialog2 object.
                    new LoadingDialog2(host, null).showLoading();
                    return ShadowDialog.getLatestDialog();
                }},
                {"com.galdarex.fishes.dialog.MemberVoiceDialog", null},
                {"com.galdarex.fishes.dialog.MonthChoiceDialog", (Maker) host -> {
                    MonthChoiceDialog dialog = new MonthChoiceDialog(host);
                    // Only promotionPrice is set; the other ChargeInfo fields keep their defaults
                    // when the dialog receives it.
                    ChargeInfo upgradeVip = new ChargeInfo();
                    upgradeVip.promotionPrice = "9.9";
                    dialog.setChargeInfo(upgradeVip);
                    return dialog;
                }},
                {"com.galdarex.fishes.dialog.MoreDialog", (Maker) host -> {
                    MoreDialog dialog = new MoreDialog(host);
                    // The type is set before show, like the other configured dialogs.
                    dialog.setType("works");
                    return dialog;
                }},
                {"com.galdarex.fishes.dialog.MultiChoiceDialog", null},
                {"com.galdarex.fishes.dialog.MusicCutDialog", null},
                {"com.galdarex.fishes.dialog.NoticeDialog", null},
                {"com.galdarex.fishes.dialog.PaidWorkDialog", null},
                {"com.galdarex.fishes.dialog.PermissionDialog", null},
                {"com.galdarex.fishes.dialog.PhoneVerifyDialog", null},
                {"com.galdarex.fishes.dialog.PlayLoopDialog", null},
                {"com.galdarex.fishes.dialog.PrivacyPolicyDialog", null},
                {"com.galdarex.fishes.dialog.PromptDialog", (Maker) host -> {
                    PromptDialog.showExtraction(host);
                    return ShadowDialog.getLatestDialog();
                }},
                {"com.galdarex.fishes.dialog.RuleDialog", null},
                {"com.galdarex.fishes.dialog.SaveDialog", null},
                {"com.galdarex.fishes.dialog.ShareDialog", (Maker) host -> {
                    ShareDialog dialog = new ShareDialog(host);
                    // Only the fields set here are filled; the rest of the TrackInfo keep their
                    // defaults.
                    TrackInfo work = new TrackInfo();
                    work.delAd = "我的作品";
                    work.mixFileName = "作品.mp3";
                    work.uploadId = "1";
                    work.pathUrl = "https://assets.example/works/1.mp3";
                    dialog.setShareInfo(work);
                    return dialog;
                }},
                {"com.galdarex.fishes.dialog.ShareInviteDialog", null},
                {"com.galdarex.fishes.dialog.ShowVipXieyiDialog", null},
                {"com.galdarex.fishes.dialog.SignInDialog", null},
                {"com.galdarex.fishes.dialog.TextInputDialog", null},
                {"com.galdarex.fishes.dialog.TextLimitDialog", (Maker) host -> {
                    TextLimitDialog dialog = new TextLimitDialog(host);
                    // The text is given before show, so the dialog opens with it.
                    dialog.setText("银行行长");
                    return dialog;
                }},
                {"com.galdarex.fishes.dialog.TipDilalog", (Maker) host -> {
                    TipDilalog dialog = new TipDilalog(host);
                    // The title comes from one of the app's own string resources.
                    dialog.setTipTitle(host.getString(R.string.背景音乐使用声明));
                    return dialog;
                }},
                {"com.galdarex.fishes.dialog.ToSettingDialog", null},
                {"com.galdarex.fishes.dialog.TryDialog", null},
                {"com.galdarex.fishes.dialog.UpSvipDialog", null},
                {"com.galdarex.fishes.dialog.UseCouponDialog", null},
                {"com.galdarex.fishes.dialog.VipPayDialog", null},
                {"com.galdarex.fishes.dialog.VipPayDialog2", null},
                {"com.galdarex.fishes.dialog.VipTipDialog", null},
                {"com.galdarex.fishes.dialog.VolumeDialog", (Maker) host -> {
                    // The VolumeDialog object isn't kept; the maker returns the latest dialog
                    // ShadowDialog recorded, so the row passes only if the constructor puts one
                    // up.
                    new VolumeDialog(host, VolumeDialog.TYPE_MUSIC);
                    return ShadowDialog.getLatestDialog();
                }}
        });
    }

    /** A work as the synthesis hands it on: its text and the file of its speech. */
    private static TrackInfo work() {
        // Only the path of the speech file is set, under the app's cache dir; the file itself
        // isn't created here.
        TrackInfo work = new TrackInfo();
        work.text = "你好世界";
        work.choiceMusic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "speech.mp3").getPath();
        return work;
    }

    /** What the caller puts into the screen's intent (and the state it has set up before). */
    interface Extras {
        /**
         * Called on the intent before the activity is built, so any state it sets, such as cached
         * remote config, is in place when the screen starts.
         */
        void put(Intent intent);
    }

    /** How the caller makes (and for a self-showing one, shows) the dialog. */
    interface Maker {
        /**
         * Receives a running FragmentActivity as host; opens calls show on whatever it returns,
         * whether or not the maker has shown it already.
         */
        Dialog make(FragmentActivity host) throws Exception;
    }

    /**
     * The first column of the row, loaded by name in opens.
     */
    private final String className;
    /**
     * null, an Extras or a Maker, cast in opens according to whether className names an activity.
     */
    private final Object setup;

    /**
     * The parameterized runner calls this once per row with its two values; remoteConfig also
     * makes a throwaway instance with nulls only to reach forgetRemoteConfig.
     */
    public ScreensTest(String className, Object setup) {
        this.className = className;
        this.setup = setup;
    }

    @After
    public void forgetRemoteConfig() throws Exception {
        // This sets RemoteConfig's static instance field to null by reflection, which drops the
        // object built so far. setAccessible is needed because the field is reached from outside
        // its class.
        Field instance = RemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The settings as the app caches them from the server; RemoteConfig reads them anew. */
    private static void remoteConfig(String json) {
        // The JSON is written under the remote_config key before the instance is dropped, so the
        // screen started next doesn't meet an instance read earlier.
        CacheStore.put(RuntimeEnvironment.getApplication(), "remote_config", json);
        try {
            // forgetRemoteConfig isn't static, so a throwaway instance is made just to call it.
            new ScreensTest(null, null).forgetRemoteConfig();
        } catch (Exception e) {
            // Extras.put declares no checked exception, so a reflection failure is rethrown as an
            // AssertionError and fails the row.
            throw new AssertionError(e);
        }
    }

    @Test
    public void opens() throws Exception {
        // A listed name that doesn't exist throws ClassNotFoundException here and fails its row.
        Class<?> type = Class.forName(className);
        if (Activity.class.isAssignableFrom(type)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
            // With a null setup the intent names only the class.
            if (setup != null) {
                ((Extras) setup).put(intent);
            }
            // setup() takes the activity through create, start and resume and makes it visible;
            // any exception thrown there fails the row.
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
            // Work posted to the main looper runs before the checks.
            AppStarter.idle();
            // A screen that finishes itself still passes as long as nothing threw, and its
            // controls are checked either way.
            assertTrue(screen.getWindow().getDecorView().isAttachedToWindow() || screen.isFinishing());
            assertControlsReachable(screen.getWindow().getDecorView());
            return;
        }
        // Dialogs need an activity context, and a bare FragmentActivity serves as their host.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Without a Maker, the dialog is built by reflection from a constructor that takes the
        // host.
        Dialog dialog = setup != null ? ((Maker) setup).make(host) : newDialog(type, host);
        // show is called even for dialogs that their Maker has shown already.
        dialog.show();
        AppStarter.idle();
        // A dialog that dismissed itself during show or idling fails here.
        assertTrue(dialog.isShowing());
        assertControlsReachable(dialog.getWindow().getDecorView());
    }

    /**
     * Each shown view with a click listener under {@code root} has a size and lies in the window, or in something
     * that scrolls it in.
     */
    public static void assertControlsReachable(View root) {
        StringBuilder unreachable = new StringBuilder();
        collectUnreachable(root, unreachable);
        assertTrue("can't be tapped:" + unreachable, unreachable.length() == 0);
    }

    private static void collectUnreachable(View view, StringBuilder out) {
        // Unlike the walk in PhoneScreenWalkTest, pages of a ViewPager that aren't shown aren't
        // skipped; reachable lets them pass because the pager counts as scrolling horizontally.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only views with a click listener are judged, and by geometry alone; no touch is sent.
        if (view.hasOnClickListeners() && !reachable(view)) {
            // A view without an id is named by its toString.
            out.append(' ').append(view.getId() == View.NO_ID ? view : view.getResources().getResourceEntryName(view.getId()));
        }
        // The walk goes on into the children of a clickable group too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectUnreachable(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The view's rect, each ancestor clipping it on the axes it doesn't scroll, keeps a part in the window. */
    public static boolean reachable(View view) {
        // The rect starts in the view's own coordinates. A view with no width or height gives an
        // empty rect, so the loop is skipped and the method returns false.
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // Each round moves the rect into the parent's coordinates and clips it. The walk stops at
        // the first view whose parent isn't a ViewGroup, which is the window's root, or once the
        // rect is empty.
        for (View child = view; !rect.isEmpty() && child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
            ViewGroup parent = (ViewGroup) child.getParent();
            // Offsetting by the child's position less the parent's scroll gives where the rect
            // sits within what the parent currently shows.
            rect.offset(child.getLeft() - parent.getScrollX(), child.getTop() - parent.getScrollY());
            RecyclerView.LayoutManager manager = parent instanceof RecyclerView ? ((RecyclerView) parent).getLayoutManager() : null;
            if (parent instanceof HorizontalScrollView || parent instanceof ViewPager
                    || manager != null && manager.canScrollHorizontally()) {
                // On an axis the parent scrolls, the rect's position is dropped and it is placed
                // at the start with its length capped at the parent's size, since scrolling can
                // bring any part of it into view. For example, a rect 900 px wide in a
                // HorizontalScrollView 360 px wide becomes 0 to 360.
                rect.set(0, rect.top, Math.min(rect.width(), parent.getWidth()), rect.bottom);
            }
            if (parent instanceof ScrollView || parent instanceof NestedScrollView || parent instanceof AbsListView
                    || manager != null && manager.canScrollVertically()) {
                // Vertical scrolling works the same way. A 100 by 50 button at top 900 in a
                // ScrollView 600 high becomes top 0, bottom 50 and survives the clip below, while
                // in a plain layout 600 high it lies below the edge and fails.
                rect.set(rect.left, 0, rect.right, Math.min(rect.height(), parent.getHeight()));
            }
            // intersect both tests and clips: no overlap with the parent's bounds means the view
            // can't be reached, and a partial overlap shrinks the rect to the visible part for the
            // next level up.
            if (!rect.intersect(0, 0, parent.getWidth(), parent.getHeight())) {
                return false;
            }
        }
        // The loop ends either at the root with a part of the rect left in view, or with an empty
        // rect, as for a view of zero size.
        return !rect.isEmpty();
    }

    private static Dialog newDialog(Class<?> type, Activity host) throws Exception {
        // getConstructors lists only public constructors, in no set order. The first one with a
        // single parameter that the host can be passed to, such as Context or Activity, is used.
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            if (parameters.length == 1 && parameters[0].isAssignableFrom(host.getClass())) {
                return (Dialog) constructor.newInstance(host);
            }
        }
        // A dialog without such a constructor needs a Maker in its row, or the row fails with this
        // message.
        throw new AssertionError("no (Context) constructor: " + type.getName());
    }
}
