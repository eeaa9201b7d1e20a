module com.galrolia.i18n {
    
    exports com.galrolia.i18n;     // <-- public API
    // Opening the package lets code outside the module read the bundled CSV resource reflectively.
    opens com.galrolia.i18n;       // <-- resource lookup
}
