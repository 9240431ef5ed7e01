package es.fentavex.sparta.extensions.pushnotifications;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Implemented by the game; returning true from onMessageReceived consumes the message.
 */
public interface SpartaFirebaseMessagingComponent {
    void onTokenReceived(String token);

    void onTokenException(Exception exception);

    boolean onMessageReceived(Context context, RemoteMessage message);
}
