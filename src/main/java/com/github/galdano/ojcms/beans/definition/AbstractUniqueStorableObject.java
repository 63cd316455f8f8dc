package com.github.galdano.ojcms.beans.definition;

import com.github.galdano.ojcms.beans.definition.fields.IDField;

/**
 * A storable object with an ID, which the database gives it when it is first stored.
 */
public abstract class AbstractUniqueStorableObject extends AbstractStorableObject {

	/**
	 * The codec stores this field as _id because of the IDField marker, not because of the key.
	 */
	public static final AbstractFieldDescription<String> ID = new IDFieldDescription();

	public String getID() {
		return getValue(ID);
	}

	public void setID(String pID) {
		setValue(ID, pID);
	}

	/**
	 * Private, so ID stays the only instance.
	 */
	private static class IDFieldDescription extends AbstractFieldDescription<String> implements IDField {
		private IDFieldDescription() {
			super("id", String.class);
		}
	}
}
