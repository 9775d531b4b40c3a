/*
 * showTab builds a tab's fragment on first use and adds it to home_container. Then, in one
 * transaction, it shows that tab, hides the others built so far and colours the labels. Built tabs
 * stay in tabs, so hidden ones keep their state, and getTab returns null for a tab not yet shown.
 */
package com.belderix.bta;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import belderix.sdk.ilop.belderix_component.ilop.MXIlopHelper;

/**
 * The main screen: the home tab and the mine tab.
 */
public class HomeActivity extends BaseActivity {
    /**
     * These are indexes into both tabs and tabViews, which showTab reads with the same index.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_MINE = 1;
    private final Fragment[] tabs = new Fragment[2];
    private TextView[] tabViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // ProductConfig answers from the product list loaded here.
        MXIlopHelper.INSTANCE.downloadMxProduct();
        tabViews = new TextView[]{findViewById(R.id.home_tab_home), findViewById(R.id.home_tab_mine)};
        for (int i = 0; i < tabViews.length; i++) {
            // The lambda needs an effectively final copy of the loop variable.
            final int index = i;
            tabViews[i].setOnClickListener(v -> showTab(index));
        }
        showTab(TAB_HOME);
    }

    public void showTab(int index) {
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            // commitNow attaches the new fragment at once, so the show and hide pass below already
            // includes it.
            getSupportFragmentManager().beginTransaction().add(R.id.home_container, tabs[index]).commitNow();
        }
        androidx.fragment.app.FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) continue;
            if (i == index) t.show(tabs[i]); else t.hide(tabs[i]);
            tabViews[i].setTextColor(ContextCompat.getColor(this, i == index ? R.color.tab_selected : R.color.text_gray));
        }
        t.commitNow();
    }

    public Fragment getTab(int index) {
        return tabs[index];
    }

    private Fragment createTab(int index) {
        if (index == TAB_HOME) return new com.belderix.bta.page.device.home.UserHomeFragment();
        if (index == TAB_MINE) return new com.belderix.bta.page.mine.home.MineHomePageFragment();
        return new Fragment();
    }
}
