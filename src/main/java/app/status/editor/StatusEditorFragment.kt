/*
 * Lets the user style a status text over a background and then copy, save or share the result as
 * an image. Arguments supply the text, a source tag and a default background drawable.
 * onCreateView inflates the layout once and keeps it in rootView; onViewCreated binds the views
 * and registers this fragment as the click and radio-group listener only when needsViewSetup is
 * true. onClick and onCheckedChanged dispatch by view id to small setters that change
 * statusTextView, backgroundView and the two quote images, logging each action. Saving and sharing
 * both snapshot statusLayout into a PNG, and picker results return through onActivityResult to the
 * object kept in easyImage.
 */
package app.status.editor

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.RemoteException
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import app.common.AppHelper
import app.common.ViewTouchListener
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener

import b.f.b.b.a.z.a_2
import b.f.b.b.f.a.fa2
import b.f.b.b.f.a.gd2
import b.f.b.b.f.a.rg
import b.f.b.b.f.a.ug

import com.github.chrisbanes.photoview.PhotoView
import com.google.firebase.analytics.FirebaseAnalytics

import `in`.quanoren.apollo.R
import `in`.quanoren.apollo.modules.billing.RemoveAdsActivity

import java.io.File
import java.io.FileOutputStream

import k.a.a.b_2
import k.a.a.c_2
import k.a.a.d_2
import k.a.a.e_2
import k.a.a.h_2
import k.a.a.i_2

/**
 * The fragment is itself the listener for every button and radio group, so one onClick and one
 * onCheckedChanged serve all controls. A new control needs both a registration in onViewCreated
 * and a branch in the matching when.
 */
