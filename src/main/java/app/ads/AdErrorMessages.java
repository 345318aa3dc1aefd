/*
 * Maps an integer ad-load error code to a fixed log message through one shared companion instance.
 * Codes 0 to 3 get their own text, and any other code, including negative ones, gets the
 * unknown-error text.
 */
package app.ads;

public final class AdErrorMessages {
    public static final AdErrorMessages.AdErrorMessagesCompanion companion = new AdErrorMessages.AdErrorMessagesCompanion();

    public static final class AdErrorMessagesCompanion {
        private AdErrorMessagesCompanion() {
        }

        public final String getErrorMessage(int code) {
            switch (code) {
                case 0:
                    return "Ads: Internal error";
                case 1:
                    return "Ads: Invalid request";
                case 2:
                    return "Ads: Network error";
                case 3:
                    return "Ads: No fill";
                default:
                    return "Ads: Unknown error";
            }
        }
    }

}
