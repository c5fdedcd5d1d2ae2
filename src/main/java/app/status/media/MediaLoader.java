/*
 * Scans one status folder on external storage off the main thread and hands the supported media
 * files, newest first, to a callback on the main thread. The source key chooses the folder. Saved
 * sources sit under the download location from the default preferences, and the others under fixed
 * hidden folders. The list is built in doInBackground and read in onPostExecute, so a missing or
 * unreadable folder yields an empty list rather than null.
 */
package app.status.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MediaLoader extends AsyncTask<Void, Void, Void> {
  private final Context context;
  private final String source;
  private final LoadCallback listener;
  /**
   * Filled in the background and handed to the listener in onPostExecute. AsyncTask orders these
   * steps so the main thread sees the finished list.
   */
  private ArrayList<MediaItem> items;

  public interface LoadCallback {
    void onLoaded(ArrayList<MediaItem> items);
  }

  public MediaLoader(Context context, String source, LoadCallback listener) {
    this.context = context;
    this.source = source;
    this.listener = listener;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    items = new ArrayList<>();

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The download location is a path fragment appended to the storage root, and it is
    // /StatusShelf when unset.
    String downloadLocation = prefs.getString("downloadLocation", "/StatusShelf");

    String statusFolder, s;
    switch (source) {
      case "whatsAppSaved":
        statusFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
            downloadLocation + "/WhatsApp/Statuses";
        break;

      case "whatsAppBusiness":
        statusFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/WhatsApp Business/Media/.Statuses";
        break;

      case "whatsAppBusinessSaved":
        statusFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
            downloadLocation + "/WhatsApp Business/Statuses";
        break;

      case "whatsAppGb":
        statusFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/GBWhatsApp/Media/.Statuses";
        break;

      case "whatsAppGbSaved":
        statusFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
            downloadLocation + "/GBWhatsApp/Statuses";
        break;

      case "statusEnglishSaved":
        statusFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
            downloadLocation + "/StatusEditor/English Statuses";
        break;

      // The default branch serves the Hindi saved folder and also any unrecognised source key.
      default:
        statusFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
            downloadLocation + "/StatusEditor/Hindi Statuses";
        break;

      case "whatsApp":
        statusFolder = Environment.getExternalStorageDirectory().getAbsolutePath() +
            "/WhatsApp/Media/.Statuses";
        break;
    }

    Uri uri = Uri.parse(statusFolder);
    String path = uri.getPath();

    // Each early return leaves items as an empty list, so the callback still receives a list.
    if (path == null)
      return null;

    File statusDir;

    if (!(statusDir = new File(path)).exists())
      return null;

    File[] files = statusDir.listFiles();
    if (files == null)
      return null;

    // newest first
    Arrays.sort(files,
        (o1, o2) -> Long.compare(o2.lastModified(), o1.lastModified()));

    // Files arrive sorted by modification time, so a file changed at time 200 comes before one
    // changed at 100.
    for (File aFile : files) {
      // The extension comes from the absolute path and is lowercased, so IMG.JPG and img.jpg both
      // count. Only jpg, png and mp4 files are kept, and folders and other files are skipped.
      s = MimeTypeMap.getFileExtensionFromUrl(aFile.getAbsolutePath()).toLowerCase();

      if (s.equals("jpg") || s.equals("png") || s.equals("mp4")) {
        items.add(
            new MediaItem(aFile.getName(),
                s,
                aFile.getAbsolutePath()));
      }
    }

    return null;
  }

  @Override
  protected void onPostExecute(Void unused) {
    listener.onLoaded(items);
  }
}
