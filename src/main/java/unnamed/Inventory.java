/*
 * Holds product and purchase maps and lists the product ids of stored purchases whose item type
 * matches.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {
	Map skuMap;
	public Map purchaseMap;

	Inventory() {
		skuMap = new HashMap();
		purchaseMap = new HashMap();
	}

	final List getProductIdsByType(String itemType) {
		List result = new ArrayList();
		for (Object next : purchaseMap.values()) {
			// Every value in purchaseMap must be a Purchase, or this cast throws
			// ClassCastException.
			var p = (Purchase) next;
			if (p.itemType.equals(itemType))
				result.add(p.productId);
		}
		return result;
	}
}
