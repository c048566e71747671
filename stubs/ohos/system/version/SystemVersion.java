// Stand-in for HarmonyOS's ohos.system.version.SystemVersion, which only HarmonyOS devices carry.
// This host is a plain Android device, so it has no HarmonyOS version: null and 0. See README.md.
package ohos.system.version;

/**
 * Fixed values here; HarmonyOS reports the device's actual version.
 */
public class SystemVersion {
    public static String getVersion() {
        return null;
    }

    public static int getApiVersion() {
        return 0;
    }
}
