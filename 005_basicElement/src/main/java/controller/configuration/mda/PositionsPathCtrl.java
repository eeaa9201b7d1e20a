package controller.configuration.mda;

import basicElement.cameraManager.Camera;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.BackgroundTask;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;

import main.application.MainWindow;

import utils.RectangleDouble;
import utils.Utilities;

import view.configuration.mda.PositionsPathView;
import view.configuration.mda.StagePoint;

/**
 * Controller for the stage position path preview and the point-order optimisation.
 */
public class PositionsPathCtrl {
	private PositionsPathView view;
	private XYDimensionCtrl<StagePoint, ?, ?> xyDimCtrl;
	private Runnable exitAction;
	private ObservableList<StagePoint> points;
	private List<SetGetDevice> axisList;

	public PositionsPathCtrl(PositionsPathView view, ObservableList<StagePoint> observableList, List<SetGetDevice> axisList, XYDimensionCtrl<StagePoint, ?, ?> xyDimCtrl) {
		this.view = view;
		this.points = observableList;
		this.axisList = axisList;
		this.xyDimCtrl = xyDimCtrl;
		view.setCtrl(this);
	}

	public void exit() {
		if (exitAction != null) {
			exitAction.run();
		}
		view.clearPreview();
		xyDimCtrl.cancelGrid();
		xyDimCtrl.getView().switchToTableView();
	}

	public XYDimensionCtrl<StagePoint, ?, ?> getXYDimCtrl() {
		return xyDimCtrl;
	}

	public void refreshPreview() {
		List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
		if (cameras.isEmpty()) {
			view.clearPreview();
		} else {
			// Index 0 of axisList is taken as x and index 1 as y, so it needs at least two
			// entries.
			SubDeviceId id_x = axisList.get(0).getIdentifier();
			SubDeviceId id_y = axisList.get(1).getIdentifier();

			List<RectangleDouble> rects = new ArrayList<>();

			// Squared regardless of well shape
			// Maximum dimension is set to one and the other is calculated accordingly so
			// that circle is squared
			double wellDimensionMax = Math.max(view.getViewCanvas().getWidth(), view.getViewCanvas().getHeight()); // Choose
																													// of
																													// the
																													// dimension
																													// to
																													// set
																													// as
																													// right
																													// in
																													// the
																													// squared
			double xOffset = 0.5 - (view.getViewCanvas().getWidth()) / wellDimensionMax / 2.0; // Variable for centering the shape once it has been resized
			double yOffset = 0.5 - (view.getViewCanvas().getHeight()) / wellDimensionMax / 2.0;

			// Marker size in canvas pixels. It is also used as the span when all points share one
			// coordinate.
			double squareSize = 10;

			RectangleDouble support = new RectangleDouble(xOffset, yOffset, view.getViewCanvas().getWidth() / wellDimensionMax, view.getViewCanvas().getHeight() / wellDimensionMax);

			// Get boundaries for scaling
			double maxX = -Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			double minX = Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;

			// Bounding box of all points. With no points the bounds stay at the Double.MAX_VALUE
			// extremes.
			for (StagePoint point : points) {
				if (point.getValueDouble(id_x) > maxX) {
					maxX = point.getValueDouble(id_x);
				}
				if (point.getValueDouble(id_x) < minX) {
					minX = point.getValueDouble(id_x);
				}
				if (point.getValueDouble(id_y) > maxY) {
					maxY = point.getValueDouble(id_y);
				}
				if (point.getValueDouble(id_y) < minY) {
					minY = point.getValueDouble(id_y);
				}
			}

			// If every point has the same x, the span would be zero and the division below would
			// fail, so it is widened by squareSize.
			if (maxX == minX) {
				maxX += squareSize / 2;
				minX -= squareSize / 2;
			}
			if (maxY == minY) {
				maxY += squareSize / 2;
				minY -= squareSize / 2;
			}
			
			// Offset to Border
			double offsetToBorder = 0.1;
			// Adds a 10% margin. maxX is widened first, so minX's margin uses the larger span: a
			// span of 100 moves maxX by 10, then minX by 11.
			maxX += (maxX - minX) * offsetToBorder;
			minX -= (maxX - minX) * offsetToBorder;
			maxY += (maxY - minY) * offsetToBorder;
			minY -= (maxY - minY) * offsetToBorder;
			
			// Generating list of points
			for (StagePoint point : points) {
				// Maps stage coordinates linearly onto the canvas pixel size.
				rects.add(new RectangleDouble(
						((point.getValueDouble(id_x) - minX) * view.getViewCanvas().getWidth()) / (maxX - minX),
						((point.getValueDouble(id_y) - minY) * view.getViewCanvas().getHeight()) / (maxY - minY),
						squareSize, squareSize));
			}

			view.updatePreview(support, rects);
		}
	}

