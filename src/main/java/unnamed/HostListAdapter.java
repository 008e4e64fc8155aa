/*
 * Backs a list of scanned hosts and can show a filtered view of them. addAddress appends to the
 * full list and, while filtering is on, reapplies the last filter text at once. The Filter from
 * getFilter recomputes the view in the background and publishes it. getCount, getAddress and
 * getView read whichever list the filtering flag selects, so turning filtering on before any
 * filter run shows an empty list.
 */
package unnamed;

import com.google.common.collect.Lists;
import com.google.common.base.Strings;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

import org.b1.android.filemanager.R;

public class HostListAdapter extends BaseAdapter implements Filterable {

	private List<ScannedHost> addresses = Lists.newArrayList();
	/**
	 * Can be the very same object as addresses when the filter text is empty, because
	 * performFiltering then returns that list itself.
	 */
	private List<ScannedHost> filteredAddresses = Lists.newArrayList();
	private HostFilter addressFilter = new HostFilter();
	private boolean filtering = false;
	private LayoutInflater inflater;
	/**
	 * Set as a side effect of every performFiltering call, so addAddress reuses the last filter
	 * text.
	 */
	private String filterText = null;
	private Context context;

	@Override
	public Object getItem(int position) {

		return getAddress(position);
	}

	public HostListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return filtering ? filteredAddresses.size() : addresses.size();
	}

	public ScannedHost getAddress(int position) {
		return filtering ? filteredAddresses.get(position) : addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addAddress(ScannedHost host) {
		// Locked so that the filter's snapshot copy never sees the list in the middle of an add.
		synchronized (addresses) {
			addresses.add(host);
		}

		if (filtering) {
			// Runs performFiltering on the caller's thread, not through the Filter's background
			// path.
			filteredAddresses = addressFilter.filterAddresses(filterText);
		}
		notifyDataSetChanged();
	}

	public void setFiltering(boolean filtering) {
		this.filtering = filtering;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HostViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.scan_network_item, null);
			holder = new HostViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.domainView = (TextView) convertView.findViewById(R.id.domen);
			convertView.setTag(holder);
		} else {
			holder = (HostViewHolder) convertView.getTag();
		}

		holder.nameView.setText(filtering ? filteredAddresses.get(position).host : addresses.get(position).host);
		holder.domainView.setText(filtering ? filteredAddresses.get(position).domain : addresses.get(position).domain);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return addressFilter;
	}

	class HostFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence filter) {
			filterText = filter != null ? filter.toString() : null;

			FilterResults results = new FilterResults();
			if (addresses.size() == 0) {
				results.count = 0;
				results.values = Lists.newArrayList();
			} else if (Strings.isNullOrEmpty(filterText)) {
				results.count = addresses.size();
				results.values = addresses;
			} else {
				// We perform filtering operation
				int outCount=0;
				List<ScannedHost> nHosts = Lists.newArrayList();
				// Case-insensitive substring match on host or domain: the filter "Nas" keeps a
				// host named "my-nas", or one whose domain contains "nas".
				CharSequence fltr = filter.toString().toLowerCase();
				List<ScannedHost> snapshot;
				synchronized (addresses) {
					snapshot = Lists.newArrayList(addresses);
				}
				for (int i = 0; i < snapshot.size(); i++) {

					ScannedHost host = snapshot.get(i);
					if (host.host.toLowerCase().contains(fltr) || host.domain.toLowerCase().contains(fltr)) {
						nHosts.add(host);
						outCount ++;
					}
				}
				results.count = outCount;
				results.values = nHosts;
			}

			return results;

		}

		@Override
		protected void publishResults(CharSequence prefix, FilterResults results) {
			// Replaces the visible list and redraws; results from Filter.filter land here.
			filteredAddresses = (List<ScannedHost>) results.values;
			notifyDataSetChanged();
		}

		public List<ScannedHost> filterAddresses(CharSequence filter) {
			FilterResults results = performFiltering(filter);
			return (List<ScannedHost>) results.values;
		}

	}

	class HostViewHolder {
		TextView nameView;
		TextView domainView;
	}
}
