/*
 * Lets the user pick a city from a list driven by a search field, and returns the chosen city's id
 * and title as the activity result. A fixed list of cities is shown until the user types. Below
 * three characters the list is cleared. At exactly three characters, matching cities are fetched
 * from the server page by page into mCities. Longer input only filters mCities locally. The
 * adapter shows mFilteredCities, so search() rewrites that list and notifies the adapter. The
 * "onlyGeo" extra, true by default, is sent with each server request.
 */
package net.torlenix.geometriaru2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.redmadrobot.geometria.api.City;
import com.redmadrobot.geometria.api.Geometria;
import com.redmadrobot.geometria.api.impl.GeometriaTemplate;
import com.redmadrobot.geometria.api.interfaces.ISimpleCell;
import com.redmadrobot.geometria.widget.SimpleSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.springframework.social.connect.Connection;

public class CityActivity extends BaseActivity
{
	/**
	 * Length of input at which a server fetch starts; shorter input clears the list, longer input
	 * filters locally.
	 */
	private static final int THRESHOLD = 3;
	TextView mSearchString;
	ViewSwitcher mSwitcher;
	SimpleSpinnerAdapter mAdapter;
	/**
	 * All cities loaded from the server for the current three-character prefix; every page of a
	 * load is appended here.
	 */
	List<ISimpleCell> mCities = new ArrayList<ISimpleCell>();
	
	/**
	 * Backing list of mAdapter, so changing it and calling notifyDataSetChanged changes what the
	 * list shows.
	 */
	List<ISimpleCell> mFilteredCities = new ArrayList<ISimpleCell>();
	
	ListView mList;
	GeometriaTemplate mTemplate = new GeometriaTemplate();
	
