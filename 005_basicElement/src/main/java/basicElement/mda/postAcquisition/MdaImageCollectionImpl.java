/*
 * Stores images in a MultiDimArray whose axes are only the index types with size above 1, laid out
 * in the order given by the constructor's ordering values. Every access converts an ImageIndex
 * into axis coordinates through indexOrder, ignoring types that have no axis. filter builds one
 * iterable per axis and recursively enumerates their combinations to collect the stored images.
 * clear(true) drops the array and both maps, after which iteration yields nothing.
 */
package basicElement.mda.postAcquisition;

import basicElement.mda.imageFilter.MinMaxIterator;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class MdaImageCollectionImpl implements MdaImageCollection{
    /**
     * Maps each kept type to its compact axis position 0..n-1 in images.
     */
    private Map<IndexType,Integer> indexOrder=new EnumMap<IndexType, Integer>(IndexType.class);
    /**
     * Keeps every requested size, including those of size 1 that have no axis.
     */
    private Map<IndexType,Integer> sizes=new EnumMap<IndexType, Integer>(IndexType.class);
    private MultiDimArray<MdaImage> images;
    private MdaSummary summary;

    /**
     * Every type in indexOrder needs an entry in sizes, because the size is unboxed. For example,
     * order {channel:0, time:1, position:2} with sizes {2, 1, 3} gives channel axis 0 and position
     * axis 1, backed by a 2 x 3 array.
     */
    public MdaImageCollectionImpl(MdaSummary summary,Map<IndexType, Integer> indexOrder, final Map<IndexType, Integer> sizes){
        this.sizes.putAll(sizes);
        this.summary = summary.clone();
        this.summary.getSave().saveOnDisk = summary.getSave().saveOnDisk;
        List<Map.Entry<IndexType,Integer>> entries=new ArrayList<Map.Entry<IndexType,Integer>>(indexOrder.entrySet());
        entries.sort((e1,e2)->Integer.compare(e1.getValue(), e2.getValue()));
        int idx=0;
        List<Integer> orderedSize=new ArrayList<Integer>();
        for(Map.Entry<IndexType,Integer> entry:entries){
            int size = sizes.get(entry.getKey());
            if(size>1) {//do not add dimension of size 1
                this.indexOrder.put(entry.getKey(), idx);
                orderedSize.add(size);
                idx++;
            }
        }
        // When every dimension has size 1, a single nullType axis of length 1 still gives one
        // image slot.
        if(this.indexOrder.isEmpty()) {//if no dimension, create only one for nullType index
            this.indexOrder.put(IndexType.nullType, 0);
            orderedSize.add(1);
        }
        int[] primitiveOrderedSize=new int[orderedSize.size()];
        idx=0;
        for(int size:orderedSize){
            primitiveOrderedSize[idx]=size;
            idx++;
        }
        this.images=new MultiDimArray<MdaImage>(primitiveOrderedSize);

    }

    /**
     * Types without an axis are ignored, and a null index maps to all zeros.
     */
    private int[] toArrayIndexes(ImageIndex imageIndex){
        int[] index=new int[indexOrder.size()];
        if(imageIndex!=null)
            for(Map.Entry<IndexType,Integer> entry:indexOrder.entrySet())
                index[entry.getValue()]=imageIndex.get(entry.getKey());
        return index;
    }
    @Override
    public MdaImage get(ImageIndex imageIndex) {
        return images.get(toArrayIndexes(imageIndex));
    }

    @Override
    public int getDimensionSize(IndexType type) {
        // A missing, zero or negative size is reported as 1.
        return Math.max(sizes.getOrDefault(type, 1), 1);
    }

    @Override
    public void set(ImageIndex index, MdaImage image) {
        images.set(image, toArrayIndexes(index));
    }

    /**
     * Multiplies all stored sizes, including those of 1. An empty map gives 1 and any zero size
     * gives 0.
     */
    @Override
    public int getNbImage() {
        int res=1;
        for(int size:sizes.values()) {
            res *= size;
        }
        return res;
    }

    /**
     * Each non-null image is cleared first; only when delete is set are the array and maps
     * dropped.
     */
    @Override
    public void clear(boolean delete) {
        this.forEach(im -> { if (im != null) im.clear(delete); });
        if (delete) {
            images = null;
            indexOrder.clear();
            sizes.clear();
        }
    }

    @Override
    public Iterator<MdaImage> iterator() {
        return images == null ? Collections.emptyIterator() : images.iterator();
    }
    @Override
    public void forEach(Consumer<? super MdaImage> consumer){
        if (images != null) images.forEach(consumer);
    }
    @Override
    public void forEachParallel(final Consumer<MdaImage> consumer) {
        images.forEachParallel(consumer);
    }
    /**
     * Filters are ordered by axis, and filters for types without an axis are ignored. Each axis
     * with no filter iterates from 0 up to its dimension size.
     */
    @Override
    public List<MdaImage> filter(Map<IndexType, Iterable<Integer>> filterMap) {
        List<Map.Entry<IndexType,Integer>> entries=new ArrayList<Map.Entry<IndexType,Integer>>(indexOrder.entrySet());
        entries.sort((e1,e2)->Integer.compare(e1.getValue(), e2.getValue()));
        List<Iterable<Integer>> orderedFilters = new ArrayList<>();
        for (Map.Entry<IndexType,Integer> entry:entries) {
            Iterable<Integer> filter = filterMap == null ? null : filterMap.get(entry.getKey());
            // Because the lambda creates a new iterator on each call, the same iterable can be
            // walked again in every recursion branch.
            if (filter == null) filter = () -> { return new MinMaxIterator(0, getDimensionSize(entry.getKey())); }; // default is iterating on all the values
            orderedFilters.add(filter);
        }
        List<MdaImage> res = new LinkedList<>();
        iterateRec(res, new int[orderedFilters.size()], orderedFilters, 0);
        return res;
    }
    /**
     *
     * @param imageList the list of images found during the filtering
     * @param imageIndex the current index of the image we want to get
     * @param orderedFilters the list of orderedFilters, iterables that defines the acceptable position
     * @param filterIndex the index value of the filter to iterate on
     */
    private void iterateRec(List<MdaImage> imageList, int[] imageIndex, List<Iterable<Integer>> orderedFilters, int filterIndex) {
        // Each recursion level fixes one axis by overwriting the shared imageIndex slot, so images
        // are collected in lexicographic axis order and empty slots are skipped.
        if (filterIndex < imageIndex.length) {
            for (int indexVal : orderedFilters.get(filterIndex)) {
                imageIndex[filterIndex] = indexVal;
                iterateRec(imageList, imageIndex, orderedFilters, filterIndex + 1);
            }
        } else {
            // all dimensions are fixed, fetch the image
            MdaImage image = images.get(imageIndex);
            if (image != null) imageList.add(image);
        }
    }
    @Override
    public MdaSummary getSummary() {
        return summary;
    }
}
