/*
 * Applies volume changes live: each progress change stores the value and reapplies the gain, and
 * releasing the bar also writes one byte at offset 12 to file.
 */
package unnamed;

import android.widget.SeekBar;

import com.cytezo.delusionvoice.delusionvoice;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener
{
final MenuScreen screen;

VolumeSeekListener(MenuScreen screen)
{
this.screen = screen;
}

@Override
public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
{
delusionvoice.saveData.setVolume(progress);
MenuScreen.applyVolume();
}

@Override
public final void onStartTrackingTouch(SeekBar seekBar)
{
}

@Override
public final void onStopTrackingTouch(SeekBar seekBar)
{
// The file write happens only here, so dragging the bar does not write on every step.
SaveData saveData = delusionvoice.saveData;
saveData.setVolume(seekBar.getProgress());
saveData.saveToFile(12, 1);
MenuScreen.applyVolume();
}
}
