/*
 * Hosts two tabs in a ViewPager, the user's own devices and devices shared with the user, under a
 * nav bar that changes with the tab and with selection mode. On the first tab the right button
 * starts multi-select, then turns into "next step", which asks MyDeviceFragment to share the
 * ticked devices. isShowClean marks that selection mode is on: while it is set, the back action
 * cancels the selection and the tab buttons do nothing. MyDeviceFragment reports back through
 * OnChangedListener; data changes enable or disable the right button, and a null selection
 * restores it.
 */
package com.belderix.bta.page.share;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belderix.bta.BaseActivity;
import com.belderix.bta.page.share.pojo.ShareDevice;
import com.belderix.bta.share.R;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShareActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, MyDeviceFragment.OnChangedListener {

    enum TabEnum {
        MY_DEVICE,
        SHARED_DEVICE;
    }

    private MxUINavigationBar navigationBar;

    private FragmentPagerAdapter adapter;
    private ViewPager viewPager;

    private MyDeviceFragment myDeviceFragment;
    private SharedDeviceFragment sharedDeviceFragment;

    private TextView btMyDevice;
    private TextView btSharedDevice;

    private MxUINavigationBar.MxUIBarButtonItem selectOrNextStep;

    /**
     * True while multi-select is active on the first tab. It is set by multiSelectionAction and
     * cleared by the back action or by a null selection from the fragment.
     */
    private AtomicBoolean isShowClean = new AtomicBoolean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_main_activity);

        setAppBarColorWhite();

        sharedDeviceFragment = new SharedDeviceFragment();
        myDeviceFragment = new MyDeviceFragment();
        // Two fixed pages: position 0 holds MyDeviceFragment and position 1 holds
        // SharedDeviceFragment; the nav actions reach the first page through getItem(0).
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return myDeviceFragment;
                } else if (position == 1) {
                    return sharedDeviceFragment;
                }
                // Not reached, since getCount reports only two positions.
                return null;
            }

            @Override
            public int getCount() {
                return 2;
            }

            // After a recreation the pager hands back the fragments it restored, without calling
            // getItem; the fields take them, so the nav actions reach the fragments on screen.
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    myDeviceFragment = (MyDeviceFragment) item;
                } else if (position == 1) {
                    sharedDeviceFragment = (SharedDeviceFragment) item;
                }
                return item;
            }
        };


        initView();

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        // Sets the initial tab styling and nav menu for page 0 directly.
        viewPager.setCurrentItem(0, false);
        updateTabText(TabEnum.MY_DEVICE);
        updateNavigationMenu(TabEnum.MY_DEVICE);
    }

    private void initView() {
        viewPager = findViewById(R.id.view_pager);

        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setDisplayDividerEnable(false);


        // On page 0 in selection mode, getAndSet clears the flag and the selection is cancelled;
        // in every other case the activity closes. removeSelections sends null to
        // onSelectionChanged, which resets the right button.
        navigationBar.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View v) {
                //如果已选择设备 (选择只在我的设备页, 共享页上返回即返回)
                if (viewPager.getCurrentItem() == 0 && isShowClean.getAndSet(false)) {
                    //状态切换为返回
                    showBackButton();
                    //清楚已选择列表
                    if (adapter.getItem(0) instanceof MyDeviceFragment) {
                        ((MyDeviceFragment) adapter.getItem(0)).removeSelections();
                    }

                } else {
                    finish();
                }
            }
        });

        // A single button object is reused for both roles. Its title, action and enabled state are
        // swapped, then updateItem redraws it, found by the choice string id.
        selectOrNextStep = new MxUINavigationBar.MxUIBarButtonItem(
                R.string.share_main_title_choice,
                getString(R.string.share_main_title_choice),
                false,
                multiSelectionAction);

        btMyDevice = findViewById(R.id.share_main_activity_my_device_button);
        btSharedDevice = findViewById(R.id.share_main_activity_shared_device_button);

        btMyDevice.setOnClickListener(this);
        btSharedDevice.setOnClickListener(this);
    }

    /**
     * Second role of the right button: hands the ticked devices to
     * MyDeviceFragment.shareSelectedDevices.
     */
    private final MxUIBarItem.Action submitSelectionAction = new MxUIBarItem.Action() {
        @Override
        public void invoke(View v) {
            if (adapter != null && adapter.getItem(0) instanceof MyDeviceFragment) {
                ((MyDeviceFragment) adapter.getItem(0)).shareSelectedDevices();
            }
        }
    };

    /**
     * First role of the right button: enters selection mode. It turns the back control into
     * Cancel, changes the button to next step with the submit action, and puts the first tab's
     * list into multi-choice.
     */
    private final MxUIBarItem.Action multiSelectionAction = new MxUIBarItem.Action() {
        @Override
        public void invoke(View v) {
            isShowClean.set(true);
            showCancelButton();
            selectOrNextStep.setTitle(getString(R.string.share_main_title_next_step));
            selectOrNextStep.setEnable(true);
            selectOrNextStep.setAction(submitSelectionAction);
            navigationBar.updateItem(R.string.share_main_title_choice);
            if (adapter != null && adapter.getItem(0) instanceof MyDeviceFragment) {
                ((MyDeviceFragment) adapter.getItem(0)).setChoiceType(MyDeviceViewHolder.ChoiceType.MULTI);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Tab buttons are ignored during selection, so the user cannot leave page 0 while devices
        // are ticked.
        if (isShowClean.get()) {
            return;
        }

        if (v.getId() == R.id.share_main_activity_my_device_button && viewPager.getCurrentItem() != 0) {
            updateTabText(TabEnum.MY_DEVICE);
            updateNavigationMenu(TabEnum.MY_DEVICE);

            viewPager.setCurrentItem(0, false);
        }
        if (v.getId() == R.id.share_main_activity_shared_device_button && viewPager.getCurrentItem() != 1) {
            updateTabText(TabEnum.SHARED_DEVICE);
            updateNavigationMenu(TabEnum.SHARED_DEVICE);

            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The tab text and the nav bar follow a page chosen by a swipe, and the page the pager
        // restores after a recreation.
        TabEnum tab = position == 0 ? TabEnum.MY_DEVICE : TabEnum.SHARED_DEVICE;
        updateTabText(tab);
        updateNavigationMenu(tab);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The tab text is set once more when scrolling settles.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Styles whichever page the pager settled on, 0 or 1.
            if (viewPager.getCurrentItem() == 0) {
                updateTabText(TabEnum.MY_DEVICE);
            } else if (viewPager.getCurrentItem() == 1) {
                updateTabText(TabEnum.SHARED_DEVICE);
            }
        }
    }

    @Override
    public void onDataChanged(List<ShareDevice> list) {
        boolean hasData = list != null && !list.isEmpty();
        // Redraws only when the enabled state actually changes; a non-empty list enables the
        // button and null or empty disables it.
        if (hasData != selectOrNextStep.isEnable()) {
            selectOrNextStep.setEnable(hasData);
            navigationBar.updateItem(R.string.share_main_title_choice);
        }
    }

    @Override
    public void onSelectionChanged(List<ShareDevice> list) {

        //如果是取消选择
        if (list == null) {
            showBackButton();
            selectOrNextStep.setTitle(getString(R.string.share_main_title_choice));
            selectOrNextStep.setAction(multiSelectionAction);
            selectOrNextStep.setEnable(true);
            navigationBar.updateItem(R.string.share_main_title_choice);
            isShowClean.set(false);
        }
    }

    private void updateTabText(TabEnum tabEnum) {
        switch (tabEnum) {
            case MY_DEVICE:
                btMyDevice.setTypeface(null, Typeface.BOLD);
                btSharedDevice.setTypeface(null, Typeface.NORMAL);
                btMyDevice.setTextColor(ContextCompat.getColor(this, R.color.theme_main_color));
                btSharedDevice.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));
                break;
            case SHARED_DEVICE:
                btMyDevice.setTypeface(null, Typeface.NORMAL);
                btSharedDevice.setTypeface(null, Typeface.BOLD);
                btMyDevice.setTextColor(ContextCompat.getColor(this, R.color.textSecondary));
                btSharedDevice.setTextColor(ContextCompat.getColor(this, R.color.theme_main_color));
                break;
            default:
                break;
        }
    }

    private void updateNavigationMenu(TabEnum tabEnum) {
        switch (tabEnum) {
            case MY_DEVICE:
                // The first tab puts the shared button into slot 0 and shows Cancel or the back
                // arrow, following isShowClean.
                navigationBar.setItem(selectOrNextStep, 0);
                if (isShowClean.get()) {
                    showCancelButton();
                } else {
                    showBackButton();
                }
                break;
            case SHARED_DEVICE:
                // The second tab takes the button out of slot 0 and always shows the back arrow.
                navigationBar.removeItemAt(0);
                showBackButton();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the back icon with the text Cancel, used while selection mode is on.
     */
    private void showCancelButton() {
        View v = navigationBar.findViewById(R.id.ui_nav_bar_nav_back);
        if (v != null) {
            v.setAlpha(1);
        }
        navigationBar.setNavigationIcon(null);
        navigationBar.setNavigationText(getString(R.string.share_main_title_cancel));
        navigationBar.setNavigationFakeBoldText(false);
        navigationBar.setNavigationTextColor(R.color.base_text_color);
    }

    /**
     * Restores the back icon and removes the Cancel text.
     */
    private void showBackButton() {
        View v = navigationBar.findViewById(R.id.ui_nav_bar_nav_back);
        if (v != null) {
            v.setAlpha(1);
        }
        navigationBar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_nav_back));
        navigationBar.setNavigationText(null);
    }
}
