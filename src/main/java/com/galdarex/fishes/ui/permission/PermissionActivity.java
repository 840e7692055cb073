/*
 * Walks the user through a list of runtime permissions one at a time while a list shows each
 * permission's tip text. initView reads the permission names and tips from the launching intent,
 * builds the display-name and refusal-key lookups, and starts at index 0 with checkPermission.
 * checkPermission either requests the current permission directly or, if a refusal was stored for
 * it earlier, shows a rationale dialog. Most outcomes call nextPermission, which moves
 * currentIndex forward or finishes the activity after the last entry. waitingResult lets onResume
 * advance only after the user comes back from choosing to grant.
 */
package com.galdarex.fishes.ui.permission;

import app.prefs.CacheStore;

import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;

import com.galdarex.fishes.audio.callback.IndexCallback;
import com.galdarex.fishes.LiliIlll.PermissionCallbackNotifier;
import com.galdarex.fishes.LiliIlll.PermissionUtil;
import com.galdarex.fishes.MyApplication;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 权限设置界面
 */
public class PermissionActivity extends BaseActivity {
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.m_permission_lv)
    ListView mPermissionLv;
    /**
     * 权限提示文案
     */
    List<String> tips = new ArrayList<>();
    /**
     * 权限申请集合
     */
    List<String> permissions = new ArrayList<>();
    /**
     * 权限描述对应
     */
    HashMap<String, String> permissionDescriptions = new HashMap<>();
    /**
     * 拒绝权限缓存对应key
     */
    HashMap<String, String> refuseKeys = new HashMap<>();
    /**
     * Display names built in initView, one per entry of permissions and in the same order, so
     * currentIndex indexes both; null for a permission absent from permissionDescriptions.
     */
    List<String> descriptions;
    PermissionAdapter adapter;
    /**
     * Position in permissions of the permission being handled; starts at 0 and only grows, by one
     * per nextPermission call.
     */
    int currentIndex;
    /**
     * True while the next step should run from onResume; a rationale choice of 1 sets it, and each
     * checkPermission call and the end of the list clear it.
     */
    boolean waitingResult;

    /**
     * 请求权限
     *
     * @param permission 拒绝记录的缓存key
     */
    private void requestPermission(String permission) {
        // The parameter is the refusal cache key, not the permission name; the permission itself
        // is read from permissions at currentIndex. A denial stores true and a grant stores false
        // under that key, which checkPermission reads later to choose between a direct request and
        // the rationale dialog.
        PermissionUtil.requestPermissions(this,permissions.get(currentIndex), new PermissionUtil.PermissionCallback() {
            @Override
            public void onDenied(List<String> permissions, boolean isForever) {
                CacheStore.put(PermissionActivity.this, permission, true);
                nextPermission();
            }

            @Override
            public void onGranted(List<String> permissions, boolean isForever) {
                CacheStore.put(PermissionActivity.this, permission, false);
                // Both storage permissions share the key refuse_sdcard, so app data is initialised
                // after either of them is granted.
                if (permission.equals("refuse_sdcard")){
                    CommonUtils.initAppData(MyApplication.getInstance());
                }
                nextPermission();
            }

            @Override
            public void onChoice(int which) {
                PermissionCallbackNotifier.notifyChoice(this,which);
            }
        });
    }

    /**
     * 权限使用说明
     */
    private void showRationale() {
        // No refusal flag is written on this path, and requestPermission, the only writer, is
        // reached only when no refusal is stored, so within this activity a stored refusal is
        // never cleared and the rationale keeps showing for that permission.
        PermissionUtil.showRationaleDialog(this, descriptions.get(currentIndex), new PermissionUtil.PermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean isForever) {
                nextPermission();
            }

            @Override
            public void onChoice(int which) {
                // Choice 1 means leaving to grant: instead of advancing now, waitingResult makes
                // onResume call nextPermission when the user returns; any other choice skips to
                // the next permission.
                if (which == 1) {
                    //去授权
                    waitingResult = true;
                } else {
                    //跳过
                    nextPermission();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean isForever) {
                nextPermission();
            }
        });
    }

    /**
     * 权限检测
     */
    private void checkPermission() {
        waitingResult = false;
        String refuseKey = refuseKeys.get(permissions.get(currentIndex));
        // The flag defaults to false, so a permission never asked before is requested directly.
        boolean isRefuse = (boolean) CacheStore.get(PermissionActivity.this, refuseKey, false);
        if (!isRefuse) {
            //未拒绝过
            if (permissions.get(currentIndex).equals("android.permission.MANAGE_EXTERNAL_STORAGE")) {
                //存储管理权限先弹窗确认
                CommonUtils.showTipDialog(this, "确定授予读写权限吗", "取消", "确定", new IndexCallback() {
                    @Override
                    public void onIndex(int index) {
                        // Index 1 goes on to the request; any other index skips this permission
                        // without writing a refusal flag, so it is offered again on the next run.
                        if (index == 1) {
                            requestPermission(refuseKey);
                        } else {
                            nextPermission();
                        }
                    }
                });
            } else {
                requestPermission(refuseKey);
            }
        } else {
            //表示用户拒绝过, 则弹出弹框告知用户需要该权限的原因
            showRationale();
        }
    }

    private void nextPermission() {
        // Finishes once the last index is handled; with two permissions, the call at index 0 moves
        // to 1 and checks it, and the call at index 1 sees 1 + 1 == 2 and finishes.
        if (currentIndex + 1 == permissions.size()) {
            waitingResult = false;
            finish();
        } else {
            // checkPermission resets waitingResult to false straight away, so it stays true only
            // if a rationale choice sets it again.
            waitingResult = true;
            currentIndex++;
            checkPermission();
        }
    }

    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(this, layout);
        // permissions must hold at least one entry because checkPermission reads index 0, and tips
        // must not be longer than permissions, since the adapter reads descriptions at every tip's
        // position.
        tips = getIntent().getStringArrayListExtra("tips");
        permissions = getIntent().getStringArrayListExtra("permissions");
        permissionDescriptions = new HashMap<>();
        permissionDescriptions.put("android.permission.MANAGE_EXTERNAL_STORAGE", "读取手机存储权限");
        permissionDescriptions.put("android.permission.WRITE_EXTERNAL_STORAGE", "读取手机存储权限");
        permissionDescriptions.put("android.permission.CAMERA", "相机权限");
        permissionDescriptions.put("android.permission.RECORD_AUDIO", "录音权限");
        refuseKeys = new HashMap<>();
        refuseKeys.put("android.permission.MANAGE_EXTERNAL_STORAGE", "refuse_sdcard");
        refuseKeys.put("android.permission.WRITE_EXTERNAL_STORAGE", "refuse_sdcard");
        refuseKeys.put("android.permission.CAMERA", "refuse_camera");
        refuseKeys.put("android.permission.RECORD_AUDIO", "refuse_record");
        descriptions = new ArrayList<>();
        for (String str : permissions) {
            descriptions.add(permissionDescriptions.get(str));
        }
        adapter = new PermissionAdapter(this);
        adapter.setTips(tips);
        adapter.setDescriptions(descriptions);

        mPermissionLv.setAdapter(adapter);
        currentIndex = 0;
        waitingResult = false;
        checkPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this check every resume, including the first one, would advance; only a pending
        // grant choice from the rationale dialog moves on here.
        if (waitingResult) {
            // 从系统授权界面返回后才检查下一个权限
            nextPermission();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_permission;
    }
}
