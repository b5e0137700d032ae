package us.renbenix.mix.modules.settings.login.lib.os;

/**
 * A server answer with a status other than 200: the status and the server's message.
 */
public class Fault extends Exception {
    private final int mStatus;

    public Fault(int status, String msg) {
        super(msg);
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
