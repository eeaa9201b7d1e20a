/*
 * Keeps a name-keyed collection of resource elements in one observable list and exposes live views
 * of it, sorted case-insensitively by name. initilizeResources loads each matching file in a
 * directory through a caller-supplied factory and passes the results to add. add either appends a
 * new element or merges it into the one already holding that name. The sorted and filtered views
 * all track the same backing list, so changes made through add, remove or removeAll appear in
 * every view.
 */
package main.application;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.SortedList;

import utils.ParameterWithName;

public class ResourcesElemManager<T extends ParameterWithName<T>> {

	private final ObservableList<T> elems = FXCollections.observableArrayList();
	/**
	 * Built once from elems, so it re-sorts itself whenever elems changes.
	 */
	private final ObservableList<T> elemsReadOnly = elems.sorted(nameComparator());

	/**
	 * listFiles returns null when rootDir is not a readable directory, and then nothing is loaded.
	 * A file is logged and skipped when its factory result is null or when the read or factory
	 * call throws; the loop then goes on with the next file.
	 */
	public void initilizeResources(File rootDir, BiFunction<File, String, T> factory, FileFilter fileFilter) {
		File[] resourceFiles = rootDir.listFiles(fileFilter);
		if (resourceFiles != null) {
			for (File resourceFile : resourceFiles) {
				try {
					T newElem = factory.apply(resourceFile, FileUtils.readFile(resourceFile.getAbsolutePath()));
					if (newElem != null) {
						add(newElem);
					} else {
						Logger.log(ELogLevel.LOG_ERROR, "Can't load resource : " + resourceFile);
					}
				} catch (Exception e) {
					Logger.log(ELogLevel.LOG_ERROR,
							"Can't load resource : " + resourceFile + " (" + e.getMessage() + ")");
				}
			}
		}
	}

	public void add(T elem) {
		if (elem == null) {
			return;
		}
		T existingElem = null;
		int curIndex = 0;
		int existingChanIndex = -1;
		Iterator<T> iterator = elems.iterator();
		// Stops at the first name match. Names compare case-sensitively, so "Foo" and "foo" are
		// kept as two elements even though they sort next to each other.
		while (existingElem == null && iterator.hasNext()) {
			T next = iterator.next();
			if (next.getName().equals(elem.getName())) {
				existingElem = next;
				existingChanIndex = curIndex;
			}
			curIndex++;
		}
		if (existingElem == null) {
			elems.add(elem);
		} else {
			// The existing instance keeps its identity and takes the new values; setting it back
			// at its own index fires a replace change, so the sorted views and other listeners see
			// the update.
			existingElem.set(elem);
			elems.set(existingChanIndex, existingElem);
		}
	}

	public boolean remove(T t) {
		return elems.remove(t);
	}

	public boolean removeAll(Collection<T> items) {
		return elems.removeAll(items);
	}

	public boolean contains(T t) {
		return elems.contains(t);
	}

	public ObservableList<T> getElemsReadOnly() {
		return elemsReadOnly;
	}

	/**
	 * Each call builds a new SortedList over elems, separate from the one getElemsReadOnly
	 * returns.
	 */
	public SortedList<T> createSortedView() {
		return elems.sorted(nameComparator());
	}

	/**
	 * Filters first, then sorts only the elements that pass the predicate.
	 */
	public ObservableList<T> createFilteredSortedView(Predicate<T> predicate) {
		return elems.filtered(predicate).sorted(nameComparator());
	}

	private Comparator<T> nameComparator() {
		return Comparator.comparing(ParameterWithName::getName, String.CASE_INSENSITIVE_ORDER);
	}

}
