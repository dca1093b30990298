/*
 * Gets the keyguard service and records once, at construction, whether keyguard-restricted input
 * mode is on. The key fields and the static instance are not written here.
 */
package unnamed;

import android.app.KeyguardManager;

import com.cytezo.system.AbstractActivity;

public final class KeyguardState {
	public static KeyguardState instance = null;

	public KeyguardManager keyguardManager;
	public boolean locked;
	public int pressedKeys;
	public int heldKeys;
	public int previousHeldKeys;
	public int newlyPressedKeys;

	public KeyguardState() {
		this.keyguardManager = (KeyguardManager) AbstractActivity.instance.getSystemService("keyguard");
		this.locked = keyguardManager.inKeyguardRestrictedInputMode();
	}
}
