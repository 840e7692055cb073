/*
 * Shows one category of the personal-information collection list, chosen by the int "type" extra.
 * initView reads the type and calls populateInfoList, which sets the heading, fills itemTitles and
 * appends one PersonalInfo per row to infoList. A PersonalAdapter then receives both arrays and
 * backs the ListView. For type 0, counts are read from ChannelConfig counters, and for type 1 they
 * are fixed at zero. For types 2 and 3, each count is the size of the cached list under that
 * entry's key, which is also stored on the entry.
 */
package com.galdarex.fishes.personal;

import app.prefs.ChannelConfig;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.PersonalInfo;
import com.galdarex.fishes.ui.adapter.PersonalAdapter;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class Personal2Activity extends BaseActivity {
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_personal_lv)
    ListView mPersonalLv;
    @BindView(R.id.m_name_tv)
    TextView mNameTv;

    PersonalAdapter adapter;

    /**
     * Set from the "type" extra with a default of 0. Only 0 to 3 match a branch, and any other
     * value leaves itemTitles null and infoList empty.
     */
    int pageType;

    /**
     * Created once per activity. populateInfoList only appends, so running it a second time would
     * duplicate every row.
     */
    List<PersonalInfo> infoList = new ArrayList<>();


    /**
     * Holds one title per entry, in the same order as infoList. Each branch keeps the two at equal
     * length: 2, 2, 1 and 10 entries for types 0 to 3.
     */
    String[] itemTitles;

    // Fills the titles and entries for the category given by the "type" extra.
    private void populateInfoList() {
        // Branches on pageType. No branch runs for unknown values, so nothing is filled.
        if (pageType == 0) {
            mNameTv.setText("用户基本信息");

            itemTitles = new String[]{"手机号", "第三方登录账号"};

            // ChannelConfig.get returns an Object with 0 as the default, cast to Integer. A stored
            // counter of 3 yields "收集情况：3次", and an unset one yields 0.
            int numA = (Integer) ChannelConfig.get(this, PersonalInfoCache.userInfoPhoneKey, 0);
            PersonalInfo infoA = new PersonalInfo();
            infoA.objective = "使用目的：注册创建或绑定账号,完善网络身份标识";
            infoA.scene = "使用场景：创建账号,客服服务";
            infoA.collectNum = "收集情况：" + numA + "次";
            infoA.look = "userinfo_phone";
            infoList.add(infoA);

            // The third-party-login counter is read the same way, from its own key.
            int numB = (Integer) ChannelConfig.get(this, PersonalInfoCache.userInfoThirdKey, 0);
            PersonalInfo infoB = new PersonalInfo();
            infoB.objective = "使用目的：利用第三方账号信息注册创建账号,完善网络身份标识";
            infoB.scene = "使用场景：第三方账号注册/登录";
            infoB.collectNum = "收集情况：" + numB + "次";
            infoB.look = "userinfo_third";
            infoList.add(infoB);
        } else if (pageType == 1) {
            mNameTv.setText("使用记录");

            itemTitles = new String[]{"配音作品", "订单信息"};

            // Both usage-record entries report a literal 0 instead of reading any stored count.
            PersonalInfo infoA = new PersonalInfo();
            infoA.objective = "使用目的：语音合成服务，售后服务";
            infoA.scene = "使用场景：制作作品时收集使用的发音人、参数信息、文本内容、背景音乐以进行准确的语音合成；若用户制作有问题，可根据制作信息联系客服对接优化。";
            infoA.collectNum = "收集情况：0次";
            infoA.look = "peiyin";
            infoList.add(infoA);

            PersonalInfo infoB = new PersonalInfo();
            infoB.objective = "使用目的：每次提交支付时生成订单供用户查看；若订单有疑问可根据订单信息联系客服咨询确认。";
            infoB.scene = "使用场景：历史订单保存和展示，售后服务";
            infoB.collectNum = "收集情况：0次";
            infoB.look = "consume";
            infoList.add(infoB);
        } else if (pageType == 2) {
            mNameTv.setText("设备内容读取");

            itemTitles = new String[]{"设备剪切板内容读取"};

            PersonalInfo infoA = new PersonalInfo();
            infoA.objective = "使用目的：配音时粘贴内容进行制作";
            infoA.scene = "使用场景：语音合成制作";
            // The count is the length of the list cached under clipboardKey, so an empty list
            // shows 0 times.
            infoA.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.clipboardKey).size()+"次";
            infoA.look = "history";
            // Stored on the entry so the list under the same key can be found again from this row.
            infoA.key=PersonalInfoCache.clipboardKey;
            infoList.add(infoA);
        } else if (pageType == 3) {
            mNameTv.setText("设备属性信息");

            itemTitles = new String[]{"硬件型号(Model)", "操作系统版本", "SN", "OAID", "AndroidID", "App安装信息", "分辨率", "登录IP信息", "运营商", "系统日志"};

            // All ten device-attribute entries follow one pattern: a count from
            // loadPersonalInfo(key).size(), look set to "history", and the key saved. Their order
            // must match the ten titles in itemTitles.
            PersonalInfo infoA = new PersonalInfo();
            infoA.objective = "使用目的：适配不同机型，提高软件兼容性，保障功能稳定。";
            infoA.scene = "使用场景：APP稳定运行";
            infoA.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.modelKey).size()+"次";
            infoA.look = "history";
            infoA.key=PersonalInfoCache.modelKey;
            infoList.add(infoA);

            PersonalInfo infoB = new PersonalInfo();
            infoB.objective = "使用目的：适配不同机型，提高软件兼容性，保障功能稳定。";
            infoB.scene = "使用场景：APP稳定运行";
            infoB.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.systemVersionKey).size()+"次";
            infoB.look = "history";
            infoB.key=PersonalInfoCache.systemVersionKey;
            infoList.add(infoB);

            PersonalInfo infoC = new PersonalInfo();
            infoC.objective = "使用目的：进行安全校验，保障服务安全稳定。";
            infoC.scene = "使用场景：APP安全运行";
            infoC.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.serialNumberKey).size()+"次";
            infoC.look = "history";
            infoC.key=PersonalInfoCache.serialNumberKey;
            infoList.add(infoC);

            PersonalInfo infoD = new PersonalInfo();
            infoD.objective = "使用目的：进行安全校验，保障服务安全稳定。";
            infoD.scene = "使用场景：APP安全运行";
            infoD.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.oaidPrefKey).size()+"次";
            infoD.look = "history";
            infoD.key=PersonalInfoCache.oaidPrefKey;
            infoList.add(infoD);

            PersonalInfo infoE = new PersonalInfo();
            infoE.objective = "使用目的：进行安全校验，保障服务安全稳定。";
            infoE.scene = "使用场景：APP安全运行";
            infoE.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.androidIdKey).size()+"次";
            infoE.look = "history";
            infoE.key=PersonalInfoCache.androidIdKey;
            infoList.add(infoE);

            PersonalInfo infoF = new PersonalInfo();
            infoF.objective = "使用目的：第三方应用安装信息判断。";
            infoF.scene = "使用场景：联系客服、导出作品时";
            infoF.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.packageInfoKey).size()+"次";
            infoF.look = "history";
            infoF.key=PersonalInfoCache.packageInfoKey;
            infoList.add(infoF);

            PersonalInfo infoG = new PersonalInfo();
            infoG.objective = "使用目的：界面布局适配，提升视觉体验。";
            infoG.scene = "使用场景：APP稳定运行";
            infoG.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.screenDisplayKey).size()+"次";
            infoG.look = "history";
            infoG.key=PersonalInfoCache.screenDisplayKey;
            infoList.add(infoG);

            PersonalInfo infoH = new PersonalInfo();
            infoH.objective = "使用目的：判断账号状态，进行安全校验，数据分析。";
            infoH.scene = "使用场景：APP安全运行";
            infoH.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.ipInfoKey).size()+"次";
            infoH.look = "history";
            infoH.key=PersonalInfoCache.ipInfoKey;
            infoList.add(infoH);

            PersonalInfo infoI = new PersonalInfo();
            infoI.objective = "使用目的：判断网络状态，统计运营商分布以做产品适配，提升用户体验。";
            infoI.scene = "使用场景：APP稳定运行";
            infoI.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.wifiStatusKey).size()+"次";
            infoI.look = "history";
            infoI.key=PersonalInfoCache.wifiStatusKey;
            infoList.add(infoI);

            PersonalInfo infoJ = new PersonalInfo();
            infoJ.objective = "使用目的：分析应用运行情况，提升服务稳定性。";
            infoJ.scene = "使用场景：应用崩溃时";
            infoJ.collectNum = "收集情况："+PersonalInfoCache.getInstance().loadPersonalInfo(PersonalInfoCache.systemLogKey).size()+"次";
            infoJ.look = "history";
            infoJ.key=PersonalInfoCache.systemLogKey;
            infoList.add(infoJ);
        }


    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal2;
    }

    @Override
    protected void initView() {
        CommonUtils.setStatusBarPadding(this, findViewById(R.id.m_root_ll));

        mTitleTv.setText("个人信息收集清单");

        // With no extra, the type defaults to 0 and the user-basics category is shown.
        pageType = getIntent().getIntExtra("type", 0);

        // Must run before the adapter setup below, because it produces the itemTitles and infoList
        // the adapter receives.
        populateInfoList();


        adapter = new PersonalAdapter(this);
        // For an unmatched type, this passes a null titles array and, two lines later, an empty
        // item list.
        adapter.setTitles(itemTitles);
        adapter.setStyle(2);
        adapter.setItems(infoList);
        mPersonalLv.setAdapter(adapter);

    }

    @OnClick(R.id.m_back_iv)
    public void onViewClicked(View view) {
        // finish is limited to the back button, the only view routed to this handler.
        if (view.getId() == R.id.m_back_iv) {
            finish();
        }
    }
}
