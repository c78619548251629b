/*
 * Lets the user pick a person to tag on a picture, or remove an existing tag, and returns the
 * choice to the caller as a result Intent. Friends load first, and LoadFriendsTask then starts
 * LoadMarksTask, so the two loads run one after the other. Once the marks are in, the current user
 * is put at the front of the friends list unless already tagged. search() rebuilds the two adapter
 * sections from mFriends and mMarks after every load and every change to the query.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.Mark;
import com.redmadrobot.geometria.api.User;
import com.redmadrobot.geometria.api.interfaces.ISimpleCell;
import com.redmadrobot.geometria.widget.MarksSectionAdapter;
import com.redmadrobot.geometria.widget.SectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.springframework.social.connect.Connection;

public class MarkedPeopleActivity extends BaseActivity {

    private static final int THRESHOLD = 3;

    /**
     * Values of the "mode" extra in the result Intent: MARK_REMOVE comes with a mark id, MARK_USER
     * with a user id, and MARK_SELF with no id.
     */
    public final static int MARK_REMOVE = 0;
    public final static int MARK_SELF = 1;
    public final static int MARK_USER = 2;

    private static final String tag = null;

    int				mPictureId = 0;
    ListView		mList = null;

    TextView		mSearchString;

    String			mSearch = "";

    /**
     * Both arrays stay null until their task finishes, and search() skips a null array. mFriends
     * may later be replaced by a copy with the current user at index 0.
     */
    User.UserItem	[] mFriends = null;
    Mark.MarkItem	[] mMarks   = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.marked_people);
        initBaseActivity();
        mList = (ListView)findViewById(R.id.listView);
        // Picture id passed by the caller; getExtras() must not be null here. LoadMarksTask uses
        // it to fetch the marks.
        mPictureId = getIntent().getExtras().getInt("id", 0);
        
        // The dialog stays up through both chained loads and is hidden only in
        // LoadMarksTask.onPostExecute.
        waitDlgShow();

        int currentUserId = getCurrentUser().getId();
        // The cell's remove button takes the same route as a row tap, but with btn=true.
        SectionAdapter adapter = new MarksSectionAdapter(this, R.layout.user_cell, R.layout.sectionlist_section, currentUserId) {
        	@Override
        	public void onRemoveButtonClicked(int pos) {
        		onItemClicked(pos, true);
        		Log.d(tag, "Remove button clicked in marks list");
        	}
        };
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        		Log.d(tag, "Item clicked in marks list");
        		onItemClicked(position, false);
        	}
        });

        mSearchString = (TextView)findViewById(R.id.searchString);
        mSearchString.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The query is lowercased so that search() matches names without regard to case.
				mSearch = s.toString().toLowerCase();
				search();
			}
        });

        new LoadFriendsTask(this, currentUserId).execute(getConnection());
    }

	/**
	 * Turns a tap into a result. A button press on a MarkItem gives MARK_REMOVE. A row tap on a
	 * UserItem whose id equals the current user's gives MARK_SELF. A tap on any other UserItem
	 * gives MARK_USER. Tapping a MarkItem row sets no result, and the activity stays open.
	 */
	void onItemClicked(int pos, boolean btn) {
		SectionAdapter adapter = (SectionAdapter)mList.getAdapter();
		ISimpleCell item = adapter.getItem(pos);
		adapter.whichSection(pos);

		boolean fin = false;

		Intent result = new Intent();

		if (btn) {
			if (item instanceof Mark.MarkItem) {
				result.putExtra("mode", MARK_REMOVE);
				result.putExtra("id", ((Mark.MarkItem) item).getIdStr());
				fin = true;
				Log.d(tag, "this is already marked user");
			}
		}
		else if (item.getId() == getCurrentUser().getId() && !btn) {
			if (item instanceof User.UserItem) {
				result.putExtra("mode", MARK_SELF);
				fin = true;
				Log.d(tag, "this is 'Me' button");
			}
		}
		else {
			if (!btn && item instanceof User.UserItem) {
				result.putExtra("mode", MARK_USER);
				result.putExtra("id", String.valueOf(item.getId()));
				fin = true;
				Log.d(tag, "this is one of the friends");
			}
		}

		// finish() runs only when one of the branches above matched.
		if (fin) {
			setResult(RESULT_OK, result);
			finish();
		}
	}

    void search() {
    	SectionAdapter adapter = (SectionAdapter)mList.getAdapter();
    	// Every call clears the adapter and rebuilds it from the full arrays, so filtering never
    	// works on stale results.
    	adapter.clear();
    	adapter.notifyDataSetChanged();

    	Log.d(tag, "adapter size = " + adapter.getCount());
    	if (mFriends != null)
        Log.d(tag, "mFriends size = " + mFriends.length);

    	// Queries shorter than two characters show everything. "a" lists all entries, while "an"
    	// keeps only names containing "an".
    	if (mSearch.length() >= 2) {
    		List<User.UserItem> friends = new ArrayList<User.UserItem>();
    		List<Mark.MarkItem> marks = new ArrayList<Mark.MarkItem>();

    		if (mFriends != null)
    		for (int i = 0; i < mFriends.length; i++) {
    			// Friends match on a substring of the first or last name. Marks match on a
    			// substring of the title or subtitle.
    			String fname = mFriends[i].getFirstName().toLowerCase();
    			String lname = mFriends[i].getLastName().toLowerCase();
    			if (fname.contains(mSearch) || lname.contains(mSearch))
    			friends.add(mFriends[i]);
    		}

    		if (mMarks != null)
    		for (int i = 0; i < mMarks.length; i++) {
				String fname = mMarks[i].getTitle().toLowerCase();
				String lname = mMarks[i].getSubtitle().toLowerCase();
    			if (fname.contains(mSearch) || lname.contains(mSearch))
    				marks.add(mMarks[i]);
    		}
    		
    		// The filtered lists are copied into arrays because appendItems is given arrays here.
    		User.UserItem [] afriends = new User.UserItem[friends.size()];
    		Mark.MarkItem [] amarks = new Mark.MarkItem[marks.size()];
    		
    		int n = 0;
    		for (User.UserItem u : friends)
    			afriends[n++] = u;

    		n = 0;
    		for (Mark.MarkItem m : marks)
    			amarks[n++] = m;

    		// The friends section always comes before the marks section, and an empty array is
    		// still appended under its title.
    		adapter.appendItems(afriends, "Отметить");
    		adapter.appendItems(amarks, "На фото");
    	}
    	else {
	    	if (mFriends != null) adapter.appendItems(mFriends, "Отметить");
	    	if (mMarks != null) adapter.appendItems(mMarks, "На фото");
    	}
    }

    class LoadFriendsTask extends LoadAnythingTask<User> {
		int mUserId = 0;

	    public LoadFriendsTask(Context context, int userId) {
			super(context);
			mUserId = userId;
		}

		@Override
		public User onGetData(Connection<Geometria> conn) {
			return conn.getApi().usersOperations().getUserFriends(mUserId);
		}

	    @Override
	    protected void onPostExecute(User result) {
	    	try {
	    		mFriends = result.getData().getItems();
	    	}
	    	catch (Exception e) {}

	    	search();

	    	new LoadMarksTask(MarkedPeopleActivity.this).execute(getConnection());
	        super.onPostExecute(result);
	    }
	}
    
    class LoadMarksTask extends LoadAnythingTask<Mark> {
	    public LoadMarksTask(Context context) {
			super(context);
		}

		@Override
		public Mark onGetData(Connection<Geometria> conn) {
			return conn.getApi().marksOperations().getMarks(mPictureId);
		}

	    @Override
	    protected void onPostExecute(Mark result) {
			int currentUserId = getCurrentUser().getId();
	    	Log.d(tag, "current user id = " + currentUserId);

	    	Mark.MarkItem [] marks = null;
			// showMe stays true if the marks fail to load, so the current user is still offered.
			boolean showMe = true;

	    	try {
	    		marks = result.getData().getItems();
	    		// The current user counts as already tagged when a mark's id equals the user's id.
	    		for (Mark.MarkItem mark : marks) {
	    			Log.d(tag, "mark item, id = " + mark.getId());
	    			if (mark.getId() == currentUserId) {
	    				showMe = false;
	    				break;
	    			}
	    		}
	    	}
	    	catch (Exception e) {}
	    	
	    	// After this step mMarks is never null: a failed load leaves it as an empty array.
	    	if (marks != null)
	    		mMarks = new Mark.MarkItem[marks.length];
	    	else
	    		mMarks = new Mark.MarkItem[0];
	    	for (int i = 0; i < mMarks.length; i++)
	    		mMarks[i] = marks[i];

	        // Prepends the current user. With 5 friends, len is 6: friends[0] is the user and
	        // friends[1..5] take mFriends[0..4].
	        if (showMe) {
	        	int len = 1;
	        	if (mFriends != null) len += mFriends.length;
	        	User.UserItem [] friends = new User.UserItem[len];
	        	friends[0] = getCurrentUser();
	        	for (int i = 1; i < friends.length; i++)
	        		friends[i] = mFriends[i-1];
	        	mFriends = friends;
		    	Log.d(tag, "new mFriends.length = " + mFriends.length);
	        }
	        else {
	        	Log.d(tag, "showMe = false, not showing current user");
	        }

	        search();
	        
	    	// The wait dialog shown in onCreate is hidden only here, after both loads.
	    	waitDlgHide();
	        super.onPostExecute(result);
	    }
	}

}
