package basicElement.mda.imageFilter;

import basicElement.mda.postAcquisition.MdaImage;

/** interface for a filter for image frames and the yielded images
 */
public interface ImageFilter extends Iterable<Integer>
{
    /** is the given image in this filter or rejected by this filter?
     */
    public boolean contains(MdaImage i);

    /** returns the number of elements in this filter
     */
    public int getSize();
}
