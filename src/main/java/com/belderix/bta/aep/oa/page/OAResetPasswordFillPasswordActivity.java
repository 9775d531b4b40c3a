/*
 * Collects the new password after a reset code and submits it through MXIlopHelper.resetPwdLogin,
 * along with the country code, phone, SMS code, register type and entrance from the launching
 * Intent. Input is run through AppUtils.stringFilter3, next is enabled only for 6 to 18
 * characters, and the click also checks CommonUtil.isPassWord. The progress shown on submit is
 * cleared when oaMessageEvent receives FISH_LOGIN_ACT. Success shows a toast and closes the page;
 * failure shows the message text and keeps the page open for another try.
 */
package com.belderix.bta.aep.oa.page;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.ILog;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.AppUtils;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.CommonUtil;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 重置密码输入密码页面
 *
 **/
public class OAResetPasswordFillPasswordActivity extends BaseActivity {

    protected EditText passwordEdit;
    protected Button next;
    /**
     * Starts false to match the masked field; the eye handler flips it and hands the new value to
     * setPassword.
     */
    private boolean isShowPassword = false;
    private String entrance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set and forwarded unchanged as the fourth argument of
        // resetPwdLogin.
        entrance = getIntent().getStringExtra("entrance");
        setContentView(R.layout.ali_sdk_openaccount_reset_password_fill_password2);
        SoftHideKeyBoardUtil.assistActivity(this);
        findViewById(R.id.imageview_account_back).setOnClickListener(v -> {
            finish();
        });
        passwordEdit = findViewById(R.id.password_input_box);
        // setImportantForAutofill exists only from API 26, hence the guard; NO excludes the field
        // from autofill.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordEdit.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }
        findViewById(R.id.open_eye).setOnClickListener(v -> {
            isShowPassword = !isShowPassword;
            setPassword(isShowPassword);
            if (isShowPassword) {
                ((ImageView)v).setImageResource(R.drawable.icon_show_password);
            } else {
                ((ImageView)v).setImageResource(R.drawable.icon_hide_password);
            }
        });
        // Captured by the next button's lambda; a missing string extra yields null, and
        // registerType defaults to 0.
        String mobileLocationCode = getIntent().getStringExtra("mobileLocationCode");
        String phone = getIntent().getStringExtra("phone");
        String smsCode = getIntent().getStringExtra("smsCode");
        int registerType = getIntent().getIntExtra("registerType",0);
        next = findViewById(R.id.next);
        next.setOnClickListener(v -> {
            CommonUtil.INSTANCE.hideSoftInput(OAResetPasswordFillPasswordActivity.this);
            // A failing password shows the rule toast and returns before showProgress, so no
            // request is made.
            if (!CommonUtil.INSTANCE.isPassWord(passwordEdit.getText().toString())) {
                ToastUtils.INSTANCE.showSingleToast(getString(R.string.page_account_password_rule));
                return;
            }
            showProgress();
            // The result is not read here; progress is cleared in oaMessageEvent on a
            // FISH_LOGIN_ACT message.
            MXIlopHelper.INSTANCE.resetPwdLogin(phone,smsCode,passwordEdit.getText().toString(),entrance,mobileLocationCode,registerType);
        });
        // Requests the keyboard 100 ms after posting, after onCreate has returned.
        passwordEdit.postDelayed(() -> KeyboardUtil.showInput(passwordEdit, OAResetPasswordFillPasswordActivity.this),100);

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A changed filter result replaces the whole text, which fires this watcher again
                // with the filtered string; the cursor is then moved to its end.
                String filterStr = AppUtils.stringFilter3(s.toString());
                if (!s.toString().equals(filterStr)) {
                    passwordEdit.setText(filterStr);
                    passwordEdit.setSelection(filterStr.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Inclusive range after filtering: an empty field or 5 characters disables next, 6
                // or 18 enable it, and 19 disables it.
                if (s.length() >= 6 && s.length() <= 18) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }
            }
        });
    }
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage message){
        // Delivered on the main thread; other message types are ignored, and both outcomes dismiss
        // the progress.
        if(message.type.equals("FISH_LOGIN_ACT")){
            disProgress();
            if(message.success){
                ILog.d(TAG, "oaMessageEvent_FISH_LOGIN_ACT");
                Toast.makeText(this, R.string.account_change_password_success, Toast.LENGTH_SHORT).show();
                finish();
            }else{
                // On failure the page stays open with the returned message text, so the user can
                // edit the password and submit again.
                Toast.makeText(this, message.message, Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Hides the keyboard tied to passwordEdit before super.onDestroy.
        KeyboardUtil.hideInput(this, passwordEdit);
        super.onDestroy();
    }


    /**
     * Switches between plain (HideReturnsTransformationMethod) and masked
     * (PasswordTransformationMethod) display, then puts the cursor back at the end of the text.
     */
    public void setPassword(boolean isShowPasswordView) {
        if (isShowPasswordView) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEdit.setSelection(passwordEdit.getText().length());
    }

}
