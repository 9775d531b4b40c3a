package com.belderix.bta.page.mine.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.mine.MineConstants;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.utils.AppUtils;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.ilop.bean.FeedbackEvent;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加反馈
 */
public class MineAddFeedbackActivity extends BaseActivity {

    /**
     * Collects free-text feedback for one type, and optionally one product, and submits it through
     * MXIlopHelper. The screen closes only when a matching FeedbackEvent reports success.
     */
    private MxUINavigationBar navigationBar;
    private TextView tvTitle;
    private EditText etFeedback;
    private TextView tvFeedbackLength;
    private Button submit;

    private int feedType;
    private String productKey;
    private String productName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ilop_mine_add_feedback_activity);
        setAppBarColorWhite();
        initView();
        initData();
    }

    private void initView() {
        navigationBar = findViewById(R.id.navigation_bar);
        tvTitle = findViewById(R.id.tv_title);
        etFeedback = findViewById(R.id.edFeedback);
        tvFeedbackLength = findViewById(R.id.tvFeedbackLength);
        etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the widget instead of s. setText below fires this callback again with the
                // filtered text, and that pass changes nothing if filtering it again gives the
                // same string.
                String text = etFeedback.getText().toString();
                String filtered = AppUtils.stringFilter2(text);
                if (!text.equals(filtered)) {
                    etFeedback.setText(filtered);
                    // setText puts the caret at the start, so it is moved back to the end.
                    etFeedback.setSelection(filtered.length());
                }

                // The button is on only for 1 to 200 characters before trimming. Whitespace-only
                // text still enables it, which the click check below catches. submit is assigned
                // below, before any edit can fire this callback.
                if (filtered.length() > 200 || filtered.length() == 0) {
                    submit.setEnabled(false);
                } else {
                    submit.setEnabled(true);
                }

                // For example, 12 filtered characters show as "12/200".
                tvFeedbackLength.setText(filtered.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        submit = findViewById(R.id.next);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
                    ToastUtils.INSTANCE.showSingleToast(getString(R.string.page_me_no_empty_submit));
                    return;
                }
                showProgress();
                // Sends the trimmed text. The length limit above was checked on the untrimmed
                // text.
                MXIlopHelper.INSTANCE.addFeedback(etFeedback.getText().toString().trim(), feedType, productKey, productName);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        navigationBar.setTitle(getString(R.string.page_me_fill_in_feedback));
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                MineAddFeedbackActivity.this.finish();
            }
        });

        productKey = getIntent().getStringExtra("productKey");
        productName = getIntent().getStringExtra("productName");
        // feedType defaults to 0 when the extra is absent.
        feedType = getIntent().getIntExtra("feedType", 0);

        String typeDes = MineConstants.getFeedbackTypeDes(feedType);
        // A missing product name becomes "", so addFeedback never receives null. The title then
        // shows only the type text.
        if (TextUtils.isEmpty(productName)) {
            productName = "";
            tvTitle.setText(typeDes);
        } else {
            tvTitle.setText(typeDes + "-" + productName);
        }
    }

    /**
     * 收到 添加反馈 成功或失败
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedbackEvent(FeedbackEvent event) {
        // Events with any other feedbackType are ignored, and the progress stays up.
        if (event.feedbackType != 0) {
            return;
        }
        // Progress is dismissed for both success and failure.
        disProgress();
        if (event.success) {
            ToastUtils.INSTANCE.showSingleToast(getString(R.string.mine_feedback_submit_success));
            finish();
        } else {
            // On failure the screen stays open, so the text can be edited and sent again.
            ToastUtils.INSTANCE.showSingleToast(event.massage);
        }
    }

}
