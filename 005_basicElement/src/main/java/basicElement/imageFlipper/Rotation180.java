package basicElement.imageFlipper;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;

import org.json.JSONObject;

/**
 * Turns the image half a turn in place, so the returned array is the one passed in and width and
 * height stay as they are.
 */
public class Rotation180 extends ImageFlipper
{
	@Override
	protected byte[] from8BitsGray( byte[] array , int width , int height )
	{
		// Rows go to (height+1)/2 so that an odd middle row is also visited; the nw >= se test
		// then keeps every pair from being swapped twice.
		for(int y = 0 ; y < (height+1)/2 ; y++)
			for(int x = 0 ; x < width ; x++)
			{
				int nw = y * width + x;
				int se = (height - y - 1) * width + (width - x - 1);
				// The middle row of an odd height is mirrored in place, each pair once
				if( nw >= se )
					continue;
				byte tmp = array[nw];
				array[nw] = array[se];
				array[se] = tmp;
			}
		return array;
	}
	
	@Override
	protected short[] from16BitsGray( short[] array , int width , int height )
	{
		for(int y = 0 ; y < (height+1)/2 ; y++)
			for(int x = 0 ; x < width ; x++)
			{
				int nw = y * width + x;
				int se = (height - y - 1) * width + (width - x - 1);
				// The middle row of an odd height is mirrored in place, each pair once
				if( nw >= se )
					continue;
				short tmp = array[nw];
				array[nw] = array[se];
				array[se] = tmp;
			}
		return array;
	}
	
	@Override
	protected byte[] from8BitsRGB( byte[] array , int width , int height )
	{
		for(int y = 0 ; y < (height+1)/2 ; y++)
			for(int x = 0 ; x < width ; x++)
				for(int i = 0 ; i < 3 ; i++)
				{
					// RGB pixels take four slots; only the first three are swapped, so the fourth
					// keeps the value it held at that position.
					int nw = (y * width + x) * 4 + i;
					int se = ((height - y - 1) * width + (width - x - 1)) * 4 + i;
					// The middle row of an odd height is mirrored in place, each pair once
					if( nw >= se )
						continue;
					byte tmp = array[nw];
					array[nw] = array[se];
					array[se] = tmp;
				}
		return array;
	}
	
	@Override
	protected short[] from16BitsRGB( short[] array , int width , int height )
	{
		for(int y = 0 ; y < (height+1)/2 ; y++)
			for(int x = 0 ; x < width ; x++)
				for(int i = 0 ; i < 3 ; i++)
				{
					int nw = (y * width + x) * 4 + i;
					int se = ((height - y - 1) * width + (width - x - 1)) * 4 + i;
					// The middle row of an odd height is mirrored in place, each pair once
					if( nw >= se )
						continue;
					short tmp = array[nw];
					array[nw] = array[se];
					array[se] = tmp;
				}
		
		return array;
	}

	@Override
	protected void adjustMetadata( JSONObject tags ){}

	@Override
	public void adjustCrop( ImageCrop crop )
	{
		super.adjustCrop(crop);
		// Ratios are read before any setter runs because the new offsets depend on the old x, y,
		// width and height.
		double x = crop.getXRatio();
		double w = crop.getWidthRatio();
		double y = crop.getYRatio();
		double h = crop.getHeightRatio();	
		// A crop at y=0.1 with h=0.2 moves to y=0.7 (1-0.1-0.2), and the same holds for x; its
		// size does not change.
		crop.setOffsetYRatio(1.-y-h);
		crop.setOffsetXRatio(1.-x-w);
	}
	
	@Override
	public ImageFlipperType getType()
	{
		return ImageFlipperType.ROTATION_180;
	}
}
