/*
 * Lists stored WriteInfo records of one type, loaded from WriteDao, through an AIWorkAdapter.
 * Adapter mode 1 is browsing and mode 2 is selection. The right-hand label toggles between the two
 * modes, and a press made while selecting deletes the checked rows and reloads the list. Tapping a
 * row opens ResultActivity with that record's question and answer, then closes this screen.
 */
package com.galdarex.fishes.ui.ai;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.galdarex.fishes.api.session.WriteDao;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.WriteInfo;
import com.galdarex.fishes.ui.adapter.AIWorkAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AIWorksActivity extends BaseActivity {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_right_tv)
    TextView mRightTv;
    @BindView(R.id.m_work_lv)
    ListView mWorkLv;
    @BindView(R.id.m_empty_iv)
    ImageView mEmptyIv;

    List<WriteInfo> works = new ArrayList<>();
    AIWorkAdapter adapter;
    /**
     * Set to the adapter's own selection map when deletion runs; keys are row positions and values
     * tell whether the row is checked.
     */
    HashMap<Integer, Boolean> selectedItems;
    String workType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ai_work;
    }

    @Override
    protected void initView() {
        // Type "1" is the history list; any other value gets the saved-records title here and the
        // "wyc" result type when a row is tapped.
        workType = getIntent().getStringExtra("type");
        if (workType.equals("1")) {
            mTitleTv.setText("历史记录");
        } else {
            mTitleTv.setText("保存记录");
        }
        CommonUtils.setStatusBarPadding(this, mRootLl);
        mRightTv.setText("管理");
        works = WriteDao.getInstance().findByType(workType);
        adapter = new AIWorkAdapter(this);
        adapter.setMode(1);
        adapter.setData(works);
        mWorkLv.setAdapter(adapter);
        mWorkLv.setEmptyView(mEmptyIv);
    }

    /**
     * Exceptions thrown while building or starting the intent are printed and swallowed, so
     * callers get no failure signal.
     */
    public static void launch(Activity activity, String workType) {
        try {
            Intent intent = new Intent(activity, AIWorksActivity.class);
            intent.putExtra("type", workType);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False is browse mode (adapter mode 1); true is selection mode (mode 2), with the right label
     * switched to the delete text.
     */
    boolean editMode;

    @OnClick({R.id.m_back_iv, R.id.m_right_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_right_tv:
                if (editMode) {
                    editMode = false;
                    mRightTv.setText("管理");
                    selectedItems = adapter.selectedMap;
                    // Each delete looks up works by a position recorded against the list as it was
                    // shown, and works is reloaded only after the loop, so the indices stay valid
                    // throughout; for example, {0=true, 2=false, 3=true} deletes works[0] and
                    // works[3].
                    for (Map.Entry<Integer, Boolean> entry : selectedItems.entrySet()) {
                        if (entry.getValue()) {
                            WriteDao.getInstance().delete(works.get(entry.getKey()));
                        }
                    }
                    works = WriteDao.getInstance().findByType(workType);
                    // Because this is the adapter's own map, clearing it also removes the
                    // adapter's checks, so none carry into the next selection round.
                    selectedItems.clear();
                    adapter.setData(works);
                    adapter.setMode(1);
                    adapter.notifyDataSetChanged();
                } else {
                    editMode = true;
                    mRightTv.setText("删除");
                    adapter.setMode(2);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @OnItemClick(R.id.m_work_lv)
    public void OnItemClick(int position) {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("KEY", true);
        if (workType.equals("1")) {
            intent.putExtra("type", "create");
        } else {
            intent.putExtra("type", "wyc");
        }
        intent.putExtra("txt", works.get(position).question);
        intent.putExtra("result", works.get(position).answer);
        startActivity(intent);
        // Finishing removes this list from the back stack, so leaving the result screen does not
        // return here.
        finish();
    }
}
