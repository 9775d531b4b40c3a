/*
 * First step of resetting or changing a password. It takes a phone number and its country code,
 * requests an SMS code through MXIlopHelper.sendSMSCode, and on success opens OASetCodeActivity
 * with the number and context. The entrance extra chooses the mode: "app" shows the
 * change-password title with the number locked, and any other value shows the reset title and
 * opens the keyboard. The country code comes from the Intent or else from CountryUtils, and a
 * returned countryCode in onActivityResult can replace it. Every finish posts a FISH_EMAIL_ACT
 * message unless a successful FISH_LOGIN_ACT has first cleared isBack.
 */
package com.belderix.bta.aep.oa.page;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.oa.OALanguageUtils;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.CountryUtils;

import java.lang.reflect.Field;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 重置密码
 *
 **/
public class OAResetPasswordActivity extends BaseActivity {

    protected EditText mobileInputEdit;
    /**
     * Passed unchanged to OASetCodeActivity in sendCode; the value "app" selects the
     * change-password mode in onCreate.
     */
    private String entrance;

    /**
     * Sent with the SMS request and forwarded in the next Intent; it is filled from the Intent,
     * then from CountryUtils, and can be replaced in onActivityResult.
     */
    private String mobileLocationCode; //手机号所在国家对应的地区码
    protected Button next;
    /**
     * Shows the code with a "+" prefix; if CountryUtils returns an empty code, the layout's own
     * text is left in place.
     */
    private TextView selectCountryNumTV; //显示的国际区号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAppBar();

        SoftHideKeyBoardUtil.assistActivity(this);
        setContentView(R.layout.ali_sdk_openaccount_reset_password2_phone);
        this.mobileInputEdit = findViewById(R.id.mobile_input_box);
        this.selectCountryNumTV = findViewById(R.id.ivAccount);
        next = findViewById(R.id.next);
        // The label starts from CountryUtils.selectCountryCode and not from the mobileLocationCode
        // extra, so the two can differ until a country result arrives.
        String selectCountryNumTVStr = CountryUtils.selectCountryCode(this);
        if (!TextUtils.isEmpty(selectCountryNumTVStr)) {
            this.selectCountryNumTV.setText("+" + selectCountryNumTVStr);
        }

