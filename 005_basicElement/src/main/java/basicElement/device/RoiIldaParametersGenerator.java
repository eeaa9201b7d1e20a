/*
 * Turns a region of interest into a list of named scan commands, each a RoiFrapFunction with
 * parameters, for ILDA output. Subclasses supply the ROI through getRoi, and generateRoiFctList
 * runs this visitor on it. The constructor fixes the calibration index, density index, offsets and
 * binnings from the IldaMode and the camera. Every visit method reads those fields to map camera
 * coordinates into the calibration frame. Line and circle prefer live values from the shared
 * Status over the coordinates stored in the ROI. getDefault instead sends sampled point lists.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraDriverException;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataCircle;
import basicElement.roi.RoiDataLine;
import basicElement.roi.RoiDataPoint;
import basicElement.roi.RoiDataRectangle;
import basicElement.roi.RoiDataVisitor;

import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.utils.number.parser.NumberParser;

import java.util.ArrayList;
import java.util.List;

import utils.RectangleInt;

public abstract class RoiIldaParametersGenerator implements RoiDataVisitor<RoiIldaFunctionList> {

	private int calibIndex;
	private int densityIndex;
	private int xOffset;
	private int yOffset;
	
	private IldaMode ildaMode;
	private int calibrationBinning = 1;
	private int currentBinning = 1;
	
	protected Status status;

	/**
	 * With a null camera, both offsets stay 0 and both binnings stay 1, so coordinates pass
	 * through unchanged. If reading the hardware crop throws, only the crop part of the offset is
	 * lost; binning and the calibration offset are still applied.
	 */
	public RoiIldaParametersGenerator(Status status, Camera camera, IldaMode ildaMode) {
		super();
		this.status = status;
		this.ildaMode = ildaMode;
		Status discriminantStatus = ildaMode.getDiscriminantStatus(status);
		this.calibIndex = ildaMode.getCalibrationIndex(camera, discriminantStatus);
		this.densityIndex = ildaMode.getDensityIndex();
		this.xOffset = 0;
		this.yOffset = 0;
		if( camera != null ) {
			try {
				RectangleInt hardwareCrop = camera.getHardwareCrop();
				if( hardwareCrop != null ) {
					this.xOffset = hardwareCrop.getX();
					this.yOffset = hardwareCrop.getY();
				}
			} catch (CameraDriverException e) {
				e.printStackTrace();
			}
			// The first integer found in the camera's binning text becomes the binning of the
			// current image.
			currentBinning = NumberParser.parseFirstInt(camera.getBinning());
			PointInt calibOffset = ildaMode.getCalibrationOffset(camera, discriminantStatus);
			// The final offset is the hardware crop origin minus the calibration offset. For
			// example, crop x 200 and calibration offset x 50 give xOffset 150.
			this.xOffset -= calibOffset.getX();
			this.yOffset -= calibOffset.getY();
			this.calibrationBinning = ildaMode.getCalibrationBinning(camera, discriminantStatus);
		}
	}

	protected abstract RoiData getRoi();

	// Converts a coordinate from the current camera frame (binning, crop) to the calibration frame
	private double convertPointX(double x) {
		// Example: current binning 2, xOffset 150, calibration binning 4 maps x = 10 to (20 + 150)
		// / 4 = 42.5. The divisor is cast to double, so the result is not truncated.
		return (x*this.currentBinning+this.xOffset) / ((double) this.calibrationBinning);
	}
	
	private double convertPointY(double y) {
		return (y*this.currentBinning+this.yOffset) / ((double) this.calibrationBinning);
	}

	private double convertDistanceX(double x) {
		// Distances are differences of points, so the offsets cancel and only the binning ratio
		// applies. A width of 50 at binning 2 with calibration binning 4 becomes 25.
		return x*this.currentBinning / ((double) this.calibrationBinning);
	}

	private double convertDistanceY(double y) {
		return y*this.currentBinning / ((double) this.calibrationBinning);
	}

	public int getDensityIndex() {
		return densityIndex;
	}

	public RoiIldaFunctionList generateRoiFctList() {
		// visit dispatches to the visit method that matches the ROI's concrete type.
		return getRoi().visit(this);
	}

	@Override
	public RoiIldaFunctionList visitRectangle(RoiDataRectangle roi) {
		// The size argument 6 equals the number of parameters added below.
		RoiFrapFunction param = new RoiFrapFunction(roi.isFilled()?"RectangleFull":"RectangleEdge",6);
		param.add("interpIndex", this.calibIndex);
		param.add("densityIndex", this.densityIndex);
		param.add("xMin", convertPointX(roi.getX()));
		param.add("yMin", convertPointY(roi.getY()));
		param.add("width", convertDistanceX(roi.getWidth()));
		param.add("height", convertDistanceY(roi.getHeight()));
		return new RoiIldaFunctionList(param);
	}

	@Override
	public RoiIldaFunctionList visitLine(RoiDataLine roi) {
		// Each status value is looked up by the identifier of the device bound to that coordinate.
		// Live values are used only when all four exist and all four read as doubles.
		StatusParam x1Status = this.status.getParam(roi.getXStartDevice().getIdentifier());
		StatusParam y1Status = this.status.getParam(roi.getYStartDevice().getIdentifier());
		StatusParam x2Status = this.status.getParam(roi.getXEndDevice().getIdentifier());
		StatusParam y2Status = this.status.getParam(roi.getYEndDevice().getIdentifier());
		double x1, y1, x2, y2;
		if( (x1Status == null) || (y1Status == null) || (x2Status == null) || (y2Status == null) ) {
			x1 = roi.getXStart();
			y1 = roi.getYStart();
			x2 = roi.getXEnd();
			y2 = roi.getYEnd();
		} else {
			try {
				x1 = x1Status.getDoubleValue();
				y1 = y1Status.getDoubleValue();
				x2 = x2Status.getDoubleValue();
				y2 = y2Status.getDoubleValue();
			} catch( Exception e ) {
				// One failed read sends all four coordinates back to the ROI's stored values, so a
				// line never mixes the two sources.
				x1 = roi.getXStart();
				y1 = roi.getYStart();
				x2 = roi.getXEnd();
				y2 = roi.getYEnd();
			}
		}
		RoiFrapFunction param = new RoiFrapFunction("Line",8);
		param.add("interpIndex", this.calibIndex);
		param.add("densityIndex", this.densityIndex);
		// The line always uses point list 0 with the line switched on.
		param.add("pointListIndex", 0);
		param.add("lineOn", 1);
		param.add("x1_line", convertPointX(x1));
		param.add("y1_line", convertPointY(y1));
		param.add("x2_line", convertPointX(x2));
		param.add("y2_line", convertPointY(y2));
		return new RoiIldaFunctionList(param);
	}

	@Override
	public RoiIldaFunctionList visitCircle(RoiDataCircle roi) {
		StatusParam xcStatus = this.status.getParam(roi.getCenterXDevice().getIdentifier());
		StatusParam ycStatus = this.status.getParam(roi.getCenterYDevice().getIdentifier());
		StatusParam xrStatus = this.status.getParam(roi.getRadiusXDevice().getIdentifier());
		StatusParam yrStatus = this.status.getParam(roi.getRadiusYDevice().getIdentifier());
		double xc, yc, xr, yr;
		if( (xcStatus == null) || (ycStatus == null) || (xrStatus == null) || (yrStatus == null) ) {
			xc = roi.getCenterX();
			yc = roi.getCenterY();
			xr = roi.getRadiusX();
			yr = roi.getRadiusY();
		} else {
			try {
				xc = xcStatus.getDoubleValue();
				yc = ycStatus.getDoubleValue();
				xr = xrStatus.getDoubleValue();
				yr = yrStatus.getDoubleValue();
			} catch( Exception e ) {
				xc = roi.getCenterX();
				yc = roi.getCenterY();
				xr = roi.getRadiusX();
				yr = roi.getRadiusY();
			}
		}
		String id;
		// Filled and spiral gives EllipseFullSpiral, and filled alone gives EllipseFull. An
		// unfilled ellipse is always EllipseEdge, whatever the spiral flag says.
		if( roi.isFilled() ) {
			if( roi.isSpiral() ) {
				id = "EllipseFullSpiral"; 
			} else {
				id = "EllipseFull"; 
			}
		} else {
			id = "EllipseEdge";
		}
		RoiFrapFunction param = new RoiFrapFunction(id,6);
		param.add("interpIndex", this.calibIndex);
		param.add("densityIndex", this.densityIndex);
		param.add("xCenter", convertPointX(xc));
		param.add("yCenter", convertPointY(yc));
		param.add("xRadius", convertDistanceX(xr));
		param.add("yRadius", convertDistanceY(yr));
		return new RoiIldaFunctionList(param);
	}

	@Override
	public RoiIldaFunctionList visitPoint(RoiDataPoint roi) {
		// A point carries no densityIndex, hence three parameters.
		RoiFrapFunction param = new RoiFrapFunction("Point",3);
		param.add("interpIndex", this.calibIndex);
		param.add("xPoint", convertPointX(roi.getXReal()));
		param.add("yPoint", convertPointY(roi.getYReal()));
		return new RoiIldaFunctionList(param);
	}

	@Override
	public RoiIldaFunctionList getDefault(RoiData roi) {
		// The ROI is sampled into point lists at the mode's interpoint distance. Each list adds
		// one AddPointListToRoi command, followed by one AddPointToPointListRoi command per point.
		// List and point indices count from 0. Example: lists of 3 and 2 points give 1+3+1+2 = 7
		// commands, in that order.
		List<List<PointInt>> frapPoints = roi.getFrapPoints(this.ildaMode.getInterpointDistanceValue());
		List<RoiFrapFunction> params = new ArrayList<RoiFrapFunction>();
		int pointListIndex = 0;
		for( List<PointInt> pointList : frapPoints ) {
			RoiFrapFunction addPointListParam = new RoiFrapFunction("AddPointListToRoi","pointListIndex",Integer.valueOf(pointListIndex));
			params.add(addPointListParam);
			int pointIdx = 0;
			for( PointInt p : pointList ) {
				// Every point is sent at a fixed intensity of 100.
				int intensity = 100;
				RoiFrapFunction addPointToPointListParam = new RoiFrapFunction("AddPointToPointListRoi",7);
				addPointToPointListParam.add("pointListIndex", pointListIndex);
				addPointToPointListParam.add("pointIndex", pointIdx);
				// Here lineOn is passed as a boolean, while visitLine passes the integer 1.
				addPointToPointListParam.add("lineOn", true);
				addPointToPointListParam.add("pointIntensity", intensity);
				addPointToPointListParam.add("x", convertPointX(p.x));
				addPointToPointListParam.add("y", convertPointY(p.y));
				addPointToPointListParam.add("interpIndex", this.calibIndex);
				params.add(addPointToPointListParam);
				pointIdx++;
			}
			pointListIndex++;
		}
		return new RoiIldaFunctionList(params);
	}

}
