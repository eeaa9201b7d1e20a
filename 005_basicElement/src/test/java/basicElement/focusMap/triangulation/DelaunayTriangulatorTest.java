package basicElement.focusMap.triangulation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class DelaunayTriangulatorTest {

	@Test
	void triangulatesFourPointsWithTheGivenVerticesAndRefusesTwo() throws NotEnoughPointsException {
		Vector2D a = new Vector2D(0, 0);
		Set<Vector2D> points = new HashSet<>(Set.of(a, new Vector2D(10, 0), new Vector2D(0, 10), new Vector2D(11, 12)));
		DelaunayTriangulator triangulator = new DelaunayTriangulator(points);
		triangulator.triangulate();

		assertEquals(2, triangulator.getTriangles().size());
		long containing = triangulator.getTriangles().stream().filter(t -> t.contains(new Vector2D(1, 1))).count();
		assertEquals(1, containing);
		Triangle2D first = triangulator.getTriangles().stream().filter(t -> t.contains(new Vector2D(1, 1))).findFirst().get();
		// Vertices are the instances given, so they key the caller's maps.
		assertTrue(first.a == a || first.b == a || first.c == a);

		DelaunayTriangulator tooFew = new DelaunayTriangulator(Set.of(a, new Vector2D(1, 1)));
		assertThrows(NotEnoughPointsException.class, tooFew::triangulate);
		assertTrue(tooFew.getTriangles().isEmpty());
	}
}
