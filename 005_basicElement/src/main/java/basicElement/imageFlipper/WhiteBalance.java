/*
 * Applies a per-channel white balance by multiplying the red, green and blue samples of colour
 * buffers by the gains r, g and b, each clamped to 0..1 on construction. Gray buffers pass through
 * untouched, and when all three gains are exactly 1 every colour method returns its input at once.
 * Colour methods change the given array in place. With USE_PARALLELISM set, they split the work
 * into one task per row and hand the tasks to BackgroundExecutor.executeAndWaitEnd. toJson writes
 * the gains under the same keys the JSON constructor reads, so a balance can be saved and rebuilt.
 */
package basicElement.imageFlipper;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BackgroundExecutor;
import utils.Utilities;

public class WhiteBalance extends ImageFlipper
{	
	/**
	 * Chooses per-row tasks over a single loop over the whole buffer. Both write the same values.
	 */
	private final static boolean USE_PARALLELISM = true;
	
	private final static String RED = "r";
	private final static String GREEN = "g";
	private final static String BLUE = "b";
	
	/**
	 * Both constructors keep these gains in 0..1, so a scaled sample never exceeds its original
	 * value and fits back into its type.
	 */
	private double r;
	private double g;
	private double b;
	
	public WhiteBalance( double r , double g , double b )
	{
		// A gain of 1.5 is stored as 1, and -0.2 as 0.
		this.r = NumberClamp.clamp(r, 0., 1.);
		this.g = NumberClamp.clamp(g, 0., 1.);
		this.b = NumberClamp.clamp(b, 0., 1.);
	}
	
	public WhiteBalance( JSONObject json ) throws JSONException
	{
		// The JSON constructor clamps to [0,1] as well, so values above 1 or below 0 never reach
		// the narrowing casts.
		this.r = NumberClamp.clamp(json.getDouble(RED), 0., 1.);
		this.g = NumberClamp.clamp(json.getDouble(GREEN), 0., 1.);
		this.b = NumberClamp.clamp(json.getDouble(BLUE), 0., 1.);
	}
	
	@Override
	protected byte[] from8BitsGray( byte[] array , int width , int height )
	{
		// Gray samples have no colour channels to balance, so the buffer is returned as it is.
		return array;
	}
	
	@Override
	protected short[] from16BitsGray( short[] array , int width , int height )
	{
		return array;
	}

	@Override
	protected int[] from8BitsRGB( int[] array , int width , int height )
	{
		// Gains of exactly 1 leave every sample unchanged, so the work is skipped and the same
		// array is returned.
		if( r==1&&g==1&&b==1 )
			return array;
		
		if( USE_PARALLELISM )
		{
			List<Runnable> runs = new ArrayList<>();
				
			for(int j=0;j<height;j++)
			{
				// Each task owns one row of width pixels starting at offset. The tasks write
				// disjoint indices, so they need no locking.
				final int offset = j*width;
				runs.add( ()->
				{
					for(int i=0;i<width;i++)
					{
						final int n = i+offset;
						final int rValue = Utilities.getRed(array[n]);
						final int gValue = Utilities.getGreen(array[n]);
						final int bValue = Utilities.getBlue(array[n]);
						
						// The casts truncate toward zero. A red of 200 with r 0.5 gives 100, and
						// 255 with r 0.999 gives 254.
						array[n] = Utilities.getARGB(
								(int)(rValue*r),
								(int)(gValue*g),
								(int)(bValue*b));
					}
				});
			}

			try
			{
				BackgroundExecutor.executeAndWaitEnd(runs);
			}
			catch(InterruptedException e)
			{
				// On interruption the stack trace is printed and the interrupt flag is set again,
				// and the array is still returned.
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}			
		}
		else
		{
			for(int n=0;n<width*height;n++)
			{
				final int rValue = Utilities.getRed(array[n]);
				final int gValue = Utilities.getGreen(array[n]);
				final int bValue = Utilities.getBlue(array[n]);
				
				array[n] = Utilities.getARGB(
						(int)(rValue*r),
						(int)(gValue*g),
						(int)(bValue*b));
			}
		}
		
		return array;
	}

