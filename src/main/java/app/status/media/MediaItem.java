package app.status.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of one media file. Only name, type and path are written, so selection does not
 * survive a parcel round trip: an item read back is unselected.
 */
public class MediaItem implements Parcelable {
  public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
    @Override
    public MediaItem createFromParcel(Parcel in) {
      return new MediaItem(in);
    }

    @Override
    public MediaItem[] newArray(int size) {
      return new MediaItem[size];
    }
  };

  public final String name;
  public final String type;
  public final String path;
  public Boolean selected;

  public MediaItem(String name, String type, String path) {
    this.name = name;
    this.type = type;
    this.path = path;
    selected = false;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getPath() {
    return path;
  }

  public Boolean getSelected() {
    return selected;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(name);
    dest.writeString(type);
    dest.writeString(path);
  }

  /**
   * Read order must match the write order in writeToParcel: name, type, path.
   */
  MediaItem(Parcel in) {
    name = in.readString();
    type = in.readString();
    path = in.readString();
    selected = false;
  }
}
