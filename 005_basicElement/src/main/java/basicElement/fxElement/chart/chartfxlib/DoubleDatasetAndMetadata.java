package basicElement.fxElement.chart.chartfxlib;

import de.gsi.dataset.AxisDescription;
import de.gsi.dataset.DataSet;
import de.gsi.dataset.DataSet2D;
import de.gsi.dataset.EditableDataSet;
import de.gsi.dataset.event.AddedDataEvent;
import de.gsi.dataset.event.RemovedDataEvent;
import de.gsi.dataset.event.UpdatedDataEvent;
import de.gsi.dataset.spi.AbstractDataSet;
import de.gsi.dataset.utils.AssertUtils;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

/**
 * Basic data echoing DataSet2D per its interface
 *
 * Holds for each point in the data segment :
 *
 * <ol>
 * <li>the value for X
 * <li>the value for Y
 * <li>the data label
 * <li>the style information (used to change rendering properties)
 * </ol>
 *
 * <p>
 * Note: All data are initialised to zero
 *
 * @param <T> Metadata type
 *
 */
public class DoubleDatasetAndMetadata<T> extends AbstractDataSet<DoubleDatasetAndMetadata<T>>
		implements EditableDataSet, DataSet2D, NameableDataset<DoubleDatasetAndMetadata<T>> {

	private static final long serialVersionUID = 6571005810511688568L;

	private transient StringProperty nameProp = new SimpleStringProperty();

	/**
	 * Array of values, indexed by [dimIndex][index]
	 * Ex. x axis: dim 0, y axis: dim 1, etc...
	 */
	private DoubleArrayList[] values;
	/**
	 * List of metadata
	 */
	private transient ObjectArrayList<T> metadatas;
	private boolean rangeValid;

	/**
	 * Constructs an empty {@code DoubleDataSet} with the specified dimension and
	 * with initial size of {@code 2} data points.
	 *
	 * @param name      name of the dataset
	 * @param dimension number of coordinates (i.e. x,y or x,y,z or x,y,z,e ...)
	 */
	public DoubleDatasetAndMetadata(final String name, final int dimension) {
		// The delegated constructor already calls init, so this second call sets the name again
		// and adds a second listener to nameProp.
		this(name, dimension, 2);
		init(name);
	}

	/**
	 * Constructs an empty {@code DoubleDataSet} with the given initial size
	 *
	 * @param name        name of the DataSet
	 * @param nDimension  number of dimensions (i.e. x,y or x,y,z or x,y,z,e ...)
	 * @param initalSize the initial size for the data point list
	 */
	public DoubleDatasetAndMetadata(final String name, final int nDimension, final int initalSize) {
		super(name, nDimension);
		AssertUtils.gtEqThanZero("initalSize", initalSize); //$NON-NLS-1$

		values = new DoubleArrayList[nDimension];
		for (int i = 0; i < nDimension; i++) {
			values[i] = new DoubleArrayList(initalSize);
		}
		metadatas = new ObjectArrayList<>(initalSize);
		
		init(name);
	}

	private void init(String name) {
		nameProp.set(name);
		// Forwards every name change made through the property to the base class name.
		nameProp.addListener((ChangeListener<? super String>) (ob, o, n) -> super.setName(n));
	}

	/**
	 * Adds a data point (must have same number of sub-components associated:
	 * {@code coords}, {@code errors}, {@code labels}, {@code style}) to the end
	 * of the list and invokes the <i>listeners</i> of the {@link DataSetListener}
	 * interface.
	 *
	 * @param value the X, Y, ... coordinates (same length as {@link #getDimension()})
	 * @return itself (fluent design)
	 */
	public DoubleDatasetAndMetadata<T> add(final double[] value) {
		return add(value, null, null);
	}

	/**
	 * Adds a data point to the end of the list and invokes the <i>listeners</i>
	 * of the {@link DataSetListener} interface.
	 *
	 * @param value the X, Y, ... coordinates (same length as {@link #getDimension()})
	 * @param metadata the metadata associated with the data point
	 * @return itself (fluent design)
	 */
	public DoubleDatasetAndMetadata<T> add(final double[] value, T metadata) {
		return add(value, metadata, null);
	}

	/**
	 * Adds a data point to the end of the list and invokes the <i>listeners</i>
	 * of the {@link DataSetListener} interface.
	 *
	 * @param value the X, Y, ... coordinates (same length as {@link #getDimension()})
	 * @param metadata the metadata associated with the data point
	 * @param label the data point label (can be {@code null})
	 * @return itself (fluent design)
	 */
	public DoubleDatasetAndMetadata<T> add(final double[] value, T metadata, String label) {
		// One coordinate per dimension is required; a mismatched array is rejected before the lock
		// is taken.
		if (value.length != values.length)
			throw new IllegalArgumentException();

		lock().writeLockGuard(() -> {
			for (int i = 0; i < value.length; i++) {
				values[i].add(value[i]);
			}
			metadatas.add(metadata);
			if (label != null && !label.isEmpty()) {
				// The label key is the index of the point just appended.
				addDataLabel(values[0].size() - 1, label);
			}
			// While the range is valid it is widened point by point; after a remove or set it must
			// be recomputed from all data.
			if (rangeValid) {
				for (int i = 0; i < value.length; i++) {
					getAxisDescription(i).add(value[i]);
				}
			} else {
				recomputeRange(); // NOSONAR
			}
		});

		return fireInvalidated(new UpdatedDataEvent(this, "add")); //$NON-NLS-1$
	}

	/**
	 * Batch version of add().
	 *
	 * @param valuesNew the X, Y, ... coordinates:
	 *        [#field][point.#field]
	 *        (dimensions must have same length (order not important)
	 * @param metadatasNew the metadata list (point.#metadata) associated with the data point 
	 *           must have same length as the x, y, etc coordinates.
	 * @return itself (fluent design)
	 */
	public DoubleDatasetAndMetadata<T> add(final double[][] valuesNew, final T[] metadatasNew) {
		// null input parameter check
		AssertUtils.notNull("Coordinates", valuesNew); //$NON-NLS-1$
		// This checks the existing metadata list, not metadatasNew, so a null metadatasNew fails
		// later at its length.
		AssertUtils.notNull("Metadata", metadatas); //$NON-NLS-1$

		if (valuesNew.length != values.length)
			throw new IllegalArgumentException();

		// check equal length arrays
		int length = valuesNew[0].length;
		// All coordinate arrays must have the same length as valuesNew[0].
		for (double[] valueNew : valuesNew) {
			if (length != valueNew.length)
				throw new IllegalArgumentException();
		}

		lock().writeLockGuard(() -> {
			int addAt = values[0].size();
			// If fewer metadata than points are given, only that many points are added, e.g. 5
			// points with 3 metadata adds 3.
			int newElements = Math.min(valuesNew[0].length, metadatasNew.length);
			// Grows every list first so setElements can write into the new tail.
			resize(addAt + newElements); // guaranteed >= 0
			for (int i = 0; i < valuesNew.length; i++) {
				values[i].setElements(addAt, valuesNew[i], 0, newElements);
			}
			metadatas.setElements(addAt, metadatasNew, 0, newElements);

			if (rangeValid) {
				for (int i = 0; i < valuesNew.length; i++) {
					getAxisDescription(i).add(valuesNew[i]);
				}
			} else {
				recomputeRange(); // NOSONAR
			}
		});

		return fireInvalidated(new AddedDataEvent(this));
	}

	/**
	 * @see DataSetWriter#add(int, double...)
	 *
	 * @param index the index position where the new data point is inserted. For index values
	 *              less than or equal to zero the new data points are prepended to the front 
	 *              of the existing data, for values larger or equal to the current size, 
	 *              the new data points are appended to the existing data.
	 * @param value the value array
	 * @return itself (fluent interface design)
	 */
	@Override
	public DoubleDatasetAndMetadata<T> add(final int index, final double... value) {
		return add(index, value, null, null);
	}

	/**
	 * Inserts a data point at specified index position to the specified coordinates 
	 * (must have same number of sub-components: {@code coords}, 
	 * {@code errors}, {@code labels}, {@code style}).  
	 * 
	 * The new data points are inserted into this field position before the previous
	 * point at {@code index} - the data point at {@code index} and any subsequent are 
	 * then shifted accordingly.
	 *
	 * For index values less than or equal to zero the new data points are prepended 
	 * to the front of the existing data, for values larger or equal to the current size, 
	 * the new data points are appended to the existing data.
	 *
	 * Note: after each call the listeners of the {@link DataSetListener} interface are invoked.
	 *
	 * @param index the index position where the new data point is inserted. For index values
	 *              less than or equal to zero the new data points are prepended to the front 
	 *              of the existing data, for values larger or equal to the current size, 
	 *              the new data points are appended to the existing data.
	 * @param value the value array
	 * @param metadata the metadata
	 * @return itself (fluent interface design)
	 */
	public DoubleDatasetAndMetadata<T> add(final int index, final double[] value, final T metadata) {
		return add(index, value, metadata, null);
	}

	/**
	 * see {@link #add(int, double[])}
	 *
	 * @param index the index position where the new data point is inserted. For index values
	 *              less than or equal to zero the new data points are prepended to the front 
	 *              of the existing data, for values larger or equal to the current size, 
	 *              the new data points are appended to the existing data.
	 * @param value the value array
	 * @param metadata the metadata
	 * @param label the name to be added to the position index
	 * @return itself (fluent interface design)
	 */
	public DoubleDatasetAndMetadata<T> add(final int index, final double[] value, final T metadata, final String label) {
		lock().writeLockGuard(() -> {
			// Clamps the index into 0..size, e.g. index -3 becomes 0 and index 99 on 10 points
			// becomes 10.
			final int indexAt = Math.max(0, Math.min(index, getDataCount()));
			for (int i = 0; i < value.length; i++) {
				values[i].add(indexAt, value[i]);
			}
			metadatas.add(indexAt, metadata);
			// Labels and styles keyed at or after indexAt move up by one so they stay on their
			// points.
			getDataLabelMap().addValueAndShiftKeys(indexAt, values[0].size(), label);
			getDataStyleMap().shiftKeys(indexAt, values[0].size());

			if (rangeValid) {
				for (int i = 0; i < value.length; i++) {
					getAxisDescription(i).add(value[i]);
				}
			} else {
				recomputeRange(); // NOSONAR
			}
		});

		return fireInvalidated(new AddedDataEvent(this));
	}

	/**
	 * see {@link #add(int, double[], Object)}
	 *
	 * @param index the index position where the new data point is inserted. For index values
	 *              less than or equal to zero the new data points are prepended to the front 
	 *              of the existing data, for values larger or equal to the current size, 
	 *              the new data points are appended to the existing data.
	 * @param valuesNew [#dimension][size] of data to add
	 * @param metadatasNew the metadata
	 * @return itself (fluent interface design)
	 */
	public DoubleDatasetAndMetadata<T> add(final int index, final double[][] valuesNew,
			final T[] metadatasNew) {
		AssertUtils.notNull("Coordinates", valuesNew); //$NON-NLS-1$
		AssertUtils.areEqual(getDimension(), valuesNew.length);
		// Every dimension inserts the length of valuesNew[0] elements.
		final int min = valuesNew[0].length;
		for (final double[] value : valuesNew) {
			AssertUtils.notNull("Coordinate", value); //$NON-NLS-1$
		}
		AssertUtils.notNull("Metadatas", metadatasNew); //$NON-NLS-1$
		for (int i = 1; i < valuesNew.length; i++) {
			AssertUtils.notNull("Coordinate " + i, valuesNew[i]); //$NON-NLS-1$
			AssertUtils.equalDoubleArrays(valuesNew[0], valuesNew[i], min);
		}

		lock().writeLockGuard(() -> {
			final int indexAt = Math.max(0, Math.min(index, getDataCount()));
			final int count = Math.min(min, metadatasNew.length);
			for (int i = 0; i < valuesNew.length; i++) {
				values[i].addElements(indexAt, valuesNew[i], 0, count);
			}
			metadatas.addElements(indexAt, metadatasNew, 0, count);

			if (rangeValid) {
				for (int i = 0; i < valuesNew.length; i++) {
					getAxisDescription(i).add(valuesNew[i]);
				}
			} else {
				recomputeRange(); // NOSONAR
			}

			// Label and style keys are shifted only after the values are in place.
			getDataLabelMap().shiftKeys(indexAt, values[0].size());
			getDataStyleMap().shiftKeys(indexAt, values[0].size());
		});

		return fireInvalidated(new AddedDataEvent(this));
	}

	/**
	 * Removes all data point of this DataSet
	 *
	 * @return itself (fluent interface)
	 */
	public DoubleDatasetAndMetadata<T> clearData() {
		lock().writeLockGuard(() -> {
			for (DoubleArrayList valuesDim : values) {
				valuesDim.clear();
			}
			metadatas.clear();
			getDataLabelMap().clear();
			getDataStyleMap().clear();
			// Metadata and label maps are cleared with the values so no stale entry refers to a
			// removed index.
			clearMetaInfo();
			invalidateRange();
		});
		return fireInvalidated(new RemovedDataEvent(this, "clearData()")); //$NON-NLS-1$
	}

	/**
	 * Reads the backing array directly without the read lock; indices past getDataCount but inside
	 * the capacity return stale or zero values rather than throwing.
	 */
	@Override
	public double get(final int dimIndex, final int index) {
		// This method implementation isn't ACID either, but it's faster.
		return values[dimIndex].elements()[index];
	}

	public int getCapacity() {
		// The smallest backing array across dimensions is reported; with zero dimensions the
		// result is 0 instead of Integer.MAX_VALUE.
		int capacity = Integer.MAX_VALUE;
		boolean init = false;
		for (DoubleArrayList valuesDim : values) {
			capacity = Math.min(valuesDim.elements().length, capacity);
			init = true;
		}
		return init ? capacity : 0;

	}

	@Override
	public int getDataCount() {
		// The count is the shortest dimension, so a partly filled dimension limits what is
		// readable.
		int size = Integer.MAX_VALUE;
		boolean init = false;
		for (DoubleArrayList valuesDim : values) {
			size = Math.min(valuesDim.size(), size);
			init = true;
		}
		return init ? size : 0;
	}

	public T getMetadata(final int index) {
		// Reads the backing array without a bounds check against getDataCount.
		return metadatas.elements()[index];
	}

	public Object[] getMetadatas() {
		// Returns the backing array itself, which may be longer than getDataCount and contain
		// nulls past the end. The list was not made from a typed array, so that array is an
		// Object[].
		return metadatas.elements();
	}
	
	/*
	 * N.B. getValues, getX and getY read the backing arrays without taking
	 * the read lock.
	 */

	@Override
	public double[] getValues(final int dimIndex) {
		// Returns the live backing array; its length is the capacity, not the data count.
		return values[dimIndex].elements();
	}

	@Override
	public double getX(final int index) {
		// This method implementation isn't ACID either, but it's faster.
		return getValues(0)[index];
	}

	@Override
	public double getY(final int index) {
		// This method implementation isn't ACID either, but it's faster.
		return getValues(1)[index];
	}

	public DoubleDatasetAndMetadata<T> increaseCapacity(final int amount) {
		lock().writeLockGuard(() -> {
			final int size = getDataCount();
			// Growing to capacity + amount allocates the larger arrays; resizing back to size
			// keeps them but restores the count.
			resize(getCapacity() + amount);
			resize(size);
		});
		return getThis();
	}

	@Override
	public DoubleDatasetAndMetadata<T> remove(final int index) {
		return remove(index, index + 1);
	}

	/**
	 * see {@link #remove(int)}
	 *
	 * @param fromIndex lower removal range (inclusive)
	 * @param toIndex   upper removal range (exclusive)
	 *
	 * @return returns itself (fluent interface)
	 */
	public DoubleDatasetAndMetadata<T> remove(final int fromIndex, final int toIndex) {
		lock().writeLockGuard(() -> {
			// fromIndex must lie inside the data and must not exceed toIndex; toIndex past the end
			// is clamped.
			AssertUtils.indexInBounds(fromIndex, getDataCount(), "fromIndex");
			AssertUtils.indexOrder(fromIndex, "fromIndex",
					toIndex, "toIndex");

			final int clampedToIndex = Math.min(toIndex, getDataCount());
			for (DoubleArrayList valueDim : values) {
				valueDim.removeElements(fromIndex, clampedToIndex);
			}
			metadatas.removeElements(fromIndex, clampedToIndex);

			getDataLabelMap().remove(fromIndex, clampedToIndex);
			getDataStyleMap().remove(fromIndex, clampedToIndex);

			// Removed points may have held the min or max, so limits are recomputed on the next
			// add.
			invalidateRange();
		});

		return fireInvalidated(new RemovedDataEvent(this));
	}

	public DoubleDatasetAndMetadata<T> resize(int size) {
		lock().writeLockGuard(() -> {
			for (DoubleArrayList valueDim : values) {
				// Growing fills new value slots with zero and new metadata slots with null;
				// shrinking drops the tail.
				valueDim.size(size);
			}
			metadatas.size(size);
		});

		return fireInvalidated(new UpdatedDataEvent(this, "increaseCapacity()")); //$NON-NLS-1$
	}

	/**
	 * Copies a data point with the specified X, Y, ... coordinates (must have same
	 * number of sub-components as {@link #getDimension()}) at the specified index
	 * position of this data set.
	 *
	 * Note: If the index is larger than the bounds of the current data arrays, both
	 * arrays will be 'resized' and filled with zero.
	 *
	 * @param index the index of the data point to be replaced
	 * @param value the X, Y, Z, ... coordinates (same length as {@link #getDimension()})
	 * @return itself (fluent interface design)
	 * @see #add(int, double[]) DataSetWriter::add()
	 */
	@Override
	public DoubleDatasetAndMetadata<T> set(final int index, final double... value) {
		// The values are written while the point's current metadata is kept.
		final T metadata = index < metadatas.size() ? metadatas.get(index) : null;
		return set(index, value, metadata);
	}

	/**
	 * see DataSetWriter#set(int,double,double)
	 *
	 * @param index the index of the data point to be replaced
	 * @param x     the x coordinates
	 * @param y     the y coordinates
	 *
	 * @return itself (fluent interface design)
	 */
	public DoubleDatasetAndMetadata<T> set(final int index,
			final double x, final double y) {
		return set(index, new double[] { x, y });
	}

	/**
	 * Copy the data point from individual components to the specified index position of this data set.
	 * (must have same number of sub-components as {@link #getDimension()})
	 *
	 * Note: If the index is larger than the bounds of the current data arrays, both
	 * arrays will be 'resized' and filled with zero.
	 *
	 * @param index    the index of the data point to be replaced
	 * @param value the X, Y, Z, ... coordinates (same length as {@link #getDimension()})
	 * @param metadata the metadata
	 * @return itself (fluent interface design)
	 */
	public DoubleDatasetAndMetadata<T> set(final int index, final double[] value, final T metadata) {
		lock().writeLockGuard(() -> {
			// Writing past the end grows the data to index + 1, zero-filling any gap, e.g. index 7
			// on 5 points gives 8 points.
			final int dataCount = Math.max(index + 1, getDataCount());
			for (int i = 0; i < value.length; i++) {
				values[i].size(dataCount);
				values[i].elements()[index] = value[i];
			}
			metadatas.size(dataCount);
			metadatas.elements()[index] = metadata;

			// The old label and style of the overwritten point no longer apply.
			getDataLabelMap().remove(index);
			getDataStyleMap().remove(index);

			invalidateRange();
		});

		return fireInvalidated(new UpdatedDataEvent(this, "set - single")); //$NON-NLS-1$
	}

	/**
	 * Copy the data points from individual components to arrays starting at the
	 * given index position of this data set.  (must have same number of sub-components as
	 * {@link #getDimension()})
	 *
	 * Note: after each call the listeners of the {@link DataSetListener} interface are invoked.
	 *
	 * @param index  the start index of the data point to be replaced
	 * @param valuesNew the X, Y, ... coordinates
	 * @param metadatasNew the metadata array
	 * @return itself (fluent interface design)
	 */
	public DoubleDatasetAndMetadata<T> set(final int index,
			final double[][] valuesNew, final T[] metadatasNew) {
		lock().writeLockGuard(() -> {
			// Grows to cover index + length, e.g. index 8 with 4 points on 10 gives 12; existing
			// data is never shrunk.
			resize(Math.max(index + valuesNew[0].length, values[0].size()));
			for (int i = 0; i < valuesNew.length; i++) {
				System.arraycopy(valuesNew[i], 0, values[i].elements(), index, valuesNew[i].length);
			}
			System.arraycopy(metadatasNew, 0, metadatas.elements(), index, metadatasNew.length);
			getDataLabelMap().remove(index, index + valuesNew[0].length);
			getDataStyleMap().remove(index, index + valuesNew[0].length);

			invalidateRange();
		});

		return fireInvalidated(new UpdatedDataEvent(this, "set - via arrays")); //$NON-NLS-1$
	}

	public DoubleDatasetAndMetadata<T> setAll(double[][] valuesNew, T[] metadatasNew) {
		lock().writeLockGuard(() -> {
			// Sizes every list to the new point count before copying over it.
			resize(valuesNew[0].length);
			for (int i = 0; i < valuesNew.length; i++) {
				values[i].setElements(valuesNew[i]);
				System.arraycopy(valuesNew[i], 0, values[i].elements(), 0, valuesNew[i].length);
			}
			System.arraycopy(metadatasNew, 0, metadatas.elements(), 0, metadatasNew.length);
			getDataLabelMap().clear();
			getDataStyleMap().clear();

			invalidateRange();
		});

		return fireInvalidated(new UpdatedDataEvent(this, "set - via arrays")); //$NON-NLS-1$
	}

	private void invalidateRange() {
		rangeValid = false;
		// Clearing the axis descriptions forces recomputeRange on the next add.
		getAxisDescriptions().forEach(AxisDescription::clear);
	}

	private void recomputeRange() {
		// Only dimensions 0 and 1 are recomputed, so extra dimensions keep no limits.
		recomputeLimits(0);
		recomputeLimits(1);
		rangeValid = true;
	}

	public DoubleDatasetAndMetadata<T> trim() {
		lock().writeLockGuard(() -> {
			for (DoubleArrayList valueDim : values) {
				valueDim.trim(0);
			}
			metadatas.trim(0);
		});

		return fireInvalidated(new UpdatedDataEvent(this, "increaseCapacity()")); //$NON-NLS-1$
	}

	@Override
	public DoubleDatasetAndMetadata<T> setName(String name) {
		nameProp.set(name);
		return super.setName(name);
	}

	@Override
	public StringProperty nameProperty() {
		return nameProp;
	}

	public DataSet set(DataSet other, boolean copy) {
		throw new UnsupportedOperationException();
	}
}
