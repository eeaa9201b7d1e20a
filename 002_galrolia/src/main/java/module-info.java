/**
 * Declares the device-control module: it exports the device, unit, manager and JavaFX UI packages,
 * and requires config, utils, JavaFX, and nbo transitively, so modules reading this one can read
 * those as well.
 */
module com.galrolia.devicecontrol {
    requires transitive com.galrolia.config;
    requires transitive com.galrolia.utils;
    requires transitive com.galrolia.utils.fx;
    requires transitive javafx.base;
    requires transitive javafx.controls;
    requires transitive javafx.graphics;
    // These requirements are not transitive, so modules reading this one do not gain access to
    // these libraries.
    requires org.controlsfx.controls;
    requires org.json;
    requires org.kordamp.ikonli.core;
    requires org.kordamp.ikonli.javafx;
    requires org.kordamp.ikonli.material;
    requires com.galrolia.api;
    requires transitive com.galrolia.nbo;
    requires com.galrolia.i18n;
    exports com.galrolia.devicecontrol.control.device;
    exports com.galrolia.devicecontrol.ui.javafx.utils;
    exports com.galrolia.devicecontrol.control.unit;
    exports com.galrolia.devicecontrol.ui.javafx.joystick;
    exports com.galrolia.devicecontrol.ui.javafx.devicefield;
    exports com.galrolia.devicecontrol.control.manager;
}
