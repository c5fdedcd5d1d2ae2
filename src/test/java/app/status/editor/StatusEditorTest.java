/*
 * Robolectric tests, built on StatusScreens, reach the status editor as a user would: a category
 * list loaded from a registered document with one category and one status, then a tap on that
 * status's background. They drive the editor's controls and check text styling, quote marks,
 * background, clipboard, the share intent and PNG files saved under the download location. Further
 * tests cover the colour dialogs, image picking, reset, premium state, storage permission requests
 * and the ad progress dialog. The opened editor is kept in a field so tests can inspect it after
 * reset rebuilds its view.
 */
package app.status.editor;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.skydoves.colorpickerview.ColorPickerView;

import app.data.storage.StatusDatabase;
import app.status.category.CategoryListFragment;
import app.status.fetch.StatusViewerFragment;
import app.status.saved.SavedStatusFragment;
import app.status.tabs.SavedStatusTabsFragment;
import app.status.tabs.StatusScreens;
import in.quanoren.apollo.R;
import in.quanoren.apollo.Wait;
import in.quanoren.apollo.modules.billing.RemoveAdsActivity;
import in.quanoren.apollo.modules.home.HomeScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The status editor, opened from a status card as the app does. */
@RunWith(RobolectricTestRunner.class)
public class StatusEditorTest extends StatusScreens {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openEditor; tests read its view and dialog through it, including after reset replaces
     * the view.
     */
    private StatusEditorFragment editor;

    /** Home, the language card, its one category (Firestore stand-in), the background of its one status. */
    private View openFromCategory(int card, String lang) throws Exception {
        // The category list has one category with id c, and the status document path ends in that
        // same id and holds one status, Hello.
        doc(lang + "-status/categories", "{'data':[{'i':'c','v':'Cat','t':false}]}");
        doc(lang + "-status/c", "{'data':[{'i':'s','v':'Hello'}]}");
        row(list(page(open(card), 0, CategoryListFragment.class)), "Cat").findViewById(R.id.categoryBackground).performClick();
        // The viewer's adapter arrives after the tap, so both the viewer and its adapter are
        // awaited before its list is read.
        Wait.until(() -> top() instanceof StatusViewerFragment && ((StatusViewerFragment) top()).adapter != null);
        return openEditor(list(top()));
    }

    /** Taps the background of the list's first status card. */
    private View openEditor(RecyclerView statuses) {
        item(statuses, 0).findViewById(R.id.statusBackground).performClick();
        Wait.until(() -> top() instanceof StatusEditorFragment);
        editor = (StatusEditorFragment) top();
        return editor.getView();
    }

    private static void click(View root, int... ids) {
        for (int id : ids) root.findViewById(id).performClick();
    }

