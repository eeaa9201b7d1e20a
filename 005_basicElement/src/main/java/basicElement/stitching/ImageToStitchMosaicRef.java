/*
 * Pairs two tiles of one mosaic, picked by grid index, so the inherited offset search can align
 * them. Tile width and height come from the mosaic, and the overlap fraction is the mosaic's X or
 * Y overlap, chosen by direction. Image data is read from the mosaic again on every
 * getImageData1/getImageData2 call.
 */
package basicElement.stitching;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.roi.PointInt;

public class ImageToStitchMosaicRef extends ImageToStitchBase {

    /** Mosaic containing both tiles **/
    private MosaicImage refMosaic;
    
    private int xTile1,yTile1,xTile2,yTile2;
    
    /**
     * Create the paired tile class with the size specified.
     */
    public ImageToStitchMosaicRef(MosaicImage refMosaic,int xTile1,int yTile1,int xTile2,int yTile2,Position pos) {
        this("",refMosaic,xTile1,yTile1,xTile2,yTile2,pos);
    }
    public ImageToStitchMosaicRef(String name,MosaicImage refMosaic,int xTile1,int yTile1,int xTile2,int yTile2,Position pos) {
        // The overlap comes from a static helper because it must be computed inside the super
        // call, before any field of this object is set.
        super(name,refMosaic.getTileWidth(),refMosaic.getTileHeight(),getOverlap(refMosaic,pos),pos);
        this.refMosaic = refMosaic;
        this.xTile1 = xTile1;
        this.yTile1 = yTile1;
        this.xTile2 = xTile2;
        this.yTile2 = yTile2;
    }
    
    /**
     * NS and SN use the vertical overlap, while WE and EW use the horizontal one. Any other value,
     * such as UNKNOWN, keeps 1, which the base constructor also forces for UNKNOWN.
     */
    private static double getOverlap(MosaicImage mosaic,Position pos) {
        double overlap = 1;
        switch (pos) {
        case NS:
        case SN:
           overlap = mosaic.getOverlapY();
            break;
        case WE:
        case EW:
            overlap = mosaic.getOverlapX();
            break;
        default:
        }
        return overlap;
    }

    @Override
    public ImageData getImageData1() {
        return getImg1(refMosaic).getData();
    }


    @Override
    public ImageData getImageData2() {
        return getImg2(refMosaic).getData();
    }
    /**
     * The mosaic is a parameter, so the same tile indices can be looked up in a mosaic other than
     * refMosaic.
     */
    public MdaImage getImg1(MosaicImage mosaic) {
        return mosaic.getTile(xTile1, yTile1);
    }
    public MdaImage getImg2(MosaicImage mosaic) {
        return mosaic.getTile(xTile2, yTile2);
    }
    /**
     * @return the xTile1
     */
    public int getxTile1() {
        return xTile1;
    }
    /**
     * @return the yTile1
     */
    public int getyTile1() {
        return yTile1;
    }
    /**
     * @return the xTile2
     */
    public int getxTile2() {
        return xTile2;
    }
    /**
     * @return the yTile2
     */
    public int getyTile2() {
        return yTile2;
    }
    
    /**
     * A new PointInt is built on each call.
     */
    public PointInt getTileIndex1() {
        return new PointInt(xTile1,yTile1);
    }
    public PointInt getTileIndex2() {
        return new PointInt(xTile2,yTile2);
    }
}
