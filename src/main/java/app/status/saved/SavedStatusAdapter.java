/*
 * Binds saved statuses to cards in a RecyclerView and handles the actions on each card. Two list
 * fields start as the same list: statuses is what is shown and allStatuses is what
 * SavedStatusFilter searches, and a filter result replaces only statuses. A card tap opens
 * StatusEditorFragment with a shared-element transition. The options popup shares, copies or
 * deletes, and a delete removes the row from the local database and from both lists, then posts a
 * StatusDeletedEvent tagged "sourceSaved". A null or empty list shows a single empty-state row
 * with a help link.
 */
package app.status.saved;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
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
import app.status.editor.StatusEditorFragment;
import app.transition.CardBoundsTransition;
import app.transition.CardRevealTransition;

import app.common.AppHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.firestore.StatusData;

import java.util.List;
import java.util.Objects;

public class SavedStatusAdapter extends RecyclerView.Adapter implements Filterable {

    /**
     * Rows shown right now; each published filter result replaces this list.
     */
    public List<StatusData> statuses;
    /**
     * Full list the filter searches. The field is final, but its contents change on deletes and on
     * save events.
     */
    public final List<StatusData> allStatuses;
    public final Context context;
    public final String source;
    public final FirebaseAnalytics analytics;
    /**
     * Opened lazily on the first delete and reused after that.
     */
    public StatusDatabase storage;

    public SavedStatusAdapter(Context context, FirebaseAnalytics analytics, String source, List<StatusData> statuses) {
        this.context = context;
        this.analytics = analytics;
        this.source = source;

        this.statuses = statuses;
        // Both fields point to the same list here, so an add or remove through one shows through
        // the other until a filter swaps statuses.
        this.allStatuses = statuses;
    }

