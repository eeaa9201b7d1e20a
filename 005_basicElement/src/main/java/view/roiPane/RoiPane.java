/*
 * Shows one view per RoiData on top of a ZoomableImageView, forwards primary-button mouse input to
 * a RoiPaneCtrl, and passes mouse events to registered RoiMouseEvent listeners. The cursor and a
 * CSS pseudo-class follow the shared mouse-mode property. setCtrl must be called before any mouse
 * or scroll event arrives, because every handler uses the ctrl. addRoiView builds a view through
 * RoiData.createView, binds its drawing flag to the mode and attaches listener dispatch. The
 * data-to-view map is shared by the show, draw and remove methods.
 */
package view.roiPane;

import basicElement.fxElement.ImageViewMouseMode;
import basicElement.fxElement.ZoomableImageView;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataPoint;
import basicElement.roi.RoiMouseEvent;
import basicElement.roi.RoiType;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.PointDouble;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.event.EventType;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;

import main.application.ResourcesImagesIIS;

import view.roiPane.roi.Roi;

public class RoiPane extends Pane {
   /**
    * Active whenever the mode is anything other than ROI, so stylesheets can react to it;
    * mouseModeChanged keeps it in step.
    */
   private static final PseudoClass DONT_DRAW_ROI = PseudoClass.getPseudoClass("dontDrawRoi");
   
   private static final Function<ZoomableImageView, RoiContextMenu> DEFAULT_CONTEXT_MENU_FACTORY =
         iv -> new RoiContextMenu(iv);
   
   /**
    * Looked up with RoiData equals/hashCode; addRoiView keeps it to one view per key.
    */
   private Map<RoiData, Roi<?>> map = new HashMap<>();
   private ObjectProperty<RoiType> roiType = new SimpleObjectProperty<>(RoiType.RECTANGLE_FULL);
   /**
    * Reused for every root event, so listeners all get the same mutable instance; a reference kept
    * after the callback will show later positions.
    */
   private RoiDataPoint mousePointRoi = new RoiDataPoint();
   private BooleanProperty deleteMode = new SimpleBooleanProperty(false);
   private ObjectProperty<ImageViewMouseMode> mouseMode;
   private BooleanProperty hideCursor = new SimpleBooleanProperty(false);
   
   /**
    * Read at event time by both the root handlers and the per-ROI node handlers, so changes reach
    * existing ROIs straight away.
    */
   Map<EventType<MouseEvent>, List<RoiMouseEvent>> roiEvents = new HashMap<>();
   
   private RoiContextMenu menu;
   
   private BooleanProperty autoStyle = new SimpleBooleanProperty(true);
   
   /**
    * Gates the ctrl calls and the context menu only; root listener dispatch and the pixel readout
    * on mouse move ignore it.
    */
   private boolean clickAddEnable = true;
   
   private RoiPaneCtrl ctrl;
   
   private ZoomableImageView iv;

