/*
 * View for ProjectNameLink with no extra controls; its controller creates default instances
 * through the supplier.
 */
package view.displaySettings.nameGeneratorElem;

import basicElement.displaySettings.ProjectNameLink;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.function.Supplier;

import javafx.beans.binding.StringBinding;

public class ProjectNameLinkView extends SimpleGeneratorView<ProjectNameLink> {
    private static final StringBinding NAME = I18N.createStringBinding(597);

    @Override
    Supplier<ProjectNameLink> getDataSupplier() {
        return ProjectNameLink::new;
    }

    @Override
    public StringBinding getName() {
        return NAME;
    }

    /**
     * The button label is the same binding as the view name.
     */
    public static StringBinding getButtonName() {
        return NAME;
    }
}
