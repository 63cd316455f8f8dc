/*
 * Runs one shared suite against any IDatabaseClient: a subclass's @BeforeClass stores the client
 * in the static field, and each test starts from an empty "items" box holding Item objects with a
 * name and an amount. Most tests insert a(1), b(2) and b(3) through _insertABB, so two items share
 * a name and every amount differs, which lets queries be checked by count and by amount. The
 * assertions pin down rules the interface leaves unstated: insert sets IDs on the passed objects,
 * findOne yields null when nothing matches, and update without upsert changes nothing when there
 * is no match.
 */
package com.github.galdano.ojcms.server.database.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.github.galdano.ojcms.beans.definition.AbstractFieldDescription;
import com.github.galdano.ojcms.beans.definition.AbstractUniqueStorableObject;
import com.github.galdano.ojcms.beans.definition.ObjectBox;
import com.github.galdano.ojcms.beans.definition.SearchCondition;
import com.github.galdano.ojcms.beans.definition.database.IDatabaseClient;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of a database client; a subclass per client connects it to its server.
 */
public abstract class AbstractDatabaseClientTest {

	protected static IDatabaseClient client;
	private final ObjectBox<Item> box = new ObjectBox<>("items", Item.class);

	public static class Item extends AbstractUniqueStorableObject {
		/**
		 * These are anonymous subclasses because AbstractFieldDescription is abstract;
		 * getFieldDescriptions finds both of them along with the inherited ID.
		 */
		public static final AbstractFieldDescription<String> NAME =
				new AbstractFieldDescription<String>("name", String.class) {};
		public static final AbstractFieldDescription<Integer> AMOUNT =
				new AbstractFieldDescription<Integer>("amount", Integer.class) {};
	}

	private static Item _item(String pName, int pAmount) {
		Item item = new Item();
		item.setValue(Item.NAME, pName);
		item.setValue(Item.AMOUNT, pAmount);
		return item;
	}

	private List<Item> _insertABB() {
		// List.of makes the list immutable, but it holds the same objects handed to insert, so the
		// IDs the client sets are visible to the caller.
		List<Item> items = List.of(_item("a", 1), _item("b", 2), _item("b", 3));
		client.insert(box, items);
		return items;
	}

	private static SearchCondition _is(AbstractFieldDescription<?> pDescription, Object pValue) {
		return new SearchCondition(pDescription, pValue);
	}

	@Before
	public void emptyBox() {
		// Passing no conditions removes everything, and the size check fails the test up front if
		// the cleanup did not work.
		client.remove(box);
		assertEquals(0, client.size(box));
	}

	@Test
	public void insertOneStoresItAndGivesTheStoredID() {
		Item item = _item("a", 1);
		client.insert(box, item);
		assertNotNull(item.getID());
		Item found = client.findOne(box, _is(Item.ID, item.getID()));
		assertEquals(item.getID(), found.getID());
		assertEquals("a", found.getValue(Item.NAME));
		assertEquals(Integer.valueOf(1), found.getValue(Item.AMOUNT));
	}

	@Test
	public void insertManyStoresAllWithDistinctIDs() {
		List<Item> items = _insertABB();
		Set<String> ids = new HashSet<>();
		items.forEach(pItem -> ids.add(pItem.getID()));
		// Three distinct IDs show that each object got its own, and the set comparison checks that
		// the stored IDs are exactly those.
		assertEquals(3, ids.size());
		assertEquals(ids, new HashSet<>(client.getSingleFieldValues(box, Item.ID)));
	}

	@Test
	public void findOneByFieldOrIDMatchesOnlyThatObject() {
		List<Item> items = _insertABB();
		assertEquals(Integer.valueOf(1), client.findOne(box, _is(Item.NAME, "a")).getValue(Item.AMOUNT));
		Item third = client.findOne(box, _is(Item.ID, items.get(2).getID()));
		assertEquals(Integer.valueOf(3), third.getValue(Item.AMOUNT));
		assertEquals(1, client.find(box, _is(Item.ID, items.get(2).getID())).size());
		assertNull(client.findOne(box, _is(Item.NAME, "none")));
	}