   public RoiPane(ZoomableImageView iv, ObjectProperty<ImageViewMouseMode> mouseMode) {
      this.iv = iv;
      
      // Clip the pane to the image bounds when the image is resized
      iv.fitWidthProperty().addListener(
            (ChangeListener<Object>) (obs, ov, nv) -> setClip(
                  new Rectangle(0, 0, iv.fitWidthProperty().get(), iv.fitHeightProperty().get())));
      
      // Both listeners rebuild the clip from both dimensions; no clip exists until the first size
      // change.
      iv.fitHeightProperty().addListener(
            (ChangeListener<Object>) (obs, ov, nv) -> setClip(
                  new Rectangle(0, 0, iv.fitWidthProperty().get(), iv.fitHeightProperty().get())));
      
      this.mouseMode = mouseMode;

      this.getStyleClass().add("roiPane");

      // Scroll events are handled by the RoiPaneCtrl
      setOnScroll(value -> ctrl.scrollEvent(value));
      
      // Forward primary-button mouse events to the registered ROI listeners
      addRoiEventHandlerRoot(MouseEvent.MOUSE_CLICKED);
      addRoiEventHandlerRoot(MouseEvent.MOUSE_RELEASED);
      addRoiEventHandlerRoot(MouseEvent.MOUSE_PRESSED);
      addRoiEventHandlerRoot(MouseEvent.MOUSE_DRAGGED);

      setOnMouseClicked(value -> {
         if (clickAddEnable && MouseButton.PRIMARY == value.getButton()) {
            // Turning drag detection off on click and press stops JavaFX from raising
            // DRAG_DETECTED until the drag handler turns it back on.
            value.setDragDetect(false);
            ctrl.mouseClicked(value.getX(), value.getY(), value.getClickCount());
         }
         // Consumed for every button and even when disabled, so parent nodes never see clicks on
         // this pane.
         value.consume();
      });

      setOnMousePressed(value -> {
         if (clickAddEnable && MouseButton.PRIMARY == value.getButton()) {
            value.setDragDetect(false);
            ctrl.mousePressed(value.getX(), value.getY());
         }
         value.consume();
      });

      // Runs regardless of clickAddEnable so the pixel readout always tracks the pointer.
      setOnMouseMoved(value -> {
         ctrl.updatePixelValue(value);
         value.consume();
      });

      // Builds the menu before the request handler can use it; ROI views keep the menu they were
      // given at creation.
      setContextMenuFactory(DEFAULT_CONTEXT_MENU_FACTORY);
      setOnContextMenuRequested(value -> {
         // When click-add is off the request is left unconsumed and bubbles to parents.
         if (isClickAddEnable()) {
            menu.show(this, value);
            value.consume();
         }
      });

      // Unlike the other handlers, the release is not consumed and keeps bubbling.
      setOnMouseReleased(value -> {
         if (clickAddEnable && MouseButton.PRIMARY == value.getButton()) {
            ctrl.mouseReleasedEvent(value.getX(), value.getY());
         }
      });

      setOnMouseDragged(value -> {
         if (clickAddEnable && MouseButton.PRIMARY == value.getButton()) {
            ctrl.mouseDragged(value.getX(), value.getY());
            value.setDragDetect(true);
         }
         value.consume();
      });
      
      mouseMode.addListener((ChangeListener<Object>) (obs, ov, nv) -> mouseModeChanged());
      
      // Cursor precedence is hideCursor first, then the mode. For example, SOFTWARE_MOVE while
      // pressed gives CLOSED_HAND, and releasing recomputes to OPEN_HAND because pressedProperty
      // is a dependency.
      cursorProperty().bind(Bindings.createObjectBinding(
            () -> {
               if(hideCursor.get()) {
                  return Cursor.DISAPPEAR;
               }
               else {
                  if(mouseMode.get() == ImageViewMouseMode.ROI) {
                     return Cursor.CROSSHAIR;
                  }
                  else if(mouseMode.get() == ImageViewMouseMode.FRAP) {
                     return ResourcesImagesIIS.FRAP_CURSOR;
                  }
                  else if(mouseMode.get() == ImageViewMouseMode.SOFTWARE_MOVE || mouseMode.get() == ImageViewMouseMode.HARDWARE_MOVE) {
                     if(isPressed()) {
                        return Cursor.CLOSED_HAND;
                     }
                     else {
                        return Cursor.OPEN_HAND;
                     }
                  }
                  else {
                     return Cursor.DEFAULT;
                  }
               }
            },
            hideCursor,
            mouseMode,
            this.pressedProperty()
      ));
      
      // Apply the initial pseudo-class state for the current mouse mode
      mouseModeChanged();
   }
   
   private void mouseModeChanged() {
      pseudoClassStateChanged(DONT_DRAW_ROI, mouseMode.get() != ImageViewMouseMode.ROI);
   }

   /**
    * Each listed type gets a handler on every exact node of the ROI. It passes the ROI's data
    * rather than a point and does not filter by button. A listener that throws is printed so the
    * rest still run. These handlers are never removed here.
    */
   protected void addRoiEventHandler(Roi<?> roi, EventType<?>... types) {
      for (EventType<?> type : types) {
         for (Node node : roi.getExactNodes()) {
            node.addEventHandler(type, e -> {
               List<RoiMouseEvent> events = roiEvents.get(type);
               if (events != null && e instanceof MouseEvent) {
                  for (RoiMouseEvent roiClickedEvent : events) {
                     try {
                        roiClickedEvent.accept((MouseEvent) e, roi.getRoiData());
                     }
                     catch (Exception ex) {
                        ex.printStackTrace();
                     }
                  }
               }
            });
         }
      }
   }

   /**
    * Only primary-button events are handled. Pane coordinates are turned into image coordinates by
    * ctrl.computeRealPoint before listeners run.
    */
   protected void addRoiEventHandlerRoot(EventType<MouseEvent> type) {
      addEventHandler(type, value -> {
         if (value.getButton() == MouseButton.PRIMARY) {
            PointDouble realPoint = ctrl.computeRealPoint(value.getX(), value.getY());
            mousePointRoi.set(realPoint.x, realPoint.y);

            List<RoiMouseEvent> events = roiEvents.get(type);
            if (events != null) {
               for (RoiMouseEvent roiClickedEvent : events) {
                  try {
                     roiClickedEvent.accept(value, mousePointRoi);
                  }
                  catch (Exception ex) {
                     ex.printStackTrace();
                  }
               }
            }
         }
      });
   }

   public void setRoiType(RoiType roiType) {
      this.roiType.set(roiType);
   }

   /**
    * Releases the scroll handler and the roi type property.
    */
   public void clear() {
      setOnScroll(null);
      // After this, roiTypeProperty returns null and getRoiType or setRoiType throw
      // NullPointerException, so the type must not be used again.
      roiType = null;
   }

   public ObjectProperty<RoiType> roiTypeProperty() {
      return roiType;
   }

