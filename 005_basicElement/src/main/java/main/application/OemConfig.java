/*
 * Looks up configuration strings in a fixed order: a JVM system property, then the properties read
 * once from oem.properties on the classpath, then the caller's default, where an empty string
 * counts as absent at each step. The integer and locale getters build on that lookup.
 */
package main.application;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

/**
 * Central OEM configuration reader. Loads properties from oem.properties on the classpath.
 *
 * <p>Property resolution order: JVM system property (-D flag) → oem.properties → caller default.
 */
public class OemConfig {
    private static final String DEFAULT_OEM = "galrolia";
    /**
     * Filled once during class initialization, so later edits to oem.properties are not seen until
     * restart.
     */
    private static final Properties PROPS = loadProperties();

    private OemConfig() { }

    public static String getOemName() {
        String oem = System.getProperty("app.oem");
        // Reads only the system property, so app.oem set inside oem.properties has no effect here.
        return oem != null && !oem.isEmpty() ? oem : DEFAULT_OEM;
    }

    public static String get(String key, String defaultValue) {
        String val = System.getProperty(key);
        if (val != null && !val.isEmpty()) return val;
        val = PROPS.getProperty(key);
        if (val != null && !val.isEmpty()) return val;
        return defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        try {
            // Example: with the key unset, "5" is parsed back to 5; a value such as "abc" makes
            // parsing throw and the default 5 is returned.
            return Integer.parseInt(get(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Locale getDefaultLocale() {
        return Locale.forLanguageTag(get("app.default.language", "en"));
    }

    public static String getOemResource(String filename) {
        return filename;
    }

    private static Properties loadProperties() {
        Properties p = new Properties();
        String oem = getOemName();

        InputStream is = OemConfig.class.getClassLoader().getResourceAsStream("oem.properties");
        // A missing file leaves the properties empty, so every lookup falls through to system
        // properties and defaults.
        if (is != null) {
            try {
                p.load(is);
                Logger.log(ELogLevel.LOG_INFO, "OemConfig: loaded OEM '" + oem + "' (" + p.size() + " properties)");
            } catch (Exception e) {
                Logger.log(ELogLevel.LOG_ERROR, "OemConfig: failed to load properties for OEM '" + oem + "'");
                e.printStackTrace();
            }
        } else {
            Logger.log(ELogLevel.LOG_WARN, "OemConfig: no properties file found for OEM '" + oem + "', using defaults");
        }
        return p;
    }
}
