/*
 * Rotates a camera image a quarter turn counter-clockwise: a pixel at column x, row y moves to
 * column y, row width-1-x, so the output is height pixels wide. The overrides take gray or
 * four-slot colour buffers through this mapping. adjustMetadata, adjustCrop, adjustWidth and
 * adjustHeight swap the stored dimensions and crop ratios to match.
 */
package basicElement.imageFlipper;

import basicElement.io.MMTags;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;

import org.json.JSONException;
import org.json.JSONObject;

public class Rotation270 extends ImageFlipper
{
	@Override
	protected byte[] from8BitsGray( byte[] array , int width , int height )
	{
		// A square image is rotated in place by four-way swaps. Other shapes need a new buffer
		// because the row length changes from width to height.
		if( width == height )
		{
			// Square

			int step = 64;

			// Only rows below height/2 and columns below (width+1)/2 are visited, and each visit
			// moves a whole cycle of four pixels, so every cycle moves once. For width 3 this
			// visits (0,0) and (1,0) and leaves the centre pixel alone.
			for(int y1 = 0 ; y1 < height/2 ; y1+=(step))
				for(int x1 = 0 ; x1 < (width+1)/2 ; x1+=(step))
				{
					// Tiles are at most 64 by 64, and the min trims the last one, so a 100-column
					// region gives tiles of 64 and 36.
					int x2Max = Math.min( (width+1)/2 - x1 , step );
					int y2Max = Math.min( height/2 - y1 , step );

					for(int y2 = 0 ; y2 < y2Max ; y2++)
						for(int x2 = 0 ; x2 < x2Max ; x2++)
						{
							int x = x1 + x2;
							int y = y1 + y2;

							int xOpposite = width - x - 1;
							int yOpposite = height - y - 1;

							int rota0 = x + y * width;
							int rota90 = yOpposite + x * width;
							int rota180 = xOpposite + yOpposite * width;
							int rota270 = y + xOpposite * width;

							byte backupRota0 = array[rota0];
							// Each slot takes the value from the next position in the cycle, so
							// (x,y) receives the old value at (height-1-y, x). The saved first
							// value closes the cycle at (y, width-1-x).
							array[rota0] = array[rota90];
							array[rota90] = array[rota180];
							array[rota180] = array[rota270];
							array[rota270] = backupRota0;
						}
				}

			return array;
		}
		else
		{
			byte[] res = new byte[width * height];

			int step = 64;

			for(int y1 = 0 ; y1 < height ; y1+=step)
				for(int x1 = 0 ; x1 < width ; x1+=step)
				{
					int x2Max = Math.min( width - x1 , step );
					int y2Max = Math.min( height - y1 , step );

					for(int y2 = 0 ; y2 < y2Max ; y2++)
						for(int x2 = 0 ; x2 < x2Max ; x2++)
						{
							int x = x1 + x2;
							int y = y1 + y2;

							// Index y + (width-x-1)*height is row width-1-x of an image height
							// wide. For a 4 by 2 input, pixel (0,1) lands at 1 + 3*2 = 7.
							res[y + (width-x-1) * height] = array[x + y * width];
						}
				}

			return res;
		}
	}

	/**
	 * Same steps as the 8-bit version, applied to 16-bit samples.
	 */
	@Override
	protected short[] from16BitsGray( short[] array , int width , int height )
	{
		if( width == height )
		{
			// Square

			int step = 64;

			for(int y1 = 0 ; y1 < height/2 ; y1+=(step))
				for(int x1 = 0 ; x1 < (width+1)/2 ; x1+=(step))
				{
					int x2Max = Math.min( (width+1)/2 - x1 , step );
					int y2Max = Math.min( height/2 - y1 , step );

					for(int y2 = 0 ; y2 < y2Max ; y2++)
						for(int x2 = 0 ; x2 < x2Max ; x2++)
						{
							int x = x1 + x2;
							int y = y1 + y2;

							int xOpposite = width - x - 1;
							int yOpposite = height - y - 1;

							int rota0 = x + y * width;
							int rota90 = yOpposite + x * width;
							int rota180 = xOpposite + yOpposite * width;
							int rota270 = y + xOpposite * width;

							short backupRota0 = array[rota0];
							array[rota0] = array[rota90];
							array[rota90] = array[rota180];
							array[rota180] = array[rota270];
							array[rota270] = backupRota0;
						}
				}

			return array;
		}
		else
		{
			short[] res = new short[width * height];

			int step = 64;

			for(int y1 = 0 ; y1 < height ; y1+=step)
				for(int x1 = 0 ; x1 < width ; x1+=step)
				{
					int x2Max = Math.min( width - x1 , step );
					int y2Max = Math.min( height - y1 , step );

					for(int y2 = 0 ; y2 < y2Max ; y2++)
						for(int x2 = 0 ; x2 < x2Max ; x2++)
						{
							int x = x1 + x2;
							int y = y1 + y2;

							res[y + (width-x-1) * height] = array[x + y * width];
						}
				}

			return res;
		}
	}

	@Override
	protected byte[] from8BitsRGB( byte[] array , int width , int height )
	{
		// Colour pixels take four slots each, but only the first three are copied, so the fourth
		// slot of every output pixel stays 0 from allocation. A new buffer is used even when the
		// image is square.
		byte[] res = new byte[width * height * 4];

		for(int y = 0 ; y < height ; y++)
			for(int x = 0 ; x < width ; x++)
				for(int i = 0 ; i < 3 ; i++)
					res[(y + x * height) * 4 + i] = array[(width - x - 1 + y * width) * 4 + i];

		return res;
	}

	@Override
	protected short[] from16BitsRGB( short[] array , int width , int height )
	{
		short[] res = new short[width * height * 4];

		for(int y = 0 ; y < height ; y++)
			for(int x = 0 ; x < width ; x++)
				for(int i = 0 ; i < 3 ; i++)
					res[(y + x * height) * 4 + i] = array[(width - x - 1 + y * width) * 4 + i];

		return res;
	}

	@Override
	protected void adjustMetadata( JSONObject tags ) throws JSONException
	{
		// Width is saved before it is overwritten so the two tag values can be exchanged.
		int width = MMTags.getWidth(tags);
		MMTags.setWidth(tags,MMTags.getHeight(tags));
		MMTags.setHeight(tags,width);
	}

	@Override
	public void adjustCrop( ImageCrop crop )
	{
		// The ratios are read after the superclass call, so they include its change. With x 0.1, y
		// 0.2, width 0.3 and height 0.4, the new offsets are x = 1-0.2-0.4 = 0.4 and y = 0.1, and
		// width and height become 0.4 and 0.3.
		super.adjustCrop(crop);
		double x = crop.getXRatio();
		double y = crop.getYRatio();
		double w = crop.getWidthRatio();
		double h = crop.getHeightRatio();
		crop.setOffsetYRatio(x);
		crop.setOffsetXRatio(1.-y-h);

		crop.setCropWidthRatio(h);
		crop.setCropHeightRatio(w);
	}

	@Override
	public int adjustWidth( int imageWidth , int imageHeight )
	{
		// The output dimensions are exchanged, matching the sizes of the buffers the pixel methods
		// build.
		return imageHeight;
	}

	@Override
	public int adjustHeight( int imageWidth , int imageHeight )
	{
		return imageWidth;
	}

	@Override
	public ImageFlipperType getType()
	{
		return ImageFlipperType.ROTATION_90TRIGO;
	}
}
