/*
 * A node keyed Integer.MAX_VALUE with flags 4. Each time it is drawn, it resumes ALDevice and
 * marks itself dirty unless the keyguard still restricts input.
 */
package unnamed;

import com.cytezo.system.oal.ALDevice;

public final class ResumeNode extends TreeNode {
	public ResumeNode() {
		super(2147483647);
		setFlags(4);
	}

	@Override
	public final void onDraw() {
		var keyguard = KeyguardState.instance;
		boolean locked = false;
		// Rechecks only while a lock is recorded; without a keyguard manager, the recorded lock is
		// simply cleared.
		if (keyguard.locked) {
			if (keyguard.keyguardManager != null)
				locked = keyguard.keyguardManager.inKeyguardRestrictedInputMode();
			keyguard.locked = locked;
		}

		if (!locked) {
			ALDevice.m_this.resume();
			markDirty();
		}
	}
}
