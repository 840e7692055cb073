/*
 * Shows one voice-over order received as a serialized RealInfo extra, renders it according to its
 * numeric status, and lets the user edit its note, pay, play the audition and result audio, or
 * export it. initView binds the views and merges anchor data and locally stored fields into
 * realInfo. populateViews then fills the form and calls updateStatusUI, which parses the status,
 * colours the step bar through updateStepIcons and, for statuses 3 to 6, computes prices through
 * showPriceInfo. Upload results from submitRealInfo and timed playback updates reach the views
 * only through the single handler, keyed by message codes. One shared AudioPlayer plays either the
 * audition clip or the result clip, and isTryPlaying and isPlaying tell the progress and
 * completion callbacks which controls to update.
 */
package com.galdarex.fishes.ui.real;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;


import app.prefs.ToastUtil;
import text.util.chars.StringUtil;

import com.galdarex.fishes.audio.callback.CallbackDispatcher;
import com.galdarex.fishes.audio.callback.ResultCallback;
import com.galdarex.fishes.api.request.TradeInfoUploader;
import com.galdarex.fishes.api.session.RealInfoDao;
import com.galdarex.fishes.util.AudioPlayer;
import com.galdarex.fishes.util.CommonUtils;
import com.galdarex.fishes.util.ImageLoader;
import com.galdarex.fishes.R;
import com.galdarex.fishes.bl.bizinterface.model.AnchorDetails;
import com.galdarex.fishes.bl.bizinterface.model.RealInfo;
import com.galdarex.fishes.bl.tts.RealAnchorManager;
import com.galdarex.fishes.dialog.TryDialog;
import com.galdarex.fishes.dialog.AskDialog;
import com.galdarex.fishes.ui.exportshare.ExportActivity;
import com.galdarex.fishes.ui.main.BaseActivity;

/**
 * The activity registers itself as click, seek bar, prepared and completion listener, so each
 * callback below decides by view id or by the playing flags which control or clip it concerns.
 */
