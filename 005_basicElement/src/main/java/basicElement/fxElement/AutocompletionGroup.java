/*
 * Reference-counted set of suggestion strings: each add raises a string's count and each remove
 * lowers it, and the string leaves the sorted set only at zero, so a value added twice stays until
 * it is removed twice. Filtering matches substrings case-insensitively and returns matches in
 * alphabetical order.
 */
package basicElement.fxElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class AutocompletionGroup {
	private SortedSet<String> entries;
	private Map<String, Integer> entriesMap;
	
	public AutocompletionGroup() {
		this.entries = new TreeSet<String>();
		this.entriesMap = new HashMap<String, Integer>();
	}
	
	/**
	 * Null is ignored; a new entry starts at 0 and is immediately counted up to 1.
	 */
	public void addEntry(String entry) {
		if (entry != null) {
			if (!this.entriesMap.containsKey(entry)) {
				this.entriesMap.put(entry, 0);
				this.entries.add(entry);
			}
			this.entriesMap.put(entry, this.entriesMap.get(entry)+1);
		}
	}
	
	/**
	 * Strings never added, null among them, are ignored.
	 */
	public void removeEntry(String entry) {
		if (this.entriesMap.containsKey(entry)) {
			int cpt = this.entriesMap.get(entry)-1;
			this.entriesMap.put(entry, cpt);
			if (cpt == 0) {
				this.entriesMap.remove(entry);
				this.entries.remove(entry);
			}
		}
	}
	
	/**
	 * The filter must be non-null; the empty string matches every entry, which the text field uses
	 * to list them all.
	 */
	public List<String> getFilteredEntries(String filter) {
		return this.entries.stream().filter(e -> e.toLowerCase().contains(filter.toLowerCase())).collect(Collectors.toList());
	}
}
