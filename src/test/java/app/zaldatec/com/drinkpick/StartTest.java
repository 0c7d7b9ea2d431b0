package app.zaldatec.com.drinkpick;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTestBase {
    @Test
    public void splashWithNoStoredUserOpensTheChooser() {
        ActivitySplash splash = open(ActivitySplash.class);
        assertEquals(ActivityLoginRegister.class.getName(), next(splash).getComponent().getClassName());
    }
}
