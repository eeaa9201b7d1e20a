package com.galrolia.utils.fx.widgets;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * Runs tasks off the FX thread while a loading window, modal over the main window, shows a text, a
 * progress and an optional node (e.g. a Cancel button). The window stays while any task that shows
 * it runs. All methods may be called from any thread.
 */
public final class BackgroundTask {

	/**
	 * volatile because it is written on the FX thread and read by worker threads that report
	 * errors.
	 */
	private static volatile Stage owner;
	private static Stage loadingStage;
	private static CircularLoading loading;
	private static StackPane graphicPane;
	/**
	 * Tasks now showing the loading window; read and written on the FX thread only.
	 */
	private static int showingTasks;

	private BackgroundTask() {
	}

	/**
	 * Builds the loading window over the owner; before this call tasks run without it.
	 */
	public static void init(Stage owner) {
		FxDialogs.runFx(() -> {
			BackgroundTask.owner = owner;
			loading = new CircularLoading(100, 80, 100);
			graphicPane = new StackPane();
			VBox root = new VBox(10, loading, graphicPane);
			root.setAlignment(Pos.CENTER);
			root.getStyleClass().add("backgroundTask");
			loadingStage = new Stage(StageStyle.TRANSPARENT);
			// initOwner and initModality must come before the stage is first shown.
			loadingStage.initOwner(owner);
			loadingStage.initModality(Modality.WINDOW_MODAL);
			// Transparent fill, so only the styled root shows.
			loadingStage.setScene(new Scene(root, Color.TRANSPARENT));
		});
	}

	public static void doInBackground(Runnable task, Runnable onFinished, String loadingText) {
		doInBackground(task, onFinished, loadingText, true);
	}

	/**
	 * Runs the task on a new thread, then onFinished (if not null) on the FX thread, even when the
	 * task failed; a failure of the task is shown as an error.
	 *
	 * @param showLoading whether the loading window shows loadingText while the task runs
	 */
	public static void doInBackground(Runnable task, Runnable onFinished, String loadingText, boolean showLoading) {
		if (showLoading) {
			// Counted on the FX thread. The hideLoading call below undoes it once the task ends.
			FxDialogs.runFx(() -> showLoading(loadingText));
		}
		Thread thread = new Thread(() -> {
			try {
				task.run();
			} catch (Throwable t) {
				DisplayError.display(owner, t);
			} finally {
				FxDialogs.runFx(() -> {
					try {
						if (onFinished != null) {
							onFinished.run();
						}
					} finally {
						// In a finally block, so an exception from onFinished still lowers the
						// count.
						if (showLoading) {
							hideLoading();
						}
					}
				});
			}
		}, "BackgroundTask");
		// A daemon thread, so a running task does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Shows the node below the loading text; null removes it.
	 */
	public static void setLoadingGraphic(Node graphic) {
		FxDialogs.runFx(() -> {
			if (graphicPane != null) {
				if (graphic == null) {
					graphicPane.getChildren().clear();
				} else {
					graphicPane.getChildren().setAll(graphic);
				}
				// Resizes the window to the new content.
				loadingStage.sizeToScene();
			}
		});
	}

	public static void setLoadingText(String text) {
		FxDialogs.runFx(() -> {
			if (loading != null) {
				loading.setText(text);
				loadingStage.sizeToScene();
			}
		});
	}

	/**
	 * Shows a progress in percent instead of the turning ring.
	 */
	public static void setLoadingProgress(int percent) {
		FxDialogs.runFx(() -> {
			if (loading != null) {
				loading.setProgress(percent);
			}
		});
	}

	/**
	 * Turns the ring again after a progress was shown.
	 */
	public static void startLoadingAnimation() {
		FxDialogs.runFx(() -> {
			if (loading != null) {
				loading.startLoading();
			}
		});
	}

	private static void showLoading(String text) {
		// Counted even before init, so every hideLoading has its matching increment.
		showingTasks++;
		if (loadingStage == null) {
			return;
		}
		loading.setText(text);
		loading.startLoading();
		// Shown once and only over a visible owner. Later tasks only update the text.
		if (!loadingStage.isShowing() && owner.isShowing()) {
			if (owner.getScene() != null) {
				// Copies the owner's stylesheets, so the loading window shares its look.
				loadingStage.getScene().getStylesheets().setAll(owner.getScene().getStylesheets());
			}
			loadingStage.show();
			// Centred after show, when the window's size is known.
			loadingStage.setX(owner.getX() + (owner.getWidth() - loadingStage.getWidth()) / 2);
			loadingStage.setY(owner.getY() + (owner.getHeight() - loadingStage.getHeight()) / 2);
		}
	}

	private static void hideLoading() {
		// Never goes below zero.
		showingTasks = Math.max(0, showingTasks - 1);
		// Hidden only when the last task showing it ends.
		if (showingTasks == 0 && loadingStage != null) {
			loading.stopLoading();
			loadingStage.hide();
		}
	}
}
