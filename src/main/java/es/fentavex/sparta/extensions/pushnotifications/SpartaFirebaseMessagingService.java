/*
 * Routes Firebase Cloud Messaging tokens and messages to the components listed under the
 * firebase-messaging tag of the Sparta components resource. The component list is static, so the
 * service instance and the static calls made from the game share it. It is filled once by
 * whichever of onCreate or registerForRemote runs first. Tokens reach every component through
 * onTokenReceived, both from the explicit fetch and from Firebase refreshes. Each message goes to
 * the components in turn until one claims it.
 */
package es.fentavex.sparta.extensions.pushnotifications;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import es.fentavex.sparta.base.Sparta;
import es.fentavex.sparta.notifications.NotificationBridge;

import java.util.ArrayList;
import java.util.List;

public class SpartaFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "SpartaFirebaseMessaging";

    private static boolean mComponentsLoaded = false;
    /**
     * addComponent appends here outside the load guard, so components added early sit ahead of the
     * loaded ones.
     */
    private static List<SpartaFirebaseMessagingComponent> mComponents = new ArrayList<>();

    @Override
    public void onCreate() {
        loadComponents(this);
        super.onCreate();
    }

    /**
     * Idempotent: later calls do nothing once the components are loaded. Synchronized, as the
     * service's onCreate and the game's registerForRemote may run on different threads.
     */
    static synchronized void loadComponents(Context context) {
        if (!mComponentsLoaded) {
            mComponents.addAll(Sparta.loadComponents("firebase-messaging", context));
            mComponentsLoaded = true;
        }
    }

    public static void registerForRemote() {
        // The current Unity activity serves as the context for reading the components resource.
        loadComponents(UnityPlayer.currentActivity);

        if (!NotificationBridge.areNotificationsEnabled()) {
            // An empty token tells components that notifications are off, and no fetch is made.
            onTokenReceived("");
        } else {
            loadToken();
        }
    }

    static void loadToken() {
        // The listener runs when the fetch completes; on failure each component gets the exception
        // and no token is sent.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "Fetching registration token failed", task.getException());
                for (SpartaFirebaseMessagingComponent component : mComponents) {
                    component.onTokenException(task.getException());
                }
                return;
            }

            String token = task.getResult();
            Log.i(TAG, "Fetched registration token " + token);
            onTokenReceived(token);
        });
    }

    public static void addComponent(SpartaFirebaseMessagingComponent component) {
        mComponents.add(component);
    }

    public static  SpartaFirebaseMessagingComponent getComponent(String className) {
        for (SpartaFirebaseMessagingComponent component : mComponents) {
            if (component.getClass().getName().equals(className)) {
                return component;
            }
        }

        return null;
    }

    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "Received new registration token " + token);
        onTokenReceived(token);
        super.onNewToken(token);
    }

    private static void onTokenReceived(String token) {
        for (SpartaFirebaseMessagingComponent component : mComponents) {
            component.onTokenReceived(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.i(TAG, "Received message " + message);
        for (SpartaFirebaseMessagingComponent component : mComponents) {
            // The first component returning true consumes the message, so later components and the
            // default handling are skipped.
            if (component.onMessageReceived(this, message)) {
                Log.w(TAG, "Message handled by " + component);
                return;
            }
        }

        super.onMessageReceived(message);
    }
}
