/*
 * Runs paged searches and opens the details screen for a clicked result. Activation only stores
 * the connection; nothing loads until onStartSearch. That method resets the offset, restores the
 * footer wait view, installs an empty search-cell adapter, keeps the query and runs a SearchFor
 * task. SearchFor asks the obtainer set by setObtainer for m_limit results from m_offset, appends
 * them and advances the offset. Each scroll to the bottom runs another SearchFor on the same
 * adapter.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;

import com.redmadrobot.geometria.api.Announcements;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Reports;
import com.redmadrobot.geometria.api.interfaces.IAnnouncementCell;
import com.redmadrobot.geometria.api.interfaces.IDataObject;
import com.redmadrobot.geometria.api.interfaces.ISimpleCell;
import com.redmadrobot.geometria.obtainers.ObtainData;
import com.redmadrobot.geometria.widget.AnnounceLikeAdapter;
import com.redmadrobot.geometria.widget.GeomListView;

import java.util.ArrayList;

import net.torlenix.geometriaru2.AnnouncementDetailsActivity;
import net.torlenix.geometriaru2.AnnouncementRequest;
import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.LoadAnythingTask;
import net.torlenix.geometriaru2.R;
import net.torlenix.geometriaru2.ReportDetailsActivity;

import org.springframework.social.connect.Connection;

public class GLV_Search extends GeomListView {

	private static final String tag = "GLV_Search";

	ObtainData mObtainer = null;
	String mSearch = null;

	public GLV_Search(Context context) {
		super(context);
	}

	public GLV_Search(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setObtainer(ObtainData obtainer) {
		mObtainer = obtainer;
	}

	@Override
	public void onScrolledDown() {
		super.onScrolledDown();
		new SearchFor(getContext()).execute(mConnection);
	}

	@Override
	public void onItemClicked(int position) {

		AnnounceLikeAdapter adapter = (AnnounceLikeAdapter) getTrueAdapter();
		IAnnouncementCell item = adapter.getItem(position).getItem();
		Class<? extends IAnnouncementCell> c = item.getClass();

		ArrayList<Integer> ids = new ArrayList<Integer>();
		ArrayList<String> titles = new ArrayList<String>();
		// Only rows of view type ITEM give ids and titles to the details screen. Other rows are left
		// out.
		for (int i = 0; i < adapter.getCount(); i++) {
			IAnnouncementCell it = (adapter.getItem(i).getItem());
			if (adapter.getItemViewType(i) == AnnounceLikeAdapter.ITEM) {
				ids.add(it.getId());
				titles.add(it.getTitle());
			}
		}
		Intent i = null;

		// The clicked row's concrete class picks the details screen, and only an exact
		// AnnouncementItem or ReportItem class matches. Any other class, including a subclass,
		// logs and returns without starting anything.
		if (c.equals(Announcements.AnnouncementItem.class))
			i = new Intent(getContext(), AnnouncementDetailsActivity.class);
		else if (c.equals(Reports.ReportItem.class))
			i = new Intent(getContext(), ReportDetailsActivity.class);
		else {
			Log.d(tag, "no class matches item clicked");
			return;
		}

		// The index is the clicked row's adapter position, while ids and titles hold only ITEM
		// rows, in adapter order.
		i.putExtra("announcementIndex", position);
		i.putIntegerArrayListExtra("ids", ids);
		i.putStringArrayListExtra("titles", titles);
		int city = ((BaseActivity) getContext()).getCity();
		// The request carries the current city from the activity and the query from the last
		// onStartSearch, with both other fields null.
		AnnouncementRequest r = new AnnouncementRequest(city, mSearch, null,
				null);
		i.putExtra("data", r);

		getContext().startActivity(i);
	}

	@Override
	public void OnActivated(Connection<Geometria> Conn) {
		// There is no call to the base handler and no load here; results appear only after
		// onStartSearch.
		mConnection = Conn;
	}

	public void onStartSearch(String query) {

		mDataLoading = true;
		m_offset = 0;
		// The wait view is added only when no footer exists, so repeated searches never stack
		// footers.
		if (mList.getFooterViewsCount() == 0)
			mList.addFooterView(mWaitView);
		mList.setAdapter(new AnnounceLikeAdapter(getContext(), false,
				R.layout.search_cell));
		mSearch = query;
		new SearchFor(getContext()).execute(mConnection);
	}

	class SearchFor extends LoadAnythingTask<IDataObject> {

		public SearchFor(Context mContext) {
			super(mContext);
		}

		@Override
		public IDataObject onGetData(Connection<Geometria> Conn) {
			// Without an obtainer the result is null. onPostExecute then fails on it, logs the
			// exception and still ends loading.
			return (IDataObject) ((mObtainer == null) ? null : (mObtainer
					.getData(Conn, m_limit, m_offset)));
		}

		@Override
		protected void onPostExecute(IDataObject result) {
			try {
				ISimpleCell[] items = result.getData().getItems();
				Log.d(tag, "found " + items.length + " items");

				// Only a non-empty page is appended and moves m_offset, e.g. from 0 to 20 after 20
				// results. An empty page changes nothing.
				if (items.length > 0) {
					AnnounceLikeAdapter adapter = (AnnounceLikeAdapter) getTrueAdapter();
					if (adapter == null) {
						adapter = new AnnounceLikeAdapter(getContext(), false,
								R.layout.search_cell);
						mList.setAdapter(adapter);
					}
					adapter.appendItems((IAnnouncementCell[]) items);

					m_offset += items.length;
				}
			} catch (Exception e) {
				Log.d(tag, "exception: ", e);
			}

			loadingComplete();
			super.onPostExecute(result);
		}

	}

	public String getSearch() {
		return mSearch;
	}
}
