/*
 * Collects a phone number or email address for the account that some devices will be shared with,
 * and hands it to ShareAddUserBusiness, which reports back through onAddSuccess or onAddFail. The
 * device ids come from the launching Intent. The country code comes from shared preferences or
 * from the country selector result. Switching tabs with changeTab decides which input field is
 * visible and which one drives the submit button's enabled state. The submit action reads the
 * visible field and passes it through submit to the business object. On success the activity
 * returns RESULT_OK to its caller and closes; on failure it shows a toast and stays open.
 */
package com.belderix.bta.page.share.subuser.adduser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.link.ui.component.LinkToast;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.aep.oa.page.OAMobileCountrySelectorActivity;
import com.belderix.bta.page.share.utils.PhoneNumberVerifyUtils;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.KeybordUtil;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belderix.sdk.ilop.belderix_component.utils.ToastUtils;

/**
 * Registered as the business callback in onCreate, so the success and failure results of the share
 * request come back to this instance.
 */
public class ShareAddUserActivity extends BaseActivity implements View.OnClickListener, ShareAddUserBusiness.ShareAddUserBusinessCallback {

    /**
     * Request code that onActivityResult matches to tell the country selector's result apart from
     * any other result.
     */
    private static final int SELECT_COUNTRY_REQUEST_CODE = 0x0fa1;
    /**
     * Extra key for a string ArrayList of device ids; initIntent merges it with the single id
     * under INTENT_SHARE_IOT_ID.
     */
    public static final String INTENT_SHARE_IOT_ID_LIST = "intent_share_iot_id_list";

    public static final String INTENT_SHARE_IOT_ID = "iotId";

    /**
     * Chooses which account input is active. changeTab only sets styles and fields for
     * PHONE_ACCOUNT and EMAIL_ACCOUNT.
     */
    enum TabEnum {
        /**
         * 手机号
         */
        PHONE_ACCOUNT,
        /**
         * 邮箱
         */
        EMAIL_ACCOUNT,
        /**
         * 未知
         */
        UN_KNOWN
    }

    private View selectCountry;
    private TextView countryCode;

    private EditText etPhoneAccount;
    private EditText etEmailAccount;

    /**
     * Device ids sent with every addSubUser call, filled once in initIntent. It can end up empty
     * if neither extra is present.
     */
    private List<String> mShareIotIdList = new ArrayList<>();

    private TextView tvPhoneAccount;
    private TextView tvEmailAccount;
    private TextView tvAccountErrorHint;
    private ImageView ivInputClear;

    /**
     * Read by the submit action, the clear button and submit to pick the phone or email field. It
     * starts on phone, which matches the changeTab call in onCreate.
     */
    private TabEnum currentTab = TabEnum.PHONE_ACCOUNT;
    private PhoneNumberVerifyUtils numberVfUtils;
    /**
     * Country code without the "+" prefix, sent to both the identity lookup and the share request.
     * It is set by setCountryCode and then overwritten by the selector result.
     */
    private String mobileLocationCode;

    /**
     * Set by window layout listeners when part of the window is covered. The back handlers read
     * these flags to decide whether to close the keyboard before finishing.
     */
    private boolean isPhoneKeyboard = false;
    private boolean isEmailKeyboard = false;

    private MxUINavigationBar navigationBar;
    /**
     * Created disabled (false) in initView, then enabled or disabled by changeTab and the
     * TextWatcher; each change needs navigationBar.updateItem to show.
     */
    private MxUINavigationBar.MxUIBarButtonItem submitItem;

