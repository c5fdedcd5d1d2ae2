/*
 * Backs a RecyclerView of status cards and can filter them by text. Each card shows a status's
 * text, background drawable and saved marker. When there is no list, a single error row with a
 * retry button is shown instead. Tapping a card opens the status editor as a new fragment with a
 * shared-element card animation. The options button opens a popup menu to edit, copy, share, save
 * or delete the status. Saving and deleting write to a StatusDatabase table chosen by source, flip
 * the status's saved flag, post an event on the default EventBus and redraw the list.
 */
package app.status.list;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.data.storage.StatusDatabase;
import app.events.StatusDeletedEvent;
import app.events.StatusSavedEvent;
import app.status.editor.StatusEditorFragment;
import app.status.fetch.StatusLoader;
import app.transition.CardBoundsTransition;
import app.transition.CardRevealTransition;

import app.common.AppHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import milelio.EventBus;

import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.firestore.StatusData;

import java.util.List;
import java.util.Objects;

public class StatusListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Filterable {

    /**
     * Used to inflate menus, load drawables and strings, reach the clipboard and start the share
     * chooser. In openEditor it is cast to the hosting FragmentActivity, so there it must be an
     * activity.
     */
    public final Context context;
    /**
     * Chooses the database table: exactly "statusEnglish" writes to the English table and any
     * other value to the Hindi table. It is also passed to the editor and to StatusLoader.
     */
    public final String source;
    public final FirebaseAnalytics analytics;
    /**
     * Used only by the empty view's retry button to reload. When it is null, retry only logs the
     * analytics event.
     */
    public final PopularStatusFragment callback;

    /**
     * Created on the first save or delete and reused for every later one.
     */
    public StatusDatabase store;
    /**
     * The unfiltered list that StatusListFilter searches. It starts as the same list object as
     * statuses.
     */
    public final List<StatusData> allStatuses;
    /**
     * The list that is displayed and indexed by adapter position. The filter replaces it with
     * lists holding the same StatusData objects as allStatuses, so a saved flag set through one
     * list shows in the other.
     */
    public List<StatusData> statuses;

    public StatusListAdapter(
            Context context,
            FirebaseAnalytics analytics,
            String source,
            List<StatusData> statuses,
            PopularStatusFragment callback) {

        this.context = context;
        this.analytics = analytics;
        this.source = source;
        this.statuses = statuses;
        // Sharing the reference lets an empty filter query restore exactly the list first passed
        // in.
        this.allStatuses = statuses;

        this.callback = callback;
    }

