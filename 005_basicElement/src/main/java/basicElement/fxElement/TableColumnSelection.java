/*
 * Keeps a checkbox in each table row and a "select all" checkbox in the column header in step, and
 * publishes how many rows are checked. Toggling the header pushes its state to every row checkbox.
 * Toggling a row notifies the selection listeners and then recounts through updateIncludeAll,
 * which also sets the header. The updating flag keeps these two paths from re-entering each other
 * while one of them is looping over the rows.
 */
package basicElement.fxElement;

import com.galrolia.utils.consumer.BiConsumerList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableView;

public class TableColumnSelection<T> extends TableColumnLocalRef<T, CheckBox> {

	private CheckBox includeAllCb = new CheckBox();
	private boolean updating = false;
	private ReadOnlyIntegerWrapper selectedCount = new ReadOnlyIntegerWrapper();
	private BiConsumerList<T, Boolean> listeners = new BiConsumerList<>();

	public TableColumnSelection() {
		// Rows without a checkbox are skipped and are not counted. For example, with three rows
		// that have checkboxes, checking the header gives a count of 3, and unchecking it gives 0.
		includeAllCb.selectedProperty().addListener((ChangeListener<Boolean>)(obs,ov,nv)->{
			final TableView<T> tableView = getTableView();
			if (!updating && tableView != null) {
				updating = true;
				int selectedCoundLoc = 0;
				// Each setSelected here fires that row's listener. Its updateIncludeAll call
				// returns at once because updating is true, so the count is set only once, after
				// the loop.
				for (T item : tableView.getItems()) {
					CheckBox cb = getCellContent(item);
					if (cb != null) {
						if (nv) selectedCoundLoc++;
						cb.setSelected(nv);
					}
				}
				selectedCount.set(selectedCoundLoc);
				updating = false;
			}
		});
		setGraphic(includeAllCb);
		getStyleClass().add("checkBoxCol");
	}

	private void updateIncludeAll() {
		final TableView<T> tableView = getTableView();
		if (!updating && tableView != null) {
			updating = true;
			// Starting at true means an empty table, or one with no row checkboxes yet, leaves the
			// header checked. For example, rows checked, checked and unchecked give an unchecked
			// header and a count of 2.
			boolean allSelected = true;
			int selectedCoundLoc = 0;
			for (T item : tableView.getItems()) {
				CheckBox cb = getCellContent(item);
				if (cb != null) {
					if (cb.isSelected()) selectedCoundLoc++;
					else allSelected = false;
				}
			}
			// This fires the header listener, but updating is still true, so the rows are not
			// overwritten.
			includeAllCb.setSelected(allSelected);
			selectedCount.set(selectedCoundLoc);
			updating = false;
		}
	}

	@Override
	protected void itemUpdated() {
		updateIncludeAll();
	}

	public List<T> getSelectedItems(){
		List<T> selectedItems = new ArrayList<>();
		final TableView<T> tableView = getTableView();
		if (tableView !=null && tableView.getItems() != null) {

			for(T t : tableView.getItems()) {
				if (getCellContent(t).isSelected()) selectedItems.add(t);
			}

		}
		return selectedItems;
	}

	public void setAllSelected(boolean selected) {
		includeAllCb.setSelected(selected);
	}

	public void setSelected(T t, boolean selected) {
		CheckBox checkBox = getCellContent(t);
		if(checkBox !=null)
			checkBox.setSelected(selected);
	}

	@Override
	protected CheckBox createCellContent(T t){
		CheckBox cbNew = new CheckBox();
		// A row created after "select all" starts out checked, matching the header.
		cbNew.setSelected(includeAllCb.isSelected());
		cbNew.selectedProperty().addListener((ChangeListener<Boolean>)(obs,ov,nv)->{
			listeners.accept(t, nv);
			updateIncludeAll();
		});
		// Recounts so that the header and the count reflect the new row.
		updateIncludeAll();
		return cbNew;
	}

	public ReadOnlyIntegerProperty selectedCountProperty() {
		return selectedCount.getReadOnlyProperty();
	}

	public void addSelectionListener(BiConsumer<T, Boolean> listener) {
		listeners.add(listener);
	}

	public boolean isSelected(T elem) {
		return getCellContent(elem).isSelected();
	}
}
