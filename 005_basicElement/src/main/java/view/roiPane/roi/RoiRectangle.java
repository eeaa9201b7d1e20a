/*
 * Shows a rectangular region of interest as one JavaFX Rectangle and keeps it in step with
 * real-image coordinates in both directions. updateVisualImpl maps the data's position and size
 * into view coordinates, while listeners on the rectangle's x, y, width and height convert any
 * change back, clamp it to the loaded image and store it in the data. The changing flag stops the
 * first direction from triggering the second. draw resizes the rectangle from a drag anchor and
 * the current mouse point, and those changes reach the data through the same listeners.
 */
package view.roiPane.roi;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.RoiDataRectangle;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

import view.configuration.camera.RoiEditorView;
import view.configuration.camera.RoiRectangleEditorView;
import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;

public class RoiRectangle extends Roi<RoiDataRectangle>
{
	Rectangle visibleRect = new Rectangle();
	private RoiDataRectangle data = new RoiDataRectangle();
	/**
	 * True only while updateVisualImpl writes the rectangle from the data; during that window the
	 * property listeners do not write back.
	 */
	private boolean changing=false;private Group group;
	
	public RoiRectangle(RoiPane roiPane, RoiContextMenu contextMenu, ReadOnlyDoubleProperty fitWidthProperty, ReadOnlyDoubleProperty fitHeightProperty, RoiDataRectangle roiData, String cameraName) 
	{
		super(roiPane, contextMenu, fitWidthProperty, fitHeightProperty, roiData, cameraName);
		data=roiData;
		addRoiMouseEvent(visibleRect);
		
		addNodeToFill(visibleRect);
		visibleRect.getStyleClass().addAll("roiStroke","roiFill");
		
		addContextMenu(visibleRect);
		
		// Any single property change writes the whole rectangle to the data, so both draw and
		// resizing reach the data only through these listeners.
		visibleRect.xProperty().addListener(o -> updateRealDimensions());
		visibleRect.yProperty().addListener(o -> updateRealDimensions());
		visibleRect.widthProperty().addListener(o -> updateRealDimensions());
		visibleRect.heightProperty().addListener(o -> updateRealDimensions());
		
	}

	private void updateRealDimensions()
	{
		// Skipped while the visible rectangle is being updated from the data
		if(!changing)
		{
			PointDouble minPoint = computeRealPoint(visibleRect.getX(), visibleRect.getY());
			PointDouble maxPoint = computeRealPoint(visibleRect.getX() + visibleRect.getWidth(), visibleRect.getY() + visibleRect.getHeight());

			MdaImage image = roiPane.getCtrl().getImage();
			double xNew = minPoint.x;
			double yNew = minPoint.y;
			// Width and height come from the converted corners before clamping, and the right and
			// bottom checks then use the clamped origin: with an image 100 wide, corners at 90 and
			// 120 give width 30, and since 90 + 30 >= 100 the width becomes 10.
			double widthNew = (maxPoint.x - xNew);
			double heightNew = (maxPoint.y - yNew);
			// With no image loaded the converted values are stored without clamping.
			if(roiPane.getCtrl().getImage()!=null)
			{
				int imgWidth = image.getWidth();
				int imgHeight = image.getHeight();
				
				if(xNew<0)
					xNew=0;
				if(yNew<0)
					yNew=0;
				
				if(xNew + widthNew >= imgWidth)
				{
					widthNew = (imgWidth - xNew);
				}
				if(yNew + heightNew >= imgHeight)
				{
					heightNew = (imgHeight - yNew);
				}
			}
			
			data.set(xNew,yNew,widthNew,heightNew);
		}
	}
	@Override
	public synchronized Group getVisibleNode()
	{
		// The group is built on first request; synchronized keeps two concurrent callers from each
		// creating one.
		if(group==null)
			group=createVisibleNode();
		return group;
	}
	protected Group createVisibleNode()
	{
		Group visibleNode = new Group();
		visibleNode.getChildren().addAll(visibleRect);
		
		return visibleNode;
	}
	
	@Override
	protected void updateVisualImpl()
	{
		if(canComputeVisiblePoint())
		{
			// Without the flag, each of the four setters below would convert the half-updated
			// rectangle back and overwrite the data partway through the update.
			changing=true;
			PointDouble minPoint = computeVisiblePoint(data.getX(),data.getY());
			PointDouble size = computeVisibleDistance(data.getWidth(),data.getHeight());
			
			visibleRect.setX(minPoint.x);
			visibleRect.setY(minPoint.y);
			visibleRect.setWidth(size.x);
			visibleRect.setHeight(size.y);
			
			changing=false;
			super.updateVisualImpl();
		}
	}
	@Override
	public boolean canGetImage()
	{
		return true;
	}
	
	@Override
	public void draw(double xOffset,double yOffset,double xMouse,double yMouse)
	{
		// xOffset is the drag anchor. Dragging left of it puts the left edge at the mouse,
		// stopping at 0: anchor 50 and mouse -10 give x 0 and width 50. Dragging right keeps the
		// left edge at the anchor and caps the width at the fitted view width: anchor 50, mouse
		// 300 and fit width 200 give width 150.
		if(xOffset>xMouse)
		{
			visibleRect.setX(Math.max(0, xMouse));
			visibleRect.setWidth((xMouse > 0  ?(xOffset-xMouse): xOffset));
		}
		else
		{
			visibleRect.setWidth(Math.min(xMouse - xOffset, fitWidthProperty.get()-xOffset));
			visibleRect.setX(xOffset);
		}
		
		// The vertical axis follows the same rules, using yOffset and the fitted height.
		if(yOffset>yMouse)
		{
			visibleRect.setY(Math.max(0, yMouse));
			visibleRect.setHeight((yMouse > 0 ?(yOffset-yMouse) : yOffset));
		}
		else
		{
			visibleRect.setHeight(Math.min(yMouse - yOffset, fitHeightProperty.get()-yOffset));
			visibleRect.setY(yOffset);
		}
	}
	@Override
	protected boolean isResizeRectangleAvailable()
	{
		return true;
	}
	
	@Override
	public RoiDataRectangle getRoiData()
	{
		return data;
	}
	
	@Override
	public List<Node> getExactNodes()
	{
		List<Node> list = super.getExactNodes();
		list.add(visibleRect);
		return list;
	}
	@Override
	protected Shape getShapeImpl()
	{
		return visibleRect;
	}
	@Override
	public boolean isEditable()
	{
		return true;
	}
	/**
	 * A new editor view is created on every call rather than kept.
	 */
	@Override
	protected RoiEditorView<RoiDataRectangle> getRoiEditor()
	{
		return new RoiRectangleEditorView();
	}
}
