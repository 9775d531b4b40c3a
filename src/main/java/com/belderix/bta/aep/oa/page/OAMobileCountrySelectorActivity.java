/*
 * Shows a list of countries, asks the user to confirm a pick, then stores the chosen dial code and
 * acts on it according to how the screen was opened. onCreate reads the "entrance" extra, styles
 * the screen from it, wires the side letter bar to the list and builds the list from
 * CountryUtils.GetCountryBeanList through ansyCountryList. A list tap opens showCheckDialog, whose
 * continue button calls nextStep. nextStep branches on the same entrance value to return a result,
 * open registration or route to an agreement page. The "phoneCode" preference it writes in the
 * "ilop_sp" file is read back by OARegisterActivity.
 */
package com.belderix.bta.aep.oa.page;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.sdk.android.openaccount.ui.widget.SiderBar;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.login.oa.ui.R;
import com.belderix.bta.BaseActivity;
import com.belderix.bta.aep.oa.OALanguageUtils;
import com.belderix.bta.aep.oa.page.adapter.CountryCodeAdapter;
import com.belderix.bta.aep.oa.page.data.CountrySort;
import com.belderix.bta.aep.oa.page.data.GetCountryNameSort;
import com.belderix.bta.aep.widget.OASiderBar;
import com.belderix.bta.bean.CountryBean;
import com.belderix.bta.utils.CountryUtils;
import com.belderix.bta.utils.LanguageUtils;
import com.belderix.bta.utils.MxAlertDialog;
import com.belderix.bta.utils.StatusBarUtil;
import com.belderix.bta.utils.view.nav.MxUIBarItem;
import com.belderix.bta.utils.view.nav.MxUINavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import belderix.sdk.ilop.belderix_component.ilop.HttpHelper;
import belderix.sdk.ilop.belderix_component.utils.CommonUtil;