	/**
	 * Open path length over consecutive points, with no return to the start. It is 0 for zero or
	 * one point.
	 */
	public double distanceTotale(List<StagePoint> points) {
		double distance = 0;
		int initialSize = points.size();

		for (int i = 0; i < initialSize - 1; i++) {
			distance += getDistance(points.get(i), points.get(i + 1));
		}

		return distance;
	}

	public void optimizedSort() {

		distanceTotale(xyDimCtrl.getPoints());

		Runnable sortEnded = () -> {
		};

		// Runs in the background on a copy, so the shown list only changes through the final sort.
		Runnable sortRunnable = () -> {
			long time = System.currentTimeMillis();

			// On fait une copie de l'objet points à trier
			List<StagePoint> pointsList = new ArrayList<>(getXYDimCtrl().getPoints());

			// Sort en fonction du nombre de point
			if (pointsList.size() < 4) {
				// Lists with fewer than 4 points are left unchanged.
				System.out.println("List size < 4, sort cancelled.");
			} else {
				int initialSize = pointsList.size();

				List<StagePoint> pointsListResult = new ArrayList<>();

				// On ajoute le 1er élément à la liste résultat
				pointsListResult.add(pointsList.get(0));
				pointsList.remove(0);

				// Greedy nearest-neighbour ordering, starting from the first point.
				for (int i = 0; i < initialSize - 1; i++) {
					int nearestIdx = 0;

					// On cherche le point le plus proche
					nearestIdx = getIndexOfNearest(pointsListResult.get(i), pointsList);

					// On ajoute le plus proche
					pointsListResult.add(pointsList.get(nearestIdx));
					pointsList.remove(nearestIdx);
				}

				double percentageReevaluated = 0.05;
				// Number of points to reinsert: 5% plus one, truncated; 100 points give 6.
				int worstSize = (int) (percentageReevaluated * initialSize +1);

				List<Integer> worstIdx = new ArrayList<>();
				List<Double> worstValues = new ArrayList<>();

				for (int i = 0; i < worstSize; i++) {
					worstIdx.add(0);
					worstValues.add(0d);
				}

				// On cherche les pires valeures à réévaluer
				for (int i = 1; i < initialSize; i++) {

					// Each point is scored by its distance to its neighbours. The last point uses
					// the previous point and the first point.
					double currentDistance = 0;

					// On traite le cas du dernier point qui ne se "referme" pas
					if (i == initialSize - 1) {
						// Si le point possédait un meilleur ordre, il ne modifiera rien
						currentDistance = getDistance(pointsListResult.get(initialSize - 1), pointsListResult.get(initialSize - 2)) + getDistance(pointsListResult.get(initialSize - 1), pointsListResult.get(0));
					} else {
						// Distance entre point i et précédent + distance entre point i et prochain
						currentDistance = getDistance(pointsListResult.get(i), pointsListResult.get(i - 1)) + getDistance(pointsListResult.get(i), pointsListResult.get(i + 1));
					}

					// Vérifie si la distance du point est supérieure à une des distances des pires
					// points
					for (int j = 0; j < worstSize; j++) {
						// worstValues is kept in ascending order. A larger score shifts lower
						// entries down until its slot is found.
						if (currentDistance > worstValues.get(j)) {

							if (j == worstIdx.size() - 1) {
								// Dernier notable décallé, on remplace par le nouveau point
								worstIdx.set(j, i);
								worstValues.set(j, currentDistance);
							} else {
								// Plus petit que le point suivant et plus grand que le précédent, on le place
								// et on bouge les autres
								if (currentDistance <= worstValues.get(j + 1)) {
									worstIdx.set(j, i);
									worstValues.set(j, currentDistance);
								} else {
									worstIdx.set(j, worstIdx.get(j + 1));
									worstValues.set(j, worstValues.get(j + 1));
								}
							}

						} else {
							// Si pas plus grand, on ne regarde pas les valeurs suivantes
							break;
						}
					}

				}

				List<StagePoint> worstPointsList = new ArrayList<>();
				List<StagePoint> newOptimizedPointsList = new ArrayList<>();

				// Creation de la liste des points à gérer différement
				for (int i = 0; i < worstSize; i++) {
					worstPointsList.add(pointsListResult.get(worstIdx.get(i)));
				}

				// Transfert des points non traités dans newOptimizedPointsList
				for (int i = 0; i < pointsListResult.size(); i++) {
					// Points not chosen for reinsertion keep their greedy order.
					if (!worstIdx.contains(i))
						newOptimizedPointsList.add(pointsListResult.get(i));
				}

				// Trouver les plus proches elts et les ajouter dans newOptimizedPointsList pour
				// les mettre à la bonne place
				for (int i = 0; i < worstPointsList.size(); i++) {
					// Trouver l'elt le plus proche
					int nearestIdx = getIndexOfNearest(worstPointsList.get(i), newOptimizedPointsList);
					// L'ajouter dans la nouvelle liste
					newOptimizedPointsList.add(nearestIdx, worstPointsList.get(i));
				}

				// The new order is applied only if it is shorter than the current one. The
				// observable list is sorted in place by position in the new list, through runSafe.
				if (distanceTotale(newOptimizedPointsList) < distanceTotale(getXYDimCtrl().getPoints())) {
					Utilities.runSafe(() -> getXYDimCtrl().getPoints().sort((e1, e2) -> {
						return Integer.compare(newOptimizedPointsList.indexOf(e1), newOptimizedPointsList.indexOf(e2));
					}));
				}

			}

			// The timing popup is shown even when the sort was skipped or not applied.
			MainWindow.displayPopUp("Sorting algorithm time : " + (System.currentTimeMillis() - time) + " ms.");
		};

		BackgroundTask.doInBackground(sortRunnable, sortEnded, I18N.get(725, new Object[0]), true);

	}

