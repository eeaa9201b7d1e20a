/*
 * Writes a small Python script to a temporary file and checks what PythonFunctionExtractor reads
 * from it. It should find only the top-level function names, each function's return annotation and
 * docstring, and each parameter's name, type, default and options. A missing path and a null path
 * both give an empty list.
 */
package utils.python;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PythonFunctionExtractorTest {

	/**
	 * The script holds the cases the parser must get past: a nested helper that must not be
	 * listed, and a parameter list spread over several lines with a comment containing a comma. It
	 * also has a string default containing a comma, Literal options, a list of Literals, and *args
	 * and **kwargs, which are not expected among the parameters.
	 */
	private static final String SCRIPT = String.join("\n",
			"import numpy as np",
			"from typing import Literal",
			"",
			"def image_index(images: Images, context: IIS_Context) -> list:",
			"    \"\"\"Picks the images.",
			"       Second line.\"\"\"",
			"    def helper(x):",
			"        return x",
			"    return [0]",
			"",
			"def process(images: galrolia.Images,",
			"            gain: float = 1.5,  # a comment, with a comma",
			"            count=3, name: str = 'a, b',",
			"            mode: Literal[\"fast\", \"slow\"] = \"fast\",",
			"            channels: list[Literal['GFP', 'RFP']] = ['GFP'],",
			"            *args, **kwargs):",
			"    return images",
			"");

	@Test
	void readsTheTopLevelFunctionsOfAScript(@TempDir Path dir) throws IOException {
		Path script = dir.resolve("script.py");
		Files.writeString(script, SCRIPT);

		List<PythonFunction> functions = PythonFunctionExtractor.extractFunctions(script.toString());

		assertEquals(List.of("image_index", "process"), functions.stream().map(PythonFunction::getName).toList());
		PythonFunction index = functions.get(0);
		assertEquals("list", index.getReturnType());
		// The two docstring lines come back joined by a newline, with the indentation of the
		// continuation line removed.
		assertEquals("Picks the images.\nSecond line.", index.getDocString());
		assertEquals(List.of(PythonParamType.IMAGES, PythonParamType.IIS_CONTEXT), index.getParameters().stream().map(PythonParameter::getType).toList());

		PythonFunction process = functions.get(1);
		assertEquals("", process.getReturnType());
		assertEquals("", process.getDocString());
		List<PythonParameter> params = process.getParameters();
		assertEquals(List.of("images", "gain", "count", "name", "mode", "channels"), params.stream().map(PythonParameter::getName).toList());
		// count has no annotation, so its expected INT can only come from its default 3. Literal
		// gives ENUMERATE, and a list of Literal gives LIST_ENUMERATE.
		assertEquals(List.of(PythonParamType.IMAGES, PythonParamType.FLOAT, PythonParamType.INT, PythonParamType.STR,
				PythonParamType.ENUMERATE, PythonParamType.LIST_ENUMERATE), params.stream().map(PythonParameter::getType).toList());
		// images has no default and gives null. The other defaults come back as typed values: a
		// double, an int, a string without its quotes, and a list.
		assertNull(params.get(0).getDefaultValue());
		assertEquals(1.5, params.get(1).getDefaultValue());
		assertEquals(3, params.get(2).getDefaultValue());
		assertEquals("a, b", params.get(3).getDefaultValue());
		assertEquals(List.of("fast", "slow"), params.get(4).getOptions());
		assertEquals("fast", params.get(4).getDefaultValue());
		assertEquals(List.of("GFP", "RFP"), params.get(5).getOptions());
		assertEquals(List.of("GFP"), params.get(5).getDefaultValue());
	}

	@Test
	void aMissingScriptGivesNoFunction(@TempDir Path dir) {
		assertTrue(PythonFunctionExtractor.extractFunctions(dir.resolve("missing.py").toString()).isEmpty());
		assertTrue(PythonFunctionExtractor.extractFunctions(null).isEmpty());
	}
}
