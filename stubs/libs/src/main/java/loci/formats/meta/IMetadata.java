package loci.formats.meta;

/**
 * Stand-in for loci.formats.meta.IMetadata (Bio-Formats, not available here): the OME metadata
 * store and retrieve interface of the served ome-xml library, under the name its callers import.
 */
public interface IMetadata extends ome.xml.meta.IMetadata {
}