	/**
	 * All axis values are set locally first and then committed together in one call.
	 */
	public void moveTo(StagePoint point) {
		List<Device> devices = new ArrayList<>();

		for (DeviceField<?> field : point.getFields().values()) {
			SetGetDevice device = field.getDevice();
			devices.add(device);
			device.setValue(field.getValue(), false);
		}

		DeviceManager.combinedCommitLocalValue(devices);
	}

	/**
	 * Euclidean distance in 3D, so the axis list needs at least three axes.
	 */
	private double getDistance(StagePoint pt1, StagePoint pt2) {
		// Distance 3D
		List<SetGetDevice> axisList = xyDimCtrl.getAxisList();

		// Acquisition des SubDeviceId
		SubDeviceId idX = axisList.get(0).getIdentifier();
		SubDeviceId idY = axisList.get(1).getIdentifier();
		SubDeviceId idZ = axisList.get(2).getIdentifier();

		return Math.sqrt(Math.pow(pt2.getValueDouble(idX) - pt1.getValueDouble(idX), 2) + Math.pow(pt2.getValueDouble(idY) - pt1.getValueDouble(idY), 2) + Math.pow(pt2.getValueDouble(idZ) - pt1.getValueDouble(idZ), 2));

	}

	/**
	 * The first minimum wins ties. An empty list returns 0.
	 */
	private int getIndexOfNearest(StagePoint pt, List<StagePoint> currentPointsList) {
		int idx_min = 0;
		double path_min = Double.MAX_VALUE;

		for (int i = 0; i < currentPointsList.size(); i++) {
			if (getDistance(pt, currentPointsList.get(i)) < path_min) {
				path_min = getDistance(pt, currentPointsList.get(i));
				idx_min = i;
			}
		}

		return idx_min;
	}
}
