/*
 * Builds one MediaSliderFragment per MediaItem for a view pager and passes the same source string
 * to every page.
 */
package app.media.slider;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import androidx.annotation.NonNull;

import app.status.media.MediaItem;

import java.util.ArrayList;

public class SliderPagerAdapter extends FragmentStatePagerAdapter {
    public final String source;
    public final ArrayList<MediaItem> items;

    public SliderPagerAdapter(FragmentManager fm, String source, ArrayList<MediaItem> items) {
        // With this behaviour only the visible page reaches onResume, so only its video plays.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.source = source;
        this.items = items;
    }

    @Override
    public MediaSliderFragment getItem(int position) {
        return MediaSliderFragment.newInstance(source, items.get(position));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page, so removed items disappear
        // from the pager.
        return POSITION_NONE;
    }
}
