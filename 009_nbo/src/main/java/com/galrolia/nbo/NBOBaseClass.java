package com.galrolia.nbo;

/**
 * Base of the metadata objects a state device keeps for each of its states (one per state, or
 * none). Callers test the concrete kind with instanceof.
 */
public abstract class NBOBaseClass {
}
