/*
 * Assembles one mosaic image from tiles. addTile copies every channel pixel of a tile into this
 * image's data at the given offsets. Tile and metadata arrivals are counted against expected
 * totals, which drive isDataCompleted, isTagsCompleted and dataProgress. setTags writes the tile
 * size into the tags, and the tile-size getters read keys from the tags, falling back to the full
 * image size.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;

import org.json.JSONException;
import org.json.JSONObject;

public class MosaicMergedImage
        extends MdaImageImpl
{
    private int expectedTiles;
    private int receivedTiles;
    private int expectedMetadata;
    private int receivedMetadata;
    private int tileWidth;
    private int tileHeight;

    public MosaicMergedImage(int expectedTiles, int tileWidth, int tileHeight)
    {
        // With no expected metadata, isTagsCompleted is true from the start, since 0 >= 0.
        this(expectedTiles, 0, tileWidth, tileHeight);
    }

    public MosaicMergedImage(int expectedTiles, int expectedMetadata, int tileWidth, int tileHeight)
    {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.expectedTiles = expectedTiles;
        this.expectedMetadata = expectedMetadata;
    }

    public void addTile(MdaImage image, int xOffset, int yOffset)
    {
        // The tile is counted before its pixels are copied.
        receivedTiles++;
        ImageData tileData = image.getData();
        // The mosaic data must cover every offset plus the tile size. Tile pixel (3, 4) at offset
        // (512, 0) is written to (515, 4).
        ImageData mosaicData = getData();
        for (int chan = 0; chan < tileData.getChannelNumber(); chan++)
            for (int y = 0; y < tileData.getFullHeight(); y++)
                for (int x = 0; x < tileData.getFullWidth(); x++)
                {
                    Number value = tileData.getChannelNumberValue(chan, x, y);
                    mosaicData.setChannelNumberValue(chan, xOffset + x, yOffset + y, value);
                }
        // Statistics are invalidated because the pixels changed after they may have been computed.
        invalidBasicStat();
    }

    public void metadataAdded()
    {
        receivedMetadata++;
    }

    @Override
    public boolean isTagsCompleted()
    {
        return receivedMetadata >= expectedMetadata;
    }

    @Override
    public void setTags(JSONObject tags)
    {
        try
        {
            MMTags.setTileWidth(tags, tileWidth);
            MMTags.setTileHeight(tags, tileHeight);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        super.setTags(tags);
    }

    @Override
    public boolean isDataCompleted()
    {
        return receivedTiles >= expectedTiles;
    }

    @Override
    public double dataProgress()
    {
        // Three of twelve tiles gives 0.25. Double division by an expectedTiles of 0 gives NaN or
        // infinity rather than an exception.
        return (double) receivedTiles / (double) expectedTiles;
    }

    @Override
    public boolean isDataValid()
    {
        return true;
    }

    public int getTileWidth()
    {
        try
        {
            return getTags().getInt("tileWidth");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // This line is reached only when the tag is missing or not an int, and the whole image
        // width is returned instead.
        return getWidth();
    }

    public int getTileHeight()
    {
        try
        {
            return getTags().getInt("tileHeight");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Same fallback as for the width, using the full image height.
        return getHeight();
    }

}
