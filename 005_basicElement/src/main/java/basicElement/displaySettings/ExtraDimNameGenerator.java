/*
 * Name element that appends one part for each extra index type whose key is present in the tags.
 * Parts follow the order in which IndexType.getExtraIndexes returns the types, and untagged types
 * add nothing.
 */
package basicElement.displaySettings;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.ExtraDimNameGeneratorView;

public class ExtraDimNameGenerator extends NameIndexGenerator {
	private static final long serialVersionUID = -306843517770625684L;

	public ExtraDimNameGenerator() {
		super();
	}

	public ExtraDimNameGenerator(int minDigitNumber) {
		super(minDigitNumber);
	}

	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tag) {
		StringBuilder res = new StringBuilder();
		for (IndexType type : IndexType.getExtraIndexes()) {
			String indexJsonKey = MMTags.getIndexJsonKey(type);
			if (tag.has(indexJsonKey)) {
				int index = imageIndex.get(type);
				res.append('_');
				String dimName = MMTags.getExtraDimensionName(tag, type);
				// Each part is an underscore, then the tagged dimension name, then the index as
				// formatted by the base class formatter. When the dimension name is null or empty,
				// the type itself stands in for it; for example, a dimension named Angle at index
				// 3 gives "_Angle" followed by 3 as formatted.
				if (dimName != null && dimName.length() != 0) {
					res.append(dimName);
				} else {
					res.append(type);
				}
				res.append(getFormatter().format(index));
			}
		}
		return res.toString();
	}

	@Override
	public ExtraDimNameGeneratorView createView() {
		return new ExtraDimNameGeneratorView(this);
	}
}
