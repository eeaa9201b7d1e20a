/*
 * Accepts every image and iterates the single index 0, so an unfiltered dimension counts as one
 * entry; one shared instance serves all uses.
 */
package basicElement.mda.imageFilter;

import basicElement.mda.postAcquisition.MdaImage;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class NoFilter implements ImageFilter
{
    /**
     * Eagerly built singleton; the private constructor keeps it the only instance.
     */
    private static final NoFilter noFilter = new NoFilter();

    public static NoFilter getNofilter()
    {
        return noFilter;
    }

    private NoFilter()
    {
    }

    @Override
    public boolean contains(MdaImage i)
    {
        return true;
    }

    @Override
    public Iterator<Integer> iterator()
    {
        // yields the single index 0
        return new Iterator<Integer>()
        {
            int val = 0;

            @Override
            public boolean hasNext()
            {
                return val == 0;
            }

            @Override
            public Integer next()
            {
                if (!hasNext())
                    throw new NoSuchElementException();
                // Returns 0 and moves val to 1, so hasNext turns false after one call.
                return val++;
            }
        };
    }

    @Override
    public int getSize()
    {
        return 1;
    }

}
