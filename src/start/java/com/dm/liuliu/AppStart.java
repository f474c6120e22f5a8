package com.dm.liuliu;

import java.io.File;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric (its host here) against the backend replacement on
 * loopback. Launches the launcher activity, answers the permission prompt, follows the activities
 * the app starts, then taps the ids given in -Dtap=id1,id2 in order; prints each screen on top
 * (activity and view tree) and writes a PNG of it under target/start/.
 *
 *   mvn -q test-compile exec:exec@run-app [-Dtap=id1,id2] [-Ddeny=true]
 *   mvn -q test -Dtest=AppStart [-Dtap=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppStart.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("backend replacement on " + AppDriver.server().host());
        app.grantPermissions = !Boolean.getBoolean("deny");
        app.launch();
        File dir = new File("target/start");
        int n = 0;
        app.dump();
        if (app.top() != null) {
            app.png(new File(dir, String.format("%02d-%s.png", n++, app.top().getClass().getSimpleName())));
        }
        for (String id : System.getProperty("tap", "").split(",")) {
            if (id.trim().isEmpty() || app.top() == null) {
                continue;
            }
            app.tap(id.trim());
            app.dump();
            app.png(new File(dir, String.format("%02d-%s.png", n++, app.top().getClass().getSimpleName())));
        }
    }
}
