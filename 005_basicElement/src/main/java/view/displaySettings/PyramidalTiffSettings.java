/*
 * Declares a display settings element that adds nothing beyond DisplaySettingsElem.
 */
package view.displaySettings;

public class PyramidalTiffSettings extends DisplaySettingsElem {
}
