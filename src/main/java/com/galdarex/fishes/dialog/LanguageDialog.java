/*
 * Shows a bottom-anchored list of languages and reports the tapped choice as a string through the
 * listener, then closes. The listener must be set before a row is tapped.
 */
package com.galdarex.fishes.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarex.fishes.audio.callback.StringResultListener;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.adapter.RttAdapter;
import com.galdarex.fishes.util.DimensionUtils;

public class LanguageDialog extends Dialog {
    Context context;
    String[] languages;
    RttAdapter adapter;
    @BindView(R.id.m_language_lv)
    ListView mLanguageLv;

    public LanguageDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        this.context = context;
    }
    StringResultListener listener;
    public void setListener(StringResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_language);
        // ButterKnife.bind fills mLanguageLv and wires the close click through
        // LanguageDialog_ViewBinding. It must run after setContentView so the views exist.
        ButterKnife.bind(this);
        // Full screen width with wrapped height; gravity BOTTOM pins the sheet to the lower edge
        // of the screen.
        getWindow().setLayout(DimensionUtils.getScreenWidth(context), -2);
        getWindow().setGravity(Gravity.BOTTOM);
        // The order of this array fixes the row positions the click handler tests: position 0 is
        // the first entry and position 3 the fourth.
        languages = new String[]{context.getString(R.string.中文_), context.getString(R.string.英文), context.getString(R.string.中英文), context.getString(R.string.中文_方言), context.getString(R.string.日语)};
        adapter = new RttAdapter(context);
        adapter.setLanguages(languages);
        // Each time the dialog is created, the first row is marked selected, whatever the listener
        // last reported.
        adapter.setSelectedPosition(0);
        mLanguageLv.setAdapter(adapter);
        mLanguageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Items 0 and 3 report a fixed key instead of their label
                if (position == 0) {
                    listener.onStringResult("中文");
                } else if (position == 3) {
                    listener.onStringResult("方言");
                } else {
                    listener.onStringResult(languages[position]);
                }
                dismiss();
            }
        });
    }

    @OnClick(R.id.m_close_iv)
    public void onViewClicked() {
        dismiss();
    }
}
