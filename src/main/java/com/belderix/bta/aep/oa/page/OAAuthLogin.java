/*
 * Screen for entering a mobile number after a third-party sign-in, carrying the openId and
 * platform it received in its Intent. The next button is enabled only when the trimmed input has
 * exactly 11 characters. Pressing it runs a network check, then requests an SMS code with scene 2;
 * on success it opens OASetCodeActivity with the number, country code, openId and platform. The
 * screen closes itself when a successful FISH_LOGIN_ACT event arrives on the main thread.
 */
package com.belderix.bta.aep.oa.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.oa.OALanguageUtils;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.CountryUtils;

import java.lang.reflect.Field;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 鉴权登录
 */
public class OAAuthLogin extends BaseActivity {

    private String TAG = "OAAuthLogin";
    private EditText mobileInputBox;

    private TextView selectCountryNumTV;

    /**
     * Country calling code from CountryUtils; it is sent with the SMS request and passed on to the
     * next screen. If it is empty, the country label keeps its layout text and an empty code is
     * sent.
     */
    private String mLocationCode = "";
    private String openId = "";
    private int platform = 0; //wechat == 1; qq == 2;

    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ali_sdk_openaccount_login_auth);
        initAppBar();

        // openId is null if the extra is absent, and platform defaults to 0 when it is not
        // supplied.
        openId = getIntent().getStringExtra("openId");
        platform = getIntent().getIntExtra("platform", 0);

        selectCountryNumTV = findViewById(R.id.tv_select_country_num);
        mobileInputBox = findViewById(R.id.mobile_input_box);
        next = findViewById(R.id.next);

        doUseCustomAttrs();

        String mobleNum = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobleNum)) {
            mobileInputBox.setText(mobleNum);
        }

        mLocationCode = CountryUtils.selectCountryCode(this);
        if (!TextUtils.isEmpty(mLocationCode)) {
            selectCountryNumTV.setText(getString(R.string.page_account_china) + "(+" + mLocationCode + ")");
        }

        findViewById(R.id.imageview_account_back).setOnClickListener((View view) -> finish());
        mobileInputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String loginAccount = text.toString().trim();
                // Counts characters after trimming, not digits: an 11-character entry such as
                // 13800000000 enables next, while 10 or 12 characters disable it.
                if (loginAccount.length() == 11) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard request is posted to the field's queue, so it runs 100 ms later, after
        // onCreate has returned.
        mobileInputBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showInput(mobileInputBox, OAAuthLogin.this);
            }
        }, 100);
    }

    /**
     * 登陆结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage messageEvent) {
        // Only a successful login result closes this screen; a failed result is ignored here.
        if (messageEvent.type.equals("FISH_LOGIN_ACT")) {//登录结果
            if (messageEvent.success) {
                ILog.d(TAG, "oaMessageEvent_FISH_LOGIN_ACT");
                //关闭登录
                finish();
            }
        }
    }

    private void doUseCustomAttrs() {
        next.setBackgroundResource(R.drawable.ilop_button_bg);
        // Starts disabled; the text watcher enables it once the input reaches 11 characters.
        next.setEnabled(false);
        next.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                //获取验证码，注册，跳转
                sendCode();
            }
        });
        setCursorStyle();
    }

    private void sendCode() {
        // Disabled while the request is in flight so it cannot be sent twice. Only onFail
        // re-enables it, so after a success it stays disabled until the text changes again.
        next.setEnabled(false);
        MXIlopHelper.INSTANCE.sendSMSCode(2, mobileInputBox.getText().toString().trim(), mLocationCode, 0, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                KeyboardUtil.hideInput(OAAuthLogin.this, mobileInputBox);
                Intent intent = new Intent(OAAuthLogin.this, OASetCodeActivity.class);
                intent.putExtra("mobileLocationCode", mLocationCode);
                intent.putExtra("scene", 2);
                intent.putExtra("mobile", mobileInputBox.getText().toString().trim());
                intent.putExtra("openId", openId); // 当前第三方openId
                intent.putExtra("platform", platform); //当前第三方平台
                startActivity(intent);
            }

            @Override
            public void onFail(int code, String msg) {
                next.setEnabled(true);
                // A code of -1 fails without a message; any other code shows the returned message
                // as a toast.
                if (code != -1) {
                    ToastUtils.INSTANCE.showSingleToast(msg);
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context baseContext) {
        // Wraps the base context with OALanguageUtils before the activity is set up, so the
        // resources this screen loads come from that wrapped context.
        super.attachBaseContext(OALanguageUtils.attachBaseContext(baseContext));
    }

    public int convertDp2Px(float dp) {
        // Converts dp to pixels with the application's display metrics and truncates the result;
        // for example, 10 dp at density 3.0 gives 30.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getApplication().getResources().getDisplayMetrics());
    }

    private void setCursorStyle() {
        try {
            // Sets the cursor drawable by reflection on TextView's private cursor field. If the
            // field is missing or inaccessible, the exception is swallowed and the default cursor
            // stays.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mobileInputBox, R.drawable.edit_text_cursor_color);
        } catch (Exception ignored) {
        }
    }
}
