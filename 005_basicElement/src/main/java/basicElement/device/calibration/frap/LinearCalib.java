/*
 * Maps camera pixel positions to FRAP device positions by piecewise-linear interpolation over a
 * grid of nbPointX by nbPointY matched point pairs. The grid comes from setPoints, which checks
 * its sizes, or from JSON, whose keys match those toJson writes. getStatus turns the grid into
 * device functions tagged with this calibration's slot index. interpolate maps one pixel by
 * locating its grid cell and blending the cell's corners, and isValid rejects grids that would
 * make interpolate divide by zero or that repeat a point.
 */
package basicElement.device.calibration.frap;

import basicElement.device.AllDevices;
import basicElement.device.RoiFrapFunction;
import basicElement.roi.PointInt;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinearCalib extends FrapCalibration
{
	/**The pixel positions**/
	PointInt[][] pixPoints;
	/**The associated position**/
	PointInt[][] realPoints;
	/**
	 * Outer length of both point arrays; interpolate and isValid need at least 2 here and in
	 * nbPointY.
	 */
	private int nbPointX;
	private int nbPointY;

	/**
	 * Leaves both grids null, so setPoints must run before getStatus, interpolate, isValid or
	 * toString.
	 */
	public LinearCalib()
	{
		super();
	}

	public LinearCalib(int nbPointX, int nbPointY, PointInt[][] pixPoints, PointInt[][] realPoints)
	{
		super();
		setPoints(nbPointX, nbPointY, pixPoints, realPoints);
	}
	/**
	 * All four size checks run before any field is assigned, so a rejected call keeps the previous
	 * grid. The arrays are stored by reference, not copied.
	 */
	@Override
	public void setPoints(int nbPointX, int nbPointY, PointInt[][] pixPoints, PointInt[][] realPoints)
	{
		if(pixPoints.length != nbPointX)
		{
			throw new IllegalArgumentException("Wrong pixPoints x size "+pixPoints.length+" != "+nbPointX);
		}
		for (PointInt[] points : pixPoints)
		{
			if(points.length != nbPointY)
			{
				throw new IllegalArgumentException("Wrong pixPoints y size "+points.length+" != "+nbPointY);
			}			
		}
		if(realPoints.length != nbPointX)
		{
			throw new IllegalArgumentException("Wrong realPoints x size "+realPoints.length+" != "+nbPointX);
		}
		for (PointInt[] points : realPoints)
		{
			if(points.length != nbPointY)
			{
				throw new IllegalArgumentException("Wrong realPoints y size "+points.length+" != "+nbPointY);
			}			
		}
		this.nbPointX=nbPointX;
		this.nbPointY=nbPointY;
		this.pixPoints = pixPoints;
		this.realPoints = realPoints;
	}
	
	public LinearCalib(JSONObject json) throws JSONException
	{
		super(json);
		nbPointX = json.getInt("xPointNumber");
		nbPointY = json.getInt("yPointNumber");
		pixPoints = parseJsonMatrix(json.getJSONArray("pixelPoints"));
		realPoints = parseJsonMatrix(json.getJSONArray("realPoints"));
		
	}

	/**
	 * Row lengths follow the JSON as given; an empty array yields a zero-length matrix.
	 */
	private static PointInt[][] parseJsonMatrix(JSONArray jsonArray) throws JSONException
	{
		PointInt[][] res= new PointInt[jsonArray.length()][];
		for(int i=0 ; i<jsonArray.length() ; i++)
		{
			JSONArray subArrayJson = jsonArray.getJSONArray(i);
			PointInt[] subArray = new PointInt[subArrayJson.length()];
			res[i]=subArray;
			for(int j=0 ; j<subArrayJson.length() ; j++)
			{
				subArray[j]=new PointInt(subArrayJson.getJSONObject(j));
			}
		}
		return res;
	}
	
	

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		
		json.put("xPointNumber",nbPointX);
		json.put("yPointNumber",nbPointY);
		json.put("pixelPoints", generateJsonMatrix(pixPoints));
		json.put("realPoints", generateJsonMatrix(realPoints));
		return json;
	}
	
	/**
	 * A null row is written as an empty array so the row count survives a round trip.
	 */
	public JSONArray generateJsonMatrix(PointInt[][] pointMat) throws JSONException
	{
		JSONArray pixPointArray = new JSONArray();
		for (int i = 0 ; i<pointMat.length ; i++) 
		{
			JSONArray subArray = new JSONArray();
			if(pointMat[i] != null)
			{
				for(PointInt point:pointMat[i])
				{
					subArray.put(point.toJson());
				}
			}
			pixPointArray.put(subArray);
		}
		return pixPointArray;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Status getStatus() throws GalroliaException
	{
		Status status = new Status();
		// The same status and map go to every addToStatus call, so all functions collect in one
		// Status.
		Map<SubDeviceId, Integer> indexPerSubDeviceId = new HashMap<>();
		// Each function's second constructor argument equals the number of parameters added to it
		// (2, 3 and 5 here).
		RoiFrapFunction interpolationTypeFct = new RoiFrapFunction("InterpolationFormulaType",2);
		interpolationTypeFct.add("interpIndex", getCalibIndex());
		interpolationTypeFct.add("FormulaType", getType().getIndex());
		AllDevices.getFrap().addToStatus(status, indexPerSubDeviceId, interpolationTypeFct);
		
		RoiFrapFunction interpolationSizeParam = new RoiFrapFunction("InterpolationSize",3);
		interpolationSizeParam.add("interpIndex", getCalibIndex());
		interpolationSizeParam.add("nbPixX",nbPointX);
		interpolationSizeParam.add("nbPixY",nbPointY);
		AllDevices.getFrap().addToStatus(status, indexPerSubDeviceId, interpolationSizeParam);
		
		// Sends, in x-major order, each pixel point and then its real point with grid indices: a 3
		// by 3 grid gives 2 header functions plus 18 point functions.
		for(int x=0 ; x<nbPointX ;x++)
		{
			for(int y=0 ; y<nbPointY ; y++)
			{
				RoiFrapFunction pixelPointParam = new RoiFrapFunction("InterpolationPixelPoint",5);
				pixelPointParam.add("interpIndex", getCalibIndex());
				pixelPointParam.add("xPix", pixPoints[x][y].x);
				pixelPointParam.add("yPix", pixPoints[x][y].y);
				pixelPointParam.add("xIndex", x);
				pixelPointParam.add("yIndex", y);
				AllDevices.getFrap().addToStatus(status, indexPerSubDeviceId, pixelPointParam);
				
				RoiFrapFunction realPointParam = new RoiFrapFunction("InterpolationRealPoint",5);
				realPointParam.add("interpIndex", getCalibIndex());
				realPointParam.add("xReal", realPoints[x][y].x);
				realPointParam.add("yReal", realPoints[x][y].y);
				realPointParam.add("xIndex", x);
				realPointParam.add("yIndex", y);
				AllDevices.getFrap().addToStatus(status, indexPerSubDeviceId, realPointParam);
			}
		}
		return status;
	}

	/**
	 * Uses the same fields as equals and leaves out the slot index, so grids with different
	 * indices compare equal.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + nbPointX;
		result = prime * result + nbPointY;
		result = prime * result + Arrays.deepHashCode(pixPoints);
		result = prime * result + Arrays.deepHashCode(realPoints);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LinearCalib other = (LinearCalib) obj;
		if (nbPointX != other.nbPointX)
			return false;
		if (nbPointY != other.nbPointY)
			return false;
		if (!Arrays.deepEquals(pixPoints, other.pixPoints))
			return false;
		if (!Arrays.deepEquals(realPoints, other.realPoints))
			return false;
		return true;
	}

	/**
	 * Picks the column by assuming evenly spaced columns across the first row's x range, clamped
	 * to 0..nbPointX-2, then picks the row the same way within that column. It blends along x on
	 * rows yIndex and yIndex+1 and then along y. Example: pixels (0,0),(0,100),(100,0),(100,100)
	 * mapped to (10,20),(10,220),(210,20),(210,220); input (50,25) gives cell 0,0, x blend
	 * (110,20) and (110,220), result (110,70).
	 */
	@Override
	public PointInt interpolate(int x, int y)
	{
		int xIndex;
		if(x < pixPoints[0][0].x)
		{
			xIndex = 0;
		}
		else if(x > pixPoints[nbPointX-1][0].x)
		{
			// Beyond the last column the last cell is used, so positions outside the grid are
			// extrapolated with a negative or oversized offset.
			xIndex = nbPointX - 2;
		}
		else
		{
			xIndex = (x-pixPoints[0][0].x)*(nbPointX-1)/(pixPoints[nbPointX-1][0].x-pixPoints[0][0].x);
			xIndex = NumberClamp.clamp(xIndex, 0, nbPointX-2);
		}
		int yIndex;
		if(y < pixPoints[xIndex][0].y)
		{
			yIndex = 0;
		}
		else if(y > pixPoints[xIndex][nbPointY-1].y)
		{
			yIndex = nbPointY - 2;
		}
		else
		{
			yIndex = (y-pixPoints[xIndex][0].y)*(nbPointY-1)/(pixPoints[xIndex][nbPointY-1].y-pixPoints[xIndex][0].y);
			yIndex = NumberClamp.clamp(yIndex, 0, nbPointY-2);
		}
		// Offsets and steps are measured from the cell's first corner. xStep comes from row yIndex
		// and is reused for row yIndex+1, and yStep comes from column xIndex only.
		int xOffset = x-pixPoints[xIndex][yIndex].x;
		int yOffset =y-pixPoints[xIndex][yIndex].y;
		int xStep = pixPoints[xIndex+1][yIndex].x-pixPoints[xIndex][yIndex].x;
		int yStep = pixPoints[xIndex][yIndex+1].y-pixPoints[xIndex][yIndex].y;
		
		int tmpReal1X = realPoints[xIndex][yIndex].x + xOffset*(realPoints[xIndex+1][yIndex].x - realPoints[xIndex][yIndex].x)/xStep;
		int tmpReal1Y = realPoints[xIndex][yIndex].y + xOffset*(realPoints[xIndex+1][yIndex].y - realPoints[xIndex][yIndex].y)/xStep;
		int tmpReal2X = realPoints[xIndex][yIndex+1].x + xOffset*(realPoints[xIndex+1][yIndex+1].x - realPoints[xIndex][yIndex+1].x)/xStep;
		int tmpReal2Y = realPoints[xIndex][yIndex+1].y + xOffset*(realPoints[xIndex+1][yIndex+1].y - realPoints[xIndex][yIndex+1].y)/xStep;
		// All arithmetic is integer, so results are truncated.
		return new PointInt(tmpReal1X +yOffset*(tmpReal2X-tmpReal1X)/yStep,
				tmpReal1Y +yOffset*(tmpReal2Y-tmpReal1Y)/yStep);
	}

	@Override
	public boolean isValid()
	{
		// Guards the divisor used to pick xIndex.
		if(pixPoints[nbPointX-1][0].x == pixPoints[0][0].x)
		{
			return false;
		}
		for(int xIndex=0 ; xIndex<nbPointX ; xIndex++)
		{
			// Guards the per-column divisor used to pick yIndex.
			if(pixPoints[xIndex][nbPointY-1].y == pixPoints[xIndex][0].y)
			{
				return false;
			}
		}
		for(int xIndex=0 ; xIndex<nbPointX ; xIndex++)
		{
			for(int yIndex=0 ; yIndex<nbPointY ; yIndex++)
			{
				// Guards xStep and yStep, which divide in every interpolation.
				if(xIndex<nbPointX-1 && pixPoints[xIndex+1][yIndex].x == pixPoints[xIndex][yIndex].x)
				{
					return false;
				}
				if(yIndex<nbPointY-1 && pixPoints[xIndex][yIndex+1].y == pixPoints[xIndex][yIndex].y)
				{
					return false;
				}
				
			}
		}
		// Check pix points are not duplicated
		Set<PointInt> set = new HashSet<>();
		for (PointInt[] points : pixPoints)
		{
			for (PointInt point : points)
			{
				if (!set.add(point))
				{
					return false;
				}
			}
		}

		// Check real points are not duplicated
		set.clear();
		for (PointInt[] points : realPoints)
		{
			for (PointInt point : points)
			{
				if (!set.add(point))
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	@Override
	public String toString()
	{
		StringBuilder pointStg = new StringBuilder("[");
		for(int i=0 ; i<pixPoints.length ; i++)
		{
			if(i>0)pointStg.append(", ");
			pointStg.append(Arrays.toString(pixPoints[i]));
		}
		pointStg.append("]");
		
		StringBuilder pointStg2 = new StringBuilder("[");
		for(int i=0 ; i<realPoints.length ; i++)
		{
			if(i>0)pointStg2.append(", ");
			pointStg2.append(Arrays.toString(realPoints[i]));
		}
		pointStg2.append("]");
		return "LinearCalib [\npixPoints="+pointStg+", \nrealPoints="+pointStg2+",\n nbPixX="+nbPointX+", nbPixY="+nbPointY+"]";
	}

	/**
	 * getStatus sends this type's code, 0 for LINEAR, as FormulaType.
	 */
	@Override
	FrapCalibrationType getType()
	{
		return FrapCalibrationType.LINEAR;
	}
	
}
