/*
 * Satisfaction-rating screen: the rating bar and text box fill ratingScore and inputText, and the
 * submit view sends both as one feedback entry through FeedbackManager. It does so only once a
 * rating exists and the user is logged in. A loading dialog is shown before the request and
 * dismissed by both single-argument callbacks; success also closes the screen.
 */
package com.galdarex.fishes.ui.usercenter;

import app.prefs.ToastUtil;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.api.request.FeedbackManager;
import com.galdarex.fishes.R;
import com.galdarex.fishes.ui.main.BaseActivity;
import text.util.chars.StringUtil;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.audio.callback.CallbackDispatcher;

public class EvaActivity extends BaseActivity {

    @BindView(R.id.m_root_ll)
    LinearLayout mRootLl;
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_eva_star)
    SimpleRatingBar mEvaStar;
    @BindView(R.id.m_input_et)
    EditText mInputEt;
    @BindView(R.id.m_limit_tv)
    TextView mLimitTv;
    /**
     * Text form of the last rating, for example 3.5f becomes "3.5". It stays null until the bar
     * reports a change, which blocks submission.
     */
    String ratingScore;
    /**
     * Refreshed from the EditText's current text on every edit.
     */
    String inputText;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_eva;
    }


    private void submitEvaluation() {

        // The content argument joins score and text with a bar, for example a rating of 4.0 and
        // the text "ok" give "4.0|ok".
        new FeedbackManager(this).submitFeedback("满意度测评", "满意度", ratingScore + "|" + inputText, "", "", new ResultCallback() {
            @Override
            public void onSuccess(String type) {

                dismissLoadingDialog();
                ToastUtil.showToast(EvaActivity.this,"满意度测评已提交!");
                finish();
            }

            @Override
            public void onFailed(String msg) {
                ToastUtil.showToast(EvaActivity.this,"满意度提交失败!");
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(String errorCode, String msg) {
                // Here this is the anonymous ResultCallback, not the activity.
                CallbackDispatcher.notifyFailed(this, errorCode, msg);
            }
        });
    }


    @Override
    protected void initView() {

        CommonUtils.setStatusBarPadding(this, mRootLl);

        mTitleTv.setText("满意度测评");
        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                inputText = mInputEt.getText().toString();
                // Shows the current length against 200, for example 12 characters give "12/200".
                mLimitTv.setText(inputText.length()+"/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }});

        mEvaStar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {

                ratingScore = rating+"";
            }
        });
    }

    @OnClick({R.id.m_back_iv, R.id.m_eva_tv})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_eva_tv:

                // The rating is checked before the login state, so an unrated attempt never leads
                // to the login screen.
                if(StringUtil.isEmptyText(ratingScore)){
                    ToastUtil.showToast(this,"请给满意度打分!");
                }else {
                    if(AccountSession.getInstance().isLoggedIn()){
                        showLoadingDialog("提交中...");
                        submitEvaluation();
                    }else{
                        CommonUtils.goToLogin(EvaActivity.this);
                    }

                }
                break;
        }
    }

}
