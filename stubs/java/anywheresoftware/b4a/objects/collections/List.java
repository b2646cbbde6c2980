/* Stand-in for the B4A runtime: the List collection, an ArrayList underneath. */
package anywheresoftware.b4a.objects.collections;

import java.util.ArrayList;
import java.util.Collections;

public class List {
	private ArrayList<Object> list;

	public void Initialize() {
		list = new ArrayList<Object>();
	}

	public boolean IsInitialized() {
		return list != null;
	}

	public int getSize() {
		return list.size();
	}

	public Object Get(int index) {
		return list.get(index);
	}

	public void Add(Object item) {
		list.add(item);
	}

	public int IndexOf(Object item) {
		return list.indexOf(item);
	}

	@SuppressWarnings("unchecked")
	public void Sort(boolean ascending) {
		Collections.sort((java.util.List<Comparable<Object>>) (java.util.List<?>) list);
		if (!ascending)
			Collections.reverse(list);
	}
}
