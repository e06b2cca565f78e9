/*
 * Builds the settings screen from user_settings and binds it to the "USER_OPTION" preferences
 * file. Each list is seeded from the stored number, and list changes are routed back as ints.
 * Clicks on the colour, font and purchase entries go to onPreferenceClick. The colour picker's
 * answer returns through onColorSelected, keyed by the same type index into colorKeys. The Pro
 * state is first read from encrypted storage and decides which category stays on screen. Billing
 * setup then starts and must be disposed in onDestroy.
 */
package com.zenvifen.clockview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.zenvifen.clockview.billing.BillingHelper;

/**
 * The settings screen: every user option of the clock, the service and the widgets, stored in
 * "USER_OPTION". The widget settings are the Pro version's, unlocked by the in-app purchase.<br>
 * 설정 화면: 시계, 서비스, 위젯의 모든 사용자 옵션을 "USER_OPTION"에 저장한다.
 * 위젯 설정은 프로 버전의 것으로, 인앱 구매로 잠금 해제된다.<br>
 * <br>
 */
public class UserSettingActivity extends PreferenceActivity
        implements ColorSelectListener, Preference.OnPreferenceClickListener,
                   Preference.OnPreferenceChangeListener {

    // Keys of the colours by colour picker selection type (1 hour hand, 2 minute hand, 3 widget
    // text, 4 widget shade, 5 widget zone), and their defaults (the readers' defaults)
    // 선택 종류별 색상 키와 기본값(읽는 쪽의 기본값)
    static final String[] colorKeys = { "", "<HOUR_COLOR>", "<MINUTE_COLOR>", "<PCT>", "<PCD>", "<TZCOLOR>" };
    /**
     * Runs parallel to colorKeys, with slot 0 unused, so picker types 1 to 5 index both arrays
     * directly. Both arrays must keep the same length and order.
     */
    static final int[] colorDefaults = { 0, 0xFFFFD700, 0xFF0099FF, -10496, -10496, -16737793 };
    // Request code of the purchase flow
    // 구매 절차의 요청 코드
    static final int PURCHASE_REQUEST = 10001;

    /**
     * Lists that are read once in onCreate and then rely on their change listeners.
     */
    ListPreference anaClockTypePref, dateFormatPref, floatingClockTypePref;
    ListPreference clockKindPref, screenOnPref, floatingClockSizePref, widgetTransPref;
    Preference anaHourColorPref, anaMinColorPref, getProPref, proInfoPref, fontPref;
    Preference widgetTextColorPref, widgetShadeColorPref, widgetZoneColorPref;
    CheckBoxPreference weatherInfoPref;
    PreferenceScreen preferenceScreen;
    PreferenceCategory getProCategory, proSettingsCategory;
    ClockFormatter timeFormatter = new ClockFormatter();

    /**
     * Created in onCreate and nulled in onDestroy; the null check before a purchase depends on
     * that.
     */
    BillingHelper billingHelper;
    InAppSetupListener setupListener;
    /**
     * Starts false and is set in onCreate from the encrypted preference, before the billing
     * service is asked.
     */
    boolean proUnlocked = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are kept in the file the clock, the service and the widgets read
        // 시계, 서비스, 위젯이 읽는 파일에 설정을 저장한다
        getPreferenceManager().setSharedPreferencesName("USER_OPTION");
        // This must follow setSharedPreferencesName so the inflated preferences read and write
        // USER_OPTION instead of the default file.
        addPreferencesFromResource(R.xml.user_settings);

        preferenceScreen = getPreferenceScreen();
        anaClockTypePref = (ListPreference) findPreference("anaClockType");
        dateFormatPref = (ListPreference) findPreference("dateFormat");
        floatingClockTypePref = (ListPreference) findPreference("floatingClockType");
        clockKindPref = (ListPreference) findPreference("<CURRENT_CLOCK>");
        screenOnPref = (ListPreference) findPreference("<SCREEN_ON_MINUTES>");
        floatingClockSizePref = (ListPreference) findPreference("<FLOATING_CLOCK_SIZE>");
        widgetTransPref = (ListPreference) findPreference("<WIDGET_TRANS>");
        anaHourColorPref = findPreference("<HOUR_COLOR>");
        anaMinColorPref = findPreference("<MINUTE_COLOR>");
        fontPref = findPreference("<DFONT>");
        widgetTextColorPref = findPreference("<PCT>");
        widgetShadeColorPref = findPreference("<PCD>");
        widgetZoneColorPref = findPreference("<TZCOLOR>");
        weatherInfoPref = (CheckBoxPreference) findPreference("<WEATHER_INFO>");
        getProCategory = (PreferenceCategory) findPreference("getProCategory");
        proSettingsCategory = (PreferenceCategory) findPreference("proSettingsCategory");
        getProPref = findPreference("getPro");
        proInfoPref = findPreference("proInfo");

        // The lists show the stored 1-based indexes and store them through their listeners
        // 목록은 저장된 1부터 시작하는 인덱스를 보여주고, 리스너를 통해 저장한다
        SharedPreferences userPref = getApplicationContext().getSharedPreferences(
                "USER_OPTION", Context.MODE_PRIVATE);
        // Stored indexes start at 1 and ListPreference indexes at 0, so a stored clock type of 2
        // selects entry 1. A stored value must lie between 1 and the number of entries.
        int clockType = userPref.getInt("<CLOCKTYPE>", 2);
        anaClockTypePref.setValueIndex(clockType - 1);
        anaClockTypePref.setSummary(anaClockTypePref.getEntry());
        anaClockTypePref.setOnPreferenceChangeListener(new ClockTypeChangeListener(this));
        // The hand colour entries are usable only for clock types 2 and 4.
        anaHourColorPref.setEnabled((clockType == 2) || (clockType == 4));
        anaMinColorPref.setEnabled((clockType == 2) || (clockType == 4));
        dateFormatPref.setValueIndex(userPref.getInt("<DATE_FORMAT>", 1) - 1);
        dateFormatPref.setOnPreferenceChangeListener(new DateFormatChangeListener(this));
        floatingClockTypePref.setValueIndex(userPref.getInt("<FLOATING_CLOCK_TYPE>", 1) - 1);
        floatingClockTypePref.setSummary(floatingClockTypePref.getEntry());
        floatingClockTypePref.setOnPreferenceChangeListener(new FloatingClockTypeChangeListener(this));

        // The clock kind, minutes and percentages are stored as numbers
        // 시계 종류, 분, 백분율은 숫자로 저장한다
        clockKindPref.setValue(String.valueOf(userPref.getInt("<CURRENT_CLOCK>", 1)));
        // The numeric lists all share this activity's onPreferenceChange, which saves the new
        // value as an int under the preference's key.
        clockKindPref.setOnPreferenceChangeListener(this);
        screenOnPref.setValue(String.valueOf(userPref.getInt("<SCREEN_ON_MINUTES>", 0)));
        screenOnPref.setOnPreferenceChangeListener(this);
        int floatingClockSize = userPref.getInt("<FLOATING_CLOCK_SIZE>", 0);
        // A stored size of 0 or less, including the missing-key default, is shown as 50; nothing
        // is written here.
        floatingClockSizePref.setValue(String.valueOf(floatingClockSize < 1 ? 50 : floatingClockSize));
        floatingClockSizePref.setOnPreferenceChangeListener(this);
        widgetTransPref.setValue(String.valueOf(userPref.getInt("<WIDGET_TRANS>", 50)));
        widgetTransPref.setOnPreferenceChangeListener(this);

        anaHourColorPref.setOnPreferenceClickListener(this);
        anaMinColorPref.setOnPreferenceClickListener(this);
        widgetTextColorPref.setOnPreferenceClickListener(this);
        widgetShadeColorPref.setOnPreferenceClickListener(this);
        widgetZoneColorPref.setOnPreferenceClickListener(this);
        fontPref.setOnPreferenceClickListener(this);
        getProPref.setOnPreferenceClickListener(this);
        // The weather checkbox also goes to onPreferenceChange, which treats it apart from the
        // numeric lists.
        weatherInfoPref.setOnPreferenceChangeListener(this);

        // Pro version: start from the stored purchase state, then ask the billing service
        // 프로 버전: 저장된 구매 상태에서 시작해서 결제 서비스에 묻는다
        EncryptedPrefs encPrefs = new EncryptedPrefs(getApplicationContext(),
                "clockviewgoogleinapp", "YOUR_PREFS_KEY", true);
        // Only the exact string "enabled" unlocks. Calling equals on the literal gives false for a
        // missing value instead of throwing.
        proUnlocked = "enabled".equals(encPrefs.getString("<InAppAdvanced>"));
        if (proUnlocked) {
            // Exactly one of the two categories stays on the screen: the purchase entry when
            // locked, the Pro settings when unlocked.
            preferenceScreen.removePreference(getProCategory);
            proInfoPref.setTitle(R.string.title_pro_settings);
        } else {
            preferenceScreen.removePreference(proSettingsCategory);
        }
        // This still works after the category has been removed from the screen, because
        // proSettingsCategory keeps its children.
        setWidgetsEnabled(proUnlocked);

        billingHelper = new BillingHelper(this);
        setupListener = new InAppSetupListener(this);
        // Setup results come back through setupListener, which holds this activity.
        billingHelper.startSetup(setupListener);
    }

    @Override
    protected void onDestroy() {
        // Late billing answers are ignored once the helper is gone
        // 헬퍼가 없어지면 늦게 온 결제 응답은 무시된다
        if (billingHelper != null) {
            // The field is nulled after dispose, so a second call skips it and onPreferenceClick
            // stops launching purchases.
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Back from the location settings (request 4321): the weather stays on only if the location
     * is now on.<br>
     * 위치 설정에서 돌아옴(요청 4321): 위치가 켜졌을 때만 날씨 설정이 켜진 채로 남는다.<br>
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4321) {
            // resultCode is not consulted; only whether a provider is on now decides the checkbox.
            weatherInfoPref.setChecked(isLocationEnabled());
        }
    }

    // Whether a location provider is on
    // 위치 제공자가 켜져 있는지 여부
    boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Either the GPS or the network provider counts as on; a missing manager counts as off.
        return (locationManager != null)
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * Is this purchase the app's own Pro upgrade ("advanced")?<br>
     * 이 구매가 이 앱의 프로 업그레이드("advanced")인가?<br>
     */
    boolean isPremiumPurchase(com.zenvifen.clockview.billing.Purchase purchase) {
        // Both the package name and the SKU must match, so an "advanced" purchase from another
        // package is rejected.
        return getPackageName().equals(purchase.getPackageName())
                && "advanced".equals(purchase.getSku());
    }

    /**
     * Enable or disable the preferences of the Pro (widget) category.<br>
     * 프로(위젯) 분류의 설정들을 켜거나 끈다.<br>
     */
    void setWidgetsEnabled(boolean enabled) {
        // Only the category's direct children are visited, by index.
        for (int i = 0; i < proSettingsCategory.getPreferenceCount(); i++) {
            proSettingsCategory.getPreference(i).setEnabled(enabled);
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SharedPreferences userPref = getApplicationContext().getSharedPreferences(
                "USER_OPTION", Context.MODE_PRIVATE);
        if (preference == fontPref) {
            // The fonts, each shown in itself, with the stored one checked
            // 각 폰트를 그 폰트로 보여주고, 저장된 폰트를 체크한다
            FontChoiceAdapter fontAdapter = new FontChoiceAdapter(this, this,
                    android.R.layout.select_dialog_singlechoice);
            // Names are added in resource order, so row i matches stored font i + 1.
            fontAdapter.addAll(getResources().getStringArray(R.array.font_names));
            // The stored font starts at 1, so a stored 1 checks the first row. The pick goes to
            // FontChoiceDialogListener, and OK goes to DismissDialogListener.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.pref_font)
                    .setSingleChoiceItems(fontAdapter, userPref.getInt("<DFONT>", 1) - 1,
                            new FontChoiceDialogListener(this))
                    .setPositiveButton(R.string.ok, new DismissDialogListener(this))
                    .show();
        } else if (preference == getProPref) {
            // After onDestroy the helper is null, so a click starts no purchase.
            if (billingHelper != null) {
                // The result comes back with PURCHASE_REQUEST as its request code, and
                // InAppPurchaseListener receives the outcome.
                billingHelper.launchPurchaseFlow(this, "advanced", PURCHASE_REQUEST,
                        new InAppPurchaseListener(this));
            }
        } else {
            // Starting at 1 skips the empty key in slot 0. For example, key "<MINUTE_COLOR>"
            // matches type 2, so the picker opens with the stored colour or colorDefaults[2], and
            // type 2 comes back in onColorSelected.
            for (int type = 1; type < colorKeys.length; type++) {
                if (colorKeys[type].equals(preference.getKey())) {
                    new ColorPickerDialog(this, this,
                            userPref.getInt(colorKeys[type], colorDefaults[type]), type).show();
                }
            }
        }
        // Every click is reported as handled, including keys that match nothing.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The dialog appears only when the box is being checked while every provider is off;
        // unchecking, or checking with location on, shows nothing.
        if (preference == weatherInfoPref) {
            // Weather needs the location: offer its settings when it is off
            // 날씨는 위치가 필요하다: 꺼져 있으면 위치 설정을 권한다
            if (Boolean.TRUE.equals(newValue) && !isLocationEnabled()) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.location_off_title)
                        .setMessage(R.string.location_off_message)
                        .setPositiveButton(R.string.location_setup, new LocationSettingsListener(this))
                        .setNegativeButton(R.string.location_cancel, new CancelCheckListener(this))
                        .show();
            }
        } else {
            // The clock kind, minutes and percentages: stored as numbers under the preference's key
            // 시계 종류, 분, 백분율: 설정의 키로 숫자로 저장한다
            getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE)
                    .edit().putInt(preference.getKey(), Integer.parseInt(newValue.toString()))
                    .commit();
        }
        // Every change is accepted, so the preference always takes the new value.
        return true;
    }

    @Override
    public void onColorSelected(int color, int type) {
        // The colour is saved under the same key onPreferenceClick reads the starting colour from,
        // so reopening the picker shows the saved colour; commit writes it synchronously.
        getApplicationContext().getSharedPreferences("USER_OPTION", Context.MODE_PRIVATE)
                .edit().putInt(colorKeys[type], color).commit();
    }

} // end of UserSettingActivity class
