/*
 * Checks that the exclusive possibilities for n indexes are all ordered pairs (i, j) with i
 * different from j, sorted by i and then j. That gives n(n-1) pairs: 6 for n = 3 and none for n =
 * 1.
 */
package basicElement.mda.stackImage.postAcquisition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class IndexesIntTest {

	@Test
	void allExclusivePossibilitiesAreTheOrderedPairsOfDifferentIndexes() {
		List<IndexesInt> pairs = IndexesInt.createAllExclusivePossibilities(3);
		assertEquals(List.of(new IndexesInt(0, 1), new IndexesInt(0, 2), new IndexesInt(1, 0),
				new IndexesInt(1, 2), new IndexesInt(2, 0), new IndexesInt(2, 1)), pairs);
		assertTrue(IndexesInt.createAllExclusivePossibilities(1).isEmpty());
	}
}
