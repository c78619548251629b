/*
 * Shows the comments control in a header-barred screen with only a working back action. If
 * getObtainer() returns null, the activity finishes before setting any layout. Otherwise the
 * control is activated with the current connection.
 */
package net.torlenix.geometriaru2;

import android.os.Bundle;

import net.torlenix.geometriaru2.views.GLV_AnnounceComments;
import net.torlenix.geometriaru2.views.HeaderBar;

public class CommentsActivity extends BaseActivity
{
	GLV_AnnounceComments mComments;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getObtainer() == null)
		{
			finish();
			return;
		}
		setContentView(R.layout.comments);
		
		mComments = (GLV_AnnounceComments) findViewById(R.id.commentsControl);
	
		initBaseActivity();
		setActivityTitle("Комментарии");
		setHeaderBar(false, false);
		
		// Needs the layout and base setup above to have run first, because mComments comes from
		// findViewById.
		mComments.OnActivated(getConnection());
		
		setHeaderBarListener(new HeaderBarHandler()
		{
			@Override
			public void onSearch(HeaderBar sender)
			{
				
			}
			
			@Override
			public void onDate(HeaderBar sender)
			{
			}
			
			@Override
			public void onBack(HeaderBar sender)
			{
				onBackPressed();
			}
		});
		
		
	}

}
