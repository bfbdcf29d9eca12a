package com.melvitix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typed preference store and the asset image loader with its cache. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Test
    public void prefsKeepEachTypeAndJoinStringArrays() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        SharedPrefsHelper.putPref(context, "n", 7);
        SharedPrefsHelper.putPref(context, "flag", true);
        SharedPrefsHelper.putPref(context, "list", new String[] {"a", "b", "c"});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, SharedPrefsHelper.getPref(context, "n", 0));
        assertEquals(true, SharedPrefsHelper.getPref(context, "flag", false));
        assertArrayEquals(new String[] {"a", "b", "c"}, (String[]) SharedPrefsHelper.getPref(context, "list", new String[0]));
        assertArrayEquals(new String[] {""}, (String[]) SharedPrefsHelper.getPref(context, "none", new String[0]));
        assertTrue(SharedPrefsHelper.containsKey(context, "n"));
        SharedPrefsHelper.removePref(context, "n");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, SharedPrefsHelper.getPref(context, "n", 0));
    }

    @Test
    public void guideImageLoadsIntoItsViewAtTheGivenSizeAndIsCached() {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        parent.addView(view, new ViewGroup.LayoutParams(1, 1));
        AssetInfo info = new AssetInfo();
        info.setAssetManager(assets);
        info.setName("guideImage/guide1.png");
        info.setWidth(320);
        info.setHeight(480);
        new BitmapLoadTask(view).executeOnExecutor(Runnable::run, info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(320, view.getLayoutParams().width);
        assertEquals(480, view.getLayoutParams().height);
        Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
        assertSame(shown, BitmapCache.getInstance().loadBitmap("guideImage/guide1.png", assets));
        assertNull(BitmapCache.getInstance().loadBitmap("guideImage/none.png", assets));
    }
}
