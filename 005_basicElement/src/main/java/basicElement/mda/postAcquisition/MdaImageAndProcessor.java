/*
 * Pairs one image with the stream step handling it; both are fixed at construction and only read
 * through getters.
 */
package basicElement.mda.postAcquisition;

public class MdaImageAndProcessor {
    private MdaImage image;
    private ImageStreamStep imageStream;

    public MdaImageAndProcessor(MdaImage image, ImageStreamStep processor) {
        this.image = image;
        this.imageStream = processor;
    }

    public MdaImage getImage() { return image; }
    public ImageStreamStep getProcessor() { return imageStream; }
}
