/*
 * Builds a stitching data processor from stored StitchingParameters, gives a JavaFX editor for
 * those parameters, and converts them to and from JSON. In the editor, getNode lays out the
 * widgets and update refills the focus and channel choices from the acquisition summaries. accept
 * then loads saved parameters into the widgets, and get reads the widgets back into a new
 * StitchingParameters. Reading JSON accepts a bare number or string, which holds only the
 * threshold, or a full object written by StitchingParameters.toJson.
 */
package view.postAcquisition.dataProcessor;

import basicElement.fxElement.SliderAndIntegerField;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.StitchMosaicProcessor;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.stitching.StitchingErrorProcess;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.number.parser.NumberParser;

import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class StichMosaicProcessorGenerator extends DataProcessorGenerator<StitchingParameters>
{

	@Override
	public DataProcessor generateDataProcessor()
	{
		// The threshold is kept as a whole percent and handed on as a fraction, so 70 becomes 0.7.
		StitchingParameters param = getParam();
		return new StitchMosaicProcessor(
				param.getCorrelationThreshold() / 100.,
				param.getFocusRefIdx(),
				param.getChannelRefIdx(),
				param.getInvalidTileProcess());
	}

	@Override
	protected Class<StitchingParameters> getParamClass()
	{
		return StitchingParameters.class;
	}

	@Override
	public DataProcessorParamEditor<StitchingParameters> getParamEditor()
	{
		return new DataProcessorParamEditor<StitchingParameters>() {

			// The range is 0 to 100 percent, and the default of 70 matches the default
			// StitchingParameters uses when the JSON has no threshold.
			SpinnerInteger spinner = new SpinnerInteger(0, 100, 70);
			CheckBox referenceFocusUsedCb = new CheckBox("Focus Reference");
			// The slider is 1-based, and update sets its range from the largest focus image count.
			SliderAndIntegerField referenceFocusIdxCb = new SliderAndIntegerField();
			// The items are -1, meaning no reference channel, followed by channel indices 0 to
			// n-1; update fills them.
			ComboBox<Integer> referenceChannelIdxCb = new ComboBox<>();
			ComboBox<StitchingErrorProcess> invalidTileProcessCb = new ComboBox<>();
			
			@Override
			public Node getNode()
			{
				Text t = new InscText(I18N.createStringBinding(186));
				t.setWrappingWidth(110.);

				HBox hBox = new HBox(t, spinner);
				
				// While the checkbox is unchecked the slider is greyed out, and get stores no
				// focus reference whatever the slider shows.
				referenceFocusIdxCb.disableProperty().bind(referenceFocusUsedCb.selectedProperty().not());
				
				// This is used for display only, since the combo box is not made editable: -1
				// shows as "(No Reference)" and 2 shows as "Channel 2".
				referenceChannelIdxCb.setConverter(new StringConverter<Integer>()
				{

					@Override
					public String toString(Integer object)
					{
						return object == -1 ? "(No Reference)" : "Channel " + object;
					}

					@Override
					public Integer fromString(String string)
					{
						return null;
					}

				});
				invalidTileProcessCb.getItems().addAll(StitchingErrorProcess.values());
				// Preselecting the first constant gives a fresh editor a value before accept or
				// any user choice.
				invalidTileProcessCb.getSelectionModel().selectFirst();
				
				GridPane paramGrid = new GridPane();
				paramGrid.getStyleClass().add("parametersGrid");
				// rowIndex moves on only after the second column is filled, so each label and its
				// control share one row.
				int rowIndex = 0;
				paramGrid.add(t, 0, rowIndex);
				paramGrid.add(spinner, 1, rowIndex++);
				paramGrid.add(referenceFocusUsedCb, 0, rowIndex);
				paramGrid.add(referenceFocusIdxCb, 1, rowIndex++);
				paramGrid.add(new InscText(I18N.createStringBinding(145)), 0, rowIndex);
				paramGrid.add(referenceChannelIdxCb, 1, rowIndex++);
				paramGrid.add(new InscText(I18N.createStringBinding(408)), 0, rowIndex);
				paramGrid.add(invalidTileProcessCb, 1, rowIndex++);

				return paramGrid;
			}

			@Override
			public StitchingParameters get()
			{
				// The focus slider is 1-based, the stored index 0-based
				int focusRefIdx = referenceFocusUsedCb.isSelected() ? referenceFocusIdxCb.getValue() - 1 : StitchingParameters.NO_REFERENCE_IDX;
				// -1 means no reference channel; update and accept are the places that set this
				// value.
				Integer channelRefIdx = referenceChannelIdxCb.getValue();
				return new StitchingParameters(
						spinner.getValue(),
						focusRefIdx,
						channelRefIdx,
						invalidTileProcessCb.getValue());
			}

			public Class<StitchingParameters> getParamClass()
			{
				return StitchingParameters.class;
			}

			@Override
			public void accept(StitchingParameters t)
			{
				spinner.setValue(t.getCorrelationThreshold());
				referenceChannelIdxCb.setValue(t.getChannelRefIdx());
				// -1 stored means no focus reference; any other stored index is shifted up for the
				// 1-based slider, so stored 0 shows as 1.
				if (t.getFocusRefIdx() == -1)
					referenceFocusUsedCb.setSelected(false);
				else
				{
					referenceFocusUsedCb.setSelected(true);
					referenceFocusIdxCb.setValue(t.getFocusRefIdx() + 1);
				}
				invalidTileProcessCb.setValue(t.getInvalidTileProcess());
			}
			
			@Override
			public void update(MultiMdaSummary summaries)
			{
				// The old choice is saved before the items are cleared, so it can be restored if
				// it still fits the new channel count.
				Integer oldVal = referenceChannelIdxCb.getValue();
				referenceChannelIdxCb.getItems().clear();
				referenceChannelIdxCb.getItems().add(-1);
				int nbChannel = 0;
				// nbFocus starts at 1 so the slider keeps at least one position even when no
				// summary uses focus; counts are the maximum over all summaries.
				int nbFocus = 1;
				for (MdaSummary s : summaries.getSumList())
				{
					FocusSummary f = s.getFocus();
					if (f.isUsed())
						nbFocus = Math.max(nbFocus, f.getImageNumber());
					ChannelSummary chanSum = s.getChannels();
					if (chanSum.isUsed())
						nbChannel = Math.max(nbChannel, chanSum.getImageNumber());
				}
				referenceFocusIdxCb.setMin(1);
				referenceFocusIdxCb.setMax(nbFocus);
				// With zero or one channel only "(No Reference)" is offered; with 3 channels the
				// items become -1, 0, 1, 2.
				if (nbChannel <= 1)
					referenceChannelIdxCb.setValue(-1);
				else
				{
					for (int i = 0; i < nbChannel; i++)
					{
						referenceChannelIdxCb.getItems().add(i);
					}
					referenceChannelIdxCb.setValue(-1);
				}
				// An old choice of 2 survives only when there are at least 3 channels; otherwise
				// the selection falls back to -1.
				if (oldVal != null && oldVal < nbChannel)
					referenceChannelIdxCb.setValue(oldVal);
				else
					referenceChannelIdxCb.setValue(-1);
			}
			
		};
	}

	@Override
	protected Object toJson(StitchingParameters param, File extraParamLocation)
	{
		// If serialization fails, the stack trace is printed and null is returned instead of
		// throwing.
		try {
			return param.toJson();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected StitchingParameters convertParamFromJson(Object json, File extraParamLocation)
	{
		// A number or a string carries only a threshold, so both reference indices become -1 and
		// tile errors use HIDE. The parsed string value is truncated by the int cast. Any other
		// type gives null.
		if (json instanceof Number)
		{
			return new StitchingParameters(((Number) json).intValue(), -1, -1, StitchingErrorProcess.HIDE);
		}
		else if (json instanceof String)
		{
			return new StitchingParameters((int) NumberParser.parseDouble(json), -1, -1, StitchingErrorProcess.HIDE);
		}
		else if (json instanceof JSONObject)
		{
			return new StitchingParameters((JSONObject) json);
		}
		else
			return null;
	}

	@Override
	public DataProcessorType getType()
	{
		return DataProcessorType.STITCH_TILING;
	}

}
