/*
 * Lazily creates one ScriptConsole and returns that same instance on every call; synchronization
 * stops concurrent first calls from building two.
 */
package view.postAcquisition.mda;

public final class ScriptLogConsoleManager {
    private static ScriptConsole console;

    private ScriptLogConsoleManager() {}

    public static synchronized ScriptConsole openOrReuse() {
        if (console == null) {
            console = new ScriptConsole();
        }
        return console;
    }
}
