/*
 * Stores values of type T in a tree of nested Object arrays, with one level for each dimension and
 * every cell starting as null. Values are read and written by an index tuple with one entry per
 * dimension. They are visited in row-major order by forEach and by the iterator, or all at once on
 * a thread pool by forEachParallel.
 */
package basicElement.mda.postAcquisition;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class MultiDimArray<T> implements Iterable<T>{

    /**
     * Root of the nested arrays; arrays at the last level hold the T values themselves.
     */
    private Object array;
    private int dimensionNumber;

    public MultiDimArray(int... sizes) {
        // No sizes means one dimension of length 1, so dimensionNumber is at least 1.
        if (sizes.length==0) sizes=new int[]{1};
        this.array=createArray(sizes, 0);
        this.dimensionNumber=sizes.length;
    }

    /**
     * Builds one level per call; sizes {2,3} give an Object[2] whose two entries are Object[3]
     * filled with null. A negative size throws NegativeArraySizeException.
     */
    private Object createArray(int[] sizes, int index) {
        Object[] subArray = new Object[sizes[index]];

        if (index + 1 < sizes.length) {
            for (int i = 0; i < sizes[index]; i++) {
                subArray[i] = createArray(sizes, index + 1);
            }
        }

        return subArray;
    }

    /**
     * An index past a dimension's length returns null rather than throwing, but a negative index
     * throws ArrayIndexOutOfBoundsException.
     */
    public T get(int... indexes) {
        if (indexes.length != dimensionNumber) {
            throw new IllegalArgumentException("Expected size : " + dimensionNumber + " Find : " + Arrays.toString(indexes));
        }
        Object res = array;
        for (int i : indexes) {
            if (!(res instanceof Object[]) || i >= ((Object[]) res).length) {
                return null;
            }
            res = ((Object[]) res)[i];
        }
        return (T) res;
    }

    /**
     * With sizes {2,3}, set(t,5,0) throws because an outer index is too large, while set(t,1,5)
     * changes nothing because only the last index is out of range.
     */
    public void set(T t, int... indexes) {
        if (indexes.length != dimensionNumber) {
            throw new IllegalArgumentException();
        }
        if (dimensionNumber==0) {
            this.array=t;
        }
        else {
            Object subArray = array;
            int index;
            int arrayLevel;
            for (arrayLevel = 0; arrayLevel < indexes.length-1; arrayLevel++) {
                index = indexes[arrayLevel];
                if (!(subArray instanceof Object[]) || index >= ((Object[]) subArray).length) {
                    throw new IndexOutOfBoundsException("Invalid indexes : " + Arrays.toString(indexes));
                }
                subArray = ((Object[]) subArray)[index];
            }
            index = indexes[arrayLevel];
            if ((subArray instanceof Object[]) && index < ((Object[]) subArray).length) {
                ((Object[]) subArray)[index] = t;
            }
        }
    }

    @Override
    public void forEach(Consumer<? super T> consumer) {
        // Visits every cell in row-major order, empty (null) cells included.
        forEachRec(consumer, this.array, 0, null);
    }

    public void forEachParallel(Consumer<T> consumer) {
        // One thread fewer than the processor count, but at least one; for example, 8 processors
        // give 7 threads.
        int availableProcessors = Math.max(Runtime.getRuntime().availableProcessors() -1, 1);
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(availableProcessors, availableProcessors, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Cells are handed to the pool in row-major order but may be consumed concurrently and out
        // of order, so the consumer must handle parallel calls.
        forEachRec(consumer, this.array, 0, threadPoolExecutor);
        threadPoolExecutor.shutdown();
        try {
            // Blocks until every queued task has run; if interrupted, it prints the trace and
            // returns, possibly before all tasks have finished.
            threadPoolExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void forEachRec(Consumer<? super T> consumer, Object curArray, int idx, Executor executor) {
        // At depth dimensionNumber, curArray is a leaf value, not an array.
        if (idx == dimensionNumber) {
            if (executor==null) consumer.accept((T)curArray);
            else executor.execute(() ->consumer.accept((T)curArray));
        } else if (curArray instanceof Object[]) {
            for (int i = 0; i < ((Object[]) curArray).length; i++) {
                forEachRec(consumer, ((Object[])curArray)[i], idx + 1, executor);
            }
        }
    }

    @Override
    public Iterator<T> iterator() {
        return new Ite();
    }

    /**
     * Walks the cells like an odometer: the last dimension advances fastest, and null indexes mark
     * the end.
     */
    private final class Ite implements Iterator<T> {

        int[] indexes;

        Ite() {
            this.indexes=new int[dimensionNumber];
        }

        @Override
        public boolean hasNext() {
            // Also false when some dimension has length 0, because index 0 is then not below the
            // length.
            Object subArray=array;
            boolean res=indexes != null;
            for (int i=0;i<dimensionNumber && res;i++) {
                Object[] objects = (Object[]) subArray;
                if (indexes[i]< objects.length) subArray=objects[indexes[i]];
                else res=false;
            }
            return res;
        }

        @Override
        public T next() {
            Object res=array;
            Object[][] parents = new Object[dimensionNumber][];

            for (int i=0;i<dimensionNumber;i++) {
                Object[] subArray=(Object[])res;
                res=subArray[indexes[i]];
                parents[i]=subArray;
            }

            // Advances the position: with sizes {2,3}, indexes {0,2} become {1,0}, and {1,2} wrap
            // past the last cell so indexes becomes null; call next only while hasNext is true.
            int i=dimensionNumber-1;
            boolean updateDone=false;
            while (i>=0 && !updateDone) {
                if (indexes[i]+1<parents[i].length) {
                    indexes[i]++;
                    updateDone=true;
                }
                else indexes[i]=0;
                i--;
            }
            if (!updateDone) indexes=null;
            return (T) res;
        }
    }

}
