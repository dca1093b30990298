package com.cytezo.delusionvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.cytezo.system.AbstractActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start of the first job: the activity launches and shows its loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsGameViewAndLoadingDialog() {
        delusionvoice activity = Robolectric.buildActivity(delusionvoice.class)
            .create().start().postCreate(null).resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.adContainer, content.getChildAt(0));
        assertSame(AbstractActivity.gameFramework, activity.adContainer.getChildAt(0));

        Dialog dialog = activity.dialog;
        assertTrue(dialog.isShowing());
        assertEquals(0x7f050006, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        ViewGroup dialogContent = dialog.findViewById(android.R.id.content);
        assertTrue(dialogContent.getChildAt(0) instanceof ProgressBar);
    }
}
