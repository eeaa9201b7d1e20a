/*
 * Offers three radio buttons in one toggle group to choose the z-stack order, with bottom-to-top
 * selected by default. setStackOrderMode and getStackOrderMode convert between the buttons and
 * StackOrderMode.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscText;

import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

public class StackDirectionView extends GridPane {

        private RadioButton bottomToTopRadio;
        private RadioButton topToBottomRadio;
        private RadioButton snakeRadio;

        public StackDirectionView() {
                this.bottomToTopRadio = new InscRadioButton(I18N.createStringBinding(88));
                this.topToBottomRadio = new InscRadioButton(I18N.createStringBinding(839));
                this.snakeRadio = new InscRadioButton(I18N.createStringBinding(716));

                ToggleGroup orderGroup = new ToggleGroup();
                bottomToTopRadio.setToggleGroup(orderGroup);
                topToBottomRadio.setToggleGroup(orderGroup);
                snakeRadio.setToggleGroup(orderGroup);
                // Bottom-to-top is the initial choice, so getStackOrderMode has a selected button
                // before any setter runs.
                bottomToTopRadio.setSelected(true);

                this.getStyleClass().add("paramGrid");
                this.add(new InscText(I18N.createStringBinding(232)), 0, 0);
                this.add(bottomToTopRadio, 1, 0);
                this.add(topToBottomRadio, 1, 1);
                this.add(snakeRadio, 1, 2);
        }

        /**
         * BOTTOM_TO_TOP and any other value not listed select the bottom-to-top button; selecting
         * one button deselects the others through the group.
         */
        public void setStackOrderMode(StackOrderMode mode) {
                switch (mode) {
                        case TOP_TO_BOTTOM:
                                topToBottomRadio.setSelected(true);
                                break;
                        case SNAKE:
                                snakeRadio.setSelected(true);
                                break;
                        case BOTTOM_TO_TOP:
                        default:
                                bottomToTopRadio.setSelected(true);
                                break;
                }
        }

        /**
         * Checks top-to-bottom, then snake. If neither is selected, including when no button is
         * selected at all, the result is BOTTOM_TO_TOP.
         */
        public StackOrderMode getStackOrderMode() {
                if (topToBottomRadio.isSelected()) {
                        return StackOrderMode.TOP_TO_BOTTOM;
                } else if (snakeRadio.isSelected()) {
                        return StackOrderMode.SNAKE;
                } else {
                        return StackOrderMode.BOTTOM_TO_TOP;
                }
        }
}
