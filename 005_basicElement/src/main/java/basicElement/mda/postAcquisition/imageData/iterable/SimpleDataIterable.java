/*
 * Reads pixel values from image data, either over the whole image or only at the points of one
 * ROI. Iteration is lazy: each iterator() call builds a new walk, so repeated passes start over.
 * Equality and hashing depend only on the ROI, and the display name is built on first request and
 * then cached.
 */
package basicElement.mda.postAcquisition.imageData.iterable;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import it.unimi.dsi.fastutil.doubles.DoubleIterable;
import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableStringValue;

import utils.Utilities;

public class SimpleDataIterable implements DataIterable
{
	private RoiData roi;
	private ObservableStringValue name;

	public SimpleDataIterable()
	{
		this(null);
	}

	public SimpleDataIterable(RoiData roi)
	{
		this.roi = roi;
	}

	@Override
	public Iterable<Number> getDataIterable(MdaImage image)
	{
		return getDataIterable(image.getData());
	}

	@Override
	public Iterable<Number> getDataIterable(ImageData data)
	{
		// Returning a lambda defers the null checks and the ROI walk until iterator() is called.
		// Null data yields an empty iteration.
		return () -> {

			if (data == null)
				return Collections.emptyIterator();
			// Without a ROI, the values come straight from the data's own iterator.
			if (roi == null)
				return data.iterator();
			return new Iterator<Number>() {

				Iterator<PointInt> roiIterator = roi.iterator();

				@Override
				public boolean hasNext()
				{
					return roiIterator.hasNext();
				}

				@Override
				public Number next()
				{
					PointInt next = roiIterator.next();
					// Each ROI point is looked up at its (x, y) in the data, so a ROI with 5
					// points yields 5 values.
					return data.getNumberValue(next.getX(), next.getY());
				}
			};
		};
	}

	@Override
	public DoubleIterable getDataDoubleIterable(ImageData data)
	{
		return () -> {

			// Null data gives an iterator with no values, and nextDouble throws, as the iterator
			// contract requires.
			if (data == null)
				return new DoubleIterator() {

					@Override
					public boolean hasNext()
					{
						return false;
					}

					@Override
					public double nextDouble()
					{
						throw new NoSuchElementException();
					}
				};

			if (roi == null)
				return data.doubleIterator();
			return new DoubleIterator() {

				Iterator<PointInt> roiIterator = roi.iterator();

				@Override
				public boolean hasNext()
				{
					return roiIterator.hasNext();
				}

				@Override
				public double nextDouble()
				{
					PointInt next = roiIterator.next();
					return data.getDoubleValue(next.getX(), next.getY());
				}
			};
		};
	}

	@Override
	public boolean isDependent(RoiData roi)
	{
		// deepEquals is true when both values are null, so a whole-image iterable counts as
		// dependent on a null argument.
		return Objects.deepEquals(this.roi, roi);
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Only the roi is hashed, to match equals; a null roi gives 31 * 1 + 0 = 31.
		result = prime * result + ((roi == null) ? 0 : roi.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SimpleDataIterable other = (SimpleDataIterable) obj;
		if (roi == null)
		{
			if (other.roi != null)
				return false;
		}
		else if (!roi.equals(other.roi))
			return false;
		return true;
	}

	@Override
	public synchronized ObservableStringValue nameProperty()
	{
		// synchronized ensures that concurrent first calls create the name only once.
		if (name == null)
		{
			if (roi == null)
				name = new SimpleStringProperty("Roi");
			else
				Utilities.runSafeAndWaitEnd(() -> {
					// The name is bound to the ROI number and shown one-based, so a roiNum of 0
					// reads "Roi 1" and updates when the number changes.
					name = Bindings.concat("Roi ", roi.roiNumProperty().add(1));
				});
		}
		return name;
	}

	@Override
	public int getIndex()
	{
		// A whole-image iterable always reports index 0.
		return roi == null ? 0 : roi.getRoiNum();
	}

	@Override
	public Collection<RoiData> getDependencies()
	{
		// A null roi gives a one-element list that holds null, not an empty list.
		return Arrays.asList(roi);
	}

	@Override
	public RoiData getRoi()
	{
		return roi;
	}

}
