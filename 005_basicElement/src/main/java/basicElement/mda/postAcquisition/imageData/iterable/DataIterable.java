/*
 * Defines a source of numeric pixel values taken from image data, either from the whole image or
 * limited to a ROI. It offers boxed and primitive double iteration, checks whether it depends on a
 * ROI, and gives an observable name and an index; the MdaImage overload and getDataName delegate
 * to other members.
 */
package basicElement.mda.postAcquisition.imageData.iterable;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.RoiData;

import it.unimi.dsi.fastutil.doubles.DoubleIterable;

import java.util.Collection;

import javafx.beans.value.ObservableStringValue;

public interface DataIterable
{

	public boolean isDependent(RoiData roi);

	public Collection<RoiData> getDependencies();

	public default Iterable<Number> getDataIterable(MdaImage image)
	{
		return getDataIterable(image.getData());
	}

	public Iterable<Number> getDataIterable(ImageData data);

	public DoubleIterable getDataDoubleIterable(ImageData data);

	public default String getDataName()
	{
		return nameProperty().get();
	}

	public ObservableStringValue nameProperty();

	public int getIndex();

	public RoiData getRoi();
}