public class OAMobileCountrySelectorActivity extends BaseActivity {
    /**
     * Accepted values of the "entrance" extra; "app" and any unlisted value fall into the final,
     * result-returning branch of nextStep.
     */
    public static final String ENTRANCE_APP = "app";
    public static final String ENTRANCE_LOGIN = "login";
    public static final String ENTRANCE_RIGION = "region";
    public static final String ENTRANCE_START = "start";
    private CountryCodeAdapter adapter;
    protected GetCountryNameSort countryChangeUtil;
    private ListView mCountryListView;
    private LinearLayout mRootView;
    protected OASiderBar mSiderBar;
    private SharedPreferences sp;
    /**
     * Orders the non-hot rows by sortLetters each time the list is built.
     */
    private CountryComparator countryComparator = new CountryComparator();
    /**
     * Default when the intent carries no "entrance" extra, so the screen then takes the login
     * styling and the login branch of nextStep.
     */
    private String mEntrance = ENTRANCE_LOGIN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ali_sdk_openaccount_mobile_country_selector2);
        initAppBar(true);
        // Private preferences file where nextStep stores the chosen dial code under "phoneCode".
        this.sp = getSharedPreferences("ilop_sp", MODE_PRIVATE);
        this.mCountryListView = findViewById(R.id.country_list);
        this.mSiderBar = findViewById(R.id.country_sidebar);
        this.countryChangeUtil = new GetCountryNameSort();
        // The position maps straight into the adapter, so the pinned hot rows at the top are
        // confirmed and saved like any other row.
        this.mCountryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                showCheckDialog((CountrySort) adapter.getItem(position));
            }
        });
        this.mRootView = findViewById(R.id.main);
        // A missing extra keeps the login default; any non-null string, even one matching no
        // constant, replaces it.
        String entrance = getIntent().getStringExtra("entrance");
        if (entrance != null) {
            this.mEntrance = entrance;
        }
        //初始化返回按钮事件
        MxUINavigationBar topBarLayout = findViewById(R.id.top_bar);
        topBarLayout.setNavigationBackAction(new MxUIBarItem.Action() {
            @Override
            public void invoke(View view) {
                OAMobileCountrySelectorActivity.this.finish();
            }
        });
        // Case is ignored in this test, while nextStep compares entrance values exactly.
        if (ENTRANCE_LOGIN.equalsIgnoreCase(this.mEntrance)) {
            this.mRootView.setBackgroundColor(getResources().getColor(R.color.theme_bg_oa_color));
        } else {
            setAppBarColorWhite();
            this.mRootView.setBackgroundColor(getResources().getColor(R.color.theme_bg_normal_color));
            mSiderBar.setTextColor(R.color.theme_main_color);
        }
        // Only the app entrance passes 1.0 to setInterval; every other entrance, including the
        // default, passes 0.0.
        if (ENTRANCE_APP.equalsIgnoreCase(this.mEntrance)) {
            this.mSiderBar.setInterval(1.0f);
        } else {
            this.mSiderBar.setInterval(0.0f);
        }
        this.mSiderBar.setOnTouchingLetterChangedListener(new SiderBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String str) {
                int positionForSection;
                // Only the first character of the touched letter is looked up; when the adapter
                // returns -1 for it, the list is left where it is.
                if (adapter != null && (positionForSection = adapter.getPositionForSection(str.charAt(0))) != -1) {
                    mCountryListView.setSelection(positionForSection);
                }
            }
        });
        // The list is built synchronously here, so the adapter is set before onCreate returns.
        ansyCountryList(CountryUtils.GetCountryBeanList(this));
    }

    @Override
    protected void initAppBar(boolean darkIcons) {
        // Replaces the base setup: the root view fits system windows, the status bar goes
        // translucent, and dark status icons are requested when darkIcons is true.
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTranslucentStatus(this);
        if (darkIcons && !StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            // If the dark-icon request returns false, the status bar is tinted black at alpha 0x55
            // out of 0xFF instead.
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped through OALanguageUtils before it is attached, so resources
        // looked up by this activity come from the wrapped context.
        super.attachBaseContext(OALanguageUtils.attachBaseContext(newBase));
    }

    /**
     * Nothing is saved until the positive button is pressed; cancel only closes the dialog,
     * leaving the list open for another pick.
     */
    private void showCheckDialog(final CountrySort countrySort) {
        new MxAlertDialog.Builder(this).setTitle(getString(R.string.componenet_alert_dialog_title_tips)).setMessage(getString(R.string.page_account_selectcountrys_dec)).setNegativeButton(getString(R.string.account_cancel), new MxAlertDialog.OnClickListener() {
            @Override
            public void onClick(MxAlertDialog dialog) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.account_continue), new MxAlertDialog.OnClickListener() {
            @Override
            public void onClick(MxAlertDialog dialog) {
                OAMobileCountrySelectorActivity.this.nextStep(countrySort);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Every branch saves the dial code and domain through CountryUtils and writes "phoneCode"
     * before finishing; the login, region and start branches also pass the domain to
     * IoTSmart.setCountry and point HttpHelper at the chosen site.
     */
    private void nextStep(CountrySort countrySort) {
        if (ENTRANCE_LOGIN.equals(this.mEntrance)) {
            // The callback body is empty, so the code below runs without waiting for or checking
            // the outcome of the country change.
            IoTSmart.setCountry(countrySort.domain, new IoTSmart.ICountrySetCallBack() {
                @Override
                public void onCountrySet(boolean success) {

                }
            });
            // HttpHelper is re-initialised with the base URL for the chosen site, then given that
            // site's "appid" header.
            HttpHelper.INSTANCE.init(this.getApplicationContext(), CommonUtil.INSTANCE.getBaseUrl(countrySort.site));
            HttpHelper.INSTANCE.setHttpHead("appid", CommonUtil.INSTANCE.getAppId(countrySort.site));
            CountryUtils.saveSelectCountryCode(this, countrySort.code, countrySort.domain);
            this.sp.edit().putString("phoneCode", countrySort.code).apply();
            Intent intent = new Intent();
            intent.putExtra("countryCode", countrySort.code);
            // The caller receives the dial code under "countryCode".
            setResult(RESULT_OK, intent);
            finish();
        } else if (ENTRANCE_RIGION.equals(this.mEntrance)) {
            IoTSmart.setCountry(countrySort.domain, new IoTSmart.ICountrySetCallBack() {
                @Override
                public void onCountrySet(boolean success) {

                }
            });
            HttpHelper.INSTANCE.init(this.getApplicationContext(), CommonUtil.INSTANCE.getBaseUrl(countrySort.site));
            HttpHelper.INSTANCE.setHttpHead("appid", CommonUtil.INSTANCE.getAppId(countrySort.site));
            CountryUtils.saveSelectCountryCode(this, countrySort.code, countrySort.domain);
            this.sp.edit().putString("phoneCode", countrySort.code).apply();
            startActivity(new Intent(this, OARegisterActivity.class));
            finish();
        } else if (ENTRANCE_START.equals(this.mEntrance)) {
            IoTSmart.setCountry(countrySort.domain, new IoTSmart.ICountrySetCallBack() {
                @Override
                public void onCountrySet(boolean success) {

                }
            });
            HttpHelper.INSTANCE.init(this.getApplicationContext(), CommonUtil.INSTANCE.getBaseUrl(countrySort.site));
            HttpHelper.INSTANCE.setHttpHead("appid", CommonUtil.INSTANCE.getAppId(countrySort.site));
            CountryUtils.saveSelectCountryCode(this, countrySort.code, countrySort.domain);
            CountryUtils.saveSelectSiteCode(this, countrySort.site);
            this.sp.edit().putString("phoneCode", countrySort.code).apply();
            Router.getInstance().toUrl(this, "https://com.belderix.bta/page/agreement");
            finish();
        } else {
            CountryUtils.saveSelectCountryCode(this, countrySort.code, countrySort.domain);
            this.sp.edit().putString("phoneCode", countrySort.code).apply();
            Intent intent2 = new Intent();
            intent2.putExtra("countryCode", countrySort.code);
            setResult(RESULT_OK, intent2);
            finish();
        }
    }

    /**
     * Linear search on englishName, which ansyCountryList fills with the ISO code; returns the
     * first match, or null when none matches.
     */
    private CountrySort getCountryForCode(String englishName, List<CountrySort> sortList) {
        for (int i = 0; i < sortList.size(); i++) {
            if (sortList.get(i).englishName.equals(englishName)) {
                return sortList.get(i);
            }
        }
        return null;
    }

    /**
     * Builds the pinned rows in fixed order, JPN then KOR, each wrapped by
     * CountrySort.getCountryHot; a code absent from sortList passes null to that call.
     */
    protected List<CountrySort> getHot(List<CountrySort> sortList) {
        List<CountrySort> arrayList = new ArrayList<>();
        arrayList.add(CountrySort.getCountryHot(getCountryForCode("JPN", sortList)));
        arrayList.add(CountrySort.getCountryHot(getCountryForCode("KOR", sortList)));
        return arrayList;
    }

    /**
     * Turns each CountryBean into a CountrySort whose display name and sort letter depend on the
     * system locale's region, sorts them, puts the hot rows on top and installs a new adapter.
     */
    private void ansyCountryList(List<CountryBean> list) {
        List<CountrySort> arrayList = new ArrayList<>();
        // Region part of the system locale, e.g. "FR"; a region matching no branch below uses the
        // English names.
        String country = LanguageUtils.GetSysLocale().getCountry();
        for (int i = 0; i < list.size(); i++) {
            CountryBean bean = list.get(i);
            CountrySort countrySort = new CountrySort();
            countrySort.code = bean.getCode();
            // For CN the pinyin key sets the letter; if that yields null, the letter comes from
            // the area name instead.
            if (country.equals("CN")) {
                String sortKey = countryChangeUtil.getSortLetterBySortKey(bean.getPinyin());
                if (sortKey == null) {
                    sortKey = countryChangeUtil.getSortLetter(bean.getArea_name());
                }
                countrySort.sortLetters = sortKey;
                countrySort.displayName = bean.getArea_name();
                countrySort.domain = bean.getDomain_abbreviation();
                countrySort.site = bean.getSite();
            } else if (country.equals("FR")) {
                countrySort.sortLetters = countryChangeUtil.getSortLetterBySortKey(bean.getArea_french_name());
                countrySort.displayName = bean.getArea_french_name();
                countrySort.domain = bean.getDomain_abbreviation();
                countrySort.site = bean.getSite();
            } else if (country.equals("DE")) {
                countrySort.sortLetters = countryChangeUtil.getSortLetterBySortKey(bean.getArea_german_name());
                countrySort.displayName = bean.getArea_german_name();
                countrySort.domain = bean.getDomain_abbreviation();
                countrySort.site = bean.getSite();
            } else if (country.equals("JP")) {
                countrySort.sortLetters = countryChangeUtil.getSortLetterBySortKey(bean.getArea_english_name());
                countrySort.displayName = bean.getArea_japanese_name();
                countrySort.domain = bean.getDomain_abbreviation();
                countrySort.site = bean.getSite();
            } else if (country.equals("KR")) {
                countrySort.sortLetters = countryChangeUtil.getSortLetterBySortKey(bean.getArea_english_name());
                countrySort.displayName = bean.getArea_korean_name();
                countrySort.domain = bean.getDomain_abbreviation();
                countrySort.site = bean.getSite();
            } else if (country.equals("ES")) {
                countrySort.sortLetters = countryChangeUtil.getSortLetterBySortKey(bean.getArea_spain_name());
                countrySort.displayName = bean.getArea_spain_name();
                countrySort.domain = bean.getDomain_abbreviation();
                countrySort.site = bean.getSite();
            } else if (country.equals("RU")) {
                countrySort.sortLetters = countryChangeUtil.getSortLetterBySortKey(bean.getArea_russian_name());
                countrySort.displayName = bean.getArea_russian_name();
                countrySort.domain = bean.getDomain_abbreviation();
                countrySort.site = bean.getSite();
            } else {
                countrySort.sortLetters = countryChangeUtil.getSortLetterBySortKey(bean.getArea_english_name());
                countrySort.displayName = bean.getArea_english_name();
                countrySort.domain = bean.getDomain_abbreviation();
                countrySort.site = bean.getSite();
            }
            // englishName holds the ISO code, which getHot matches against "JPN" and "KOR".
            countrySort.englishName = bean.getIso_code();
            arrayList.add(countrySort);
        }
        // The hot rows are picked before sorting; the lookup is by code, so the order of arrayList
        // at this point does not matter.
        List<CountrySort> hot = getHot(arrayList);
        Collections.sort(arrayList, this.countryComparator);
        // Inserting at index 0 keeps the two hot rows above the lettered rows; the original
        // entries stay in the sorted list too, so the list holds both.
        arrayList.addAll(0, hot);
        CountryCodeAdapter countryCodeAdapter = new CountryCodeAdapter(this, arrayList, this.mEntrance);
        this.adapter = countryCodeAdapter;
        this.mCountryListView.setAdapter(countryCodeAdapter);
    }

    private void unTranparent() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Orders by sortLetters alone; rows with the same letter compare equal, and since
     * Collections.sort is stable they keep their CountryUtils order.
     */
    private class CountryComparator implements Comparator<CountrySort> {
        public CountryComparator() {
        }

        @Override
        public int compare(CountrySort countrySort, CountrySort countrySort2) {
            if (countrySort.sortLetters.equals(countrySort2.sortLetters)) {
                return 0;
            }
            // "@" sorts before everything and "#" after everything: a="@", b="A" returns -1, and
            // a="Z", b="#" also returns -1, so "#" rows end the list.
            if (countrySort.sortLetters.equals("@") || countrySort2.sortLetters.equals("#")) {
                return -1;
            }
            if (countrySort.sortLetters.equals("#") || countrySort2.sortLetters.equals("@")) {
                return 1;
            }
            // Otherwise plain String order, e.g. "B" against "D" gives a negative value, so B
            // comes first.
            return countrySort.sortLetters.compareTo(countrySort2.sortLetters);
        }
    }
}
