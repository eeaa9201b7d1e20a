/*
 * Configures how stack TIFF file names are built, on top of the shared TiffName panel. It supplies
 * the list of name parts the editor offers, grouped into text, dimension index and dimension name
 * categories. It tightens validation so that a saved name must include time, position, focus and
 * channel. Its presets live in one static observable list seeded with a default pattern; the panel
 * reads and replaces that list through the two Impl hooks, and other code can watch it through
 * getGenerators.
 */
package view.displaySettings;

import basicElement.displaySettings.ChannelIndexGenerator;
import basicElement.displaySettings.ChannelNameGenerator;
import basicElement.displaySettings.FocusIndexGenerator;
import basicElement.displaySettings.FreeTextGenerator;
import basicElement.displaySettings.NameGenerator;
import basicElement.displaySettings.NameGeneratorElement;
import basicElement.displaySettings.PositionIndexGenerator;
import basicElement.displaySettings.PositionNameGenerator;
import basicElement.displaySettings.TimeIndexGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import view.displaySettings.nameGeneratorElem.ChannelIndexGeneratorView;
import view.displaySettings.nameGeneratorElem.ChannelNameGeneratorView;
import view.displaySettings.nameGeneratorElem.DateGeneratorView;
import view.displaySettings.nameGeneratorElem.FocusIndexGeneratorView;
import view.displaySettings.nameGeneratorElem.FreeTextGeneratorView;
import view.displaySettings.nameGeneratorElem.GeneratorAndCategory;
import view.displaySettings.nameGeneratorElem.PositionIndexGeneratorView;
import view.displaySettings.nameGeneratorElem.PositionNameGeneratorView;
import view.displaySettings.nameGeneratorElem.TimeIndexGeneratorView;

public class StackTiffName extends TiffName {


    /**
     * Alternates fixed text with index parts, so a name reads "Stack_t", the time index, "_xy",
     * the position index, "_z", the focus index, "_c", the channel index; this default already
     * satisfies every rule in checkError.
     */
    public static final NameGenerator DEFAULT_GENERATOR = new NameGenerator(
            I18N.get(211), new FreeTextGenerator("Stack_t"), new TimeIndexGenerator(), new FreeTextGenerator("_xy")
            , new PositionIndexGenerator(), new FreeTextGenerator("_z"), new FocusIndexGenerator(), new FreeTextGenerator("_c")
            , new ChannelIndexGenerator());
    /**
     * Static, so all StackTiffName instances and callers of getGenerators see and edit the same
     * preset list.
     */
    private static ObservableList<NameGenerator> generator = FXCollections.observableArrayList(DEFAULT_GENERATOR);

    public StackTiffName() {
        // Passes ".tif" as the extension the name editor shows in its preview.
        super(".tif");
    }


    @Override
    public String toString() {
        return "Stack Name";
    }

    @Override
    protected List<GeneratorAndCategory> getGeneratorAndCategory() {
        // Called from the TiffName constructor before this subclass is fully built, so it must
        // rely only on static members and constants, as it does here.
        List<GeneratorAndCategory> generators = new ArrayList<>();

        generators.add(new GeneratorAndCategory(TEXT_KEY, FreeTextGeneratorView::new, FreeTextGeneratorView.getButtonName()));
        generators.add(new GeneratorAndCategory(TEXT_KEY, DateGeneratorView::new, DateGeneratorView.getButtonName()));

        generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, ChannelIndexGeneratorView::new, ChannelIndexGeneratorView.getButtonName()));
        generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, TimeIndexGeneratorView::new, TimeIndexGeneratorView.getButtonName()));
        generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, FocusIndexGeneratorView::new, FocusIndexGeneratorView.getButtonName()));
        generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, PositionIndexGeneratorView::new, PositionIndexGeneratorView.getButtonName()));

        generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, ChannelNameGeneratorView::new, ChannelNameGeneratorView.getButtonName()));
        generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, PositionNameGeneratorView::new, PositionNameGeneratorView.getButtonName()));
        return generators;
    }

    @Override
    protected StringBuilder checkError(NameGenerator generator) {
        // Runs the base checks first (forbidden characters, separators between indexes), then
        // appends to the same builder, so one generator can collect several messages.
        StringBuilder res = super.checkError(generator);

        boolean time = false;
        boolean position = false;
        boolean channel = false;
        boolean focus = false;

        // Position and channel can be covered by either an index part or a name part, while time
        // and focus accept only their index part; a date part meets none of the four rules.
        for(NameGeneratorElement elem : generator.getNameElements()) {
            if(elem instanceof TimeIndexGenerator)
                time = true;
            if(elem instanceof FocusIndexGenerator)
                focus = true;
            if(elem instanceof ChannelIndexGenerator
                    || elem instanceof ChannelNameGenerator)
                channel = true;
            if(elem instanceof PositionIndexGenerator
                    || elem instanceof PositionNameGenerator)
                position = true;
        }
        // Each missing dimension adds its own line, so a generator made only of text ends up with
        // four extra messages after any base errors.
        if(!time)
            res.append("Time Index is missing\n");
        if(!position)
            res.append("Position Index/Name is missing\n");
        if(!focus)
            res.append("Focus Index is missing\n");
        if(!channel)
            res.append("Channel Index is missing\n");
        return res;
    }

    @Override
    protected NameGenerator[] getGeneratorsImpl() {
        // Returns a fresh array holding the current list contents, which the base class stores and
        // saves.
        return generator.toArray(new NameGenerator[0]);
    }

    @Override
    protected void setGeneratorsImpl(NameGenerator[] generators) {
        // Replaces the whole list in one change, so listeners on getGenerators see a single update
        // rather than a clear followed by adds.
        generator.setAll(generators);
    }

    /**
     * Returns the live list itself, not a copy; changes made through it go straight into the
     * presets shared by every instance.
     */
    public static ObservableList<NameGenerator> getGenerators() {
        return generator;
    }
}
