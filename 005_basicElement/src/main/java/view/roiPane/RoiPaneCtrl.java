/*
 * Controller for drawing, erasing and showing regions of interest over a zoomable image view. The
 * public mouse and scroll entry points convert view coordinates to image pixel coordinates and
 * pass them to the base class's ...OnImage methods. This class overrides the matching on... hooks,
 * where a press records a start point, the first drag creates a RoiData of the selected type and
 * later drags redraw it. A release then either commits the ROI with a position taken from the
 * image's axis tags, or in delete mode cuts its shape out of overlapping ROIs. The drawing flag
 * and curRoi carry one gesture across calls, so press, drag and release must arrive in that order;
 * roiChanged and the image and viewport hooks keep the local ROI views in step with the camera's
 * ROI list.
 */
package view.roiPane;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataCircle;
import basicElement.roi.RoiDataGalroliaLogo;
import basicElement.roi.RoiDataLine;
import basicElement.roi.RoiDataMire;
import basicElement.roi.RoiDataPoint;
import basicElement.roi.RoiDataPolygon;
import basicElement.roi.RoiDataRectangle;
import basicElement.roi.RoiType;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import controller.configuration.camera.RoiCameraPosition;
import controller.postAcquisition.ImageDisplayerBaseCtrl;
import controller.postAcquisition.Viewport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.shape.Path;
import javafx.scene.shape.Shape;

import utils.RectangleInt;
import utils.Utilities;

import view.roiPane.roi.Roi;

public class RoiPaneCtrl extends ImageDisplayerBaseCtrl {
	private ZoomableImageViewCtrl ivCtrl;
	private RoiPane view;
	/**
	 * ROI of the gesture in progress: null between gestures, created on the first drag or on a
	 * release with no valid shape, and reset to null at the end of each release.
	 */
	RoiData curRoi;

	// dessin
	double xOffset, yOffset;
	private boolean positionDependant = false; // si true, alors le roi est associé à un index (t=2, e=4)

	public RoiPaneCtrl(ZoomableImageViewCtrl ivCtrl, RoiPane view) {
		super();
		this.ivCtrl = ivCtrl;
		this.view = view;
		// Gives the view a reference back to this controller.
		view.setCtrl(this);

	}

	public void scrollEvent(ScrollEvent event) {
		// Coordinates are scaled from the view's fit size to image pixels before forwarding, as in
		// every other mouse entry point here.
		PointDouble pixelPoint = toPixelPoint(getViewWidth(),getViewHeight(),event.getX(),event.getY());
		mouseScrolledOnImage(pixelPoint.x,pixelPoint.y,event.getDeltaY());

	}
	public PointDouble computeRealPoint(double x, double y) {
		return ivCtrl.computeRealPoint(x,y);
	}

	public void updatePixelValue(MouseEvent event) {
		PointDouble pixelPoint = toPixelPoint(getViewWidth(),getViewHeight(),event.getX(),event.getY());
		mouseMovedOnImage(pixelPoint.x, pixelPoint.y);

	}

	public void removeRoi(RoiData roiData)
	{
		// Unlike addRoi, removal and change use the image's full position rather than the one
		// filtered to the display axes.
		PositionObj position = getImage()==null? null : getImage().getPositionObj();
		removeRoi(new RoiCameraPosition(getCameraName(),roiData,position));
	}
	public void addRoi(RoiData roi) {
		PositionObj position = createFilteredPosition();
		addRoi(new RoiCameraPosition(getCameraName(),roi,position));
	}
	private PositionObj createFilteredPosition(int x,int y)
	{
		MdaImage image = getImage();
		PositionObj basePos = image!=null? image.getPositionObj(x,y) : null;
		return createFilteredPosition(basePos);
	}
	private PositionObj createFilteredPosition()
	{
		MdaImage image = getImage();
		PositionObj basePos = image!=null? image.getPositionObj() : null;
		return createFilteredPosition(basePos);
	}
	/**
	 * Keeps only the base position's entries for the x and y axes named in the image's axis tags.
	 * For example, a base position with channel, z and t entries, with axes z and t, yields a
	 * position holding only the z and t entries. With no axis tag or no base position the base is
	 * returned unchanged, and with no image the result is null.
	 */
	private PositionObj createFilteredPosition(PositionObj basePosition)
	{
		MdaImage image = getImage();
		if(image!=null) {
			AxisEditorParams axis = MMTags.getAxis(image.getTags());
			if(axis!=null && basePosition!=null) {
				PositionObj position = new PositionObj();
				position.put(basePosition.get(axis.getxAxis()));
				position.put(basePosition.get(axis.getyAxis()));
				return position;
			}
			return basePosition;
		}
		return null;
	}

