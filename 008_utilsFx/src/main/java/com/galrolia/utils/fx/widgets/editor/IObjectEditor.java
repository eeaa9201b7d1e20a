package com.galrolia.utils.fx.widgets.editor;

/**
 * Marks a view that edits an object of type T.
 */
public interface IObjectEditor<T> {
}
