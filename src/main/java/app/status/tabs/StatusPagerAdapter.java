/*
 * Supplies the three pages of a pager: a category list, a popular status list and a saved status
 * list, in that order. Each page gets a new Bundle holding the same source and caller. Only the
 * visible page's fragment reaches resumed.
 */
package app.status.tabs;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.status.category.CategoryListFragment;
import app.status.list.PopularStatusFragment;
import app.status.saved.SavedStatusFragment;

public class StatusPagerAdapter extends FragmentPagerAdapter {

    public final String caller;
    public final String source;

    public StatusPagerAdapter(String source, String caller, FragmentManager fm) {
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

        switch (position) {
            case 0:
                fragment = new CategoryListFragment();
                break;
            case 1:
                fragment = new PopularStatusFragment();
                break;
            // Any position other than 0 or 1 gives the saved list. With a count of 3, that is only
            // position 2.
            default:
                fragment = new SavedStatusFragment();
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