    private ShareAddUserBusiness business;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the business callback and the views must exist before setCountryCode
        // and changeTab, because both of these touch views and submitItem.
        super.onCreate(savedInstanceState);
        // 设置 布局文件
        setContentView(R.layout.share_add_user_activity);
        this.setAppBarColorWhite();
        this.numberVfUtils = new PhoneNumberVerifyUtils();
        this.business = new ShareAddUserBusiness();
        this.business.setCallback(this);
        initIntent();
        initView();
        setCountryCode();
        changeTab(TabEnum.PHONE_ACCOUNT);
    }

    /**
     * When both extras are present, the single id goes first and then the list is appended.
     * Duplicates are not removed.
     */
    private void initIntent() {
        Intent data = getIntent();
        String iotId = data.getStringExtra(INTENT_SHARE_IOT_ID);
        if (iotId != null) {
            mShareIotIdList.add(iotId);
        }
        List<String> shareIotIdList = data.getStringArrayListExtra(INTENT_SHARE_IOT_ID_LIST);
        if (shareIotIdList != null && shareIotIdList.size() > 0) {
            mShareIotIdList.addAll(shareIotIdList);
        }
    }

    private void initView() {
        etPhoneAccount = findViewById(R.id.share_add_user_activity_account_phone_number);
        etPhoneAccount.requestFocus();
        etEmailAccount = findViewById(R.id.share_add_user_activity_account_email);
        selectCountry = findViewById(R.id.share_add_user_select_country);
        countryCode = findViewById(R.id.share_add_user_select_country_code);
        tvPhoneAccount = findViewById(R.id.share_add_user_activity_phone_account);
        tvEmailAccount = findViewById(R.id.share_add_user_activity_email_account);
        tvAccountErrorHint = findViewById(R.id.share_add_user_activity_account_error_hint);

        ivInputClear = findViewById(R.id.ilop_share_add_user_iv_input_clear);

        tvEmailAccount.setOnClickListener(this);
        tvPhoneAccount.setOnClickListener(this);
        ivInputClear.setOnClickListener(this);
        selectCountry.setOnClickListener(this);

        // This listener measures the whole window, not the field. The covered height is the root
        // view height minus the visible frame bottom, for example 2000 − 1200 = 800, which is
        // non-zero, so a keyboard is assumed to be showing.
        etPhoneAccount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                ALog.d("Keyboard Size", "Size: " + keypadHeight);

                if (keypadHeight != 0) {
                    isPhoneKeyboard = true;
                } else {
                    isPhoneKeyboard = false;
                }

            }
        });
        // Same window measurement as the phone listener, stored in the email flag; either flag
        // being true makes the back handlers close the keyboard.
        etEmailAccount.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight != 0) {
                    isEmailKeyboard = true;
                } else {
                    isEmailKeyboard = false;
                }

            }
        });

        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setDivider(0);
        submitItem = new MxUINavigationBar.MxUIBarButtonItem(R.string.share_main_add_share_user_submit, getString(R.string.share_main_add_share_user_submit), false, new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                String account;
                if (currentTab == TabEnum.PHONE_ACCOUNT) {
                    account = etPhoneAccount.getText().toString();
                } else {
                    account = etEmailAccount.getText().toString();

                }
                // Input made only of spaces counts as empty, so "   " shows the empty-input toast
                // and nothing is sent. Other input is passed to submit untrimmed and trimmed
                // there.
                if (TextUtils.isEmpty(account.trim())) {
                    ToastUtils.INSTANCE.showToast(getString(R.string.component_input_cannot_be_empty));
                    return;
                }
                submit(account);
            }
        });
        navigationBar.addItem(submitItem);
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                // The keyboard is closed before finish so it does not stay on screen over the
                // previous page.
                if (isPhoneKeyboard || isEmailKeyboard) {
                    KeybordUtil.closeKeybord(ShareAddUserActivity.this);
                }
                finish();
            }
        });

    }

    /**
     * Falls back to 86 when the "codeSelected" preference is missing or empty. Otherwise the
     * stored code is shown with a "+" prefix, for example "44" displays as "+44".
     */
    public void setCountryCode() {
        // 读取已选择的国家号，没有则默认 86
        SharedPreferences spCache = getSharedPreferences("ilop_sp", MODE_PRIVATE);
        String code = spCache.getString("codeSelected", "");
        if (TextUtils.isEmpty(code)) {
            countryCode.setText("+86");
            mobileLocationCode = "86";
        } else {
            countryCode.setText("+" + code);
            mobileLocationCode = code;
        }
    }

    @Override
    public void onClick(View v) {
        // The checks are independent ifs on the view id, so each tap runs at most the one branch
        // whose id matches.
        if (v.getId() == R.id.share_add_user_activity_phone_account) {
            changeTab(TabEnum.PHONE_ACCOUNT);
        }

        if (v.getId() == R.id.share_add_user_activity_email_account) {
            changeTab(TabEnum.EMAIL_ACCOUNT);

        }

        if (v.getId() == R.id.share_add_user_select_country) {
            Intent intent = new Intent();
            intent.setClass(this, OAMobileCountrySelectorActivity.class);
            intent.putExtra("entrance", "share");
            // The chosen code comes back in onActivityResult under SELECT_COUNTRY_REQUEST_CODE.
            startActivityForResult(intent, SELECT_COUNTRY_REQUEST_CODE);
        }

        if (v.getId() == R.id.ilop_share_add_user_iv_input_clear) {
            if (currentTab == TabEnum.PHONE_ACCOUNT) {
                // Clearing the text fires the TextWatcher attached to that field, which disables
                // submit and hides the clear icon.
                etPhoneAccount.setText(null);
            } else {
                etEmailAccount.setText(null);
            }
        }
    }

    /**
     * 重写onKeyDown方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a keyboard is flagged, it is closed before finishing. In both branches the event is
        // still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPhoneKeyboard || isEmailKeyboard) {
                // 手机键盘显示状态
                KeybordUtil.closeKeybord(this);
                finish();
            } else {
                //直接退出
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 切换 选择 账号类组
     *
     * @param tab TabEnum
     */
    private void changeTab(TabEnum tab) {

        currentTab = tab;
        // Any earlier validation hint is hidden on each tab change; a null hint leaves the old
        // text in place but invisible.
        setTvAccountErrorHint(View.GONE, null);
        boolean isSubmitEnable = false;
        switch (tab) {
            case PHONE_ACCOUNT: {
                tvPhoneAccount.setTypeface(null, Typeface.BOLD);
                tvEmailAccount.setTypeface(null, Typeface.NORMAL);
                tvPhoneAccount.setTextColor(ContextCompat.getColor(this, R.color.theme_main_color));
                tvEmailAccount.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));
                switchAccountInputType(true);
                etPhoneAccount.requestFocus();
                // The submit state is recomputed from the field that just became visible. For
                // example, an empty email field turns submit off even when the phone field has
                // text.
                isSubmitEnable = TextUtils.isEmpty(etPhoneAccount.getText()) ? false : true;
                break;
            }
            case EMAIL_ACCOUNT: {
                tvPhoneAccount.setTypeface(null, Typeface.NORMAL);
                tvEmailAccount.setTypeface(null, Typeface.BOLD);
                tvPhoneAccount.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));
                tvEmailAccount.setTextColor(ContextCompat.getColor(this, R.color.theme_main_color));
                switchAccountInputType(false);
                etEmailAccount.requestFocus();
                isSubmitEnable = TextUtils.isEmpty(etEmailAccount.getText()) ? false : true;
                break;
            }
        }
        // The bar is refreshed only when the enabled state actually changes.
        if (submitItem.isEnable() != isSubmitEnable) {
            submitItem.setEnable(isSubmitEnable);
            navigationBar.updateItem(R.string.share_main_add_share_user_submit);
        }

    }

    private void switchAccountInputType(boolean isPhone) {
        if (isPhone) {
            selectCountry.setVisibility(View.VISIBLE);
            etPhoneAccount.setVisibility(View.VISIBLE);
            etEmailAccount.setVisibility(View.GONE);
            // The single shared TextWatcher is moved to the visible field, so typing in the hidden
            // field cannot change the submit state.
            etPhoneAccount.addTextChangedListener(textChangedListener);
            etEmailAccount.removeTextChangedListener(textChangedListener);
            // INVISIBLE rather than GONE keeps the icon's space in the layout while it is hidden.
            ivInputClear.setVisibility(TextUtils.isEmpty(etPhoneAccount.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
        } else {
            selectCountry.setVisibility(View.GONE);
            etPhoneAccount.setVisibility(View.GONE);
            etEmailAccount.setVisibility(View.VISIBLE);
            etPhoneAccount.removeTextChangedListener(textChangedListener);
            etEmailAccount.addTextChangedListener(textChangedListener);
            ivInputClear.setVisibility(TextUtils.isEmpty(etEmailAccount.getText().toString()) ? View.INVISIBLE : View.VISIBLE);
        }
    }


    private void submit(String userInput) {
        // MOBILE is the default. On the email tab it becomes EMAIL only when isEmail accepts the
        // input, and isEmail also shows or hides the error hint.
        ShareAddUserBusiness.Type type = ShareAddUserBusiness.Type.MOBILE;
        if (currentTab == TabEnum.PHONE_ACCOUNT) {
            type = ShareAddUserBusiness.Type.MOBILE;
        } else if (currentTab == TabEnum.EMAIL_ACCOUNT) {
            if (isEmail(userInput)) {
                type = ShareAddUserBusiness.Type.EMAIL;
            }
        }
        business.addSubUser(mShareIotIdList, userInput.trim(), mobileLocationCode, type);
    }

    private void setTvAccountErrorHint(int visibility, String hint) {
        tvAccountErrorHint.setVisibility(visibility);
        // Only visibility changes when the hint is null or empty; the previous text is kept.
        if (!TextUtils.isEmpty(hint)) {
            tvAccountErrorHint.setText(hint);

        }
    }

    private TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any empty or null text disables submit and hides the clear icon. Unlike changeTab,
            // the bar is refreshed on every edit.
            String userInput = s == null ? null : s.toString();
            if (TextUtils.isEmpty(userInput)) {
                submitItem.setEnable(false);
                ivInputClear.setVisibility(View.INVISIBLE);
            } else {
                submitItem.setEnable(true);
                ivInputClear.setVisibility(View.VISIBLE);
            }
            navigationBar.updateItem(R.string.share_main_add_share_user_submit);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector (not RESULT_OK) leaves the current code unchanged, and the data
        // Intent is not read.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case SELECT_COUNTRY_REQUEST_CODE: {
                // The displayed code and mobileLocationCode are updated together, so later
                // requests use the newly chosen code.
                mobileLocationCode = data.getStringExtra("countryCode");
                countryCode.setText("+" + mobileLocationCode);
            }
            break;
        }
    }

    public boolean isPhone(String userInputPhoneNumber) {
        // The code is passed as shown on screen, including the "+" prefix, for example "+86". A
        // rejected number reveals the phone error hint.
        boolean isPhone = numberVfUtils.isPhone(userInputPhoneNumber, countryCode.getText().toString().trim());
        if (isPhone) {
            setTvAccountErrorHint(View.GONE, null);
        } else {
            setTvAccountErrorHint(View.VISIBLE, getString(R.string.share_add_share_user_phone_rule_error_hint));
        }
        return isPhone;
    }

    private boolean isEmail(String email) {
        boolean isEmail = false;
        try {
            String check = "^[_a-zA-Z0-9-]+(\\.[_a-zA-Z0-9-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,})$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            isEmail = matcher.matches();
            if (isEmail) {
                setTvAccountErrorHint(View.GONE, null);
            } else {
                setTvAccountErrorHint(View.VISIBLE, getString(R.string.share_add_share_user_email_rule_error_hint));
            }
            return isEmail;
        } catch (Exception e) {
            setTvAccountErrorHint(View.VISIBLE, getString(R.string.share_add_share_user_email_rule_error_hint));
            return false;
        }

    }


    @Override
    public void onAddSuccess() {
        // RESULT_OK lets the calling page react to the added user after this page finishes.
        LinkToast.makeText(this, R.string.share_main_add_share_user_success).setGravity(Gravity.CENTER).show();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onAddFail(String error) {
        // A null message stands for a failure with no server response and is shown as the network
        // error string.
        if (error != null) {
            LinkToast.makeText(this, error).setGravity(Gravity.CENTER).show();
        } else {
            LinkToast.makeText(this, R.string.share_network_error).setGravity(Gravity.CENTER).show();
        }
    }
}
