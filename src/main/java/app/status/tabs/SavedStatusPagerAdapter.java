/*
 * Supplies the two pages of a pager. Page 0 is a MediaGridFragment and page 1 a
 * SavedStatusFragment, and both are created with the same source and caller arguments.
 */
package app.status.tabs;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.status.media.MediaGridFragment;
import app.status.saved.SavedStatusFragment;

public class SavedStatusPagerAdapter extends FragmentPagerAdapter {

    public final String caller;
    public final String source;

    public SavedStatusPagerAdapter(String source, String caller, FragmentManager fm) {
        // Only the visible page's fragment reaches resumed; the other page stays at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.source = source;
        this.caller = caller;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle;
        Fragment fragment;

        bundle = new Bundle();
        bundle.putString("source", source);
        bundle.putString("caller", caller);

        if (position == 0) {
            fragment = new MediaGridFragment();
        } else {
            fragment = new SavedStatusFragment();
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
