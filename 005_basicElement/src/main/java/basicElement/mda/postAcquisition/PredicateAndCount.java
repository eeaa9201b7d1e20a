package basicElement.mda.postAcquisition;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Counts the images that match a predicate (every image when the predicate is null)
 */
class PredicateAndCount implements Consumer<MdaImage> {

  /**
   * Not synchronized, so concurrent accept calls, such as from forEachParallel, can lose counts.
   */
  private int count=0;
  private Predicate<MdaImage> predicate;

  public PredicateAndCount(Predicate<MdaImage> predicate) {
    this.predicate=predicate;
  }

  @Override
  public void accept(MdaImage image) {
    if (predicate==null || predicate.test(image)) count++;
  }

  public int getCount() {
    return count;
  }
}
