/*
 * Builds and posts the app's single ongoing media notification. The notification shows whether
 * audio is playing, the current stimulus's thumbnail, and optional previous, play/pause and next
 * buttons that send broadcasts with the action strings declared here. Updates go through
 * updateNotifAsync, which rebuilds the whole notification off the main thread and reposts it under
 * the same ID, so it replaces the old one. The first task that runs only sets the flag that
 * enables later updates.
 */
package com.zalvidor.tinnitus.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.MainActivity;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.stimulus.StimulusManager;

import java.io.IOException;

public final class NotificationUtils
{
  public static final String PLAY_PAUSE_ACTION = "play_pause_action";
  public static final String NEXT_ACTION = "next_action";
  public static final String PREVIOUS_ACTION = "previous_action";
  /**
   * Last notification posted. It is kept so that each rebuild can reuse its timestamp.
   */
  private static Notification mNotification;
  public static boolean initialNotifCreated = false;

  //runs on a background thread
  private static void updateNotification(boolean showControls)
  {
    // A fixed ID makes each notify call replace the earlier notification instead of adding a new
    // one.
    int notifyID = 1;
    NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(App.context);
    if(mNotification == null) mNotification = createNewNotification(showControls);
    else
    {
      // The first notification's timestamp is carried over to every rebuild, so the shown time
      // does not jump on each update.
      final long oldWhen = mNotification.when;
      mNotification = createNewNotification(showControls);
      mNotification.when = oldWhen;
    }
    mNotificationManager.notify(notifyID, mNotification);
  }

  private static Notification createNewNotification(boolean showControls)
  {
    Intent intent = new Intent(App.context, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pIntent = PendingIntent.getActivity(App.context, 0, intent, 0);
    String text;
    int iconId;
    // The middle action reflects the state it would switch to: while audio is playing it shows
    // "Stop" with the stop icon, otherwise "Play" with the play icon.
    if(TinnitusAudioManager.getInstance().isPlaying())
    {
      text = "Stop";
      iconId = R.drawable.stop_notification;
    }
    else
    {
      text = "Play";
      iconId = R.drawable.play_notification;
    }
    Bitmap bitmap = null;

    // A thumbnail that cannot be read is logged, and the notification is built without a large
    // icon rather than failing.
    try
    {
      Uri uri = StimulusManager.getInstance().getCurrentStimulus().getImageThumbnailUri();
      if(uri != null)
      {
        bitmap = MediaStore.Images.Media.getBitmap(App.context.getContentResolver(), uri);
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    NotificationCompat.Builder builder = new NotificationCompat.Builder(TinnitusAudioManager.getInstance().getPdService())
          .setContentTitle(App.context.getResources().getString(R.string.starkey_relax))
          .setContentText(App.context.getResources().getString(R.string.tinnitus_relief))
          .setContentIntent(pIntent)
          .setOngoing(true)
          .setSmallIcon(R.drawable.icon)
          .setPriority(Notification.PRIORITY_MAX)
          .setWhen(0);

    if (showControls)
    {
      Intent playPauseReceive = new Intent();
      playPauseReceive.setAction(PLAY_PAUSE_ACTION);
      // All three broadcasts use the same request code, but their intents have different actions,
      // so Android treats them as separate PendingIntents and each button sends its own action.
      PendingIntent pendingIntentPlayPause = PendingIntent.getBroadcast(App.context, 12345, playPauseReceive, 0);

      Intent nextReceive = new Intent();
      nextReceive.setAction(NEXT_ACTION);
      PendingIntent pendingIntentNext = PendingIntent.getBroadcast(App.context, 12345, nextReceive, 0);

      Intent prevReceive = new Intent();
      prevReceive.setAction(PREVIOUS_ACTION);
      PendingIntent pendingIntentPrev = PendingIntent.getBroadcast(App.context, 12345, prevReceive, 0);


      builder.addAction(R.drawable.nothing, App.context.getResources().getString(R.string.previous), pendingIntentPrev)
          .addAction(iconId, text, pendingIntentPlayPause)
          .addAction(R.drawable.nothing, App.context.getResources().getString(R.string.next), pendingIntentNext);
    }
    if(bitmap != null) builder.setLargeIcon(bitmap);
    return builder.build();
  }

  /**
   * Plain notification with no controls, thumbnail or ongoing flag, built independently of the
   * cached one.
   */
  public static Notification getNotification()
  {
    Intent intent = new Intent(App.context, MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent pIntent = PendingIntent.getActivity(App.context, 0, intent, 0);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(TinnitusAudioManager.getInstance().getPdService())
        .setContentTitle("Starkey Relax")
        .setContentText("Tinnitus Relief")
        .setContentIntent(pIntent)
        .setSmallIcon(R.drawable.icon);
    return builder.build();
  }
  public static class updateNotifAsync extends AsyncTask<Boolean,Void,Void>
  {
    @Override
    protected Void doInBackground(Boolean... params)
    {
      // The initialNotifCreated flag is set only in onPostExecute. So the first task ever run
      // posts nothing, and every later task rebuilds the notification with params[0] as the
      // showControls flag.
      if(!initialNotifCreated) return null;//skip updates until the initial notification has been created
      updateNotification(params[0]);
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
      super.onPostExecute(aVoid);
      initialNotifCreated = true;
    }
  }
}
