/*
 * Draws, on a mouse-transparent canvas, the FRAP points of each ROI belonging to this camera,
 * mapped from image pixels through the current viewport. Points are green circles sized by the
 * device's inter-point distance, joined in order by one red line path.
 */
package basicElement.fxElement;

import basicElement.device.AllDevices;
import basicElement.roi.PointInt;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.Viewport;

import java.util.List;

import javafx.geometry.Bounds;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Color;

public class FrapPreview extends Canvas{

	private static final double ALPHA=0.5;
	private static final int MAX_POINTS = 20_000;
	
	private String camera;
	
	public FrapPreview(String camera) {
		setMouseTransparent(true);
		this.camera = camera;
	}
	
	
	public void refresh(Iterable<RoiCameraPosition> rois, Viewport viewport, int imageWidth, int imageHeight) {			
		Bounds bound = getBoundsInParent();
		if(bound == null || viewport == null) {
			return;
		}

		// Falls back to 10 when the device cannot be read. A value of 0 is raised to 1 before use
		// as both spacing and circle size.
		int diameter;
		try {
			diameter = AllDevices.getFrap().getFrap().getInterpointDistanceValue();
		}catch(Exception e) {
			diameter = 10;
		}
		if(diameter == 0)
			diameter=1;
		
		// Canvas pixels per image pixel. For example, an 800-px canvas showing half of a 1600-px
		// image gives 800 / 800 = 1.
		double xRatio=bound.getWidth() / (viewport.getWidth()*imageWidth);
		double yRatio=bound.getHeight() / (viewport.getHeight()*imageHeight);
		double realDiameter = diameter*xRatio;		
		GraphicsContext gc = this.getGraphicsContext2D();				
		gc.clearRect(0, 0, this.getWidth(), this.getHeight());
		gc.beginPath();
		// isFirst is cleared only once, so the path runs on from one ROI's last point to the next
		// ROI's first.
		boolean isFirst=true;
		double curX=0, curY=0;
		Color circleColor=Color.color(0, 1, 0, ALPHA);
		Color lineColor=Color.color(1, 0, 0, ALPHA);
		gc.setFill(circleColor);
		gc.setLineWidth(2);
		int pointNb=0;
		for(RoiCameraPosition roi:rois) {
			if(roi.getCamera().equals(camera)) {
				List<List<PointInt>> pointLists = roi.getRoi().getFrapPoints(diameter);		
				for(List<PointInt> points : pointLists)
					pointNb+=points.size();
				
				// pointNb is never reset, so an ROI is drawn only while the running total,
				// including its own points, stays under MAX_POINTS.
				if(pointNb < MAX_POINTS) {
					for(List<PointInt> points : pointLists) {				
						for(PointInt point:points) {
							curX=(int)((point.x-viewport.getX()*imageWidth)*xRatio);
							curY=(int)((point.y-viewport.getY()*imageHeight)*yRatio);
							gc.setStroke(lineColor);
							if(isFirst)
								gc.moveTo(curX, curY);
							else
								gc.lineTo(curX, curY);

							gc.setFill(circleColor);				
							gc.fillOval(curX-realDiameter/2, curY-realDiameter/2, realDiameter, realDiameter);
							isFirst=false;
						}
					}
				}
			}
			gc.setStroke(lineColor);			
			gc.stroke();
		}
	}
}
