/*
 * A canvas that forwards its size changes, its first attachment to a scene, and mouse press, drag
 * and scroll events to an attached MyImageViewCtrl. The controller works out the visible region
 * and paints it back through drawImage, clearRect and drawRect. The controller also reports the
 * area actually covered by the image through the package-private fit setters, which other code
 * reads through the read-only fit properties. Image smoothing follows the global pixel-smoothed
 * display setting.
 */
package view.postAcquisition.mosaic;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import utils.Utilities;

import view.displaySettings.ImageViewDisplaySettings;

/**
 * A canvas displaying subImage of a {@link basicElement.mda.postAcquisition.MdaImage}.<br/>
 * It is directly dependent of the viewport given by the controller.
 */
public class MyImageView extends Canvas {
	private ReadOnlyDoubleWrapper fitHeight = new ReadOnlyDoubleWrapper();
	private ReadOnlyDoubleWrapper fitWidth = new ReadOnlyDoubleWrapper();
	private MyImageViewCtrl ctrl;
	private final ChangeListener<Boolean> imageSmoothListener = (obs,ov,nv)->{
		getGraphicsContext2D().setImageSmoothing(nv);
		if(ctrl!=null) {
			ctrl.refresh();
		}
	};
	
	public MyImageView() {
		widthProperty().addListener((obs,ov,nv)->{
			if(ctrl!=null) {
				// An old width of 0 means the canvas is getting its first real size, so the
				// adjustment is forced even if the viewport itself would not change.
				ctrl.adjustViewport(ov.intValue()==0);
			}
		});
		heightProperty().addListener((obs,ov,nv)->{
			if(ctrl!=null) {
				ctrl.adjustViewport(ov.intValue()==0);
			}
		});
		sceneProperty().addListener((obs,ov,nv)->{
			// Redraws only on the first attachment to a scene, because the controller's refresh
			// returns early while the canvas has no scene.
			if (ov == null && nv != null) {
				if(ctrl!=null) {
					ctrl.refresh();
				}
			}
		});
		ImageViewDisplaySettings.pixelSmoothedMode().addListener(new WeakChangeListener<>(imageSmoothListener));
		getGraphicsContext2D().setImageSmoothing(ImageViewDisplaySettings.isPixelSmoothed());
		
		setOnMousePressed(e->{
			ctrl.mousePressed(e.getX(), e.getY());
			e.consume();
		});
		setOnMouseDragged(e->{
			ctrl.mouseDragged(e.getX(), e.getY());
			e.consume();
		});
		setOnScroll(e->{
			ctrl.scroll(e.getX(), e.getY(), e.getDeltaY());
			e.consume();
		});
		
		
	}
	
	public void setCtrl(MyImageViewCtrl ctrl) {
		this.ctrl = ctrl;
	}
	
	public MyImageViewCtrl getCtrl() {
		return ctrl;
	}
	
	@SuppressWarnings("synthetic-access")
	public synchronized void drawImage(Image fxImage, double x, double y,double w, double h) {
		getGraphicsContext2D().drawImage(fxImage, x, y, w, h);
	}
	
	public void clearRect(double x, double y,double w, double h) {
		getGraphicsContext2D().clearRect(x, y, w, h);
	}
	
	/**
	 * Package-private so that only the controller in this package sets the fitted size.
	 */
	void setFitWidth(double fitWidth) {
		this.fitWidth.set(fitWidth);
	}
	
	void setFitHeight(double fitHeight) {
		this.fitHeight.set(fitHeight);
	}
	
	public ReadOnlyDoubleProperty fitWidthProperty() {
		return fitWidth.getReadOnlyProperty();
	}
	
	public ReadOnlyDoubleProperty fitHeightProperty() {
		return fitHeight.getReadOnlyProperty();
	}
	
	public double getFitWidth() {
		return fitWidth.get();
	}
	
	public double getFitHeight() {
		return fitHeight.get();
	}
	
	public void drawRect(double x, double y,double w, double h) {
		Utilities.runSafe(()-> {
			getGraphicsContext2D().setStroke(Color.RED);
			getGraphicsContext2D().strokeRect(x, y, w, h);
		});
	}
}
