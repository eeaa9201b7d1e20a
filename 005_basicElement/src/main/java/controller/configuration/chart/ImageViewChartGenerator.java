/*
 * Shows a single image, kept at its aspect ratio and centred, inside a plain pane with padding.
 * The image view is passed to an ImageViewChartManager that fills it, and the pane is returned as
 * the chart node; the chart offers no preview and is neither a multiple image nor a stack chart.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;

import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.ImageViewChartManager;

import java.util.Collection;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Pane;

import test.configGenerator.chart.data.ChartGeneratorParameters;

/**
 * A chart that contains only an image view.
 * 
 *
 */
public class ImageViewChartGenerator extends ChartGeneratorImpl<Node> {

	private ImageView iv = new ImageView();
	private Pane root;

	public ImageViewChartGenerator(ChartGeneratorParameters generatorFactory, ChartPaneCtrl chartPaneCtrl) {
		super(generatorFactory, chartPaneCtrl);		
		iv.setPreserveRatio(true);

		int padding = 10;
		// centers each child inside the padded area
		root = new Pane() {
			@Override
			protected void layoutChildren() {
				for (Node child : getChildren()) {
					if (child.isResizable() && child.isManaged()) {
						child.autosize();
					}
					double x = ((getWidth() - padding * 2) - child.prefWidth(-1)) / 2;
					double y = ((getHeight() - padding * 2) - child.prefHeight(-1)) / 2;
					child.relocate(x, y);
				}
			}
		};
		// Binding the fit size to the pane size makes the image scale as the pane is resized,
		// always keeping its aspect ratio.
		iv.fitWidthProperty().bind(root.widthProperty().subtract(padding));
		iv.fitHeightProperty().bind(root.heightProperty().subtract(padding));
		root.getChildren().add(iv);
		root.getStyleClass().add("imageviewChart");
	}

	@Override
	protected Collection<ChartDataManager> createChartManager() {
		return List.of(new ImageViewChartManager(getFactory().getName(), iv));
	}

	@Override
	protected Node createChartNode() {	
		return root;
	}

	@Override
	protected XYChartPreview createPreviewChart() {
		return null;
	}

	@Override
	public boolean isMultipleImageChart() {
		return false;
	}

	@Override
	public boolean isStackImage() {
		return false;
	}
}
