// Stand-in for Unity's com.unity3d.player.UnityPlayer: the engine that hosts this plug-in is not
// rebuilt here. It holds only the member that the plug-in reads; the game brings the real class.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
	/** The game's running Activity, set by Unity (here by the example and the tests). */
	public static Activity currentActivity;
}
