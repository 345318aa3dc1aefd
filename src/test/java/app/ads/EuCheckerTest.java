package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EuCheckerTest {
    private final TimeZone original = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(original);
    }

    @Test
    public void countryCodesMatchIgnoringCase() {
        assertTrue(EuChecker.instance.isEuCountry("de"));
        assertTrue(EuChecker.instance.isEuCountry("GB"));
        assertFalse(EuChecker.instance.isEuCountry("US"));
        assertFalse(EuChecker.instance.isEuCountry(""));
    }

    @Test
    public void userIsEuropeanByDefaultTimeZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        assertTrue(EuChecker.instance.isEuUser(RuntimeEnvironment.getApplication()));

        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        assertFalse(EuChecker.instance.isEuUser(RuntimeEnvironment.getApplication()));

        // ids under ten characters are unknown
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertFalse(EuChecker.instance.isEuUser(RuntimeEnvironment.getApplication()));
    }
}
