package utils;

import java.util.List;
import java.util.function.Function;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public final class BindingUtil {

	private BindingUtil() {
	}

	/**
	 * Fills target with the mapped elements of source and keeps it so: each element added to
	 * source is mapped once and inserted at the same place, each removed one is removed.
	 */
	public static <S, T> void mapContent(ObservableList<T> target, ObservableList<S> source, Function<? super S, ? extends T> mapper) {
		target.setAll(source.stream().map(mapper).toList());
		source.addListener((ListChangeListener<S>) change -> {
			while (change.next()) {
				if (change.wasPermutated()) {
					List<T> moved = target.subList(change.getFrom(), change.getTo()).stream().toList();
					for (int i = change.getFrom(); i < change.getTo(); i++) {
						target.set(change.getPermutation(i), moved.get(i - change.getFrom()));
					}
				} else {
					if (change.wasRemoved()) {
						target.remove(change.getFrom(), change.getFrom() + change.getRemovedSize());
					}
					if (change.wasAdded()) {
						target.addAll(change.getFrom(), change.getAddedSubList().stream().map(mapper).toList());
					}
				}
			}
		});
	}
}
