/* Stand-in for the B4A runtime: a list view of two-line items with a bitmap, each with its value. */
package anywheresoftware.b4a.objects;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewWrapper extends ViewWrapper<ListView> {
	private static class Item {
		CharSequence line1, line2;
		Bitmap bitmap;
		Object value;
	}

	private static class Adapter extends BaseAdapter {
		final ArrayList<Item> items = new ArrayList<Item>();

		public int getCount() {
			return items.size();
		}

		/** the item's value, which the itemclick event hands on */
		public Object getItem(int position) {
			return items.get(position).value;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Item it = items.get(position);
			LinearLayout row = new LinearLayout(parent.getContext());
			ImageView image = new ImageView(parent.getContext());
			image.setImageBitmap(it.bitmap);
			// The image is fixed at 64 by 64 pixels and the first line at 18 sp, while B4A's
			// TwoLinesAndBitmap layout lets these sizes be set.
			row.addView(image, 64, 64);
			LinearLayout lines = new LinearLayout(parent.getContext());
			lines.setOrientation(LinearLayout.VERTICAL);
			TextView t1 = new TextView(parent.getContext());
			t1.setText(it.line1);
			t1.setTextSize(18);
			TextView t2 = new TextView(parent.getContext());
			t2.setText(it.line2);
			lines.addView(t1);
			lines.addView(t2);
			row.addView(lines);
			return row;
		}
	}

	public void AddTwoLinesAndBitmap2(CharSequence line1, CharSequence line2, Bitmap bitmap, Object value) {
		if (!(view.getAdapter() instanceof Adapter))
			view.setAdapter(new Adapter());
		Item it = new Item();
		it.line1 = line1;
		it.line2 = line2;
		it.bitmap = bitmap;
		it.value = value;
		Adapter a = (Adapter) view.getAdapter();
		a.items.add(it);
		a.notifyDataSetChanged();
	}
}
