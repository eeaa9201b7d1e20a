/*
 * Supplies the file-naming scheme for metadata output with the ".json" extension. It mirrors the
 * image naming class, with "metadata" prefixes and its own static template list, so editing one
 * scheme's templates leaves the other's alone. The palette it offers leaves out the sequence
 * index, sequence name and SparqDim views.
 */
package view.displaySettings;

import basicElement.displaySettings.ChannelIndexGenerator;
import basicElement.displaySettings.FocusIndexGenerator;
import basicElement.displaySettings.FreeTextGenerator;
import basicElement.displaySettings.NameGenerator;
import basicElement.displaySettings.PositionIndexGenerator;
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
import view.displaySettings.nameGeneratorElem.TimeIndexGeneratorView;

public class MetadataFileName extends TiffName {
	/**
	 * Contains only fixed text and no dimension generator.
	 */
	public static final NameGenerator DEFAULT_ALL_IN_ONE = new NameGenerator(I18N.get(51), new FreeTextGenerator("metadata"));

	/**
	 * Same tag-then-index layout as the image preset: "metadata_xy" position, "_z" focus, "_t"
	 * time, "_c" channel.
	 */
	public static final NameGenerator DEFAULT_ONE_PER_FILE = new NameGenerator(I18N.get(530),
			new FreeTextGenerator("metadata_xy"), new PositionIndexGenerator(), new FreeTextGenerator("_z"), new FocusIndexGenerator(), new FreeTextGenerator("_t"),
			new TimeIndexGenerator(), new FreeTextGenerator("_c"), new ChannelIndexGenerator()
	);

	/**
	 * Static and shared by all instances of this class. It is a separate list object from the
	 * image scheme's list and starts with this class's two presets.
	 */
	private static ObservableList<NameGenerator> generator = FXCollections.observableArrayList(DEFAULT_ALL_IN_ONE, DEFAULT_ONE_PER_FILE);

	public MetadataFileName() {
		// The extension is handed to the parent constructor.
		super(".json");
	}

	@Override
	public String toString() {
		return I18N.get(454);
	}

	@Override
	protected List<GeneratorAndCategory> getGeneratorAndCategory() {
		// A fresh list is built on each call, and its order follows the order of the adds. It has
		// 11 entries: two under the text key, five under the dimension index key and four under
		// the dimension name key.
		List<GeneratorAndCategory> generators = new ArrayList<>();
		generators.add(new GeneratorAndCategory(TEXT_KEY, FreeTextGeneratorView::new,FreeTextGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(TEXT_KEY, DateGeneratorView::new,DateGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, ChannelIndexGeneratorView::new,ChannelIndexGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, TimeIndexGeneratorView::new,TimeIndexGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, FocusIndexGeneratorView::new,FocusIndexGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, PositionIndexGeneratorView::new,PositionIndexGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_INDEX_KEY, ExtraDimNameGeneratorView::new, ExtraDimNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, ChannelNameGeneratorView::new,ChannelNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, PositionNameGeneratorView::new,PositionNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, AxisNameGeneratorView::new,AxisNameGeneratorView.getButtonName()));
		generators.add(new GeneratorAndCategory(DIMENSION_NAME_KEY, CameraNameGeneratorView::new,CameraNameGeneratorView.getButtonName()));

		return generators;
	}
	
	@Override
	protected NameGenerator[] getGeneratorsImpl() {
		// The zero-length array makes toArray return a newly sized snapshot of the list.
		return generator.toArray(new NameGenerator[0]);
	}

	@Override
	protected void setGeneratorsImpl(NameGenerator[] generators) {
		// Replaces the contents in place, so the list returned by getGenerators sees the change.
		generator.setAll(generators);
	}

	public static ObservableList<NameGenerator> getGenerators() {
		// Returns the live static list, not a copy.
		return generator;
	}
}
