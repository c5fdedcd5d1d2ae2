/*
 * Runs the app's main screen: a drawer activity that swaps fragments in one container, turns the
 * toolbar's menu icon into a back arrow while the back stack has entries, and shows a banner only
 * when the visible fragment is neither HomeFragment nor SavedDataFragment. onCreate either sends
 * the user to the intro activity or builds the toolbar, drawer and first fragment. Drawer choices
 * push at most one back-stack entry, and onBackStackChanged then animates the arrow and builds,
 * shows or hides the banner. A built banner joins its container only through showBannerAd, which
 * sets bannerAttached so that later back-stack changes just toggle visibility.
 */
package in.quanoren.apollo.modules.home;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.home.BannerLoadedListener;
import app.home.HomeFragment;
import app.saved.SavedDataFragment;
import app.settings.SettingsFragment;

import b.f.b.b.a.e_2;
import b.f.b.b.a.g_2;
import app.common.AppHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;
import in.quanoren.apollo.modules.billing.RemoveAdsActivity;
import in.quanoren.apollo.services.MediaSaverService;

import java.util.ArrayList;

/**
 * Serves as its own drawer and back-stack listener, but the back-stack listener is registered only
 * on restore or when Settings or Saved Data is opened. Back-stack changes before that never reach
 * onBackStackChanged.
 */
public class HomeScreenActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener {

	public FirebaseAnalytics firebaseAnalytics;
	public SharedPreferences preferences;
	public DrawerArrowDrawable drawerArrow;
	public ActionBarDrawerToggle drawerToggle;
	public DrawerLayout drawerLayout;
	public Toolbar toolbar;
	/**
	 * backStackActive holds whether onBackStackChanged last saw any entries, and the toolbar
	 * button uses it to pick between back and opening the drawer. bannerAttached turns true only
	 * in showBannerAd and is never reset in this class.
	 */
	public Boolean backStackActive = false, bannerAttached = false;
	public FrameLayout bannerAdContainer;
	/**
	 * Stays null until onBackStackChanged builds the first banner, hence the null checks in the
	 * lifecycle callbacks.
	 */
	public g_2 adView;