    /**
     * Type 0 is a status card and type 1 is the empty-state row. The choice depends only on the
     * list, not on position.
     */
    @Override
    public int getItemViewType(int position) {
        // If statuses are available, then normal view
        // If no statuses are available, then empty state view
        return statuses != null && !statuses.isEmpty() ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View statusView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_status_viewer_item, parent, false);
            return new StatusViewHolder(statusView);
        } else {
            View statusView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_status_viewer_empty, parent, false);
            return new EmptyStatusViewHolder(statusView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatusViewHolder) {
            StatusViewHolder viewHolder = (StatusViewHolder) holder;
            StatusData item = statuses.get(position);
            viewHolder.statusText.setText(statuses.get(position).getV());
            // getB holds a drawable resource ID that is used as the card background.
            viewHolder.background.setBackground(context.getDrawable(item.getB()));
            viewHolder.savedBadge.setVisibility(item.getS() ? View.VISIBLE : View.GONE);
            // The transition name is "SA_ID_" followed by the status ID, unique per status, so the
            // card can act as a shared element when the editor opens.
            ViewCompat.setTransitionName(viewHolder.card, "SA_ID_" + item.getI());
        } else {
            EmptyStatusViewHolder viewHolder = (EmptyStatusViewHolder) holder;
            viewHolder.emptyImage.setImageResource(R.drawable.im_error_status);
            viewHolder.emptyMessage.setText(context.getString(R.string.txt_no_data));
            viewHolder.emptyButton.setText(context.getString(R.string.txt_how_works));
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one item so the empty-state row appears: null gives
        // 1, an empty list gives 1, three statuses give 3.
        return statuses != null && !statuses.isEmpty() ? statuses.size() : 1;
    }

    @Override
    public Filter getFilter() {
        return new SavedStatusFilter(this);
    }

    /**
     * The background and the options button share one click handler, told apart by view ID; only
     * the background gets the press animation.
     */
    public class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        public final TextView statusText;
        public final TextView savedBadge;
        public final LinearLayout quotesLayout;
        public final CardView card;
        public final RelativeLayout background;

        public StatusViewHolder(View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.statusText);
            savedBadge = itemView.findViewById(R.id.statusSaved);
            quotesLayout = itemView.findViewById(R.id.quotesLayout);
            card = itemView.findViewById(R.id.statusCard);
            background = itemView.findViewById(R.id.statusBackground);
            background.setOnClickListener(this);
            background.setOnTouchListener(this);
            View statusOptions = itemView.findViewById(R.id.statusOptions);
            statusOptions.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.statusBackground:
                    openEditor();
                    AppHelper.logEvent(analytics, "action", "status_saved", "Status Editor");
                    break;

                case R.id.statusOptions:
                    /// Instantiate the popup menu
                    MenuBuilder popupMenu = new MenuBuilder(context);
                    MenuInflater menuInflater = new MenuInflater(context);
                    menuInflater.inflate(R.menu.mn_status_popup, popupMenu);
                    // Save is hidden in this popup, because every status here is already saved.
                    popupMenu.findItem(R.id.statusSave).setVisible(false);

                    MenuBuilder.Callback menuListener = new MenuBuilder.Callback() {
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
                            boolean returnValue = true;
                            switch (menuItem.getItemId()) {
                                case R.id.statusEditor:
                                    openEditor();
                                    AppHelper.logEvent(analytics, "action", "status_saved", "Status Editor");
                                    break;

                                case R.id.statusShare:
                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    // getAdapterPosition is read when the item is picked, so it
                                    // reflects the row's current place after earlier deletions or
                                    // filtering.
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, statuses.get(getAdapterPosition()).getV());
                                    context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.txt_share_using_dots)));
                                    AppHelper.logEvent(analytics, "action", "status_saved", "Status Share");
                                    break;

                                case R.id.statusCopy:
                                    ClipboardManager clipboard;
                                    clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The status ID becomes the clip label and the status text
                                    // becomes the clip content.
                                    ClipData clip = ClipData.newPlainText(statuses.get(getAdapterPosition()).getI(), statuses.get(getAdapterPosition()).getV());
                                    if (clipboard != null)
                                        clipboard.setPrimaryClip(clip);
                                    Toast.makeText(context, context.getString(R.string.txt_copied), Toast.LENGTH_SHORT).show();
                                    AppHelper.logEvent(analytics, "action", "status_saved", "Status Copy");
                                    break;

                                case R.id.statusDelete:
                                    if (storage == null)
                                        storage = new StatusDatabase(context);

                                    // The status is read before removal so its ID is still at hand
                                    // for the database, the event and allStatuses. The
                                    // "sourceSaved" tag on the event lets SavedStatusFragment skip
                                    // a deletion that has already been done here.
                                    StatusData status = statuses.get(getAdapterPosition());
                                    // Only the two English source values use the English table;
                                    // any other source goes to the Hindi table.
                                    if (source.equals("statusEnglish") || source.equals("statusEnglishSaved")) {
                                        // Removes the status from database if source is English
                                        storage.deleteEnglish(status.getI());
                                    } else {
                                        // Removes the status from database if source is Hindi
                                        storage.deleteHindi(status.getI());
                                    }

                                    // Notifies the other screens of the deletion
                                    milelio.EventBus.getDefault().post(new StatusDeletedEvent("sourceSaved", status.getI()));

                                    // Removes the status from ArrayList
                                    statuses.remove(statuses.get(getAdapterPosition()));
                                    // When both fields are the same list, the earlier remove has
                                    // already taken the status out and this call finds nothing.
                                    // After a filter the lists differ, and each one needs its own
                                    // remove.
                                    allStatuses.remove(status);

                                    // Updates the state in the list
                                    SavedStatusAdapter.this.notifyDataSetChanged();

                                    AppHelper.logEvent(analytics, "action", "status_saved", "Status Delete");
                                    break;

                                default:
                                    // Unhandled items return false, so the menu falls back to its
                                    // default handling.
                                    returnValue = false;
                                    break;
                            }
                            return returnValue;
                        }

                        @Override
                        public void onMenuModeChange(MenuBuilder menu) {
                        }
                    };
                    popupMenu.setCallback(menuListener);
                    MenuPopupHelper menuHelper = new MenuPopupHelper(context, popupMenu, view);
                    // Forces the menu item icons to show, which MenuPopupHelper otherwise leaves
                    // hidden.
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                    break;
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Shrinks the card to 95% on press and settles it at 99% on release or cancel, each
            // over 100 ms.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                itemView.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                itemView.animate().scaleX(0.99f).scaleY(0.99f).setDuration(100);
            }
            // Returning false leaves the touch unconsumed, so the click listener still receives
            // the tap.
            return false;
        }

        /**
         * context must be a FragmentActivity that also implements OnBackStackChangedListener;
         * otherwise either cast throws. The back stack listener is added on every call.
         */
        public final void openEditor() {
            FragmentManager fragmentManager = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager();
            fragmentManager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) context);

            Bundle argument = new Bundle();
            argument.putString("source", source);
            // The editor receives the source, the text and the background resource of the tapped
            // status.
            argument.putString("statusText", statuses.get(getAdapterPosition()).getV());
            argument.putInt("statusBackground", statuses.get(getAdapterPosition()).getB());

            Fragment editorFragment = new StatusEditorFragment();
            editorFragment.setArguments(argument);

            // The enter transition waits until startPostponedEnterTransition is called on the
            // editor fragment.
            editorFragment.postponeEnterTransition();
            editorFragment.setSharedElementEnterTransition(new CardBoundsTransition());
            editorFragment.setEnterTransition(new Fade());
            editorFragment.setExitTransition(new Fade());
            editorFragment.setSharedElementReturnTransition(new CardRevealTransition(context, background.getBackground(), card, quotesLayout));
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Reordering must be allowed for a postponed fragment transition to run with shared
            // elements.
            transaction.setReorderingAllowed(true);
            transaction.addSharedElement(card, "statusCard");
            // The current fragment in the container is hidden, not replaced, so its view and
            // loaded list survive, and Back pops this transaction to show it again. requireNonNull
            // throws if the container holds no fragment.
            transaction.hide(Objects.requireNonNull(fragmentManager.findFragmentById(R.id.fragmentContainer)));
            transaction.add(R.id.fragmentContainer, editorFragment);
            transaction.addToBackStack(StatusEditorFragment.class.getName());
            transaction.commit();
        }
    }

    /**
     * Created only for the type-1 row; its button opens the usage link.
     */
    public class EmptyStatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView emptyImage;
        public final TextView emptyMessage;
        public final TextView emptyButton;

        public EmptyStatusViewHolder(View itemView) {
            super(itemView);
            emptyImage = itemView.findViewById(R.id.emptyImage);
            emptyMessage = itemView.findViewById(R.id.emptyMessage);
            emptyButton = itemView.findViewById(R.id.emptyButton);
            emptyButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == R.id.emptyButton) {
                AppHelper.openUrl(context, context.getString(R.string.app_link_use));
                AppHelper.logEvent(analytics, "action", "status_saved_empty", "How To Use");
            }
        }
    }
}
