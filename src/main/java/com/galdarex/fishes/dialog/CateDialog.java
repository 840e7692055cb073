/*
 * Shows a grid of categories in a dialog, reports the tapped one to a CateSelectListener, then
 * closes. onCreate builds the grid and its CateAdapter. A Handler message with what 1000 copies
 * cloudList into the adapter and redraws it, and onStop drops any pending messages. Item clicks
 * read the icon URL, type and type name from cloudList at the tapped position, so cloudList must
 * hold the same items in the same order as the adapter.
 */
package com.galdarex.fishes.dialog;

import app.prefs.DisplayUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.CloudDetails;
import com.galdarex.fishes.util.DisplayHelper;
import com.galdarex.fishes.ui.adapter.CateAdapter;

import java.util.List;

public class CateDialog extends Dialog implements AdapterView.OnItemClickListener {

    Context context;
    GridView gridView;
    CateAdapter adapter;
    List<CloudDetails> cloudList;
    CateSelectListener listener;
    /**
     * Bound to the Looper of the thread that creates the dialog. Returning false lets the
     * Handler's own handleMessage run after this callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1000) {

                adapter.setCategories(cloudList);
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    public void setListener(CateSelectListener listener) {
        this.listener = listener;
    }

    public interface CateSelectListener {
        void onCateSelected(String icon, String type, String typeName);
    }

    public CateDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cate);

        Window window = getWindow();
        // The width is the screen width less 80dp, so the dialog never spans the whole screen, and
        // the height follows the content.
        window.setLayout(DisplayHelper.getScreenWidth(context) - DisplayUtil.dipToPx(context, 80), ViewGroup.LayoutParams.WRAP_CONTENT);

        gridView = findViewById(R.id.m_cate_gv);
        adapter = new CateAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener must be set before the first tap. The position indexes cloudList directly,
        // so a list shorter than the adapter's items would throw here.
        listener.onCateSelected(cloudList.get(position).iconurl, cloudList.get(position).type,
                cloudList.get(position).typename);
        dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending callback and message, so no 1000 refresh reaches the
        // adapter after the dialog has stopped.
        handler.removeCallbacksAndMessages(null);
    }

    private void refreshCates() {
    }
}
