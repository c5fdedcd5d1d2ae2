/*
 * Binds categories to grid cards and can be searched through CategoryFilter, which replaces
 * filteredCategories. A null list shows a single error row, and an empty list shows no rows.
 * Tapping a card hides the fragment in fragmentContainer and adds a StatusViewerFragment for that
 * category on the back stack. The error row's button asks the owning CategoryListFragment to load
 * again.
 */
package app.status.category;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.status.fetch.StatusViewerFragment;

import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.firestore.CategoryData;

import java.util.List;
import java.util.Objects;

public class CategoryAdapter extends RecyclerView.Adapter implements Filterable {
    public final Context context;
    public final CategoryListFragment fragment;
    public final FirebaseAnalytics analytics;
    /**
     * This keeps the full list as the base for every search. filteredCategories starts as the same
     * reference and is swapped by CategoryFilter.publishResults.
     */
    public final List<CategoryData> allCategories;
    public final String source;
    public List<CategoryData> filteredCategories;

    public CategoryAdapter(Context context, FirebaseAnalytics analytics, String source, List<CategoryData> categories, CategoryListFragment fragment) {
        this.context = context;
        this.analytics = analytics;
        this.source = source;
        this.allCategories = categories;
        this.filteredCategories = categories;
        this.fragment = fragment;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a category card, and any other type is the error layout.
        if (viewType == 0) return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_status_category_item, parent, false));
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_status_viewer_empty, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // Check if list is not empty
        if (filteredCategories != null && !filteredCategories.isEmpty()) return 0;
        // The type depends on the whole list, not the position: a non-empty list makes every row
        // type 0, while null or empty gives 1.
        return 1;
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public Filter getFilter() {
        // A new filter is created on each call, and each one holds this adapter.
        return new CategoryFilter(this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            // Positions index filteredCategories, so during a search they match the filtered rows
            // and not the full list.
            CategoryData category = filteredCategories.get(position);

            // Set up the category content
            categoryViewHolder.titleText.setText(category.getV());
            // The badge is shown only when getT() is true.
            categoryViewHolder.badgeText.setVisibility(category.getT() ? View.VISIBLE : View.GONE);
            // The view is reset first because holders are recycled. Without the reset, a card
            // whose getL() is null would keep the local text of an earlier category.
            categoryViewHolder.localTitleText.setVisibility(View.GONE);
            if (category.getL() != null) {
                categoryViewHolder.localTitleText.setVisibility(View.VISIBLE);
                categoryViewHolder.localTitleText.setText(category.getL());
            }
        } else {
            // Only the single row for a null list reaches here, because an empty list has zero
            // rows.
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;

            // Get current connection status
            boolean connected = AppHelper.isNetworkConnected(context);
            // Connectivity is read at bind time. With a connection the row shows a generic error,
            // and without one it shows the network error.
            if (connected) {
                emptyViewHolder.emptyImage.setImageResource(R.drawable.im_error_unknown);
                emptyViewHolder.emptyMessage.setText(context.getString(R.string.txt_generic_error));
            } else {
                emptyViewHolder.emptyImage.setImageResource(R.drawable.im_error_network);
                emptyViewHolder.emptyMessage.setText(context.getString(R.string.txt_no_network));
            }

            // Update button text
            emptyViewHolder.emptyButton.setText(context.getString(R.string.txt_try_again));
        }
    }

    /**
     * Null gives one row for the error view, while an empty list gives zero rows.
     */
    @Override
    public int getItemCount() { return filteredCategories == null ? 1 : filteredCategories.size(); }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        public final TextView titleText, localTitleText, badgeText;

        public CategoryViewHolder(View root) {
            super(root);

            titleText = root.findViewById(R.id.categoryText);
            localTitleText = root.findViewById(R.id.categoryTextLocal);
            badgeText = root.findViewById(R.id.categoryBadge);

            root.findViewById(R.id.categoryBackground).setOnClickListener(this);
            root.findViewById(R.id.categoryBackground).setOnTouchListener(this);
        }

        /**
         * The context must be a FragmentActivity that also implements OnBackStackChangedListener,
         * or the casts throw. The listener is added again on every tap.
         */
        @Override
        public void onClick(View v) {
            // Get the fragment manager
            FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();

            // Register the activity as a listener on the fragment manager
            fragmentManager.addOnBackStackChangedListener((FragmentManager.OnBackStackChangedListener) context);

            // Create data for next fragment
            Bundle args = new Bundle();
            args.putString("source", source);
            // getAdapterPosition indexes the filtered list, so the id and name belong to the card
            // that was tapped, even while a search is active.
            args.putString("categoryId", filteredCategories.get(getAdapterPosition()).getI());
            args.putString("categoryName", filteredCategories.get(getAdapterPosition()).getV());

            // Create the fragment
            Fragment fragment = new StatusViewerFragment();
            fragment.setArguments(args);

            // Initiate and commit the transition
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The first pair animates this commit, and the second pair animates popping it with
            // Back.
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            // Hiding the current fragment, rather than replacing it, keeps its view and state.
            // requireNonNull throws if the container holds no fragment.
            transaction.hide(Objects.requireNonNull(fragmentManager.findFragmentById(R.id.fragmentContainer)));
            transaction.add(R.id.fragmentContainer, fragment);
            // Back pops this entry, which removes the viewer and shows the hidden fragment again.
            transaction.addToBackStack(StatusViewerFragment.class.getName());
            transaction.commit();

            // Send analytics to firebase
            AppHelper.logEvent(analytics, "action", "status_category", filteredCategories.get(getAdapterPosition()).getV());
        }

        /**
         * ACTION_MOVE is ignored, so the card stays shrunk while the finger drags until an up or
         * cancel arrives.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A cancel also restores the scale, so the card is not left shrunk.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Scale the card down
                itemView.animate()
                        .scaleX(0.95f)
                        .scaleY(0.95f)
                        .setDuration(100);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Scale the card back up
                itemView.animate()
                        .scaleX(0.99f)
                        .scaleY(0.99f)
                        .setDuration(100);
            }

            // Don't consume touch event;
            return false;
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView emptyImage;
        public final TextView emptyMessage;
        public final TextView emptyButton;

        public EmptyViewHolder(View root) {
            super(root);

            // Initialize the views
            emptyImage = root.findViewById(R.id.emptyImage);
            emptyMessage = root.findViewById(R.id.emptyMessage);
            emptyButton = root.findViewById(R.id.emptyButton);

            // Add press event listener
            emptyButton.setOnClickListener(this);
        }

        /**
         * Analytics is logged on every click, even when no reload happens.
         */
        @Override
        public void onClick(View view) {
            // Only emptyButton has this listener, so the check holds for every click in this
            // class. A null fragment skips the reload.
            if (view.getId() == R.id.emptyButton) {
                // Call parent fragment to load categories again
                if (fragment != null) fragment.loadCategories();
            }

            // Send analytics to firebase
            AppHelper.logEvent(analytics, "action", "status_category_empty", "Try Again");
        }
    }
}
