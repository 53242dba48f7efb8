/*
 * Creates the splash activity under Robolectric and checks that its layout binds real resources.
 * These include a bitmap background, a progress bar, a seven-frame animation, a drawable found by
 * name, a cached bitmap from the resource manager, a font asset and a raw sound. Each check fails
 * if that resource is missing from the built app. Only create() is run, so nothing past onCreate
 * is exercised.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvaria.tapresort.party.android.managers.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Test
    public void splashBindsItsViewsFromTheBuiltResources() {
        TapResortSplash splash = Robolectric.buildActivity(TapResortSplash.class).create().get();

        RelativeLayout root = (RelativeLayout) splash.findViewById(R.id.RelativeLayout01);
        assertTrue(root.getBackground() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) root.getBackground()).getBitmap());
        assertNotNull(splash.findViewById(R.id.progressbar));
        ImageView animation = (ImageView) splash.findViewById(R.id.animationprogress);
        assertTrue(animation.getBackground() instanceof AnimationDrawable);
        // The progress image's background must be an animation of exactly 7 frames.
        assertEquals(7, ((AnimationDrawable) animation.getBackground()).getNumberOfFrames());

        // Looking the drawable up by name must give the same id as the generated R field.
        assertEquals(R.drawable.tr_0_dock_1, splash.getResources().getIdentifier("tr_0_dock_1", "drawable", splash.getPackageName()));
        assertNotNull(ResourceManager.getInstance(splash).getBitmapDrawableCached("tr_0_dock_1", "test"));
        assertNotNull(Typeface.createFromAsset(splash.getAssets(), "maft.ttf"));
        assertNotNull(splash.getResources().openRawResource(R.raw.ambience));
    }
}