	public void changeRoi(RoiData roi) {
		PositionObj position = getImage()==null? null : getImage().getPositionObj();
		changeRoi(new RoiCameraPosition(getCameraName(),roi,position));
	}

	/**
	 * Renumbers from 0 in list order, so after any add or remove the numbers stay contiguous.
	 */
	public void updateRoiNum() {
		int num = 0;
		for (RoiCameraPosition roi : getRoisCamera()) {
			roi.getRoi().setRoiNum(num);
			num++;
		}
	}

	/**
	 * Si positionDependant est set a true, alors les rois ne sont visibles que sur leurs index associes (z=4 t=3)
	 *
	 * @param positionDependant
	 */
	public void setPositionDependant(boolean positionDependant) {
		this.positionDependant=positionDependant;
	}

	public void mouseReleasedEvent(double x, double y)
	{
		PointDouble pixelPoint = toPixelPoint(getViewWidth(), getViewHeight(), x, y);
		mouseReleasedOnImage(pixelPoint.x, pixelPoint.y);
	}

	@Override
	protected boolean onMouseReleasedOnImage(double x, double y) {

		// Only a gesture started by mousePressed while in ROI or FRAP mode is finished here; any
		// other release changes nothing.
		if (drawing && isRoiMode()) {
			drawing = false;
			// A click without a drag, or a shape that is not valid, becomes a point ROI at the
			// release position. It is clamped to the image size, or to the view size when no image
			// is set: on a 512x512 image, x=600 becomes 511.
			if (curRoi == null || (curRoi != null && !curRoi.isValid())) {// si aucun tracé ou invalide
				if (curRoi != null)
					removeLocalRoi(curRoi);

				MdaImage image = getImage();
				double xMax = getViewWidth();
				double yMax = getViewHeight();
				if (image != null) {// if an image is set, then take the image size instead
					xMax = image.getWidth();
					yMax = image.getHeight();
				}
				curRoi = new RoiDataPoint(NumberClamp.clamp(x, 0, xMax - 1),
						NumberClamp.clamp(y, 0, yMax - 1));
				addLocalRoi(curRoi);
			}
			view.drawFinished(curRoi);

			// Centre of the bounding box, using integer division: x=10 and width=7 give 13. Its
			// position in the image is filtered to the display axes.
			RectangleInt boxRectangle = curRoi.getRectangle();
			int xCenter = boxRectangle.getX() + boxRectangle.getWidth()/2;
			int yCenter = boxRectangle.getY() + boxRectangle.getHeight()/2;
			PositionObj position = createFilteredPosition(xCenter, yCenter);

			// In delete mode the drawn shape is an eraser. Each other croppable ROI of this camera
			// that it touches is cut; ROIs erased entirely are removed and the rest are updated,
			// all in one updateRoi call. The eraser is removed locally and never added.
			if (view.isDeleteMode()) {
				List<RoiCameraPosition> toUpdate = new ArrayList<>();
				List<RoiCameraPosition> toRemove = new ArrayList<>();
				Roi<?> curRoiView = view.getRoiView(curRoi);
				for (RoiCameraPosition roiData : getRoisCamera()) {
					if (RoiCameraPosition.isIndexOk(getCameraName(),roiData.getCamera()) && roiData.getRoi() != curRoi) {
						if(roiData.getRoi().canCrop()) {
							Roi<?> roiView = view.getRoiView(roiData.getRoi());
							Shape curShape = curRoiView.getShape();
							Shape shape = roiView.getShape();
							Shape intersect = Path.intersect(shape,curShape);
							// Path.intersect returns a Path, and an empty element list means the
							// shapes do not overlap.
							if (!((Path) intersect).getElements().isEmpty()) {// touche

								boolean allRemoved = roiView.addDeletedShape(curRoiView.getShape());
								if (allRemoved) {
									toRemove.add(
											new RoiCameraPosition(getCameraName(),roiView.getRoiData(),position));
								} else {
									toUpdate.add(
											new RoiCameraPosition(getCameraName(),roiView.getRoiData(),position));
								}
							}
						}
					}
				}
				removeLocalRoi(curRoi);
				if (!toUpdate.isEmpty() || !toRemove.isEmpty()) {
					updateRoi(null,toUpdate, toRemove);

				}
			} else {
				addRoi(new RoiCameraPosition(getCameraName(),curRoi,position));
			}
			// Clearing curRoi makes the next drag create a new ROI instead of extending this one.
			curRoi = null;
			return true;
		}

		return true;
	}

	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added,Collection<RoiCameraPosition> changed,Collection<RoiCameraPosition> removed,Collection<RoiCameraPosition> all) {
		// curRoi is skipped because its view was already added when the drag began, and ROIs whose
		// camera fails isIndexOk are skipped too. Removals are applied before additions.
		super.roiChanged(added,changed,removed,all);
		for(RoiCameraPosition roiCam:removed) {
			if (roiCam.getRoi() != curRoi && RoiCameraPosition.isIndexOk(getCameraName(),roiCam.getCamera())) {
				removeLocalRoi(roiCam.getRoi());
			}
		}
		for(RoiCameraPosition roiCam:added) {
			if (roiCam.getRoi() != curRoi && RoiCameraPosition.isIndexOk(getCameraName(),roiCam.getCamera())) {
				addLocalRoi(roiCam.getRoi());
			}
		}
		updateRoiNum();
	}

	private boolean drawing;

	public void mousePressed(double x, double y)
	{
		// Set before forwarding so that the drag and release hooks see a gesture in progress.
		drawing=true;
		PointDouble pixelPoint = toPixelPoint(getViewWidth(), getViewHeight(), x, y);
		mousePressedOnImage(pixelPoint.x, pixelPoint.y);
	}

	public void mouseClicked(double x, double y,int clickCount)
	{
		PointDouble pixelPoint = toPixelPoint(getViewWidth(), getViewHeight(), x, y);
		mouseClickedOnImage(pixelPoint.x, pixelPoint.y,clickCount);
	}

	@Override
	protected boolean onMousePressedOnImage(double x, double y) {
		// The press point is converted back to display space and kept as the anchor that view.draw
		// receives on each drag.
		PointDouble displayPoint = toDisplayPoint(getViewWidth(), getViewHeight(), x, y);
		xOffset = displayPoint.x;
		yOffset = displayPoint.y;
		return true;

	}

	/**
	 * Sizes come from the image view's fit width and height, the display size used for the pixel
	 * conversions.
	 */
	protected double getViewWidth() {
		return ivCtrl.getView().fitWidthProperty().get();
	}

	protected double getViewHeight() {
		return ivCtrl.getView().fitHeightProperty().get();
	}

	public void mouseDragged( double x, double y)
	{
		PointDouble pixelPoint = toPixelPoint(getViewWidth(), getViewHeight(), x, y);
		mouseDraggedOnImage(pixelPoint.x, pixelPoint.y);
	}

	private boolean isRoiMode() {
		ImageViewMouseMode mouseMode = ivCtrl.getView().getMouseMode();
		return mouseMode == ImageViewMouseMode.ROI || mouseMode == ImageViewMouseMode.FRAP;
	}

	@Override
	protected boolean onMouseDraggedOnImage(double x, double y) {
		if (drawing && isRoiMode()) {
			// The first drag of a gesture creates the ROI; any type not listed falls back to a
			// point. The closed freehand type gets a closed path and the FULL variants are filled.
			// The ROI is added to the view at once so it is drawn live while dragging.
			if (curRoi == null) {
				switch (view.getRoiType()) {
					case FREE_HAND:
					case FREE_HAND_CLOSED:
					case FREE_HAND_FULL:
						curRoi=new RoiDataPolygon();break;
					case RECTANGLE_FULL:
					case RECTANGLE_EMPTY:
						curRoi=new RoiDataRectangle();break;
					case CIRCLE_FULL:
					case CIRCLE_EMPTY:
						curRoi=new RoiDataCircle();break;
					case LINE:
						curRoi=new RoiDataLine();break;
					case MIRE:
						curRoi=new RoiDataMire();break;
					case GALROLIA_LOGO:
						curRoi=new RoiDataGalroliaLogo();break;
					default:
						curRoi=new RoiDataPoint();break;
				}


				if(RoiType.FREE_HAND_CLOSED==view.getRoiType()) { //freehand closed
					((RoiDataPolygon)curRoi).setPathClosed(true);
				}
				switch (view.getRoiType()) {
					case FREE_HAND_FULL:
					case RECTANGLE_FULL:
					case CIRCLE_FULL:
						curRoi.setFilled(true);break;
				}
				addLocalRoi(curRoi);
			}
			PointDouble pointDisplay = toDisplayPoint(getViewWidth(), getViewHeight(), x, y);
			// Keeps the drag end inside the view, from 0 to width-1 and from 0 to height-1.
			double xdisplay = NumberClamp.clamp(pointDisplay.x, 0, getViewWidth() - 1);
			double ydisplay = NumberClamp.clamp(pointDisplay.y, 0, getViewHeight() - 1);
			view.draw(curRoi,xOffset,yOffset,xdisplay,ydisplay);
			return true;
		}
		return true;
	}



	private void addLocalRoi(RoiData roi) {
		Logger.log(ELogLevel.LOG_DEBUG,this+" add "+roi);
		Utilities.runSafe(()->view.addRoiView(roi));
	}
	private void removeLocalRoi(RoiData roi) {
		Logger.log(ELogLevel.LOG_DEBUG,this+" remove "+roi);
		Utilities.runSafe(()->{
			Roi<?> roiView = view.removeRoiView(roi);
			// removeRoiView can return null when the ROI had no view, so clear is called only on a
			// view that was found.
			if(roiView!=null) {
				roiView.clear();
			}
		});
	}

	@Override
	protected void onViewportChanged(String camera,Viewport rect) {
		super.onViewportChanged(camera,rect);
		// After a viewport change, the visuals of this camera's ROIs that have a view are
		// refreshed.
		List<RoiCameraPosition> roisData = getRoisCamera();
		for (RoiCameraPosition roiCam : roisData) {
			if (RoiCameraPosition.isIndexOk(getCameraName(),roiCam.getCamera())) {
				Roi<?> roiView = view.getRoiView(roiCam.getRoi());
				if (roiView != null) {
					roiView.updateVisual();
				}
			}
		}
	}

	@Override
	protected void onImageChanged(String camera,MdaImage oldImage,MdaImage newImage) {
		super.onImageChanged(camera,oldImage,newImage);
		// With a new image, each ROI is shown unless positionDependant is set, in which case it is
		// shown only when its position matches the new image. A null image leaves visibility as it
		// was.
		if(newImage!=null) {
			for(RoiCameraPosition roiCamPos: getRoisCamera())
			{
				view.show(roiCamPos.getRoi(),!positionDependant||(RoiCameraPosition.isIndexOk(newImage,roiCamPos)));
			}
		}
	}

}
