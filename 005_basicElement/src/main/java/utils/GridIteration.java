/*
 * Visits every cell of a rectangle once, in row order or column order, either in the same
 * direction each time or reversing direction on every odd row or column (snake). Cells go to an
 * IntBiConsumer as offsets from (xMin, yMin).
 */
package utils;

public class GridIteration {

	public enum StartingPoint {
		TOP_LEFT
	}

	public enum Direction {
		HORIZONTAL, VERTICAL
	}

	public enum IterationKind {
		READ_MODE, SNAKE_MODE
	}

	private Direction direction;
	private StartingPoint start;
	private IterationKind kind;

	public GridIteration(Direction direction, StartingPoint start, IterationKind kind) {
		this.direction = direction;
		this.start = start;
		this.kind = kind;
	}

	/**
	 * xMax and yMax are exclusive; a zero width or height gives no calls, and reported x, y run
	 * from 0 to width-1 and height-1.
	 */
	public void iterate(int xMin, int yMin, int xMax, int yMax, IntBiConsumer  consumer) {
		int width = xMax - xMin;
		int height = yMax - yMin;
		int nTotal = width * height;
		for (int i = 0; i < nTotal; i++) {
			int x, y;
			if (this.direction == Direction.HORIZONTAL) {
				x = i % width;
				y = i / width;
				if (this.kind == IterationKind.SNAKE_MODE
						&& y % 2 == 1) {
					x = width - x - 1;
				}
			} else {
				// Column-major: index i walks down each column before moving right, with odd
				// columns reversed in snake mode.
				x = i / height;
				y = i % height;
				if (this.kind == IterationKind.SNAKE_MODE
						&& x % 2 == 1) {
					y = height - y - 1;
				}
			}
			consumer.accept(x, y);
		}
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public StartingPoint getStart() {
		return start;
	}

	public void setStart(StartingPoint start) {
		this.start = start;
	}

	public IterationKind getKind() {
		return kind;
	}

	public void setKind(IterationKind kind) {
		this.kind = kind;
	}

}
