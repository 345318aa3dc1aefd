/*
 * Checks that EuChecker.instance.isEuCountry matches country codes in either letter case, accepts
 * GB, and rejects US and an empty code.
 */
package app.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EuCheckerTest {
    @Test
    public void countryCodesMatchIgnoringCase() {
        assertTrue(EuChecker.instance.isEuCountry("de"));
        assertTrue(EuChecker.instance.isEuCountry("GB"));
        assertFalse(EuChecker.instance.isEuCountry("US"));
        assertFalse(EuChecker.instance.isEuCountry(""));
    }
}
