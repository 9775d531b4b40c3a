/*
 * Runs the screen where the user types a six-digit SMS code, then sends them on to the next
 * account step. Phone, mail, scene and platform values are read from the launching intent. A
 * resend countdown starts when the screen opens. Once the code field reports complete input, the
 * code is checked. On success, scene 2 calls authRegister, scene 1 opens the register-password
 * page, and any other scene opens the reset-password page with the phone and code. Tapping the
 * resend link sends a new code and restarts the countdown. A successful FISH_LOGIN_ACT event
 * closes the screen.
 */
package com.belderix.bta.aep.oa.page;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.sdk.android.openaccount.util.ResourceUtils;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.oa.page.task.CountDownTask;
import com.belderix.bta.aep.oa.page.task.OnCountDownListener;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.widget.VerificationAction;
import com.belderix.bta.aep.widget.VerificationCodeEditText;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.StatusBarUtil;

import java.util.Objects;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OASetCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "OARegisterActivity";
    VerificationCodeEditText verifieditText;
    private String mobileLocationCode;
    private String mobile;
    private TextView codeTipsTV;
    /**
     * Checked before the automatic code check runs, and set back to true in every onResume.
     */
    private boolean canJump = true;
    private TextView codeHelp;

    private int registerType;

    private int scene;
    private String mail;
    private String openId;
    private int platform;
    private String entrance;

    /**
     * Calling initEvent before the extras are read works because listeners and callbacks read
     * mobile, scene and registerType only when they fire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_setcode);
        entrance = getIntent().getStringExtra("entrance");
        initEvent();
        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkTheme(this, true);
        mobileLocationCode = getIntent().getStringExtra("mobileLocationCode");
        mobile = getIntent().getStringExtra("mobile");
        // A missing scene defaults to 0, which is neither 1 nor 2, so success leads to the
        // reset-password page.
        scene = getIntent().getIntExtra("scene", 0);
        mail = getIntent().getStringExtra("mail");
        openId = getIntent().getStringExtra("openId");
        platform = getIntent().getIntExtra("platform", 0);
        registerType = getIntent().getIntExtra("registerType", 0);

    }

    /**
     * Handled on the main thread, so calling finish here is done on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOaEvent(OAEventMessage event) {
        if (event.type.equals("FISH_LOGIN_ACT") && event.success) {
            ILog.d(TAG, "oaMessageEvent_FISH_LOGIN_ACT");
            finish();
        }
    }

    private void initEvent() {
        findViewById(R.id.imageview_account_back).setOnClickListener(this);
        verifieditText = findViewById(R.id.verifi_edit);
        verifieditText.setCursorVisible(true);
        codeTipsTV = findViewById(R.id.tv_code_tips_2);
        codeHelp = findViewById(R.id.tv_code_tips_3);
        // The resend link starts out disabled because startTimer runs during setup.
        startTimer();
        codeTipsTV.setOnClickListener(this);
        codeHelp.setOnClickListener(this);
        verifieditText.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onInputCompleted(CharSequence s) {
                // Typing six digits checks the code automatically, with no submit button.
                if (canJump) {
                    checkCode(registerType);
                }
            }
        });
        // Queued on the view's handler with a 100 ms delay rather than run at once during setup.
        verifieditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(verifieditText, OASetCodeActivity.this);
            }
        }, 100);
    }

    @Override
    protected void onResume() {
        super.onResume();
        canJump = true;
    }

    private void checkCode(int registerType) {
        // requireNonNull throws a NullPointerException if the field's text is null.
        String registerCode = Objects.requireNonNull(verifieditText.getText()).toString();
        if (!TextUtils.isEmpty(registerCode)) {
            // Input of any length other than six characters is ignored, with no message shown.
            if (registerCode.length() == 6) {
                MXIlopHelper.INSTANCE.checkSMSCode(mobile, registerCode, registerType, new ApiDataCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Scene 2 registers through authRegister with platform and openId and
                        // starts no activity here.
                        if (2 == scene) {
                            MXIlopHelper.INSTANCE.authRegister(platform, openId, mobile, registerCode, mobileLocationCode);
                        } else {
                            Intent intent;
                            if (1 == scene) {
                                intent = new Intent(OASetCodeActivity.this, OARegisterFillPasswordActivity.class);
                            } else {
                                intent = new Intent(OASetCodeActivity.this, OAResetPasswordFillPasswordActivity.class);
                                intent.putExtra("entrance", entrance);
                            }
                            intent.putExtra("mobileLocationCode", mobileLocationCode);
                            intent.putExtra("phone", mobile);
                            // The code is read again from the view when the callback runs, not
                            // taken from registerCode.
                            intent.putExtra("smsCode", verifieditText.getText().toString());
                            intent.putExtra("registerType", registerType);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                        ToastUtils.INSTANCE.showSingleToast(errorMessage);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imageview_account_back) {
            finish();
        } else if (v.getId() == R.id.tv_code_tips_2) {
            // showProgress is matched by disProgress in both the success and failure callbacks of
            // sendCode.
            showProgress();
            sendCode(registerType);
        } else if (v.getId() == R.id.tv_code_tips_3) {
        }
    }

    private void sendCode(int registerType) {
        MXIlopHelper.INSTANCE.sendSMSCode(scene, mobile, mobileLocationCode, registerType, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                disProgress();
                // Restarting the timer disables the link again until the new countdown finishes.
                startTimer();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                disProgress();
                // An errorCode of -1 closes the progress dialog but shows no toast.
                if (errorCode != -1) {
                    ToastUtils.INSTANCE.showToast(errorMessage);
                }
            }
        });
    }

    OnCountDownListener onCountDownListener = new OnCountDownListener() {

        @Override
        public void countDownOngoing(int count) {
            // The string resource is formatted with the seconds left, so each tick updates the
            // link text.
            codeTipsTV.setText(String.format(ResourceUtils.getString(OASetCodeActivity.this, "ali_sdk_openaccount_text_count_down"), count));
        }

        @Override
        public void countDownComplete() {
            // When the countdown ends, the link is enabled again in the theme colour, as the
            // resend action.
            codeTipsTV.setText(String.format(ResourceUtils.getString(OASetCodeActivity.this, "login_send_code_resend")));
            codeTipsTV.setTextColor(ContextCompat.getColor(OASetCodeActivity.this, R.color.theme_main_color));
            codeTipsTV.setEnabled(true);
        }
    };

    /**
     * The link is greyed out and disabled until countDownComplete turns it back on.
     */
    private void startTimer() {
        CountDownTask.startTimer(this, onCountDownListener);
        codeTipsTV.setTextColor(ContextCompat.getColor(this, R.color.base_text_color));
        codeTipsTV.setEnabled(false);
    }
}
