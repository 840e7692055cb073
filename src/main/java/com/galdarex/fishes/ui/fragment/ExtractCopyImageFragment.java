/*
 * Lets a logged-in user pick an image from the album or the camera, shows the image and its text
 * when a matching bus event arrives, and lets the user edit that text and submit it to the home
 * screen. Clicks go through onClick, which checks login. The add and choice areas open a bottom
 * dialog: the album path checks a free-use quota, then openPicker launches the picker with request
 * code 66, and onActivityResult sends the first picked path to CropActivity. onRefresh fills the
 * image and text from "refresh" bus events. Submitting caches the text under "cache", posts bus
 * messages and starts HomeActivity. The fragment registers on RxBus in onCreateView and
 * unregisters in onDestroy.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.CacheStore;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.Manifest.permission;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.charge.cache.ChargeCache;
import com.galdarex.fishes.config.RemoteConfig;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.UserSettings;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ActionDialog;
import com.galdarex.fishes.dialog.CameraLimitDialog;
import com.galdarex.fishes.ui.main.CropActivity;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.CameraActivity2;
import com.galdarex.fishes.ui.tools.ExtractCopyActivity;

import java.util.ArrayList;

public class ExtractCopyImageFragment extends BaseImmersionFragment {
    /**
     * Last submitted text; only the submit branch sets it, after any cut to 20000 characters.
     */
    String text;

    /**
     * Filled only from the picker result in onActivityResult; imagePath is its first item's path.
     */
    ArrayList<Media> selectedMedia;
    String imagePath;
    /**
     * Each showPickDialog call replaces this with a new builder.
     */
    ActionDialog.Builder<ActionDialog.Builder<?>> pickDialog;

    @OnClick({R.id.m_add_ll, R.id.m_choice_ll, R.id.m_clear_txt_ll, R.id.m_sure_tv})
    public void onClick(View view) {
        // Add, choice and submit need a login; clearing the text does not.
        if (view.getId() == R.id.m_add_ll || view.getId() == R.id.m_choice_ll || view.getId() == R.id.m_sure_tv) {
            if (!ExtractCopyActivity.checkLogin(requireActivity())) {
                return;
            }
        }
        if (view.getId() == R.id.m_clear_txt_ll) {
            mResultEt.setText("");
        } else if (view.getId() == R.id.m_add_ll || view.getId() == R.id.m_choice_ll) {
            // A true result from autoGuestLogin ends the click here, and no dialog is shown.
            if ((GuestLoginManager.getInstance().autoGuestLogin(requireActivity()))) {
                return;
            }

            if (!CommonUtils.isOcrReady()) {
                return;
            }

            // The "refuse_camera" flag is set before the dialog opens; onTakePhotoClick sets it
            // again.
            CacheStore.put(requireActivity(), "refuse_camera", Boolean.TRUE);
            showPickDialog();
        } else if (view.getId() == R.id.m_sure_tv) {

            text = mResultEt.getText().toString();
            if (StringUtil.isEmptyText(text)) {
                ToastUtil.showToast(getActivity(), getString(R.string.无效文案));
                return;
            }

            // For example, 25000 characters gives a toast and keeps the first 20000; exactly 20000
            // passes unchanged.
            if (text.length() > 20000) {
                ToastUtil.showToast(getActivity(), getString(R.string.字数大于20000));
                text = text.substring(0, 20000);
            }

            // Both counter messages carry total 0 on the "refresh" tag. This fragment's own
            // onRefresh ignores them because their tags are not "update_audio".
            TagMessage message = new TagMessage("home_index");
            message.total = 0;
            RxBus.get().post("refresh", message);

            TagMessage message1 = new TagMessage("tts_index");
            message1.total = 0;
            RxBus.get().post("refresh", message1);

            Intent intent = new Intent(getActivity(), HomeActivity.class);

            // The text is stored under "cache" before "txtInput" is posted, and HomeActivity
            // starts last.
            CacheStore.put(getActivity(), "cache", text);
            RxBus.get().post("refresh", new TagMessage("txtInput"));

            startActivity(intent);

        }

    }

    public ExtractCopyImageFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extract_copy_image, null);
        // The bus registration lasts until onDestroy, which can outlive the view. onRefresh
        // therefore checks isAdded and getView first.
        RxBus.get().register(this);
        // Fills the @BindView fields and click listeners through
        // ExtractCopyImageFragment_ViewBinding; the returned Unbinder is not kept.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    @Subscribe(tags = {
            @Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage msg) {
        if (!isAdded() || getView() == null) {
            return;
        }

        if (msg == null) {
            return;
        }

        // Only messages with tag "update_audio" and url "image" go on; all other "refresh" traffic
        // is dropped.
        if (!"update_audio".equals(msg.tag)) {
            return;
        }

        if (!"image".equals(msg.getUrl())) {
            return;
        }

        if (!ExtractCopyActivity.checkLogin(requireActivity())) {
            return;
        }

        Mp3Info mp3Info = msg.getMp3Info();
        // When the message has an Mp3Info, its URL loads with disk and memory caches off, so each
        // event reloads the image. An empty URL clears the image. Either way the choice area is
        // shown and the add area hidden.
        if (mp3Info != null) {
            String imgUrl = mp3Info.getUrl();
            if (!StringUtil.isEmptyText(imgUrl)) {
                Glide.with(requireActivity()).load(imgUrl).apply(
                        new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).dontAnimate()).into(mChoiceIv);
            } else {
                mChoiceIv.setImageDrawable(null);
            }
            mChoiceLl.setVisibility(View.VISIBLE);
            mAddLl.setVisibility(View.GONE);
        }

        String title = msg.getTitle();
        // An empty title falls back to the "cache2" entry, whose default is "". The text field is
        // overwritten even when there is no Mp3Info.
        if (StringUtil.isEmptyText(title)) {
            title = (String) CacheStore.get(requireActivity(), "cache2", "");
        }
        mResultEt.setText(title);

    }

    /**
     * 选择弹框
     */
    private void showPickDialog() {
        pickDialog = new ActionDialog.Builder<>(requireContext());
        pickDialog.setLayout(R.layout.dialog_select_image)
                .setGravity(Gravity.BOTTOM)
                .setAnimStyle(R.style.BottomAnimStyle)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setOnClickListener(R.id.iv_close, (dialog, view) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                })
                .setOnClickListener(R.id.tv_album_addition, (dialog, view) -> onAlbumClick(dialog, view))
                .setOnClickListener(R.id.tv_photo_add, (dialog, view) -> onTakePhotoClick(dialog, view));
        pickDialog.show();
    }

    /**
     * 拍照
     */
    private void onTakePhotoClick(ActionDialog dialog, View view) {

        if (!ExtractCopyActivity.checkLogin(requireActivity())) {
            dialog.dismiss();
            return;
        }

        // If either permission is missing, only the missing ones are sent, each paired in order
        // with its reason, to the permission screen. The camera does not open on this tap, and the
        // dialog stays open.
        if (!PermissionUtil.hasPermission(getActivity(), permission.MANAGE_EXTERNAL_STORAGE) ||
                !PermissionUtil.hasPermission(getActivity(), permission.CAMERA)) {
            ArrayList<String> applyReasons = new ArrayList<>();
            ArrayList<String> permissions = new ArrayList<>();
            if (!PermissionUtil.hasPermission(getActivity(), permission.MANAGE_EXTERNAL_STORAGE)) {
                applyReasons.add("存储权限用于保存拍照图片，请同意授予权限!");
                permissions.add(permission.MANAGE_EXTERNAL_STORAGE);
            }
            if (!PermissionUtil.hasPermission(getActivity(), permission.CAMERA)) {
                applyReasons.add("相机权限用于打开摄像头进行拍照");
                permissions.add(permission.CAMERA);
            }
            CommonUtils.startPermissionActivity(getActivity(), applyReasons, permissions);
            return;
        }

        // If OCR is not ready, it returns with the dialog still open.
        if (!CommonUtils.isOcrReady()) {
            return;
        }

        CacheStore.put(requireActivity(), "refuse_camera", Boolean.TRUE);

        Intent Intent = new Intent();
        Intent.setClass(getActivity(), CameraActivity2.class);
        startActivity(Intent);

        if (dialog != null) {
            dialog.dismiss();
        }

    }


    /**
     * 相册
     */
    private void onAlbumClick(ActionDialog dialog, View view) {

        if (!ExtractCopyActivity.checkLogin(requireActivity())) {
            dialog.dismiss();
            return;
        }

        // The limit dialog is shown only when both availability checks are false and freeNum has
        // reached freeTime. For example, with freeTime 3, freeNum 3 shows the limit dialog and
        // freeNum 2 opens the picker directly.
        boolean hasPro = ChargeCache.getInstance().checkAvailability();
        boolean hasProRetry = ChargeCache.getInstance().checkAvailability();
        int freeNum = UserSettings.getInstance().getFreeNum();
        int freeTime = RemoteConfig.getInstance().getTakePictureFreeTime();

        if (!hasPro && !hasProRetry && (freeNum >= freeTime)) {
            CameraLimitDialog limitDialog = new CameraLimitDialog(requireActivity());
            limitDialog.setListener(new IndexCallback() {
                @Override
                public void onIndex(int index) {
                    // Any index from the limit dialog opens the picker, using the freeNum read
                    // before the dialog was shown.
                    openPicker(freeNum);
                }
            });
            limitDialog.show();
        } else {
            openPicker(freeNum);
        }

        // The pick dialog closes right after the limit dialog or picker opens, whichever branch
        // ran.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * freeNum is the count read by the caller. It is saved as freeNum + 1 only after the picker is
     * launched, so a login or permission early return does not use up a free try.
     */
    private void openPicker(int freeNum) {
        if (!ExtractCopyActivity.checkLogin(requireActivity())) {
            return;
        }

        if (!PermissionUtil.hasPermission(getActivity(), permission.MANAGE_EXTERNAL_STORAGE)) {
            ArrayList<String> applyReasons = new ArrayList<>();
            applyReasons.add("存储权限用于获取相册图片，以供用户选择!");
            ArrayList<String> permissions = new ArrayList<>();
            permissions.add(permission.MANAGE_EXTERNAL_STORAGE);
            CommonUtils.startPermissionActivity(getActivity(), applyReasons, permissions);
            return;
        }


        Intent intent = new Intent();
        intent.setClass(requireActivity(), PickerActivity.class);
        intent.putExtra("select_mode", 100);
        // The user can select at most one item. Request code 66 links this launch to
        // onActivityResult.
        intent.putExtra("max_select_count", 1);
        startActivityForResult(intent, 66);

        UserSettings.getInstance().setFreeNum(freeNum + 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return with data proceeds; a null Intent only shows a
        // toast.
        if (requestCode == 66) {
            if (data != null) {
                if (!ExtractCopyActivity.checkLogin(requireActivity())) {
                    return;
                }
                selectedMedia = data.getParcelableArrayListExtra("select_result");

                // Only the first selected item goes to CropActivity as "imagePath"; an empty list
                // does nothing.
                if (selectedMedia.size() > 0) {
                    imagePath = selectedMedia.get(0).path;
                    Intent intent = new Intent();
                    intent.setClass(requireActivity(), CropActivity.class);
                    intent.putExtra("imagePath", imagePath);
                    startActivity(intent);
                }
            } else {
                ToastUtil.showToast(requireActivity(), "视频文件出错，请重新选择文件！");
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, if storage is granted, app data is initialized; otherwise
        // "refuse_sdcard" is set to true.
        if (requestCode == 1) {
            if (CommonUtils.hasPermission(requireActivity(), permission.MANAGE_EXTERNAL_STORAGE)) {
                CommonUtils.initAppData(requireActivity());
            } else {
                CacheStore.put(requireActivity(), "refuse_sdcard", Boolean.TRUE);
            }
        }
    }

    /**
     * These four views are set by the binding class in onCreateView and set back to null by its
     * unbind.
     */
    @BindView(R.id.m_result_et)
    EditText mResultEt;
    @BindView(R.id.m_add_ll)
    LinearLayout mAddLl;
    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;
}
