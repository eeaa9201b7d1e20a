/*
 * Shows the images of one multi-dimensional acquisition as a paged grid of clickable thumbnails,
 * with one slider per used dimension to pick an image. Once the image stream reports its data
 * complete, every image goes into imageToDisplay, and each Pagination page draws its slice of that
 * list. A selection, whether from a slider, a click, an arrow key or a movie step, goes through
 * setImage, and onImageChanged then updates the highlight and the sliders. Filters on the sliders
 * rebuild imageToDisplay on a background runner, and refreshMinis loads the thumbnail pictures for
 * whatever page mapImageBorder currently holds. clear ends the controller's life, after which its
 * collections and runners are gone.
 */
package controller.postAcquisition;

import basicElement.io.ImageLoaderSaverI;
import basicElement.mda.imageFilter.ImageFilter;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.flim.MdaFlimSummary;
import basicElement.roi.RoiData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;

import controller.postAcquisition.mda.ExportImagesCtrl;
import controller.postAcquisition.mda.ExportVideoCtrl;
import controller.postAcquisition.mda.dimensionNavigation.DimensionNavigation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.css.PseudoClass;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.shape.Rectangle;
import javafx.util.Callback;

import main.application.Appli;

import utils.RectangleInt;
import utils.RunThreadOneByOne;
import utils.Utilities;

import view.postAcquisition.mda.DatashaperArray;
import view.postAcquisition.mda.ExportImages;
import view.postAcquisition.mda.ExportVideo;

/**
 * Grid controller for one array of images; the base class holds the selected image, viewport and
 * LUT that its callbacks react to.
 */
public class DatashaperArrayCtrl extends ImageDisplayerBaseCtrl {

	/**
	 * Corner arc size for the rounded clip drawn over each 96x96 thumbnail.
	 */
	private static final int MINIATURE_RADIUS = 11;

	/**
	 * Test that an arrow-key move uses to accept or reject a candidate thumbnail, given the
	 * current position and the candidate's layout position.
	 */
	private interface PositionCondition {

		public boolean test(double xCur, double yCur, double xNeighbor, double yNeighbor);
	}

	/**
	 * Style state set on the thumbnail of the selected image and cleared from all the others.
	 */
	public static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

	private DatashaperArray view;

	private MdaImageCollection allImages;

	private MdaSummary summary;

	/**
	 * Images that pass the current filters, in the order the pages show them; page p shows the
	 * slice starting at p * itemsPerPage().
	 */
	private ObservableList<MdaImage> imageToDisplay = FXCollections.observableArrayList();

	private DatashaperNavigationCtrl datashaperCtrl;

	/**
	 * One navigation per registered dimension, including hidden ones; EnumMap iteration follows
	 * the enum order when an ImageIndex is built from all of them.
	 */
	private Map<IndexType, DimensionNavigation> dimNavs = new EnumMap<>(IndexType.class);

	/**
	 * Playback service per dimension, kept so clear can cancel any that are running.
	 */
	private Map<IndexType, Service<Void>> movies = new EnumMap<>(IndexType.class);

	/**
	 * Builds the FlowPane for a page index; stays null until displayImages runs.
	 */
	private Callback<Integer, Node> pageGenerator;

	/**
	 * Guard that stops the scroll bar and the pagination from setting each other in an endless
	 * loop.
	 */
	private boolean pageChanging;

	private RunThreadOneByOne filterService = new RunThreadOneByOne();

	private RunThreadOneByOne updaterService = new RunThreadOneByOne();

	/**
	 * Image number to thumbnail, for the current page only; also serves as the lock between the
	 * page builder and the thumbnail loader.
	 */
	private Map<Integer, BorderPane> mapImageBorder = new HashMap<>();

	/**
	 * Thumbnails that fit per column and per row; created in displayImages, so itemsPerPage must
	 * not run before that.
	 */
	private SimpleIntegerProperty imagePerColumn;
	private SimpleIntegerProperty imagePerRow;

	/**
	 * True while a key-driven page change waits for the new page, so arrow keys are ignored
	 * meanwhile.
	 */
	private boolean changingPage = false;

