/*
 * Shows the recorded entries for one personal-information category. initView reads the "key"
 * extra, loads the matching PersonalInfo list from PersonalInfoCache, and passes it to a
 * HistoryAdapter that backs the ListView. The back button closes the screen.
 */
package com.galdarex.fishes.personal;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.PersonalInfo;
import com.galdarex.fishes.ui.adapter.HistoryAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;

import java.util.List;

public class HistoryActivity extends BaseActivity {


    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_history_lv)
    ListView mHistoryLv;

    HistoryAdapter adapter;

    String intentKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(this, findViewById(R.id.m_root_ll));

        mTitleTv.setText("个人信息收集清单");

        // The key selects which cached list is shown, so it must be read before the load below.
        intentKey = getIntent().getStringExtra("key");

        List<PersonalInfo> data = PersonalInfoCache.getInstance().loadPersonalInfo(intentKey);

        adapter = new HistoryAdapter(this);
        adapter.setItems(data);
        mHistoryLv.setAdapter(adapter);
    }


    @OnClick(R.id.m_back_iv)
    public void onViewClicked(View view) {
        // The id check keeps finish tied to the back button even though it is the only view bound
        // to this handler.
        if (view.getId() == R.id.m_back_iv) {
            finish();
        }
    }
}
