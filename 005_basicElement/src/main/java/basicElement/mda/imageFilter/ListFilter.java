package basicElement.mda.imageFilter;

import basicElement.mda.postAcquisition.MdaImage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Accepts images whose index, along the dimension a subclass reads, is in a list. The list given to
 * setList is kept, not copied, so later changes to it change the filter.
 */
public abstract class ListFilter implements ImageFilter {

	private List<Integer> list = new ArrayList<>();

	/**
	 * The default empty list accepts nothing; a null list makes contains, iterator and getSize
	 * throw.
	 */
	public void setList(List<Integer> list) {
		this.list = list;
	}

	abstract int getIndex(MdaImage i);

	@Override
	public boolean contains(MdaImage i) {
		if (i == null)
			return false;
		// The index is boxed, so membership is decided by Integer.equals.
		return list.contains(getIndex(i));
	}

	@Override
	public Iterator<Integer> iterator() {
		return list.iterator();
	}

	@Override
	public int getSize() {
		return list.size();
	}
}
