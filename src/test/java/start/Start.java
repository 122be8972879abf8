package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start a user runs (README): Robolectric is the Android host. It creates the Application,
 * launches the launcher activity and then plays the Unity game's part from a calls file.
 * Not part of the test run.
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(StartProgram.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when StartProgram passed, so a script running the start can
        // check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
