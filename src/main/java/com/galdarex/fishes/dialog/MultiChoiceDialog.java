/*
 * Full-width list dialog that shows the strings passed to setItems through a PolyphonicAdapter.
 * Tapping a row sends its position to the IndexCallback and dismisses, and the cancel control only
 * dismisses. The items are handed to the adapter in onCreate, so setItems must be called before
 * the dialog is first shown.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.util.DisplayHelper;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.adapter.PolyphonicAdapter;

public class MultiChoiceDialog extends Dialog implements View.OnClickListener {
    IndexCallback callback;
    ListView listView;
    TextView cancelText;
    PolyphonicAdapter adapter;
    Context hostContext;
    String[] items;

    public MultiChoiceDialog(Context context) {
        super(context, R.style.DialogStyle);
        hostContext = context;
    }

    public void setCallback(IndexCallback callback) {
        this.callback = callback;
    }

    public void setItems(String[] items) {
        this.items = items;
    }

    /**
     * Only the cancel control is registered with this listener, so any click here just closes the
     * dialog.
     */
    @Override
    public void onClick(View view) {

        dismiss();

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_polyphonic);
        getWindow().setLayout(DisplayHelper.getScreenWidth(hostContext), ViewGroup.LayoutParams.WRAP_CONTENT);
        listView = (ListView) findViewById(R.id.m_muilt_lv);
        cancelText = (TextView) findViewById(R.id.m_cancle_tv);
        cancelText.setOnClickListener(this);
        adapter = new PolyphonicAdapter(hostContext);
        adapter.setItems(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row's index in the items array. The callback must be set
                // before a row is tapped, since it is called without a null check.
                callback.onIndex(position);
                dismiss();
            }
        });
    }
}
