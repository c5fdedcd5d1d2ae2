/*
 * Shows media files as a RecyclerView grid, with tap to open, long press to multi-select, and
 * batch delete, share or save of the selected files. allItems holds the full list and visibleItems
 * the slice on screen; MediaGridFilter replaces visibleItems and filterId, and delete removes
 * items from both lists. A tap outside selection mode opens MediaSliderActivity on the visible
 * list. A long press starts an ActionMode whose callback sets selectionMode and fills
 * selectedItems; ending the mode, by finish() or by the user, runs onDestroyActionMode, which
 * clears every selected flag. An empty visible list is drawn as one placeholder row.
 */
package app.status.media;

import androidx.preference.PreferenceManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.common.AppHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.quanoren.apollo.R;
import in.quanoren.apollo.modules.content.media.slider.MediaSliderActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MediaGridAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Full list as passed in; the filter always reads from this one, so filtering never loses
     * items.
     */
    public final ArrayList<MediaItem> allItems;
    /**
     * Starts as the same list object as allItems and is swapped for a filtered list by
     * MediaGridFilter.publishResults; positions handed to holders index into this list.
     */
    public ArrayList<MediaItem> visibleItems;

    public final FirebaseAnalytics analytics;

    public ActionMode actionMode;
    /**
     * True only while the action mode is open; decides whether a tap toggles selection or opens
     * the slider.
     */
    public Boolean selectionMode;

    public final Context context;
    public final RecyclerView recyclerView;
    /**
     * Stays -1 until MediaGridFilter publishes a result, then holds R.id.showImages,
     * R.id.showVideos or R.id.showAllMedia.
     */
    public Integer filterId = -1;

    public final String source;
    /**
     * Items ticked in the current action mode, in the order they were picked; each also has its
     * own selected flag set, and the two must be kept in step.
     */
    public final ArrayList<MediaItem> selectedItems;

    public MediaGridAdapter(Context context, RecyclerView recyclerView, FirebaseAnalytics analytics, String source, ArrayList<MediaItem> allItems) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.analytics = analytics;
        this.source = source;
        this.allItems = allItems;
        // Aliases rather than copies, so until a filter runs, removing from visibleItems also
        // removes from allItems.
        visibleItems = allItems;

        selectionMode = false;
        selectedItems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a real media cell; any other type gets the empty placeholder with its help
        // button.
        if (viewType == 0) return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_media_grid_item, parent, false));
        else return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fm_media_grid_empty, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list the single row reported by getItemCount is typed 1, so it is built as
        // an EmptyViewHolder.
        if (visibleItems != null && !visibleItems.isEmpty()) return 0;
        else return 1;
    }

    @Override
    public Filter getFilter() {
        // A new filter each call; it writes its result straight back into this adapter.
        return new MediaGridFilter(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder row has nothing to bind, so only media cells are filled.
        if (holder instanceof MediaViewHolder) {
            MediaViewHolder mediaHolder = (MediaViewHolder) holder;

            // Load thumbnail
            com.bumptech.glide.Glide.with(context).asBitmap().load(visibleItems.get(position).getPath())
                    // Set cross-fade animation
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(300))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(mediaHolder.thumbnail);

            // Hide or show video logo
            mediaHolder.videoLabel.setVisibility(visibleItems.get(position).getType().equals("mp4") ? View.VISIBLE : View.GONE);

            // Hide or show tick icon
            mediaHolder.tickIcon.setVisibility(visibleItems.get(position).getSelected() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Reports one row when nothing is visible so the placeholder gets drawn; e.g. zero items
        // gives a count of 1, three items give 3.
        if (visibleItems.size() == 0) return 1;
        else return visibleItems.size();
    }

    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
        public final ImageView thumbnail;
        public final ImageView tickIcon;
        public final TextView videoLabel;

        public MediaViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.emptyImage);
            tickIcon = itemView.findViewById(R.id.imageTick);
            videoLabel = itemView.findViewById(R.id.videoLogo);

            // All three listeners are attached: touch only animates, click and long click drive
            // selection.
            itemView.setOnTouchListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        /**
         * Shrinks the cell to 90% while pressed and restores it on release or cancel, giving press
         * feedback without handling the gesture.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // We're only interested in ACTION_DOWN, ACTION_UP & ACTION_CANCEL
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Scale down on ACTION_DOWN
                itemView.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Scale back to original
                itemView.animate().scaleX(1f).scaleY(1f).setDuration(100);
            }

            // Return false so that click event can be received by OnClickListener
            return false;
        }

        @Override
        public void onClick(View v) {
            // In selection mode a tap flips the item's flag and keeps selectedItems in step with
            // it.
            if (MediaGridAdapter.this.selectionMode) {
                // Toggle selected
                visibleItems.get(getAdapterPosition()).setSelected(!visibleItems.get(getAdapterPosition()).getSelected());

                // Add to or remove from selected items
                if (visibleItems.get(getAdapterPosition()).getSelected()) selectedItems.add(visibleItems.get(getAdapterPosition()));
                else selectedItems.remove(visibleItems.get(getAdapterPosition()));

                // Update grid
                MediaGridAdapter.this.notifyDataSetChanged();

                // Set title
                actionMode.setTitle(selectedItems.size() + "");

                // Destroy action mode if no items selected
                if (MediaGridAdapter.this.selectionMode && MediaGridAdapter.this.selectedItems.isEmpty()) {
                    // Cleared here and again in onDestroyActionMode, which finish() triggers, so
                    // unticking the last item leaves the grid in normal mode.
                    MediaGridAdapter.this.selectionMode = false;
                    actionMode.finish();
                }
            } else {
                // Launch media slider
                Intent mediaSlider = new Intent(MediaGridAdapter.this.context, MediaSliderActivity.class);

                // Attach data
                Bundle extras = new Bundle();
                extras.putString("source", MediaGridAdapter.this.source);
                // The position indexes visibleItems, which is the list sent below, so the slider
                // opens on the tapped item even under a filter.
                extras.putInt("focusItem", getAdapterPosition());
                // Needs MediaItem to be Parcelable; the slider gets the filtered list, not
                // allItems.
                extras.putParcelableArrayList("mediaList", visibleItems);
                mediaSlider.putExtras(extras);

                // Start slider activity with transition animation
                MediaGridAdapter.this.context.startActivity(mediaSlider);
                ((Activity) MediaGridAdapter.this.context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press during selection is not consumed, so it starts no second action mode.
            if (MediaGridAdapter.this.selectionMode) return false;
            else {
                        // Create action mode
                        actionMode = ((Activity) context).startActionMode(new ActionMode.Callback() {
                            @Override
                            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                // Inflate action menu
                                mode.getMenuInflater().inflate(R.menu.mn_media_grid_action, menu);

                                // Initialize selected items
                                selectionMode = true;
                                // Starts the selection fresh, then picks the long-pressed cell, as
                                // found by this holder's adapter position, as the first item.
                                selectedItems.clear();
                                MediaViewHolder viewHolder = MediaViewHolder.this;
                                // Adds the pressed item to the list, then sets its flag on the
                                // next lines so the tick shows after the refresh.
                                viewHolder.getAdapter().selectedItems.add(viewHolder.getAdapter().visibleItems.get(getAdapterPosition()));
                                viewHolder = MediaViewHolder.this;
                                viewHolder.getAdapter().visibleItems.get(getAdapterPosition()).setSelected(true);

                                // Set title
                                mode.setTitle(selectedItems.size() + "");

                                // Update grid
                                MediaGridAdapter.this.notifyDataSetChanged();

                                return true;
                            }

                            @Override
                            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                switch (item.getItemId()) {
                                    // Select all covers only the visible items, so under a filter
                                    // the hidden ones stay unselected.
                                    case R.id.mediaSelectAll:
                                        // Clear selected items
                                        selectedItems.clear();

                                        // Add all items to selected
                                        selectedItems.addAll(visibleItems);

                                        // Set selected state
                                        for (MediaItem temp : visibleItems) temp.setSelected(true);

                                        // Set title
                                        mode.setTitle(new StringBuilder().append("").append(selectedItems.size()).toString());

                                        // Update grid
                                        MediaGridAdapter.this.notifyDataSetChanged();

                                        // Mark for analytics
                                        AppHelper.logEvent(analytics, "action", "media_grid_action_mode", "Select All");

                                        return false;
                                    case R.id.mediaDelete:
                                        // Delete filepaths
                                        try {
                                            // Delete file and send path for media scan notification
                                            String[] stringFiles = new String[selectedItems.size()];
                                            // Each selected file is deleted from storage and then
                                            // dropped from both lists; a file that no longer
                                            // exists counts as deleted.
                                            for (int i = 0; i < selectedItems.size(); i++) {
                                                MediaItem mediaItem = selectedItems.get(i);

                                                File file = new File(mediaItem.getPath());
                                                // A failed delete stops the loop; items handled
                                                // before it stay removed from the lists and the
                                                // action mode stays open.
                                                if (file.exists() && !file.delete()) throw new IOException("Not deleted: " + file);

                                                visibleItems.remove(mediaItem);
                                                // When no filter has run, visibleItems and allItems
                                                // are one list, so this second remove finds nothing
                                                // left to remove.
                                                allItems.remove(mediaItem);

                                                // The deleted paths are collected so the media
                                                // scanner can drop them from the system media store.
                                                stringFiles[i] = mediaItem.getPath();
                                            }

                                            // Close action mode
                                            mode.finish();

                                            // Refresh items
                                            if (visibleItems.isEmpty()) new MediaGridFilter(MediaGridAdapter.this).filter("all");
                                            else MediaGridAdapter.this.notifyDataSetChanged();

                                            // Show message
                                            Toast.makeText(context, R.string.txt_deleted, Toast.LENGTH_SHORT).show();

                                            // Scan file
                                            MediaScannerConnection.scanFile(context, stringFiles, null, null);
                                        } catch (Exception e) {
                                            Toast.makeText(context, R.string.txt_delete_error, Toast.LENGTH_SHORT).show();
                                            Log.e("Apollo", "MediaGridAdapter - mediaDelete: " + e.getMessage());
                                        }

                                        // Mark for analytics
                                        AppHelper.logEvent(analytics, "action", "media_grid_action_mode", "Delete");

                                        return false;
                                    case R.id.mediaShare:
                                        // Create an array list of uri to be shared
                                        try {
                                            ArrayList<Uri> uriList = new ArrayList<>();
                                            // Images and videos together are shared as any type.
                                            String mimeType = null;
                                            for (MediaItem mediaItem : selectedItems) {
                                                String itemType = mediaItem.getType().equals("mp4") ? "video/*" : "image/*";
                                                mimeType = mimeType == null || mimeType.equals(itemType) ? itemType : "*/*";
                                                // Files are shared through the app's FileProvider
                                                // authority, package name plus .provider, so
                                                // receiving apps get content URIs, not file paths.
                                                uriList.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(mediaItem.getPath())));
                                            }

                                            // Show share chooser
                                            Intent intent = new Intent();
                                            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                                            intent.setType(mimeType);
                                            // Lets the chosen app read the content URIs without
                                            // holding storage permission.
                                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intent.putExtra(Intent.EXTRA_STREAM, uriList);
                                            context.startActivity(Intent.createChooser(intent, context.getString(R.string.txt_share_using_dots)));

                                            // Close action mode
                                            mode.finish();
                                        } catch (Exception e) {
                                            Toast.makeText(context, R.string.txt_share_error, Toast.LENGTH_SHORT).show();
                                            Log.e("Apollo", "MediaGridAdapter - mediaShare: " + e.getMessage());
                                        }

                                        // Mark for analytics
                                        AppHelper.logEvent(analytics, "action", "media_grid_action_mode", "Share");

                                        return false;
                                    case R.id.mediaSave:
                                        // Save files to local location
                                        try {
                                            // Prepare variables
                                            String dirPath = null;
                                            String[] stringFiles = new String[selectedItems.size()];

                                            // Extract and copy files
                                            for (int i = 0; i < selectedItems.size(); i++) {
                                                // Extract item
                                                MediaItem mediaItem = selectedItems.get(i);
                                                // The target folder is worked out once, from the
                                                // first selected item, and every selected file is
                                                // copied into it.
                                                if (dirPath == null) {
                                                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MediaGridAdapter.this.context);
                                                    // Swaps any of three hidden '/Media/.Statuses'
                                                    // segments for the download location setting
                                                    // (default /StatusShelf) plus a matching '/Statuses'
                                                    // folder, then deletes every occurrence of the file
                                                    // name, leaving a directory path ending in a slash.
                                                    dirPath = mediaItem.getPath().replace("/WhatsApp/Media/.Statuses", sharedPref.getString("downloadLocation", "/StatusShelf") + "/WhatsApp/Statuses")
                                                            .replace("/WhatsApp Business/Media/.Statuses", sharedPref.getString("downloadLocation", "/StatusShelf") + "/WhatsApp Business/Statuses")
                                                            .replace("/GBWhatsApp/Media/.Statuses", sharedPref.getString("downloadLocation", "/StatusShelf") + "/GBWhatsApp/Statuses")
                                                            .replace(mediaItem.getName(), "");

                                                    // Create directories if not exists
                                                    File folder = new File(dirPath);
                                                    // Creates any missing parent folders as well, so a
                                                    // fresh download location works on first save.
                                                    if (!folder.exists()) folder.mkdirs();
                                                }

                                                // Copy file
                                                File mediaFrom = new File(mediaItem.getPath());
                                                // dirPath ends with a slash from the name removal
                                                // above, so plain concatenation gives a valid file
                                                // path.
                                                File mediaTo = new File(dirPath + mediaItem.getName());
                                                AppHelper.copyFile(mediaFrom, mediaTo);

                                                // Save path string for media scan notification
                                                stringFiles[i] = dirPath + mediaItem.getName();
                                            }

                                            // Close action mode
                                            mode.finish();

                                            // Show message
                                            Toast.makeText(context, R.string.txt_saved, Toast.LENGTH_SHORT).show();

                                            // Scan files
                                            MediaScannerConnection.scanFile(context, stringFiles, null, null);
                                        } catch (Exception e) {
                                            Toast.makeText(context, R.string.txt_save_error, Toast.LENGTH_SHORT).show();
                                            Log.e("Apollo", "MediaGridAdapter - mediaSave: " + e.getMessage());
                                        }

                                        // Mark for analytics
                                        AppHelper.logEvent(analytics, "action", "media_grid_action_mode", "Save");

                                        return false;
                                }

                                return false;
                            }

                            @Override
                            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                // Set menu icons to be shown in the action bar
                                menu.findItem(R.id.mediaSelectAll).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                                // Hide save button if it's already saved
                                if (source.equals("whatsAppSaved") || source.equals("whatsAppBusinessSaved") ||
                                        source.equals("whatsAppGbSaved") ||
                                        source.equals("statusEnglishSaved") ||
                                        source.equals("statusHindiSaved")) menu.findItem(R.id.mediaSave).setVisible(false);
                                else menu.findItem(R.id.mediaSave).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                                // Delete and share always show as action bar icons rather than in
                                // the overflow menu.
                                menu.findItem(R.id.mediaDelete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                                menu.findItem(R.id.mediaShare).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                                return false;
                            }

                            @Override
                            public void onDestroyActionMode(ActionMode mode) {
                                // Clear everything
                                selectionMode = false;
                                // Clears each item's flag before emptying the list so no tick icon
                                // is left on a cell once the grid refreshes.
                                for (MediaItem selectedItem : selectedItems) {
                                    selectedItem.setSelected(false);
                                }
                                selectedItems.clear();

                                // Update grid
                                MediaGridAdapter.this.notifyDataSetChanged();
                            }
                        });

                // Consume the long click
                return true;
            }
        }

        final MediaGridAdapter getAdapter() {
            // Reaches the outer adapter from inside the anonymous action mode callback.
            return MediaGridAdapter.this;
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public EmptyViewHolder(View itemView) {
            super(itemView);
            // Only the help button reacts; the rest of the placeholder cannot be clicked.
            itemView.findViewById(R.id.emptyButton).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the usage-guide link kept in string resources and logs the tap under
            // media_grid_empty.
            AppHelper.openUrl(MediaGridAdapter.this.context, MediaGridAdapter.this.context.getString(R.string.app_link_use));
            AppHelper.logEvent(analytics, "action", "media_grid_empty", "How To Use");
        }
    }
}
