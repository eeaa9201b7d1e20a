package com.galrolia.graph;

/**
 * Names one input or output of a cell: its type (e.g. default input, condition output) and its
 * index among the in/outs of that type.
 */
public final class CellInOutId {

	private final int type;
	private final int index;

	public CellInOutId(int type, int index) {
		this.type = type;
		this.index = index;
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof CellInOutId))
			return false;
		CellInOutId other = (CellInOutId) obj;
		return type == other.type && index == other.index;
	}

	@Override
	public int hashCode() {
		// For example, 2:1 hashes to 63. Ids key Cell's edge lists, so equals and hashCode must
		// stay by value.
		return 31 * type + index;
	}

	@Override
	public String toString() {
		// This text appears in MISSING_EDGE messages, for example "0:1".
		return type + ":" + index;
	}
}
