/*
 * Shows one media file as a pager page. newInstance stores the source, type and path in the
 * fragment arguments, and onCreate reads them back, so the page can be rebuilt from its arguments
 * alone. onCreateView picks one of three layouts. A missing file posts a sticky MediaDeleteEvent
 * and shows an error message that depends on the source. A "jpg" or "png" file goes into a
 * zoomable PhotoView through Glide. Any other type goes to a looping VideoView, which onResume
 * starts and onPause pauses.
 */
package app.media.slider;

import androidx.fragment.app.FragmentActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import app.common.AppHelper;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.status.media.MediaItem;

import app.events.MediaDeleteEvent;

import in.quanoren.apollo.R;

import java.io.File;

public class MediaSliderFragment extends Fragment {
    public FirebaseAnalytics analytics;
    public MediaController mediaController;
    /**
     * These are filled from the arguments in onCreate and stay null when the fragment has no
     * arguments.
     */
    public String source, fileType, filePath;
    public VideoView videoView;

    public static MediaSliderFragment newInstance(String source, MediaItem mediaItem) {
        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString("fileType", mediaItem.type);
        args.putString("filePath", mediaItem.path);

        MediaSliderFragment fragment = new MediaSliderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // When a key is absent, the default comes from a string resource, so these fields are
            // not null once arguments exist.
            source = getArguments().getString("source", getString(R.string.txt_empty));
            fileType = getArguments().getString("fileType", getString(R.string.txt_empty));
            filePath = getArguments().getString("filePath", getString(R.string.txt_empty));
        }

        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        File mediaFile = new File(filePath);

        // The file is checked each time a view is created, so a file deleted after the list was
        // built shows the error page and not a broken viewer.
        if (!mediaFile.exists()) {
            // Send event to notify the file is deleted
            milelio.EventBus.getDefault().postSticky(new MediaDeleteEvent());

            // Inflate the view
            View root = inflater.inflate(R.layout.fm_media_slider_error, container, false);

            // Find views
            TextView errorInfo = root.findViewById(R.id.errorMessage);

            // Update message based on the source of the file
            if (source.equals("statusEnglishSaved") || source.equals("statusHindiSaved"))
                errorInfo.setText(getString(R.string.txt_slider_deleted_default));
            else
                errorInfo.setText(getString(R.string.txt_slider_deleted_whatsapp));

            return root;
        }

        // The comparison is exact and case-sensitive, so "JPG", "jpeg" or any other value takes
        // the video branch.
        if (fileType.equals("jpg") || fileType.equals("png")) {
            View root = inflater.inflate(R.layout.fm_media_slider_image, container, false);
            PhotoView photoView = root.findViewById(R.id.emptyImage);

            // Load the image into the photo view
            Glide.with(this).asBitmap().load(filePath).into(photoView);
            // This keeps onPause and onResume from touching a player on image pages.
            videoView = null;

            AppHelper.logEvent(analytics, "media", "media_slider", "photo");

            return root;
        }
        else {
            View root = inflater.inflate(R.layout.fm_media_slider_video, container, false);
            videoView = root.findViewById(R.id.videoView);
            mediaController = new MediaController(getContext());

            // Play video in a loop
            videoView.setOnPreparedListener(mediaPlayer -> {
                mediaPlayer.setLooping(true);
                mediaController.hide();
            });

            // Set media controller
            videoView.setMediaController(mediaController);
            // The link goes both ways: the VideoView shows this controller on touch, and the
            // controller drives play, pause and seek on the VideoView.
            mediaController.setMediaPlayer(videoView);

            // Update video player source
            videoView.setVideoPath(filePath);

            AppHelper.logEvent(analytics, "media", "media_slider", "video");

            return root;
        }
    }

    @Override
    public void onPause() {
        // On image pages videoView is null, so nothing happens here.
        if (videoView != null && mediaController != null) {
            videoView.pause();
            mediaController.hide();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The pager adapter resumes only the current page, so only the visible page's video
        // starts.
        if (videoView != null)
            videoView.start();

        FragmentActivity currentActivity = requireActivity();
        if (analytics != null)
            analytics.setCurrentScreen(currentActivity, "MediaSliderFragment", "MediaSliderFragment");
    }
}
