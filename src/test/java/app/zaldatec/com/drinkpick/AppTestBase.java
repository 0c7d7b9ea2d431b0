package app.zaldatec.com.drinkpick;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.zaldatec.com.drinkpick.api.Classes;

import drinkpick.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host of the job tests: a fresh replacement server for each test, always on the same loopback
 * port, the app pointed at it and initialised as the splash does, with the permissions granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected GlobalAppClass app;

    @Before
    public void startServer() {
        String url = System.getProperty("drinkpick.server");
        server = StubServer.start(url == null ? 0 : Integer.parseInt(url.replaceAll(".*:(\\d+)/", "$1")));
        System.setProperty("drinkpick.server", server.url());
        app = (GlobalAppClass) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Tools.PERMISSIONS);
        app.Init(app);
        // FileProvider keeps the first test's files folder in a static cache; each test has its own.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void stopServer() {
        // A worker still at work would close its loading dialog in the next test's looper, whose
        // window state is gone: it ends in this test.
        await(() -> noThreadIn(BackgroundWorker.class));
        // Without a user, the polling threads of this test's screens stop calling the server.
        app.userResponse = null;
        server.stop();
    }

    /** Runs the main looper, while background threads work, until done holds (20 s at most). */
    protected void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** True when no thread is running code of type (or of its inner classes). */
    protected static boolean noThreadIn(Class<?> type) {
        return Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.stream(s)
                .anyMatch(e -> e.getClassName().startsWith(type.getName())));
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen that activity starts next, and returns its intent. */
    protected Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /** Opens the screen that activity starts next. */
    protected Activity follow(Activity activity) throws Exception {
        Intent intent = next(activity);
        return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in as the app does after the e-mail login: the server's user, kept in local storage. */
    protected Classes.UserData login(String email, String password) {
        app.userResponse = app.api.GetUserDataByEmail(email, password, app.api_token);
        app.localStorage.SaveUserData(app.userResponse.userData.user_json_string);
        return app.userResponse.userData;
    }
}
