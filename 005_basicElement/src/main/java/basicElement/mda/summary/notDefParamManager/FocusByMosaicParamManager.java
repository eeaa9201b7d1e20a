/*
 * Focus parameter manager that shares one focus parameter among images of the same mosaic:
 * positions in mosaic k get id k+1.
 */
package basicElement.mda.summary.notDefParamManager;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.MosaicSummary;

import java.util.concurrent.atomic.AtomicLong;

public class FocusByMosaicParamManager extends FocusParamManager {

	private MosaicSummary mosaicSummary;

	public FocusByMosaicParamManager(MosaicSummary mosaicSummary, AtomicLong counter) {
		super(counter);

		this.mosaicSummary = mosaicSummary;
	}

	@Override
	protected int getId(ImageIndex index) {
		int posIdx = index.get(IndexType.position);
		int mosaicIndex = mosaicSummary.getMosaicIndexByPosition(posIdx);
		
		// A negative mosaic index puts the position in the shared id 0 bucket.
		if(mosaicIndex >= 0) 
			return mosaicIndex + 1;
		else
			return 0;
	}
}