	@Override
	public void onBackPressed() {
		// A back press closes an open drawer first; only with the drawer closed does it pop the
		// back stack or finish.
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Refresh the drawer toggle and re-sync its state
		drawerToggle.onConfigurationChanged(newConfig);
		drawerToggle.syncState();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
		// Until the intro is marked shown, the activity hands off to HomePrefaceActivity and
		// finishes, and the return skips every later setup step.
		if (!preferences.getBoolean("appIntroShown", false)) {
			startActivity(new Intent(this, HomePrefaceActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.ac_home_screen);
		toolbar = findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayShowTitleEnabled(true);
			}
		}
		drawerLayout = findViewById(R.id.drawerLayout);
		// The toggle gets the toolbar, but its navigation icon and click handling are replaced
		// just below by drawerArrow and a custom listener.
		drawerToggle = new ActionBarDrawerToggle(
				this, drawerLayout, toolbar, R.string.txt_open, R.string.txt_close);
		// Register the toggle as a drawer listener
		drawerLayout.addDrawerListener(drawerToggle);
		drawerArrow = new DrawerArrowDrawable(this);
		if (toolbar != null) {
			toolbar.setNavigationIcon(drawerArrow);
			// One button has two roles: with back-stack entries it acts as back, otherwise it
			// opens the drawer.
			toolbar.setNavigationOnClickListener(view -> {
				if (backStackActive) {
					onBackPressed();
				}
				else {
					drawerLayout.openDrawer(Gravity.START);
				}
			});
		}
		NavigationView navigationView = findViewById(R.id.navigationView);
		navigationView.setNavigationItemSelectedListener(this);
		Menu menu = navigationView.getMenu();
		MenuItem navAppVersion = menu.findItem(R.id.appVersion);
		String appVersion;
		// The label is the version resource text, a space, then versionName; if the package lookup
		// fails, the dots placeholder is shown instead.
		try {
			appVersion = getString(R.string.txt_version) + " " + getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			appVersion = getString(R.string.txt_dots);
		}
		navAppVersion.setTitle(appVersion);
		// Premium users get a badge on the header title and lose the Remove Ads item.
		if (preferences.getBoolean("purchasedPremium", false)) {
			TextView appTitle = navigationView.getHeaderView(0).findViewById(R.id.appTitle);
			appTitle.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, R.drawable.vg_asset_badge_pro, 0
			);
			menu.findItem(R.id.removeAds).setVisible(false);
		}
		bannerAdContainer = findViewById(R.id.bannerAdContainer);
		// Only a fresh start adds HomeFragment, with no back-stack entry; on restore the fragment
		// manager brings back the earlier fragments itself.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.fragmentContainer, new HomeFragment());
			ft.commit();
		} else {
			// On restore, onBackStackChanged runs at once so the arrow and the banner match the restored back
			// stack instead of the field defaults.
			getSupportFragmentManager().addOnBackStackChangedListener(this);
			onBackStackChanged();
		}
		// Without storage read permission, all three auto-save flags are switched off and no
		// service is started.
		if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			preferences.edit()
					.putBoolean("autoSaveWhatsApp", false)
					.putBoolean("autoSaveWhatsAppBusiness", false)
					.putBoolean("autoSaveWhatsAppGb", false).apply();
		} else {
			// Each enabled flag sends its own start request with action code 1, 2 or 3, so up to
			// three starts can happen; API 26 and above use the foreground-service variant.
			if (preferences.getBoolean("autoSaveWhatsApp", false)) {
				Intent autoSaver = new Intent(this, MediaSaverService.class);
				autoSaver.putExtra("autoSaveActionCode", 1);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(autoSaver);
				}
				else {
					startService(autoSaver);
				}
			}
			if (preferences.getBoolean("autoSaveWhatsAppBusiness", false)) {
				Intent autoSaver = new Intent(this, MediaSaverService.class);
				autoSaver.putExtra("autoSaveActionCode", 2);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(autoSaver);
				}
				else {
					startService(autoSaver);
				}
			}
			if (preferences.getBoolean("autoSaveWhatsAppGb", false)) {
				Intent autoSaver = new Intent(this, MediaSaverService.class);
				autoSaver.putExtra("autoSaveActionCode", 3);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(autoSaver);
				}
				else {
					startService(autoSaver);
				}
			}
		}
		// Created last, so onResume checks it for null in case this onCreate returned early
		// through the intro redirect.
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.a();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Let the drawer toggle handle the home button while it is enabled
		if (item != null && item.getItemId() == android.R.id.home && drawerToggle.isDrawerIndicatorEnabled()) {
			drawerToggle.onOptionsItemSelected(item);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		// The banner view exists only after onBackStackChanged built one, so each lifecycle
		// forward here, in onResume and in onDestroy is guarded.
		if (adView != null) {
			adView.b();
		}
		super.onPause();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);
		// Matches the toggle's indicator to the drawer's open or closed state once the saved view
		// state is back.
		drawerToggle.syncState();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (preferences == null) preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(
				this);
		// The flag is cleared before recreate() so that the new instance's onResume does not
		// recreate once more.
		if (preferences.getBoolean("recreateActivity", false)) {
			preferences.edit().putBoolean("recreateActivity", false).apply();
			recreate();
		}
		if (adView != null) {
			adView.c();
		}
		if (firebaseAnalytics != null) {
			firebaseAnalytics.setCurrentScreen(this,
					HomeScreenActivity.class.getSimpleName(),
					HomeScreenActivity.class.getSimpleName());
		}
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Each case handles one drawer item, and an unknown id falls through to closing the
		// drawer. Returning false means the tapped item is not drawn as selected.
		switch (item.getItemId()) {
			case R.id.homeScreen: {
				// A null name with the inclusive flag pops every entry, which leaves the
				// HomeFragment that was added without one.
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				AppHelper.logEvent(firebaseAnalytics,
						"action", "navigation_component", "Home Screen");
				break;
			}
			case R.id.appSettings:
				// Choosing the screen that is already shown does nothing, so no duplicate entry is
				// pushed.
				if (!(getSupportFragmentManager()
						.findFragmentById(R.id.fragmentContainer) instanceof SettingsFragment)) {
					SettingsFragment settingsFragment = new SettingsFragment();
					FragmentManager fm = getSupportFragmentManager();
					fm.addOnBackStackChangedListener(this);
					// Clearing the stack before the replace keeps it to one entry, so back from
					// Settings always lands on Home.
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					FragmentTransaction ft = fm.beginTransaction();
					ft.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out,
							android.R.anim.fade_in,
							android.R.anim.fade_out);
					ft.replace(R.id.fragmentContainer, settingsFragment);
					ft.addToBackStack(SettingsFragment.class.getName());
					ft.commit();
					AppHelper.logEvent(firebaseAnalytics,
							"action", "navigation_component", "Settings");
				}
				break;
			case R.id.savedData:
				if (!(getSupportFragmentManager()
						.findFragmentById(R.id.fragmentContainer) instanceof SavedDataFragment)) {
					SavedDataFragment savedDataFragment = new SavedDataFragment();
					FragmentManager fm = getSupportFragmentManager();
					fm.addOnBackStackChangedListener(this);
					// Same pattern as Settings: clear the stack, then push one entry, so back
					// returns to Home.
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					FragmentTransaction ft = fm.beginTransaction();
					ft.setCustomAnimations(android.R.anim.fade_in,
							android.R.anim.fade_out,
							android.R.anim.fade_in,
							android.R.anim.fade_out);
					ft.replace(R.id.fragmentContainer, savedDataFragment);
					ft.addToBackStack(SavedDataFragment.class.getName());
					ft.commit();
					AppHelper.logEvent(firebaseAnalytics,
							"action", "navigation_component", "Saved Data");
				}
				break;
			case R.id.ratePlayStore:
				try {
					// The market link is tried first; if no app handles it, the web listing opens
					// instead.
					Uri uri = Uri.parse(getString(R.string.app_link_listing_market));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					// These flags open the store as a separate task entry that is not kept in this
					// task's history.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_NEW_DOCUMENT
							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					AppHelper.openUrl(this, getString(R.string.app_link_listing));
				}
				AppHelper.logEvent(firebaseAnalytics,
						"action", "navigation_component", "Rate on PlayStore");
				break;
			case R.id.removeAds:
				startActivity(new Intent(this, RemoveAdsActivity.class));
				AppHelper.logEvent(firebaseAnalytics,
						"action", "navigation_component", "Remove Ads");
				break;
			case R.id.contactUs:
				try {
					// The SENDTO mailto selector limits the chooser to email apps while the SEND
					// intent carries the address and subject. If nothing can handle it, a toast
					// appears and no event is logged.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse("mailto:"));
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[]{getString(R.string.app_email)});
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.txt_subject_query));
					sendIntent.setSelector(emailIntent);
					startActivity(Intent.createChooser(sendIntent,
							getString(R.string.txt_send_email_dots)));
					AppHelper.logEvent(firebaseAnalytics,
							"action", "navigation_component", "Contact Us");
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this,
							getString(R.string.txt_email_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.sendFeedback:
				try {
					// Same as Contact Us, with the feedback subject and chooser title.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
					emailIntent.setData(Uri.parse("mailto:"));
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_EMAIL,
							new String[]{getString(R.string.app_email)});
					sendIntent.putExtra(Intent.EXTRA_SUBJECT,
							getString(R.string.txt_subject_feedback));
					sendIntent.setSelector(emailIntent);
					startActivity(Intent.createChooser(sendIntent,
							getString(R.string.txt_send_feedback_dots)));
					AppHelper.logEvent(firebaseAnalytics,
							"action", "navigation_component", "Send Feedback");
				} catch (ActivityNotFoundException e) {
					Toast.makeText(this,
							getString(R.string.txt_email_error), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.termsOfUse:
				AppHelper.openUrl(this, getString(R.string.app_link_terms));
				AppHelper.logEvent(firebaseAnalytics,
						"action", "navigation_component", "Terms of Use");
				break;
			case R.id.privacyPolicy:
				AppHelper.openUrl(this, getString(R.string.app_link_privacy));
				AppHelper.logEvent(firebaseAnalytics,
						"action", "navigation_component", "Privacy Policy");
				break;
			case R.id.howToUse:
				AppHelper.openUrl(this, getString(R.string.app_link_use));
				AppHelper.logEvent(firebaseAnalytics,
						"action", "navigation_component", "How To Use");
				break;
		}
		drawerLayout.closeDrawer(Gravity.START);
		return false;
	}

	@Override
	public void onBackStackChanged() {
		// The arrow animates only on transitions. For counts 0, 1, 2 there is one 0 to 1 run at 1
		// and none at 2. Every call with 0 entries runs 1 to 0, even when the stack was already
		// empty, as on a restore with no entries.
		int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
		ValueAnimator valueAnimator = null;
		if (backStackEntryCount > 0) {
			if (!backStackActive) {
				valueAnimator = ValueAnimator.ofFloat(0, 1);
				backStackActive = true;
			}
		}
		else {
			valueAnimator = ValueAnimator.ofFloat(1, 0);
			backStackActive = false;
		}
		if (valueAnimator != null) {
			valueAnimator.addUpdateListener(valueAnimator1 -> {
				float slideOffset = (Float) valueAnimator1.getAnimatedValue();
				// Update the arrow's progress and redraw it
				if (HomeScreenActivity.this.drawerArrow.getProgress() != slideOffset) {
					HomeScreenActivity.this.drawerArrow.setProgress(slideOffset);
					HomeScreenActivity.this.drawerArrow.invalidateSelf();
				}
			});
			valueAnimator.setInterpolator(new DecelerateInterpolator());
			// Runs 350 ms with deceleration; progress 0 draws the menu icon and 1 draws the back
			// arrow.
			valueAnimator.setDuration(350);
			valueAnimator.start();
		}
		// The banner belongs to every screen except HomeFragment and SavedDataFragment, and on
		// those two it is hidden.
		Fragment loadedFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (!(loadedFragment instanceof HomeFragment) &&
				!(loadedFragment instanceof SavedDataFragment)) {
			// Only an attached banner is shown again. One that loaded while Home was shown was never
			// attached, so a new one is built below.
			if (bannerAttached && bannerAdContainer.getVisibility() == View.GONE) {
				bannerAdContainer.setVisibility(View.VISIBLE);
				bannerAdContainer.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.an_slide_above));
				// Same call onResume makes on adView, made here after the container becomes
				// visible again.
				adView.c();
			}
			else {
				if (preferences == null) preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(
						this);
				// Premium keeps the container gone and never builds a banner.
				if (preferences.getBoolean("purchasedPremium", false)) {
					bannerAdContainer.setVisibility(View.GONE);
				}
				else {
					// Once bannerAttached is true, no further banner is built.
					if (!bannerAttached) {
						// Skip while a banner is still loading
						if (adView != null && adView.b_4.h != null) {
							try {
								// If the remote check throws, the warning is logged and a new
								// banner is built anyway.
								if (adView.b_4.h.x()) return;
							} catch (RemoteException e) {
								AppHelper.logWarning("#007 Could not call remote method.", e);
							}
						}
						// Offline, nothing is built; because bannerAttached is still false, the
						// next change to a banner screen tries again.
						if (AppHelper.isNetworkConnected(this)) {
							com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
							Display display = getWindowManager().getDefaultDisplay();
							DisplayMetrics outMetrics = new DisplayMetrics();
							display.getMetrics(outMetrics);
							float widthPixels = outMetrics.widthPixels;
							float density = outMetrics.density;
							// Width in dp: 1080 px at density 2.625 gives 411.43, cast to 411,
							// which e_2.a turns into the size together with the activity.
							int adWidth = (int) (widthPixels / density);
							e_2 adSize = e_2.a(this, adWidth);
							// Each build replaces adView. The listener receives this activity, and
							// the view joins the container only through showBannerAd.
							adView = new g_2(this);
							adView.setAdUnitId(getString(R.string.ads_unit_banner));
							adView.setAdSize(adSize);
							adView.setAdListener(new BannerLoadedListener(this));
							adView.a(adRequest);
						}
					}
				}
			}
		}
		else {
			// Moving to Home or Saved Data hides a visible banner with a slide-down animation and
			// makes the same adView.b() call that onPause makes. The view stays in the container
			// for later reuse.
			if (adView != null) {
				if (bannerAdContainer.getVisibility() == View.VISIBLE) {
					adView.b();
					bannerAdContainer.setVisibility(View.GONE);
					bannerAdContainer.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.an_slide_below));
				}
			}
		}
	}

	/**
	 * Attaches adView to the container only if the current fragment is still a banner screen.
	 * Otherwise the loaded view stays detached, bannerAttached stays false, and the next change to
	 * a banner screen builds a fresh one. Needs adView to be built first.
	 */
	public static void showBannerAd(HomeScreenActivity activity) {
		Fragment loadedFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		if (!(loadedFragment instanceof HomeFragment) &&
				!(loadedFragment instanceof SavedDataFragment)) {
			activity.bannerAdContainer.addView(activity.adView);
			activity.bannerAdContainer.setVisibility(View.VISIBLE);
			// Setting bannerAttached stops onBackStackChanged from building yet another banner view.
			activity.bannerAttached = true;
		}
	}
}
