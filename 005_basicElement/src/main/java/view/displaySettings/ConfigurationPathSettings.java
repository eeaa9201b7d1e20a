/*
 * Settings page that embeds a ConfigurationPathEditor in settings mode, loading from the store,
 * with its title hidden. Nothing is imported from stored settings.
 */
package view.displaySettings;

import com.galrolia.utils.fx.i18n.I18N;

public class ConfigurationPathSettings extends DisplaySettingsElem {

    public ConfigurationPathSettings() {
        ConfigurationPathEditor editor = new ConfigurationPathEditor();
        editor.setTitleVisible(false);

        setNode(editor);
    }

    @Override
    void importValue(Object readObject) {
        //Nothing to import
    }

    @Override
    public String toString() {
        return I18N.get(1677);
    }
}