	/**
	 * Sent with every getCities request; stays true when the intent has no "onlyGeo" extra.
	 */
	boolean mOnlyGeo = true;
	private static final String tag = "CityActivity"; 	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.city);
		
		 mSearchString = (TextView) findViewById(R.id.searchString);
		 if (! mSearchString.isInEditMode())
		 {
			 Typeface regular = Typeface.createFromAsset(getAssets(), "PTSans-Regular.ttf");
			 mSearchString.setTypeface(regular);
		 }
	
		mSwitcher = (ViewSwitcher) findViewById(R.id.searchSwitcher);
		
		mList = (ListView) findViewById(R.id.listCity);
		
		mAdapter = new SimpleSpinnerAdapter(this, R.layout.city_list_item, mFilteredCities);
		mList.setAdapter(mAdapter);

		// Filled after the adapter is built, so the notifyDataSetChanged below is what makes these
		// entries appear.
		mFilteredCities.add(new City.CityItem(4400, "Москва", "Москва и Московская обл.", true));
		mFilteredCities.add(new City.CityItem(4962, "Санкт-Петербург", "Санкт-Петербург и область", true));
		mFilteredCities.add(new City.CityItem(4549, "Новосибирск", "Новосибирская обл.", true));
		mFilteredCities.add(new City.CityItem(5106, "Екатеринбург", "Свердловская обл.", true));
		mFilteredCities.add(new City.CityItem(4630, "Нижний Новгород", "Нижегородская (Горьковская)", true));
		mFilteredCities.add(new City.CityItem(4917, "Самара", "Самарская обл.", true));
		mFilteredCities.add(new City.CityItem(5269, "Казань", "Татарстан", true));
		mFilteredCities.add(new City.CityItem(4580, "Омск", "Омская обл.", true));
		mFilteredCities.add(new City.CityItem(5539, "Челябинск", "Челябинская обл.", true));
		mFilteredCities.add(new City.CityItem(4848, "Ростов-на-Дону", "Ростовская обл.", true));
		mFilteredCities.add(new City.CityItem(3345, "Уфа", "Башкортостан(Башкирия)", true));
		mFilteredCities.add(new City.CityItem(3472, "Волгоград", "Волгоградская обл.", true));
		mFilteredCities.add(new City.CityItem(4720, "Пермь", "Пермская обл.", true));
		mFilteredCities.add(new City.CityItem(4149, "Красноярск", "Красноярский край", true));
		mFilteredCities.add(new City.CityItem(3963, "Киров", "Кировская обл.", true));

		mAdapter.notifyDataSetChanged();
		
		// Makes sure the switcher shows the list rather than its other child; onTextChanged
		// repeats this check.
		if (this.mSwitcher.getCurrentView() != this.mList)
			this.mSwitcher.showNext();
			
		try
		{
			// getExtras() returns null when the intent has no extras, and the empty catch then
			// keeps mOnlyGeo at true.
			mOnlyGeo = this.getIntent().getExtras().getBoolean("onlyGeo", true);
		}
		catch (NullPointerException e) {}
		
		this.mSearchString.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Log.d(tag, "onTextChanged");
				
				if (CityActivity.this.mSwitcher.getCurrentView() != CityActivity.this.mList)
					CityActivity.this.mSwitcher.showNext();
			
				// Example: "Мо" clears the list, "Мос" starts a fresh server load for "Мос", and
				// "Моск" only filters the cities already loaded for "Мос".
				if (s.length() < THRESHOLD)
				{
					// если длина искомой строки меньше 3 сбрасываем список
					mAdapter.clear();
					mAdapter.notifyDataSetChanged();
				}
				else if (s.length() == THRESHOLD)
				{
					// Emptied first so cities loaded for an earlier prefix are not mixed with the
					// new results.
					mCities.clear();
					// именно 3, не больше!
					new LoadCitiesTask(CityActivity.this, s.toString(), 20, 0).execute((Connection) null);
				}
				else
				{
					CityActivity.this.search(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				
			}});
		
		this.mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				
				// The cast holds because both the fixed entries and the server items are
				// City.CityItem.
				City.CityItem item = (City.CityItem) mAdapter.getItem(pos);
				
				Intent data = new Intent();
				
				data.putExtra("id", item.getId());
				data.putExtra("name", item.getTitle());
				
				CityActivity.this.setResult(RESULT_OK, data);
				CityActivity.this.finish();
			}});
		
		View back = findViewById(R.id.btnBackContainer);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	public void onSearch(View v)
	{
		
	}
	
	public void onBack(View v)
	{
		onBackPressed();
	}
	
	
	/**
	 * Re-reads the field and trims it, so it always filters by the current text, not the text a
	 * load started with.
	 */
	void search()
	{
		String s = this.mSearchString.getText().toString().trim();
		search(s);
	}
	
	void search(String s)
	{
		// Input of zero or one character leaves mFilteredCities unchanged.
		if (s.length() > 1)
		{
			this.mFilteredCities.clear();
			
			for (int i = 0 ; i < mCities.size() ; i++)
			{
				ISimpleCell item = mCities.get(i);
				// Case-insensitive substring match on the title, so a city matches when the typed
				// text appears anywhere in its name.
				if (item.getTitle().toUpperCase().contains(s.toUpperCase()))
					mFilteredCities.add(item);
			}
			
			Log.d(tag, "filtered cities list now contains " + mFilteredCities.size() + " records");
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	class LoadCitiesTask extends LoadAnythingTask<City>
	{
		/**
		 * Page size and start position of this request; a follow-up task gets the next offset.
		 */
		int mLimit = 20;
		int mOffset = 0;
		String mSearch;
		
		public LoadCitiesTask(Context context, String search, int limit, int offset)
		{
			super(context);
			mSearch = search;
			mLimit = limit;
			mOffset = offset;
		}

		@Override
		public City onGetData(Connection<Geometria> conn)
		{
			return mTemplate.cityOperations().getCities(mSearch, mOnlyGeo, mLimit, mOffset);
		}
		
		@Override
		protected void onPostExecute(City result)
		{
			try
			{
				City.CityItem[] items = result.getData().getItems();
				for (City.CityItem i : items)
				{
					CityActivity.this.mCities.add(i);
				}
				
				// Paging example with limit 20 and total 45: offset 0 gives 20 < 45 and queues
				// offset 20; that gives 40 < 45 and queues offset 40; then 60 < 45 fails and
				// loading stops.
				if (mLimit + mOffset < result.getData().getTotalCount())
				{
					mOffset += mLimit;
					new LoadCitiesTask(CityActivity.this, mSearch, mLimit, mOffset).execute((Connection) null);
				}
				
				// Filters after each page, so the list grows as pages arrive.
				CityActivity.this.search();
			}
			catch (Exception e)
			{
				CityActivity.this.showToastInUiThread("Отсутствует соединение с сервером");
			}
			
			super.onPostExecute(result);
		}
	}
}
