package com.github.galdano.ojcms.beans.definition;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object that can be stored in an {@link ObjectBox}: one value per field description that its
 * class and superclasses declare as static fields. Needs a no-arg constructor.
 */
public abstract class AbstractStorableObject {

	/**
	 * Keyed by description identity; a field that was never set reads as null.
	 */
	private final Map<AbstractFieldDescription<?>, Object> values = new HashMap<>();

	public <FT> FT getValue(AbstractFieldDescription<FT> pDescription) {
		return pDescription.getType().cast(values.get(pDescription));
	}

	public void setValue(AbstractFieldDescription<?> pDescription, Object pValue) {
		// The cast makes a value of the wrong type fail here with ClassCastException; null passes.
		values.put(pDescription, pDescription.getType().cast(pValue));
	}

	public List<AbstractFieldDescription<?>> getFieldDescriptions() {
		List<AbstractFieldDescription<?>> descriptions = new ArrayList<>();
		// Walks from the runtime class up to, but not including, this class, so subclass fields
		// come first. Instance fields are skipped, and a static field holding null adds null.
		for (Class<?> type = getClass(); type != AbstractStorableObject.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())
						&& AbstractFieldDescription.class.isAssignableFrom(field.getType()))
				{
					try {
						field.setAccessible(true);
						descriptions.add((AbstractFieldDescription<?>) field.get(null));
					} catch (IllegalAccessException pE) {
						throw new RuntimeException(pE);
					}
				}
			}
		}
		return descriptions;
	}
}
