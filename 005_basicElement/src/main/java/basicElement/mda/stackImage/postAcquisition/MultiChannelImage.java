/*
 * Stack image whose sources are channels, each with a color setting that can be read or changed.
 */
package basicElement.mda.stackImage.postAcquisition;

public interface MultiChannelImage extends MdaStackImage
{
    ChannelColor[] getColorRatios();

    void setColorRatios(ChannelColor[] colorRatios);

    void setColorRatio(int idx, ChannelColor chanColor);
}