	@Test
	public void findReturnsAllMatchesOfAllConditions() {
		_insertABB();
		assertEquals(2, client.find(box, _is(Item.NAME, "b")).size());
		List<Item> found = client.find(box, _is(Item.NAME, "b"), _is(Item.AMOUNT, 3));
		assertEquals(1, found.size());
		assertEquals(Integer.valueOf(3), found.get(0).getValue(Item.AMOUNT));
		assertTrue(client.find(box, _is(Item.NAME, "none")).isEmpty());
	}

	@Test
	public void updateReplacesTheMatchOnly() {
		client.update(box, _item("a", 0), false, _is(Item.NAME, "a"));
		// Without upsert, an update on an empty box must not create anything.
		assertEquals(0, client.size(box));
		_insertABB();
		Item item = client.findOne(box, _is(Item.NAME, "a"));
		item.setValue(Item.AMOUNT, 5);
		client.update(box, item, false, _is(Item.ID, item.getID()));
		assertEquals(Integer.valueOf(5), client.findOne(box, _is(Item.ID, item.getID())).getValue(Item.AMOUNT));
		assertEquals(1, client.count(box, _is(Item.AMOUNT, 5)));
		client.update(box, item, false, _is(Item.NAME, "none"));
		assertEquals(3, client.size(box));
		// an object without ID is matched by its other fields and the match keeps its ID
		client.update(box, _item("a", 6), false, _is(Item.NAME, "a"));
		assertEquals(Integer.valueOf(6), client.findOne(box, _is(Item.ID, item.getID())).getValue(Item.AMOUNT));
	}

	@Test
	public void updateWithUpsertAndNullIDCreatesANewObject() {
		Item item = _item("n", 7);
		// A null ID condition matches no stored object, so the upsert inserts and must write the
		// new ID back onto item.
		client.update(box, item, true, _is(Item.ID, null));
		assertNotNull(item.getID());
		assertEquals("n", client.findOne(box, _is(Item.ID, item.getID())).getValue(Item.NAME));
		assertEquals(1, client.size(box));
		// upserted by another field, an object without ID gets the new object's ID
		client.remove(box);
		Item older = _item("o", 0);
		older.setID("000000000000000000000000");
		client.insert(box, older);
		Item upserted = _item("u", 1);
		// older is already in the box, so the ID asserted below has to come from the upsert and
		// not from older.
		client.update(box, upserted, true, _is(Item.NAME, "u"));
		assertEquals(upserted.getID(), client.findOne(box, _is(Item.NAME, "u")).getID());
	}

	@Test
	public void removeTakesTheObjectOrTheMatchesOrAll() {
		List<Item> items = _insertABB();
		client.remove(box, items.get(1));
		assertNull(client.findOne(box, _is(Item.ID, items.get(1).getID())));
		// an object without ID matches by its other fields
		client.remove(box, _item("a", 1));
		assertEquals(1, client.size(box));
		client.insert(box, _item("c", 4));
		client.remove(box, _is(Item.NAME, "c"));
		// After b(2), a(1) and c are removed, only b(3) is left, so this is the single name that
		// remains.
		assertEquals(List.of("b"), client.getSingleFieldValues(box, Item.NAME));
		client.remove(box);
		assertEquals(0, client.size(box));
	}

	@Test
	public void countAndSizeCountTheMatches() {
		_insertABB();
		assertEquals(2, client.count(box, _is(Item.NAME, "b")));
		assertEquals(0, client.count(box, _is(Item.NAME, "none")));
		assertEquals(3, client.count(box));
		assertEquals(3, client.size(box));
	}

	@Test
	public void getBoxAsListAndSingleFieldValuesReadTheWholeBox() {
		_insertABB();
		Set<Integer> amounts = new HashSet<>();
		client.getBoxAsList(box).forEach(pItem -> amounts.add(pItem.getValue(Item.AMOUNT)));
		assertEquals(Set.of(1, 2, 3), amounts);
		List<String> names = client.getSingleFieldValues(box, Item.NAME);
		// The list is sorted first because the order in which a client returns values is not part
		// of the expected behavior.
		names.sort(null);
		assertEquals(List.of("a", "b", "b"), names);
	}
}
