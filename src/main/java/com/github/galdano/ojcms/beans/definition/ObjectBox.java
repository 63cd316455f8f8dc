package com.github.galdano.ojcms.beans.definition;

/**
 * A named box of stored objects of one class.
 */
public class ObjectBox<T extends AbstractStorableObject> {

	private final String name;
	private final Class<T> objectClass;

	/**
	 * Neither argument is checked; a null name or class is kept as given.
	 */
	public ObjectBox(String pName, Class<T> pObjectClass) {
		name = pName;
		objectClass = pObjectClass;
	}

	public String getName() {
		return name;
	}

	public Class<T> getObjectClass() {
		return objectClass;
	}
}
