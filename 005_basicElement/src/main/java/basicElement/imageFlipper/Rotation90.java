/*
 * Rotates a camera image a quarter turn clockwise: a pixel at column x, row y moves to column
 * height-1-y, row x, so the output is height pixels wide. Gray buffers of square images are turned
 * in place. Other shapes and four-slot colour buffers are copied into a new array. The metadata,
 * crop and size overrides swap width and height to match.
 */
package basicElement.imageFlipper;

import basicElement.io.MMTags;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;

import org.json.JSONException;
import org.json.JSONObject;

public class Rotation90 extends ImageFlipper
{
	@Override
	protected byte[] from8BitsGray( byte[] array , int width , int height )
	{
		// In place only when square, since the row length stays the same. Otherwise it changes
		// from width to height and a new buffer is needed.
		if( width == height )
		{
			// Square

			int step = 64;

			// The region of rows below height/2 and columns below (width+1)/2 holds one pixel of
			// every four-pixel cycle. For width 4 it is the top-left 2 by 2 block, 4 of the 16
			// pixels.
			for(int y1 = 0 ; y1 < height/2 ; y1+=(step))
				for(int x1 = 0 ; x1 < (width+1)/2 ; x1+=(step))
				{
					// The min trims the last 64-wide tile to what remains, so 100 columns give
					// tiles of 64 and then 36.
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
							// (x,y) receives the old value at (y, width-1-x), and the saved first
							// value ends at (height-1-y, x), so each cycle turns clockwise.
							array[rota0] = array[rota270];
							array[rota270] = array[rota180];
							array[rota180] = array[rota90];
							array[rota90] = backupRota0;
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
							// Output pixel at column y, row x reads input row height-1-y. For a 4
							// by 2 input, output index 0 reads input index 0 + 1*4 = 4, the first
							// pixel of the bottom row.
							res[y + x * height] = array[x + (height-y-1) * width];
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
							array[rota0] = array[rota270];
							array[rota270] = array[rota180];
							array[rota180] = array[rota90];
							array[rota90] = backupRota0;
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
							res[y + x * height] = array[x + (height-y-1) * width];
						}
				}

			return res;
		}
	}

	@Override
	protected byte[] from8BitsRGB( byte[] array , int width , int height )
	{
		// Four slots per pixel, but only the first three are copied, so the fourth slot of each
		// output pixel stays 0.
		byte[] res = new byte[width * height * 4];

		for(int y = 0 ; y < height ; y++)
			for(int x = 0 ; x < width ; x++)
				for(int i = 0 ; i < 3 ; i++)
					res[(y + x * height) * 4 + i] = array[(x + (height-y-1) * width) * 4 + i];

		return res;
	}

	@Override
	protected short[] from16BitsRGB( short[] array , int width , int height )
	{
		short[] res = new short[width * height * 4];

		for(int y = 0 ; y < height ; y++)
			for(int x = 0 ; x < width ; x++)
				for(int i = 0 ; i < 3 ; i++)
					res[(y + x * height) * 4 + i] = array[(x + (height-y-1) * width) * 4 + i];
		
		return res;
	}

	@Override
	protected void adjustMetadata( JSONObject tags ) throws JSONException
	{
		// Width is saved first so that width and height can be exchanged in the tags.
		int width = MMTags.getWidth(tags);
		MMTags.setWidth(tags,MMTags.getHeight(tags));
		MMTags.setHeight(tags,width);
	}

	@Override
	public void adjustCrop( ImageCrop crop )
	{
		// Ratios are read after the superclass call, so they include its change. With x 0.1, y
		// 0.2, width 0.3 and height 0.4, the new offsets are x = 0.2 and y = 1-0.1-0.3 = 0.6, and
		// width and height become 0.4 and 0.3.
		super.adjustCrop(crop);
		double x = crop.getXRatio();
		double y = crop.getYRatio();
		double w = crop.getWidthRatio();
		double h = crop.getHeightRatio();
		crop.setOffsetYRatio(1.-x-w);
		crop.setOffsetXRatio(y);

		crop.setCropHeightRatio(w);
		crop.setCropWidthRatio(h);
	}

	@Override
	public int adjustWidth( int imageWidth , int imageHeight )
	{
		// The output is height wide and width tall, the sizes the pixel methods allocate.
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
		return ImageFlipperType.ROTATION_90CLOCK;
	}
}
