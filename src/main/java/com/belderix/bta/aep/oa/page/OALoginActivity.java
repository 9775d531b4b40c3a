/*
 * Login screen for phone or email plus password, and for QQ or Wechat sign-in through ShareSDK.
 * onClick requires the agreement checkbox for password and third-party login, stores the chosen
 * action in mMethodType and runs it through permissionGranted. Login requests go to MXIlopHelper,
 * and results come back as OAEventMessage on the main thread. A success routes onward and closes
 * the screen; a failure clears IoT credentials and shows a toast. FISH_LOGIN_THIRD_REGISTER opens
 * OAAuthLogin with the openId and platform saved by authLogin. On creation the screen also unbinds
 * the mobile channel account and stores the push registration ID.
 */
package com.belderix.bta.aep.oa.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.sdk.android.openaccount.util.NetworkUtils;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileRequestListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.mob.pushsdk.MobPush;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.aep.util.KeyboardUtil;
import com.belderix.bta.aep.util.PageAccountUtils;
import com.belderix.bta.aep.util.SoftHideKeyBoardUtil;
import com.belderix.bta.base.BaseApplication;
import com.belderix.bta.event.OAEventMessage;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.FixMemLeak;
import com.belderix.bta.utils.GuideUtil;
import com.belderix.bta.utils.upgrade.UpgradeHelper;