    // View type 0 shows a status, 1 the empty/error view
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType) {

        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any view type other than 0 gets the empty layout.
        if (viewType == 0) {
            viewHolder = new StatusViewHolder(inflater
                    .inflate(R.layout.fm_status_viewer_item, parent, false));
        } else {
            viewHolder = new EmptyViewHolder(inflater
                    .inflate(R.layout.fm_status_viewer_empty, parent, false));
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty list makes every position use the empty layout. Otherwise every position
        // is a status card.
        return statuses == null || statuses.isEmpty() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder viewHolder,
            int position) {

        if (viewHolder instanceof StatusViewHolder) {
            StatusViewHolder holder = ((StatusViewHolder) viewHolder);
            StatusData status;

            // Positions index statuses directly. Status cards are only created when statuses is
            // non-empty, and the count then equals its size.
            status = statuses.get(position);
            holder.statusText.setText(status.getV());
            // getB holds a drawable resource id, which is resolved here through the context.
            holder.statusBackground.setBackground(context.getDrawable(status.getB()));
            holder.savedIcon.setVisibility(status.getS() ? View.VISIBLE : View.GONE);
            // Each card needs its own transition name, so it is built from the status id; for
            // example, id "42" gives "PO_ID_42". openEditor maps this card to the editor's
            // "statusCard" name.
            ViewCompat.setTransitionName(holder.cardView, "PO_ID_" + status.getI());
        } else {
            EmptyViewHolder holder = ((EmptyViewHolder) viewHolder);

            // If the device is connected, the load failed for another reason, so the generic error
            // image and text are shown. Offline, the network error is shown instead.
            if (AppHelper.isNetworkConnected(context)) {
                holder.emptyImage.setImageResource(R.drawable.im_error_unknown);
                holder.emptyMessage.setText(context.getString(R.string.txt_generic_error));
            } else {
                holder.emptyImage.setImageResource(R.drawable.im_error_network);
                holder.emptyMessage.setText(context.getString(R.string.txt_no_network));
            }
            holder.emptyButton.setText(context.getString(R.string.txt_try_again));
        }
    }

    @Override
    public int getItemCount() {
        // A null list still yields one row, so the empty view with its retry button appears. A
        // non-null list yields one row per element.
        return statuses == null ? 1 : statuses.size();
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter bound to this adapter. The filter reads allStatuses and
        // writes statuses.
        return new StatusListFilter(this);
    }

    public void refresh() {
        // Reloads through StatusLoader with the current list and the "actionCheck" action. The
        // callback swaps in the returned list and redraws every row.
        new StatusLoader(context, source, "actionCheck", statuses, list -> {
            statuses = list;
            notifyDataSetChanged();
        }).execute();
    }

    /**
     * Holds one status card. A click on the background opens the editor, a click on the options
     * icon shows the popup menu, and touches on the background drive a press animation.
     */
    public class StatusViewHolder
            extends RecyclerView.ViewHolder
            implements
            View.OnClickListener,
            View.OnTouchListener {

        public final TextView statusText;
        public final TextView savedIcon;
        public final LinearLayout quotesLayout;
        public final RelativeLayout statusBackground;
        public final CardView cardView;

        public StatusViewHolder(View view) {
            super(view);

            statusText = view.findViewById(R.id.statusText);
            savedIcon = view.findViewById(R.id.statusSaved);
            quotesLayout = view.findViewById(R.id.quotesLayout);
            cardView = view.findViewById(R.id.statusCard);

            statusBackground = view.findViewById(R.id.statusBackground);
            // The background gets both listeners: touch runs the press animation and click opens
            // the editor.
            statusBackground.setOnClickListener(this);
            statusBackground.setOnTouchListener(this);

            view.findViewById(R.id.statusOptions).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position;

            switch (view.getId()) {
                case R.id.statusBackground:
                    openEditor();
                    AppHelper.logEvent(
                            analytics,
                            "action",
                            "status_popular",
                            "Status Editor");
                    break;
                case R.id.statusOptions:
                    MenuBuilder menu;

                    menu = new MenuBuilder(context);
                    new MenuInflater(context).inflate(R.menu.mn_status_popup, menu);

                    // The position is read when the options icon is tapped, so the menu's save or
                    // delete choice matches the status at that moment.
                    position = getAdapterPosition();

                    // A saved status offers delete, an unsaved one offers save
                    if (statuses.get(position).getS()) {
                        menu.findItem(R.id.statusSave).setVisible(false);
                    } else {
                        menu.findItem(R.id.statusDelete).setVisible(false);
                    }

                    menu.setCallback(new MenuBuilder.Callback() {

                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                        }

                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {

                            // Becomes false only for an unknown item id, which tells the menu the
                            // selection was not handled.
                            boolean result = true;
                            String eventName = null;
                            // Every menu action is logged under this one category; only the event
                            // name varies.
                            String category = "status_popular";

                            switch (menuItem.getItemId()) {
                                case R.id.statusEditor:
                                    openEditor();
                                    eventName = "Status Editor";
                                    break;
                                case R.id.statusCopy:
                                    ClipboardManager manager;

                                    manager = (ClipboardManager)
                                            context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The clip label is the status id and the clip text is the
                                    // status text.
                                    ClipData data = ClipData.newPlainText(
                                            statuses.get(getAdapterPosition()).getI(),
                                            statuses.get(getAdapterPosition()).getV()
                                    );
                                    // If getSystemService returns null, nothing is copied, but the
                                    // toast still shows.
                                    if (manager != null) {
                                        manager.setPrimaryClip(data);
                                    }
                                    Toast.makeText(context,
                                            context.getString(R.string.txt_copied),
                                            Toast.LENGTH_SHORT).show();
                                    eventName = "Status Copy";
                                    break;
                                case R.id.statusShare:
                                    Intent intent;
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, statuses.get(getAdapterPosition()).getV());
                                    // createChooser shows the system app picker each time rather
                                    // than going straight to a default app.
                                    context.startActivity(
                                            Intent.createChooser(
                                                    intent,
                                                    context.getResources().getString(R.string.txt_share_using_dots)
                                            )
                                    );
                                    eventName = "Status Share";
                                    break;
                                case R.id.statusSave:
                                    if (store == null) {
                                        store = new StatusDatabase(context);
                                    }
                                    // The table is picked the same way as in the constructor's
                                    // source rule: exactly "statusEnglish" means English, anything
                                    // else means Hindi.
                                    if (source.equals("statusEnglish")) {
                                        store.insertEnglish(
                                                statuses.get(getAdapterPosition()).getI(),
                                                statuses.get(getAdapterPosition()).getV());
                                    } else {
                                        store.insertHindi(
                                                statuses.get(getAdapterPosition()).getI(),
                                                statuses.get(getAdapterPosition()).getV());
                                    }
                                    // Marks the shared StatusData object as saved. After the
                                    // redraw, the card shows the saved icon and the next menu
                                    // offers delete instead of save.
                                    statuses.get(getAdapterPosition()).setS(true);
                                    // Posts on the default bus with "sourcePopular". The posted
                                    // object is the same StatusData that was just marked saved.
                                    EventBus.getDefault().post(new StatusSavedEvent("sourcePopular", statuses.get(getAdapterPosition())));
                                    eventName = "Status Save";
                                    // Redraws the whole list rather than one item, so the saved
                                    // icon updates.
                                    StatusListAdapter.this.notifyDataSetChanged();
                                    break;
                                case R.id.statusDelete:
                                    if (store == null) {
                                        store = new StatusDatabase(context);
                                    }
                                    if (source.equals("statusEnglish")) {
                                        store.deleteEnglish(statuses.get(getAdapterPosition()).getI());
                                    } else {
                                        store.deleteHindi(statuses.get(getAdapterPosition()).getI());
                                    }
                                    statuses.get(getAdapterPosition()).setS(false);
                                    // The delete event carries only the status id, not the whole
                                    // object.
                                    EventBus.getDefault().post(new StatusDeletedEvent("sourcePopular", statuses.get(getAdapterPosition()).getI()));
                                    eventName = "Status Delete";
                                    StatusListAdapter.this.notifyDataSetChanged();
                                    break;
                                default:
                                    result = false;
                                    break;
                            }
                            // An unknown item leaves eventName null, so nothing is logged.
                            if (eventName != null) {
                                AppHelper.logEvent(
                                        analytics,
                                        "action",
                                        category,
                                        eventName);
                            }
                            return result;
                        }
                    });
                    // The popup is anchored to the tapped options view, and setForceShowIcon(true)
                    // makes it draw the items' icons.
                    MenuPopupHelper popupMenu = new MenuPopupHelper(context, menu, view);
                    popupMenu.setForceShowIcon(true);
                    popupMenu.show();
                    break;
            }
        }

        @Override
        public boolean onTouch(
                View view,
                MotionEvent event) {

            int action = event.getAction();

            // A press shrinks the card to 0.95 scale over 100 ms. Release or cancel brings it back
            // to 0.99, not full size.
            if (action == MotionEvent.ACTION_DOWN) {
                itemView.animate()
                        .scaleX(0.95f).scaleY(0.95f)
                        .setDuration(100);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                itemView.animate()
                        .scaleX(0.99f).scaleY(0.99f)
                        .setDuration(100);
            }
            // Returning false leaves the event unconsumed, so the background's click listener
            // still fires.
            return false;
        }

        /**
         * Hides the fragment in R.id.fragmentContainer and adds the editor, passing source, text
         * and background, and animates this card as a shared element. The context must be a
         * FragmentActivity that also implements OnBackStackChangedListener, or the casts throw
         * ClassCastException.
         */
        public final void openEditor() {
            FragmentActivity activity;
            activity = (FragmentActivity) context;

            FragmentManager fragmentManager;
            fragmentManager = activity.getSupportFragmentManager();

            fragmentManager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) context);

            Bundle bundle;
            bundle = new Bundle();
            // The editor receives the source, the status text and the background resource id under
            // these keys.
            bundle.putString("source", source);
            bundle.putString("statusText", statuses.get(getAdapterPosition()).getV());
            bundle.putInt("statusBackground", statuses.get(getAdapterPosition()).getB());

            Fragment fragment;
            fragment = new StatusEditorFragment();
            fragment.setArguments(bundle);
            // Holds the editor's enter transition until startPostponedEnterTransition is called on
            // it, so its views can be ready before the shared-element animation starts.
            fragment.postponeEnterTransition();
            fragment.setSharedElementEnterTransition(
                    new CardBoundsTransition());

            fragment.setEnterTransition(new Fade());
            fragment.setExitTransition(new Fade());
            // The return animation is built from this card's current background drawable, its card
            // view and its quotes layout.
            fragment.setSharedElementReturnTransition(
                    new CardRevealTransition(
                            context,
                            statusBackground.getBackground(),
                            cardView, quotesLayout));

            FragmentTransaction transaction;
            transaction = fragmentManager.beginTransaction();

            // Postponed transitions only take effect when the transaction allows reordering.
            transaction.setReorderingAllowed(true);
            // Maps this card, whose transition name is "PO_ID_" plus the id, to the name
            // "statusCard" in the editor's layout.
            transaction.addSharedElement(cardView, "statusCard");
            // Hiding rather than replacing keeps the current fragment and its state alive under
            // the editor. requireNonNull throws NullPointerException if the container holds no
            // fragment.
            transaction.hide(Objects.requireNonNull(
                    fragmentManager.findFragmentById(R.id.fragmentContainer)));

            transaction.add(R.id.fragmentContainer, fragment);
            // Pressing back pops this transaction: the editor is removed, the hidden fragment is
            // shown again and the return transition runs.
            transaction.addToBackStack(StatusEditorFragment.class.getName());
            transaction.commit();
        }
    }

    /**
     * The single row shown when statuses is null or empty. Its button asks the owning fragment to
     * load again.
     */
    public class EmptyViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final ImageView emptyImage;
        public final TextView emptyMessage;
        public final TextView emptyButton;

        public EmptyViewHolder(View view) {
            super(view);

            emptyImage = view.findViewById(R.id.emptyImage);
            emptyMessage = view.findViewById(R.id.emptyMessage);
            emptyButton = view.findViewById(R.id.emptyButton);
            emptyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.emptyButton) {
                if (callback != null) {
                    callback.loadStatuses();
                }
            }
            // The Try Again event is logged on every click, even when callback is null.
            AppHelper.logEvent(
                    analytics,
                    "action",
                    "status_popular_empty",
                    "Try Again");
        }
    }
}
