package com.github.galdano.ojcms.beans.definition;

/**
 * Describes one field of a storable object: its key (document key or column name) and its value
 * type. Storable objects declare their fields as static constants of a subclass.
 */
public abstract class AbstractFieldDescription<FT> {

	private final String key;
	private final Class<FT> type;

	/**
	 * equals is inherited from Object, so two descriptions with the same key and type are still
	 * different map keys.
	 */
	public AbstractFieldDescription(String pKey, Class<FT> pType) {
		key = pKey;
		type = pType;
	}

	public String getKey() {
		return key;
	}

	public Class<FT> getType() {
		return type;
	}
}
