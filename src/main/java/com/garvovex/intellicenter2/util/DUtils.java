/*
 * Shared helpers for logging, time constants and formats, reading text assets, checking
 * connectivity and turning elapsed milliseconds into relative text. setParamOnEntityHelper changes
 * a parameter on an entity locally and then asks BackgroundService to send that change as a
 * one-entity parameter list.
 */
package com.garvovex.intellicenter2.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DUtils {

  /**
   * Logs the value framed by two error-level lines so it stands out; a null value logs a fixed
   * marker line instead of its text.
   */
  public static void caveman(Object str) {
    if (str != null) {

      Log.e("\u2666\u2666\u2666",
          "\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");
      Log.v("\u2666\u2666\u2666", String.valueOf(str));
      Log.e("\u2666\u2666\u2666",
          "\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");
    } else {
      Log.e("\u2666\u2666\u2666",
          "\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");
      Log.v("\u2666\u2666\u2666",
          "NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL \u2666 NULL");
      Log.e("\u2666\u2666\u2666",
          "\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");
    }
  }

  public static final long MINUTES = 60;
  public static final long ONE_SECOND = 1000;
  public static final long SECONDS = 60;
  public static final long HOURS = 24;
  /**
   * Millisecond durations built up from ONE_SECOND: a minute is 60000, an hour 3600000 and a day
   * 86400000.
   */
  public static final long ONE_MINUTE = ONE_SECOND * 60;
  public static final long ONE_HOUR = ONE_MINUTE * 60;
  public static final long ONE_DAY = ONE_HOUR * 24;

  /**
   * Month, day and two-digit year, then 24-hour time, with every field separated by commas.
   */
  public static final DateFormat dfi = new SimpleDateFormat("MM,dd,yy HH,mm,ss");

  public static final DateFormat dfdi = new SimpleDateFormat("MM,dd,yy");

  public static final DateFormat dfd = new SimpleDateFormat("MM/dd/yy");

  /**
   * dft12 gives a 12-hour time with the AM/PM marker, dft24 a 24-hour time; neither pads the hour
   * to two digits.
   */
  public static final DateFormat dft12 = new SimpleDateFormat("h:mm a");
  public static final DateFormat dft24 = new SimpleDateFormat("H:mm");

  /**
   * Reads a whole asset as text in the platform's default charset, returning null when the asset
   * cannot be opened.
   */
  public static String StringFromAssets(final Context context, final String fileName) {

    final AssetManager assetManager = context.getAssets();

    BufferedReader reader = null;

    try {
      final InputStream is = assetManager.open(fileName);
      reader = new BufferedReader(new InputStreamReader(is, Charset.defaultCharset()));
      final StringBuilder builder = new StringBuilder(15000);
      String line;
      try {
        while ((line = reader.readLine()) != null) {
          // Each line gets a newline appended, including the last, so line endings become plain
          // newlines and non-empty text ends with one.
          builder.append(line).append('\n');
        }
      } catch (final IOException e) {
        // a read error keeps whatever was read so far
      }
      return builder.toString();

    } catch (final IOException e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (final IOException e) {
          // nothing more to do once reading has ended
        }
      }
    }

    return null;

  }

  /**
   * The entity must be non-null because its toString and object name are logged before anything
   * else.
   */
  public static void setParamOnEntityHelper(Context c, Entity entity, String param, String newValue) {
    Log.d("\u2666\u2666\u2666\u2666 ----> \u2666\u2666\u2666\u2666",
        ">>> \u2666\u2666\u2666\u2666 >>>>>" + param + " -> " + newValue + ">>>>>>>>> on " + entity.toString() + " [" +
            entity.getObjectName() + "] \u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666\u2666");

    // The local entity is changed before the update is sent, so callers see the new value
    // immediately.
    entity.setParam(param, newValue);
    final ObjectListMessage objectList = new ObjectListMessage();
    objectList.setCommand("SETPARAMLIST");
    objectList.getObjectList().add(entity);

    final Intent intent = new Intent(c, BackgroundService.class);
    intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
    intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", objectList);
    c.startService(intent);
  }

  public static boolean isOnline(Context context) {

    final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

    // A null active network means no default network, which counts as offline.
    return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
  }

  /**
   * Converts milliseconds into relative text: whole days only, otherwise hours and minutes,
   * followed by "ago".
   *
   * @param mils The milliseconds to convert
   * @return The string representation
   */
  public static String millisToLongDHMS(long mils) {
    // Worked example: 5400000 ms has no whole day, gives 1 hour leaving 1800000 with a separator,
    // then 30 minutes, producing "1 hour, 30 minutes ago".
    StringBuffer text = new StringBuffer();
    long temp = 0;

    if (mils >= ONE_SECOND) {
      temp = mils / ONE_DAY;
      if (temp > 0) {
        mils -= temp * ONE_DAY;
        text.append(temp).append(" day").append(temp > 1 ? "s" : "").append(mils >= ONE_MINUTE ? ", " : "");
      }
      // With at least one whole day, hours and minutes are dropped: 90061000 ms gives "1 day, "
      // and then "1 day ago".
      if (temp > 0) {
        // drop the trailing separator only when one was appended
        return (mils >= ONE_MINUTE ? text.subSequence(0, text.length() - 2) : text) + " ago";
      }

      // Exactly 7200000 ms leaves 0 after the hours, so no separator is added and the result is "2
      // hours ago".
      temp = mils / ONE_HOUR;
      if (temp > 0) {
        mils -= temp * ONE_HOUR;
        text.append(temp).append(" hour").append(temp > 1 ? "s" : "").append(mils >= ONE_MINUTE ? ", " : "");
      }

      temp = mils / ONE_MINUTE;
      if (temp > 0) {
        text.append(temp).append(" minute").append(temp > 1 ? "s" : "");
      }

      return text.append(" ago").toString();
    }
    // Anything under one second, including negative values, yields this fixed text.
    return "0 second";
  }
}
