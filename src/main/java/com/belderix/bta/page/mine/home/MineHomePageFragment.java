/*
 * Drives the "mine" home tab: the profile header, entry rows with tinted icons, the unread and
 * firmware badges, and navigation. On every resume onFragmentResume fetches personal info through
 * HttpHelper and asks mineBusiness to requestNotify. The business object answers through mHandler
 * with message 65537 or 65538. These update two unread flags that together drive the
 * message-center dot, and toggle the settings dot, falling back to an OTA reminder query when
 * there is no firmware count. onClick drops rapid repeat taps and routes each view id through
 * Router.
 */
package com.belderix.bta.page.mine.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.bumptech.glide.Glide;
import com.belderix.bta.IlopCommon;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.page.mine.R;
import com.belderix.bta.page.mine.base.MineBaseFragment;
import com.belderix.bta.page.mine.home.bean.MineMessageCounter;
import com.belderix.bta.page.mine.home.business.MineHomePageFragmentBusiness;
import com.belderix.bta.page.mine.view.MineNotifyItem;
import com.belderix.bta.utils.StatusBarUtil;

import java.util.Objects;

import belderix.sdk.ilop.belderix_component.http.base.MXBaseBean;
import belderix.sdk.ilop.belderix_component.http.base.scheduler.SchedulerUtils;
import belderix.sdk.ilop.belderix_component.http.base.subscriber.BaseObserver;
import belderix.sdk.ilop.belderix_component.http.bean.OTARemind;
import belderix.sdk.ilop.belderix_component.http.bean.PersonalInfo;
import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;
import belderix.sdk.ilop.belderix_component.utils.MXPreference;

public class MineHomePageFragment extends MineBaseFragment<Handler> implements View.OnClickListener {

    /**
     * Request code passed with the account page when it is opened for result from the avatar or
     * user-info area.
     */
    private final static int PAGE_RESULT_CODE_USER_INFO = 10001;

    /**
     * 点击的间隔
     **/
    private final static long CLICKINTERVAL = 300;

