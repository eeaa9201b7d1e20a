/*
 * Shows a polygon region of interest in two forms built from the same points: a filled Polygon,
 * and an open pair of Paths in which a 15-wide background path is drawn under a thin stroke path
 * and passes its hover state to it. updateVisualImpl rebuilds all three shapes from the data's
 * real points mapped into view coordinates, then puts either the polygon alone or the path pair
 * into the group. draw appends one mouse point to the shapes and stores its real-coordinate form
 * in the data, so a later updateVisualImpl redraws the same point from the data.
 */
package view.roiPane.roi;

import basicElement.roi.RoiDataPolygon;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Shape;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;

public class RoiPolygon extends Roi<RoiDataPolygon>
{
	RoiDataPolygon data;
	Path path = new Path();
	Path backGroundpath = new Path();
	Polygon polygon = new Polygon();
	Group group = new Group();
	
	public RoiPolygon(RoiPane roiPane, RoiContextMenu contextMenu, ReadOnlyDoubleProperty fitWidthProperty, ReadOnlyDoubleProperty fitHeightProperty, RoiDataPolygon roiData, String cameraName) 
	{
		super(roiPane, contextMenu, fitWidthProperty, fitHeightProperty, roiData, cameraName);
		data=roiData;
		
		backGroundpath.getStyleClass().add("backgroundPath");
		// Hovering the wide background path sets the hover pseudo-class on the thin stroke path,
		// so CSS styles the visible line as hovered while the pointer is anywhere on the wider
		// stroke.
		backGroundpath.hoverProperty().addListener((obs,oldValue,newValue) -> {
			path.pseudoClassStateChanged(PseudoClass.getPseudoClass("hover"), newValue);
		});
		path.getStyleClass().add("roiStroke");
		backGroundpath.setStrokeWidth(15);
		polygon.getStyleClass().addAll("roiStroke","roiFill");
		

		
		addNodeToFill(polygon);
		
		addContextMenu(polygon);
		addContextMenu(backGroundpath);
		addContextMenu(path);
		
		// The group starts with the open path pair; updateVisualImpl swaps in the polygon once the
		// data is filled or closed.
		group.getChildren().addAll(backGroundpath,path);
		addRoiMouseEvent(group);
	}

	



	
	@Override
	protected void updateVisualImpl()
	{
		if(canComputeVisiblePoint())
		{
			// All three shapes are cleared and refilled on every update, so the view-space points
			// added by draw are replaced by freshly mapped real points.
			polygon.getPoints().clear();
			path.getElements().clear();
			backGroundpath.getElements().clear();
			boolean isFirst=true;
			for(PointDouble point: data.getRealPoints())
			{
				PointDouble visiblePoint = computeVisiblePoint(point.x,point.y);
				polygon.getPoints().add(visiblePoint.x);
				polygon.getPoints().add(visiblePoint.y);
				
				PathElement o;
				if(isFirst)
					o=new MoveTo(visiblePoint.x,visiblePoint.y);
				else
					o=new LineTo(visiblePoint.x,visiblePoint.y);
				path.getElements().add(o);
				// The same PathElement instance goes into both paths, so the background path
				// always follows exactly the same line as the stroke path.
				backGroundpath.getElements().add(o);
				
				isFirst=false;
			}
			
			// Filled or closed shapes are shown as a polygon, open ones as a path
			if((data.isFilled() || data.isPathClosed()) && !group.getChildren().contains(polygon))
			{
				// The contains checks skip setAll when the right nodes are already shown; setAll
				// with the polygon removes both paths from the group, and the other branch removes
				// the polygon.
				group.getChildren().setAll(polygon);
			}
			else if(!(data.isFilled() || data.isPathClosed()) && !group.getChildren().contains(path))
			{
				group.getChildren().setAll(backGroundpath,path);
			}
			super.updateVisualImpl();
		}
	}

	@Override
	Group getVisibleNode() 
	{
		return group;
	}

	@Override
	public boolean canGetImage() 
	{
		return false;
	}

	@Override
	public void draw(double xOffset, double yOffset, double xMouse, double yMouse) 
	{
		// Mouse coordinates are already in view space, so they go straight into the shapes, while
		// the data receives them converted by computeRealPoint; in each path the first point
		// becomes a MoveTo and every later one a LineTo.
		polygon.getPoints().add(xMouse);
		polygon.getPoints().add(yMouse);
		
		if(path.getElements().isEmpty())
			path.getElements().add(new MoveTo(xMouse,yMouse));
		else
			path.getElements().add(new LineTo(xMouse,yMouse));
		
		if(backGroundpath.getElements().isEmpty())
			backGroundpath.getElements().add(new MoveTo(xMouse,yMouse));
		else
			backGroundpath.getElements().add(new LineTo(xMouse,yMouse));

		data.addRealPoint(computeRealPoint(xMouse,yMouse));
	}

	@Override
	protected boolean isResizeRectangleAvailable() 
	{
		return true;
	}

	public boolean isPathClosed()
	{
		return data.isPathClosed();
	}
	
	@Override
	public RoiDataPolygon getRoiData() 
	{
		return data;
	}


	@Override
	public List<Node> getExactNodes()
	{
		List<Node> list = super.getExactNodes();
		list.add(polygon);
		list.add(backGroundpath);
		list.add(path);
		return list;
	}




	@Override
	protected Shape getShapeImpl() 
	{
		return polygon;
	}

}
