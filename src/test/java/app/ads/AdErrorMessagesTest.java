/*
 * Checks the texts AdErrorMessages gives for ad error codes: 0 to 3 each have their own text,
 * while 4 and -1 both give the unknown-error text.
 */
package app.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdErrorMessagesTest {
    @Test
    public void knownCodesHaveTheirTextAndOthersAreUnknown() {
        AdErrorMessages.AdErrorMessagesCompanion messages = AdErrorMessages.companion;
        assertEquals("Ads: Internal error", messages.getErrorMessage(0));
        assertEquals("Ads: Invalid request", messages.getErrorMessage(1));
        assertEquals("Ads: Network error", messages.getErrorMessage(2));
        assertEquals("Ads: No fill", messages.getErrorMessage(3));
        assertEquals("Ads: Unknown error", messages.getErrorMessage(4));
        assertEquals("Ads: Unknown error", messages.getErrorMessage(-1));
    }
}
