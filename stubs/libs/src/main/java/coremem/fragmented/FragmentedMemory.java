package coremem.fragmented;

import coremem.offheap.OffHeapMemory;

import java.util.List;

/**
 * Stand-in for coremem.fragmented.FragmentedMemory (coremem, not available here): memory made of
 * several buffers, one per plane of a volume.
 */
public class FragmentedMemory {

	private final List<OffHeapMemory> fragments;

	private FragmentedMemory(List<OffHeapMemory> fragments) {
		this.fragments = fragments;
	}

	public static FragmentedMemory wrap(OffHeapMemory... fragments) {
		return new FragmentedMemory(List.of(fragments));
	}
}
