/*
 * A list view showing the comments of one announcement together with a comment form. Activation
 * reveals the form and, when the list is empty, loads all comments in one background request
 * through the obtainer shared by BaseActivity; submitting text posts it through the same obtainer,
 * with a wait footer shown until the new comment is appended. Both tasks share m_offset and the
 * adapter with the base list view, and reaching the bottom only locks further load events.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;

import com.redmadrobot.geometria.api.Comments;
import com.redmadrobot.geometria.api.Comments.CommentItem;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.obtainers.ObtainDataComments;
import com.redmadrobot.geometria.widget.CommentsArrayAdapter;
import com.redmadrobot.geometria.widget.GeomListView;

import net.torlenix.geometriaru2.BaseActivity;
import net.torlenix.geometriaru2.LoadAnythingTask;

import org.springframework.social.connect.Connection;

public class GLV_AnnounceComments extends GeomListView {

	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	public GLV_AnnounceComments(Context context) {
		super(context);
	}
		
	public GLV_AnnounceComments(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * Handling scroll event. Load new items.
	 */
	@Override
	public void onScrolledDown() {
		super.onScrolledDown();
		// All comments come in the first load, so the bottom of the list asks for no more.
		lockLoadEvent();
	}
	
	@Override
	public void OnActivated(final Connection<Geometria> connection) {
		super.OnActivated(connection);
		
		mCommentForm.setVisibility(View.VISIBLE);
		mCommentText.clearFocus();
		
		//loading comments if adapter is empty
		ListAdapter a = getTrueAdapter();
		// An empty or missing adapter means nothing was loaded yet, so the offset restarts at 0
		// and LoadCommentsTask creates a fresh adapter; a list that already has items is left as
		// it is on reactivation.
		if (a == null || a.getCount() == 0) {
			m_offset = 0;
			Log.d(tag(), "onActivated for AnnounceComment");
			new LoadCommentsTask(getContext()).execute(connection);
		}
	}
	
	@Override
	public void onSubmitComment(String text) {
		super.onSubmitComment(text);
		
		//adding wait item
		mList.addFooterView(mWaitView);
		
		//posting comment
		new PostCommentTask(getContext(), text).execute(mConnection);
		mCommentText.clearFocus();
		// Hides the soft keyboard opened for the comment field, using that field's window token.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mCommentText.getWindowToken(), 0);
	}
	
	/**
	 * AsyncTask for loading comments
	 *
	 */
	class LoadCommentsTask extends LoadAnythingTask<Comments> {

		public LoadCommentsTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(Comments result) {
			super.onPostExecute(result);
			
			//Escape null pointers
			CommentItem[] items = null;
			if (result != null && result.getData() != null) 
				items= result.getData().getItems();
			
			if (items != null) {			
				CommentsArrayAdapter a;
				// An m_offset of 0 marks the first load, which sets a new adapter on the list;
				// later loads reuse the adapter already there.
				if (m_offset == 0) {
					//Initialising adapter
					a = new CommentsArrayAdapter(getContext());
					mList.setAdapter(a);
				} else {
					//Appending items
					a = (CommentsArrayAdapter) getTrueAdapter();
				}
				
				// Change notifications stay off while adding, so the list redraws once at
				// notifyDataSetChanged rather than after every item.
				a.setNotifyOnChange(false);
				for (int i = 0; i < items.length; i++)
					a.add(items[i]);
				
				m_offset += items.length;
				Log.d(tag(), "Appending "+items.length+" items to adapter");
				a.notifyDataSetChanged();
			}
			// Runs even when no items arrived, so the base view leaves its loading state on an
			// empty or null result too.
			loadingComplete();
		}
		
		@Override
		public Comments onGetData(Connection<Geometria> connection) {
			// Takes the data from the obtainer shared through BaseActivity instead of from the
			// connection's API.
			return (Comments) BaseActivity.getObtainer().getData(connection, 0, 0);
		}
		
	}
	
	/**
	 * AsyncTask for posting comments
	 */
	class PostCommentTask extends LoadAnythingTask<CommentItem> {

		String comment = "";
		
		public PostCommentTask(Context context, String text) {
			super(context);
			comment = text;
		}

		@Override
		public CommentItem onGetData(Connection<Geometria> connection) {
			return ((ObtainDataComments) BaseActivity.getObtainer()).setData(comment);
		}
		
		
		@Override
		protected void onPostExecute(CommentItem result) {
			super.onPostExecute(result);
			CommentsArrayAdapter a = (CommentsArrayAdapter) getTrueAdapter();
			a.add(result);
			// Selecting the last position scrolls the list down to the new comment before the wait
			// footer is removed.
			mList.setSelection(mList.getCount());
			mCommentText.setText("");
			mList.removeFooterView(mWaitView);
		}
		
	}

}
