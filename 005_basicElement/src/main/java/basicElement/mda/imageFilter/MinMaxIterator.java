/*
 * Counts upward from min to max exclusive, one Integer per next call; 2 to 5 yields 2, 3, 4.
 */
package basicElement.mda.imageFilter;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class MinMaxIterator implements Iterator<Integer>
{
    private int curValue, curMax;

    public MinMaxIterator(int min, int max)
    {
        this.curValue = min;
        this.curMax = max;
    }

    @Override
    public boolean hasNext()
    {
        return curValue < curMax;
    }

    @Override
    public Integer next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        // Keeps the value before incrementing, so min itself is the first result.
        int rS = curValue;
        curValue++;
        return rS;
    }

}
