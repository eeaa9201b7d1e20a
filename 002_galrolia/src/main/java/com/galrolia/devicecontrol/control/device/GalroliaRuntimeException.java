package com.galrolia.devicecontrol.control.device;

import com.galrolia.api.GalroliaException;

/**
 * Unchecked wrapper, so an GalroliaException can cross code paths that may not throw checked
 * exceptions.
 */
public class GalroliaRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 8804592846825772252L;

    public GalroliaRuntimeException(GalroliaException src) {
        super(src);
    }

    public GalroliaRuntimeException(String msg) {
        super(msg);
    }

}
