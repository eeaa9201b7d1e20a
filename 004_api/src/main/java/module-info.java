/**
 * Exports the API package and passes logging on to modules that read it.
 */
module com.galrolia.api {
    requires java.base;
    requires com.galrolia.nbo;
    requires transitive com.galrolia.api.logging;
    exports com.galrolia.api;
}
