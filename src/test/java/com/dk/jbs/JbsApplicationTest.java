/*
 * Checks that the app's start under Robolectric fills GeneralInfoHelper and CustomInfoHelper from
 * the manifest, then that rerunning CustomInfoHelper.init on edited meta-data keeps the earlier
 * build time and reads a removed channel key as the text "null".
 */
package com.dk.jbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.dk.jbs.utils.CustomInfoHelper;
import com.dk.jbs.utils.GeneralInfoHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JbsApplicationTest {

    @Test
    public void appStartReadsTheManifestInfo() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(JbsApplication.class, app.getClass());
        assertSame(app, GeneralInfoHelper.getContext());
        assertEquals(62, GeneralInfoHelper.getVersionCode());
        assertEquals("2.0.5", GeneralInfoHelper.getVersionName());
        assertEquals("baidu", CustomInfoHelper.getChannel());
        assertEquals("local", CustomInfoHelper.getPackageFrom());
        assertEquals("2026-12-15 09:30:00", CustomInfoHelper.getAppBuildTime());
    }

    @Test
    public void aBuildTimeThatDoesNotParseKeepsTheEarlierOneAndAMissingKeyReadsNull() {
        Application app = RuntimeEnvironment.getApplication();
        // The live meta-data the package manager serves, so the edits below are what the next init
        // reads.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("JBS_BUILD_TIME", "2026-12-16 10:00:00");
        metaData.remove("CHANNEL_NAME");
        // Run again by hand: the app's own start read the meta-data before these edits.
        CustomInfoHelper.init(app);
        assertEquals("2026-12-15 09:30:00", CustomInfoHelper.getAppBuildTime());
        // The string "null", not a null reference.
        assertEquals("null", CustomInfoHelper.getChannel());
    }
}
