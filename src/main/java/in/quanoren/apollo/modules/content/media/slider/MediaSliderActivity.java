/*
 * Shows a list of media files in a swipeable pager, with a toolbar menu to save, share, set as,
 * repost or delete the item on screen. onCreate reads the list, a source tag and the start
 * position from the launching intent's extras, builds the adapter over that list and, unless the
 * premium flag is set, loads an interstitial ad. Every menu action finds the current item by using
 * the pager's position as an index into mediaList. onBackPressed hands finishing to an ad listener
 * when the ad check reports ready, and otherwise leaves at once.
 */
package in.quanoren.apollo.modules.content.media.slider;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import app.status.media.MediaItem;
import app.media.slider.SliderPagerAdapter;
import app.events.MediaDeleteEvent;

import b.f.b.b.f.a.kd2;
import app.common.AppHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.codestore.ZoomSupportViewPager;

import milelio.EventBus;

import java.io.File;
import java.util.ArrayList;

public class MediaSliderActivity extends AppCompatActivity {

    public SharedPreferences sharedPreferences;
    public ZoomSupportViewPager viewPager;
    public FirebaseAnalytics analytics;
    /**
     * Handed to the adapter at creation; delete removes the entry at the pager's position from
     * this list and then notifies the adapter.
     */
    public ArrayList<MediaItem> mediaList;
    /**
     * Stays null when the premium flag is set or onCreate returned early, in which case back
     * navigation takes the immediate-exit path.
     */
    public InterstitialAd interstitialAd;
    public SliderPagerAdapter pagerAdapter;
    /**
     * Tag read from the extras; it is passed to the adapter and decides in onCreateOptionsMenu
     * whether the save item is shown.
     */
    public String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without storage read permission the screen closes at once and every field stays null;
        // onResume and onBackPressed both check for null before use.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            onBackPressed();
            return;
        }
        // Any failure below shows a generic error and is logged, but the activity stays open with
        // only the fields set before the failure; analytics is assigned last, so it stays null
        // then.
        try {
            setContentView(R.layout.fm_media_slider);
            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
            Bundle bundle = getIntent().getExtras();
            // No extras means there is no list to show, so the user is told and the screen is
            // left.
            if (bundle == null) {
                Toast.makeText(this, R.string.txt_generic_error, Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }
            source = bundle.getString("source");
            // A missing key gives null here; each menu action would then throw inside its own try
            // block and show its error toast.
            mediaList = bundle.getParcelableArrayList("mediaList");
            pagerAdapter = new SliderPagerAdapter(getSupportFragmentManager(), source, mediaList);
            viewPager = findViewById(R.id.viewPager);
            viewPager.setAdapter(pagerAdapter);
            // A missing focusItem reads as 0, so the pager opens on the first item.
            viewPager.setCurrentItem(bundle.getInt("focusItem"));
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            if (!sharedPreferences.getBoolean("purchasedPremium", false)) {
                AdRequest bc = new AdRequest.Builder().build();
                interstitialAd = new InterstitialAd(this);
                interstitialAd.setAdUnitId(getString(R.string.ads_unit_interstitial));
                interstitialAd.loadAd(bc);
            }
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            Toast.makeText(this, R.string.txt_generic_error, Toast.LENGTH_SHORT).show();
            Log.e("Apollo", "MediaSliderActivity - onCreate: " + e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (analytics != null)
            analytics.setCurrentScreen(this, "MediaSliderActivity", "MediaSliderActivity");
    }

    @Override
    public void onBackPressed() {
        // Show a ready interstitial before leaving; otherwise leave right away
        boolean adLoaded = false;
        // adLoaded stays false when no ad was created, when the nested field is null, or when the
        // check throws, and each of those takes the plain exit below.
        if (interstitialAd != null) {
            kd2 adDelegate = interstitialAd.a_6;
            try {
                if (adDelegate.e != null)
                    adLoaded = adDelegate.e.b0();
            } catch (RemoteException e) {
                // The RemoteException is only logged; adLoaded remains false, so the user still
                // leaves.
                AppHelper.logWarning("#008 Must be called on the main UI thread.", e);
            }
        }
        // With a ready ad the activity is not finished here; finish and the fade run only when the
        // listener's a() callback is invoked.
        if (adLoaded) {
            interstitialAd.a();
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void a() {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
        } else {
            // The fade transition matches the one used by the other exit paths.
            super.onBackPressed();
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mn_media_slider, menu);
        ((MenuBuilder) menu).setOptionalIconsVisible(true);
        // For these five source tags the save item is hidden; a null source leaves it visible.
        if (source != null
                && (source.equals("whatsAppSaved")
                || source.equals("whatsAppBusinessSaved")
                || source.equals("whatsAppGbSaved")
                || source.equals("statusEnglishSaved")
                || source.equals("statusHindiSaved"))) {
            MenuItem item = menu.findItem(R.id.mediaSave);
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case breaks to the super call, so the return value is whatever the base class
        // gives for the item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case R.id.mediaSave:
                try {
                    MediaItem mediaItem = mediaList.get(viewPager.getCurrentItem());
                    if (sharedPreferences == null)
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    // Swaps the hidden status folder for a folder under the download location,
                    // then strips the file name. Example: "/sdcard/WhatsApp/Media/.Statuses/a.jpg"
                    // with the default "/StatusShelf" becomes
                    // "/sdcard/StatusShelf/WhatsApp/Statuses/a.jpg", and removing "a.jpg" leaves
                    // "/sdcard/StatusShelf/WhatsApp/Statuses/". The trailing slash is what lets
                    // targetFolder + name form the copy's path.
                    String targetFolder = mediaItem.path.replace("/WhatsApp/Media/.Statuses", sharedPreferences.getString("downloadLocation", "/StatusShelf") + "/WhatsApp/Statuses")
                            .replace("/WhatsApp Business/Media/.Statuses", sharedPreferences.getString("downloadLocation", "/StatusShelf") + "/WhatsApp Business/Statuses")
                            .replace("/GBWhatsApp/Media/.Statuses", sharedPreferences.getString("downloadLocation", "/StatusShelf") + "/GBWhatsApp/Statuses")
                            .replace(mediaItem.name, "");
                    File folder = new File(targetFolder);
                    if (!folder.exists())
                        folder.mkdirs();
                    AppHelper.copyFile(new File(mediaItem.path), new File(targetFolder + mediaItem.name));
                    Toast.makeText(this, R.string.txt_saved, Toast.LENGTH_SHORT).show();
                    // Scanning the new path lets the media store index the copy so galleries can
                    // list it.
                    MediaScannerConnection.scanFile(this, new String[]{targetFolder + mediaItem.name}, null, null);
                    AppHelper.logEvent(analytics, "action", "media_slider", "Save");
                } catch (Exception e) {
                    Toast.makeText(this, R.string.txt_save_error, Toast.LENGTH_SHORT).show();
                    Log.e("Apollo", "MediaSliderActivity - mediaSave: " + e.getMessage());
                }
                break;
            case R.id.mediaShare:
                try {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // The read grant lets the chosen app open the content URI, since the file
                    // itself is not shared.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus ".provider", which must match this
                    // app's declared FileProvider; a path outside its configured roots makes
                    // getUriForFile throw, and that ends up as the share error toast.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mediaList.get(viewPager.getCurrentItem()).path)));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_share_using_dots)));
                    AppHelper.logEvent(analytics, "action", "media_slider", "Share");
                } catch (Exception e) {
                    Toast.makeText(this, R.string.txt_share_error, Toast.LENGTH_SHORT).show();
                    Log.e("Apollo", "MediaSliderActivity - mediaShare: " + e.getMessage());
                }
                break;
            case R.id.mediaSetAs:
                try {
                    // Items typed mp4 are refused with a toast; every other type is offered as an
                    // image.
                    if (mediaList.get(viewPager.getCurrentItem()).type.equals("mp4")) {
                        Toast.makeText(this, R.string.txt_set_as_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        setAsIntent.putExtra("mimeType", "image/*");
                        setAsIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mediaList.get(viewPager.getCurrentItem()).path)), "image/*");
                        startActivity(Intent.createChooser(setAsIntent, "Set as"));
                        AppHelper.logEvent(analytics, "action", "media_slider", "Set As");
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.txt_generic_error, Toast.LENGTH_SHORT).show();
                    Log.e("Apollo", "MediaSliderActivity - mediaSetAs: " + e.getMessage());
                }
                break;
            case R.id.mediaRepost:
                try {
                    Intent repostIntent = new Intent();
                    repostIntent.setAction(Intent.ACTION_SEND);
                    repostIntent.setType("image/*");
                    // setPackage limits the send to the com.whatsapp package, and resolveActivity
                    // returns null when no such activity is installed; the repost event is logged
                    // in both cases.
                    repostIntent.setPackage("com.whatsapp");
                    repostIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    repostIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mediaList.get(viewPager.getCurrentItem()).path)));
                    if (repostIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(repostIntent);
                    } else {
                        Toast.makeText(this, R.string.txt_repost_error, Toast.LENGTH_SHORT).show();
                    }
                    AppHelper.logEvent(analytics, "action", "media_slider", "Repost");
                } catch (Exception e) {
                    Toast.makeText(this, R.string.txt_repost_error, Toast.LENGTH_SHORT).show();
                    Log.e("Apollo", "MediaSliderActivity - mediaRepost: " + e.getMessage());
                }
                break;
            case R.id.mediaDelete:
                try {
                    File file = new File(mediaList.get(viewPager.getCurrentItem()).path);
                    if (file.exists())
                        file.delete();
                    // Example: with three items and the pager on index 2, that entry is removed
                    // and the adapter refreshed. With one item left the screen finishes instead of
                    // showing an empty pager, and the toast, event and scan below still run.
                    if (mediaList.size() > 1) {
                        mediaList.remove(viewPager.getCurrentItem());
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        finish();
                    }
                    Toast.makeText(this, R.string.txt_deleted, Toast.LENGTH_SHORT).show();
                    // Tells subscribers on the default bus that media was deleted.
                    EventBus.getDefault().postSticky(new MediaDeleteEvent());
                    // Scanning the removed path lets the media store drop its entry for the file.
                    MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
                    AppHelper.logEvent(analytics, "action", "media_slider", "Delete");
                } catch (Exception e) {
                    Toast.makeText(this, R.string.txt_delete_error, Toast.LENGTH_SHORT).show();
                    Log.e("Apollo", "MediaSliderActivity - mediaDelete: " + e.getMessage());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
