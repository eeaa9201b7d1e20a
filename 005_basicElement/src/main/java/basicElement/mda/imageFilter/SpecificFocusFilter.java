/*
 * Supplies ListFilter's getIndex with the image's focus index, taken from its image index map.
 */
package basicElement.mda.imageFilter;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;

public class SpecificFocusFilter extends ListFilter
{

    @Override
    int getIndex(MdaImage i)
    {
        return i.getImageIndex().get(IndexType.focus);
    }

}