    /** Clicks a button of the colour dialog shown last; its listener runs from the main looper. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static int resId(View view) {
        // Compares backgrounds by the drawable resource they were created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static String[] saved(String folder) {
        // File.list returns null when the folder does not exist, which the tests use to prove
        // nothing was saved.
        return new File(Environment.getExternalStorageDirectory(), folder).list();
    }

    @Test
    public void editsStatusThenCopiesSharesAndSavesIt() throws Exception {
        // Storage is granted up front so save writes without a permission request.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        View v = openFromCategory(R.string.txt_english_status, "en");
        TextView text = v.findViewById(R.id.statusText);
        assertEquals("Hello", text.getText().toString());
        assertEquals(View.VISIBLE, v.findViewById(R.id.statusWatermark).getVisibility());
        click(v, R.id.textColorBlack, R.id.textSizeLarge, R.id.textStyleBold, R.id.textAlignRight,
                R.id.quotesStyleHook, R.id.quotesColorBlack, R.id.gradientPink);
        assertEquals(Color.BLACK, text.getCurrentTextColor());
        assertEquals(app.getResources().getDimension(R.dimen.textSizeLarge), text.getTextSize(), 0);
        assertEquals(Typeface.BOLD, text.getTypeface().getStyle());
        // The relative mask keeps the start/end bits, so right alignment reads as END.
        assertEquals(Gravity.END, text.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
        assertTrue(v.findViewById(R.id.textAlignRight).isSelected() && !v.findViewById(R.id.textAlignCenter).isSelected());
        // The quote marks are tinted with a SRC_ATOP colour filter of the chosen colour.
        assertEquals(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP), ((ImageView) v.findViewById(R.id.quotesClose)).getColorFilter());
        assertEquals(R.drawable.bg_asset_gradient_pink, resId(v.findViewById(R.id.statusBackground)));

        click(v, R.id.statusCopy);
        assertEquals("Hello", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        click(v, R.id.statusShare);
        // Share starts a chooser; its wrapped SEND intent streams a content URI for
        // cache/images/image.png through the app's FileProvider authority.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File png = new File(app.getCacheDir(), "images/image.png");
        assertEquals(FileProvider.getUriForFile(app, "in.quanoren.apollo.provider", png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));

        click(v, R.id.statusSave);
        // With no downloadLocation stored, the save lands in StatusShelf/StatusEditor/English
        // Statuses at the storage root, one file per save.
        File[] files = new File(Environment.getExternalStorageDirectory(), "StatusShelf/StatusEditor/English Statuses").listFiles();
        assertEquals(1, files.length);
        assertNotNull(BitmapFactory.decodeFile(files[0].getPath()));
    }

    @Test
    public void colourPickersSetOrRestoreAndPickedImageBecomesBackground() throws Exception {
        View v = openFromCategory(R.string.txt_english_status, "en");
        TextView text = v.findViewById(R.id.statusText);
        // Black is chosen, then the picker dialog is cancelled; the black radio button stays
        // checked and the text stays black.
        click(v, R.id.textColorBlack, R.id.textColorPicker);
        press(Dialog.BUTTON_NEGATIVE);
        assertEquals(R.id.textColorBlack, ((RadioGroup) v.findViewById(R.id.textColorGroup)).getCheckedRadioButtonId());
        assertEquals(Color.BLACK, text.getCurrentTextColor());

        // The positive button applies the picker's current colour to the quote marks.
        click(v, R.id.quotesColorPicker);
        ColorPickerView picker = ShadowDialog.getLatestDialog().findViewById(R.id.colorPickerView);
        press(Dialog.BUTTON_POSITIVE);
        int picked = picker.getColor();
        assertEquals(new PorterDuffColorFilter(picked, PorterDuff.Mode.SRC_ATOP), ((ImageView) v.findViewById(R.id.quotesOpen)).getColorFilter());

        // The image colour dialog, also confirmed untouched, must give a ColorDrawable background
        // with the same colour read from the quote picker.
        click(v, R.id.imageColorPicker);
        press(Dialog.BUTTON_POSITIVE);
        ImageView background = v.findViewById(R.id.statusBackground);
        assertEquals(picked, ((ColorDrawable) background.getBackground()).getColor());

        // Picking starts ACTION_PICK; returning the file URI of a 7×5 PNG makes that bitmap the
        // background, checked by its width of 7.
        click(v, R.id.imagePicker);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = tmp.newFile("picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(7, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());

        // The gallery answers after the process was recreated, when the picker is gone.
        click(v, R.id.imagePicker);
        // A width of 9 tells the second image apart from the first, proving the result is still
        // applied after the picker is cleared.
        editor.setEasyImage(null);
        File image2 = tmp.newFile("picked2.png");
        try (FileOutputStream out = new FileOutputStream(image2)) {
            Bitmap.createBitmap(9, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image2)));
        assertEquals(9, ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void saveAsksForStorageAndUsesHindiFolderUnderDownloadLocation() throws Exception {
        prefs().edit().putString("downloadLocation", "/Pictures/StatusShelf").commit();
        View v = openFromCategory(R.string.txt_hindi_status, "hi");
        click(v, R.id.statusSave);
        // Without grants, save requests both storage permissions; denying both shows the denied
        // toast, and no StatusEditor folder exists.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1, -1});
        assertEquals(app.getString(R.string.txt_storage_denied), ShadowToast.getTextOfLatestToast());
        assertNull(saved("Pictures/StatusShelf/StatusEditor"));

        // After granting, the same save creates only the Hindi Statuses folder, holding one file.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        click(v, R.id.statusSave);
        assertArrayEquals(new String[] {"Hindi Statuses"}, saved("Pictures/StatusShelf/StatusEditor"));
        assertEquals(1, saved("Pictures/StatusShelf/StatusEditor/Hindi Statuses").length);
    }

    @Test
    public void englishStatusFromSavedDataIsSavedToEnglishFolder() throws Exception {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The English status inserted into the database is what the Saved Data Status tab lists.
        new StatusDatabase(app).insertEnglish("s", "Hello");
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        activity = home.get();
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.savedData, 0);
        idle();
        row(list(top()), app.getString(R.string.txt_english_status)).performClick();
        Wait.until(() -> top() instanceof SavedStatusTabsFragment);
        ((TabLayout) top().getView().findViewById(R.id.tabLayout)).getTabAt(1).view.performClick();
        SavedStatusFragment saved = (SavedStatusFragment) top().getChildFragmentManager().getFragments().get(1);
        Wait.until(() -> saved.adapter != null && list(saved).getAdapter() == saved.adapter);
        click(openEditor(list(saved)), R.id.statusSave);
        // Opened from Saved Data, the editor still picks English Statuses, under the default
        // StatusShelf folder.
        assertArrayEquals(new String[] {"English Statuses"}, saved("StatusShelf/StatusEditor"));
    }

    @Test
    public void resetRebuildsDefaultsAndPremiumHidesAdControls() throws Exception {
        // purchasedPremium is set before opening, so the watermark and its remove control start
        // hidden.
        prefs().edit().putBoolean("purchasedPremium", true).commit();
        View v = openFromCategory(R.string.txt_english_status, "en");
        for (int id : new int[] {R.id.removeWatermark, R.id.statusWatermark}) assertEquals(View.GONE, v.findViewById(id).getVisibility());
        // The first background resource is recorded so reset can be checked against it.
        int initial = resId(v.findViewById(R.id.statusBackground));
        click(v, R.id.textColorBlack, R.id.textSizeSmall, R.id.textAlignLeft, R.id.quotesStyleNone, R.id.gradientSky);

        // Reset rebuilds the view, so the test waits for a new, non-null view rather than the one
        // held in v.
        activity.toolbar.getMenu().performIdentifierAction(R.id.statusReset, 0);
        Wait.until(() -> editor.getView() != v && editor.getView() != null);
        View fresh = editor.getView();
        TextView text = fresh.findViewById(R.id.statusText);
        assertEquals("Hello", text.getText().toString());
        // Defaults after reset: white text, normal size, centred, quote marks shown, the first
        // background, and premium still hiding the ad controls.
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(app.getResources().getDimension(R.dimen.textSizeNormal), text.getTextSize(), 0);
        assertEquals(Gravity.CENTER_HORIZONTAL, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(View.VISIBLE, fresh.findViewById(R.id.quotesOpen).getVisibility());
        assertEquals(initial, resId(fresh.findViewById(R.id.statusBackground)));
        for (int id : new int[] {R.id.removeWatermark, R.id.statusWatermark}) assertEquals(View.GONE, fresh.findViewById(id).getVisibility());
    }

    @Test
    public void buyPremiumAndWatchAdWithAndWithoutNetwork() throws Exception {
        View v = openFromCategory(R.string.txt_english_status, "en");
        click(v, R.id.buyPremium);
        // Buying premium starts RemoveAdsActivity.
        assertEquals(RemoveAdsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Watching an ad shows the progress dialog at once, and it is dismissed later.
        click(v, R.id.watchAd);
        Dialog progress = editor.getProgressDialog();
        assertTrue(progress.isShowing());
        Wait.until(() -> !progress.isShowing());

        // With no active network, watching an ad only shows a toast, and the getter returns the
        // same dialog object, so no new dialog was made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(v, R.id.watchAd);
        assertEquals(app.getString(R.string.txt_no_network), ShadowToast.getTextOfLatestToast());
        assertSame(progress, editor.getProgressDialog());
    }
}
