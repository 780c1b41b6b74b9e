/*
 * Reports the platform target: getCurrentTarget always returns the fixed string "neoforge".
 */
package architectury_inject_seamlesschunks_common_0f83d9b6c3184ff4bf551b041b89b744_af54330e47ff84d7bce340650c2bcf06b671afa0bbadaa29165a15cdcb553e28seamlesschunkscommon010beta6devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "neoforge";
    }
}