import java.lang.reflect.Field;
import java.util.HashMap;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OALoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView regionTv;
    private EditText loginIdEdit;
    private TextView tvChangeLoginType;
    private TextView loginType;
    private EditText passwordEdit;
    private Button next;
    private CheckBox agree_protocol_policy_cb;

    /**
     * Request code that onRequestPermissionsResult must see before it runs the pending action.
     */
    private static final int RESULT_PERMISSION = 10000;

    /**
     * 登录类型
     **/
    private static final String LOGIN_TYPE_PHONE = "phone";
    private static final String LOGIN_TYPE_MAIL = "mail";

    /**
     * 默认登录类型——手机号登录
     **/
    private String login_type = LOGIN_TYPE_PHONE;
    /**
     * Country code chosen in the selector screen. It stays empty until onActivityResult receives a
     * non-empty countryCode, so login sends an empty code by default.
     */
    private String phoneCode = "";
    /**
     * ShareSDK platform name set just before a LOGIN_AUTH action and read by permissionGranted.
     */
    private String authPlatform;
    /**
     * Pending action (LOGIN, LOGIN_AUTH, REGISTER or FORGET_PASSWORD) that permissionGranted
     * dispatches on.
     */
    private int mMethodType;

    private static final int LOGIN = 1;
    private static final int LOGIN_AUTH = 2;
    private static final int REGISTER = 3;
    private static final int FORGET_PASSWORD = 4;

    private boolean isShowPassword;
    /**
     * Set by authLogin and forwarded to OAAuthLogin when the server reports that this third-party
     * account still has to be registered.
     */
    private String openId; //回调参数
    private int intPlatform; // 回调参数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_login2);
        initAppBar();

        BaseApplication.clearActivity(OALoginActivity.class.getSimpleName());
        SoftHideKeyBoardUtil.assistActivity(this);
        regionTv = findViewById(R.id.ivAccount);
        loginIdEdit = findViewById(R.id.login_id_edt);
        passwordEdit = findViewById(R.id.password);
        agree_protocol_policy_cb = findViewById(R.id.agree_protocol_policy_cb);
        tvChangeLoginType = findViewById(R.id.tv_login_type);
        loginType = findViewById(R.id.tv_login);

        next = findViewById(R.id.next);
        next.setOnClickListener(this);
        findViewById(R.id.reset_password).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        tvChangeLoginType.setOnClickListener(this);
        // Starts in phone mode, which clears both fields, so the check below sees an empty id and
        // takes the else branch that focuses the keyboard on the id field.
        setPhoneType();

        String code = CountryUtils.selectCountryCode(this);
        if (!TextUtils.isEmpty(code)) {
            regionTv.setText("+" + code);
        }
        String loginId = loginIdEdit.getText().toString();
        if (!TextUtils.isEmpty(loginId) && isNumeric(loginId)) {
            passwordEdit.requestFocus();
        } else {
            loginIdEdit.setText("");
            loginIdEdit.postDelayed(() -> KeyboardUtil.showInput(loginIdEdit, OALoginActivity.this), 100);

        }

        // The watchers are added after the fields are cleared, so the setup itself does not run
        // the button-enable logic.
        loginIdEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);

        //获取推送客户端ID
        new Thread(() -> {
            // The lookup runs off the main thread; a non-empty registration ID is saved under
            // KEY_MX_CLIENT_ID, and an empty one is ignored.
            MobPush.getRegistrationId((String s) -> {
                Log.d(TAG, "registerId-->" + s);
                if (!TextUtils.isEmpty(s)) {
                    UpgradeHelper.putString("KEY_MX_CLIENT_ID", s);
                }
            });
        }).start();

        // Unbinds any account from the mobile channel every time the login screen is created; the
        // result is only logged.
        unbindAccount();
        updateOriginalOAView();
    }

    private void unbindAccount() {
        MobileChannel.getInstance().unBindAccount(new IMobileRequestListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "ali unBindAccount onSuccess");
            }

            @Override
            public void onFailure(AError aError) {
                Log.d(TAG, "ali unBindAccount onFailure" + aError.getCode() + "," + aError.getMsg());
            }
        });
    }

    /**
     * 登陆结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void oaMessageEvent(OAEventMessage messageEvent) {
        if (messageEvent.type.equals("FISH_LOGIN_ACT")) {//登录结果
            if (messageEvent.success) {
                // Login succeeded: the progress is hidden, GuideUtil routes onward, and this
                // screen closes.
                disProgress();
                // 登录成功
                //判断是否是第一次引导登录
                GuideUtil.routerToHomeFinnally(this);
                finish();
            } else {
                //清除 IoT 凭证
                IoTCredentialManageImpl.getInstance(AApplication.getInstance()).clearIoTTokenInfo();
                disProgress();
                // Code 10401 gets a fixed localized message; any other failure shows the message
                // carried in the event.
                if (10401 == messageEvent.code) {
                    Toast.makeText(this, getString(R.string.account_login_date_failed), Toast.LENGTH_LONG).show();
                } else {
                    ToastUtils.INSTANCE.showSingleToast(messageEvent.message);
                }
            }
        } else if ("FISH_LOGIN_THIRD_REGISTER".equals(messageEvent.type)) {
            // The third-party account is not yet linked, so the openId and platform stored by
            // authLogin are handed to OAAuthLogin for phone-number binding.
            Intent intent = new Intent(this, OAAuthLogin.class);
            intent.putExtra("openId", openId);
            intent.putExtra("platform", intPlatform);
            startActivity(intent);
        }
    }

    private void updateOriginalOAView() {
        findViewById(R.id.open_eye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPassword = !isShowPassword;
                setPassword(isShowPassword);
                if (isShowPassword) {
                    ((ImageView) v).setImageResource(R.drawable.icon_show_password);
                } else {
                    ((ImageView) v).setImageResource(R.drawable.icon_hide_password);
                }
            }
        });

        // For the manufacturer checked here on Android 8.1 and later, the field is reset to plain
        // text input with a password transformation, so the characters stay masked.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) { // 华为设备 Android 8.1 及以上
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        findViewById(R.id.ivOtherLoginQQ).setOnClickListener(this);
        findViewById(R.id.ivOtherLoginWechart).setOnClickListener(this);
        findViewById(R.id.tvServiceProtocol).setOnClickListener(this);
        findViewById(R.id.tvPrivacyPolicy).setOnClickListener(this);
    }


    /**
     * Replaces the cursor drawable through TextView's private cursor field; any reflection failure
     * is printed and the default cursor stays.
     */
    private void setEditCursor(EditText et) {
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(et, R.drawable.input_code_et_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both fields; after any edit it re-evaluates the next button from both current
     * texts.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String psd = passwordEdit.getText().toString();
            String userId = loginIdEdit.getText().toString();
            if (login_type.equals(LOGIN_TYPE_PHONE)) {
                // Phone mode: any non-empty id with a password of 6 or more characters enables
                // login. For example, id 1 with 123456 enables it, but 12345 does not.
                if (userId.length() > 0 && psd.length() >= 6) {
                    next.setEnabled(true);
                } else {
                    next.setEnabled(false);
                }
            } else {
                if (userId.length() > 0 && psd.length() >= 6) {
                    // Email mode applies the same length rules and adds a format check from
                    // PageAccountUtils.
                    next.setEnabled(PageAccountUtils.isEmailSimpleWay(userId));
                } else {
                    next.setEnabled(false);
                }
            }
        }
    };

    /**
     * Walks the string from the end and returns true only if every char is 0 to 9 (codes 48 to
     * 57). An empty string also returns true, so the caller checks emptiness first.
     */
    private boolean isNumeric(String s) {
        for (int i = s.length(); --i >= 0; ) {
            int chr = s.charAt(i);
            if (chr < 48 || chr > 57)
                return false;
        }
        return true;
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The network check applies only to the next button. The agreement checkbox gates password
     * login and both third-party buttons, while register and reset skip it.
     */
    @Override
    public void onClick(View v) {
        if (R.id.next == v.getId()) {
            if (!NetworkUtils.isNetworkAvaiable(v.getContext())) {
                com.alibaba.sdk.android.openaccount.ui.util.ToastUtils.toastNetworkError(v.getContext());
                return;
            }
            if (this.agree_protocol_policy_cb.isChecked()) {
                queryPermission(LOGIN);
            } else {
                Toast.makeText(this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.tv_login_type) {
            // Toggles between the two modes, and each switch clears both fields.
            loginIdEdit.requestFocus();
            if (login_type.equals(LOGIN_TYPE_MAIL)) {
                setPhoneType();
            } else if (login_type.equals(LOGIN_TYPE_PHONE)) {
                setMailType();
            }
        } else if (R.id.ivOtherLoginQQ == v.getId()) {
            if (this.agree_protocol_policy_cb.isChecked()) {
                authPlatform = QQ.NAME;
                queryPermission(LOGIN_AUTH);
            } else {
                Toast.makeText(this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
            }
        } else if (R.id.ivOtherLoginWechart == v.getId()) {
            if (this.agree_protocol_policy_cb.isChecked()) {
                authPlatform = Wechat.NAME;
                queryPermission(LOGIN_AUTH);
            } else {
                Toast.makeText(this, R.string.agree_sp_msg, Toast.LENGTH_LONG).show();
            }
        } else if (R.id.register == v.getId()) {
            queryPermission(REGISTER);
        } else if (R.id.reset_password == v.getId()) {
            queryPermission(FORGET_PASSWORD);
        } else if (R.id.tvPrivacyPolicy == v.getId()) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.page_account_privacy_policy));
            bundle.putInt("INTENT_URL_TYPE", 1);
            Router.getInstance().toUrl(OALoginActivity.this, "https://com.belderix.bta/page/me/about/protocol", bundle);
        } else if (R.id.tvServiceProtocol == v.getId()) {
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.page_account_service_agreement));
            bundle.putInt("INTENT_URL_TYPE", 2);
            Router.getInstance().toUrl(OALoginActivity.this, "https://com.belderix.bta/page/me/about/protocol", bundle);
        } else if (R.id.ivAccount == v.getId()) {
            // The selector returns a countryCode extra, which onActivityResult handles without
            // checking request code 1000.
            Intent intent = new Intent(this, OAMobileCountrySelectorActivity.class);
            intent.putExtra("entrance", "login");
            startActivityForResult(intent, 1000);
        }
    }

    /**
     * 第三方授权
     */
    private void authorize(String platform) {
        // Returns without doing anything if ShareSDK has no platform of that name.
        final Platform plat = ShareSDK.getPlatform(platform);
        if (plat == null) {
            return;
        }
        // Reuses a still-valid authorization that has a stored user id, so the platform UI is
        // skipped.
        if (plat.isAuthValid()) {
            String userId = plat.getDb().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                //已经授权则直接登录
                authLogin(platform, userId);
                return;
            }
        }
        plat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                //授权成功
                if (action == Platform.ACTION_USER_INFOR) {
                    // 获取用户相关信息。
                    PlatformDb db = platform.getDb();
                    // Reached only for the user-info action; other action codes do nothing.
                    authLogin(platform.getName(), db.getUserId());
                }
            }

            // On error or cancel, the stored authorization is removed so the next attempt starts
            // fresh.
            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                //授权失败
                plat.removeAccount(true);
            }

            @Override
            public void onCancel(Platform platform, int action) {
                plat.removeAccount(true);
            }
        });
        // Starts the platform's user-info request; the result arrives in the listener above.
        plat.showUser(null);
    }

    private void authLogin(String platform, String openId) {
        // Maps the ShareSDK name to the numeric platform (1 or 2); any other name leaves
        // intPlatform at its previous value.
        if (Wechat.NAME.equals(platform)) {
            intPlatform = 1;
        } else if (QQ.NAME.equals(platform)) {
            intPlatform = 2;
        }
        this.openId = openId;
        MXIlopHelper.INSTANCE.authLogin(intPlatform, this.openId);
    }

    /**
     * 设置手机号登录模式
     */
    private void setPhoneType() {
        login_type = LOGIN_TYPE_PHONE;
        loginIdEdit.setText("");
        // Phone mode limits key input to the character set in the account_input_phone_digits
        // string.
        loginIdEdit.setKeyListener(DigitsKeyListener.getInstance(getString(R.string.account_input_phone_digits)));
        passwordEdit.setText("");
        tvChangeLoginType.setText(R.string.account_login_style_mail);
        loginType.setText(R.string.account_login_style_phone);
        loginIdEdit.setHint(R.string.account_name_hint);
    }

    /**
     * 设置邮箱登录模式
     */
    private void setMailType() {
        login_type = LOGIN_TYPE_MAIL;
        loginIdEdit.setText("");
        // Setting an email input type replaces the digits key listener that phone mode installed.
        loginIdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordEdit.setText("");
        tvChangeLoginType.setText(R.string.account_login_style_phone);
        loginType.setText(R.string.account_login_style_mail);
        loginIdEdit.setHint(R.string.ali_sdk_openaccount_text_mail);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs the pending action only for this request code, and only when the first permission
        // is external-storage write and it was granted.
        if (requestCode == RESULT_PERMISSION && Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permissions[0]) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        }
    }


    private void queryPermission(int method) {
        mMethodType = method;
        // Runs the action right away; mMethodType also lets onRequestPermissionsResult run it
        // again later.
        permissionGranted();
    }

    private void permissionGranted() {
        switch (mMethodType) {
            case LOGIN:
                String password = passwordEdit.getText().toString();
                String loginIdStr = loginIdEdit.getText().toString();
                // The progress indicator stays visible until a FISH_LOGIN_ACT event calls
                // disProgress.
                showProgress();
                if (LOGIN_TYPE_PHONE.equals(login_type)) {
                    // The last argument selects the account kind, 0 for phone and 1 for email.
                    // phoneCode is sent as it is, which is empty unless a country was picked.
                    MXIlopHelper.INSTANCE.login(loginIdStr, password, phoneCode, 0);
                } else if (LOGIN_TYPE_MAIL.equals(login_type)) {
                    MXIlopHelper.INSTANCE.login(loginIdStr, password, phoneCode, 1);
                }
                break;
            case LOGIN_AUTH:
                authorize(authPlatform);
                break;
            case REGISTER:
                startActivity(new Intent(this, OARegisterActivity.class));
                break;
            case FORGET_PASSWORD:
                Intent intent = new Intent(this, OAResetPasswordActivity.class);
                // Prefills the reset screen with whatever id is typed, phone or email, under the
                // mobile extra.
                if (!TextUtils.isEmpty(loginIdEdit.getText())) {
                    intent.putExtra("mobile", loginIdEdit.getText().toString());
                }
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores any result without a non-empty countryCode, whatever its request or result code.
        if (data != null && data.getStringExtra("countryCode") != null &&
                !"".equals(data.getStringExtra("countryCode"))) {
            phoneCode = data.getStringExtra("countryCode");
            regionTv.setText("+" + phoneCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process instead of returning to a previous screen.
        BaseApplication.killProcess();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard before super.onDestroy, while the field is still attached.
        KeyboardUtil.hideInput(this, loginIdEdit);
        FixMemLeak.fixHuaweiLeak(this);

        super.onDestroy();
    }

    /**
     * 隐藏和显示密码
     */
    public void setPassword(boolean isShowPasswordView) {
        if (isShowPasswordView) {
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            passwordEdit.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        // Keeps the cursor at the end of the text after the transformation changes.
        passwordEdit.setSelection(passwordEdit.getText().length());
    }
}