    private MineHomePageFragmentBusiness mineBusiness;
    @Nullable
    private View root;
    /**
     * 昵称
     **/
    private TextView mNickNameTv;
    /**
     * 头像
     **/
    private ImageView mUser;
    /**
     * 消息中心
     **/
    private MineNotifyItem mMessageCenter;
    /**
     * 设置提示
     **/
    private View mSettingRead;
    /**
     * 分享设备
     **/
    private MineNotifyItem mShare;
    /**
     * 家庭管理
     **/
    private MineNotifyItem mFamilyManager;
    /**
     * 帮助
     **/
    private LinearLayout mHelp;
    /**
     * 反馈
     **/
    private LinearLayout mFeedback;
    /**
     * 关于
     **/
    private MineNotifyItem mAbout;
    private TextView mTvEditInfo;
    private LinearLayout mTp;
    /**
     * 最后一次点击的时间
     **/
    private long lastClickTime;
    /**
     * iLop消息中心是否有未读消息
     **/
    private boolean ilopUnread;
    /**
     * 推送消息中心是否有未读消息
     **/
    private boolean pushUnread;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view recreation. It is detached from any previous
        // parent before being returned, because a View may have only one parent and adding it to a
        // second one throws IllegalStateException.
        if (root == null) {
            root = inflater.inflate(R.layout.ilop_mine_home_fragment, container, false);
        }
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }

        return root;
    }

    @Override
    protected void initView() {
        if (getView() == null) {
            return;
        }
        // Returns early once views are bound, so a repeated call with the reused root neither
        // binds again nor adds the status bar height to the padding a second time.
        if (mNickNameTv != null) {
            return;
        }

        mSettingRead = getView().findViewById(R.id.mine_setting_notify_point_imageview);
        mNickNameTv = getView().findViewById(R.id.mine_home_nickname_textview);
        mUser = getView().findViewById(R.id.mine_home_avatar_imageview);
        mFamilyManager = getView().findViewById(R.id.mine_home_family_manager);
        mFamilyManager.setIcon(tint(R.drawable.ilop_mine_entry_family_manager));
        mMessageCenter = getView().findViewById(R.id.mine_home_message_center_minenotifyitem);
        mMessageCenter.setIcon(tint(R.drawable.ilop_mine_entry_message));
        mShare = getView().findViewById(R.id.mine_home_share_minenotifyitem);
        mShare.setIcon(tint(R.drawable.ilop_mine_entry_device_share));
        mTp = getView().findViewById(R.id.mine_home_more_minenotifyitem);
        mHelp = getView().findViewById(R.id.mine_home_faq_minenotifyitem);
        mFeedback = getView().findViewById(R.id.mine_home_feedback_minenotifyitem);
        mAbout = getView().findViewById(R.id.mine_home_about_minenotifyitem);
        mAbout.setIcon(tint(R.drawable.ilop_mine_entry_about));
        mTvEditInfo = getView().findViewById(R.id.tv_edit_info);

        FrameLayout titleLayout = getView().findViewById(R.id.mine_home_title);
        // New top padding is the status bar height plus the existing top padding; for example, a
        // 24 px bar and 16 px padding give 40 px. Left and right padding are forced to 0.
        titleLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(Objects.requireNonNull(getContext())) + titleLayout.getPaddingTop(), 0, titleLayout.getPaddingBottom());

        View user = getView().findViewById(R.id.mine_home_user);
        user.setPadding(0, StatusBarUtil.getStatusBarHeight(Objects.requireNonNull(getContext())) + user.getPaddingTop(), 0, user.getPaddingBottom());
    }

    /**
     * Loads the icon from the application context and tints it with theme_home_describe_color, so
     * all entry icons share one color.
     */
    private Drawable tint(int icon) {
        int color = ContextCompat.getColor(AApplication.getInstance(), R.color.theme_home_describe_color);
        return IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), icon), color);
    }

    @Override
    protected void initEvent() {

        // Needs the views found in initView. All views share this fragment as listener, and
        // onClick tells them apart by id.
        mUser.setOnClickListener(this);
        mMessageCenter.setOnClickListener(this);
        mShare.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mTp.setOnClickListener(this);
        mFamilyManager.setOnClickListener(this);
        getView().findViewById(R.id.layoutUserInfo).setOnClickListener(this);

        ImageView setting = getView().findViewById(R.id.mine_home_setting);
        // The settings icon uses base_text_color instead of the entry icon color.
        int color = ContextCompat.getColor(AApplication.getInstance(), R.color.base_text_color);
        setting.setImageDrawable(IlopCommon.tintDrawable(ContextCompat.getDrawable(AApplication.getInstance(), R.drawable.ilop_mine_entry_settings), color));
        setting.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mMessageCenter.setTitle(getString(R.string.mine_message_center));
        mShare.setTitle(getString(R.string.mine_share));

        mAbout.setTitle(getString(R.string.mine_about));
        mFamilyManager.setTitle(getString(R.string.mine_family_manager));

        // Underlines are hidden on these three entries only; the about entry keeps its own.
        mShare.showUnderLine(false);
        mFamilyManager.showUnderLine(false);
        mMessageCenter.showUnderLine(false);
    }

    @Override
    public void onFragmentResume() {
        if (!isAdded()) {
            return;
        }

        query();

        // mineBusiness is created in initHandler, so this check covers a resume before the handler
        // was set up.
        if (mineBusiness != null) {
            mineBusiness.requestNotify();
        }
    }


    private void query() {
        // The request is composed with SchedulerUtils.ioToMain before subscribing, and onFinish
        // updates the header views directly.
        HttpHelper.INSTANCE.getService()
                .getPersonalInfo()
                .compose(SchedulerUtils.INSTANCE.ioToMain())
                .subscribe(new BaseObserver<MXBaseBean<PersonalInfo>>() {
                    @Override
                    public void onFinish(MXBaseBean<PersonalInfo> data) {
                        super.onFinish(data);
                        // The page may have been left before the answer came.
                        if (data.getCode() == 0 && isAdded()) {
                            showPersonInfo(data.getData());

                        }
                    }
                });
    }


    private void checkOtaVersion() {
        // The dot changes are posted through runOnUiThread, so this callback does not touch the
        // views directly.
        MXIlopHelper.INSTANCE.otaRemind(new ApiDataCallBack<OTARemind>() {
            @Override
            public void onSuccess(OTARemind data) {
                if (!isAdded()) {
                    return;
                }
                if (data.getRemind()) {
                    getActivity().runOnUiThread(() -> mSettingRead.setVisibility(View.VISIBLE));
                } else {
                    getActivity().runOnUiThread(() -> mSettingRead.setVisibility(View.GONE));
                }

            }

            @Override
            public void onFail(int code, String massage) {

            }
        });
    }

    @Override
    protected void initHandler() {
        // Both branches recompute the message-center dot from both flags, so either source alone
        // lights it and it clears only when both are false. Example: a counter with 0 unread while
        // pushUnread is true keeps the dot on.
        mHandler = new Handler(msg -> {
            // 65537: message counter, 65538: push notify state
            if (65537 == msg.what) {
                MineMessageCounter counter = (MineMessageCounter) msg.obj;
                ilopUnread = counter.unreadMsgCount > 0 ? true : false;

                if (ilopUnread || pushUnread) {
                    mMessageCenter.showNotify(true);
                } else {
                    mMessageCenter.showNotify(false);
                }

                // A positive firmware count shows the settings dot directly. Otherwise the dot is
                // hidden first, and otaRemind may show it again.
                if (counter.firmwareCount > 0) {
                    mSettingRead.setVisibility(View.VISIBLE);
                } else {
                    mSettingRead.setVisibility(View.GONE);
                    checkOtaVersion();
                }
            } else if (65538 == msg.what) {
                // msg.obj must be a Boolean, since the cast unboxes it; a null obj would throw
                // NullPointerException.
                pushUnread = (boolean) msg.obj;

                if (ilopUnread || pushUnread) {
                    mMessageCenter.showNotify(true);
                } else {
                    mMessageCenter.showNotify(false);
                }
            }
            // Returning false tells Handler the callback did not fully consume the message, so
            // Handler.handleMessage also runs.
            return false;
        });
        // The business object reports counts and push state only through this handler, which must
        // exist before it is created.
        mineBusiness = new MineHomePageFragmentBusiness(mHandler);
    }

    private void showPersonInfo(PersonalInfo info) {
        if (info == null) {
            return;
        }
        // A nickname that is empty or the literal "null" in any case is skipped. Example: no
        // nickname, no phone and an email give the email as the name and the edit prompt as the
        // subtitle. With a usable nickname, the subtitle prefers phone, then email, then the
        // prompt.
        if (!TextUtils.isEmpty(info.getNickname()) && !"null".equalsIgnoreCase(info.getNickname())) {
            mNickNameTv.setText(info.getNickname());
            if (!TextUtils.isEmpty(info.getPhone())) {
                mTvEditInfo.setText(info.getPhone());
            } else if (!TextUtils.isEmpty(info.getEmail())) {
                mTvEditInfo.setText(info.getEmail());
            } else {
                mTvEditInfo.setText(AApplication.getInstance().getString(R.string.mine_edit_view_data));
            }
        } else if (!TextUtils.isEmpty(info.getPhone())) {
            mNickNameTv.setText(info.getPhone());
            mTvEditInfo.setText(AApplication.getInstance().getString(R.string.mine_edit_view_data));
        } else if (!TextUtils.isEmpty(info.getEmail())) {
            mNickNameTv.setText(info.getEmail());
            mTvEditInfo.setText(AApplication.getInstance().getString(R.string.mine_edit_view_data));
        } else {
            mNickNameTv.setText(getString(R.string.mine_account_unknow_username));
            mTvEditInfo.setText(AApplication.getInstance().getString(R.string.mine_edit_view_data));
        }

        // The stored account prefers the phone and falls back to the email even when the email is
        // null or empty.
        if (info.getPhone() == null || info.getPhone().isEmpty()) {
            MXPreference.INSTANCE.setUserAccount(info.getEmail());
        } else {
            MXPreference.INSTANCE.setUserAccount(info.getPhone());
        }
        // With an empty avatar URL nothing is loaded, so the image view keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(info.getAvatar())) {
            Glide.with(this).load(info.getAvatar()).into(mUser);
        }
    }

    @Override
    public void onClick(View v) {
        if (getContext() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // Example: a click at 1000 ms is accepted, one at 1200 ms is dropped because 200 < 300,
        // and one at 1300 ms is accepted. lastClickTime moves only on accepted clicks.
        if (System.currentTimeMillis() - lastClickTime < CLICKINTERVAL) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int viewId = v.getId();
        // Each id maps to a fixed Router address. The avatar and user-info area open the account
        // page for result with PAGE_RESULT_CODE_USER_INFO; the other entries open with toUrl.
        if (R.id.mine_home_setting == viewId) {
            Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/me/settings");
        } else if (R.id.layoutUserInfo == viewId || R.id.mine_home_avatar_imageview == viewId) {
            Router.getInstance().toUrlForResult(getActivity(), "https://com.belderix.bta/page/me/settings/account", PAGE_RESULT_CODE_USER_INFO);
        } else if (R.id.mine_home_family_manager == viewId) {
            Router.getInstance().toUrl(getActivity(), "ilop://com.chinafsl.smart/page/device/homelist");
        } else if (R.id.mine_home_message_center_minenotifyitem == viewId) {
            Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/message");
        } else if (R.id.mine_home_feedback_minenotifyitem == viewId) {
            Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/feedback");
        } else if (R.id.mine_home_share_minenotifyitem == viewId) {
            Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/share");
        } else if (R.id.mine_home_faq_minenotifyitem == viewId) {
            Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/me/faq");
        } else if (R.id.mine_home_about_minenotifyitem == viewId) {
            Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/me/about");
        } else if (R.id.mine_home_more_minenotifyitem == viewId) {
            Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/me/tp");
        } else if (R.id.mine_home_title == viewId) {
            Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/me/settings/account");
        } else if (R.id.layoutUserInfo == viewId || R.id.mine_home_avatar_imageview == viewId) {
            Router.getInstance().toUrl(getContext(), "https://com.belderix.bta/page/me/settings/account");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
