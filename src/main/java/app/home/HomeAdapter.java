/*
 * Builds the home screen list of five cards split under two section headers, with room for native
 * ad rows. The items list holds headers, cards and ads in display order. getItemViewType picks a
 * row type from each element's class, onCreateViewHolder inflates the matching layout and
 * onBindViewHolder fills it from the same element. A card tap switches on the card's stored index,
 * covers the current fragment in fragmentContainer with a new one on the back stack and logs an
 * analytics event. addNativeAd changes items and needs adLoader to be set before it is called.
 */
package app.home;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import b.f.b.b.a.c_2;
import b.f.b.b.a.r.k_2;
import b.f.b.b.f.a.n3;
import b.f.b.b.f.a.o1;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.common.AppHelper;
import app.status.media.MediaGridFragment;
import app.status.tabs.StatusFragment;

import in.quanoren.apollo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Every row type reads from the one shared items list, so an element's class decides its layout,
 * its binding and whether it can be tapped.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /* 1. General objects for adapter. */
  public final FirebaseAnalytics analytics;
  public final Context context;

  /* 2. Data collections for holder. */
  public List<Object> items;

  /* 3. View types of the list rows. */
  private static final int TYPE_SECTION = 0;
  /**
   * These values are what getItemViewType returns and what onCreateViewHolder switches on.
   */
  private static final int TYPE_CARD = 1;
  public static final int TYPE_AD = 2;

  /**
   * The four card lists run in parallel: index i of each gives one card. The constructor loops
   * over cardImages.size(), so the other lists need at least as many entries.
   */
  public final List<Integer> cardImages = Arrays.asList(
      R.drawable.bg_asset_card_whatsapp,
      R.drawable.bg_asset_card_whatsapp,
      R.drawable.bg_asset_card_whatsapp,
      R.drawable.bg_asset_card_english,
      R.drawable.bg_asset_card_hindi
  );
  public final List<Integer> cardTitles = Arrays.asList(
      R.string.txt_whatsapp,
      R.string.txt_whatsapp_business,
      R.string.txt_whatsapp_gb,
      R.string.txt_english_status,
      R.string.txt_hindi_status
  );
  public final List<Integer> cardDescriptions = Arrays.asList(
      R.string.txt_home_whatsapp_message,
      R.string.txt_home_whatsapp_business_message,
      R.string.txt_home_whatsapp_gb_message,
      R.string.txt_home_english_message,
      R.string.txt_home_hindi_message
  );
  public final List<Integer> cardLogos = Arrays.asList(
      R.drawable.im_logo_whatsapp_white,
      R.drawable.im_logo_whatsapp_white,
      R.drawable.im_logo_whatsapp_white,
      R.drawable.im_logo_english_white,
      R.drawable.im_logo_hindi_white
  );

  /**
   * addNativeAd calls a() on this field, so it must be assigned before the first call.
   */
  public c_2 adLoader;
  /**
   * Index 4 falls just before the second header: [header, c0, c1, c2, ad, header, c3, c4].
   */
  public final Integer adPosition = 4;

  public HomeAdapter(Context context, FirebaseAnalytics analytics) {
    this.context = context;
    this.analytics = analytics;

    items = new ArrayList<>();

    // i is stored as HomeItem.position, which onClick switches on; list positions shift once headers
    // and ads are added.
    for (int i = 0; i < cardImages.size(); i++) {
      items.add(new HomeItem(
          i,
          cardImages.get(i),
          context.getString(cardTitles.get(i)),
          context.getString(cardDescriptions.get(i)),
          cardLogos.get(i)
      ));
    }

    // Order matters: after the first insert, index 4 lies between the third and fourth cards.
    // [c0..c4] becomes [H1, c0..c4], then [H1, c0, c1, c2, H2, c3, c4].
    items.add(0, new HomeSectionHeader(context.getString(R.string.txt_applications)));
    items.add(4, new HomeSectionHeader(context.getString(R.string.txt_status_rack)));
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    switch (viewType) {
      case TYPE_SECTION:
       return new SectionViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_home_screen_sec, parent, false)
        );
      case TYPE_CARD:
       return new CardViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_home_screen_row, parent, false)
        );
      default:
       // Any view type other than 0 or 1 gets an ad holder, which matches the TYPE_AD fallback in
       // getItemViewType.
       return new AdViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_home_screen_ads, parent, false)
        );
    }
  }

  /**
   * A null element also falls through to TYPE_AD, because instanceof is false for null.
   */
  @Override
  public int getItemViewType(int position) {
    // Anything that is neither a HomeSectionHeader nor a HomeItem counts as an ad and is cast to k_2
    // when bound.
    Object item = items.get(position);
    if (item instanceof HomeSectionHeader) {
      return TYPE_SECTION;
    } else if (item instanceof HomeItem) {
      return TYPE_CARD;
    } else {
      return TYPE_AD;
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

    // Each holder class is created only for its matching view type, so each cast of
    // items.get(position) below matches the element's class.
    if (holder instanceof SectionViewHolder) {
      SectionViewHolder sectionHolder = (SectionViewHolder) holder;
      HomeSectionHeader section = (HomeSectionHeader) items.get(position);
      sectionHolder.sectionTitle.setText(section.text);
    }
    else if (holder instanceof CardViewHolder) {
      CardViewHolder cardHolder = (CardViewHolder) holder;
      HomeItem card = (HomeItem) items.get(position);
      cardHolder.cardLayout.setBackgroundResource(card.backgroundRes);
      cardHolder.titleView.setText(card.title);
      cardHolder.descriptionView.setText(card.description);
      cardHolder.logoView.setImageResource(card.logoRes);
    }
    else {
      k_2 nativeAd = (k_2) items.get(position);
      UnifiedNativeAdView adView = ((AdViewHolder) holder).adView;

      // A null element gets an ad row that is left unfilled.
      if (nativeAd != null) {
        // A new native ad to display.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.c());
        ((TextView) adView.getBodyView()).setText(nativeAd.a());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.b());

        // The ad object must also be an n3 here, or this cast throws ClassCastException.
        o1 icon = ((n3) nativeAd).c;

        if (icon == null) {
          // INVISIBLE keeps the icon's space in the layout, unlike GONE.
          adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
          ((ImageView) adView.getIconView()).setImageDrawable(icon.b_4);
          adView.getIconView().setVisibility(View.VISIBLE);
        }
        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
      }
    }
  }

  /**
   * The count includes headers and any ad rows, not only the cards.
   */
  @Override
  public int getItemCount() {
    return items.size();
  }

  /**
   * The class is inner, not static, so it can reach the adapter's context, items and analytics.
   */
  public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener {
    public final RelativeLayout cardLayout;
    public final TextView titleView;
    public final TextView descriptionView;
    public final ImageView logoView;

    public CardViewHolder(View view) {
      super(view);
      cardLayout = view.findViewById(R.id.itemLayout);
      titleView = view.findViewById(R.id.itemTitle);
      descriptionView = view.findViewById(R.id.itemDescription);
      logoView = view.findViewById(R.id.itemLogo);

      view.setOnTouchListener(this);
      view.setOnClickListener(this);
    }

    /**
     * The cast context must be a FragmentActivity that also implements OnBackStackChangedListener,
     * or a tap throws ClassCastException.
     */
    @Override
    public void onClick(View v) {
      // A card tapped after the list changed and before its next layout has no position yet.
      if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
      // Initiate fragment transaction.
      FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
      // Hand the hosting activity to the fragment manager as back stack listener, once.
      fm.removeOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) context);
      // Removing before adding means repeated taps leave a single registration, not one per tap.
      fm.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) context);

      // The switch uses HomeItem.position, not the adapter position, which shifts with headers and
      // ads. The English card sits at adapter position 6, or 7 once an ad is inserted, but its
      // stored value is always 3, so case 3 runs.
      switch (((HomeItem) items.get(getAdapterPosition())).position) {
        case 0:
          // Define source and caller.
          Bundle whatsAppSrc = b.a.b.a.a_2.c(
              "source", "whatsApp"
          );
          // The three messenger cards pass the app title as caller. The two status cards pass
          // their own card title instead.
          whatsAppSrc.putString(
              "caller", context.getString(R.string.app_title)
          );
          // Create fragment with new bundle and put it in the transaction.
          Fragment whatsAppFragment = new MediaGridFragment();
          whatsAppFragment.setArguments(whatsAppSrc);
          FragmentTransaction whatsAppTransaction = fm.beginTransaction();

          // Set animation for transaction.
          whatsAppTransaction.setCustomAnimations(
              android.R.anim.fade_in,
              android.R.anim.fade_out,
              android.R.anim.fade_in,
              android.R.anim.fade_out
          );
          // Hiding rather than replacing keeps the home fragment alive, so popping the back stack
          // shows it again. requireNonNull throws if fragmentContainer holds no fragment.
          whatsAppTransaction.hide(Objects.requireNonNull(fm.findFragmentById(R.id.fragmentContainer)));
          whatsAppTransaction.add(R.id.fragmentContainer, whatsAppFragment);
          // The entry is named by fragment class, so all three messenger cards push entries with
          // the same name.
          whatsAppTransaction.addToBackStack(MediaGridFragment.class.getName());
          // commit schedules the transaction to run later on the main thread; it does not run at
          // once.
          whatsAppTransaction.commit();

          // Log an event
          AppHelper.logEvent(analytics, "action", "home_screen", "WhatsApp");
          break;

        // Same steps as case 0, differing only in the source key and the event label.
        case 1:
          // Define source and caller.
          Bundle whatsAppBusinessSrc = b.a.b.a.a_2.c(
              "source", "whatsAppBusiness"
          );
          whatsAppBusinessSrc.putString(
              "caller", context.getString(R.string.app_title)
          );
          // Create fragment with new bundle and put it in the transaction.
          Fragment whatsAppBusinessFragment = new MediaGridFragment();
          whatsAppBusinessFragment.setArguments(whatsAppBusinessSrc);
          FragmentTransaction whatsAppBusinessTransaction = fm.beginTransaction();

          // Set animation for transaction.
          whatsAppBusinessTransaction.setCustomAnimations(
              android.R.anim.fade_in,
              android.R.anim.fade_out,
              android.R.anim.fade_in,
              android.R.anim.fade_out
          );
          whatsAppBusinessTransaction.hide(Objects.requireNonNull(fm.findFragmentById(R.id.fragmentContainer)));
          whatsAppBusinessTransaction.add(R.id.fragmentContainer, whatsAppBusinessFragment);
          whatsAppBusinessTransaction.addToBackStack(MediaGridFragment.class.getName());
          whatsAppBusinessTransaction.commit();

          // Log an event
          AppHelper.logEvent(analytics, "action", "home_screen", "WhatsApp Business");
          break;

        // Same steps as case 0, for the third messenger source.
        case 2:
          // Define source and caller.
          Bundle whatsAppGbSrc = b.a.b.a.a_2.c(
              "source", "whatsAppGb"
          );
          whatsAppGbSrc.putString("caller", context.getString(R.string.app_title));
          // Create fragment with new bundle and put it in the transaction.
          Fragment whatsAppGbFragment = new MediaGridFragment();
          whatsAppGbFragment.setArguments(whatsAppGbSrc);
          FragmentTransaction whatsAppGbTransaction = fm.beginTransaction();

          // Set animation for transaction.
          whatsAppGbTransaction.setCustomAnimations(
              android.R.anim.fade_in,
              android.R.anim.fade_out,
              android.R.anim.fade_in,
              android.R.anim.fade_out
          );
          whatsAppGbTransaction.hide(Objects.requireNonNull(fm.findFragmentById(R.id.fragmentContainer)));
          whatsAppGbTransaction.add(R.id.fragmentContainer, whatsAppGbFragment);
          whatsAppGbTransaction.addToBackStack(MediaGridFragment.class.getName());
          whatsAppGbTransaction.commit();

          // Log an event
          AppHelper.logEvent(analytics, "action", "home_screen", "WhatsApp GB");
          break;

        // Status cards open StatusFragment instead of MediaGridFragment, under the "statusEnglish"
        // source.
        case 3:
          // Define source and caller.
          Bundle englishStatusSrc = b.a.b.a.a_2.c(
              "source", "statusEnglish"
          );
          englishStatusSrc.putString(
              "caller",
              context.getString(R.string.txt_english_status)
          );
          // Create fragment with new bundle and put it in the transaction.
          Fragment englishStatusFragment = new StatusFragment();
          englishStatusFragment.setArguments(englishStatusSrc);
          FragmentTransaction englishStatusTransaction = fm.beginTransaction();

          // Set animation for transaction.
          englishStatusTransaction.setCustomAnimations(
              android.R.anim.fade_in,
              android.R.anim.fade_out,
              android.R.anim.fade_in,
              android.R.anim.fade_out
          );
          englishStatusTransaction.hide(Objects.requireNonNull(fm.findFragmentById(R.id.fragmentContainer)));
          englishStatusTransaction.add(R.id.fragmentContainer, englishStatusFragment);
          englishStatusTransaction.addToBackStack(StatusFragment.class.getName());
          englishStatusTransaction.commit();

          // Log an event
          AppHelper.logEvent(analytics, "action", "home_screen", "English Status");
          break;

        // Same steps as case 3, with the Hindi source and the Hindi card title as caller.
        case 4:
          // Define source and caller.
          Bundle hindiStatusSrc = b.a.b.a.a_2.c(
              "source", "statusHindi"
          );
          hindiStatusSrc.putString(
              "caller", context.getString(R.string.txt_hindi_status)
          );
          // Create fragment with new bundle and put it in the transaction.
          Fragment hindiStatusFragment = new StatusFragment();
          hindiStatusFragment.setArguments(hindiStatusSrc);
          FragmentTransaction hindiStatusTransaction = fm.beginTransaction();

          // Set animation for transaction.
          hindiStatusTransaction.setCustomAnimations(
              android.R.anim.fade_in,
              android.R.anim.fade_out,
              android.R.anim.fade_in,
              android.R.anim.fade_out
          );
          hindiStatusTransaction.hide(Objects.requireNonNull(fm.findFragmentById(R.id.fragmentContainer)));
          hindiStatusTransaction.add(R.id.fragmentContainer, hindiStatusFragment);
          hindiStatusTransaction.addToBackStack(StatusFragment.class.getName());
          hindiStatusTransaction.commit();

          // Log an event
          AppHelper.logEvent(analytics, "action", "home_screen", "Hindi Status");
          break;
      }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
      // A press shrinks the card to 95 percent over 100 ms. Release or cancel brings it back to 99
      // percent, not to full size.
      if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
        itemView.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100);
      }
      else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
        itemView.animate().scaleX(0.99f).scaleY(0.99f).setDuration(100);
      }
      // Returning false leaves the event unconsumed, so the click listener still receives the tap.
      return false;
    }
  }

  /**
   * An ad is inserted only when adLoader.a() returns false. Each insert goes at index 4 and pushes
   * any earlier ad down one row. notifyDataSetChanged then rebinds every row, because all
   * positions after 4 have shifted.
   */
  public void addNativeAd(k_2 unifiedNativeAd) {
    if (!adLoader.a()) {
      items.add(adPosition, unifiedNativeAd);
      notifyDataSetChanged();
    }
  }

  // The RecyclerView Ad Cell.
  public static class AdViewHolder extends RecyclerView.ViewHolder {
    public final UnifiedNativeAdView adView;

    /**
     * Registering the child views with adView lets onBindViewHolder fetch them through the
     * headline, body, call-to-action and icon getters.
     */
    public AdViewHolder(View view) {
      super(view);
      adView = view.findViewById(R.id.adView);
      adView.setHeadlineView(adView.findViewById(R.id.adHeadline));
      adView.setBodyView(adView.findViewById(R.id.adBody));
      adView.setCallToActionView(adView.findViewById(R.id.adCallToAction));
      adView.setIconView(adView.findViewById(R.id.adIcon));
    }
  }

  /**
   * Holds only the title view, which onBindViewHolder fills from HomeSectionHeader.text.
   */
  public static class SectionViewHolder extends RecyclerView.ViewHolder {
    public final TextView sectionTitle;

    public SectionViewHolder(View view) {
      super(view);
      sectionTitle = view.findViewById(R.id.sectionTitle);
    }
  }
}
