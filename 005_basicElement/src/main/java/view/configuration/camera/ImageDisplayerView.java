/*
 * A pane that shows one of three display nodes at a time: a StackImageView, a TweezerChart or a
 * ClearVolume canvas. Each switch method creates its node if missing, binds the node's size to the
 * pane, makes it the only child and returns it. Making a node calls clearViews, which drops the
 * image view and the chart, so a mode change rebuilds them. For example, image → tweezer → image
 * gives a fresh StackImageView. The canvas, once made, is reused. ROI handlers and the context
 * menu factory are stored here, so each new image view gets them again.
 */
package view.configuration.camera;

import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.flim.StackImageView;
import basicElement.roi.RoiMouseEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.binding.NumberExpression;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.event.EventType;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import test.clearvolume.ClearVolumeFxCanvas;

import view.roiPane.RoiContextMenu;

public class ImageDisplayerView extends Pane {

	private StackImageView iv;
	private TweezerChart tweezerChart;
	private ClearVolumeFxCanvas clearVolumeCanvas;
	private RoiTypeChooser roiBtnPane;
	/**
	 * Holds the ROI mouse handlers by event type, so they can be replayed on every new
	 * StackImageView.
	 */
	private Map<EventType<MouseEvent>, List<RoiMouseEvent>> roiEvents = new HashMap<>();

	/**
	 * Bound to the active node's width and exposed read-only through fitWidthProperty; each switch
	 * that makes a node rebinds it.
	 */
	private DoubleProperty fitWidthProperty = new SimpleDoubleProperty();
	private Function<ZoomableImageView, RoiContextMenu> contextMenuFactory;
	private IvMouseModeChooser ivMouseModePane;

	public ImageDisplayerView(RoiTypeChooser roiBtnPane, IvMouseModeChooser ivMouseModePane) {
		this.roiBtnPane = roiBtnPane;
		this.ivMouseModePane = ivMouseModePane;
		// The pane starts in image mode.
		switchToImageView();
	}
	
	public StackImageView switchToImageView() {
		if(iv == null) {
			clearViews();
			iv = new StackImageView();
			for(Map.Entry<EventType<MouseEvent>, List<RoiMouseEvent>> entry : roiEvents.entrySet()) {
				for(RoiMouseEvent event : entry.getValue()) {
					iv.getRoiPane().addRoiClickedEvents(entry.getKey(), event);
				}
			}
			iv.setContextMenuFactory(contextMenuFactory);
			roiBtnPane.addIv(iv);
			if(ivMouseModePane!=null) {
				// Bound in both directions so the mode chooser and the image view stay in step.
				ivMouseModePane.mouseModeProperty().bindBidirectional(iv.mouseModeProperty());
			}
			fitWidthProperty.bind(iv.fitWidthProperty());
		}
		iv.prefWidthProperty().bind(widthProperty());
		iv.prefHeightProperty().bind(heightProperty());
		getChildren().setAll(iv);
		return iv;
	}
	
	public TweezerChart switchToTweezerView() {
		if(tweezerChart == null) {
			clearViews();
			tweezerChart = new TweezerChart();
			fitWidthProperty.bind(tweezerChart.widthProperty());
		}
		tweezerChart.prefWidthProperty().bind(widthProperty());
		tweezerChart.prefHeightProperty().bind(heightProperty());
		getChildren().setAll(tweezerChart);
		return tweezerChart;
	}
	
	public ClearVolumeFxCanvas switchClearVolumeView() {
		if(clearVolumeCanvas == null) {
			clearViews();
			clearVolumeCanvas = new ClearVolumeFxCanvas();
			clearVolumeCanvas.prefWidthProperty().bind(widthProperty());
			clearVolumeCanvas.prefHeightProperty().bind(heightProperty());
			fitWidthProperty.bind(clearVolumeCanvas.widthProperty());
		}
		getChildren().setAll(clearVolumeCanvas);
		return clearVolumeCanvas;
	}
	
	public ClearVolumeFxCanvas getClearVolumeCanvas() {
		return clearVolumeCanvas;
	}
	
	private void clearViews() {
		if(iv != null) {
			roiBtnPane.removeIv(iv);
		}
		iv=null;
		tweezerChart=null;
	}

	/**
	 * Only the ClearVolume canvas is cleared; the image view and the chart are left as they are.
	 */
	public void clear(){
		if(clearVolumeCanvas!=null){
			clearVolumeCanvas.clear();
		}
	}
	
	/**
	 * The handler is stored for future image views and also added to the current one if it exists.
	 */
	public void addRoiClickedEvents(EventType<MouseEvent> type, RoiMouseEvent roiEvent) {
		roiEvents.computeIfAbsent(type, e -> new LinkedList<>()).add(roiEvent);
		if(iv != null) {
			iv.getRoiPane().addRoiClickedEvents(type, roiEvent);
		}
	}
	
	public NumberExpression fitWidthProperty() {return fitWidthProperty;}
	
	/**
	 * Stored for image views made later and also applied to the current one.
	 */
	public void setContextMenuFactory(Function<ZoomableImageView, RoiContextMenu> contextMenuFactory) {
		this.contextMenuFactory = contextMenuFactory;
		if(iv != null) {
			iv.setContextMenuFactory(contextMenuFactory);
		}
	}
}
