/*
 * Reports the platform this build targets, returning the fixed name fabric on every call.
 */
package architectury_inject_miguelkicoremod_common_32d2262adecf415c8e7208c9bb19f456_a9142f09aaeff7ad0d621b178cd3595f70354f1398b1fd758163819207346511MiguelkiCoreModcommon002devjar;

public final class PlatformMethods {
    public static String getCurrentTarget() {
        return "fabric";
    }
}
