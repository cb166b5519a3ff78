package com.talretec.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talretec.R;
import com.talretec.activities.SplashScreen;

public class FirebaseMessagingReciever extends FirebaseMessagingService {
	/** The one channel of the app's notifications (API 26+ shows none without a channel). */
	public static final String CHANNEL_ID = "notation";

	public static void sendNotification(Context ct,String title, String messageBody, Intent intent) {
		// FLAG_ONE_SHOT lets this PendingIntent be sent only once; API 31+ targets must also say
		// whether it is mutable.
		PendingIntent pendingIntent = PendingIntent.getActivity(ct, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, ct.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ct, CHANNEL_ID);
		builder.setSmallIcon(R.drawable.status_bar_icon);
		builder.setContentTitle(title);
		builder.setContentText(messageBody);
		builder.setAutoCancel(true);
		builder.setContentIntent(pendingIntent);

		// Fixed id 0, so each new notification replaces the one still showing.
		manager.notify(0, builder.build());
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// Only messages with both a notification payload and at least one data entry are shown;
		// all others are dropped.
		if (remoteMessage.getNotification() != null && remoteMessage.getData().size() > 0) {
			RemoteMessage.Notification notification = remoteMessage.getNotification();
			String title = notification.getTitle();
			String text = notification.getBody();
			String url = remoteMessage.getData().get("URL");

			Intent intent = new Intent(this, SplashScreen.class);
			// The URL is passed both as the intent data and as the "URL" extra; without one the tap opens the app.
			if (url != null)
				intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("URL", url);

			sendNotification(this,title, text, intent);

		}
	}
}
