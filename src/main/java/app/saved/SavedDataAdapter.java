/*
 * Feeds the saved-data screen's RecyclerView with a mixed list of section headers, fixed entries
 * and native ads. The constructor builds five entries from parallel resource lists and inserts two
 * headers. Each row's view type is chosen from the class of its element. Ads arrive through addAd,
 * which inserts them at adPosition and redraws the list. Tapping an entry pushes a
 * MediaGridFragment or a SavedStatusTabsFragment into the activity's fragment container, with a
 * source key and a caller title, and logs an analytics event.
 */
package app.saved;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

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

import app.common.AppHelper;
import app.status.media.MediaGridFragment;
import app.status.tabs.SavedStatusTabsFragment;

import b.f.b.b.a.r.k_2;
import b.f.b.b.f.a.n3;
import b.f.b.b.f.a.o1;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SavedDataAdapter extends RecyclerView.Adapter {

    /**
     * The four lists are parallel: index i in each one describes entry i. They must keep the same
     * length and order, because the constructor loops to backgrounds.size() and reads every list
     * at that index.
     */
    public final List<Integer> backgrounds = Arrays.asList(
            R.drawable.bg_asset_card_saved,
            R.drawable.bg_asset_card_saved,
            R.drawable.bg_asset_card_saved,
            R.drawable.bg_asset_card_saved,
            R.drawable.bg_asset_card_saved
    );

    public final List<Integer> titleIds = Arrays.asList(
            R.string.txt_whatsapp,
            R.string.txt_whatsapp_business,
            R.string.txt_whatsapp_gb,
            R.string.txt_english_status,
            R.string.txt_hindi_status
    );

    public final List<Integer> messageIds = Arrays.asList(
            R.string.txt_saved_whatsapp_message,
            R.string.txt_saved_whatsapp_business_message,
            R.string.txt_saved_whatsapp_gb_message,
            R.string.txt_saved_english_message,
            R.string.txt_saved_hindi_message
    );

    public final List<Integer> logoIds = Arrays.asList(
            R.drawable.im_logo_whatsapp_black,
            R.drawable.im_logo_whatsapp_black,
            R.drawable.im_logo_whatsapp_black,
            R.drawable.im_logo_english_black,
            R.drawable.im_logo_hindi_black
    );

    /**
     * Set by SavedDataFragment when it starts an ad load. addAd calls a() on it, so it must be set
     * before any ad is handed over.
     */
    public b.f.b.b.a.c_2 adLoader;
    /**
     * Holds SavedSectionHeader, SavedItem and ad objects. getItemViewType and onBindViewHolder
     * tell them apart by their class, not by their index.
     */
    public List<Object> items;
    public final Context context;
    public final FirebaseAnalytics analytics;
    /**
     * Index used both for the second header and for every ad. After the constructor the list is
     * [header, entry 0, entry 1, entry 2, header, entry 3, entry 4]. An ad added at 4 lands just
     * before the second header, and a later ad lands in front of the earlier one.
     */
    public final Integer adPosition = 4;

    public SavedDataAdapter(Context context, FirebaseAnalytics analytics) {
        this.context = context;
        this.analytics = analytics;
        this.items = new ArrayList<>();
        // Each SavedItem keeps the loop index as its position. onClick uses that value to pick the
        // destination, however far headers or ads have shifted the row.
        for (int i = 0; i < this.backgrounds.size(); i++) {
            items.add(new SavedItem(
                    i,
                    this.backgrounds.get(i),
                    context.getString(this.titleIds.get(i)),
                    context.getString(this.messageIds.get(i)),
                    this.logoIds.get(i)
            ));
        }

        // The insert at 0 shifts every entry down by one before the second header goes in. In the
        // reverse order the second header would land after entry 3 instead of after entry 2.
        items.add(0, new SavedSectionHeader(context.getString(R.string.txt_applications)));
        items.add(this.adPosition, new SavedSectionHeader(context.getString(R.string.txt_status_rack)));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view types match getItemViewType. Any type other than 0 or 1 gets the ad layout.
        if (viewType == 0) {
            return new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_saved_data_sec, parent, false));
        } else if (viewType == 1) {
            return new SavedDataAdapter.ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_saved_data_row, parent, false));
        } else {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_saved_data_ads, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is neither a header nor an entry gets type 2, so an ad inserted at any
        // index gets the ad layout.
        Object item = this.items.get(position);
        if (item instanceof SavedSectionHeader) {
            return 0;
        } else if (item instanceof SavedItem) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            SavedSectionHeader item = (SavedSectionHeader) items.get(position);
            sectionViewHolder.bind(item);
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            SavedItem item = (SavedItem) items.get(position);
            itemViewHolder.bind(item);
        } else {
            // Rows that are neither headers nor entries are cast to the ad type here, so anything
            // else placed in items would throw ClassCastException.
            k_2 item = (k_2) items.get(position);
            UnifiedNativeAdView adView = ((AdViewHolder) holder).adView;
            if (item != null) {
                ((TextView) adView.getHeadlineView()).setText(item.c());
                ((TextView) adView.getBodyView()).setText(item.a());
                ((TextView) adView.getCallToActionView()).setText(item.b());
                // The icon comes from a field of the n3 type, so this cast also assumes every ad
                // object is an n3.
                o1 icon = ((n3) item).c;
                if (icon == null) {
                    // INVISIBLE keeps the icon's space in the layout, so rows with and without an
                    // icon line up the same way.
                    adView.getIconView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(icon.b_4);
                    adView.getIconView().setVisibility(View.VISIBLE);
                }
                // Binds the ad to the view last, after its headline, body, action and icon views
                // have been filled in.
                adView.setNativeAd(item);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Inserts the ad only while the loader's a() returns false. A rejected ad is simply dropped.
     */
    public void addAd(k_2 item) {
        if (! this.adLoader.a()) {
            this.items.add(this.adPosition, item);
            // A full refresh, because every row from adPosition onward moves down by one.
            notifyDataSetChanged();
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;

        public SectionViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.sectionTitle);
        }

        private void bind(SavedSectionHeader item) {
            this.titleView.setText(item.text);
        }
    }

    /**
     * Finds the ad view and its child views once for each holder, so binding an ad only has to set
     * content.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public final UnifiedNativeAdView adView;

        public AdViewHolder(View itemView) {
            super(itemView);

            // Each child is registered with the ad view by its role. onBindViewHolder then fetches
            // them through the headline, body, action and icon getters.
            this.adView = itemView.findViewById(R.id.adView);

            this.adView.setHeadlineView(this.adView.findViewById(R.id.adHeadline));
            this.adView.setBodyView(this.adView.findViewById(R.id.adBody));
            this.adView.setCallToActionView(this.adView.findViewById(R.id.adCallToAction));
            this.adView.setIconView(this.adView.findViewById(R.id.adIcon));
        }
    }

    /**
     * A non-static inner class, so that clicks can read the adapter's items, context and
     * analytics.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener {
        public final RelativeLayout layout;
        public final TextView titleView;
        public final TextView descriptionView;
        public final ImageView logoView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.itemLayout);
            this.titleView = itemView.findViewById(R.id.itemTitle);
            this.descriptionView = itemView.findViewById(R.id.itemDescription);
            this.logoView = itemView.findViewById(R.id.itemLogo);
            // Both listeners are attached to the whole row. onTouch only runs the animation, so
            // the click still reaches onClick.
            itemView.setOnTouchListener(this);
            itemView.setOnClickListener(this);
        }

        private void bind(SavedItem item) {
            this.layout.setBackgroundResource(item.backgroundRes);
            this.titleView.setText(item.title);
            this.descriptionView.setText(item.description);
            this.logoView.setImageResource(item.logoRes);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Shrinks the row to 95% on press and scales it to 99% on release or cancel, not
                // back to 100%.
                v.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.animate().scaleX(0.99f).scaleY(0.99f).setDuration(100);
            }
            // Returning false leaves the event unconsumed, so the normal click handling still
            // runs.
            return false;
        }

        @Override
        public void onClick(View v) {
            // A row tapped after the list changed and before its next layout has no position yet.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The adapter's context must be the hosting activity, and must also be an instance of
            // the listener type cast below, which is registered once.
            FragmentManager manager = ((androidx.fragment.app.FragmentActivity) SavedDataAdapter.this.context).getSupportFragmentManager();
            manager.removeOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) SavedDataAdapter.this.context);
            manager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) SavedDataAdapter.this.context);
            Fragment fragment;
            // Switches on the entry's own position, not on the adapter position, so inserted ads
            // and headers do not change where a tap leads. The cast holds because only entry rows
            // use this holder.
            switch (((SavedItem) SavedDataAdapter.this.items.get(this.getAdapterPosition())).position) {
                case 0: {
                    // All five cases differ only in the source key, the fragment class and the
                    // event label. The caller value is the saved-data title in every case.
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "whatsAppSaved");
                    bundle.putString("caller", context.getString(R.string.txt_saved_data));
                    // Entries 0 to 2 open a media grid, and entries 3 and 4 open the status tabs.
                    fragment = new MediaGridFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                    // The fragment now in the container is hidden rather than replaced, and the
                    // transaction goes on the back stack. Back therefore shows that same instance
                    // again, with any ads already inserted into its list.
                    transaction.hide(Objects.requireNonNull(manager.findFragmentById(R.id.fragmentContainer)));
                    transaction.add(R.id.fragmentContainer, fragment);
                    transaction.addToBackStack(fragment.getClass().getName());
                    transaction.commit();
                    AppHelper.logEvent(analytics, "action", "saved_data", "WhatsApp");
                    break;
                }

                case 1: {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "whatsAppBusinessSaved");
                    bundle.putString("caller", context.getString(R.string.txt_saved_data));
                    fragment = new MediaGridFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.hide(Objects.requireNonNull(manager.findFragmentById(R.id.fragmentContainer)));
                    transaction.add(R.id.fragmentContainer, fragment);
                    transaction.addToBackStack(fragment.getClass().getName());
                    transaction.commit();
                    AppHelper.logEvent(analytics, "action", "saved_data", "WhatsApp Business");
                    break;
                }

                case 2: {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "whatsAppGbSaved");
                    bundle.putString("caller", context.getString(R.string.txt_saved_data));
                    fragment = new MediaGridFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.hide(Objects.requireNonNull(manager.findFragmentById(R.id.fragmentContainer)));
                    transaction.add(R.id.fragmentContainer, fragment);
                    transaction.addToBackStack(fragment.getClass().getName());
                    transaction.commit();
                    AppHelper.logEvent(analytics, "action", "saved_data", "WhatsApp GB");
                    break;
                }

                case 3: {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "statusEnglishSaved");
                    bundle.putString("caller", context.getString(R.string.txt_saved_data));
                    // The English and Hindi status entries open SavedStatusTabsFragment instead of
                    // the media grid.
                    fragment = new SavedStatusTabsFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.hide(Objects.requireNonNull(manager.findFragmentById(R.id.fragmentContainer)));
                    transaction.add(R.id.fragmentContainer, fragment);
                    transaction.addToBackStack(fragment.getClass().getName());
                    transaction.commit();
                    AppHelper.logEvent(analytics, "action", "saved_data", "English Status");
                    break;
                }

                case 4: {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "statusHindiSaved");
                    bundle.putString("caller", context.getString(R.string.txt_saved_data));
                    fragment = new SavedStatusTabsFragment();
                    fragment.setArguments(bundle);
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                    transaction.hide(Objects.requireNonNull(manager.findFragmentById(R.id.fragmentContainer)));
                    transaction.add(R.id.fragmentContainer, fragment);
                    transaction.addToBackStack(fragment.getClass().getName());
                    transaction.commit();
                    AppHelper.logEvent(analytics, "action", "saved_data", "Hindi Status");
                    break;
                }
            }
        }
    }
}
