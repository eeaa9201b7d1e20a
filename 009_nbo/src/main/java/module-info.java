/**
 * Metadata objects attached to device states (NBO). Self-contained: com.galrolia.api requires this
 * module, so it must not require the api back.
 */
module com.galrolia.nbo {
    // No requires: this module depends only on java.base.
    exports com.galrolia.nbo;
}
