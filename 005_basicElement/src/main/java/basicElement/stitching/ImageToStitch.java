/*
 * Adapts a pair of MdaImage objects to ImageToStitchBase, fetching pixel data from them on demand.
 * The constructors pass the base either the larger width and height of the pair plus an overlap
 * and Position, or each image's own size.
 */
package basicElement.stitching;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

public class ImageToStitch extends ImageToStitchBase {

	private MdaImage img1;
	private MdaImage img2;
	
	public ImageToStitch(final MdaImage img1, final MdaImage img2,
			  final double xyPositionsOverlap, final Position pos) {
		this("", img1, img2, xyPositionsOverlap, pos);
	}
	
	/**
	 * Constructor
	 * @param name
	 * @param img1
	 * @param img2
	 * @param xyPositionsOverlap
	 * @param pos
	 */
	public ImageToStitch(final String name, final MdaImage img1, final MdaImage img2,
						  final double xyPositionsOverlap, final Position pos) {
		// The base receives a single size: the larger width and the larger height of the two
		// images.
		super(name, 
			  Math.max(img1.getWidth(), img2.getWidth()),
			  Math.max(img1.getHeight(), img2.getHeight()),
			  xyPositionsOverlap, pos);
		this.img1 = img1;
		this.img2 = img2;
	}

	public ImageToStitch(final MdaImage img1, final MdaImage img2) {
		this("", img1, img2);
	}
	
	public ImageToStitch(final String name, final MdaImage img1, final MdaImage img2) {
		super(name, img1.getWidth(), 
					img1.getHeight(), 
					img2.getWidth(),
					img2.getHeight());
		this.img1 = img1;
		this.img2 = img2;
	}
	
	/*
	 * (non-Javadoc)
	 * @see basicElement.stitching.ImageToStitchBase#getImageData1()
	 */
	@Override
	public ImageData getImageData1() {
		// getData is called on every request; nothing is cached here.
		return img1.getData();
	}

	/*
	 * (non-Javadoc)
	 * @see basicElement.stitching.ImageToStitchBase#getImageData2()
	 */
	@Override
	public ImageData getImageData2() {
		return img2.getData();
	}
}
