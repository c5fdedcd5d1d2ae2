/*
 * Feeds a RecyclerView either status cards or a single empty-state row, and runs the actions on
 * each card. StatusViewerFragment passes in the loaded list, or null after a failed load.
 * StatusViewerFilter swaps statuses for a matching subset while allStatuses keeps the full set. A
 * card's options menu saves to or deletes from StatusDatabase, copies, shares or opens the editor.
 * Save and delete also flip the item's saved flag, post an event on the EventBus and rebind every
 * row. The empty row's retry button calls back into the fragment to fetch again.
 */
package app.status.fetch;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.status.editor.StatusEditorFragment;
import app.data.storage.StatusDatabase;
import app.events.StatusDeletedEvent;
import app.events.StatusSavedEvent;
import app.transition.CardBoundsTransition;
import app.transition.CardRevealTransition;

import app.common.AppHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.firestore.StatusData;

import milelio.EventBus;

import java.util.List;
import java.util.Objects;

public class StatusViewerAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Used for inflation, resources, the clipboard and starting activities; openEditor also casts
     * it to FragmentActivity and to OnBackStackChangedListener, so the adapter must be built with
     * such an activity for the editor to open.
     */
    public final Context context;
    /**
     * Only the retry button uses it; when it is null, a retry tap is still logged but nothing
     * reloads.
     */
    @Nullable
    public final StatusViewerFragment listener;
    /**
     * Exactly "statusEnglish" routes save and delete to the English methods of StatusDatabase; any
     * other value routes them to the Hindi ones. It is also passed on to the editor.
     */
    public final String source;
    public final List<StatusData> allStatuses;
    /**
     * The list bound right now. Null selects the single empty-state row, while an empty list gives
     * zero rows, so a search with no hits shows a blank list rather than the error view.
     */
    public List<StatusData> statuses;
    public final FirebaseAnalytics analytics;
    /**
     * Created on the first save or delete, then shared by every card holder of this adapter.
     */
    public StatusDatabase store;

    /**
     * Constructor to initialize the {@link StatusViewerAdapter} object
     */
    public StatusViewerAdapter(Context context, FirebaseAnalytics analytics, String source,
                               List<StatusData> statusList, @Nullable StatusViewerFragment listener) {
        this.context = context;
        this.analytics = analytics;
        this.source = source;
        // Both fields start as the same list. StatusViewerFilter later replaces only statuses, so
        // allStatuses stays unfiltered for the next query.
        statuses = statusList;
        allStatuses = statusList;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 from getItemViewType gets the status card layout; any other type gets the empty-state
        // layout.
        if (viewType == 0) {
            return new StatusViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fm_status_viewer_item, parent, false));
        }
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fm_status_viewer_empty, parent, false));
    }


    @Override
    public int getItemViewType(int position) {
        // A null or empty list gives type 1, matching getItemCount(), which reports one position
        // for a null list.
        if (statuses == null || statuses.isEmpty()) {
            // For a non-empty list every position is type 0, so cards and the empty row never mix
            // in one list.
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public Filter getFilter() {
        // Each call builds a fresh filter holding only this adapter, so filters share nothing but
        // the adapter's two lists.
        return new StatusViewerFilter(this);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are reused, so every bind sets the text, background, saved icon and transition
        // name again. The position indexes statuses, which may be the filtered list; getB() is
        // passed to getDrawable, so it must be a drawable resource id.
        if (holder instanceof StatusViewHolder) {
            ((StatusViewHolder) holder).statusText.setText(statuses.get(position).getV());
            ((StatusViewHolder) holder).statusBackground.setBackground(context
                    .getDrawable(statuses.get(position).getB()));
            ((StatusViewHolder) holder).savedIcon.setVisibility(
                    statuses.get(position).getS() ? View.VISIBLE : View.GONE);
            // The name is built from getI(), so an id a1 gives SV_ID_a1; cards get distinct names
            // only if their ids differ. openEditor maps this card to the editor's statusCard name.
            ViewCompat.setTransitionName(((StatusViewHolder) holder).statusCard,
                    "SV_ID_" + statuses.get(position).getI());
        } else {
            // The empty row shows no data. It picks the generic error art when
            // AppHelper.isNetworkConnected reports a connection, and the no-network art otherwise.
            if (AppHelper.isNetworkConnected(context)) {
                ((EmptyViewHolder) holder).emptyImage.setImageResource(R.drawable.im_error_unknown);
                ((EmptyViewHolder) holder).emptyMessage
                        .setText(context.getString(R.string.txt_generic_error));
            } else {
                ((EmptyViewHolder) holder).emptyImage.setImageResource(R.drawable.im_error_network);
                ((EmptyViewHolder) holder).emptyMessage.setText(context.getString(R.string.txt_no_network));
            }
            ((EmptyViewHolder) holder).retryButton.setText(context.getString(R.string.txt_try_again));
        }
    }


    @Override
    public int getItemCount() {
        // Null counts as one row, so the empty-state holder has a position to bind; otherwise the
        // count is the current list size.
        return statuses == null ? 1 : statuses.size();
    }


    /**
     * A class to hold all the views for each item of the {@link StatusData} list.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnTouchListener {

        public final TextView statusText;
        public final TextView savedIcon;
        /**
         * Shared element for the editor transition; its transition name is set on every bind.
         */
        public final CardView statusCard;
        public final RelativeLayout statusBackground;
        /**
         * Only used here to be handed to CardRevealTransition when the editor opens.
         */
        public final LinearLayout quotesLayout;

        /**
         * Constructor to initialize the {@link RecyclerView.ViewHolder} object for Status view holder.
         */
        public StatusViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.statusText);
            savedIcon = itemView.findViewById(R.id.statusSaved);
            quotesLayout = itemView.findViewById(R.id.quotesLayout);
            statusCard = itemView.findViewById(R.id.statusCard);
            statusBackground = itemView.findViewById(R.id.statusBackground);
            // The background gets both listeners. onTouch animates the press and returns false,
            // which leaves the same touch free to trigger onClick.
            statusBackground.setOnClickListener(this);
            statusBackground.setOnTouchListener(this);
            // The options button keeps no field of its own; onClick tells it apart from the
            // background by view id.
            itemView.findViewById(R.id.statusOptions).setOnClickListener(this);
        }


        @SuppressLint({"NonConstantResourceId"})
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.statusOptions:
                    MenuBuilder popupMenu = new MenuBuilder(context);
                    new MenuInflater(context).inflate(R.menu.mn_status_popup, popupMenu);
                    // Exactly one of Save and Delete stays visible: a saved item offers Delete, an
                    // unsaved one offers Save. getAdapterPosition is read at tap time, so it
                    // indexes the current, possibly filtered, list.
                    if (statuses.get(getAdapterPosition()).getS()) {
                        popupMenu.findItem(R.id.statusSave).setVisible(false);
                    } else {
                        popupMenu.findItem(R.id.statusDelete).setVisible(false);
                    }
                    popupMenu.setCallback(new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
                            // The chosen item id decides the action, and its result tells the menu
                            // whether the tap was handled.
                            return optionsMenuCallback(menuItem.getItemId());
                        }


                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                            // Do nothing
                        }
                    });
                    // The popup is anchored to the tapped options view, and forcing icons shows
                    // the icons defined in the menu resource.
                    MenuPopupHelper menuPopupHelper = new MenuPopupHelper(context, popupMenu, view);
                    menuPopupHelper.setForceShowIcon(true);
                    menuPopupHelper.show();
                    break;
                case R.id.statusBackground:
                    // Tapping the card body opens the editor just as the Editor menu entry does.
                    openEditor();
                    AppHelper.logEvent(analytics, "action", "status_viewer", "Status Editor");
                    break;
                default:
                    // Do nothing
            }
        }


        /**
         * A callback method to track the user click touches on any options menu item
         *
         * @param menuId Id of the menu item that is pressed
         */
        private boolean optionsMenuCallback(int menuId) {
            switch (menuId) {
                case R.id.statusDelete:
                    // Created lazily, so the database is opened only when a card is first saved or
                    // deleted.
                    if (store == null) {
                        store = new StatusDatabase(context);
                    }
                    // Any source other than statusEnglish deletes through the Hindi method.
                    if (source.equals("statusEnglish")) {
                        store.deleteEnglish(statuses.get(getAdapterPosition()).getI());
                    } else {
                        store.deleteHindi(statuses.get(getAdapterPosition()).getI());
                    }
                    // The flag is changed on the StatusData object itself, which allStatuses also
                    // holds, so the saved state survives a later search. The event then carries
                    // only the id.
                    statuses.get(getAdapterPosition()).setS(false);
                    EventBus.getDefault().post(new StatusDeletedEvent("sourceViewer",
                            statuses.get(getAdapterPosition()).getI()));
                    // A full rebind updates this card's saved icon, and the next menu build offers
                    // Save instead of Delete.
                    StatusViewerAdapter.this.notifyDataSetChanged();
                    AppHelper.logEvent(analytics, "action", "status_viewer", "Status Delete");
                    return true;
                case R.id.statusSave:
                    if (store == null) {
                        store = new StatusDatabase(context);
                    }
                    // Save mirrors Delete in reverse: it inserts the id with the text, sets the
                    // flag, and posts an event carrying the whole StatusData, not just the id.
                    if (source.equals("statusEnglish")) {
                        store.insertEnglish(statuses.get(getAdapterPosition()).getI(),
                                statuses.get(getAdapterPosition()).getV());
                    } else {
                        store.insertHindi(statuses.get(getAdapterPosition()).getI(),
                                statuses.get(getAdapterPosition()).getV());
                    }
                    statuses.get(getAdapterPosition()).setS(true);
                    EventBus.getDefault()
                            .post(new StatusSavedEvent("sourceViewer", statuses.get(getAdapterPosition())));
                    StatusViewerAdapter.this.notifyDataSetChanged();
                    AppHelper.logEvent(analytics, "action", "status_viewer", "Status Save");
                    return true;
                case R.id.statusCopy:
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip's label is getI() and its text is getV(). If no clipboard service
                    // comes back, nothing is copied, but the toast still appears.
                    ClipData clip = ClipData.newPlainText(statuses.get(getAdapterPosition()).getI(),
                            statuses.get(getAdapterPosition()).getV());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast.makeText(context, context.getString(R.string.txt_copied),
                            Toast.LENGTH_SHORT).show();
                    AppHelper.logEvent(analytics, "action", "status_viewer", "Status Copy");
                    return true;
                case R.id.statusShare:
                    // Shares getV() as plain text through the system chooser, so the target app is
                    // picked on each share.
                    Intent sender = new Intent(Intent.ACTION_SEND);
                    sender.setType("text/plain");
                    sender.putExtra(Intent.EXTRA_TEXT, statuses.get(getAdapterPosition()).getV());
                    context.startActivity(Intent.createChooser(sender,
                            context.getResources()
                                    .getString(R.string.txt_share_using_dots)));
                    AppHelper.logEvent(analytics, "action", "status_viewer", "Status Share");
                    return true;
                case R.id.statusEditor:
                    openEditor();
                    AppHelper.logEvent(analytics, "action", "status_viewer", "Status Editor");
                    return true;
                default:
                    // Unknown ids return false, so the menu treats them as not handled.
                    return false;
            }
        }


        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // A press shrinks the whole row to 95% over 100 ms; release or cancel brings it back
            // to 99%, not 100%, so the card rests slightly smaller than its layout size.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                itemView.animate()
                        .scaleX(0.95F)
                        .scaleY(0.95F)
                        .setDuration(100);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                    motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                itemView.animate()
                        .scaleX(0.99F)
                        .scaleY(0.99F)
                        .setDuration(100);
            }
            // Returning false leaves the event unconsumed, so the background's click listener
            // still fires for the same touch.
            return false;
        }


        /**
         * A method to open the status editor by applying all the transitions and providing the
         * data via arguments
         */
        public final void openEditor() {
            // context must be a FragmentActivity that also implements OnBackStackChangedListener;
            // any other Context throws ClassCastException here.
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            // Removed first, so the activity is registered once however often the editor opens.
            fm.removeOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) context);
            fm.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) context);
            // The editor gets the tapped card's source, text and background drawable id under
            // these keys.
            Bundle bundle = new Bundle();
            bundle.putString("source", source);
            bundle.putString("statusText", statuses.get(getAdapterPosition()).getV());
            bundle.putInt("statusBackground", statuses.get(getAdapterPosition()).getB());
            Fragment fragment = new StatusEditorFragment();
            fragment.setArguments(bundle);
            // set up the layout transitions for the editor fragment
            fragment.postponeEnterTransition();
            // Because the enter transition is postponed, nothing animates until
            // startPostponedEnterTransition is called for the editor. On the way in the card's
            // bounds animate; the way back uses CardRevealTransition, built from this card's
            // current background, card and quotes layout.
            fragment.setSharedElementEnterTransition(new CardBoundsTransition());
            fragment.setEnterTransition(new Fade());
            fragment.setExitTransition(new Fade());
            fragment.setSharedElementReturnTransition(new CardRevealTransition(context,
                    statusBackground.getBackground(), statusCard, quotesLayout));
            FragmentTransaction ft = fm.beginTransaction();
            // Reordering must be allowed for a postponed enter transition to take effect.
            ft.setReorderingAllowed(true);
            // Pairs this card, named SV_ID_ plus its id on bind, with the view named statusCard in
            // the editor.
            ft.addSharedElement(statusCard, "statusCard");
            // requireNonNull throws NullPointerException if findFragmentById finds nothing for the
            // container id.
            ft.hide(Objects.requireNonNull(fm.findFragmentById(R.id.fragmentContainer)));
            // The fragment in the container is hidden, not replaced, so its view and adapter
            // survive. The back stack entry lets Back pop the editor and show the list again.
            ft.add(R.id.fragmentContainer, fragment);
            ft.addToBackStack(StatusEditorFragment.class.getName());
            ft.commit();
        }
    }

    /**
     * An class to hold all the views for the empty state shown when no statuses are loaded.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView emptyImage;
        public final TextView emptyMessage;
        public final TextView retryButton;


        /**
         * Constructor to initialize the {@link RecyclerView.ViewHolder} object for empty view holder.
         */
        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyImage = itemView.findViewById(R.id.emptyImage);
            emptyMessage = itemView.findViewById(R.id.emptyMessage);
            retryButton = itemView.findViewById(R.id.emptyButton);
            retryButton.setOnClickListener(this);
        }


        @SuppressLint({"NonConstantResourceId"})
        @Override
        public void onClick(View view) {
            // The id check and the null check both guard the reload, but the Try Again event is
            // logged on every tap.
            if (listener != null && view.getId() == R.id.emptyButton) {
                listener.refreshStatuses();
            }
            AppHelper.logEvent(analytics, "action", "status_viewer_empty", "Try Again");
        }
    }

}
