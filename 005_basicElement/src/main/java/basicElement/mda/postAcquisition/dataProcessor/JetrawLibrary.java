/*
 * Loads a bundled native codec library once per JVM and holds one shared JetrawCodec. init chooses
 * the library file from the OS name, copies that resource from JetrawCodec's package into a temp
 * file deleted at exit, and loads it with System.load. It then creates the codec and calls
 * dpcoreInit. init is synchronized and guarded by initialized, and getJetrawCodec returns null
 * until init has created the codec.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import dotphoton.galrolia.JetrawCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JetrawLibrary {

    private static final Logger LOGGER = Logger.getLogger(dotphoton.galrolia.JetrawCodec.class.getName());

    private static String getJetrawLibraryName() throws Exception {

        String operatingSystem = System.getProperty("os.name").toLowerCase();

        String libraryName = "";

        if (operatingSystem.contains("win")) {
            libraryName = "galrolia_jetraw_plugin.dll";
        } else if (operatingSystem.contains("mac")) {
            libraryName = "galrolia_jetraw_plugin.dylib";
            // This also changes the JVM-wide default locale on macOS, which affects every later
            // locale-sensitive format.
            Locale.setDefault(new Locale("en", "US"));
        } else if (operatingSystem.contains("nix") || operatingSystem.contains("nux") || operatingSystem.contains("aix")) {
            libraryName = "galrolia_jetraw_plugin.so";
        } else {
            // An unrecognised OS makes init throw, so nothing is loaded.
            throw new Exception("Could not determine OS to load jetraw dynamic library.");
        }

        return libraryName;
    }

    // Copies the bundled native library to a temporary file and loads it from there
    private static void loadLib(String name) throws Exception {

        LOGGER.log(Level.INFO, "[JETRAW] loading JNI Jetraw library.");

        byte[] buffer = new byte[1024];
        int read = -1;
        // System.load needs a file path, so the resource is copied out first; the temp file name
        // starts with the library name.
        File temporaryLibrary = File.createTempFile(name, "");
        temporaryLibrary.deleteOnExit();
        try (
                InputStream in = JetrawCodec.class.getResourceAsStream(name);
                FileOutputStream fos = new FileOutputStream(temporaryLibrary);) {
            // A missing resource gives a null stream, so read fails here and the failure is
            // rethrown as "not available".
            while ((read = in.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
        } catch (Exception exception) {
            throw new Exception("JNI Jetraw library not available", exception);
        }
        try {
            System.load(temporaryLibrary.getAbsolutePath());
            LOGGER.log(Level.INFO, "[JETRAW] JNI Jetraw library loaded successfully.");
        } catch (Exception exception) {
            throw new Exception("JNI Jetraw library not available", exception);
        }

        // The flag is set only after a successful load, so a failed attempt leaves it false and
        // the next init tries again.
        initialized = true;

    }

    private static boolean initialized = false;

    private static JetrawCodec codec;

    public static synchronized void init() throws Exception {

        // Calls after a successful load skip loading and codec creation.
        if (!initialized) {
            loadLib(getJetrawLibraryName());
            codec = new JetrawCodec();
            codec.dpcoreInit();
        }
    }


    /**
     * Not synchronized; this returns null if init has not yet run.
     */
    public static JetrawCodec getJetrawCodec() {
        return codec;
    }

}
