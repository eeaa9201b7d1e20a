/**
 * JavaFX widgets, windows and helpers shared by the device control and the application, with the
 * interface texts (I18N) read through com.galrolia.i18n.
 */
module com.galrolia.utils.fx {
	// The transitive requires let users of this module see these types in its signatures without
	// requiring them themselves.
	requires transitive com.galrolia.utils;
	requires transitive javafx.base;
	requires transitive javafx.graphics;
	requires transitive javafx.controls;
	requires transitive org.controlsfx.controls;
	requires transitive org.json;
	// Not transitive, so users of I18N do not get this module's types.
	requires com.galrolia.i18n;
	requires com.galrolia.api.logging;

	exports com.galrolia.utils.fx;
	exports com.galrolia.utils.fx.converter;
	exports com.galrolia.utils.fx.css;
	exports com.galrolia.utils.fx.i18n;
	exports com.galrolia.utils.fx.images;
	exports com.galrolia.utils.fx.pane;
	exports com.galrolia.utils.fx.undecorator2;
	exports com.galrolia.utils.fx.widgets;
	exports com.galrolia.utils.fx.widgets.editor;

	// The stylesheets and images are loaded by URL from outside this module.
	opens com.galrolia.utils.fx.css;
	opens com.galrolia.utils.fx.images;
}
