/*
 * Supplies the file-naming scheme for image output with the ".tif" extension. It holds two preset
 * name templates and the palette of generator views offered to the user, grouped by category. The
 * current templates live in one static observable list. getGeneratorsImpl and setGeneratorsImpl
 * read and replace that list, and getGenerators exposes it, so every instance and every listener
 * works on the same templates.
 */
package view.displaySettings;

import basicElement.displaySettings.ChannelIndexGenerator;
import basicElement.displaySettings.ExtraDimNameGenerator;
import basicElement.displaySettings.FocusIndexGenerator;
import basicElement.displaySettings.FreeTextGenerator;
import basicElement.displaySettings.NameGenerator;
import basicElement.displaySettings.PositionIndexGenerator;
import basicElement.displaySettings.PositionNameGenerator;
import basicElement.displaySettings.TimeIndexGenerator;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import view.displaySettings.nameGeneratorElem.AxisNameGeneratorView;
import view.displaySettings.nameGeneratorElem.CameraNameGeneratorView;
import view.displaySettings.nameGeneratorElem.ChannelIndexGeneratorView;
import view.displaySettings.nameGeneratorElem.ChannelNameGeneratorView;
import view.displaySettings.nameGeneratorElem.DateGeneratorView;
import view.displaySettings.nameGeneratorElem.ExtraDimNameGeneratorView;
import view.displaySettings.nameGeneratorElem.FocusIndexGeneratorView;
import view.displaySettings.nameGeneratorElem.FreeTextGeneratorView;
import view.displaySettings.nameGeneratorElem.GeneratorAndCategory;
import view.displaySettings.nameGeneratorElem.PositionIndexGeneratorView;
import view.displaySettings.nameGeneratorElem.PositionNameGeneratorView;
import view.displaySettings.nameGeneratorElem.SequenceIndexGeneratorView;
import view.displaySettings.nameGeneratorElem.SequenceNameGeneratorView;
import view.displaySettings.nameGeneratorElem.SparqDimNameGeneratorView;
import view.displaySettings.nameGeneratorElem.TimeIndexGeneratorView;

public class MdaTiffName extends TiffName {

	/**
	 * Preset built from a fixed text prefix followed by a position-name generator and an
	 * extra-dimension-name generator, in that order.
	 */
	public static final NameGenerator DEFAULT_ALL_IN_ONE = new NameGenerator(I18N.get(51),
			new FreeTextGenerator("image_"),
			new PositionNameGenerator(),
			new ExtraDimNameGenerator());

	/**
	 * Preset in which each fixed text tag comes just before the index it labels: "image_xy" before
	 * the position index, "_z" before focus, "_t" before time and "_c" before channel.
	 */
	public static final NameGenerator DEFAULT_ONE_PER_FILE = new NameGenerator(I18N.get(530),
			new FreeTextGenerator("image_xy"),
			new PositionIndexGenerator(), new FreeTextGenerator("_z"), new FocusIndexGenerator(),
			new FreeTextGenerator("_t"),
			new TimeIndexGenerator(), new FreeTextGenerator("_c"), new ChannelIndexGenerator()
	);

	/**
	 * Static, so it is shared by all instances, and it starts with both presets. setGeneratorsImpl
	 * changes its contents in place, so references already handed out by getGenerators stay
	 * current.
	 */
	private static ObservableList<NameGenerator> generator = FXCollections.observableArrayList(DEFAULT_ALL_IN_ONE, DEFAULT_ONE_PER_FILE);

	public MdaTiffName() {
		// The extension is passed to the parent, and the template lists in this class say nothing
		// about it.
		super(".tif");
	}

	@Override
	public String toString() {
		return I18N.get(811);
	}

	@Override
	protected List<GeneratorAndCategory> getGeneratorAndCategory() {
		// A new list is built on each call. The order of the adds sets the order of the entries,
		// and each entry pairs a category key with a view factory and its button label. This
		// palette has 14 entries, including sequence index, sequence name and SparqDim entries.
		List<GeneratorAndCategory> generators = new ArrayList<>();
		generators.add(new GeneratorAndCategory(TEXT_KEY, FreeTextGeneratorView::new,FreeTextGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(TEXT_KEY, DateGeneratorView::new,DateGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, SequenceIndexGeneratorView::new, SequenceIndexGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, ChannelIndexGeneratorView::new,ChannelIndexGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, TimeIndexGeneratorView::new,TimeIndexGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, FocusIndexGeneratorView::new,FocusIndexGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, PositionIndexGeneratorView::new,PositionIndexGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, ExtraDimNameGeneratorView::new, ExtraDimNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, SequenceNameGeneratorView::new,SequenceNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, ChannelNameGeneratorView::new,ChannelNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, PositionNameGeneratorView::new,PositionNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, AxisNameGeneratorView::new,AxisNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, CameraNameGeneratorView::new,CameraNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, SparqDimNameGeneratorView::new,SparqDimNameGeneratorView.getButtonName()));
		return generators;
	}
	
	@Override
	protected NameGenerator[] getGeneratorsImpl() {
		// Passing a zero-length array makes toArray allocate one sized to the list, so the caller
		// gets a snapshot that later list changes do not touch.
		return generator.toArray(new NameGenerator[0]);
	}

	@Override
	protected void setGeneratorsImpl(NameGenerator[] generators) {
		// setAll swaps the whole contents in one change notification and keeps the same list
		// object.
		generator.setAll(generators);
	}
	
	public static ObservableList<NameGenerator> getGenerators() {
		// Returns the live shared list, not a copy, so any change a caller makes affects all
		// instances.
		return generator;
	}
}
