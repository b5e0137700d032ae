/*
 * Two string keys, named for a token-sent flag and a registration-complete event.
 */
package us.renbenix.mix.modules.settings.push.gcm;

public class QuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