class StatusEditorFragment : Fragment(), View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Drawable resource id read from the arguments, defaulting to the blue gradient. onViewCreated
     * and statusReset read it with !!, so the fragment must be created with an arguments bundle or
     * those reads throw.
     */
    var defaultBackground: Int? = null
    var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Tag that picks the save subfolder in saveStatus: "statusEnglish" and "statusEnglishSaved"
     * select the English folder, and every other value selects the other one.
     */
    var source: String? = null
    /**
     * Text shown in statusTextView and put on the clipboard by statusCopy.
     */
    var statusText: String? = null
    /**
     * Id of the last checked preset text color button, or 0 after a custom color was set from the
     * picker dialog. The dialog's cancel handler re-checks this button only while it is non-zero.
     */
    var textColorId = R.id.textColorWhite
    /**
     * Same role as textColorId, but for the quote marks' color group.
     */
    var quotesColorId = R.id.quotesColorWhite
    /**
     * Null before the first onCreateView, true right after a fresh inflate, and false once
     * onViewCreated has bound everything. A reused rootView is therefore not wired twice. It is
     * compared with == true, so null counts as false.
     */
    var needsViewSetup: Boolean? = null
    /**
     * Created and shown in the watchAd branch before the load request is sent.
     */
    var progressDialog: Dialog? = null
    /**
     * Replaced by a new instance on every watchAd tap.
     */
    var rewardedAd: a_2? = null
    /**
     * Set by the imagePicker branch so that onActivityResult reaches the same instance. When it is
     * null there, a new one is built from the same builder values.
     */
    var easyImage: c_2? = null

    /**
     * These lateinit views are assigned only in onViewCreated. Any setter below that runs before
     * that point throws UninitializedPropertyAccessException.
     */
    lateinit var statusTextView: TextView
    lateinit var backgroundView: PhotoView
    lateinit var quotesOpenView: ImageView
    lateinit var quotesCloseView: ImageView
    lateinit var watermarkView: TextView

    /**
     * setTextAlign marks exactly the matching id as selected and clears the others. An alignment
     * button missing from this array would never be deselected.
     */
    val alignButtonIds = intArrayOf(R.id.textAlignLeft, R.id.textAlignCenter, R.id.textAlignRight)
    /**
     * setQuotesStyle uses this array the same way as alignButtonIds, so every quote style button
     * must be listed here.
     */
    val quotesStyleIds = intArrayOf(R.id.quotesStyleDefault, R.id.quotesStyleCircle, R.id.quotesStyleWhistle, R.id.quotesStyleHook, R.id.quotesStyleSquare, R.id.quotesStyleNone)

    /**
     * Cached inflated layout, returned again on later onCreateView calls so edits survive view
     * recreation. statusReset sets it to null to force a fresh inflate.
     */
    var rootView: View? = null

    /**
     * setTypeface(tf, style) only adds fake bold or italic on top of tf and cannot remove a style
     * tf already has. For NORMAL the typeface is therefore first rebuilt as the regular variant of
     * the same family. Example: Bold is current and the user picks Normal, so create(boldTypeface,
     * NORMAL) yields the plain face of that family.
     */
    fun setTextStyle(style: Int) = if (style == Typeface.NORMAL) {
        statusTextView.setTypeface(Typeface.create(statusTextView.getTypeface(), Typeface.NORMAL), style)
    } else {
        statusTextView.setTypeface(statusTextView.getTypeface(), style)
    }

    /**
     * Only request codes 34961 to 34965 are handled here; any other code only reaches super.
     * Inside that range, a RESULT_OK result is dispatched by code, and every other result code
     * calls easyImage.b().
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // After the process was recreated the picker is gone, so a new one takes the result.
        val easyImage = this.easyImage ?: c_2.b_2(requireContext()).let { c_2(it.d, it.a, it.b, false, it.c, false, null) }
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the result arrives.
        val activity: FragmentActivity = requireActivity()

        // The success path decodes the first file's c value as a file path into the background
        // image and applies the tint filter. A null or empty array changes nothing.
        val callback = object : b_2() {
            override fun a(files: Array<h_2>?, sourceType: i_2?) {
                if (files != null && files.isNotEmpty()) {
                    val path = files[0].c.toString()
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded, and
                    // setImageBitmap(null) then clears the image layer.
                    backgroundView.setImageBitmap(BitmapFactory.decodeFile(path))
                    // Applies colorBlackTint as a filter over the photo, much as
                    // setBackgroundImage lays the same color over gradients.
                    backgroundView.setColorFilter(resources.getColor(R.color.colorBlackTint))
                }
            }

            // Every failure reported by the picker ends in the same generic toast; neither the
            // Throwable nor the source type is shown.
            override fun a(e: Throwable, sourceType: i_2?) {
                Toast.makeText(context, getString(R.string.txt_generic_error), Toast.LENGTH_SHORT).show()
            }
        }

        // Request codes used by the image picker
        if (requestCode in 34961..34965) {
            // 34963 is the only code in the range not listed, so it maps to CHOOSER through else.
            val sourceType: i_2 = when (requestCode) {
                34961 -> i_2.DOCUMENTS
                34962 -> i_2.GALLERY
                34964 -> i_2.CAMERA_IMAGE
                34965 -> i_2.CAMERA_VIDEO
                else -> i_2.CHOOSER
            }

            if (resultCode == Activity.RESULT_OK) {
                // This when has no subject, so the first true condition wins. Codes 34961 and
                // 34962 with null data match no branch, and their result is dropped without
                // calling the callback.
                when {
                    requestCode == 34961 && data != null -> {
                        easyImage.b(data, activity, callback)
                    }
                    requestCode == 34962 && data != null -> {
                        easyImage.a(data, activity, callback)
                    }
                    // When data is present, the result is handled like the gallery branch and then
                    // b() is called. Without data, it is handled like the 34964 branch, but only
                    // if easyImage.a is non-null.
                    requestCode == 34963 -> {
                        Log.d("EasyImage", "File returned from chooser")
                        if (null != data) {
                            easyImage.a(data, activity, callback)
                            easyImage.b()
                        } else if (easyImage.a != null) {
                            easyImage.a(activity, callback)
                        }
                    }
                    requestCode == 34964 -> {
                        easyImage.a(activity, callback)
                    }
                    requestCode == 34965 -> {
                        Log.d("EasyImage", "Video returned from camera")
                        // The block runs only when easyImage.a is non-null; otherwise the callback
                        // is never called. The trailing a() below runs in both cases.
                        easyImage.a?.let { cameraPicFile ->
                            try {
                                val lastCopiedFile = cameraPicFile.b_4.toString()
                                if (lastCopiedFile.isEmpty()) {
                                    activity.revokeUriPermission(cameraPicFile.b_4, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                }
                                val files = arrayListOf(cameraPicFile)
                                // When d is set, the c values of the files are passed together
                                // with b_4 and the activity to an e_2 runnable before the callback
                                // fires.
                                if (easyImage.d) {
                                    val paths = files.mapTo(ArrayList()) { it.c }
                                    val w = e_2(
                                            paths,
                                            easyImage.b_4, activity)
                                    // Runs on the calling thread
                                    val thread = Thread(w)
                                    thread.run()
                                }
                                // The success callback ignores sourceType, so the value passed
                                // here does not change what is displayed.
                                callback.a(files.toTypedArray(), i_2.CAMERA_VIDEO)
                            } catch (t: Throwable) {
                                t.printStackTrace()
                                // Any Throwable from the steps above is wrapped in d_2 and
                                // reported through the error callback, which shows the generic
                                // toast.
                                callback.a(d_2("Unable to get the picture returned from camera.", t), i_2.CAMERA_IMAGE)
                            }
                        }
                        // Called after the camera-video branch whether or not a file was present.
                        easyImage.a()
                    }
                }
            } else {
                // Non-OK results, such as the user backing out of the picker, go to b() for any
                // code in the handled range.
                easyImage.b()
            }
        }
    }

    /**
     * One handler serves all five radio groups. Button ids are distinct across groups, so the when
     * dispatches on checkedId alone and ignores group. It also runs when code sets isChecked on a
     * button whose state changes, which is how statusReset reapplies its defaults.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.quotesColorBlack -> {
                setQuotesColor(Color.BLACK)
                quotesColorId = R.id.quotesColorBlack
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Quotes Color Black")
            }
            // The picker button is unchecked right after the dialog opens, so it never stays
            // selected. Set applies the color and records 0. Cancel re-checks the last preset
            // button, but after a custom color there is none, so no button is left checked.
            R.id.quotesColorPicker -> {
                val builder = ColorPickerDialog.Builder(context)
                builder.setPositiveButton(getString(R.string.txt_set), ColorEnvelopeListener { envelope, _ ->
                    setQuotesColor(envelope.color)
                    // 0 marks a custom color, so a later Cancel in this dialog does not re-check a
                    // preset button.
                    quotesColorId = 0
                })
                builder.setNegativeButton(getString(R.string.txt_cancel), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    if (quotesColorId != 0) {
                        // Re-checking the button changes its state, which routes back into this
                        // listener for that preset id and reapplies its color.
                        rootView?.let { it.findViewById<RadioButton>(quotesColorId).isChecked = true }
                    }
                })
                builder.show()
                rootView?.let { it.findViewById<RadioButton>(checkedId).isChecked = false }
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Quotes Color Picker")
            }
            R.id.quotesColorWhite -> {
                setQuotesColor(Color.WHITE)
                quotesColorId = R.id.quotesColorWhite
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Quotes Color White")
            }
            R.id.textColorBlack -> {
                statusTextView.setTextColor(Color.BLACK)
                textColorId = R.id.textColorBlack
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Color Black")
            }
            // Follows the same pattern as the quotes picker, using textColorId and statusTextView
            // instead.
            R.id.textColorPicker -> {
                val builder = ColorPickerDialog.Builder(context)
                builder.setPositiveButton(getString(R.string.txt_set), ColorEnvelopeListener { envelope, _ ->
                    val color = envelope.color
                    statusTextView.setTextColor(color)
                    // 0 marks a custom text color, so a later Cancel leaves the group with nothing
                    // checked.
                    textColorId = 0
                })
                builder.setNegativeButton(getString(R.string.txt_cancel), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    if (textColorId != 0) {
                        rootView?.let { it.findViewById<RadioButton>(textColorId).isChecked = true }
                    }
                })
                builder.show()
                rootView?.let { it.findViewById<RadioButton>(checkedId).isChecked = false }
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Color Picker")
            }
            R.id.textColorWhite -> {
                statusTextView.setTextColor(Color.WHITE)
                textColorId = R.id.textColorWhite
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Color White")
            }
            // setFontFamily keeps the current style bits, so a text set to Bold stays bold after
            // switching family.
            R.id.textFamilyCondensedLight -> {
                setFontFamily("sans-serif-condensed-light")
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Light Condensed")
            }
            R.id.textFamilyCondensedMedium -> {
                setFontFamily("sans-serif-condensed-medium")
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Medium Condensed")
            }
            R.id.textFamilyCondensedNormal -> {
                setFontFamily("sans-serif-condensed")
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Normal Condensed")
            }
            R.id.textFamilyLight -> {
                setFontFamily("sans-serif-light")
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Light")
            }
            R.id.textFamilyMedium -> {
                setFontFamily("sans-serif-medium")
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Medium")
            }
            R.id.textFamilyNormal -> {
                setFontFamily("sans-serif")
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Normal")
            }
            R.id.textFamilyThin -> {
                setFontFamily("sans-serif-thin")
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Thin")
            }
            // The dimension resources are converted to pixels by setTextSize, so each size scales
            // with screen density.
            R.id.textSizeLarge -> {
                setTextSize(R.dimen.textSizeLarge)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Size Large")
            }
            R.id.textSizeMedium -> {
                setTextSize(R.dimen.textSizeMedium)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Size Medium")
            }
            R.id.textSizeNormal -> {
                setTextSize(R.dimen.textSizeNormal)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Size Normal")
            }
            R.id.textSizeSmall -> {
                setTextSize(R.dimen.textSizeSmall)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Size Small")
            }
            // Style changes keep the current family, because setTextStyle starts from the current
            // typeface.
            R.id.textStyleBold -> {
                setTextStyle(Typeface.BOLD)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Style Bold")
            }
            R.id.textStyleBoldItalic -> {
                setTextStyle(Typeface.BOLD_ITALIC)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Style Bold Italic")
            }
            R.id.textStyleItalic -> {
                setTextStyle(Typeface.ITALIC)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Style Italic")
            }
            R.id.textStyleNormal -> {
                setTextStyle(Typeface.NORMAL)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Style Normal")
            }
        }
    }

    /**
     * Single click handler for every button registered in onViewCreated, dispatching on view.id.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.buyPremium -> {
                startActivity(Intent(context, RemoveAdsActivity::class.java))
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Buy Premium")
            }
            R.id.statusCopy -> {
                (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?).apply {
                    this?.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_title), statusText))
                }
                Toast.makeText(context, getString(R.string.txt_copied), Toast.LENGTH_SHORT).show()
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Status Copy")
            }
            R.id.statusSave -> {
                // Only READ_EXTERNAL_STORAGE is checked, while both storage permissions are
                // requested. Request code 101 is handled in onRequestPermissionsResult, which
                // saves only if the first result was granted.
                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 101
                    )
                } else {
                    saveStatus()
                }
                // The event is logged whether the save ran immediately or is waiting for the
                // permission result.
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Status Save")
            }
            R.id.statusShare -> {
                // Clicks come only from views inside rootView, so it is non-null while this branch
                // runs.
                val statusLayout = rootView!!.findViewById<RelativeLayout>(R.id.statusLayout)
                // The drawing cache provides a bitmap of the layout as currently shown. The PNG is
                // written inside try, before finally turns the cache off again.
                statusLayout.isDrawingCacheEnabled = true
                statusLayout.buildDrawingCache()
                val bitmap = statusLayout.drawingCache
                try {
                    // The file is always cache/images/image.png, so each share overwrites the
                    // previous one.
                    val cachePath = File(requireContext().cacheDir, "images")
                    cachePath.mkdirs()
                    val stream = FileOutputStream("$cachePath/image.png")
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    stream.close()
                    val imagePath = File(cachePath, "image.png")
                    // getUriForFile throws IllegalArgumentException when no provider with this
                    // authority covers the file. That lands in the catch below and shows the
                    // generic toast.
                    val contentUri = FileProvider.getUriForFile(requireContext(), requireContext().packageName + ".provider", imagePath)
                    if (contentUri != null) {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        // The read grant lets the receiving app open the content URI without
                        // storage permission.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        shareIntent.setDataAndType(contentUri, requireContext().contentResolver.getType(contentUri))
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.txt_share_using_dots)))
                    }
                } catch (e: Exception) {
                    Toast.makeText(context, getString(R.string.txt_generic_error), Toast.LENGTH_SHORT).show()
                } finally {
                    statusLayout.isDrawingCacheEnabled = false
                }
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Status Share")
            }
            // Without a network only a toast is shown. With a network, a progress dialog is shown
            // and a load request built from an empty AdRequest is sent for the rewarded ad unit.
            R.id.watchAd -> {
                if (AppHelper.isNetworkConnected(requireContext())) {
                    val progressView = LayoutInflater.from(requireContext()).inflate(R.layout.dg_alert_progress, null)
                    progressDialog = Dialog(requireContext()).apply {
                        requestWindowFeature(Window.FEATURE_NO_TITLE)
                        setContentView(progressView)
                        // Touching outside will not close the dialog. Back still cancels it, since
                        // the dialog stays cancelable by default.
                        setCanceledOnTouchOutside(false)
                        show()
                    }
                    val ad = a_2(requireContext(), getString(R.string.ads_unit_rewarded))
                    rewardedAd = ad
                    val builder = com.google.android.gms.ads.AdRequest.Builder().build()
                    // Receives this fragment, so the load outcome can act on its state.
                    val loadCallback = AdLoadCallback(this)
                    val adLoader: rg = ad.a_6
                    val requestParcel: gd2 = builder.a
                    try {
                        adLoader.a.a(fa2.a(adLoader.b_4, requestParcel), ug(loadCallback))
                    } catch (e: RemoteException) {
                        AppHelper.logWarning("#007 Could not call remote method.", e)
                        // A failed remote call is reported to the same callback with 0, so failure
                        // is handled along the callback's own path.
                        loadCallback.a(0)
                    }
                } else {
                    Toast.makeText(context, getString(R.string.txt_no_network), Toast.LENGTH_SHORT).show()
                }
                // Logged whether or not the device was online.
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Watch Ad")
            }
            // Each gradient button replaces the background drawable through setBackgroundImage,
            // which also drops any photo set from the picker.
            R.id.gradientBliss -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_bliss)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Bliss")
            }
            R.id.gradientBlue -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_blue)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Blue")
            }
            R.id.gradientLime -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_lime)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Lime")
            }
            R.id.gradientOrange -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_orange)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Orange")
            }
            R.id.gradientPeach -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_peach)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Peach")
            }
            R.id.gradientPink -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_pink)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Pink")
            }
            R.id.gradientSalad -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_salad)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Salad")
            }
            R.id.gradientSky -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_sky)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Sky")
            }
            R.id.gradientSunrise -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_sunrise)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Sunrise")
            }
            R.id.gradientSunset -> {
                setBackgroundImage(R.drawable.bg_asset_gradient_sunset)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Gradient Sunset")
            }
            // Uses the same three steps as setBackgroundImage, but with a solid color: clear the
            // image, set the background, then put the tint color back as the image layer over it.
            R.id.imageColorPicker -> {
                val builder = ColorPickerDialog.Builder(context)
                builder.setPositiveButton(getString(R.string.txt_set), ColorEnvelopeListener { envelope, _ ->
                    val color = envelope.color
                    backgroundView.setImageDrawable(null)
                    backgroundView.setBackgroundColor(color)
                    backgroundView.setImageResource(R.color.colorBlackTint)
                })
                builder.setNegativeButton(getString(R.string.txt_cancel), DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                })
                builder.show()
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Background Color Picker")
            }
            // A new picker is built on every tap and stored in easyImage before the intent starts,
            // so the result lands on this same instance in onActivityResult.
            R.id.imagePicker -> {
                val builder = c_2.b_2(requireContext())
                val picker = c_2(builder.d, builder.a, builder.b, false, builder.c, false, null)
                easyImage = picker
                picker.a()
                // For this fragment the second branch applies, and the request is started with
                // code 34962, so onActivityResult treats it as a gallery pick.
                val caller = if ((this as Any) is Activity) {
                    c_2.a_2(null, (this as Any) as Activity, null, 5)
                } else {
                    c_2.a_2(this, null, null, 6)
                }
                val allowMultiple = picker.c
                // EXTRA_ALLOW_MULTIPLE comes from the picker's c value, but the result callback
                // only shows files[0].
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
                // Start from whichever caller is set: activity, support fragment, then framework fragment
                caller.b?.startActivityForResult(intent, 34962)
                        ?: caller.a?.startActivityForResult(intent, 34962)
                        ?: caller.c?.startActivityForResult(intent, 34962)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Background Image Picker")
            }
            // Quote style buttons pass both their own id, so setQuotesStyle can update the
            // selection, and the drawable to show.
            R.id.quotesStyleCircle -> {
                setQuotesStyle(R.id.quotesStyleCircle, R.drawable.vg_asset_quotes_circle)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Quotes Style Circle")
            }
            R.id.quotesStyleDefault -> {
                setQuotesStyle(R.id.quotesStyleDefault, R.drawable.vg_asset_quotes_default)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Quotes Style Default")
            }
            R.id.quotesStyleHook -> {
                setQuotesStyle(R.id.quotesStyleHook, R.drawable.vg_asset_quotes_hook)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Quotes Style Hook")
            }
            // A drawable id of 0 tells setQuotesStyle to hide both quote images instead of loading
            // a resource.
            R.id.quotesStyleNone -> {
                setQuotesStyle(R.id.quotesStyleNone, 0)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Quotes Style None")
            }
            R.id.quotesStyleSquare -> {
                setQuotesStyle(R.id.quotesStyleSquare, R.drawable.vg_asset_quotes_square)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Quotes Style Square")
            }
            R.id.quotesStyleWhistle -> {
                setQuotesStyle(R.id.quotesStyleWhistle, R.drawable.vg_asset_quotes_whistle)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Quotes Style Whistle")
            }
            // Left and right map to START and END rather than LEFT and RIGHT, so they swap sides
            // in right-to-left layouts.
            R.id.textAlignCenter -> {
                setTextAlign(R.id.textAlignCenter, Gravity.CENTER)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Align Center")
            }
            R.id.textAlignLeft -> {
                setTextAlign(R.id.textAlignLeft, Gravity.START)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Align Left")
            }
            R.id.textAlignRight -> {
                setTextAlign(R.id.textAlignRight, Gravity.END)
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Text Align Right")
            }
        }
    }

    /**
     * setHasOptionsMenu(true) is required for onCreateOptionsMenu to be called. When arguments are
     * null, source, statusText and defaultBackground all stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        arguments?.let {
            // getString with a default returns that default when the key is absent or holds null.
            source = it.getString(PARAM_SOURCE, "statusEnglish")
            statusText = it.getString(PARAM_STATUS, getString(R.string.txt_empty))
            defaultBackground = it.getInt(PARAM_BACKGROUND, R.drawable.bg_asset_gradient_blue)
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    /**
     * menu.clear() removes items added earlier by the activity or other fragments, so only this
     * fragment's menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        requireActivity().setTitle(getString(R.string.txt_status_editor))
        menu.clear()
        inflater.inflate(R.menu.mn_status_editor, menu)
        (menu as MenuBuilder).setOptionalIconsVisible(true)
        val activity = requireActivity()
        firebaseAnalytics?.setCurrentScreen(activity, "StatusEditorFragment", "StatusEditorFragment")
    }

    /**
     * Returns the cached layout when the view is recreated, so styling survives. needsViewSetup
     * becomes true only on a fresh inflate.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView ?: run {
            rootView = inflater.inflate(R.layout.fm_status_editor, container, false)
            needsViewSetup = true
        }
        return rootView
    }

    /**
     * Returns super's result even for the items handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.statusFaqs -> {
                AppHelper.openUrl(activity, getString(R.string.app_link_faqs))
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "FAQs")
            }
            R.id.statusHowToUse -> {
                AppHelper.openUrl(requireContext(), getString(R.string.app_link_use))
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "How To Use")
            }
            // Runs only when rootView is set. The defaults are applied first through the radio
            // buttons and setters while the old views are still bound. Then rootView is cleared
            // and the fragment is detached and attached, so onCreateView inflates fresh,
            // needsViewSetup becomes true, and onViewCreated rebinds everything with
            // defaultBackground.
            R.id.statusReset -> {
                rootView?.let {
                    setBackgroundImage(defaultBackground!!)

                    // Setting isChecked fires onCheckedChanged only when the state actually
                    // changes. Example: if White is already checked, nothing is reapplied or
                    // logged for the text color.
                    it.findViewById<RadioButton>(R.id.textColorWhite).isChecked = true
                    it.findViewById<RadioButton>(R.id.textSizeNormal).isChecked = true
                    it.findViewById<RadioButton>(R.id.textFamilyNormal).isChecked = true
                    it.findViewById<RadioButton>(R.id.textStyleNormal).isChecked = true
                    setTextAlign(R.id.textAlignCenter, Gravity.CENTER)

                    it.findViewById<RadioButton>(R.id.quotesColorWhite).isChecked = true
                    setQuotesStyle(R.id.quotesStyleDefault, R.drawable.vg_asset_quotes_default)

                    // Without this, onCreateView would hand back the old view and needsViewSetup
                    // would stay false, so nothing would be rebound.
                    rootView = null
                    // Detach and re-attach so the view is inflated again
                    val supportFragmentManager = requireActivity().supportFragmentManager
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.detach(this)
                    transaction.attach(this)
                    // commit() is asynchronous, so the detach and re-inflate happen after this
                    // method returns.
                    transaction.commit()
                }
                AppHelper.logEvent(firebaseAnalytics, "action", "status_editor", "Reset")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * grantResults is empty when the request was interrupted, which counts as denied. Only index
     * 0, the read permission, decides whether saveStatus runs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            101 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveStatus()
            } else {
                Toast.makeText(context, getString(R.string.txt_storage_denied), Toast.LENGTH_SHORT).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The "purchasedPremium" preference is read on every resume, so returning from
     * RemoveAdsActivity after a purchase hides the premium controls and the watermark without
     * recreating the view. Nothing here makes them visible again.
     */
    override fun onResume() {
        super.onResume()
        rootView?.run {
            if (PreferenceManager.getDefaultSharedPreferences(requireContext()).getBoolean("purchasedPremium", false)) {
                findViewById<View>(R.id.removeWatermark).visibility = View.GONE
                findViewById<View>(R.id.buyPremium).visibility = View.GONE
                findViewById<View>(R.id.watchAd).visibility = View.GONE
                watermarkView.visibility = View.GONE
            }
        }
    }

    /**
     * When the view is a reused rootView, needsViewSetup is false and binding is skipped, since
     * the fields and listeners still refer to that same view. startPostponedEnterTransition runs
     * in both cases.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (needsViewSetup == true) {
            statusTextView = view.findViewById(R.id.statusText)
            statusTextView.text = statusText
            backgroundView = view.findViewById(R.id.statusBackground)
            // The gradient is set as the view background, leaving the image layer free for a
            // picked photo or the tint.
            backgroundView.background = requireContext().getDrawable(defaultBackground!!)
            quotesOpenView = view.findViewById(R.id.quotesOpen)
            quotesCloseView = view.findViewById(R.id.quotesClose)
            watermarkView = view.findViewById(R.id.statusWatermark)
            rootView!!.apply {
                findViewById<View>(R.id.quotesLayout).setOnTouchListener(ViewTouchListener())
                // These initial selections match the defaults that statusReset restores.
                findViewById<View>(R.id.textAlignCenter).isSelected = true
                findViewById<View>(R.id.quotesStyleDefault).isSelected = true
                findViewById<View>(R.id.statusSave).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.statusCopy).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.statusShare).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.imagePicker).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.imageColorPicker).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientBliss).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientBlue).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientLime).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientOrange).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientPeach).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientPink).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientSalad).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientSunrise).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientSunset).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.gradientSky).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.textAlignLeft).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.textAlignCenter).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.textAlignRight).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.quotesStyleDefault).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.quotesStyleCircle).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.quotesStyleWhistle).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.quotesStyleHook).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.quotesStyleSquare).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.quotesStyleNone).setOnClickListener(this@StatusEditorFragment)
                // All five radio groups route to onCheckedChanged, which relies on button ids
                // being distinct across groups.
                findViewById<RadioGroup>(R.id.textColorGroup).setOnCheckedChangeListener(this@StatusEditorFragment)
                findViewById<RadioGroup>(R.id.textSizeGroup).setOnCheckedChangeListener(this@StatusEditorFragment)
                findViewById<RadioGroup>(R.id.textFamilyGroup).setOnCheckedChangeListener(this@StatusEditorFragment)
                findViewById<RadioGroup>(R.id.textStyleGroup).setOnCheckedChangeListener(this@StatusEditorFragment)
                findViewById<RadioGroup>(R.id.quotesColorGroup).setOnCheckedChangeListener(this@StatusEditorFragment)
                findViewById<View>(R.id.buyPremium).setOnClickListener(this@StatusEditorFragment)
                findViewById<View>(R.id.watchAd).setOnClickListener(this@StatusEditorFragment)
            }
            needsViewSetup = false
        }
        startPostponedEnterTransition()
    }

    /**
     * Keeps the current style bits, so a bold or italic text stays that way in the new family.
     */
    fun setFontFamily(family: String) = statusTextView.setTypeface(Typeface.create(family, statusTextView.getTypeface().style))

    /**
     * The filter sits on the ImageViews rather than on the drawables, so the chosen color persists
     * when setQuotesStyle swaps images.
     */
    fun setQuotesColor(color: Int) {
        quotesOpenView.setColorFilter(color)
        quotesCloseView.setColorFilter(color)
    }

    /**
     * drawableId 0 hides both quote images; any other id shows both with the same drawable. The
     * selected state then moves to styleId.
     */
    fun setQuotesStyle(styleId: Int, drawableId: Int) {
        if (drawableId == 0) {
            quotesOpenView.visibility = View.GONE
            quotesCloseView.visibility = View.GONE
        } else {
            quotesOpenView.visibility = View.VISIBLE
            quotesOpenView.setImageResource(drawableId)
            quotesCloseView.visibility = View.VISIBLE
            quotesCloseView.setImageResource(drawableId)
        }
        rootView?.run {
            for (quotesStyleId in quotesStyleIds) {
                findViewById<View>(quotesStyleId).isSelected = quotesStyleId == styleId
            }
        }
    }

    /**
     * Sets the gravity and marks only alignId as selected among alignButtonIds.
     */
    fun setTextAlign(alignId: Int, gravity: Int) {
        statusTextView.gravity = gravity
        rootView?.run {
            for (textAlignId in alignButtonIds) {
                findViewById<View>(textAlignId).isSelected = textAlignId == alignId
            }
        }
    }

    /**
     * Takes the same drawing-cache snapshot as statusShare but writes it to external storage under
     * a time-based name. Every failure on the way, including directory or file creation, ends in
     * the generic toast.
     */
    fun saveStatus() {
        val statusLayout = rootView!!.findViewById<RelativeLayout>(R.id.statusLayout)
        statusLayout.isDrawingCacheEnabled = true
        statusLayout.buildDrawingCache()
        val bitmap = statusLayout.drawingCache
        try {
            // The folder is external storage root + downloadLocation (default "/StatusShelf") + a
            // source subfolder. With the default and source "statusEnglish" or "statusEnglishSaved"
            // this gives <root>/StatusShelf/StatusEditor/English Statuses. Any other source goes to the Hindi
            // folder.
            val subPath = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("downloadLocation", "/StatusShelf") + if (source!! == "statusEnglish" || source == "statusEnglishSaved") {
                "/StatusEditor/English Statuses"
            } else {
                "/StatusEditor/Hindi Statuses"
            }
            val path = Uri.parse(Environment.getExternalStorageDirectory().toString() + subPath).path
            val file = File(path!!)
            if (!file.exists()) {
                file.mkdirs()
            }
            // The name is the current time in milliseconds, so successive saves normally produce
            // separate files instead of overwriting.
            val image = File(path, "${System.currentTimeMillis()}.png")
            if (!image.exists()) {
                image.createNewFile()
            }
            // use closes the stream even when compress throws.
            FileOutputStream(image).use { stream -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream) }
            Toast.makeText(context, getString(R.string.txt_saved), Toast.LENGTH_SHORT).show()
            // The scan makes the new PNG visible to gallery and media apps.
            MediaScannerConnection.scanFile(context, arrayOf(image.path), null, null)
        } catch (e: Exception) {
            Toast.makeText(context, getString(R.string.txt_generic_error), Toast.LENGTH_SHORT).show()
        } finally {
            statusLayout.isDrawingCacheEnabled = false
        }
    }

    /**
     * Lays out the background in three steps: clear the image, which drops any picked photo; set
     * the drawable as the view background; then put colorBlackTint back as the image layer on top.
     */
    fun setBackgroundImage(resId: Int) {
        backgroundView.setImageDrawable(null)
        backgroundView.background = requireContext().getDrawable(resId)
        backgroundView.setImageResource(R.color.colorBlackTint)
    }

    /**
     * getDimension already returns pixels for the current density, so COMPLEX_UNIT_PX keeps the
     * value from being scaled twice.
     */
    fun setTextSize(dimenId: Int) = statusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimenId))

    /**
     * Argument keys read in onCreate. Code that creates this fragment must put values under these
     * same strings.
     */
    companion object {

        private const val PARAM_SOURCE = "source"
        private const val PARAM_STATUS = "statusText"
        private const val PARAM_BACKGROUND = "statusBackground"

    }

}
