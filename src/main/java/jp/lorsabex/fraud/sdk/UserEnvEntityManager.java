package jp.lorsabex.fraud.sdk;

/**
 * Holds the process-wide device data the functions collect into.
 */
public class UserEnvEntityManager {

    private static final UserEnvEntity instance = new UserEnvEntity();

    public static UserEnvEntity getUserEnvEntityInstance() {
        return instance;
    }
}
