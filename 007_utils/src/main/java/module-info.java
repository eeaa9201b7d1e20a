/**
 * Plain utilities (no JavaFX). The logging and org.json modules are transitive because their types
 * appear in this module's signatures (Logger takes an ELogLevel, JsonConvertible returns a
 * JSONObject).
 */
module com.galrolia.utils {
	requires transitive com.galrolia.api.logging;
	requires transitive org.json;

	// Every package is exported; one left off this list becomes inaccessible to other modules.
	exports com.galrolia.utils.collection;
	exports com.galrolia.utils.command;
	exports com.galrolia.utils.consumer;
	exports com.galrolia.utils.converter;
	exports com.galrolia.utils.date;
	exports com.galrolia.utils.file;
	exports com.galrolia.utils.io;
	exports com.galrolia.utils.json;
	exports com.galrolia.utils.jvm.options;
	exports com.galrolia.utils.lang;
	exports com.galrolia.utils.logger;
	exports com.galrolia.utils.math;
	exports com.galrolia.utils.number;
	exports com.galrolia.utils.number.parser;
	exports com.galrolia.utils.number.parser.clamp;
	exports com.galrolia.utils.registryedit;
}
