package com.galrolia.devicecontrol.ui.javafx.utils;

import javafx.application.Platform;

/**
 * Classe utilitaire pour exécuter du code de façon thread-safe sur le JavaFX Application Thread,
 * et pour attendre optionnellement la fin de son exécution.
 */
public class FxSafeRunner {

    /**
     * Exécute le Runnable sur le JavaFX Application Thread, de façon sûre (via Platform.runLater),
     * sauf si l'application n'est pas encore initialisée (mode test ou console), auquel cas il s'exécute immédiatement.
     *
     * @param r le Runnable à exécuter.
     * @return {@code true} si le Runnable a été planifié sur le thread JavaFX, {@code false} s'il a été exécuté immédiatement.
     */
    private static boolean runLater(Runnable r) {
        // If Platform.runLater throws, such as when the toolkit is not started, the runnable runs
        // on the calling thread instead.
        try {
            Platform.runLater(r);
            return true;
        } catch (Exception e) {
            r.run();
            return false;
        }
    }

    /**
     * Exécute le Runnable sur le JavaFX Application Thread, de façon sûre (via Platform.runLater),
     * sauf si l'application n'est pas encore initialisée (mode test ou console), auquel cas il s'exécute immédiatement.
     * Ne bloque pas l'appelant.
     *
     * @param r le Runnable à exécuter.
     */
    public static void runSafe(Runnable r) {
        // Already on the FX thread, the runnable runs inline, keeping order with the caller.
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            runLater(() ->r.run());
        }
    }

    /**
     * Exécute le Runnable sur le JavaFX Application Thread de façon sûre (wrappé dans Platform.runLater si besoin)
     * et ATTEND la fin de son exécution avant de rendre la main à l'appelant.
     * <p>
     * Si appelé depuis le thread JavaFX lui-même, l'exécution est immédiate (pas d'attente à gérer).<br>
     * Sinon, le Runnable sera exécuté dans le thread JavaFX, mais l'appelant sera bloqué jusqu'à la fin.<br>
     * Utile pour faire des traitements "synchrones" même avec l'API Platform.runLater (qui est asynchrone).
     *
     * @param r le Runnable à exécuter.
     */
    public static void runSafeAndWaitEnd(Runnable r) {
        if (Platform.isFxApplicationThread()) {
            r.run();
        } else {
            // The caller holds the lock before scheduling, so the FX task cannot notify until wait
            // has released it and the signal is not lost.
            Object lock = new Object();
            synchronized (lock) {
                boolean isAsync = runLater(() -> {
                    synchronized (lock) {
                        try {
                            r.run();
                        } catch (Exception ex) {
                            // Exceptions from the runnable are printed rather than thrown, so
                            // notify in finally still wakes the caller.
                            ex.printStackTrace();
                        } finally {
                            lock.notify();
                        }
                    }
                });
                // When runLater failed the runnable has already run inline, so waiting would block
                // forever.
                if (isAsync) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
