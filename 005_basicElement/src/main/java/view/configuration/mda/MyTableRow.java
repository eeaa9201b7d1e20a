/*
 * Table row that can show an extra node below its normal cells while its item is expanded. The row
 * listens to the expanded property of the item it currently holds and refreshes the whole table
 * when that property changes. The skin keeps the item's extra node among its children and adds the
 * node's preferred height to the row height when the item is expanded. It then places the node in
 * the bottom strip of the row, or hides it and takes it out of layout when the item is collapsed.
 */
package view.configuration.mda;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Skin;
import javafx.scene.control.TableRow;
import javafx.scene.control.skin.TableRowSkin;

public class MyTableRow<T extends ExpandableTableItem> extends TableRow<T>{
	/**
	 * A single listener instance, so the same object can be removed from the previous item.
	 */
	ChangeListener<? super Boolean> listener = (obs, ov, nv) ->{
		getTableView().refresh();
	};

	public MyTableRow() {
		// Moves the listener from the old item to the new one, so only the item currently shown
		// triggers refreshes.
		itemProperty().addListener((ChangeListener<ExpandableTableItem>) (obs, ov, nv) -> {
			if(ov != null) {
				ov.expandedProperty().removeListener(listener);
			}
			if(nv != null) {
				nv.expandedProperty().addListener(listener);
			}
		});
	}

	@Override
	protected Skin<?> createDefaultSkin() {
		return new MyTableRowSkin<>(this);
	}

	private static class MyTableRowSkin<T extends ExpandableTableItem> extends TableRowSkin<T>{
		private MyTableRow<T> myTableRow;
		private double extraNodeHeight;


		public MyTableRowSkin(MyTableRow<T> myTableRow) {
			super(myTableRow);
			this.myTableRow = myTableRow;

			this.myTableRow.itemProperty().addListener((ChangeListener<ExpandableTableItem>) (obs, ov, nv) -> {
				//swap the extra node of the previous item for the one of the new item
				if(ov != null) {
					getChildren().remove(ov.getExtraParamNode());
				}
				if(nv != null) {
					getChildren().add(nv.getExtraParamNode());
				}

			});
			// The item listener fires only on later changes, so a row that already holds an item
			// gets its node added here.
			if(myTableRow.getItem() != null) {
				getChildren().add(myTableRow.getItem().getExtraParamNode());
			}
		}

		@Override
		protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset) {			
			// For example, a base height of 24 and an expanded node height of 80 give 104.
			double baseHeight = super.computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);

			T item = this.myTableRow.getItem();
			if(item != null) {
				if(item.isExpanded()) {
					//resize auto
					this.extraNodeHeight = item.getExtraParamNode().prefHeight(width);
					return baseHeight + this.extraNodeHeight;
				}
			}
			return baseHeight;
		}

		@Override
		protected void layoutChildren(double x, double y, double w, double h) {
			super.layoutChildren(x, y, w, h);
			T item = this.myTableRow.getItem();

			if(item != null) {
				if (item.isExpanded()) {
					item.getExtraParamNode().setVisible(true);
					item.getExtraParamNode().setManaged(true);
					// The node fills the bottom strip at full row width; with h = 104 and a node
					// height of 80, it starts at y = 24.
					item.getExtraParamNode().resizeRelocate(0, h-extraNodeHeight, w, extraNodeHeight);
				} else {
					// Unmanaged, so the hidden node takes no part in the row's layout while
					// collapsed.
					item.getExtraParamNode().setVisible(false);
					item.getExtraParamNode().setManaged(false);
				}
			}
		}

	}
}
