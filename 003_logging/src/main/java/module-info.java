/**
 * Declares the logging module and exports its com.galrolia.api.logging package to other modules.
 */
@SuppressWarnings("module")
module com.galrolia.api.logging {
    exports com.galrolia.api.logging;
}
