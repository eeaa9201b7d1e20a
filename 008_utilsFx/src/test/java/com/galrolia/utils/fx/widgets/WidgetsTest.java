/*
 * Exercises the check combo box, the toggle button selector and the list selection view on the
 * JavaFX thread. startFx starts the toolkit once for the class. onFx hands each test body to the
 * FX thread and waits for it, so a failed assertion there reaches the JUnit thread through the
 * task's ExecutionException.
 */
package com.galrolia.utils.fx.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galrolia.utils.fx.pane.InscListSelectionView;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs on the FX thread (needs a display: xvfb-run).
 */
class WidgetsTest {

	@BeforeAll
	static void startFx() throws InterruptedException {
		CountDownLatch started = new CountDownLatch(1);
		try {
			// Platform.startup throws IllegalStateException when the toolkit is already running,
			// for instance when another test class in the same JVM started it; the latch is then
			// released by hand.
			Platform.startup(started::countDown);
		} catch (IllegalStateException alreadyStarted) {
			started.countDown();
		}
		started.await(10, TimeUnit.SECONDS);
	}

	private static void onFx(Runnable test) throws Exception {
		FutureTask<Void> task = new FutureTask<>(test, null);
		Platform.runLater(task);
		// Waits at most ten seconds; running out of time throws TimeoutException and fails the
		// test.
		task.get(10, TimeUnit.SECONDS);
	}

	@Test
	void checkComboBoxKeepsChecksOfItemsThatStayAndMakesItsTitle() throws Exception {
		onFx(() -> {
			InscCheckComboBox<String> box = new InscCheckComboBox<>();
			box.setTitleGenerator(checked -> checked.size() + " checked");
			box.updateItems(List.of("a", "b", "c"));
			box.getCheckModel().check("a");
			box.getCheckModel().check("c");
			assertEquals("2 checked", box.getTitle());

			// After updateItems with c and d, a is gone, c stays checked and d starts unchecked,
			// so the title counts one.
			box.updateItems(List.of("c", "d"));
			assertEquals(List.of("c"), box.getCheckModel().getCheckedItems());
			assertEquals("1 checked", box.getTitle());
		});
	}

	@Test
	void toggleButtonSelectorFollowsValueAndKeepsAChoice() throws Exception {
		onFx(() -> {
			ToggleButtonSelector<String> selector = new ToggleButtonSelector<>();
			selector.getItems().addAll("x", "y");
			selector.setValue("y");
			ToggleButton x = (ToggleButton) selector.getChildren().get(0);
			ToggleButton y = (ToggleButton) selector.getChildren().get(1);
			assertEquals(List.of(false, true), List.of(x.isSelected(), y.isSelected()));

			x.fire();
			assertEquals("x", selector.getValue());
			// a click on the chosen button does not leave the selector without a choice
			x.fire();
			assertEquals("x", selector.getValue());
			assertEquals(true, x.isSelected());

			// A null value matches no button's item, so both buttons are deselected.
			selector.setValue(null);
			assertNull(selector.getValue());
			assertEquals(List.of(false, false), List.of(x.isSelected(), y.isSelected()));
		});
	}

	@Test
	void listSelectionSourceIsReferenceWithoutTargets() throws Exception {
		onFx(() -> {
			InscListSelectionView<String> view = new InscListSelectionView<>();
			view.getReferenceList().addAll("a", "b", "c");
			view.getTargetList().setAll("b");
			// The source items are the reference list minus the target list, in reference order.
			assertEquals(List.of("a", "c"), view.getSourceItems());
			view.getTargetList().clear();
			assertEquals(List.of("a", "b", "c"), view.getSourceItems());
		});
	}
}
