/*
 * Checks under Robolectric that the application is LansaVanMultiCenter and is its singleton. It
 * also checks that starting and stopping an activity logs the two state messages and flips
 * GameStartFlag.
 */
package coloring.color.number.happy.paint.art.drawing.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {
    @Test
    public void applicationStartsAndCountsForegroundActivities() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LansaVanMultiCenter);
        assertEquals(RuntimeEnvironment.getApplication(), LansaVanMultiCenter.getInstance());
        // The flag is static: an activity another class left started leaves it true.
        LansaVanMultiCenter.GameStartFlag = false;

        // Old entries are cleared so that messages from earlier setup can't pass the logged
        // checks.
        ShadowLog.clear();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create().start();
        assertTrue(logged("app在前台"));
        assertTrue(!logged("app在后台"));
        assertTrue(LansaVanMultiCenter.GameStartFlag);
        // Stopping the only started activity should log the second message and clear the flag.
        controller.stop();
        assertTrue(logged("app在后台"));
        assertTrue(!LansaVanMultiCenter.GameStartFlag);
    }

    /**
     * True when any captured log line, under any tag, equals msg exactly.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
