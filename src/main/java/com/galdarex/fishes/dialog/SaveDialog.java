/*
 * Asks for a title and saves the pending WriteInfo under it. setWriteInfo and setCallback must be
 * called before the user can press confirm. Confirm rejects an empty title with a toast and stays
 * open. Otherwise it stamps the title and time, inserts the record through WriteDao, posts a
 * refresh message on RxBus, calls the callback with index 0 and closes.
 */
package com.galdarex.fishes.dialog;

import text.util.chars.StringUtil;
import app.prefs.ToastUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.api.session.WriteDao;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.DimensionUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.WriteInfo;
import com.galdarex.fishes.business.rxbus.TagMessage;

public class SaveDialog extends Dialog {


    Context context;
    WriteInfo writeInfo;
    String inputTitle;
    IndexCallback callback;

    public SaveDialog(Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    public void setWriteInfo(WriteInfo writeInfo) {
        this.writeInfo = writeInfo;
    }

    public void setCallback(IndexCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save);
        ButterKnife.bind(this);

        Window window = getWindow();
        // The width is the screen width less 60dp, and the height wraps the content.
        window.setLayout(DimensionUtils.getScreenWidth(context) - DimensionUtils.dp2px(60), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @OnClick({R.id.m_sure_ll, R.id.m_cancle_ll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_cancle_ll:
                dismiss();
                break;
            case R.id.m_sure_ll:
                inputTitle = mInputEt.getText().toString();
                // The break skips both saving and dismiss, so the dialog stays open for another
                // try.
                if (StringUtil.isEmptyText(inputTitle)) {
                    ToastUtil.showToast(context, "请输入标题!");
                    break;
                }
                writeInfo.title = inputTitle;
                // Milliseconds divided by 1000 give whole seconds, and appending "" turns them
                // into the string that formatTimestamp expects.
                writeInfo.time = CommonUtils.formatTimestamp(System.currentTimeMillis() / 1000 + "",
                        "MM/dd HH:mm:ss");
                WriteDao.getInstance().insert(writeInfo);
                ToastUtil.showToast(context, "保存成功!");
                // Posted only after the insert, so subscribers on the "refresh" tag that reload
                // the works see the new record.
                RxBus.get().post("refresh", new TagMessage("refresh_work"));
                callback.onIndex(0);
                dismiss();
                break;
        }
    }

    @BindView(R.id.m_input_et)
    EditText mInputEt;
}
