package app.status.fetch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import in.quanoren.apollo.R;
import in.quanoren.apollo.utilities.firestore.StatusData;

import app.data.storage.StatusDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Work runs off the main thread; the result travels in the statuses field, since doInBackground
 * always returns null.
 */
public class StatusLoader extends AsyncTask<Void, Integer, Void> {

  public final Context context;
  public final String action, source;
  public final StatusCallback callback;
  public StatusDatabase databaseHelper;
  public List<StatusData> statuses;
  /**
   * Ten different drawable ids. The no-repeat redraw loops in assignEnglishFlagsAndGradients and
   * assignHindiFlagsAndGradients need at least two distinct entries here, or they never end.
   */
  public final List<Integer> gradientIds = Arrays.asList(
      R.drawable.bg_asset_gradient_bliss,
      R.drawable.bg_asset_gradient_blue,
      R.drawable.bg_asset_gradient_lime,
      R.drawable.bg_asset_gradient_orange,
      R.drawable.bg_asset_gradient_peach,
      R.drawable.bg_asset_gradient_pink,
      R.drawable.bg_asset_gradient_salad,
      R.drawable.bg_asset_gradient_sunrise,
      R.drawable.bg_asset_gradient_sunset,
      R.drawable.bg_asset_gradient_sky
  );

  /* 1. Only use this constructor to initialize the Async Task and nothing else. Everything else
   * under Async for task main processing. */
  public StatusLoader(
      Context context, String source, String action, List<StatusData> statuses, StatusCallback callback
  ) {
    this.context = context;
    this.source = source;
    this.action = action;
    this.statuses = statuses;
    this.callback = callback;
  }

  @Override
  public Void doInBackground(Void... params) {
    /* 2. In this method lies the priority of assigning any computation. Assign all process in
     * this method. */
    switch (action) {
      case "actionCheck":
        // Null or empty input is returned untouched, so the callback can receive null here.
        if (statuses == null || statuses.isEmpty()) {
          return null;
        }
        // Created on first use and kept for later runs; actionCheck only updates the saved flag
        // and never reorders the list.
        if (databaseHelper == null) databaseHelper = new StatusDatabase(context);
        switch (source) {
          case "statusEnglish":
            for (StatusData data : statuses) {
              /* 3. This portion of code processes until all data are proceeded. */
              data.setS(databaseHelper.hasEnglish(data.getI()));
            }
            break;
          case "statusHindi":
            for (StatusData data : statuses) {
              /* 3. This portion of code processes until all data are proceeded. */
              data.setS(databaseHelper.hasHindi(data.getI()));
            }
            break;
        }
        break;
      case "actionFetch":
        /* Create an instance of DatabaseHelper. */
        if (databaseHelper == null) databaseHelper = new StatusDatabase(context);

        /* Variable to hold cursor. */
        Cursor cursor;
        SQLiteDatabase database;

        /* Gets the data repository in read mode and performs behavior according to the supplied source. */
        switch (source) {
          case "statusEnglish":
            if (statuses != null) {
              // Shuffle before assigning gradients, because the no-repeat rule compares neighbours
              // in the final list order.
              Collections.shuffle(statuses, new Random());
              assignEnglishFlagsAndGradients();
            }
            break;

          case "statusEnglishSaved":
            database = databaseHelper.getReadableDatabase();
            // SELECT * is read by column position 0 and 1, so the table's column order must match
            // the StatusData constructor arguments. Rows come newest first.
            cursor = database.rawQuery(
                "SELECT * FROM status_english ORDER BY Timestamp DESC", null
            );

            try {
              // Saved rows replace whatever list was passed in; an empty table gives an empty
              // list, not null.
              statuses = new ArrayList<>();

              if (cursor != null && cursor.moveToFirst()) {
                do {
                  statuses.add(new StatusData(cursor.getString(0), cursor.getString(1)));

                } while (cursor.moveToNext());
              }

            } finally {
              // Runs even if reading a row throws, so the cursor and database are always closed.
              if (cursor != null) {
                cursor.close();
              }
              database.close();
            }
            assignEnglishFlagsAndGradients();
            break;

          case "statusHindi":
            if (statuses != null) {
              Collections.shuffle(statuses, new Random());
              assignHindiFlagsAndGradients();
            }
            break;

          case "statusHindiSaved":
            // Same flow as the English saved case, reading status_hindi instead.
            database = databaseHelper.getReadableDatabase();
            cursor = database.rawQuery(
                "SELECT * FROM status_hindi ORDER BY Timestamp DESC", null
            );

            try {
              statuses = new ArrayList<>();

              if (cursor != null && cursor.moveToFirst()) {
                do {
                  statuses.add(new StatusData(cursor.getString(0), cursor.getString(1)));

                } while (cursor.moveToNext());
              }

            } finally {
              if (cursor != null) {
                cursor.close();
              }
              database.close();
            }

            assignHindiFlagsAndGradients();
            break;
        }

        break;
    }

    return null;
  }

