/*
 * Lists every saved track for bulk deletion. The activity passes checkedMap, keyed by list
 * position, to its adapter as the record of ticked rows. The select-all control overwrites every
 * entry, and the delete control reads the entries back into selectedRecords. Deletion happens only
 * after the user confirms in a dialog; then a refresh message is posted on the event bus and the
 * screen closes.
 */
package com.galdarex.fishes.ui.main;

import app.prefs.ToastUtil;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.hwangjr.rxbus.RxBus;
import com.galdarex.fishes.api.session.TTSDataManager;
import com.galdarex.fishes.api.session.TrackInfo;
import com.galdarex.fishes.R;
import com.galdarex.fishes.business.rxbus.TagMessage;
import com.galdarex.fishes.dialog.ConfirmDialog;
import com.galdarex.fishes.ui.adapter.ManagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RecordManagerActivity extends BaseActivity {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_manager_lv)
    ListView mManagerLv;
    @BindView(R.id.m_choice_iv)
    ImageView mChoiceIv;
    @BindView(R.id.m_delete_tv)
    TextView mDeleteTv;

    ManagerAdapter adapter;

    /**
     * Loaded once in initView; positions in this list are the keys of checkedMap.
     */
    ArrayList<TrackInfo> records;
    ArrayList<TrackInfo> selectedRecords = new ArrayList<>();

    /**
     * Reflects only the last select-all toggle, so the first tap on the choice control ticks every
     * row.
     */
    boolean allSelected = false;
    /**
     * Passed to the adapter in initView; keys are row positions and true marks a row chosen for
     * deletion.
     */
    HashMap<Integer, Boolean> checkedMap = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_record_manager;
    }

    @Override
    protected void initView() {
        mTitleTv.setText("我的作品");
        records = TTSDataManager.getInstance(this).getAllRecordsByTime();

        adapter = new ManagerAdapter(this);
        adapter.setItems(records);
        adapter.setCheckedMap(checkedMap);
        mManagerLv.setAdapter(adapter);
    }

    @OnClick({R.id.m_back_iv, R.id.m_right_tv, R.id.m_choice_ll, R.id.m_delete_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_choice_ll:
                // Writes the same value for every position from 0 to size-1; with three records,
                // deselecting yields {0:false, 1:false, 2:false}, and the list then redraws.
                if (allSelected) {
                    allSelected = false;
                    for (int i = 0; i < records.size(); i++) {
                        checkedMap.put(i, false);
                    }
                } else {
                    allSelected = true;
                    for (int i = 0; i < records.size(); i++) {
                        checkedMap.put(i, true);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.m_delete_tv:
                // Rebuilds selectedRecords from scratch on each tap: the map {0:true, 1:false,
                // 2:true} yields records 0 and 2, and positions never put in the map count as
                // unselected.
                Iterator<Integer> iterator = checkedMap.keySet().iterator();
                selectedRecords.clear();
                while (iterator.hasNext()) {
                    int key = iterator.next();
                    if (checkedMap.get(key)) {
                        selectedRecords.add(records.get(key));
                    }
                }
                // With nothing ticked, shows a toast and leaves the switch without opening the
                // dialog.
                if(selectedRecords.size()==0){
                    ToastUtil.showToast(this,getString(R.string.请选择需要删除的文件));
                    break;
                }
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setMessageText(getString(R.string.是否要删除选择的作品));
                dialog.setNegative(getString(R.string.cancel), null);
                dialog.setPositive(getString(R.string.OK), R.drawable.bg_tip_left, R.color.white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes from storage only; records and the adapter still hold these
                        // items, but the activity finishes right after.
                        for (TrackInfo record : selectedRecords) {
                            TTSDataManager.getInstance(RecordManagerActivity.this).deleteRecord(record);
                        }
                        // Tells subscribers registered for the "refresh" tag that saved files
                        // changed.
                        RxBus.get().post("refresh",new TagMessage("save_file"));
                        RecordManagerActivity.this.finish();
                    }
                });
                dialog.show();
                break;
        }
    }
}