	public DatashaperArrayCtrl(ImageStreamStep imageStream, DatashaperArray view, MdaImageCollection images,
			DatashaperNavigationCtrl datashaperNavigationCtrl, MdaSummary summary) {
		// Wires sliders, movies, progress and export buttons; the sliders must be registered
		// before addMovieManager, which looks them up in dimNavs.
		this.view = view;
		this.allImages = images;
		this.summary = summary;
		this.datashaperCtrl = datashaperNavigationCtrl;

		// Add a scroll event : when we scroll, the page change
		view.setOnScroll(event -> {
			try {
				// Wheel up (positive delta) goes one page back and wheel down one page forward;
				// moves past the first or last page are ignored.
				int incr = event.getDeltaY() > 0 ? -1 : 1;
				int curPage = view.pagination.getCurrentPageIndex();
				int pageCount = view.pagination.getPageCount();

				int nextPageIndex = curPage + incr;
				if (nextPageIndex >= 0 && nextPageIndex < pageCount) {
					view.pagination.setCurrentPageIndex(nextPageIndex);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		DimensionNavigation channelNav = new DimensionNavigation(
				I18N.createStringBinding(137), summary.getChannels());
		DimensionNavigation focusNav = new DimensionNavigation(I18N.createStringBinding(939),
				summary.getFocus());
		DimensionNavigation timeNav = new DimensionNavigation(I18N.createStringBinding(823),
				summary.getTime());
		DimensionNavigation positionNav = new DimensionNavigation(I18N.createStringBinding(584),
				summary.getPositions());

		// Order of registration does not set slider order in dimNavs, since the EnumMap sorts by
		// IndexType.
		configurationDimensionNav(summary.getTime(), timeNav, images);
		configurationDimensionNav(summary.getChannels(), channelNav, images);

		// When a mosaic is used its dimension replaces the position dimension in the position
		// slider, both here and for playback.
		if (summary.getMosaic().isUsed()) {
			configurationDimensionNav(summary.getMosaic(), positionNav, images);
		} else {
			configurationDimensionNav(summary.getPositions(), positionNav, images);
		}

		configurationDimensionNav(summary.getFocus(), focusNav, images);

		// Extra dimensions are added generically; a FLIM summary adds one more navigation.
		for (DimensionSummary minMaxDim : summary.getMinMaxDims()) {
			DimensionNavigation dimNav = new DimensionNavigation(minMaxDim);
			configurationDimensionNav(minMaxDim, dimNav, images);
		}

		if (summary instanceof MdaFlimSummary) {
			DimensionNavigation flimNav = new DimensionNavigation(I18N.createStringBinding(321),
					((MdaFlimSummary) summary).getFlim());
			configurationDimensionNav(((MdaFlimSummary) summary).getFlim(), flimNav, images);
		}

		addMovieManager(summary.getTime());
		if (summary.getMosaic().isUsed()) {
			addMovieManager(summary.getMosaic());
		} else {
			addMovieManager(summary.getPositions());
		}
		addMovieManager(summary.getFocus());
		addMovieManager(summary.getChannels());

		try {
			Utilities.runSafe(() -> {
				// Shows current progress at once, then follows the stream until it reports
				// completion.
				view.setProgress(imageStream.getDataCompletedProgress());

				addListener(imageStream.dataCompletedProgressProperty(), (obs, ov, nv) -> {
					Utilities.runSafe(() -> {
						view.setProgress(nv.doubleValue());
					});
				});

				addListener(imageStream.dataCompletedProperty(), (obs, ov, nv) -> {
					if (nv) {
						Utilities.runSafe(() -> {
							view.displayContent();
							displayImages();
						});
					}
				});

				// Already-complete data is displayed straight away; otherwise the progress view
				// stays until the completion listener above fires.
				if (imageStream.isDataCompleted()) {
					view.displayContent();
					displayImages();
				} else {
					view.displayProgress();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Counter text follows the size of the filtered list, so it updates after each filter
		// change.
		view.imageNumber.textProperty().bind(Bindings.size(imageToDisplay).asString());

		// Export Original
		view.exportOrignal.setOnAction(event -> {
			ExportImagesCtrl exportImagesCtrl = new ExportImagesCtrl(new ExportImages(summary));
			exportImagesCtrl.showAndWait(datashaperNavigationCtrl.getImageStream(),
					datashaperNavigationCtrl.getDatashaperArrays(), this);
		});
		// Export Video
		view.video.setOnAction(event -> {
			ExportVideoCtrl exportVideoCtrl = new ExportVideoCtrl(new ExportVideo());

			// Exports the filtered images in image-number order, cropped to the first ROI or, with
			// no ROI, to the full size of the first image; an empty list exports nothing.
			List<MdaImage> imageVideo = new ArrayList<>(imageToDisplay);
			imageVideo.sort((image1, image2) -> Integer.compare(image1.getNum(), image2.getNum()));
			if (!imageVideo.isEmpty()) {
				List<RoiData> rois = getRoisData();
				if (rois.isEmpty()) {
					exportVideoCtrl.showAndWait(imageVideo, 0, 0, imageVideo.get(0).getWidth(),
							imageVideo.get(0).getHeight());
				} else {
					RectangleInt crop = rois.get(0).getRectangle();
					exportVideoCtrl.showAndWait(imageVideo, crop.getX(), crop.getY(), crop.getWidth(), crop.getHeight());
				}
			}
		});

		// Set default selected image to first one
		if (images.getNbImage() > 0) {
			this.setImage(images.get(new ImageIndex()));
		}
	}

	@Override
	public void onViewportChanged(String camera, Viewport rect) {
		super.onViewportChanged(camera, rect);
		// Applies the new viewport to every thumbnail so the miniatures show the same region as
		// the main view.
		if (mapImageBorder != null) {
			Collection<BorderPane> panes;
			synchronized (mapImageBorder) {
				panes = mapImageBorder.values();
			}
			for (BorderPane bp : panes) {
				if (bp != null) {
					updateViewport((ImageView) bp.getCenter());
				}
			}
		}
	}

	/**
	 * Sets up one slider from 1 to the dimension size; a dimension unused or of size 1 gets a
	 * hidden, unmanaged slider but is still stored so its value still feeds the index built from
	 * all sliders.
	 */
	private void configurationDimensionNav(DimensionSummary dim, DimensionNavigation dimNav,
			MdaImageCollection images) {
		if (dim != null) {
			if (dim.isUsed() && images.getDimensionSize(dim.getImageIndex()) > 1) {

				int max = images.getDimensionSize(dim.getImageIndex());
				dimNav.setSlider(1, max, 1, 1, max);

				if (max == 1) {
					dimNav.setDisable(true);
				} else {
					// Slider values are 1-based and ImageIndex is 0-based, hence the minus one;
					// e.g. time slider at 3 selects time index 2 combined with the other sliders'
					// current values.
					addListener(dimNav.valueProperty(), (obs, ov, nv) -> {
						// Skips selection while isUpdating() is true, so setting slider values
						// from onImageChanged does not select again.
						if (!isUpdating()) {
							ImageIndex imageIndex = new ImageIndex();

							for (Map.Entry<IndexType, DimensionNavigation> entry : dimNavs.entrySet()) {
								DimensionNavigation curNav = entry.getValue();
								IndexType type = entry.getKey();
								imageIndex.set(type, curNav.getValue() - 1);
							}
							selectImage(imageIndex);
						}
					});
					// Any filter change on this slider rebuilds the filtered list and pages.
					dimNav.addFilterListener(() -> {
						updateFilter();
					});
				}
			} else {
				dimNav.reset();
				dimNav.setVisible(false);
				dimNav.setManaged(false);
			}

			dimNavs.put(dim.getImageIndex(), dimNav);
		}
	}

	/**
	 * Creates the play/stop service for a dimension whose navigation is already in dimNavs; each
	 * run steps that slider forward every 100 ms.
	 */
	private void addMovieManager(DimensionSummary dim) {
		final DimensionNavigation dimNav = dimNavs.get(dim.getImageIndex());

		Service<Void> movie = new Service<Void>() {

			@Override
			protected Task<Void> createTask() {
				return new Task<Void>() {

					@Override
					protected Void call() throws Exception {
						try {
							// Starts from the slider's value; at the last value the movie wraps to
							// the start. E.g. with 4 images and the slider at 2, it shows 3, then
							// 4, then returns to index 0.
							int value = dimNav.getValue();
							// if the index is the maximum, set the value to 0
							if (value == dim.getImageNumber())
								value = 0;
							// loop to build the movie
							while (value < dim.getImageNumber()) {
								final int nextValue = value + 1;
								final DimensionNavigation navigation = dimNav;
								// Slider and selection changes are posted to the FX thread; other
								// sliders keep their current values in the index.
								Platform.runLater(() -> {
									navigation.setValue(nextValue);

									ImageIndex imageIndex = new ImageIndex();

									for (Map.Entry<IndexType, DimensionNavigation> entry : dimNavs.entrySet()) {
										DimensionNavigation curNav = entry.getValue();
										IndexType type = entry.getKey();
										int index = curNav == navigation ? nextValue : curNav.getValue();
										imageIndex.set(type, index - 1);
									}
									selectImage(imageIndex);
								});
								value++;

								Thread.sleep(100);

							}
							// After the last step, selects index 0 of this dimension, so playback
							// ends back on the first image.
							final DimensionNavigation navigation = dimNav;
							Platform.runLater(() -> {
								ImageIndex imageIndex = new ImageIndex();

								for (Map.Entry<IndexType, DimensionNavigation> entry : dimNavs.entrySet()) {
									DimensionNavigation curNav = entry.getValue();
									IndexType type = entry.getKey();
									int index = curNav == navigation ? 0 : curNav.getValue() - 1;
									imageIndex.set(type, index);
								}
								selectImage(imageIndex);
							});

						} catch (InterruptedException e) {
							// Cancelling interrupts the sleep; only an interruption that is not a
							// cancel is shown as an error, and the interrupt flag is restored
							// either way.
							if (!isCancelled()) {
								DisplayError.display(Appli.getStage(), e);
							}
							Thread.currentThread().interrupt();
						}
						return null;
					}
				};
			}

		};
		// Play button hides while the service runs; restart begins a fresh run even after a
		// cancel.
		dimNav.play.visibleProperty().bind(movie.runningProperty().not());
		dimNav.play.setOnAction(event -> {
			movie.restart();
		});

		dimNav.stop.setOnAction(event -> {
			movie.cancel();
		});
		movies.put(dim.getImageIndex(), movie);
	}

	/**
	 * Runs once the stream is complete: fills the list, sizes the grid from the pagination size,
	 * and installs the page factory and the scroll bar that mirrors it.
	 */
	private void displayImages() {
		try {
			if (allImages != null) {
				allImages.forEach(image -> {
					if (image != null) {
						imageToDisplay.add(image);
					}
				});
			}

			imagePerColumn = new SimpleIntegerProperty();
			// Bound to an IntegerProperty, the quotients are truncated; e.g. a width of 600 gives
			// 600 / 113 = 5.3, so 5 per row, and max keeps it at least 1.
			imagePerColumn.bind(Bindings.max(1, view.pagination.heightProperty().subtract(81).divide(113)));

			imagePerRow = new SimpleIntegerProperty();
			imagePerRow.bind(Bindings.max(1, view.pagination.widthProperty().divide(113)));

			// Resizing rebuilds the current page with the new grid.
			addListener(imagePerRow, (obs, ov, nv) -> {
				refreshPagination();
			});
			addListener(imagePerColumn, (obs, ov, nv) -> {
				refreshPagination();
			});

			IntegerProperty curPage = view.pagination.currentPageIndexProperty();

			// Shows "page/pages first-last"; e.g. page index 1 with 3 x 5 per page and 40 images
			// reads "2/3 15-30".
			view.pageCount.textProperty().bind(
					Bindings.concat(curPage.add(1), "/", view.pagination.pageCountProperty(), " ", curPage.multiply(imagePerColumn).multiply(imagePerRow), "-",
							Bindings.min(curPage.add(1).multiply(imagePerColumn).multiply(imagePerRow), Bindings.size(imageToDisplay))));

			pageGenerator = (pageIndex) -> {
				FlowPane container = new FlowPane();
				if (mapImageBorder != null) {
					synchronized (mapImageBorder) {

						// Map is emptied before building so it lists only this page's thumbnails,
						// which key navigation and refreshMinis rely on.
						mapImageBorder.clear();

						container.getStyleClass().add("imageContainer");

						try {
							// E.g. page index 2 with 15 per page covers list positions 30 to 44,
							// cut at the list size.
							int page = pageIndex * itemsPerPage();
							int maxIndex = Math.min(page + itemsPerPage(), imageToDisplay.size());

							for (int i = page; i < maxIndex; i++) {
								MdaImage image = imageToDisplay.get(i);
								if (image != null) {
									BorderPane border = generateBorderPane(image);

									container.getChildren().add(border);

									if (getImage() == image) {
										border.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, true);
									}
								}
							}

							// Thumbnails are created empty; this queues loading of their pictures.
							refreshMinis();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				container.requestLayout();

				return container;
			};

			// Filter so the grid's arrow handling runs before, and in place of, the pagination's
			// own key handling.
			view.pagination.addEventFilter(KeyEvent.ANY, event -> {
				processKeyEvent(event);
			});

			try {
				view.pagination.setPageFactory(pageGenerator);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Pages map to bands of the scroll bar; intValue truncates, so a value of 2.7 gives
			// page 2, and a page change puts the thumb at its centre, e.g. 2.5.
			view.scrollBar.setMin(0.5);
			view.scrollBar.maxProperty().bind(view.pagination.pageCountProperty().subtract(0.5));

			addListener(view.scrollBar.valueProperty(), (obs, ov, nv) -> {
				try {
					if (!pageChanging) {
						pageChanging = true;
						view.pagination.setCurrentPageIndex(nv.intValue());
						pageChanging = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

			addListener(view.pagination.currentPageIndexProperty(), (obs, ov, nv) -> {
				try {
					if (!pageChanging) {
						pageChanging = true;
						view.scrollBar.setValue(nv.doubleValue() + 0.5);
						pageChanging = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

			// The scroll bar only shows with more than one page.
			view.scrollBar.visibleProperty().bind(view.pagination.pageCountProperty().greaterThan(1));

			// Page count is recomputed whenever the grid size or the filtered list changes.
			addListener(imagePerColumn, (obs, ov, nv) -> updatePageCount(imagePerColumn.get(), imagePerRow.get()));
			addListener(imagePerRow, (obs, ov, nv) -> updatePageCount(imagePerColumn.get(), imagePerRow.get()));
			addListener(imageToDisplay, new ListChangeListener<MdaImage>() {

				@Override
				public void onChanged(Change<? extends MdaImage> c) {
					updatePageCount(imagePerColumn.get(), imagePerRow.get());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Arrow keys move the selection to the nearest thumbnail in that direction on the current
	 * page; left or right at an edge changes page. Every key event is consumed here.
	 */
	private void processKeyEvent(KeyEvent e) {
		if (!changingPage && e.getEventType() == KeyEvent.KEY_PRESSED) {
			MdaImage curImage = getImage();
			// With no selection, or a selected image off this page, the branch further down picks
			// the top-left thumbnail instead.
			BorderPane currentNode = curImage != null ? mapImageBorder.get(curImage.getNum()) : null;
			if (currentNode != null) {
				FlowPane flowPane = (FlowPane) currentNode.getParent();
				double x = currentNode.getLayoutX();
				double y = currentNode.getLayoutY();

				if (e.getCode() == KeyCode.UP) {
					Node top = getBestNeightboor(currentNode, x, y, flowPane.getChildren(),
							(xCur, yCur, xNeighbor, yNeighbor) -> {
								return yNeighbor < yCur;
							});
					if (top != null) {
						this.setImage((MdaImage) top.getUserData());
					}
				}

				if (e.getCode() == KeyCode.DOWN) {
					Node bottom = getBestNeightboor(currentNode, x, y, flowPane.getChildren(),
							(xCur, yCur, xNeighbor, yNeighbor) -> {
								return yNeighbor > yCur;
							});
					if (bottom != null) {
						this.setImage((MdaImage) bottom.getUserData());
					}
				}

				if (e.getCode() == KeyCode.RIGHT) {
					Node right = getBestNeightboor(currentNode, x, y, flowPane.getChildren(),
							(xCur, yCur, xNeighbor, yNeighbor) -> {
								return xNeighbor > xCur;
							});
					if (right != null) {
						this.setImage((MdaImage) right.getUserData());
					} else {
						changePage(currentNode, x, y, 1);
					}
				}
				if (e.getCode() == KeyCode.LEFT) {
					Node left = getBestNeightboor(currentNode, x, y, flowPane.getChildren(),
							(xCur, yCur, xNeighbor, yNeighbor) -> {
								return xNeighbor < xCur;
							});
					if (left != null) {
						this.setImage((MdaImage) left.getUserData());
					} else {
						changePage(currentNode, x, y, -1);
					}
				}
			} else {
				// Smallest x + y picks the thumbnail nearest the top-left corner of the page.
				double minDist = Double.MAX_VALUE;
				BorderPane firstBorder = null;

				for (BorderPane border : mapImageBorder.values()) {
					double dist = border.getLayoutX() + border.getLayoutY();
					if (dist < minDist) {
						firstBorder = border;
						minDist = dist;
					}
				}

				if (firstBorder != null && firstBorder.getUserData() instanceof MdaImage) {
					this.setImage((MdaImage) firstBorder.getUserData());
				}
			}

			e.consume();
		} else {
			// page change in progress or other key event -> only consume
			e.consume();
		}

	}

	/**
	 * Moves one page left or right and, once the new page exists, selects the thumbnail nearest to
	 * the same spot on it.
	 */
	protected void changePage(BorderPane currentNode, double x, double y, int pageIncr) {
		int newPageIndex = view.pagination.getCurrentPageIndex() + pageIncr;
		// Also refuses a second change while one is pending, and any move before the first or past
		// the last page.
		if (!changingPage && newPageIndex >= 0 && newPageIndex < view.pagination.getPageCount()) {
			changingPage = true;
			view.pagination.setCurrentPageIndex(newPageIndex);

			new Thread(() -> {
				// Have to wait the end of the page creation.
				try {
					// Sleeps off the FX thread so the new page's thumbnails are in mapImageBorder
					// before the search.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}

				Platform.runLater(() -> {
					changingPage = false;

					// Shifts the old position by a page width against the move; e.g. going right
					// from x 500 with width 600 looks near x -100, so the leftmost thumbnail of
					// the same row wins.
					Node nextNode = getBestNeightboor(currentNode, x - pageIncr * view.pagination.getWidth(), y,
							mapImageBorder.values(), (xCur, yCur, xNeighbor, yNeighbor) -> {
								return true;
							});

					view.pagination.requestLayout();
					if (nextNode != null) {
						this.setImage((MdaImage) nextNode.getUserData());
					}
				});

			}).start();
		}
	}

	/**
	 * Returns the node closest in straight-line distance to (xCur, yCur) among those the condition
	 * accepts, skipping currentNode; null when none qualify, and on ties the first one found is
	 * kept.
	 */
	private static Node getBestNeightboor(Node currentNode, double xCur, double yCur,
			Collection<? extends Node> allNodes, PositionCondition condition) {
		double minDist = Double.MAX_VALUE;
		Node bestNode = null;

		for (Node node : allNodes) {
			if (node != currentNode) {
				double xNeighbor = node.getLayoutX();
				double yNeighbor = node.getLayoutY();

				double dist = Math.sqrt((xCur - xNeighbor) * (xCur - xNeighbor) + (yCur - yNeighbor) * (yCur - yNeighbor));

				if (condition.test(xCur, yCur, xNeighbor, yNeighbor) && dist < minDist) {
					bestNode = node;
					minDist = dist;
				}
			}
		}
		return bestNode;
	}

	/**
	 * Setting the same factory again would not fire a change, so clearing it first makes
	 * Pagination rebuild the current page.
	 */
	public void refreshPagination() {
		try {
			view.pagination.setPageFactory(null);
			view.pagination.setPageFactory(pageGenerator);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updatePageCount(int imagePerColumn, int imagePerRow) {
		try {
			int imagePerPage = imagePerColumn * imagePerRow;
			// Rounds up so a partial page counts; e.g. 40 images at 15 per page give 3 pages, and
			// an empty list gives 0.
			int pageCount = (int) Math.ceil(imageToDisplay.size() / (double) Math.max(imagePerPage, 1));
			view.pagination.setPageCount(pageCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one thumbnail cell: its user data holds the image for key navigation and
	 * refreshMinis, a click selects it, and it is registered in mapImageBorder under the image
	 * number.
	 */
	private BorderPane generateBorderPane(MdaImage image) {
		BorderPane border = new BorderPane();
		border.setUserData(image);
		Tooltip.install(border, new Tooltip(image.getImageIndex().toString()));

		try {

			// Picture is set later by refreshMinis; the fit box and clip give a 96x96 rounded
			// frame.
			ImageView miniatureView = new ImageView();
			miniatureView.setPreserveRatio(true);
			miniatureView.setFitHeight(96);
			miniatureView.setFitWidth(96);

			Rectangle clip = new Rectangle(96, 96);
			clip.setArcWidth(MINIATURE_RADIUS);
			clip.setArcHeight(MINIATURE_RADIUS);
			miniatureView.setClip(clip);

			border.setCenter(miniatureView);

			Tooltip.install(border, new Tooltip(image.getNum() + " " + image.getImageIndex()));

			border.setOnMouseClicked(event -> {
				this.setImage(image);
			});

			border.getStyleClass().add("imageBorder");
			mapImageBorder.put(image.getNum(), border);

		} catch (Exception e) {
			e.printStackTrace();

		}

		return border;
	}

	/**
	 * At least 1, so page slicing never works with an empty page size.
	 */
	private int itemsPerPage() {
		return Math.max(1, imagePerRow.get() * imagePerColumn.get());
	}

	public void selectImage(ImageIndex index) {
		setImage(allImages.get(index));
	}

	/**
	 * Mirrors a selection into the grid and sliders, then forwards it to the navigation
	 * controller.
	 */
	@Override
	public void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);
		// Clears every highlight before setting one, since the new image may not be on the current
		// page.
		if (mapImageBorder != null && newImage != null) {

			for (BorderPane bp : mapImageBorder.values()) {
				bp.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, false);
			}

			BorderPane curBorder = mapImageBorder.get(newImage.getNum());
			if (curBorder != null) {
				curBorder.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, true);
			}

			ImageIndex imageIndex = newImage.getImageIndex();

			for (Map.Entry<IndexType, DimensionNavigation> entry : dimNavs.entrySet()) {
				// Stored indexes are 0-based and sliders 1-based.
				entry.getValue().setValue(imageIndex.get(entry.getKey())+1);
			}
		}

		// Only the current array forwards, and not while the navigation controller is itself
		// updating, which stops the two from echoing each other.
		if (datashaperCtrl.isCurrentArray(this) && !datashaperCtrl.isUpdating()) {
			datashaperCtrl.setImage(camera, newImage);
		}
	}

	/**
	 * Rebuilds the filtered list from the filters of all used dimensions; an image stays only if
	 * every filter contains it, and with no filters all images stay.
	 */
	public void updateFilter() {

		try {
			// Page factory is detached and the list emptied first so no page is built from a
			// half-filled list while filtering runs.
			view.pagination.setPageFactory(null);
			imageToDisplay.clear();

			List<ImageFilter> filters = new ArrayList<>();
			for (DimensionSummary dim : summary.getAllDimensions()) {
				if (dim.isUsed()) {
					ImageFilter filter = dimNavs.get(dim.getImageIndex()).getFilter();
					if (filter != null) {
						filters.add(filter);
					}
				}
			}

			// Filtering is handed to filterService; the result is applied through
			// runSafeAndWaitEnd, which reattaches the factory so the pages are rebuilt.
			filterService.add(() -> {
				final List<MdaImage> tmp = new LinkedList<>();
				try {
					allImages.forEach(image -> {
						boolean valid = true;
						for (ImageFilter filter : filters) {
							valid &= filter.contains(image);
						}
						if (valid) {
							tmp.add(image);
						}
					});
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				Utilities.runSafeAndWaitEnd(() -> {
					try {
						imageToDisplay.setAll(tmp);

						view.pagination.setPageFactory(pageGenerator);
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts a dimension as used when the collection has more than one image along it.
	 */
	public boolean isDimUsed(IndexType indexType) {
		return allImages.getDimensionSize(indexType) > 1;
	}

	/**
	 * Tears everything down; the controller is not usable afterwards, since its runners, lists and
	 * map are nulled.
	 */
	@Override
	public void clear() {
		super.clear();
		view.pagination.setPageFactory(null);
		view.setOnScroll(null);
		// With updaterService null, later refreshMinis calls do nothing.
		filterService = null;
		updaterService = null;

		if (allImages != null) {
			try {
				// Loader is read from an image before the collection is cleared, because it can no
				// longer be reached afterwards.
				MdaImage mdaImage = allImages.get(new ImageIndex());
				ImageLoaderSaverI imageLoaderSaver = mdaImage != null ? mdaImage.getImageLoaderSaver() : null;
				allImages.clear(true);
				if (imageLoaderSaver != null) {
					imageLoaderSaver.clear();
				}
			} catch (Exception e) {
				Logger.log(ELogLevel.LOG_ERROR, "Cannot properly clear images");
			}
		}

		if (imageToDisplay != null) {
			imageToDisplay.clear();
		}

		imageToDisplay = null;
		allImages = null;

		if (mapImageBorder != null) {
			// Drops the thumbnail pictures and the image references held by each cell.
			for (BorderPane pane : mapImageBorder.values()) {
				((ImageView) pane.getCenter()).setImage(null);
				pane.getChildren().clear();
				pane.setUserData(null);
			}
			mapImageBorder.clear();
		}
		mapImageBorder = null;

		for (DimensionNavigation nav : dimNavs.values()) {
			nav.clear();
		}
		dimNavs.clear();

		// Cancels every movie; cancel interrupts any sleeping run.
		Utilities.runSafe(() -> {
			for (Service<Void> movie : movies.values()) {
				movie.cancel();
			}
			movies.clear();
		});
	}

	/**
	 * Redraws the thumbnails in addition to the base refresh.
	 */
	@Override
	public void refresh() {
		super.refresh();
		refreshMinis();
	}

	/**
	 * Queues on updaterService a job that loads the miniature of each thumbnail on the current
	 * page and applies the viewport to it.
	 */
	void refreshMinis() {
		if (updaterService != null) {
			updaterService.add(() -> {
				if (mapImageBorder != null) {
					Collection<BorderPane> panes;
					synchronized (mapImageBorder) {
						// Copies the cells under the lock so the page builder can clear the map
						// while this job still runs over the copy.
						panes = new ArrayList<>(mapImageBorder.values());
					}
					for (BorderPane bp : panes) {
						if (bp != null) {
							try {
								MdaImage mdaImage = (MdaImage) bp.getUserData();
								ImageView iv = (ImageView) bp.getCenter();

								Image mini = mdaImage.getFxMini();

								Utilities.runSafeAndWaitEnd(() -> {
									iv.setImage(mini);

									updateViewport(iv);
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Viewport values are scaled by the miniature size; e.g. x 0.25 and width 0.5 on a
	 * 96-pixel-wide miniature give x 24 and width 48.
	 */
	private void updateViewport(ImageView iv) {
		Viewport rect = getViewport();

		Image miniImage = iv.getImage();
		if (miniImage != null && rect != null) {
			Rectangle2D rectangle2d = new Rectangle2D(rect.getX() * miniImage.getWidth(),
					rect.getY() * miniImage.getHeight(), rect.getWidth() * miniImage.getWidth(),
					rect.getHeight() * miniImage.getHeight());
			iv.setViewport(rectangle2d);
		}
	}

	@Override
	protected void onLutChanged() {
		// A LUT change alters how images render, so thumbnails are reloaded too.
		super.onLutChanged();
		refresh();
	}

	public MdaImageCollection getImages() {
		return allImages;
	}

	public MdaSummary getSummary() {
		return summary;
	}

	public Collection<DimensionNavigation> getDimensionNavigation() {
		return dimNavs.values();
	}

	public DimensionNavigation getDimensioNavigation(IndexType indexType) {
		return dimNavs.get(indexType);
	}

	/**
	 * Gives the filter of every registered dimension, keyed by dimension type, as the navigation
	 * returns it.
	 */
	public Map<IndexType, Iterable<Integer>> getFilterMap() {
		Map<IndexType, Iterable<Integer>> map = new EnumMap<>(IndexType.class);
		for (Map.Entry<IndexType, DimensionNavigation> entry : dimNavs.entrySet()) {
			map.put(entry.getKey(), entry.getValue().getFilter());
		}
		return map;
	}
}