  /**
   * Marks each status as saved or not and gives it a gradient that differs from the one before it.
   * Needs non-null statuses and databaseHelper.
   */
  public final void assignHindiFlagsAndGradients() {
    /* 3. This portion of code processes until all data are proceeded. */
    int index = 0;
    int prevId = 0;
    Random random = new Random();
    int gradientSize = gradientIds.size();
    for (StatusData data : statuses) {
      /* 1. Mark whether the status is saved in the Hindi table. */
      data.setS(databaseHelper.hasHindi(data.getI()));

      /* 2. Randomly select an index for gradient drawable id. */
      index = random.nextInt(gradientSize);

      /* 3. Assign gradient drawable to styleId palette. */
      int styleId = gradientIds.get(index);

      /* 4. Compare with previous id assigned and reassign if same as previous and then assign. */
      if (prevId != 0) {

        if (styleId == prevId) {
          // With ten distinct ids, each redraw ends the loop with a 9 in 10 chance.
          do {
            index = new Random().nextInt(gradientSize);
            styleId = gradientIds.get(index);
          } while (styleId == prevId); // Recheck duplicated id.

          // Assign the newly drawn id.
          data.setB(styleId);

        } else {
          // Directly assign styleId ahead without recheck or rearrange.
          data.setB(styleId);
        }
      } else {
        // Directly assign styleId ahead without recheck or rearrange (only once).
        data.setB(styleId);
      }
      // Remember the assigned styleId for the next item.
      prevId = styleId;
    }
  }

  /**
   * Same rules as assignHindiFlagsAndGradients, checking the English table instead.
   */
  public final void assignEnglishFlagsAndGradients() {
    /* 3. This portion of code processes until all data are proceeded. */
    int index;
    int prevId = 0;
    Random random = new Random();
    int gradientSize = gradientIds.size();
    for (StatusData data : statuses) {
      /* 1. Mark whether the status is saved in the English table. */
      data.setS(databaseHelper.hasEnglish(data.getI()));

      /* 2. Randomly select an index for gradient drawable id. */
      index = random.nextInt(gradientSize);

      /* 3. Assign gradient drawable to styleId palette. */
      int styleId = gradientIds.get(index);

      /* 4. Compare with previous id assigned and reassign if same as previous and then assign. */
      if (prevId != 0) {

        if (styleId == prevId) {
          do {
            index = new Random().nextInt(gradientSize);
            styleId = gradientIds.get(index);
          } while (styleId == prevId); // Recheck duplicated id.

          // Assign the newly drawn id.
          data.setB(styleId);
        } else {
          // Directly assign styleId ahead without recheck or rearrange.
          data.setB(styleId);
        }
      } else {
        // Directly assign styleId ahead without recheck or rearrange (only once).
        data.setB(styleId);
      }
      // Remember the assigned styleId for the next item.
      prevId = styleId;
    }
  }

  @Override
  public void onPostExecute(Void aVoid) {
    /* 4. The resultant list is passed to the callback through the implemented interface
     * method which with the listener is returned to the requested method. */
    callback.onStatusesLoaded(statuses);
  }

  public interface StatusCallback {
    void onStatusesLoaded(List<StatusData> data);
  }
}
