/**
 * Microscope configuration: the data model of the interface file (InterfaceFile.json) and its
 * JSON reader. The types of the api, nbo, utils, org.json and JavaFX (Color) modules appear in
 * the exported signatures, hence the transitive requires.
 */
module com.galrolia.config {
	requires transitive com.galrolia.api;
	requires transitive com.galrolia.api.logging;
	requires transitive com.galrolia.nbo;
	requires transitive com.galrolia.utils;
	requires transitive org.json;
	requires transitive javafx.graphics;
	// Every package whose types other modules use must be listed here. An unlisted package stays
	// hidden from other modules even for its public classes.
	exports com.galrolia.config.converter.json;
	exports com.galrolia.config.iis;
	exports com.galrolia.config.iis.calibration;
	exports com.galrolia.config.iis.devices;
	exports com.galrolia.config.iis.devices.camera;
	exports com.galrolia.config.iis.display;
	exports com.galrolia.config.iis.display.data;
	exports com.galrolia.config.iis.display.data.numberdisplay;
	exports com.galrolia.config.iis.layout;
	exports com.galrolia.config.iis.param;
	exports com.galrolia.config.ilda;
	exports com.galrolia.config.ilda.roi;
}
