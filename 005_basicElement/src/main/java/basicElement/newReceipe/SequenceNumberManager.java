/*
 * Hands out sequence numbers keyed by a name and an integer index. Each name maps to a SequenceNum
 * holder, and each holder assigns a number to an index on first request and returns that same
 * number afterwards. Numbers come from one static counter, so distinct name/index pairs get
 * distinct values across every manager until the int counter wraps.
 */
package basicElement.newReceipe;

import it.unimi.dsi.fastutil.ints.Int2IntArrayMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public class SequenceNumberManager {
	
	private static final class SequenceId{
		private final String name;
		
		public SequenceId(String name) {
			super();
			this.name = name;
		}

		@Override
		public int hashCode() {
			return Objects.hash(name);
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			SequenceId other = (SequenceId) obj;
			return Objects.equals(name, other.name);
		}
	}
	
	private final Map<SequenceId, SequenceNum> sequenceNumMap = new HashMap<>();
	
	/**
	 * Shared by all holders of all managers; starts at 0.
	 */
	private static final AtomicInteger COUNTER = new AtomicInteger();
	
	public static final class SequenceNum{
		private final Int2IntArrayMap sequenceNumMap = new Int2IntArrayMap();
		/**
		 * Kept apart from the allocated numbers; only incrSequenceRunIdx changes it.
		 */
		private int sequenceRunIdx = 0;
		
		public int getNum() {
			return this.getNum(0);
		}
		
		public synchronized int getNum(int index) {
			// Synchronized on the holder so allocation is serialised for direct callers as well.
			return sequenceNumMap.computeIfAbsent(index, k-> COUNTER.getAndIncrement());
		}
		
		public int getPrintIndex() {
			return sequenceRunIdx;
		}
		
		public void incrSequenceRunIdx() {
			sequenceRunIdx++;
		}
	}
	
	public synchronized int getSequenceNum(String name) {
		return this.getSequenceNum(name, 0);
	}
	
	public synchronized int getSequenceNum(String name, int index) {
		return getSequenceNumObj(name).getNum(index);
	}
	
	public synchronized SequenceNum getSequenceNumObj(String name) {
		// Example in a fresh process: getSequenceNum("A") gives 0, then "B" gives 1, then "A"
		// again gives 0.
		return this.sequenceNumMap.computeIfAbsent(new SequenceId(name), k-> new SequenceNum());
	}
}
