/*
 * Draws a graph vertex for an image-stream step and mirrors the step's state on it through CSS
 * pseudo-classes, overlay icons and two circular progress rings. The constructor subscribes to the
 * step's recompute flag, validity status and temp-step flag, then applies each current value once,
 * so the node is in sync from the start. Icons are built lazily the first time they are needed and
 * are bound to the vertex center. Both rings follow one shared visibility property passed in by
 * the caller.
 */
package view.postAcquisition.dataProcessor;

import basicElement.fxElement.CircularProgressBarNoBkgd;
import basicElement.mda.postAcquisition.ImageStreamStep;

import com.brunomnsilva.smartgraph.graph.Vertex;
import com.selrario.smartgraph.graphview.SmartGraphVertexNode;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Node;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.Utilities;

public class ImageStreamVertexNode extends SmartGraphVertexNode<ImageStreamStep> {
	
	private static final PseudoClass PARAM_NOT_TESTED =   PseudoClass.getPseudoClass(      "paramNotTested");
	private static final PseudoClass PARAM_ERROR =        PseudoClass.getPseudoClass(      "paramError");
	private static final PseudoClass PARAM_VALID =        PseudoClass.getPseudoClass(      "paramValid");
	private static final PseudoClass DATA_INVALID =        PseudoClass.getPseudoClass(      "dataInvalid");
	
	private static final boolean DISPLAY_STATUS = false;
	
	private FontIcon tempIcon;
	private FontIcon errorIcon;
	private ChangeListener<Boolean> tempStepListener;
	
	public ImageStreamVertexNode(Vertex<ImageStreamStep> v, double x, double y, double radius, boolean allowMove, BooleanProperty progressVisibleProperty) {
		super(v, x, y, radius, allowMove);
		
		ImageStreamStep stream = v.element();
		// Re-evaluates DATA_INVALID on every change of the recompute flag; the call just below
		// applies the value present at construction, since a change listener never fires for it.
		stream.dataRecomputeNeededProperty().addListener((ChangeListener<Boolean>) (obs, ov, nv) -> {
			updateDataValidPseudoClass(); 
		});
		updateDataValidPseudoClass();
		
		stream.validityProperty().addListener((ChangeListener<ValidityStatus>) (obs, ov, nv) -> {
			updateParamValidPseudoClass(ov, nv); 
		});
		// Passes null as the old status so nothing is removed on this first call and only the
		// current status's pseudo-class is set.
		updateParamValidPseudoClass(null, stream.validityProperty().get());
		
		CircularProgressBarNoBkgd dataProgressBar =  new CircularProgressBarNoBkgd(23d,18d);
		CircularProgressBarNoBkgd saveProgressBar =  new CircularProgressBarNoBkgd(29d,24d);
		
		
		// Both rings take the same visibility property, so they show and hide together.
		bindProgress(progressVisibleProperty, stream.dataCompletedProgressProperty(), dataProgressBar);
		bindProgress(progressVisibleProperty, stream.saveCompletedProgressProperty(), saveProgressBar);

		// Held weakly by the property; the field keeps it reachable while this node exists.
		tempStepListener = (obs,ov,nv)->{
			getTempIcon().setVisible(nv);
		};
		stream.tempStepProperty().addListener(new WeakChangeListener<>(tempStepListener));
		
		
		// The listener only reacts to later changes, so an already-temporary step needs its icon
		// shown here; a non-temporary step creates no icon at all.
		if(stream.isTempStep()) {
			getTempIcon().setVisible(true);
		}
		
		// Inserting at index 0 puts the rings beneath the existing children in drawing order; the
		// save ring is inserted last, so it ends up lowest, under the data ring.
		getChildren().add(0, dataProgressBar);
		getChildren().add(0, saveProgressBar);
	}
	
