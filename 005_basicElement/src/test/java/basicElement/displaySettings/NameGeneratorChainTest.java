/*
 * Tests a name generator built as a chain of parts whose texts are joined in order: free text, the
 * current year, a padded time index, more text and a channel index. It also checks that a chain
 * written to JSON and read back is equal to the one written.
 */
package basicElement.displaySettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class NameGeneratorChainTest {

	private static NameGenerator chain() {
		// TimeIndexGenerator(3) gives time 7 as 007, while the channel generator writes 12 without
		// padding.
		return new NameGenerator("Test", new FreeTextGenerator("img_"), new DatePatternGenerator("yyyy"), new FreeTextGenerator("_t"),
				new TimeIndexGenerator(3), new FreeTextGenerator("_c"), new ChannelIndexGenerator());
	}

	@Test
	void freeTextDateAndIndexesBuildTheFileName() {
		ImageIndex index = new ImageIndex();
		index.set(IndexType.time, 7);
		index.set(IndexType.channel, 12);
		JSONObject tags = index.toJson();

		// The year is formatted with the same pattern as the date part, so the expected name holds
		// in any year.
		String year = new SimpleDateFormat("yyyy").format(new Date());
		assertEquals("img_" + year + "_t007_c12", chain().generateName(tags));
	}

	@Test
	void aSavedChainReadsBackEqualAndTheTextTakesPartInEquality() {
		NameGenerator read = new NameGenerator();
		read.fromJson(chain().toJson());
		assertEquals(chain(), read);

		// Free text parts compare by their text, and a date pattern with a letter that
		// SimpleDateFormat does not accept, such as n, is reported invalid.
		assertNotEquals(new FreeTextGenerator("a"), new FreeTextGenerator("b"));
		assertFalse(new DatePatternGenerator("yyyy-nn").isValid());
	}
}