   public RoiType getRoiType() {
      return roiType.get();
   }

   /**
    * Accepts any mouse event type despite the parameter name. Listeners run in insertion order,
    * and adding one twice makes it run twice.
    */
   public void addRoiClickedEvents(EventType<MouseEvent> mousePressed, RoiMouseEvent roiClickedEvent) {
      if (!roiEvents.containsKey(mousePressed)) {
         roiEvents.put(mousePressed, new LinkedList<>());
      }
      roiEvents.get(mousePressed).add(roiClickedEvent);
   }

   public void clearRoiClickedEvents() {
      // Removes listeners of every type at once, for the root and for all existing ROI views.
      roiEvents.clear();
   }

   public ObjectProperty<ImageViewMouseMode> mouseModeProperty() {
      return mouseMode;
   }

   public BooleanProperty deleteModeProperty() {
      return deleteMode;
   }

   public boolean isDeleteMode() {
      return deleteMode.get();
   }

   public void setDeleteMode(boolean deleteMode) {
      this.deleteMode.set(deleteMode);
   }

   public BooleanProperty autoStyleProperty() {
      return autoStyle;
   }
   public boolean isAutoStyle() {
      return autoStyleProperty().get();
   }
   public void setAutoStyle(boolean b) {
      autoStyleProperty().set(b);
   }

   /**
    * Enables or disables the handling of mouse clicks on the pane.
    */
   public void enableRoiAddClick(boolean b) {
      clickAddEnable = b;
   }

   public boolean isClickAddEnable() {
      return clickAddEnable;
   }
   
   /**
    * Feeds the cursor binding; true forces Cursor.DISAPPEAR in every mode.
    */
   public BooleanProperty hideCursoProperty() {
      return hideCursor;
   }
   
   /**
    * Compares by identity, not equals; passing null hides every ROI.
    */
   public void showOnly(RoiData roi) {
      for(var e : map.entrySet()) {
         e.getValue().getNode().setVisible(roi == e.getKey());
      }
   }
   
   public void showAllRois() {
      for(var r : map.values()) {
         r.getNode().setVisible(true);
      }
   }

   /**
    * Data with no displayed view is ignored.
    */
   public void show(RoiData roiData, boolean show) {
      Roi<?> roi = map.get(roiData);
      if(roi != null) {
         roi.getNode().setVisible(show);
      }
   }
   
   public RoiPaneCtrl getCtrl() {
      return ctrl;
   }

   Roi<?> getRoiView(RoiData roi) {
      return map.get(roi);
   }

   Roi<?> addRoiView(RoiData roi)  {
      Roi<?> existing = map.get(roi);
      if(existing != null) {
         // A second add for equal data keeps the first view and returns it.
         Logger.log(ELogLevel.LOG_WARN, "Roi " + roi + " already displayed on camera " + ctrl.getCameraName() + ", ignoring the duplicate add");
         return existing;
      }
      // The view gets the menu current at this moment; replacing the factory later does not reach
      // it.
      Roi<?> roiView = roi.createView(this, menu, iv.fitWidthProperty(), iv.fitHeightProperty(), ctrl.getCameraName());
      // Don't draw the ROI while in FRAP mode
      roiView.drawRoiProperty().bind(mouseMode.isNotEqualTo(ImageViewMouseMode.FRAP));
      map.put(roi, roiView);
      getChildren().add(roiView.getNode());
      // Runs after the node is a child of the pane.
      roiView.updateVisual();
      addRoiEventHandler(roiView, MouseEvent.MOUSE_CLICKED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED);
      return roiView;
   }

   Roi<?> removeRoiView(RoiData roi) {
      // Returns null when the data had no view, and the children are left alone.
      Roi<?> roiView = map.remove(roi);
      if (roiView != null) {
         getChildren().remove(roiView.getNode());
      }
      return roiView;
   }

   /**
    * Does nothing for data with no view.
    */
   public void drawFinished(RoiData roi) {
      Roi<?> roiView = map.get(roi);
      if (roiView != null) {
         roiView.drawDone();
      }
   }

   /**
    * Does nothing for data with no view; the coordinates go to the view unchanged.
    */
   public void draw(RoiData roi, double xOffset, double yOffset, double x, double y) {
      Roi<?> roiView = map.get(roi);
      if(roiView != null) {
         roiView.draw(xOffset, yOffset, x, y);
      }
   }
   
   /**
    * Delegates straight to the ctrl, so the ctrl must already be set.
    */
   public void addRoi(RoiDataPoint pixelRoi) {
      ctrl.addRoi(pixelRoi);
   }

   public void setCtrl(RoiPaneCtrl ctrl) {
      this.ctrl = ctrl;
   }

   /**
    * A null factory leaves the current menu in place.
    */
   public void setContextMenuFactory(Function<ZoomableImageView, RoiContextMenu> contextMenuFactory) {
      if(contextMenuFactory != null) {
         menu = contextMenuFactory.apply(iv);
      }
   }
}
