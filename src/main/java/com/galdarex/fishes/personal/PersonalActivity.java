/*
 * Shows three lists of personal-information categories, each backed by its own PersonalAdapter
 * built in initView, and opens Personal2Activity with an integer "type" extra when a row is
 * tapped. The three item-click handlers map each list's local row position onto one shared
 * numbering through openDetail, so the offsets they add depend on the sizes of the item arrays.
 */
package com.galdarex.fishes.personal;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.adapter.PersonalAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;

public class PersonalActivity extends BaseActivity {

    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_personal_lv)
    ListView mPersonalLv;
    @BindView(R.id.m_use_lv)
    ListView mUseLv;
    @BindView(R.id.m_device_lv)
    ListView mDeviceLv;

    /**
     * The sizes of these arrays set the offsets in the click handlers: the personal list has 1 row
     * and the use list 2, so device rows start at 1 + 2 = 3. Adding an item here means shifting
     * the later offsets.
     */
    String[] personalItems = {"用户基本信息"};
    String[] useItems = {"使用记录", "设备内容读取"};
    String[] deviceItems = {"设备属性信息"};
    PersonalAdapter personalAdapter;
    PersonalAdapter useAdapter;
    PersonalAdapter deviceAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal;
    }

    @OnClick({R.id.m_back_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
        }
    }

    @OnItemClick(R.id.m_personal_lv)
    public void OnPersonalItemClick(int position) {
        // The personal list has a single row, so its position is ignored and the type sent is
        // always 0.
        openDetail(0);
    }

    @OnItemClick(R.id.m_use_lv)
    public void OnUseItemClick(int position) {
        // For example, the second use row (position 1) is sent as type 2.
        openDetail(position + 1);
    }

    @OnItemClick(R.id.m_device_lv)
    public void OnDeviceItemClick(int position) {
        openDetail(position + 3);
    }

    // 详情类型：0 为用户信息，1-2 为使用记录，3 起为设备信息
    private void openDetail(int position) {
        Intent intent = new Intent(this, Personal2Activity.class);
        intent.putExtra("type", position);
        startActivity(intent);
    }

    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(this, findViewById(R.id.m_root_ll));
        mTitleTv.setText("个人信息收集清单");
        personalAdapter = new PersonalAdapter(this);
        personalAdapter.setItems(personalItems);
        // Each list gets its own adapter and array, but all three adapters get the same type value
        // 1.
        personalAdapter.setType(1);
        mPersonalLv.setAdapter(personalAdapter);
        useAdapter = new PersonalAdapter(this);
        useAdapter.setItems(useItems);
        useAdapter.setType(1);
        mUseLv.setAdapter(useAdapter);
        deviceAdapter = new PersonalAdapter(this);
        deviceAdapter.setItems(deviceItems);
        deviceAdapter.setType(1);
        mDeviceLv.setAdapter(deviceAdapter);
    }
}
