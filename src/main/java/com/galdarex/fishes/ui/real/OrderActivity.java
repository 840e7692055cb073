/*
 * initView finds the header views, pads the root for the status bar, sets the title and puts a new
 * RealRecordFragment into m_container_fl. The back button finishes the screen.
 */
package com.galdarex.fishes.ui.real;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.fragment.RealRecordFragment;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;

/**
 * 真人配音订单列表. RealPayActivity opens it once a real-person order is paid; the list itself is
 * RealRecordFragment, which loads the user's orders and opens OrderDetailsActivity on a tap.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout rootLayout;
    ImageView backImage;
    TextView titleText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    protected void initView() {
        rootLayout = findViewById(R.id.m_root_ll);
        backImage = findViewById(R.id.m_back_iv);
        titleText = findViewById(R.id.m_title_tv);

        CommonUtils.setStatusBarPadding(this, rootLayout);
        titleText.setText("我的订单");
        backImage.setOnClickListener(this);

        // replace, not add, keeps a single list in the container. If the activity is recreated,
        // initView runs again and replaces the fragment that was restored with a new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.m_container_fl, new RealRecordFragment())
                .commit();
    }

    @Override
    public void onClick(View v) {
        // Back is the only click this screen handles.
        if (v.getId() == R.id.m_back_iv) {
            finish();
        }
    }
}
