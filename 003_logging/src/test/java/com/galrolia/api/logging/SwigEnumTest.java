/*
 * Checks the lookups from native integer values back to the two logging enums. Each ELogLevel
 * value equals its ordinal and maps back to its constant. ELogMode maps the single flags 1, 2, 4
 * and the combined 7, while 3 and 0 are refused.
 */
package com.galrolia.api.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SwigEnumTest {

    @Test
    void logLevelsAreNumberedInOrderAndFoundByValue() {
        for (ELogLevel level : ELogLevel.values()) {
            assertEquals(level.ordinal(), level.swigValue());
            assertEquals(level, ELogLevel.swigToEnum(level.swigValue()));
        }
        // Values with no level, here 8 and -1, throw IllegalArgumentException instead of returning
        // null.
        assertThrows(IllegalArgumentException.class, () -> ELogLevel.swigToEnum(8));
        assertThrows(IllegalArgumentException.class, () -> ELogLevel.swigToEnum(-1));
    }

    @Test
    void logModeFlagsAreFoundByScanAndUnknownCombinationsRefused() {
        assertEquals(ELogMode.FILE, ELogMode.swigToEnum(1));
        assertEquals(ELogMode.CONSOLE, ELogMode.swigToEnum(2));
        assertEquals(ELogMode.LISTENER, ELogMode.swigToEnum(4));
        assertEquals(ELogMode.ALL, ELogMode.swigToEnum(7));
        assertThrows(IllegalArgumentException.class, () -> ELogMode.swigToEnum(3));
        assertThrows(IllegalArgumentException.class, () -> ELogMode.swigToEnum(0));
    }
}