	@Override
	protected byte[] from8BitsRGB( byte[] array , int width , int height )
	{
		if( r==1&&g==1&&b==1 )
			return array;
		
		if( USE_PARALLELISM )
		{
			List<Runnable> runs = new ArrayList<>();
				
			for(int j=0;j<height;j++)
			{
				final int offset = j*width;
				runs.add( ()->
				{
					for(int i=0;i<width;i++)
					{
						// Four bytes per pixel, with blue, green and red at offsets 0, 1 and 2.
						// The fourth byte is not touched.
						final int n = 4*(i+offset);
						// toUnsignedInt reads 0..255, so a stored (byte)200 scales as 200, not as
						// -56.
						final int rValue = Byte.toUnsignedInt(array[n+2]);
						final int gValue = Byte.toUnsignedInt(array[n+1]);
						final int bValue = Byte.toUnsignedInt(array[n+0]);
						
						// Because the gain is at most 1, the product is at most 255 and the
						// narrowing cast keeps its value.
						array[n+2] = (byte)(rValue*r);
						array[n+1] = (byte)(gValue*g);
						array[n+0] = (byte)(bValue*b);
					}
				});
			}
			
			try
			{
				BackgroundExecutor.executeAndWaitEnd(runs);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		else
		{
			for(int n=0;n<4*width*height;n+=4)
			{
				final int rValue = Byte.toUnsignedInt(array[n+2]);
				final int gValue = Byte.toUnsignedInt(array[n+1]);
				final int bValue = Byte.toUnsignedInt(array[n+0]);
				
				array[n+2] = (byte)(rValue*r);
				array[n+1] = (byte)(gValue*g);
				array[n+0] = (byte)(bValue*b);
			}
		}
		
		return array;
	}

	@Override
	protected byte[][] from8BitsRGB( byte[][] array , int width , int height )
	{
		if( r==1&&g==1&&b==1 )
			return array;
		
		if( USE_PARALLELISM )
		{
			List<Runnable> runs = new ArrayList<>();
				
			for(int j=0;j<height;j++)
			{
				final int offset = j*width;
				runs.add( ()->
				{
					for(int i=0;i<width;i++)
					{
						final int n = i+offset;
						// In the planar layout, plane 0 holds blue, plane 1 green and plane 2 red,
						// each indexed by the pixel number n.
						final int rValue = Byte.toUnsignedInt(array[2][n]);
						final int gValue = Byte.toUnsignedInt(array[1][n]);
						final int bValue = Byte.toUnsignedInt(array[0][n]);
						
						array[2][n] = (byte)(rValue*r);
						array[1][n] = (byte)(gValue*g);
						array[0][n] = (byte)(bValue*b);
					}
				});
			}
			
			try
			{
				BackgroundExecutor.executeAndWaitEnd(runs);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		else
		{
			for(int n=0;n<width*height;n++)
			{
				final int rValue = Byte.toUnsignedInt(array[2][n]);
				final int gValue = Byte.toUnsignedInt(array[1][n]);
				final int bValue = Byte.toUnsignedInt(array[0][n]);
				
				array[2][n] = (byte)(rValue*r);
				array[1][n] = (byte)(gValue*g);
				array[0][n] = (byte)(bValue*b);
			}
		}
		
		return array;
	}

	@Override
	protected short[] from16BitsRGB( short[] array , int width , int height )
	{
		if( r==1&&g==1&&b==1 )
			return array;
		
		if( USE_PARALLELISM )
		{
			List<Runnable> runs = new ArrayList<>();
				
			for(int j=0;j<height;j++)
			{
				final int offset = j*width;
				runs.add( ()->
				{
					for(int i=0;i<width;i++)
					{
						final int n = 4*(i+offset);
						// 16-bit samples are read as 0..65535, so 50000 with g 0.5 becomes 25000
						// before the cast back to short.
						final int rValue = Short.toUnsignedInt(array[n+2]);
						final int gValue = Short.toUnsignedInt(array[n+1]);
						final int bValue = Short.toUnsignedInt(array[n+0]);
						
						array[n+2] = (short)(rValue*r);
						array[n+1] = (short)(gValue*g);
						array[n+0] = (short)(bValue*b);
					}
				});
			}
			
			try
			{
				BackgroundExecutor.executeAndWaitEnd(runs);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		else
		{
			for(int n=0;n<4*width*height;n+=4)
			{
				final int rValue = Short.toUnsignedInt(array[n+2]);
				final int gValue = Short.toUnsignedInt(array[n+1]);
				final int bValue = Short.toUnsignedInt(array[n+0]);
				
				array[n+2] = (short)(rValue*r);
				array[n+1] = (short)(gValue*g);
				array[n+0] = (short)(bValue*b);
			}
		}
		return array;
	}

	@Override
	protected short[][] from16BitsRGB( short[][] array , int width , int height )
	{
		if( r==1&&g==1&&b==1 )
			return array;
		
		if( USE_PARALLELISM )
		{
			List<Runnable> runs = new ArrayList<>();
				
			for(int j=0;j<height;j++)
			{
				final int offset = j*width;
				runs.add( ()->
				{
					for(int i=0;i<width;i++)
					{
						final int n = i+offset;
						// Same planar order as the byte version: plane 2 is red, 1 green and 0
						// blue.
						final int rValue = Short.toUnsignedInt(array[2][n]);
						final int gValue = Short.toUnsignedInt(array[1][n]);
						final int bValue = Short.toUnsignedInt(array[0][n]);
						
						array[2][n] = (short)(rValue*r);
						array[1][n] = (short)(gValue*g);
						array[0][n] = (short)(bValue*b);
					}
				});
			}
			
			try
			{
				BackgroundExecutor.executeAndWaitEnd(runs);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		else
		{
			for(int n=0;n<width*height;n++)
			{
				final int rValue = Short.toUnsignedInt(array[2][n]);
				final int gValue = Short.toUnsignedInt(array[1][n]);
				final int bValue = Short.toUnsignedInt(array[0][n]);
				
				array[2][n] = (short)(rValue*r);
				array[1][n] = (short)(gValue*g);
				array[0][n] = (short)(bValue*b);
			}
		}
		
		return array;
	}

	@Override
	protected void adjustMetadata( JSONObject tags ) throws JSONException {}
	
	@Override
	public String toString()
	{
		return "WhiteBalance [r=" + r + ", g=" + g + ", b=" + b + "]";
	}
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		// These are the same keys the JSON constructor reads, so the output can rebuild an equal
		// balance.
		json.put(RED, r);
		json.put(GREEN, g);
		json.put(BLUE, b);
		return json;
	}
	
	public double getRed()
	{
		// Returns the stored gain, already clamped to 0..1.
		return r;
	}
	
	public double getGreen()
	{
		return g;
	}
	
	public double getBlue()
	{
		return b;
	}
	
	@Override
	public ImageFlipperType getType()
	{
		return ImageFlipperType.WHITE_BALANCE;
	}
}
