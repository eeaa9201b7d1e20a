/*
 * Defines a collection of images addressed by ImageIndex, with per-dimension sizes, sequential and
 * parallel iteration, filtering by value ranges per index type, and access to the acquisition
 * summary. The default methods count images matching a predicate, store an image under its own
 * index, and renumber images following the summary's sequence.
 */
package basicElement.mda.postAcquisition;

import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.SimpleImageParameters;

import com.galrolia.api.GalroliaException;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

public interface MdaImageCollection extends Iterable<MdaImage> {
    public MdaImage get(ImageIndex index);
    public int getNbImage();
    public void set(ImageIndex index,MdaImage im);

    public void clear(boolean delete);

    @Override
    public void forEach(Consumer<? super MdaImage> consumer);

    public void forEachParallel(Consumer<MdaImage> consumer);
    /**
     * Filter images in coordinates of imageIndex.
     * Given a list of IndexType in which integers range in an iterable<Integer> is specified, returns all matching MdaImages
     */
    public List<MdaImage> filter(Map<IndexType, Iterable<Integer>> indexesToFilter);

    public MdaSummary getSummary();

    public int getDimensionSize(IndexType type);

    /**
     * Wraps the tester in a PredicateAndCount, runs it over every element through forEach, and
     * then reads back the count it accumulated.
     */
    public default int getNbImage(Predicate<MdaImage> tester) {
        PredicateAndCount tmpPredicate=new PredicateAndCount(tester);
        forEach(tmpPredicate);
        return tmpPredicate.getCount();
    };

    /**
     * Stores the image at the index it reports for itself.
     */
    public default void set(MdaImage im){
        set(im.getImageIndex(), im);
    };

    /**
     * Walks the summary's effective sequence in order and numbers only SEQUENCE images present in
     * this collection, so numbers stay consecutive from 0. For example, three sequence entries
     * with the middle one missing get 0 and 1. A GalroliaException is printed and leaves earlier
     * numbers already assigned.
     */
    public default void recomputeImageNum(MdaSummary imageSummary) {
        // recompute the image num
        int n = 0;
        try {
            for (SimpleImageParameters imageParam : imageSummary.getNewImageParams(null,0).getEffectiveSequenceList()) {
                if (imageParam.getImageType() == ImageType.SEQUENCE) { // only sequence images are renumbered
                    MdaImage image = this.get(imageParam.getIndex());
                    if (image != null) {
                        image.setNum(n++);
                    }
                }
            }
        } catch (GalroliaException e) {
            e.printStackTrace();
        }
    }
}
