/*
 * Parameter group for the FAST_RIM processing step, whose generator is a single
 * `RimeoDataProcessorGenerator`. `initParameters` builds the parameter editor and two text nodes,
 * and it must run before `setImageStream`, `setRoot` or `clearRoot`, which all use them. Before
 * the parent class builds the step, `confirmModification` copies the editor's current value into
 * the generator, and the resulting data is not marked temporary.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.summary.DataProcessorAndCharts;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;

import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorParamEditor;
import view.postAcquisition.dataProcessor.RimeoDataProcessorGenerator;

public class RimDataProcessGroup extends ImageOptiDataProcessGroup {

	private RimeoDataProcessorGenerator dataProcGenerator = new RimeoDataProcessorGenerator();
	private InscText nameField;
	/**
	 * Created by the generator in `initParameters`; it is refreshed from the stream summaries in
	 * `setImageStream` and read back in `confirmModification`.
	 */
	private DataProcessorParamEditor<?> paramEditor;
	private Text nameText;
	
	public RimDataProcessGroup() {
		super(DataProcessorGroupId.FAST_RIM);
	}

	@Override
	protected DataProcessorGenerator<?> getDataProcGenerator() {
		return dataProcGenerator;
	}

	@Override
	public void initParameters() {
		this.paramEditor = dataProcGenerator.getParamEditor();
		this.nameText = new InscText(I18N.createStringBinding(479));
		this.nameField = new InscText(I18N.createStringBinding(942));
	}

	@Override
	public void setImageStream(ImageStreamStep imageStream) {
		this.paramEditor.update(imageStream.getSummaries());
	}

	@Override
	public void setRoot(GridPane dataProcessGrid, int parametersOriginRow) {
		dataProcessGrid.add(nameText, 0, parametersOriginRow);
		dataProcessGrid.add(nameField, 1, parametersOriginRow);
		// The editor goes on the row below the name and spans both columns.
		dataProcessGrid.add(paramEditor.getNode(), 0, parametersOriginRow + 1, 2, 1);
	}

	@Override
	public void clearRoot(GridPane dataProcessGrid) {
		dataProcessGrid.getChildren().remove(nameText);
		dataProcessGrid.getChildren().remove(nameField);
		dataProcessGrid.getChildren().remove(paramEditor.getNode());
	}

	@Override
	public String toString() {
		// Before `initParameters` the text node does not exist, so the label is taken directly
		// from the same I18N key.
		return nameField == null ? I18N.get(942) : nameField.getText();
	}

	@Override
	protected boolean isTempData() {
		return false;
	}

	@Override
	public DataProcessorAndCharts confirmModification(DataProcessorAndCharts dataProcessorAndCharts,
			ImageStreamStep imageStreamToModify) {
		// Must come before the super call so the step created there uses the values now in the
		// editor.
		this.dataProcGenerator.setParamObj(paramEditor.get());
		return super.confirmModification(dataProcessorAndCharts, imageStreamToModify);
	}

}
