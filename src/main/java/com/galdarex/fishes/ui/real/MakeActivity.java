/*
 * initView reads the RealInfo extra, finds the views by id and fills the anchor header and sample
 * row. It also pre-fills the contact phone and keeps the character counter in step with the text.
 * onClick checks that the text and phone are not empty, then writes the order fields into that
 * same RealInfo. It then gives the object to AuditionDialog, whose DoneCallback closes this
 * screen.
 */
package com.galdarex.fishes.ui.real;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarex.fishes.R;
import com.galdarex.fishes.api.session.AccountSession;
import com.galdarex.fishes.audio.callback.DoneCallback;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.dialog.AuditionDialog;
import com.galdarex.fishes.ui.main.BaseActivity;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.ImageLoader;
import text.util.chars.StringUtil;

/**
 * 真人配音下单页面. RealAnchorDetailActivity passes the chosen anchor in the "realInfo" extra (and the
 * sample name and URL when a sample was picked); here the text to dub, the contact phone and the
 * dubbing requirements are added, then AuditionDialog sends the order to RealPayActivity as an
 * audition or a full payment.
 */
public class MakeActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout rootLayout;
    ImageView backImage;
    TextView titleText;
    ImageView headImage;
    TextView nameText;
    TextView priceText;
    TextView sampleText;
    EditText txtEdit;
    TextView countText;
    EditText mobileEdit;
    EditText speedEdit;
    EditText volumeEdit;
    EditText feelEdit;
    EditText otherEdit;
    TextView nextText;

    /**
     * Must arrive as the "realInfo" extra: initView reads its fields straight away, and onClick
     * fills in the order fields on this same object.
     */
    RealInfo realInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_make;
    }

    @Override
    protected void initView() {
        // getSerializableExtra returns a Serializable, hence the cast.
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        rootLayout = findViewById(R.id.m_root_ll);
        backImage = findViewById(R.id.m_back_iv);
        titleText = findViewById(R.id.m_title_tv);
        headImage = findViewById(R.id.m_head_iv);
        nameText = findViewById(R.id.m_name_tv);
        priceText = findViewById(R.id.m_anchor_price_tv);
        sampleText = findViewById(R.id.m_sample_tv);
        txtEdit = findViewById(R.id.m_txt_et);
        countText = findViewById(R.id.m_count_tv);
        mobileEdit = findViewById(R.id.m_mobile_et);
        speedEdit = findViewById(R.id.m_speed_et);
        volumeEdit = findViewById(R.id.m_volume_et);
        feelEdit = findViewById(R.id.m_feel_et);
        otherEdit = findViewById(R.id.m_other_et);
        nextText = findViewById(R.id.m_next_tv);

        CommonUtils.setStatusBarPadding(this, rootLayout);
        titleText.setText("真人配音");
        backImage.setOnClickListener(this);
        nextText.setOnClickListener(this);

        nameText.setText("配音人：" + realInfo.anchorname);
        priceText.setText(CommonUtils.formatPriceText(realInfo.anchorprice));
        // An empty picture address shows the bundled default avatar instead of loading an image.
        if (StringUtil.isEmptyText(realInfo.anchorPic)) {
            headImage.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader.with(this).useDefaultOptions().setModel(realInfo.anchorPic).intoView(headImage);
        }
        // Only the sample path of the detail screen fills the sample name.
        if (StringUtil.isEmptyText(realInfo.samplename)) {
            // GONE also frees the row's space in the layout.
            sampleText.setVisibility(View.GONE);
        } else {
            sampleText.setText("样音：" + realInfo.samplename);
        }
        // The bound phone number, when the account has one, is offered as the contact.
        if (!StringUtil.isEmptyText(AccountSession.getInstance().telephone)) {
            // This only pre-fills the field; the user can change it before placing the order.
            mobileEdit.setText(AccountSession.getInstance().telephone);
        }
        txtEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter counts the raw text, spaces included, while the stored length counts
                // the trimmed text. For example, "  hi " shows 5字 but stores "2".
                countText.setText(s.length() + "字");
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.m_back_iv) {
            finish();
        } else if (id == R.id.m_next_tv) {
            // Trimmed so that text made only of whitespace counts as empty.
            String text = txtEdit.getText().toString().trim();
            if (StringUtil.isEmptyText(text)) {
                showToast("请输入配音文本");
                return;
            }
            String telephone = mobileEdit.getText().toString().trim();
            if (StringUtil.isEmptyText(telephone)) {
                showToast("请输入联系电话");
                return;
            }
            realInfo.text = text;
            // The price is charged per started block of characters (CommonUtils.calculatePrice),
            // so textlength is the character count as an integer string.
            realInfo.textlength = text.length() + "";
            // The note below keeps all four labels even when a field is empty. For example, with
            // only speed filled, the three later segments hold just their labels.
            realInfo.telephone = telephone;
            // Same "|"-separated, labelled segments that OrderDetailsActivity splits and saves.
            realInfo.note = "语速：" + speedEdit.getText().toString().trim()
                    + "|音量：" + volumeEdit.getText().toString().trim()
                    + "|感情：" + feelEdit.getText().toString().trim()
                    + "|其他：" + otherEdit.getText().toString().trim();
            // The dialog receives the same RealInfo object filled in above, not a copy made here.
            AuditionDialog dialog = new AuditionDialog(this);
            dialog.setRealInfo(realInfo);
            // The dialog has started the pay screen, so this screen closes behind it.
            dialog.setListener(new DoneCallback() {
                @Override
                public void onDone() {
                    finish();
                }
            });
            dialog.show();
        }
    }
}
