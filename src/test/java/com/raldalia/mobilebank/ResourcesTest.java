package com.raldalia.mobilebank;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ids compiled into R must name the packaged resources (values/public.xml pins them). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void rIdsResolveToPackagedResources() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Mobile Bank", context.getString(R.string.app_name));
    }
}
