/*
 * Configures an on-the-fly standard deviation processor whose only parameter is an IndexType
 * chosen from a combo box. The value travels through JSON as its enum constant name and is read
 * back with valueOf.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.StandardDeviationAllInOne;
import basicElement.mda.summary.MultiMdaSummary;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;

public class StandardDeviationOnFlyProcessorGenerator extends DataProcessorGenerator<IndexType> {

	@Override
	public DataProcessor generateDataProcessor() {
		return new StandardDeviationAllInOne(getParam());
	}

	@Override
	protected Class<IndexType> getParamClass() {
		return IndexType.class;
	}

	@Override
	public DataProcessorParamEditor<IndexType> getParamEditor() {
		return new IndexTypeParamEditor();
	}

	@Override
	protected Object toJson(IndexType param, File extraParamLocation) {
		return param.toString();
	}

	@Override
	protected IndexType convertParamFromJson(Object json, File extraParamLocation) {
		// valueOf throws IllegalArgumentException for a name that matches no constant.
		return IndexType.valueOf(json.toString());
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.STANDARD_DEVIATION_ON_FLY;
	}
	private final class IndexTypeParamEditor implements DataProcessorParamEditor<IndexType> {
		/**
		 * Lists every IndexType and preselects the first, so get returns a value before the user
		 * picks one.
		 */
		ComboBox<IndexType> comboBox = new ComboBox<IndexType>();

		public IndexTypeParamEditor() {
			comboBox.getItems().addAll(IndexType.values());
			comboBox.getSelectionModel().selectFirst();
		}

		@Override
		public void accept(IndexType indexType) {
			// A null clears the selection, and get then returns null.
			comboBox.setValue(indexType);
		}

		public Class<IndexType> getParamClass() {
			return IndexType.class;
		}

		@Override
		public IndexType get() {
			return comboBox.getValue();
		}

		@Override
		public Node getNode() {
			return comboBox;
		}

		@Override
		public void update(MultiMdaSummary summaries) {
		}
	}
}
