/*
 * Lets the user pick a text or Word file, shows its name, size and contents in an editable box,
 * and forwards the edited text to HomeActivity. The add and choice buttons pass the login and
 * guest checks. They then either request MANAGE_EXTERNAL_STORAGE through
 * CommonUtils.startPermissionActivity or open TextWordActivity. The chosen file comes back as a
 * "refresh" RxBus event tagged update_audio with url "txt", which onRefresh handles by showing the
 * file card and reading the file by extension. The confirm button caps, stores and posts the text
 * the same way ExtractCopyLinkFragment does.
 */
package com.galdarex.fishes.ui.fragment;

import app.prefs.ChannelConfig;
import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.galdarex.fishes.util.FileUtil;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DocumentTextReader;
import com.galdarex.fishes.login.GuestLoginManager;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.bl.bizinterface.model.Mp3Info;
import com.galdarex.fishes.ui.main.HomeActivity;
import com.galdarex.fishes.ui.tools.ExtractCopyActivity;
import com.galdarex.fishes.ui.tools.TextWordActivity;

import java.util.ArrayList;

/**
 * Subscribes to "refresh" RxBus events so that a file picked in TextWordActivity reaches this
 * fragment.
 */
public class ExtractCopyTxtFragment extends BaseImmersionFragment {

    @BindView(R.id.m_result_et)
    EditText mResultEt;

    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;
    @BindView(R.id.m_time_tv)
    TextView mTimeTv;


    @BindView(R.id.m_add_ll)
    LinearLayout mAddLl;
    /**
     * Text last taken from the result box by the confirm button, after any cut to 20000
     * characters.
     */
    String currentText;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout_* attributes on the XML root are not applied
        // against the container.
        View view = inflater.inflate(R.layout.fragment_extract_copy_txt, null);
        // Registration lets onRefresh receive the picked file; it lasts until onDestroy, after
        // super.onDestroy runs.
        RxBus.get().register(this);
        ButterKnife.bind(this, view);


        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);

    }

    @OnClick({R.id.m_add_ll, R.id.m_choice_ll, R.id.m_clear_txt_ll, R.id.m_sure_tv})
    public void onClick(View view) {
        // Every button except clear needs checkLogin to pass.
        if (((view.getId() == R.id.m_add_ll) || (view.getId() == R.id.m_choice_ll) || (view.getId() == R.id.m_sure_tv)) && (!ExtractCopyActivity.checkLogin(requireActivity()))) {
            return;
        }
        switch (view.getId()) {
            case R.id.m_add_ll:
            case R.id.m_choice_ll:
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }
                // Without the permission, the permission screen is opened and the picker is not,
                // so the user has to tap again after granting it.
                if (!PermissionUtil.hasPermission(getActivity(), Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
                    ArrayList<String> textlist = new ArrayList<>();
                    textlist.add("存储权限用于存储目录文件以供用户选择，请同意授予权限!");
                    ArrayList<String> permissionList = new ArrayList<>();
                    permissionList.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);

                    CommonUtils.startPermissionActivity(getActivity(), textlist, permissionList);

                    return;
                }
                Intent intent2 = new Intent(getActivity(), TextWordActivity.class); //选择文件
                startActivity(intent2);
                break;
            case R.id.m_clear_txt_ll:
                mResultEt.setText("");
                break;
            case R.id.m_sure_tv:
                // A true return from autoGuestLogin stops the confirm.
                if (GuestLoginManager.getInstance().autoGuestLogin(requireActivity())) {
                    return;
                }
                currentText = mResultEt.getText().toString();

                if (StringUtil.isEmptyText(currentText)) {
                    ToastUtil.showToast(getActivity(), getString(R.string.无效文案));
                    break;
                }
                // A 25000-character text keeps characters 0 to 19999; the toast tells the user
                // about the cut.
                if (currentText.length() > 20000) {
                    ToastUtil.showToast(getActivity(), getString(R.string.字数大于20000));
                    currentText = currentText.substring(0, 20000);
                }
                TagMessage messageHome = new TagMessage("home_index");
                messageHome.total = 0;
                RxBus.get().post("refresh", messageHome);
                TagMessage messageTts = new TagMessage("tts_index");
                messageTts.total = 0;
                RxBus.get().post("refresh", messageTts);


                Intent intent = new Intent(getActivity(), HomeActivity.class);
                // The text is stored under "cache" before the txtInput event is posted and before
                // HomeActivity starts.
                ChannelConfig.putValue(getActivity(), "cache", currentText);
                RxBus.get().post("refresh", new TagMessage("txtInput"));
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs on the main thread and ignores events while the view is absent; every tag other than
     * update_audio is ignored.
     */
    @Subscribe(tags = {@Tag("refresh")}, thread = EventThread.MAIN_THREAD)
    public void onRefresh(TagMessage tagMessage) {
        if (!isAdded() || getView() == null) {
            return;
        }
        if (tagMessage == null) {
            return;
        }
        if (tagMessage.tag.equals("update_audio")) {

            Mp3Info mp3Info = tagMessage.getMp3Info();


            // The url "txt" marks a file picked for this screen; other update_audio events pass
            // through without effect.
            if ("txt".equals(tagMessage.getUrl())) {
                // Login is checked again here because the event can arrive independently of a
                // button press.
                if (!ExtractCopyActivity.checkLogin(requireActivity())) {
                    return;
                }
                mNameTv.setText(mp3Info.getFileName());
                // The file size is shown in mTimeTv.
                mTimeTv.setText(mp3Info.getFileSize());

                // Swaps the add prompt for the file card.
                mChoiceLl.setVisibility(View.VISIBLE);
                mAddLl.setVisibility(View.GONE);
                String result;
                // The suffix check is case-sensitive. "notes.doc" goes to readDoc, while "a.docx"
                // and "A.TXT" match neither suffix and go to readDocx.
                if (mp3Info.getUrl().endsWith(".txt")) {
                    result = FileUtil.readFileContent(mp3Info.getUrl());
                    mChoiceIv.setImageResource(R.mipmap.icon_txt);
                } else if (mp3Info.getUrl().endsWith(".doc")) {
                    mChoiceIv.setImageResource(R.mipmap.icon_word);
                    result = DocumentTextReader.readDoc(mp3Info.getUrl());
                } else {
                    mChoiceIv.setImageResource(R.mipmap.icon_word);
                    result = DocumentTextReader.readDocx(mp3Info.getUrl());
                }
                // Replaces whatever was in the box with the file's text.
                mResultEt.setText(result);


            }


        }
    }
}
