/*
 * Asks the user for wavelength, numerical aperture and refractive index in a modal window and
 * turns them into a Z step size. The fields are prefilled from the channels' excitation data and
 * from objective metadata before the window opens. On confirm, NyquistStep computes the step, it
 * is divided by the target device's conversion factor when that device is a NumberDevice, and the
 * result goes to the callback before the window closes. showAndWait blocks the caller until then.
 * Closing the window any other way never calls the callback.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.displaySettings.ObjectiveMetadatas;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import java.util.Collections;
import java.util.List;
import java.util.OptionalDouble;
import java.util.function.DoubleConsumer;

import javafx.event.ActionEvent;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import main.application.MainWindow;

import utils.NyquistStep;
import utils.Utilities;

import view.displaySettings.ObjectiveMetadataView;

public class ZStackOptimalStepView {

  public static void getOptimalStep(SubDeviceId subDeviceId, DoubleConsumer callback) {
    // Single-channel form that uses the local preset channel.
    getOptimalStep(subDeviceId, Collections.singletonList(AllDevices.getLocalPresetChannel()), callback);
  }

  public static void getOptimalStep(SubDeviceId subDeviceId, List<PresetChannel> channels, DoubleConsumer callback) {
    GridPane paramGrid = new GridPane();
    paramGrid.getStyleClass().add("paramGrid");
    // Each spinner accepts zero up to Double.MAX_VALUE and starts at zero, so a field with nothing
    // to prefill stays at 0.
    SpinnerDouble wavelengthField = new SpinnerDouble(0, Double.MAX_VALUE, 0);
    SpinnerDouble numericalApertureField = new SpinnerDouble(0, Double.MAX_VALUE, 0);
    SpinnerDouble refractiveIndexField = new SpinnerDouble(0, Double.MAX_VALUE, 0);

    // Takes the largest emission value over every entry of every channel; with no channels or no
    // entries the optional is empty and the wavelength field stays 0.
    OptionalDouble wavelength = channels.stream().flatMap(chan -> DeviceUtils.getExcitationWavelengths(chan).stream()).mapToDouble(e -> e.emission).max();
    if (wavelength.isPresent()) {
      wavelengthField.setValue(wavelength.getAsDouble());
    }

    // The objective comes from the first channel's recorded setting when it has one, otherwise
    // from the objective device's current value; that value is the key into the metadata map.
    if (AllDevices.getObjectives() != null) {
      ChannelElement objectiveChanElem = null;
      if (!channels.isEmpty()) {
        objectiveChanElem = channels.get(0).get(AllDevices.getObjectives().getIdentifier());
      }
      Object objectiveVal;
      if (objectiveChanElem != null) {
        objectiveVal = objectiveChanElem.getValue();
      }
      else {
        objectiveVal = AllDevices.getObjectives().getValue();
      }
      ObjectiveMetadatas objectiveMetadatas = ObjectiveMetadataView.getCurrentMetadata();
      ObjectiveMetadatas.ObjectiveMetadata objectiveMetadata = objectiveMetadatas.getMetadatas().get(objectiveVal);
      // An objective without metadata leaves numerical aperture and refractive index at 0.
      if (objectiveMetadata != null) {
        numericalApertureField.setValue(objectiveMetadata.getNumericalAperture());
        refractiveIndexField.setValue(objectiveMetadata.getRefractiveIndex());
      }
    }

    // Label in column 0 and spinner in column 1, one row per parameter.
    int rowIndex = 0;
    paramGrid.add(new InscText(I18N.createStringBinding(884)), 0, rowIndex);
    paramGrid.add(wavelengthField, 1, rowIndex);
    rowIndex++;
    paramGrid.add(new InscText(I18N.createStringBinding(518)), 0, rowIndex);
    paramGrid.add(numericalApertureField, 1, rowIndex);
    rowIndex++;
    paramGrid.add(new InscText(I18N.createStringBinding(619)), 0, rowIndex);
    paramGrid.add(refractiveIndexField, 1, rowIndex);

    VBox optimalStepRoot = new VBox();
    optimalStepRoot.getStyleClass().add("optimalStepRoot");
    Text title = new InscText(I18N.createStringBinding(520));
    title.getStyleClass().add("subtitle");
    optimalStepRoot.getChildren().add(title);
    optimalStepRoot.getChildren().add(paramGrid);

    Button confirmBtn = new InscButton(I18N.createStringBinding(170));
    confirmBtn.getStyleClass().add("button-primary");
    HBox confirmPane = new HBox(confirmBtn);
    confirmPane.getStyleClass().add("confirmCancelPane");
    optimalStepRoot.getChildren().add(confirmPane);

    Stage nyquistStepStage = Utilities.createStage(optimalStepRoot, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
    nyquistStepStage.setWidth(530);
    nyquistStepStage.setHeight(330);

    confirmBtn.setOnAction((ActionEvent event) -> {
      double na = numericalApertureField.getValue();
      double refractiveIndex = refractiveIndexField.getValue();
      // Numerical aperture may equal the refractive index but not exceed it; on error the window
      // stays open and the callback is not called.
      if (na > refractiveIndex) {
        DisplayError.display(MainWindow.getStage(), "Numerical aperture cannot be greater than refractive index");
      }
      else {
        double nyquistStep = NyquistStep.computeNyquistStep(wavelengthField.getValue(), na, refractiveIndex);

        Device device = AllDevices.getDevice(subDeviceId);
        // Converts the computed step into the device's own number scale: for a step of 0.2 and a
        // conversion factor of 0.1 the callback receives 2.0. Devices of any other type get the
        // step unchanged.
        if (device instanceof NumberDevice numberDevice) {
          nyquistStep = nyquistStep / numberDevice.getConversionFactor();
        }

        callback.accept(nyquistStep);
        nyquistStepStage.close();
      }
    });

    // Runs after the objective lookup above, so when this metadata exists its aperture and index
    // replace the values set there.
    ObjectiveMetadatas.ObjectiveMetadata objectivesMetadata = DeviceUtils.getObjectiveMetadata();
    if (objectivesMetadata != null) {
      numericalApertureField.setValue(objectivesMetadata.getNumericalAperture());
      refractiveIndexField.setValue(objectivesMetadata.getRefractiveIndex());
    }

    // Blocks until the window closes, so the fields are filled before the user sees them.
    nyquistStepStage.showAndWait();
  }
}
