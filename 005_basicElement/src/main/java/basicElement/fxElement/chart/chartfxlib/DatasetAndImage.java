/*
 * A double dataset whose per-point metadata is an MdaImage, carrying a region-of-interest
 * reference and a sub-index that callers set and read without affecting the points. toString
 * reports both with the current point count.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.RoiData;

public class DatasetAndImage extends DoubleDatasetAndMetadata<MdaImage> {

	private static final long serialVersionUID = 3638979700469833543L;
	
	private RoiData roi;
	private int roiSubIdx;
	
	public DatasetAndImage(String name, int dimension) {
		super(name, dimension);
	}

	public DatasetAndImage(String name, int dimension, int initalSize) {
		super(name, dimension, initalSize);
	}

	public RoiData getRoi() {
		return roi;
	}

	public void setRoi(RoiData roi) {
		this.roi = roi;
	}

	public void setRoiSubIdx(int roiSubIdx) {
		this.roiSubIdx = roiSubIdx;
	}
	
	public int getRoiSubIdx() {
		return roiSubIdx;
	}

	@Override
	public String toString() {
		return "DatasetAndImage[Roi: "+roi+", "+roiSubIdx+", NbData : "+getDataCount()+" ]";
	}
	
}
