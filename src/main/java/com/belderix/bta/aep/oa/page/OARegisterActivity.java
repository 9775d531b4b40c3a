/*
 * Lets the user enter a phone number or an email address, requests a verification code for it and
 * opens OASetCodeActivity to continue sign-up. The screen starts in phone mode; the type toggle
 * swaps modes through setPhoneType and setEmailType, each clearing the input, while a TextWatcher
 * enables the next button only for acceptable input. The dial code comes from the "phoneCode"
 * preference written by the country selector, and a returned "countryCode" result can replace it.
 * Back, login and reset-password links leave the screen, and an OAEventMessage of type
 * "FISH_LOGIN_ACT" with success set also closes it.
 */
package com.belderix.bta.aep.oa.page;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.openaccount.ui.widget.NetworkCheckOnClickListener;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.PageAccountUtils;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.event.OAEventMessage;

import java.lang.reflect.Field;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OARegisterActivity extends BaseActivity {
    private static final String REGISTER_TYPE_MAIL = "mail";
    private static final String REGISTER_TYPE_PHONE = "phone";
    private static final String TAG = "OARegisterActivity";
    private String mLocationCode;
    protected EditText mobileInputBox;
    protected Button next;
    private TextView selectCountryNumTV;
    private SharedPreferences sp;
    private TextView titleRegister;
    private TextView tvChangeRegisterType;
    /**
     * Holds one of the two type constants; it drives the toggle, the text watcher and which scene
     * sendCode receives.
     */
    private String register_type = REGISTER_TYPE_PHONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_register2);
        initAppBar();
        SoftHideKeyBoardUtil.assistActivity(this);
        this.sp = getSharedPreferences("ilop_sp", MODE_PRIVATE);
        this.mobileInputBox = findViewById(R.id.mobile_input_box);
        // Order matters: useCustomAttrs needs mobileInputBox found just above, and setPhoneType
        // needs the two views looked up right after this call.
        useCustomAttrs();
        this.tvChangeRegisterType = findViewById(R.id.tv_register_type);
        this.titleRegister = findViewById(R.id.tv_register);
        // The text watcher is attached later in onCreate, so clearing the input here does not
        // change the next button.
        setPhoneType();
        this.selectCountryNumTV = findViewById(R.id.ivAccount);
        String mobile = getIntent().getStringExtra("mobile");
        if (!TextUtils.isEmpty(mobile)) {
            this.mobileInputBox.setText(mobile);
        }
        // Falls back to "86" when no dial code has been stored in "ilop_sp".
        this.mLocationCode = this.sp.getString("phoneCode", "86");
        this.selectCountryNumTV.setText("+" + this.mLocationCode);
        findViewById(R.id.imageview_account_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OARegisterActivity.this.finish();
            }
        });
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OARegisterActivity.this.finish();
            }
        });
        findViewById(R.id.reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OARegisterActivity.this.forgetPassword(view);
            }
        });
        findViewById(R.id.tv_register_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the mode and clears whatever was typed.
                if (OARegisterActivity.REGISTER_TYPE_MAIL.equals(register_type)) {
                    setPhoneType();
                } else if (OARegisterActivity.REGISTER_TYPE_PHONE.equals(register_type)) {
                    setEmailType();
                }
            }
        });
        this.mobileInputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (register_type.equals(OARegisterActivity.REGISTER_TYPE_PHONE)) {
                    // More than one non-space character is enough in phone mode: "5" keeps next
                    // disabled, "55" enables it.
                    if (charSequence.toString().trim().length() > 1) {
                        next.setEnabled(true);
                    } else {
                        next.setEnabled(false);
                    }
                } else if (charSequence.toString().trim().length() > 1) {
                    // Email mode also needs PageAccountUtils.isEmailSimpleWay to accept the
                    // trimmed text.
                    next.setEnabled(PageAccountUtils.isEmailSimpleWay(charSequence.toString().trim()));
                } else {
                    next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        // Shows the soft keyboard on the input box after a 100 ms delay.
        this.mobileInputBox.postDelayed(() -> KeyboardUtil.showInput(mobileInputBox, this),

                100);
    }

    /**
     * Passes the dial code only when it is non-empty and the typed text every time, then finishes
     * this screen.
     */
    public void forgetPassword(View view) {
        Intent intent = new Intent(this, OAResetPasswordActivity.class);
        if (!TextUtils.isEmpty(this.mLocationCode)) {
            intent.putExtra("mobileLocationCode", this.mLocationCode);
        }
        intent.putExtra("mobile", this.mobileInputBox.getText().toString());
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage event) {
        // Closes only when the type matches and success is true; any other event is ignored.
        if (event.type.equals("FISH_LOGIN_ACT") && event.success) {
            ILog.d(TAG, "oaMessageEvent_FISH_LOGIN_ACT");
            finish();
        }
    }

    private void useCustomAttrs() {
        this.next = findViewById(R.id.next);
        // afterCheck runs after the listener's network check; email mode sends scene 1 and phone
        // mode scene 0.
        this.next.setOnClickListener(new NetworkCheckOnClickListener() {
            @Override
            public void afterCheck(View view) {
                if (OARegisterActivity.REGISTER_TYPE_MAIL.equals(register_type)) {
                    sendCode(1);
                } else if (OARegisterActivity.REGISTER_TYPE_PHONE.equals(register_type)) {
                    sendCode(0);
                }
            }
        });
        this.mobileInputBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The clear button is shown on gaining focus only if text is present, and hidden
                // whenever focus is lost.
                if (hasFocus) {
                    if (mobileInputBox.getText().toString().length() > 0) {
                        findViewById(R.id.clear).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.clear).setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.clear).setOnClickListener(view -> mobileInputBox.setText(""));
        setCursorStyle();
    }

    /**
     * Shows progress, requests a code for the trimmed input with the current dial code, and hides
     * progress on either outcome.
     */
    private void sendCode(int scene) {
        showProgress();
        MXIlopHelper.INSTANCE.sendSMSCode(1, this.mobileInputBox.getText().toString().trim(), this.mLocationCode, scene, new ApiDataCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                disProgress();
                KeyboardUtil.hideInput(OARegisterActivity.this, mobileInputBox);
                Intent intent = new Intent(OARegisterActivity.this, OASetCodeActivity.class);
                intent.putExtra("mobileLocationCode", mLocationCode);
                // The next screen gets a fixed "scene" of 1 plus the phone-or-email value under
                // "registerType".
                intent.putExtra("scene", 1);
                intent.putExtra("mobile", mobileInputBox.getText().toString().trim());
                intent.putExtra("registerType", scene);
                startActivity(intent);
            }

            @Override
            public void onFail(int code, String msg) {
                disProgress();
                // A code of -1 fails without a message; any other failure shows msg as a toast.
                if (code != -1) {
                    ToastUtils.INSTANCE.showSingleToast(msg);
                }
            }
        });
    }

    private void setCursorStyle() {
        try {
            // Sets TextView's private cursor-drawable field by reflection; any exception is
            // swallowed and the default cursor stays.
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(this.mobileInputBox, R.drawable.edit_text_cursor_color);
        } catch (Exception unused) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-empty "countryCode" result replaces the current dial code and its label.
        if (data != null && data.getStringExtra("countryCode") != null && !"".equals(data.getStringExtra("countryCode"))) {
            this.mLocationCode = data.getStringExtra("countryCode");
            this.selectCountryNumTV.setText("+" + this.mLocationCode);
        }
    }

    /**
     * Phone mode limits typing to the characters in the account_input_phone_digits string.
     */
    private void setPhoneType() {
        this.register_type = REGISTER_TYPE_PHONE;
        this.tvChangeRegisterType.setText(getString(R.string.register_email));
        this.titleRegister.setText(R.string.register_mobile);
        this.mobileInputBox.setText("");
        this.mobileInputBox.setHint(R.string.account_name_hint);
        this.mobileInputBox.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.account_input_phone_digits)));
    }

    /**
     * Email mode replaces the input type; setPhoneType installs the digits key listener again when
     * switching back.
     */
    private void setEmailType() {
        this.register_type = REGISTER_TYPE_MAIL;
        this.tvChangeRegisterType.setText(getString(R.string.register_mobile));
        this.titleRegister.setText(R.string.register_email);
        this.mobileInputBox.setText("");
        this.mobileInputBox.setHint(R.string.ali_sdk_openaccount_text_mail);
        this.mobileInputBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
