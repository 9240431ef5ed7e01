// Stand-in for the Unity player, which is not rebuilt here: only the activity the game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
  public static Activity currentActivity;
}
