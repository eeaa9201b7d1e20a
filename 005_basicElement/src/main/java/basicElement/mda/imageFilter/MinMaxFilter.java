/*
 * Accepts images whose index along one chosen dimension lies in the half-open range min to max,
 * and iterates exactly those index values through a MinMaxIterator.
 */
package basicElement.mda.imageFilter;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;

import java.util.Iterator;

public class MinMaxFilter implements ImageFilter
{
    /**
     * Mutable through the setters; iterator copies both when called, so later changes don't affect
     * an iterator already handed out.
     */
    private int min, max;
    private final IndexType indexType;

    public MinMaxFilter(IndexType indexType)
    {
        // The default range 0 to 1 admits only index 0.
        this(indexType, 0, 1);
    }

    public MinMaxFilter(IndexType indexType, int min, int max)
    {
        this.indexType = indexType;
        this.min = min;
        this.max = max;
   }

    @Override
    public boolean contains(MdaImage i)
    {
        if (i == null)
            return false;
        int index = getIndex(i);

        // Max is exclusive: with min 2 and max 5, indices 2, 3 and 4 pass and 5 is rejected.
        return (min <= index) && (index < max);
    }

    private final int getIndex(MdaImage i)
    {
        return i.getImageIndex().get(getIndexType());
    }

    protected IndexType getIndexType()
    {
        return indexType;
    }

    public void setMin(int min)
    {
        this.min = min;
    }

    public void setMax(int max)
    {
        this.max = max;
    }

    @Override
    public Iterator<Integer> iterator()
    {
        return new MinMaxIterator(min, max);
    }

    /**
     * This counts max exclusively, so it equals the number of indices contains and
     * iterator admit: 2 to 5 gives 3 here and iterates 3 values.
     */
    public int getSize()
    {
        return max - min;
    }

    @Override
    public String toString()
    {
        return "MinMaxFilter : " + getIndexType() + " " + min + " " +max;
    }
    
}