public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    RelativeLayout titleLayout;
    ImageView backImage;
    TextView titleText;
    ImageView waitImage;
    View waitLine;
    ImageView auditingImage;
    View auditingLine;
    ImageView auditedImage;
    View auditedLine;
    ImageView peiyiningImage;
    View peiyiningLine;
    ImageView peiyinedImage;
    View peiyinedLine;
    ImageView overIcon;
    TextView waitText;
    TextView auditingText;
    TextView auditedText;
    TextView peiyiningText;
    TextView peiyinedText;
    TextView overText;
    View auditingSpace;
    View auditedSpace;
    TextView peiyinNameText;
    TextView nameText;
    ImageView headImage;
    TextView statusText;
    TextView peiyinTimeText;
    LinearLayout priceInfoLayout;
    TextView totalPriceText;
    TextView videoPriceText;
    TextView tryPriceText;
    TextView couponPriceText;
    TextView priceText;
    LinearLayout orderIdLayout;
    TextView orderIdText;
    LinearLayout discountLayout;
    TextView discountText;
    LinearLayout txtLayout;
    ImageView txtImage;
    TextView txtText;
    LinearLayout videoLayout;
    LinearLayout showVideoLayout;
    ImageView showVideoImage;
    ImageView videoImage;
    TextView musicText;
    TextView mobileText;
    TextView changeText;
    EditText speedEdit;
    EditText volumeEdit;
    EditText feelEdit;
    EditText otherEdit;
    LinearLayout needLayout;
    EditText needEdit;
    LinearLayout tryLayout;
    ImageView playTryImage;
    SeekBar tryBar;
    TextView tryPlayDurText;
    TextView tryTotalDurText;
    LinearLayout playLayout;
    ImageView playImage;
    SeekBar playBar;
    TextView playDurText;
    TextView resultTotalDurText;
    LinearLayout shareLayout;
    TextView exportText;
    LinearLayout payLayout;
    TextView tryText;
    TextView payText;
    TextView tipText;

    /**
     * Order being shown. initView overwrites anchorprice and anchorPic on it, and later code
     * writes note, status, fee, paid and giftcard before the object is uploaded or passed to
     * RealPayActivity.
     */
    RealInfo realInfo;
    /**
     * Integer copy of realInfo.status, assigned only in updateStatusUI; onClick reads it to choose
     * the pay and export behaviour, so it reflects the most recent rendering.
     */
    int status;

    /**
     * Toggle state for the order text, flipped on each tap of txtLayout.
     */
    boolean isTxtShown;
    boolean isVideoShown;
    /**
     * The play buttons set at most one of these two flags at a time; onPrepared, updateProgress
     * and onCompletion use them to pick which bar and labels to drive.
     */
    boolean isTryPlaying;
    boolean isPlaying;

    /**
     * True between the first and second tap on changeText, while the note fields are enabled for
     * editing.
     */
    boolean isEditing;

    /**
     * These price fields are filled by showPriceInfo; paying from status 3 copies totalFee,
     * paidAmount and giftCardAmount into realInfo as strings.
     */
    int totalFee;
    int paidAmount;
    int basePrice;
    int videoPrice;
    int giftCardAmount;

    /**
     * False when RealAnchorManager no longer knows the order's anchor; the pay button refuses to
     * continue in that case.
     */
    boolean hasAnchor;

    /**
     * Same value as the what code that handler routes to updateProgress; the posting code uses the
     * literal 2.
     */
    private static final int MSG_UPDATE_PROGRESS = 2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_details;
    }

    /**
     * Binds every view, wires the listeners, builds realInfo from the Intent, the anchor manager
     * and the local DAO, and only then calls populateViews, which depends on all three sources.
     */
    @Override
    protected void initView() {
        titleLayout = findViewById(R.id.title_layout);
        backImage = findViewById(R.id.m_back_iv);
        titleText = findViewById(R.id.m_title_tv);
        waitImage = findViewById(R.id.m_wait_iv);
        waitLine = findViewById(R.id.wait_line);
        auditingImage = findViewById(R.id.m_auditing_iv);
        auditingLine = findViewById(R.id.auditing_line);
        auditedImage = findViewById(R.id.m_audited_iv);
        auditedLine = findViewById(R.id.audited_line);
        peiyiningImage = findViewById(R.id.m_peiyining_iv);
        peiyiningLine = findViewById(R.id.peiyining_line);
        peiyinedImage = findViewById(R.id.m_peiyined_iv);
        peiyinedLine = findViewById(R.id.peiyined_line);
        overIcon = findViewById(R.id.m_over_iv);
        waitText = findViewById(R.id.m_wait_tv);
        auditingText = findViewById(R.id.m_auditing_tv);
        auditedText = findViewById(R.id.m_audited_tv);
        peiyiningText = findViewById(R.id.m_peiyining_tv);
        peiyinedText = findViewById(R.id.m_peiyined_tv);
        overText = findViewById(R.id.m_over_tv);
        auditingSpace = findViewById(R.id.auditing_space);
        auditedSpace = findViewById(R.id.audited_space);
        peiyinNameText = findViewById(R.id.m_peiyin_name_tv);
        nameText = findViewById(R.id.m_name_tv);
        headImage = findViewById(R.id.m_head_iv);
        statusText = findViewById(R.id.m_status_tv);
        peiyinTimeText = findViewById(R.id.m_peiyin_time_tv);
        priceInfoLayout = findViewById(R.id.m_price_info_ll);
        totalPriceText = findViewById(R.id.m_total_price_tv);
        videoPriceText = findViewById(R.id.m_video_price_tv);
        tryPriceText = findViewById(R.id.m_try_price_tv);
        couponPriceText = findViewById(R.id.m_coupon_price_tv);
        priceText = findViewById(R.id.m_price_tv);
        orderIdLayout = findViewById(R.id.m_order_id_ll);
        orderIdText = findViewById(R.id.m_order_id_tv);
        discountLayout = findViewById(R.id.m_discount_ll);
        discountText = findViewById(R.id.m_discount_tv);
        txtLayout = findViewById(R.id.m_txt_ll);
        txtImage = findViewById(R.id.m_txt_iv);
        txtText = findViewById(R.id.m_txt_tv);
        videoLayout = findViewById(R.id.m_video_ll);
        showVideoLayout = findViewById(R.id.m_show_video_ll);
        showVideoImage = findViewById(R.id.m_show_video_iv);
        videoImage = findViewById(R.id.m_video_iv);
        musicText = findViewById(R.id.m_music_tv);
        mobileText = findViewById(R.id.m_mobile_tv);
        changeText = findViewById(R.id.m_change_tv);
        speedEdit = findViewById(R.id.m_speed_et);
        volumeEdit = findViewById(R.id.m_volume_et);
        feelEdit = findViewById(R.id.m_feel_et);
        otherEdit = findViewById(R.id.m_other_et);
        needLayout = findViewById(R.id.m_need_ll);
        needEdit = findViewById(R.id.m_need_et);
        tryLayout = findViewById(R.id.m_try_ll);
        playTryImage = findViewById(R.id.m_play_try_iv);
        tryBar = findViewById(R.id.m_try_bar);
        tryPlayDurText = findViewById(R.id.m_try_play_dur);
        tryTotalDurText = findViewById(R.id.m_try_total_dur);
        playLayout = findViewById(R.id.m_play_ll);
        playImage = findViewById(R.id.m_play_iv);
        playBar = findViewById(R.id.m_play_bar);
        playDurText = findViewById(R.id.m_play_dur);
        resultTotalDurText = findViewById(R.id.m_total_dur);
        shareLayout = findViewById(R.id.m_share_ll);
        exportText = findViewById(R.id.m_export_tv);
        payLayout = findViewById(R.id.m_pay_ll);
        tryText = findViewById(R.id.m_try_tv);
        payText = findViewById(R.id.m_pay_tv);
        tipText = findViewById(R.id.m_tip_tv);

        titleText.setText("订单详情");

        // Each of these views routes to onClick, which switches on the view id; both seek bars
        // report to onStopTrackingTouch.
        backImage.setOnClickListener(this);
        txtLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        tryText.setOnClickListener(this);
        payText.setOnClickListener(this);
        exportText.setOnClickListener(this);
        playTryImage.setOnClickListener(this);
        playImage.setOnClickListener(this);
        changeText.setOnClickListener(this);
        tryBar.setOnSeekBarChangeListener(this);
        playBar.setOnSeekBarChangeListener(this);

        // The launching Intent must carry the order under the "realInfo" key, because the next
        // line dereferences it at once.
        realInfo = (RealInfo) getIntent().getSerializableExtra("realInfo");
        // The trade number is kept in originTradeNo before anything else runs; populateViews shows
        // this copy as the order id.
        realInfo.originTradeNo = realInfo.out_trade_no;
        // Price table and avatar come from the anchor manager rather than from the Intent, so a
        // known anchor's current values replace whatever the order carried.
        AnchorDetails.AnchorsBean anchor = RealAnchorManager.instance().getAnchorById(realInfo.anchorid);
        if (anchor == null) {
            // Anchor no longer available: fall back to a default price table
            hasAnchor = false;
            // This table is later parsed by CommonUtils.calculatePrice together with textlength;
            // the empty anchorPic makes populateViews show the default avatar.
            realInfo.anchorprice = "100,40|200,80|300,120|400,160|500,200|600,240";
            realInfo.anchorPic = "";
        } else {
            // A found anchor allows payment to proceed in onClick.
            hasAnchor = true;
            realInfo.anchorprice = anchor.getAnchor().getPrice();
            realInfo.anchorPic = anchor.getAnchor().getIcon();
        }

        // A record with ID 0 is treated as no local copy; otherwise its ID, share URL, title and
        // work name are copied into realInfo.
        RealInfo temp = RealInfoDao.getInstance(this).findByRealId(realInfo.id);
        if (temp.ID!=0) {
            realInfo.ID = temp.ID;
            realInfo.shareUrl = temp.shareUrl;
            realInfo.title = temp.title;
            realInfo.mp3worksName = temp.mp3worksName;
        }

        // Must come after the merges above so the views see the final anchor picture, price table
        // and local fields.
        populateViews();
    }

    @Override
    public void onClick(View v) {
        // The Intent is created before the switch so the AskDialog listener below can capture it
        // as an effectively final local.
        Intent it = new Intent();
        switch (v.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_change_tv:
                // Second tap on changeText: rebuilds realInfo.note from the edit fields and
                // uploads it.
                if (isEditing) {
                    isEditing = false;
                    videoImage.setVisibility(View.GONE);
                    // needLayout is visible only when the loaded note had a fifth segment, so the
                    // need segment is written back only then and the segment count stays the same
                    // as when loaded.
                    if (needLayout.getVisibility() == View.VISIBLE) {
                        // Each field is re-prefixed with its label and the segments are joined
                        // with '|', the same layout populateViews splits; getTextOrEmpty turns
                        // placeholder text back into empty values.
                        realInfo.note = "语速：" + getTextOrEmpty(speedEdit) + "|音量：" + getTextOrEmpty(volumeEdit) +
                                "|感情：" + getTextOrEmpty(feelEdit) + "|其他：" + getTextOrEmpty(otherEdit) +
                                "|需求：" + getTextOrEmpty(needEdit);
                    } else {
                        realInfo.note = "语速：" + getTextOrEmpty(speedEdit) + "|音量：" + getTextOrEmpty(volumeEdit) +
                                "|感情：" + getTextOrEmpty(feelEdit) + "|其他：" + getTextOrEmpty(otherEdit);
                    }
                    // Upload type "4"; on success the handler receives 4000, which restores the
                    // button label and disables the fields again.
                    submitRealInfo(realInfo, "4");
                } else {
                    // First tap: enables the speed, volume, feel and other fields and changes the
                    // button label; the label is restored later by handler message 4000.
                    isEditing = true;
                    changeText.setText("确定");
                    speedEdit.setEnabled(true);
                    volumeEdit.setEnabled(true);
                    feelEdit.setEnabled(true);
                    otherEdit.setEnabled(true);
                }
                break;
            case R.id.m_export_tv:
                // At status 5 the export button sends a minimal RealInfo carrying only the trade
                // number and status "6" with type "2". On success, realInfo.status becomes "6" and
                // message 3000 re-renders the page; at other statuses the order is handed to
                // ExportActivity instead.
                if (status == 5) {
                    RealInfo info = new RealInfo();
                    info.out_trade_no = realInfo.out_trade_no;
                    info.status = "6";
                    submitRealInfo(info, "2");
                } else {
                    ExportActivity.startForRealInfo(this, "real", realInfo);
                }
                break;
            case R.id.m_pay_tv:
                // Without a known anchor there is no valid price table, so payment stops here with
                // a toast.
                if (hasAnchor == false) {
                    ToastUtil.showToast(this, "主播已离职，请重新选择一个主播");
                    return;
                }
                // Payment starts only after the user confirms this dialog.
                final AskDialog askDialog = new AskDialog(this, "温馨提示", "请仔细核对您的配音文本！尤其是地址、电话和产品名称，一经确认不予修改", "确定", "取消");
                askDialog.setListener(new AskDialog.AskDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Unpaid orders go to RealPayActivity, with type "pay" when isaudition is
                        // "0" and "audition" otherwise.
                        if (status == 1 || status == 0) {
                            it.setClass(OrderDetailsActivity.this, RealPayActivity.class);
                            if (realInfo.isaudition.equals("0")) {
                                it.putExtra("type", "pay");
                            } else {
                                it.putExtra("type", "audition");
                            }
                            it.putExtra("realInfo", realInfo);
                            startActivity(it);
                        } else if (status == 3) {
                            realInfo.fee = totalFee + "";
                            realInfo.paid = paidAmount + "";
                            realInfo.giftcard = giftCardAmount + "";
                            it.setClass(OrderDetailsActivity.this, RealPayActivity.class);
                            it.putExtra("type", "pay");
                            it.putExtra("realInfo", realInfo);
                            startActivity(it);
                        }
                        // The activity finishes on every confirm, including statuses that start no
                        // activity.
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling only closes the dialog and leaves the order screen as it is.
                        askDialog.dismiss();
                    }
                });
                askDialog.show();
                break;
            case R.id.m_play_iv:
                // The result clip is paused here, whereas stopping the audition clip releases the
                // player.
                if (isPlaying) {
                    isPlaying = false;
                    playImage.setImageResource(R.mipmap.real_play);
                    AudioPlayer.pause();
                } else {
                    isPlaying = true;

                    // Starting the result clip clears the audition flag and icon, because the
                    // shared player plays one clip at a time and the callbacks follow whichever
                    // flag is set.
                    isTryPlaying = false;
                    playTryImage.setImageResource(R.mipmap.real_play);
                    playImage.setImageResource(R.mipmap.real_pause);
                    // The activity is passed as both prepared and completion listener, so playback
                    // begins in onPrepared; the URL is trimmed of surrounding whitespace first.
                    AudioPlayer.play(realInfo.resulturl.trim(), this, this);
                }
                break;
            case R.id.m_play_try_iv:
                if (isTryPlaying) {
                    isTryPlaying = false;
                    playTryImage.setImageResource(R.mipmap.real_play);
                    // After release, AudioPlayer.isReleased makes updateProgress stop reposting
                    // itself, ending the 200 ms progress loop.
                    AudioPlayer.release();
                } else {
                    isTryPlaying = true;

                    // Clears the result flag and icon so only the audition bar is driven while
                    // this clip plays.
                    isPlaying = false;
                    playTryImage.setImageResource(R.mipmap.real_pause);
                    playImage.setImageResource(R.mipmap.real_play);
                    AudioPlayer.play(realInfo.auditionurl.trim(), this, this);
                }
                break;
            case R.id.m_show_video_ll:
                if (isVideoShown) {
                    isVideoShown = false;
                    videoImage.setVisibility(View.GONE);
                } else {
                    isVideoShown = true;
                    videoImage.setVisibility(View.GONE);
                }
                break;
            case R.id.m_try_tv:
                // TryDialog receives the whole order before it is shown.
                TryDialog dialog = new TryDialog(this);
                dialog.setRealInfo(realInfo);
                dialog.show();
                break;
            case R.id.m_txt_ll:
                // Shows or hides the full order text; the short version is always in
                // peiyinNameText.
                if (isTxtShown) {
                    isTxtShown = false;
                    txtText.setVisibility(View.GONE);
                } else {
                    isTxtShown = true;
                    txtText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Colours the progress steps in order: wait, auditing, audited, voicing, voiced and over. It
     * hides the two audition steps when isaudition is "0". The method only sets the theme colour
     * and never resets it, so calling it again after the status moves forward just adds colour.
     */
    private void updateStepIcons() {
        if (realInfo.isaudition.equals("0")) {
            auditingImage.setVisibility(View.GONE);
            auditingText.setVisibility(View.GONE);
            auditedSpace.setVisibility(View.GONE);
            auditingLine.setVisibility(View.GONE);
            auditedImage.setVisibility(View.GONE);
            auditingSpace.setVisibility(View.GONE);
            auditedText.setVisibility(View.GONE);
            auditedLine.setVisibility(View.GONE);
        }
        // Each status colours every step up to and including its own; statuses 0 and 1 colour only
        // the first dot.
        switch (status) {
            case 2:
                waitImage.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                auditingImage.setImageResource(R.drawable.circle_theme);
                break;
            case 3:
                waitImage.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                auditingImage.setImageResource(R.drawable.circle_theme);
                auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedImage.setImageResource(R.drawable.circle_theme);
                break;
            case 0:
            case 1:
                waitImage.setImageResource(R.drawable.circle_theme);
                break;
            case 4:
                waitImage.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                // Audition steps are coloured only for audition orders; for isaudition "0" they
                // were hidden above.
                if (realInfo.isaudition.equals("1")) {
                    auditingImage.setImageResource(R.drawable.circle_theme);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                    auditedImage.setImageResource(R.drawable.circle_theme);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                }
                peiyiningImage.setImageResource(R.drawable.circle_theme);
                break;
            case 5:
                waitImage.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                if (realInfo.isaudition.equals("1")) {
                    auditingImage.setImageResource(R.drawable.circle_theme);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                    auditedImage.setImageResource(R.drawable.circle_theme);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                }
                peiyiningImage.setImageResource(R.drawable.circle_theme);
                peiyiningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyinedImage.setImageResource(R.drawable.circle_theme);
                break;
            case 6:
                waitImage.setImageResource(R.drawable.circle_theme);
                waitLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                if (realInfo.isaudition.equals("1")) {
                    auditingImage.setImageResource(R.drawable.circle_theme);
                    auditingLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                    auditedImage.setImageResource(R.drawable.circle_theme);
                    auditedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                }
                peiyiningImage.setImageResource(R.drawable.circle_theme);
                peiyiningLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyinedImage.setImageResource(R.drawable.circle_theme);
                peiyinedLine.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_color));
                overIcon.setImageResource(R.drawable.circle_theme);
                break;
        }
    }

    /**
     * Shows a modal progress dialog and uploads info under a type code: "2" from the export button
     * and "4" from the note edit. Success does not touch the edit views itself; it posts a message
     * to handler, which updates them.
     */
    private void submitRealInfo(RealInfo info, final String type) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, "请求确认中...");
        TradeInfoUploader uploader = new TradeInfoUploader(this);
        uploader.uploadTradeInfo(type, info, new ResultCallback() {
            @Override
            public void onSuccess(String content) {
                // For the export request the local status is set to "6" too, so the re-render
                // triggered by 3000 shows the finished state.
                if (type.equals("2")) {
                    realInfo.status = "6";
                    handler.sendEmptyMessage(3000);
                }else {
                    handler.sendEmptyMessage(4000);
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(String error) {
                progressDialog.dismiss();
            }

            @Override
            public void onFailed(String error, String detail) {
                // The two-argument failure is forwarded to CallbackDispatcher, where this refers
                // to the anonymous callback rather than the activity.
                CallbackDispatcher.notifyFailed(this, error, detail);
            }
        });
    }

    /**
     * Inverse of setTextOrDefault: a field that shows the placeholder 暂无 yields "", so a saved
     * note stores an empty value instead of the placeholder text.
     */
    private String getTextOrEmpty(EditText editText) {
        if (editText.getText().toString().equals("暂无")) {
            return "";
        } else {
            return editText.getText().toString();
        }
    }

    /**
     * Fills the static order details and splits the note into its edit fields, then hands over to
     * updateStatusUI for everything that depends on status.
     */
    private void populateViews() {
        nameText.setText("配音人：" + realInfo.anchorname);
        // The heading shows the text shortened by CommonUtils.truncateTo15; the full text goes to
        // txtText below.
        peiyinNameText.setText(CommonUtils.truncateTo15(realInfo.text));
        // An empty picture, such as the one set by the no-anchor fallback in initView, gives the
        // default avatar.
        if (StringUtil.isEmptyText(realInfo.anchorPic)) {
            headImage.setImageResource(R.drawable.avatar_default);
        } else {
            ImageLoader.with(this).useDefaultOptions().setModel(realInfo.anchorPic).intoView(headImage);
        }
        orderIdText.setText(realInfo.originTradeNo);
        txtText.setText(realInfo.text);
        // Whether videourl is empty also decides the video price in showPriceInfo, 0 or 100.
        if (StringUtil.isEmptyText(realInfo.videourl)) {
            videoLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
            ImageLoader.with(this).useDefaultOptions().setModel(realInfo.videourl).intoView(videoImage);
        }

        if (StringUtil.isEmptyText(realInfo.bgmname)) {
            musicText.setText("暂无");
        } else {
            musicText.setText(realInfo.bgmname);
        }
        mobileText.setText(realInfo.telephone);
        // An empty note becomes the four-label template, so the split below yields four label-only
        // segments and each field shows the placeholder.
        if (StringUtil.isEmptyText(realInfo.note)) {
            realInfo.note = "语速：|音量：|感情：|其他：";
        }
        // The '|' is escaped because split takes a regular expression; String.split drops trailing
        // empty strings, but every template segment keeps at least its label. For example,
        // "语速：快|音量：|感情：|其他：" gives four segments, and config[0] becomes "快".
        String config[] = realInfo.note.split("\\|");
        // Each field takes its segment with the label removed when present, or the whole segment
        // when it is not; a missing segment becomes "", which setTextOrDefault shows as the
        // placeholder.
        setTextOrDefault(speedEdit, config.length > 0 ? (
                config[0].startsWith("语速：") ? (
                        config[0].substring("语速：".length(), config[0].length())
                ) : config[0]
        ) : "");
        setTextOrDefault(volumeEdit, config.length > 1 ? (
                config[1].startsWith("音量：") ? (
                        config[1].substring("音量：".length(), config[1].length())
                ) : config[1]
        ) : "");
        setTextOrDefault(feelEdit, config.length > 2 ? (
                config[2].startsWith("感情：") ? (
                        config[2].substring("感情：".length(), config[2].length())
                ) : config[2]
        ) : "");
        setTextOrDefault(otherEdit, config.length > 3 ? (
                config[3].startsWith("其他：") ? (
                        config[3].substring("其他：".length(), config[3].length())
                ) : config[3]
        ) : "");
        // A fifth segment shows and fills the need row; otherwise the row is hidden, which also
        // tells onClick not to write a need segment back.
        if (config.length > 4) {
            needLayout.setVisibility(View.VISIBLE);
            setTextOrDefault(needEdit, config[4].startsWith("需求：") ? config[4].substring("需求：".length(), config[4].length()) : config[4]);
        } else {
            needLayout.setVisibility(View.GONE);
        }
        // Status-dependent rendering runs last, after the fields it may show have been filled.
        updateStatusUI();
    }

    /**
     * Shows the placeholder 暂无 whenever StringUtil.isEmptyText reports the value empty, so empty
     * note parts never appear as blank fields.
     */
    private void setTextOrDefault(EditText editText, String string) {
        if (StringUtil.isEmptyText(string)) {
            editText.setText("暂无");
        } else {
            editText.setText(string);
        }
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, the main thread. It handles four codes: 2 drives playback progress, 2000 keeps
     * a one-second loop going, 3000 re-renders the status, and 4000 ends note editing. Returning
     * false leaves the message to the Handler's own handleMessage, which does nothing for a plain
     * Handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    updateProgress();
                    break;
                case 2000:
                    scheduleRefresh();
                    break;
                case 3000:
                    updateStatusUI();
                    break;
                case 4000:
                    // Message 4000 follows a successful note upload: it restores the button label
                    // and locks the four note fields again.
                    changeText.setText("修改");
                    speedEdit.setEnabled(false);
                    volumeEdit.setEnabled(false);
                    feelEdit.setEnabled(false);
                    otherEdit.setEnabled(false);
                    break;
            }
            return false;
        }
    });

    /**
     * Message 2000 calls back here and this posts another 2000 after 1000 ms. Once onPrepared
     * starts it, the loop repeats every second until removeCallbacksAndMessages runs in
     * onCompletion or onDestroy.
     */
    private void scheduleRefresh() {
        handler.sendEmptyMessageDelayed(2000, 1000);
    }


    /**
     * Makes the price block visible and computes the fields that the status 3 payment reads. For
     * example, basePrice 80 plus video 100 plus 10 gives totalFee 190, and a gift card of "30"
     * leaves paidAmount 160.
     */
    private void showPriceInfo() {
        priceInfoLayout.setVisibility(View.VISIBLE);
        // basePrice comes from the anchor's price table and the text length through
        // CommonUtils.calculatePrice.
        basePrice = CommonUtils.calculatePrice(realInfo.anchorprice, realInfo.textlength);
        totalPriceText.setText("￥" + basePrice);

        if (StringUtil.isEmptyText(realInfo.videourl)) {
            videoPriceText.setText("￥0");
            videoPrice = 0;
        } else {
            // Any non-empty video URL adds a flat 100 to the total.
            videoPrice = 100;
            videoPriceText.setText("￥100");
        }

        if (StringUtil.isEmptyText(realInfo.giftcard)) {
            giftCardAmount = 0;
            discountText.setText("￥0");
        } else {
            // A non-numeric gift card string makes Integer.parseInt throw NumberFormatException; a
            // value of zero or less is still subtracted, but discountText keeps its previous text.
            giftCardAmount = Integer.parseInt(realInfo.giftcard);
            if (giftCardAmount > 0) {
                discountText.setText("-￥" + giftCardAmount);
            }
        }
        // The fixed 10 is added to every total, whether or not a video or gift card is present.
        totalFee = basePrice + videoPrice + 10;
        paidAmount = totalFee - giftCardAmount;
        priceText.setText("￥" + paidAmount);
    }

    /**
     * Normalises isaudition and status, stores the parsed status, recolours the steps, and
     * switches on status to show the controls for that stage.
     */
    private void updateStatusUI() {
        // A null isaudition is treated as "1", which keeps the audition steps shown and lets the
        // equals calls below run.
        if (realInfo.isaudition == null) {
            realInfo.isaudition = "1";
        }
        // A non-audition order reported at status 3 is rendered as 1. Because realInfo itself is
        // changed, RealPayActivity later receives status "1" as well.
        if (realInfo.isaudition.equals("0")&&realInfo.status.equals("3")) {
            realInfo.status = "1";
        }
        // A null or non-numeric status string makes parseInt throw here.
        status = Integer.parseInt(realInfo.status);
        updateStepIcons();

        switch (status) {
            case 0:
            case 1:
                // Unpaid: the pay button and tip are shown, the audition button is hidden, and the
                // note stays editable through changeText.
                statusText.setText("待支付");
                payLayout.setVisibility(View.VISIBLE);
                tryText.setVisibility(View.GONE);
                tipText.setVisibility(View.VISIBLE);

                changeText.setVisibility(View.VISIBLE);
                payText.setText("支付");
                break;
            case 2:
                statusText.setText("试音中");
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyinTimeText.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Audition finished: shows the audition player, prices, and both the audition and
                // pay buttons; the pay path uses the prices computed here.
                statusText.setText("试音完成");
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));

                changeText.setVisibility(View.VISIBLE);
                showPriceInfo();
                tryLayout.setVisibility(View.VISIBLE);
                // The total duration is probed before playback so the label is filled in advance;
                // onPrepared overwrites it with the player's own duration.
                long tryDur = AudioPlayer.probeDuration(realInfo.auditionurl);

                tryTotalDurText.setText(app.prefs.StringUtil.formatDuration((int) tryDur));
                discountLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.VISIBLE);
                tryText.setVisibility(View.VISIBLE);


                break;
            case 4:
                // Voicing in progress: the audition player appears only for audition orders, and
                // the prices are shown without the discount row.
                statusText.setText("配音中");
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyiningText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));

                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                }else{
                    tryLayout.setVisibility(View.VISIBLE);
                    long tryDur_ = AudioPlayer.probeDuration(realInfo.auditionurl);
                    tryTotalDurText.setText(app.prefs.StringUtil.formatDuration((int) tryDur_));
                }
                discountLayout.setVisibility(View.GONE);

                showPriceInfo();

                break;
            case 5:
                // Voicing done: the result player and export row are shown; the export button then
                // sends the finishing request with status "6".
                statusText.setText("配音完成");
                playLayout.setVisibility(View.VISIBLE);
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyiningText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyinedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));

                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                }else{
                    tryLayout.setVisibility(View.VISIBLE);
                    long tryDur_ = AudioPlayer.probeDuration(realInfo.auditionurl);
                    tryTotalDurText.setText(app.prefs.StringUtil.formatDuration((int) tryDur_));
                }
                long resultDur = AudioPlayer.probeDuration(realInfo.resulturl);
                resultTotalDurText.setText(app.prefs.StringUtil.formatDuration((int) resultDur));
                discountLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);

                showPriceInfo();
                break;
            case 6:
                // Finished: the export button is relabelled and, because status is no longer 5,
                // tapping it opens ExportActivity.
                statusText.setText("已完成");
                auditingText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                auditedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyiningText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                peiyinedText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));
                overText.setTextColor(ContextCompat.getColor(this, R.color.theme_color));

                showPriceInfo();
                playLayout.setVisibility(View.VISIBLE);


                if (realInfo.isaudition.equals("0")) {
                    tryLayout.setVisibility(View.GONE);
                }else{
                    tryLayout.setVisibility(View.VISIBLE);
                    long tryDur_ = AudioPlayer.probeDuration(realInfo.auditionurl);
                    tryTotalDurText.setText(app.prefs.StringUtil.formatDuration((int) tryDur_));
                }
                long resultDur_ = AudioPlayer.probeDuration(realInfo.resulturl);
                resultTotalDurText.setText(app.prefs.StringUtil.formatDuration((int) resultDur_));
                shareLayout.setVisibility(View.VISIBLE);
                discountLayout.setVisibility(View.GONE);

                exportText.setText("导出配音");
                break;
        }
    }

    /**
     * While the player is not released, this copies the current position into the active clip's
     * label and bar and reposts itself in 200 ms. Once the player is released, the chain stops.
     */
    private void updateProgress() {
        if (!AudioPlayer.isReleased()) {
            if (isTryPlaying) {
                tryPlayDurText.setText(app.prefs.StringUtil.formatDuration(AudioPlayer.getCurrentPosition()));
                tryBar.setProgress(AudioPlayer.getCurrentPosition());
            }
            if (isPlaying) {
                playDurText.setText(app.prefs.StringUtil.formatDuration(AudioPlayer.getCurrentPosition()));
                playBar.setProgress(AudioPlayer.getCurrentPosition());
            }
            Message msg = handler.obtainMessage(2);
            handler.sendMessageDelayed(msg, 200);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Seeks only while a player exists; the bar's maximum was set to the clip duration in
     * onPrepared, so progress maps directly to a position in the same units as getCurrentPosition.
     * The player is paused before seeking.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!AudioPlayer.isReleased()) {
            AudioPlayer.pause();
            AudioPlayer.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Releases the player and clears every pending message, which stops both the progress chain
     * and the one-second loop. It then resets the label, icon and bar of whichever clip flag is
     * still set.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        AudioPlayer.release();
        handler.removeCallbacksAndMessages(null);
        if (isTryPlaying) {
            tryPlayDurText.setText("00:00");
            playTryImage.setImageResource(R.mipmap.real_play);
            tryBar.setProgress(0);
        }
        if (isPlaying) {
            playDurText.setText("00:00");
            playImage.setImageResource(R.mipmap.real_play);
            playBar.setProgress(0);
        }
    }


    /**
     * Releasing the player and clearing messages keeps delayed progress or refresh messages from
     * running after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioPlayer.release();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Playback starts here, once the URL passed to AudioPlayer.play is prepared. Math.toIntExact
     * throws ArithmeticException if the duration does not fit in an int. Each prepare starts the
     * 200 ms progress chain and the one-second loop.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        if (isTryPlaying) {
            tryPlayDurText.setText("00:00");
            tryTotalDurText.setText(app.prefs.StringUtil.formatDuration(AudioPlayer.getDuration()));
            tryBar.setMax(Math.toIntExact(AudioPlayer.getDuration()));
        }
        if (isPlaying) {
            playDurText.setText("00:00");
            resultTotalDurText.setText(app.prefs.StringUtil.formatDuration(AudioPlayer.getDuration()));
            playBar.setMax(Math.toIntExact(AudioPlayer.getDuration()));
        }
        Message msg = handler.obtainMessage(2);
        handler.sendMessageDelayed(msg, 200);
        handler.sendEmptyMessageDelayed(2000, 1000);
    }
}
