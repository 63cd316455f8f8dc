package com.github.galdano.ojcms.beans.definition;

/**
 * Matches the objects whose value of the field is equal to the given value.
 */
public class SearchCondition {

	private final AbstractFieldDescription<?> fieldDescription;
	private final Object value;

	/**
	 * The value is not checked against the field's type. A null value is kept; the tests use it
	 * with ID for an upsert.
	 */
	public SearchCondition(AbstractFieldDescription<?> pFieldDescription, Object pValue) {
		fieldDescription = pFieldDescription;
		value = pValue;
	}

	public AbstractFieldDescription<?> getFieldDescription() {
		return fieldDescription;
	}

	public String getKey() {
		return fieldDescription.getKey();
	}

	public Object getValue() {
		return value;
	}
}
