/*
 * Runs as a plain Java program wrapping a single Robolectric test: main starts StubServer on the
 * port given as the first argument (0 if there is none), publishes its URL in a system property,
 * runs the test through JUnitCore and exits with 0 on success and 1 otherwise. The test resolves
 * the launcher activity through the package manager, builds it and takes a snapshot, grants the
 * three permissions and replays the permission result. It then polls the main looper until an
 * activity with a concrete class is started, and builds and snapshots that one too.
 */
package drinkpick.host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import drinkpick.server.StubServer;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: starts the replacement server, then opens the launcher activity under
 * Robolectric, grants the permissions it asks for, and saves a PNG of each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    public static void main(String[] args) throws Exception {
        // A first argument that is not a number throws NumberFormatException before the server
        // starts.
        StubServer server = StubServer.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        // Set before JUnitCore runs, so code in the same JVM can read the server address from this
        // property during the test.
        System.setProperty("drinkpick.server", server.url());
        JUnitCore core = new JUnitCore();
        core.addListener(new TextListener(System.out));
        boolean ok = core.run(Start.class).wasSuccessful();
        // The server is stopped after the run, whichever way the test ended; the exit status then
        // carries the result.
        server.stop();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // Makes the launch intent explicit, so the activity receives the same intent it would get
        // from a launcher.
        launch.setClassName(app, info.activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        save(screen, 1);
        // The user grants what the splash asks for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // Request code 1 equals Tools.PERMISSIONS_ALL; the arrays are empty because the grants
        // were already made on the shadow application above.
        screen.onRequestPermissionsResult(1, new String[0], new int[0]);
        Intent next = null;
        // The permission request is started as an activity too: the next screen is the one with a class.
        for (int i = 0; i < 300 && (next == null || next.getComponent() == null); i++) {
            // The real sleep gives work on other threads time to finish before the looper is
            // advanced.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            next = shadowOf(screen).getNextStartedActivity();
        }
        save(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get(), 2);
    }

    static void save(Activity screen, int n) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // EXACTLY specs at 480×800 and layout at the origin make the image independent of any
        // window size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // A relative path, so the file lands in target under the working directory, which must
        // already exist or FileOutputStream throws.
        String name = "target/screen" + n + "-" + screen.getClass().getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(name)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + name);
    }
}