	/**
	 * Creates the temp icon on first call and reuses it afterwards; it is mouse-transparent so
	 * clicks reach the vertex. Binding and insertion into the children are wrapped in
	 * Utilities.runSafe.
	 */
	private Node getTempIcon() {
		if(tempIcon==null) {
			tempIcon = new FontIcon(Material.SCHEDULE);
			tempIcon.getStyleClass().add("tempIcon");
			tempIcon.setMouseTransparent(true);
			Utilities.runSafe(()->{
				tempIcon.xProperty().bind(centerXProperty());
				tempIcon.yProperty().bind(centerYProperty());
				getChildren().add(tempIcon);
			});
		}
		return tempIcon;
	}
	
	private Node getErrorIcon() {
		if(errorIcon==null) {
			errorIcon = new FontIcon(Ionicons.ION_ALERT_CIRCLED);
			errorIcon.getStyleClass().add("errorIcon");
			errorIcon.setMouseTransparent(true);
			Utilities.runSafe(()->{
				// A FontIcon's y is its text baseline, so x is shifted left by half the icon size
				// and y down by half; for example center (100, 50) with size 16 gives x 92 and y
				// 58.
				errorIcon.xProperty().bind(centerXProperty() .subtract(errorIcon.iconSizeProperty().divide(2)));
				errorIcon.yProperty().bind(centerYProperty().add(errorIcon.iconSizeProperty().divide(2)));
				getChildren().add(errorIcon);
			});
		}
		return errorIcon;
		
	}
	
	public void bindProgress(BooleanProperty progressVisibleProperty, ReadOnlyDoubleProperty progress,CircularProgressBarNoBkgd progressBar) {
		// Translates the ring so its layout bounds are centered on the vertex, for example centerX
		// 100 and width 46 give translateX 77. Depending on layoutBounds recenters it if its size
		// changes.
		progressBar.translateXProperty().bind(Bindings.createDoubleBinding(()->getCenterX() - progressBar.getLayoutBounds().getWidth()/2, centerXProperty(),progressBar.layoutBoundsProperty()));
		progressBar.translateYProperty().bind(Bindings.createDoubleBinding(()->getCenterY() - progressBar.getLayoutBounds().getHeight()/2, centerYProperty(),progressBar.layoutBoundsProperty()));
		progressBar.progressProperty().bind(progress);
		progressBar.setMouseTransparent(true);
		progressBar.visibleProperty().bind(progressVisibleProperty);
		// Binding managed as well as visible keeps a hidden ring out of layout.
		progressBar.managedProperty().bind(progressVisibleProperty);
	}

	private void updateDataValidPseudoClass() {
		ImageStreamStep element = getUnderlyingVertex().element();
		boolean dataRecomputeNeeded = element.isDataRecomputeNeeded();
		
		
		pseudoClassStateChanged(DATA_INVALID,dataRecomputeNeeded);
		
	}
	
	
	/**
	 * Removes the old status's pseudo-class before adding the new one, so only the current status
	 * is styled.
	 */
	private void updateParamValidPseudoClass(ValidityStatus ov, ValidityStatus nv) {
		if(ov!=null) {
			pseudoClassStateChanged(getParamPseudoClass(ov),false);
		}
		if(nv!=null) {
			pseudoClassStateChanged(getParamPseudoClass(nv),true);
		}
		
		// The error icon is created only on the first ERROR. Once it exists, every later change
		// toggles it: VALID to ERROR shows it, ERROR to VALID hides it and removes it from layout.
		if(errorIcon != null || nv==ValidityStatus.ERROR) 
		{
			getErrorIcon().setManaged(nv==ValidityStatus.ERROR);
			getErrorIcon().setVisible(nv==ValidityStatus.ERROR);
		}
	}

	private static PseudoClass getParamPseudoClass(ValidityStatus status) {
		switch(status) {
		case ERROR:      return PARAM_ERROR;
		case NOT_TESTED: return PARAM_NOT_TESTED;
		case VALID:      return PARAM_VALID;
		}
		return null;
	}

}
