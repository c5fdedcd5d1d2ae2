package app.media.slider;

import a.m.d.q;
import a.m.d.y;

import androidx.annotation.NonNull;

import app.status.media.MediaItem;

import java.util.ArrayList;

public class SliderPagerAdapter extends y {
    public final String source;
    public final ArrayList<MediaItem> items;

    public SliderPagerAdapter(q fm, String source, ArrayList<MediaItem> items) {
        super(fm, 1);
        this.source = source;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as -2 regardless of the object, so no existing page is kept at
        // its old position when the data changes.
        return -2;
    }
}