        String mobileStr = getIntent().getStringExtra("mobile");
        mobileLocationCode = getIntent().getStringExtra("mobileLocationCode");
        entrance = getIntent().getStringExtra("entrance");
        TextView title = findViewById(R.id.tv_reset_password_phone);
        // In "app" mode the number cannot be edited and no keyboard is requested; the login,
        // middle and register views are hidden.
        if ("app".equals(entrance)) {
            findViewById(R.id.login).setVisibility(View.GONE);
            findViewById(R.id.middleLin).setVisibility(View.GONE);
            findViewById(R.id.tv_register).setVisibility(View.GONE);
            if (null != title) {
                title.setText(R.string.account_change_password);
            }
            mobileInputEdit.setEnabled(false);
        } else {
            // The same three views are hidden here only when the title view exists; without it
            // they keep their layout visibility.
            if (null != title) {
                findViewById(R.id.login).setVisibility(View.GONE);
                findViewById(R.id.middleLin).setVisibility(View.GONE);
                findViewById(R.id.tv_register).setVisibility(View.GONE);
                title.setText(R.string.account_reset_pwd);
            }
            // Requests the keyboard 100 ms after posting, once onCreate has returned.
            mobileInputEdit.postDelayed(() -> KeyboardUtil.showInput(mobileInputEdit, OAResetPasswordActivity.this),100);
        }
        mobileInputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button needs at least 6 characters after trimming: "  12345" (5 after trim)
                // keeps it disabled, and spaces alone count as empty.
                if (s.toString().trim().length() > 0) {
                    if (s.toString().trim().length() >= 6) {
                        next.setEnabled(true);
                    } else {
                        next.setEnabled(false);
                    }
                } else {
                    next.setEnabled(false);
                }
            }
        });
        // setText fires the watcher attached above, which already enables next for six or more
        // characters, so the watcher has to be added before this line; an 11-character number also
        // enables next directly.
        if (!TextUtils.isEmpty(mobileStr)) {
            mobileInputEdit.setText(mobileStr.trim());
            if (mobileStr.trim().length() == 11) {
                next.setEnabled(true);
            }
        }

        // 若异常情况下国家代码为空，则设为默认
        if (TextUtils.isEmpty(mobileLocationCode)){
            // Runs after the extra is read, so an Intent without a code falls back to the same
            // value the label shows.
            mobileLocationCode = CountryUtils.selectCountryCode(OAResetPasswordActivity.this);
        }

        // Phone input rules are applied here, followed by the cursor drawable.
        setPhoneType();
        setCursorStyle();
        findViewById(R.id.imageview_account_back).setOnClickListener(v ->
                {
                    finish();
                }
        );

        // The click arrives in afterCheck of NetworkCheckOnClickListener; an empty field returns
        // without a request, and sendCode is always passed 0 as the account type.
        next.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View v) {
                if (TextUtils.isEmpty(mobileInputEdit.getText().toString())) {
                    return;
                }
                sendCode(0);
            }
        });

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens registration and closes this page; since isBack is still true, the finish
                // override posts FISH_EMAIL_ACT here too.
                startActivity(new Intent(OAResetPasswordActivity.this,OARegisterActivity.class));
                finish();
            }
        });
    }

    /**
     * Only the type is set; success and message keep their field defaults.
     */
    private void sendFishEmailActMessage(){
        OAEventMessage oaEventMessage=new OAEventMessage();
        oaEventMessage.type="FISH_EMAIL_ACT";
        EventBus.getDefault().post(oaEventMessage);
    }


    /**
     * Both callbacks call disProgress. On success the keyboard is hidden and OASetCodeActivity
     * starts with scene 0 and registerType equal to accountType, while this page stays open. On
     * failure a code of -1 is dropped silently and any other code shows msg.
     */
    private void sendCode(int accountType) {
        showProgress();
        MXIlopHelper.INSTANCE.sendSMSCode(0, mobileInputEdit.getText().toString(), mobileLocationCode, accountType, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                disProgress();
                KeyboardUtil.hideInput(OAResetPasswordActivity.this, mobileInputEdit);
                Intent intent = new Intent(OAResetPasswordActivity.this, OASetCodeActivity.class);
                intent.putExtra("mobileLocationCode", mobileLocationCode);
                intent.putExtra("scene", 0);
                intent.putExtra("entrance", entrance);
                intent.putExtra("mobile", mobileInputEdit.getText().toString());
                intent.putExtra("registerType", accountType);
                startActivity(intent);
            }
            @Override
            public void onFail(int code, String msg) {
                disProgress();
                if(code != -1){
                    ToastUtils.INSTANCE.showSingleToast(msg);
                }
            }
        });
    }

    /**
     * True by default, so back, login, register and the request-1 result path all post
     * FISH_EMAIL_ACT when finishing; only oaMessageEvent sets it false.
     */
    private boolean isBack=true;
    @Override
    public void finish() {
        if(isBack)sendFishEmailActMessage();
        super.finish();
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage message){
        // Only a successful FISH_LOGIN_ACT closes this page; isBack is cleared first so that
        // finish does not post FISH_EMAIL_ACT.
        if(message.type.equals("FISH_LOGIN_ACT")&&message.success){
            ILog.d(TAG, "oaMessageEvent_FISH_LOGIN_ACT");
            isBack=false;
            finish();
        }
    }



    private void setPhoneType() {
        // DigitsKeyListener limits typed characters to those listed in the
        // account_input_phone_digits string.
        mobileInputEdit.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.account_input_phone_digits)));
        mobileInputEdit.setHint(R.string.account_name_hint);
    }

    private void setEmailType() {
        mobileInputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mobileInputEdit.setHint(R.string.ali_sdk_openaccount_text_mail);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is swapped before super, so the activity reads its resources through the
        // context that OALanguageUtils returns.
        newBase = OALanguageUtils.attachBaseContext(newBase);
        super.attachBaseContext(newBase);
    }


    private void setCursorStyle(){
        try {
            // Sets TextView's private mCursorDrawableRes field by reflection to
            // edit_text_cursor_color; if the field is missing or cannot be set, the exception is
            // dropped and the default cursor remains.
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(mobileInputEdit, R.drawable.edit_text_cursor_color);
        } catch (Exception ignored) {
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.KITKAT)
    private void unTranparent(){
        Window window = getWindow();
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT){
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
                    | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){
                window.clearFlags(bits);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-empty countryCode in the returned data takes precedence over the request code: it
        // updates mobileLocationCode and the label, so "44" shows "+44". Otherwise request 1 with
        // RESULT_OK closes the page, and anything else goes to super.
        if (null != data && null != data.getStringExtra("countryCode") && !"".equals(data.getStringExtra("countryCode"))) {
            mobileLocationCode = data.getStringExtra("countryCode");
            selectCountryNumTV.setText("+" + data.getStringExtra("countryCode"));
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
