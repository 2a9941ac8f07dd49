/*
 * Lists the user's favourite words from wordService in a ListView. A tap opens DetailActivity with
 * the word's id, and a long press asks for confirmation and then removes the word. The list is
 * reloaded on each onResume when the database exists, and again after a removal. favList is shared
 * by the adapter and both listeners, which index it by row position.
 */
package com.cylafen.dict;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylafen.dict.common.Constants;
import com.cylafen.dict.common.DBHelper;
import com.cylafen.dict.holder.ViewHolder;
import com.cylafen.dict.model.WordModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

/**
 * show the list of fav user saved, from the db user favid ,and show it in the
 * search result
 */
public class FavFragment extends SearchActivity {

	@InjectView(R.id.lvSearch)
	ListView lvSearch;

	@InjectView(R.id.tvNoFav)
	TextView tvNoResultText;

	DictAdapter dictAdapter;

	JSONArray jsonIdArray;

	ArrayList<Integer> idArray = new ArrayList<Integer>();

	/**
	 * Current favourites, replaced on each reload; row positions map one-to-one onto its indices.
	 */
	List<WordModel> favList;

	@Override
	public void onAttach(Activity activity) {
		Log.v(Constants.TAG, "on attach");
		super.onAttach(activity);
	}

	/**
	 * load onresum
	 */
	@Override
	public void onResume() {
		Log.v(Constants.TAG, "on resume");
		super.onResume();
		// The service must be ready before loading, and loading is skipped while the database is
		// not there.
		initWordService();
		DBHelper dbHelper = new DBHelper(getActivity());
		if (dbHelper.checkDataBase()) {
			getFavList();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fav_view, null);
	}

	/**
	 * callback after the view get created
	 * 
	 * set the onclick listener
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RoboGuice.getInjector(getActivity()).injectMembers(this);
		// The adapter is created here but attached only in getFavList, so the list stays empty
		// until onResume has loaded favourites.
		dictAdapter = new DictAdapter();
		lvSearch.setOnItemClickListener(listViewOnItemClickListener);
		lvSearch.setOnItemLongClickListener(listViewOnItemLongClickListener);
	}

	private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			WordModel wm = favList.get(position);
			Intent detailIntent = new Intent();
			detailIntent.setClass(getActivity(), DetailActivity.class);
			Bundle bundle = new Bundle();
			// Only the id is passed; the detail screen looks the word up again.
			bundle.putInt(DETAIL_MODEL_ID, wm.id);
			detailIntent.putExtras(bundle);
			startActivity(detailIntent);
		}

	};

	/**
	 * ask when long clicked
	 */
	private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int position, long arg3) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.remove))
					.setMessage(getString(R.string.removeconfirm))
					.setNegativeButton(R.string.no, null)
					.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Removes the confirmed row by position and then reloads the
									// list.
									removeFromFavList(position);
									getFavList();
								}
							}).show();
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}

	};

	/**
	 * Fetches the favourites and sets the adapter again so the list redraws; any exception is
	 * swallowed, leaving the previous list shown.
	 */
	private void getFavList() {
		try {
			favList = wordService.getFav();
			lvSearch.setAdapter(dictAdapter);
		} catch (Exception e) {

		}
	}

	/**
	 * position must be a valid index into favList; the word at that index is removed from
	 * favourites by its id.
	 */
	private void removeFromFavList(int position) {
		WordModel w = favList.get(position);
		wordService.removeFromFav(w.id);
		this.getFavList();
	}

	/**
	 * the adapter for the wordmodel
	 */
	class DictAdapter extends BaseAdapter {

		LayoutInflater inflater;

		ViewHolder holder;

		@Override
		public int getCount() {
			return favList.size();
		}

		@Override
		public Object getItem(int position) {
			return favList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row view is inflated only when none is recycled; its TextViews are cached in a
		 * ViewHolder kept as the view's tag. Binding errors are swallowed, leaving the row's
		 * current text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(getActivity());
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.tvLangFrom = (TextView) convertView
						.findViewById(R.id.tvLangFrom);
				holder.tvLangTo = (TextView) convertView
						.findViewById(R.id.tvLangTo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				WordModel w = favList.get(position);

				holder.tvLangFrom.setText(w.langFrom);
				// Text longer than 50 characters is cut to its first 50, e.g. 60 characters shows
				// 50; a missing translation shows nothing.
				if (w.langTo != null && w.langTo.length() > ITEM_TXT_LENGTH) {
					holder.tvLangTo.setText(w.langTo.substring(0, ITEM_TXT_LENGTH));
				} else {
					holder.tvLangTo.setText(w.langTo);
				}
			} catch (Exception e) {

			}

			return convertView;
		}
	}

}
