/*
 * A rectangle ROI with its own view type and a FRAP path set made of the outer outline, an inset
 * outline and both diagonals.
 */
package basicElement.roi;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;
import view.roiPane.roi.Roi;
import view.roiPane.roi.RoiMire;

public class RoiDataMire extends RoiDataRectangle {
	@Override
	protected Roi<?> createViewImpl(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
			ReadOnlyDoubleProperty fitHeightProperty, String camera) {
		return new RoiMire(roiPane,menu,fitWidthProperty,fitHeightProperty,this,camera);
	}
	/**
	 * Paths come in a fixed order: the outer edge lists, then the inner edge lists inset 20% per
	 * side at 60% of the size, then the two diagonals. For x=0, y=0, w=100, h=50, the inner box
	 * starts at (20,10) and is 60x30, and the diagonals run (0,0)-(100,50) and (100,0)-(0,50),
	 * with corners truncated to ints.
	 */
	@Override
	public List<List<PointInt>> getFrapPointsImpl(int minDist) {
		List<List<PointInt>> points = new LinkedList<>();
		points.addAll(RoiDataRectangle.generateEdge(this.getX(), this.getY(), this.getWidth(), this.getHeight(), minDist));
		points.addAll(RoiDataRectangle.generateEdge(this.getX()+this.getWidth()*0.2, this.getY()+this.getHeight()*0.2, this.getWidth()*0.6, this.getHeight()*0.6, minDist));
		points.add(RoiDataLine.generatePoints(minDist,(int)this.getX(),(int)this.getY(),(int)(this.getX()+this.getWidth()),(int)(this.getY()+this.getHeight())));
		points.add(RoiDataLine.generatePoints(minDist,(int)(this.getX()+this.getWidth()),(int)(this.getY()),(int)(this.getX()),(int)(this.getY()+this.getHeight())));
		return points;
	}
	
	@Override
	public <T> T visitImpl(RoiDataVisitor<T> visitor) {
		return visitor.visitMire(this);
	}
}
