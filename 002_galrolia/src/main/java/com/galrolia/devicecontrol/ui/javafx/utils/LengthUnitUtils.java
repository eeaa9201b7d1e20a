package com.galrolia.devicecontrol.ui.javafx.utils;

import com.galrolia.devicecontrol.control.unit.UnitConverter;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;

/**
 * Classe utilitaire pour la création et gestion de label automatiquement
 * actualisés à partir d'un {@link UnitConverter}. Les labels réfléchissent les
 * changements dynamiques de l'unité en cours.
 */
public class LengthUnitUtils {

	private LengthUnitUtils() {
	}

	/**
	 * Lie un label à une unité dynamique.
	 *
	 * Change le label indiqué en fonction de l'unité en cours.
	 *
	 * @param unit       Unité courante (peut être {@code null}).
	 * @param labelBase  Texte de base du label (affiché si aucune unité).
	 * @param labelToBind Propriété de texte du label.
	 */

	public static void bindUnit(ObjectProperty<UnitConverter> unit, String labelBase, StringProperty labelToBind) {
		// With no unit property the label is set once and not bound.
		if (unit != null) {
			labelToBind.bind(Bindings.createStringBinding(() -> {
				// With no converter or no unit name only the base text shows; otherwise "Speed"
				// with unit "mm" gives "Speed (mm)".
				if (unit.get() == null || unit.get().getName() == null) {
					return labelBase;
				}
				return labelBase + " (" + unit.get().getName() + ")";
			}, unit));
		} else {
			labelToBind.set(labelBase);
		}
	}

	/**
	 * Lie un label à une unité dynamique.
	 *
	 * Change le label indiqué en fonction de l'unité en cours.
	 *
	 * @param unit        Unité courante (peut être {@code null}).
	 * @param labelBase   Propriété dynamique de base du label.
	 * @param labelToBind Propriété de texte du label.
	 */
    public static void bindUnit(ObjectProperty<UnitConverter> unit, ObservableValue<String> labelBase, StringProperty labelToBind) {
        if (unit != null) {
            labelToBind.bind(Bindings.createStringBinding(() -> {
                String base = labelBase.getValue();
                // A null base is treated as empty text, giving " (mm)" when a unit name exists.
                if (base == null) base = "";
                if (unit.get() == null || unit.get().getName() == null) {
                    return base;
                }
                return base + " (" + unit.get().getName() + ")";
            }, unit, labelBase));
        } else {
            // Still bound so that later changes of the base text are shown.
            labelToBind.bind(Bindings.createStringBinding(() -> {
                String base = labelBase.getValue();
                return base != null ? base : "";
            }, labelBase));
        }
    }
}
