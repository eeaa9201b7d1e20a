/*
 * Configures a shading correction processor whose only parameter is one reference image. The
 * nested editor fills an observable image property either from the pre-acquisition display or from
 * a file opened with ImageJ, and a small preview tracks that property. On save, the image itself
 * is written as a TIFF beside the parameter location and only its path goes into the JSON. On
 * load, that file is reopened to rebuild the image.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.ShadingCorrectionProcessor;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscFileChooser;

import controller.TabSelecterCtrl;

import ij.ImagePlus;
import ij.io.FileSaver;

import java.io.File;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import main.application.MainWindow;

public class ShadingCorrectionProcessorGenerator extends DataProcessorGenerator<MdaImage> {

	private final class DataProcessorImageEditor implements DataProcessorParamEditor<MdaImage> {
		/**
		 * Single holder of the editor's value: the two buttons and accept write it, get reads it,
		 * and the listener below keeps the preview in step.
		 */
		private ObjectProperty<MdaImage> image = new SimpleObjectProperty<>();
		private Button snapBtn = new InscButton(I18N.createStringBinding(352));
		private Button importBtn = new InscButton(I18N.createStringBinding(387));
		private ImageView imagePreview = new ImageView();

		public DataProcessorImageEditor(){
			snapBtn.getStyleClass().add("button-secondary");
			importBtn.getStyleClass().add("button-secondary");

			imagePreview.setFitWidth(100);
			imagePreview.setPreserveRatio(true);

			// The preview follows every change, whatever set it, and a null image clears it.
			image.addListener((obs, ov, nv) ->{
				if(nv != null){
					imagePreview.setImage(nv.getAutoScaledFx());
				}else{
					imagePreview.setImage(null);
				}
			});

			importBtn.setOnAction((e) -> {
				InscFileChooser fileChooser = new InscFileChooser();
				File file = fileChooser.showOpenDialog(MainWindow.getStage());
				if(file != null){
					ImagePlus imgp = new ij.io.Opener().openImage(file.getAbsolutePath());
					// ImageJ's opener returns null for a file it cannot read; the current image is
					// then kept.
					if(imgp != null){
						image.set(new MdaImageImpl(ImageData.createImageData(imgp.getProcessor())));
					}
				}
			});

			snapBtn.setOnAction((e) -> {
				image.set(TabSelecterCtrl.getPreAcqImgDisplayer().getImage());
			});
		}

		@Override
		public void accept(MdaImage t) {
			image.set(t);
		}

		public Class<MdaImage> getParamClass() {
			return MdaImage.class;
		}

		@Override
		public MdaImage get() {
			return image.get();
		}

		@Override
		public Node getNode() {
			// A new grid is built on each call but reuses the same button and preview nodes, so a
			// later call moves them out of any grid returned before.
			GridPane gridPane = new GridPane();
			gridPane.getStyleClass().add("shadingCorrectionParameters");
			gridPane.add(snapBtn, 0,0);
			gridPane.add(importBtn, 1, 0);
			gridPane.add(imagePreview, 0,1,2,1);
			return gridPane;
		}

		@Override
		public void update(MultiMdaSummary summaries) {
		}
	}

	@Override
	public DataProcessor generateDataProcessor() {
		return new ShadingCorrectionProcessor(getParam());
	}

	@Override
	protected Class<MdaImage> getParamClass() {
		return MdaImage.class;
	}

	@Override
	public DataProcessorParamEditor<MdaImage> getParamEditor() {
		return new DataProcessorImageEditor();
	}

	@Override
	protected Object toJson(MdaImage param, File extraParamLocation) {
		// The TIFF path is derived from the location, e.g. /runs/p3 gives /runs/p3.tiff. It is
		// returned even without an image, so a null parameter still stores a path to a file that
		// was never written.
		String path = extraParamLocation.getAbsolutePath() + ".tiff";
		if(param != null) {
			ImageData data = param.getData();
			ImagePlus imagePlus = new ImagePlus(toString(), data.getImageProcessor());
			FileSaver fileSaver = new FileSaver(imagePlus);
			fileSaver.saveAsTiff(path);
		}
		return path;
	}

	@Override
	protected MdaImage convertParamFromJson(Object json, File extraParamLocation) {
		// Only the file name of the stored path is kept and resolved in the location's parent
		// folder, so /old/p3.tiff read with location /new/p3 opens /new/p3.tiff and a moved save
		// folder still loads. If no image can be read there, the parameter is null.
		String path = new File(extraParamLocation.getParent(), new File((String)json).getName()).getAbsolutePath();
		ImagePlus imgP = new ij.io.Opener().openImage(path);
		if(imgP != null) {
			return new MdaImageImpl(ImageData.createImageData(imgP.getProcessor()));
		}
		return null;
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.SHADING_CORRECTION;
	}
}
