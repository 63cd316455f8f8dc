package com.github.galdano.ojcms.beans.definition.fields;

/**
 * Marks the field description of an object's ID.
 */
public interface IDField {
}
