/*
 * Builds the settings screen and stores each choice in the default SharedPreferences, then applies
 * it to the views, to the app-wide night mode or to the foreground MediaSaverService. onCreateView
 * inflates the layout once and caches it, onViewCreated wires the views only while viewInitNeeded
 * is set, and onStart re-syncs the three auto-save checkboxes against the storage read permission.
 * Checkbox clicks write a flag and then start the service with an action code for that source,
 * while theme radio changes store themeType and switch night mode. The four destructive rows each
 * open the same confirmation dialog layout before clearing preferences, the cache, saved downloads
 * or the whole app directory. The download location row may request storage permission with
 * request code 101, and onRequestPermissionsResult resumes the flow from there.
 */
package app.settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import b.c.a.c_2;
import b.c.a.i_2;
import b.c.a.j_2;
import b.c.a.k_2;
import b.c.a.l;
import b.c.a.m;
import b.c.a.q.b_2;
import b.c.a.r.a_2;
import app.common.AppHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;
import in.quanoren.apollo.services.MediaSaverService;

import java.io.File;
import java.util.Objects;

/**
 * The fragment is its own click and checked-change listener, so every checkbox, every action row
 * and the theme group report back to onClick or onCheckedChanged, which dispatch by view id.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Assigned in onViewCreated, and onClick fills it lazily if it is still null; the other
     * methods read it without a null check, so they rely on the view having been set up first.
     */
    public SharedPreferences preferences;
    public CheckBox saveWhatsAppCheck;
    public CheckBox saveWhatsAppBusinessCheck;
    public CheckBox saveWhatsAppGbCheck;
    /**
     * Visible while at least one stored auto-save flag is true; updateAlertVisibility and onStart
     * decide it.
     */
    public TextView alertView;
    public TextView downloadLocationView;
    public FirebaseAnalytics analytics;
    /**
     * Kept across view recreation so that onCreateView can hand back the first inflated view,
     * together with the listeners and field references bound to it.
     */
    public View rootView;

    public RadioButton themeLightButton;
    public RadioButton themeDarkButton;
    public RadioButton themeSystemButton;
    public RadioButton themeBatteryButton;

    /**
     * Boxed Boolean that onViewCreated unboxes, so onCreateView must have set it first; it is true
     * only right after a fresh inflation.
     */
    public Boolean viewInitNeeded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, and that method is where the title is
        // set and the menu is cleared.
        setHasOptionsMenu(true);
        // Created before any view exists so that every AppHelper.logEvent call, including those
        // from dialogs, receives a non-null instance.
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is created again, the cached view is returned unchanged and viewInitNeeded
        // stays false, so the setup in onViewCreated is skipped.
        if (rootView != null) {
            return rootView;
        }
        View view = inflater.inflate(R.layout.fm_settings_screen, container, false);
        rootView = view;
        viewInitNeeded = true;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only for a freshly inflated view; otherwise listeners would be attached a second
        // time.
        if (viewInitNeeded) {
            preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            saveWhatsAppCheck = view.findViewById(R.id.saveWhatsApp);
            saveWhatsAppBusinessCheck = view.findViewById(R.id.saveWhatsAppBusiness);
            saveWhatsAppGbCheck = view.findViewById(R.id.saveWhatsAppGb);
            // These start from the stored flags, but onStart runs afterwards and may force them
            // off if read permission is missing.
            saveWhatsAppCheck.setChecked(preferences.getBoolean("autoSaveWhatsApp", false));
            saveWhatsAppBusinessCheck.setChecked(preferences.getBoolean("autoSaveWhatsAppBusiness", false));
            saveWhatsAppGbCheck.setChecked(preferences.getBoolean("autoSaveWhatsAppGb", false));
            saveWhatsAppCheck.setOnClickListener(this);
            saveWhatsAppBusinessCheck.setOnClickListener(this);
            saveWhatsAppGbCheck.setOnClickListener(this);
            alertView = view.findViewById(R.id.alertLayout);
            // alertView must be assigned first, because updateAlertVisibility writes to it.
            updateAlertVisibility();
            downloadLocationView = view.findViewById(R.id.downloadLocation);
            // The default is a path relative to the external storage root; deleteSavedData later
            // prefixes it with that root.
            downloadLocationView.setText(preferences.getString("downloadLocation", "/StatusShelf"));
            RadioGroup themeSelectorGroup = view.findViewById(R.id.themeGroup);
            themeLightButton = view.findViewById(R.id.themeLightMode);
            themeDarkButton = view.findViewById(R.id.themeDarkMode);
            themeBatteryButton = view.findViewById(R.id.themeBatterySaver);
            themeSystemButton = view.findViewById(R.id.themeSystemDefault);
            // Battery saver is hidden above API 28 and system default below API 29, so on any
            // device exactly one of the two is shown.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                themeBatteryButton.setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                themeSystemButton.setVisibility(View.GONE);
            }
            // Any unknown stored value falls through to the default branch, which checks the light
            // theme.
            String themePreference = preferences.getString("themeType", "themeLight");
            switch (themePreference) {
                case "themeLight":
                default:
                    themeLightButton.setChecked(true);
                    break;
                case "themeDark":
                    themeDarkButton.setChecked(true);
                    break;
                case "themeBattery":
                    themeBatteryButton.setChecked(true);
                    break;
                case "themeSystem":
                    themeSystemButton.setChecked(true);
                    break;
            }
            // Attached only after the initial checked state is set, so restoring the saved theme
            // neither writes themeType again nor re-applies night mode.
            themeSelectorGroup.setOnCheckedChangeListener(this);
            view.findViewById(R.id.downloadLayout).setOnClickListener(this);
            view.findViewById(R.id.clearPreferences).setOnClickListener(this);
            view.findViewById(R.id.clearCache).setOnClickListener(this);
            view.findViewById(R.id.deleteSavedData).setOnClickListener(this);
            view.findViewById(R.id.deleteAppData).setOnClickListener(this);
            // Cleared so that a later call with the cached view does not repeat the binding.
            viewInitNeeded = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without read access the switches are only shown as off and the alert is hidden. The
        // stored auto-save flags stay as they were, so granting access later shows them again.
        boolean permissionGranted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!permissionGranted) {
            saveWhatsAppCheck.setChecked(false);
            saveWhatsAppBusinessCheck.setChecked(false);
            saveWhatsAppGbCheck.setChecked(false);
            alertView.setVisibility(View.GONE);
        } else {
            saveWhatsAppCheck.setChecked(preferences.getBoolean("autoSaveWhatsApp", false));
            saveWhatsAppBusinessCheck.setChecked(preferences.getBoolean("autoSaveWhatsAppBusiness", false));
            saveWhatsAppGbCheck.setChecked(preferences.getBoolean("autoSaveWhatsAppGb", false));
            updateAlertVisibility();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The title is set each time the menu is built, and menu.clear removes any items placed
        // there for other screens.
        requireActivity().setTitle(getString(R.string.txt_settings));
        menu.clear();
        Activity activity = requireActivity();
        // The screen name is reported only when the analytics instance exists.
        if (analytics != null) {
            analytics.setCurrentScreen(activity, "SettingsFragment", "SettingsFragment");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 101 is the code passed to requestPermissions by the download location row in onClick.
        if (requestCode == 101) {
            // An empty grantResults, as returned when the request is interrupted, counts as
            // denied; only the first entry, the first permission requested, is checked.
            boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                openDownloadLocationChooser();
                AppHelper.logEvent(analytics, "action", "settings", "Download Location");
            } else {
                Toast.makeText(getContext(),  R.string.txt_storage_denied, Toast.LENGTH_SHORT).show();
            }
        }
        // The parent handler runs after the local handling, whatever the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A fresh default SharedPreferences editor is used here instead of the field, and each
        // branch writes with apply.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit();
        // Only the four theme ids are handled, and another id leaves both the preference and the
        // night mode unchanged.
        switch (checkedId) {
            case R.id.themeLightMode:
                editor.putString("themeType", "themeLight").apply();
                // setDefaultNightMode applies to the whole app, not only to this screen.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                AppHelper.logEvent(analytics, "action", "settings", "Theme - Light Mode");
                break;
            case R.id.themeDarkMode:
                editor.putString("themeType", "themeDark").apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                AppHelper.logEvent(analytics, "action", "settings", "Theme - Dark Mode");
                break;
            case R.id.themeBatterySaver:
                editor.putString("themeType", "themeBattery").apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                AppHelper.logEvent(analytics, "action", "settings", "Theme - Battery Saver");
                break;
            case R.id.themeSystemDefault:
                editor.putString("themeType", "themeSystem").apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                AppHelper.logEvent(analytics, "action", "settings", "Theme - System Default");
                break;
        }
    }

    /**
     * Callers have already applied their edit, and apply updates the in-memory preferences at
     * once, so the three reads below already see the new value.
     */
    public final void startMediaSaverService(int actionCode) {
        updateAlertVisibility();
        Intent foregroundServiceIntent = new Intent(getContext(), MediaSaverService.class);
        boolean autoSaveWhatsApp = preferences.getBoolean("autoSaveWhatsApp", false);
        boolean autoSaveWhatsAppBusiness = preferences.getBoolean("autoSaveWhatsAppBusiness", false);
        boolean autoSaveWhatsAppGb = preferences.getBoolean("autoSaveWhatsAppGb", false);
        // The caller's code is sent only while at least one source stays enabled; for example,
        // turning off WhatsApp while Business is still on sends 124, but turning off the last
        // enabled source sends 127 instead.
        if (autoSaveWhatsApp || autoSaveWhatsAppBusiness || autoSaveWhatsAppGb) {
            foregroundServiceIntent.putExtra("autoSaveActionCode", actionCode);
        } else {
            // no auto-save source is enabled any more
            foregroundServiceIntent.putExtra("autoSaveActionCode", 127);
        }
        // ContextCompat uses startForegroundService on API 26 and later and startService before
        // that, so the service receives the extra either way.
        ContextCompat.startForegroundService(requireContext(), foregroundServiceIntent);
    }

    /**
     * Reads the stored flags, not the checkbox states, so it reflects what was actually saved.
     */
    public final void updateAlertVisibility() {
        boolean autoSaveWhatsApp = preferences.getBoolean("autoSaveWhatsApp", false);
        boolean autoSaveWhatsAppBusiness = preferences.getBoolean("autoSaveWhatsAppBusiness", false);
        boolean autoSaveWhatsAppGb = preferences.getBoolean("autoSaveWhatsAppGb", false);
        if (autoSaveWhatsApp || autoSaveWhatsAppBusiness || autoSaveWhatsAppGb) {
            alertView.setVisibility(View.VISIBLE);
        } else {
            alertView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // A click can arrive before onViewCreated has assigned preferences, so the default
        // preferences are fetched here.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        }
        SharedPreferences.Editor editor = preferences.edit();
        switch (view.getId()) {
            case R.id.saveWhatsApp:
                // Checked on every click: without read permission the checkbox is reverted and
                // nothing is stored or sent to the service, even when the user was turning it off.
                boolean permissionGranted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    Toast.makeText(getContext(), getString(R.string.txt_storage_required), Toast.LENGTH_SHORT).show();
                    saveWhatsAppCheck.setChecked(false);
                    return;
                }
                // The install check runs only when turning the option on, so an app that has since
                // been removed can still be switched off.
                if (saveWhatsAppCheck.isChecked() && isPackageUnavailable(getString(R.string.txt_whatsapp_package))) {
                    saveWhatsAppCheck.setChecked(false);
                    Toast.makeText(getContext(), getString(R.string.txt_whatsapp) + " " + getString(R.string.txt_not_installed), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stores the checked state as it stands after the click and after the reverts
                // above.
                editor.putBoolean("autoSaveWhatsApp", saveWhatsAppCheck.isChecked());
                editor.apply();
                // service action codes: enable / disable WhatsApp
                int actionCodeWA = saveWhatsAppCheck.isChecked() ? 1 : 124;
                startMediaSaverService(actionCodeWA);
                AppHelper.logEvent(analytics, "action", "settings", "Auto Save WhatsApp");
                break;
            case R.id.saveWhatsAppBusiness:
                // Same flow as the WhatsApp case, with the Business package, preference key and
                // action codes 2 and 125.
                permissionGranted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    Toast.makeText(getContext(), getString(R.string.txt_storage_required), Toast.LENGTH_SHORT).show();
                    saveWhatsAppBusinessCheck.setChecked(false);
                    return;
                }
                if (saveWhatsAppBusinessCheck.isChecked() && isPackageUnavailable(getString(R.string.txt_whatsapp_business_package))) {
                    saveWhatsAppBusinessCheck.setChecked(false);
                    Toast.makeText(getContext(), getString(R.string.txt_whatsapp_business) + " " + getString(R.string.txt_not_installed), Toast.LENGTH_SHORT).show();
                    return;
                }
                editor.putBoolean("autoSaveWhatsAppBusiness", saveWhatsAppBusinessCheck.isChecked());
                editor.apply();
                // service action codes: enable / disable WhatsApp Business
                int actionCodeWB = saveWhatsAppBusinessCheck.isChecked() ? 2 : 125;
                startMediaSaverService(actionCodeWB);
                AppHelper.logEvent(analytics, "action", "settings", "Auto Save WhatsApp Business");
                break;
            case R.id.saveWhatsAppGb:
                // Same flow again for the GB package, preference key and action codes 3 and 126.
                permissionGranted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    Toast.makeText(getContext(), getString(R.string.txt_storage_required), Toast.LENGTH_SHORT).show();
                    saveWhatsAppGbCheck.setChecked(false);
                    return;
                }
                if (saveWhatsAppGbCheck.isChecked() && isPackageUnavailable(getString(R.string.txt_whatsapp_gb_package))) {
                    saveWhatsAppGbCheck.setChecked(false);
                    Toast.makeText(getContext(),getString(R.string.txt_whatsapp_gb) + " " + getString(R.string.txt_not_installed), Toast.LENGTH_SHORT).show();
                    return;
                }
                editor.putBoolean("autoSaveWhatsAppGb", saveWhatsAppGbCheck.isChecked());
                editor.apply();
                // service action codes: enable / disable WhatsApp GB
                int actionCodeWG = saveWhatsAppGbCheck.isChecked() ? 3 : 126;
                startMediaSaverService(actionCodeWG);
                AppHelper.logEvent(analytics, "action", "settings", "Auto Save WhatsApp GB");
                break;
            case R.id.downloadLayout:
                // The check is for write access, but both read and write are requested; the answer
                // comes back through onRequestPermissionsResult with code 101.
                permissionGranted = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    return;
                }
                openDownloadLocationChooser();
                AppHelper.logEvent(analytics, "action", "settings", "Download Location");
                break;
            case R.id.clearPreferences:
                // All four confirmation dialogs use the dg_alert_dialog layout and differ only in
                // title, message and positive action.
                View dialogView1 = LayoutInflater.from(getActivity()).inflate(R.layout.dg_alert_dialog, null);
                final Dialog dialog1 = new Dialog(requireContext());
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(dialogView1);
                ((TextView)dialog1.findViewById(R.id.tvTitle)).setText(R.string.txt_clear_preferences);
                ((TextView)dialog1.findViewById(R.id.tvMessage)).setText(R.string.txt_preferences_message);
                Button btPositive1 = dialog1.findViewById(R.id.btPositive);
                btPositive1.setText(R.string.txt_yes);
                // The positive button performs the clear, shows a toast and then dismisses the
                // dialog.
                btPositive1.setOnClickListener(view1 -> {
                    clearPreferences();
                    Toast.makeText(getActivity(), R.string.txt_preferences_cleared, Toast.LENGTH_SHORT).show();
                    dialog1.dismiss();
                });
                Button btNegative1 = dialog1.findViewById(R.id.btNegative);
                btNegative1.setText(R.string.txt_cancel);
                btNegative1.setOnClickListener(view12 -> dialog1.dismiss());
                dialog1.show();
                // The analytics event is logged when the dialog opens, before the user confirms or
                // cancels.
                AppHelper.logEvent(analytics, "action", "settings", "Clear Preferences");
                break;
            case R.id.clearCache:
                View dialogView2 = LayoutInflater.from(getActivity()).inflate(R.layout.dg_alert_dialog, null);
                final Dialog dialog2 = new Dialog(requireContext());
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(dialogView2);
                ((TextView)dialog2.findViewById(R.id.tvTitle)).setText(R.string.txt_clear_cache);
                ((TextView)dialog2.findViewById(R.id.tvMessage)).setText(R.string.txt_clear_cache_message);
                Button btPositive2 = dialog2.findViewById(R.id.btPositive);
                btPositive2.setText(R.string.txt_yes);
                btPositive2.setOnClickListener(view13 -> {
                    // Any exception is only logged, and the cleared toast is shown whether or not
                    // the deletion finished.
                    try {
                        File cache = requireActivity().getCacheDir();
                        // deleteRecursively also removes the cache directory itself, and its
                        // boolean result is ignored here.
                        deleteRecursively(cache);
                    } catch (Exception e) {
                        Log.e("Apollo", "SettingsFragment - clearCacheAction: " + e.getMessage());
                    }
                    Toast.makeText(getActivity(), R.string.txt_cache_cleared, Toast.LENGTH_SHORT).show();
                    dialog2.dismiss();
                });
                Button btNegative2 = dialog2.findViewById(R.id.btNegative);
                btNegative2.setText(R.string.txt_cancel);
                btNegative2.setOnClickListener(view14 -> dialog2.dismiss());
                dialog2.show();
                AppHelper.logEvent(analytics, "action", "settings", "Clear Cache");
                break;
            case R.id.deleteSavedData:
                View dialogView3 = LayoutInflater.from(getActivity()).inflate(R.layout.dg_alert_dialog, null);
                final Dialog dialog3 = new Dialog(requireContext());
                dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog3.setContentView(dialogView3);
                ((TextView)dialog3.findViewById(R.id.tvTitle)).setText(R.string.txt_delete_saved_data);
                ((TextView)dialog3.findViewById(R.id.tvMessage)).setText(R.string.txt_delete_save_message);
                Button btPositive3 = dialog3.findViewById(R.id.btPositive);
                btPositive3.setText(R.string.txt_yes);
                btPositive3.setOnClickListener(view15 -> {
                    // deleteSavedData reads downloadLocation from preferences, so it deletes
                    // whichever folder is currently configured.
                    deleteSavedData();
                    Toast.makeText(getActivity(), R.string.txt_saved_data_deleted, Toast.LENGTH_SHORT).show();
                    dialog3.dismiss();
                });
                Button btNegative3 = dialog3.findViewById(R.id.btNegative);
                btNegative3.setText(R.string.txt_cancel);
                btNegative3.setOnClickListener(view16 -> dialog3.dismiss());
                dialog3.show();
                AppHelper.logEvent(analytics, "action", "settings", "Delete Saved Data");
                break;
            case R.id.deleteAppData:
                View dialogView4 = LayoutInflater.from(getActivity()).inflate(R.layout.dg_alert_dialog, null);
                final Dialog dialog4 = new Dialog(requireContext());
                dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog4.setContentView(dialogView4);
                ((TextView)dialog4.findViewById(R.id.tvTitle)).setText(R.string.txt_delete_app_data);
                ((TextView)dialog4.findViewById(R.id.tvMessage)).setText(R.string.txt_delete_data_message);
                Button btPositive4 = dialog4.findViewById(R.id.btPositive);
                btPositive4.setText(R.string.txt_yes);
                btPositive4.setOnClickListener(view17 -> {
                    try {
                        // Saved data is deleted before clearPreferences, because after the clear
                        // downloadLocation would read back as the default "/StatusShelf".
                        deleteSavedData();
                        clearPreferences();
                        File cache = requireActivity().getCacheDir();
                        // The parent of the cache directory is the app's own data directory, so
                        // this removes files and preferences stored beneath it too; a missing
                        // parent throws and is caught below.
                        File appDir = new File(Objects.requireNonNull(cache.getParent()));
                        deleteRecursively(appDir);
                    } catch (Exception e) {
                        Log.e("Apollo", "SettingsFragment - deleteAppDataAction: " + e.getMessage());
                    }
                    Toast.makeText(getActivity(), R.string.txt_app_data_deleted, Toast.LENGTH_SHORT).show();
                    dialog4.dismiss();
                });
                Button btNegative4 = dialog4.findViewById(R.id.btNegative);
                btNegative4.setText(R.string.txt_cancel);
                btNegative4.setOnClickListener(view18 -> dialog4.dismiss());
                dialog4.show();
                // Logged on opening, as with the other three dialogs.
                AppHelper.logEvent(analytics, "action", "settings", "Delete App Data");
                break;
        }
    }

    public final void openDownloadLocationChooser() {
        // The integer array from the resource has the entries at the listed indices replaced with
        // the black or white app color before it is handed to the options object as field q.
        int[] colorArray = getContext().getResources().getIntArray(c_2.default_light);
        colorArray[14] = getResources().getColor(R.color.colorBlack);
        colorArray[9] = getResources().getColor(R.color.colorBlack);
        colorArray[7] = getResources().getColor(R.color.colorWhite);
        colorArray[12] = getResources().getColor(R.color.colorBlack);
        colorArray[6] = getResources().getColor(R.color.colorBlack);
        colorArray[10] = getResources().getColor(R.color.colorWhite);
        colorArray[11] = getResources().getColor(R.color.colorBlack);
        colorArray[8] = getResources().getColor(R.color.colorBlack);
        colorArray[0] = getResources().getColor(R.color.colorBlack);
        colorArray[4] = getResources().getColor(R.color.colorBlack);
        a_2 externalOptions = new a_2();
        Activity activity = getActivity();
        externalOptions.a = requireActivity().getFragmentManager();
        externalOptions.e = false;
        externalOptions.b = true;
        externalOptions.c = false;
        externalOptions.f = true;
        externalOptions.g = true;
        externalOptions.h = true;
        externalOptions.i = false;
        externalOptions.j = false;
        externalOptions.k = false;
        externalOptions.p = null;
        externalOptions.r = null;
        externalOptions.d = 2;
        externalOptions.l = false;
        externalOptions.m = false;
        externalOptions.o = "dir";
        externalOptions.q = colorArray;
        m storageChooser = new m(activity, externalOptions);
        // Given a chosen path, strips the external storage root and appends "/StatusShelf", then
        // stores and displays the result; "/storage/emulated/0/Download" with root
        // "/storage/emulated/0" becomes "/Download/StatusShelf".
        m.e = path -> {
            // String.replace removes every occurrence of the root text, not only a leading one.
            String appendedPath = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "") + "/StatusShelf";
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("downloadLocation", appendedPath);
            editor.apply();
            downloadLocationView.setText(appendedPath);
        };
        Activity chooserActivity = storageChooser.b;
        m.c = new Dialog(chooserActivity, i_2.DialogTheme);
        if (m.e == null) {
            m.e = new j_2(storageChooser);
        }
        if (m.f == null) {
            m.f = new k_2(storageChooser);
        }
        if (m.g == null) {
            m.g = new l(storageChooser);
        }
        a_2 chooserConfig = m.d;
        if (chooserConfig.k) {
            String presetPath = m.h;
            if (presetPath != null) {
                b.c.a.s.a_2.a(presetPath, chooserConfig);
                return;
            }
        }
        if (m.d.i) {
            b.c.a.s.a_2.a(Environment.getExternalStorageDirectory().getAbsolutePath(), m.d);
        } else {
            new b_2().show(m.d.a, "storagechooser_dialog");
        }
    }

    /**
     * Returns true when the package is not installed, because getApplicationInfo throws
     * NameNotFoundException, and also when it is installed but disabled.
     */
    public final boolean isPackageUnavailable(String packageName) {
        try {
            ApplicationInfo applicationInfo = requireContext().getPackageManager().getApplicationInfo(packageName, 0);
            return !applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * Clears all keys, including themeType and downloadLocation, and then resets the views to the
     * defaults.
     */
    public final void clearPreferences() {
        try {
            // getDefaultSharedPreferences returns the same cached instance as the preferences
            // field, so the reads below see the cleared in-memory state at once despite apply
            // being asynchronous.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.apply();
            // After the clear every flag reads false and the location reads "/StatusShelf".
            saveWhatsAppCheck.setChecked(preferences.getBoolean("autoSaveWhatsApp", false));
            saveWhatsAppBusinessCheck.setChecked(preferences.getBoolean("autoSaveWhatsAppBusiness", false));
            saveWhatsAppGbCheck.setChecked(preferences.getBoolean("autoSaveWhatsAppGb", false));
            downloadLocationView.setText(preferences.getString("downloadLocation", "/StatusShelf"));
            // Sends the code that startMediaSaverService also uses when no source is enabled.
            startMediaSaverService(127);
        } catch (Exception e) {
            Log.e("Apollo", "SettingsFragment - clearPreferencesAction: " + e.getMessage());
        }
    }

    /**
     * Swallows and logs any failure, so callers always continue to their toast.
     */
    public final void deleteSavedData() {
        try {
            String appPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String downloadPath = preferences.getString("downloadLocation", "/StatusShelf");
            // The stored relative location is joined to the external storage root, for example
            // "/storage/emulated/0" plus "/StatusShelf".
            File storyData = new File(appPath + downloadPath);
            if (storyData.exists()) {
                deleteRecursively(storyData);
            }
        } catch (Exception e) {
            Log.e("Apollo", "SettingsFragment - deleteSavedDataAction: " + e.getMessage());
        }
    }

    /**
     * Deletes depth first and returns true only if the whole tree, including dir, is removed.
     */
    public final boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            // list() can return null on an I/O error, which becomes a NullPointerException that
            // the callers catch and log.
            String[] children = Objects.requireNonNull(dir.list());
            for (String child : children) {
                boolean success = deleteRecursively(new File(dir, child));
                // Stops at the first child that cannot be deleted, so later siblings and the
                // directory itself are left in place.
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            // Null and nonexistent paths return false without deleting anything.
            return false;
        }
    }
}
