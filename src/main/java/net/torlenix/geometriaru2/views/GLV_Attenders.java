/*
 * Lists event attenders in two sections: first one page of friends, then pages of the remaining
 * attenders. Both loads read from the ObtainDataUser pair given to setDataObtainers, using m_limit
 * and the shared m_offset. mLoader holds the task that the next scroll-down will execute, and it
 * starts as a friends task. Once the friends load finishes, it is replaced by an attenders task
 * and the offset is reset to 0, so later scroll-downs page only through the other attenders.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListAdapter;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.obtainers.ObtainDataUser;
import com.redmadrobot.geometria.widget.GeomListView;
import com.redmadrobot.geometria.widget.SectionAdapter;

import net.torlenix.geometriaru2.LoadAnythingTask;
import net.torlenix.geometriaru2.R;

import org.springframework.social.connect.Connection;

public class GLV_Attenders extends GeomListView {
	ObtainDataUser mDataObtainerFriends = null;
	ObtainDataUser mDataObtainerAttenders = null;
	LoadAnythingTask<User> mLoader = new LoadFriendAttendersTask(getContext());

	public GLV_Attenders(Context context) {
		super(context);
	}

	public GLV_Attenders(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrolledDown() {
		super.onScrolledDown();
		mLoader.execute(mConnection);
	}

	@Override
	public void OnActivated(Connection<Geometria> Conn) {
		super.OnActivated(Conn);
		ListAdapter adapter = getTrueAdapter();
		// Only an empty list restarts from the friends step; a filled list is left as it is.
		if ((adapter == null) || (adapter.getCount() == 0)) {
			m_offset = 0;
			mLoader = new LoadFriendAttendersTask(getContext());
			mLoader.execute(Conn);
		}
	}

	@Override
	public void onItemClicked(int position) {
		super.onItemClicked(position);
	}

	class LoadAttendersTask extends LoadAnythingTask<User> {
		public LoadAttendersTask(Context mContext) {
			super(mContext);
		}

		@Override
		public User onGetData(Connection<Geometria> Conn) {
			// Without an obtainer the result is null. The catch below then logs the failure, and
			// the load still finishes.
			return (mDataObtainerAttenders == null) ? null
							: mDataObtainerAttenders.getData(Conn, m_limit, m_offset);
		}

		@Override
		protected void onPostExecute(User result) {
			Log.d("", "Post execute for LoadAttendersTask, result=" + result);
			mLoader = new LoadAttendersTask(getContext());
			try {
				User.UserItem[] items = result.getData().getItems();
				Log.d("", String.valueOf(items.length) + " items loaded");
				// Each non-empty page adds its rows under the second section title and advances
				// m_offset by their count, e.g. 20 rows move it from 0 to 20. An empty page ends
				// paging.
				if (items.length > 0) {
					appendSectionItems("Остальные", items);
					m_offset += items.length;
				} else { // end of scroll
					lockLoadEvent();
				}
			} catch (Exception e) {
				Log.d("", e.getMessage()+"");
			}
			loadingComplete();
			super.onPostExecute(result);
		}
	}

	class LoadFriendAttendersTask extends LoadAnythingTask<User> {
		public LoadFriendAttendersTask(Context mContext) {
			super(mContext);
		}

		@Override
		protected void onPreExecute() {
				// A new SectionAdapter replaces whatever the list held, so every friends load
				// starts from an empty list.
				SectionAdapter adapter = new SectionAdapter(getContext(),
						R.layout.user_cell, R.layout.sectionlist_section);
				adapter.setHideSingleSection(true);
				mList.setAdapter(adapter);
			loadingStarted();
			super.onPreExecute();
		}

		@Override
		public User onGetData(Connection<Geometria> Conn) {
			return (mDataObtainerFriends == null) ? null
					: mDataObtainerFriends.getData(Conn, m_limit, m_offset);
		}

		@Override
		protected void onPostExecute(User result) {
			// The flag stays true only when an exception other than NullPointerException occurs.
			// In that case no attenders load follows, and the loading state is closed here.
			boolean stopLoading = true;
			Log.d("", "Post execute for LoadFriendAttendersTask, result=" + result);
			mLoader = new LoadFriendAttendersTask(getContext());
            
			try {
				User.UserItem[] items = result.getData().getItems();
				Log.d("", String.valueOf(items.length) + " items loaded");
				if (items.length > 0) {
					appendSectionItems("Друзья", items);
					m_offset += items.length;
				}
                loadOthers();
                stopLoading = false;
			} catch ( NullPointerException e) {
                loadOthers();
                stopLoading = false;
            } catch (Exception e) {
				Log.d("", e.getMessage()+"");
            }
            if (stopLoading) loadingComplete();
			super.onPostExecute(result);

        }
		
		// friends are done; load the remaining attenders from the start
		void loadOthers() {
            m_offset = 0;
            mLoader = new LoadAttendersTask(getContext());
            mLoader.execute(mConnection);
		}
	}

	public void setDataObtainers(ObtainDataUser friends, ObtainDataUser attenders) {
		mDataObtainerAttenders = attenders;
		mDataObtainerFriends = friends;
	}
}
