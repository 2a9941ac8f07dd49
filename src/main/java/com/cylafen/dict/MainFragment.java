/*
 * Shows a searchable word list and opens a word's details on tap. onCreateView sets up the UI
 * handler, then installs the database on a worker thread behind a spinner if it is missing, then
 * loads all words into searchList. Searches run in SearchTask, which queries wordService off the
 * UI thread and hands the result back through messageHandler. searchList is the one list shared by
 * the handler, the click listener and DictAdapter; the adapter reads it live, so replacing it and
 * re-setting the adapter refreshes the rows.
 */
package com.cylafen.dict;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylafen.dict.common.Constants;
import com.cylafen.dict.common.DBHelper;
import com.cylafen.dict.holder.ViewHolder;
import com.cylafen.dict.model.WordModel;

import java.util.List;

import roboguice.inject.InjectView;

public class MainFragment extends SearchActivity{
	@InjectView(R.id.btnBackGround) Button btnBackGround;
	/**
	 * Stays null until a load or search succeeds; it is only replaced on the handler's thread.
	 */
	List<WordModel> searchList;
	ListView lvSearch;
	String lastSearch;
	DictAdapter dictAdapter;
	@InjectView(R.id.progressbar_search) ProgressBar progressBar;
	/**
	 * Created only when the database is missing; it is cancelled once DB_INSTALL_COMLETE is
	 * handled.
	 */
	ProgressDialog progressInitDialog;

	//Handlers and Listeners
	Handler messageHandler;
	
	TextView.OnEditorActionListener edtSearchonEditorActionListener = new TextView.OnEditorActionListener(){
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Shows the bar before the search starts, and returning false leaves the editor action
			// unconsumed.
			MainFragment.this.progressBar.setVisibility(View.VISIBLE);
			new SearchTask().execute(v.getText().toString());
			return false;
		}
	};
	
	AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Positions index searchList directly, the same list DictAdapter draws from.
			WordModel wm = searchList.get(position);
		    Intent detailIntent = new Intent();
		    detailIntent.setClass(MainFragment.this.getActivity(), DetailActivity.class);
	        Bundle bundle = new Bundle();
	        // Only the word's id goes in the extras, under DETAIL_MODEL_ID.
	        bundle.putInt(DETAIL_MODEL_ID, wm.id);
	        detailIntent.putExtras(bundle);
	        startActivity(detailIntent);
	    }
	};

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	public void search(String search){
		new SearchTask().execute(search);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance across configuration changes, so fields such as searchList survive
		// them.
		setRetainInstance(true);
	}
	
	private View mRoot;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.main, null);
        lvSearch = (ListView) mRoot.findViewById(R.id.lvSearch);
        
        // Must come before installDatabase, whose worker thread sends its completion message to
        // messageHandler.
        initMessageHandler();
		
        //If the database already exists, attach the favourites fragment
        DBHelper dbHelper = new DBHelper(getActivity());
		// Attaches favourites now when the database exists; otherwise they are attached after
		// installation in the DB_INSTALL_COMLETE branch.
		if(dbHelper.checkDataBase()){
			TabActivity tabActivity = (TabActivity) getActivity();
			tabActivity.attachFavFragment();
		}
		installDatabase();
		initWordService();
		// While a fresh install is still running, the check fails and the list is loaded later by
		// the handler. Any exception here leaves searchList null, so no adapter is set.
		try{
		    dbHelper = new DBHelper(getActivity());
			if(dbHelper.checkDataBase()){
				searchList = wordService.getAll();
			}
	    } catch (Exception e){}

	    if(searchList != null){
	        dictAdapter = new DictAdapter();
		   lvSearch.setAdapter(dictAdapter);
	    }
	    
		
		lvSearch.setOnItemClickListener(listViewOnItemClickListener);
		return mRoot;
	}

	public void receivedLangChangeMsg() {
		initWordService();
		searchList = wordService.getAll();
		lvSearch.setAdapter(dictAdapter);
	}
	
	private void initMessageHandler(){
		//Initialize Message Handler
		messageHandler = new Handler(){
			// The Handler is created on the thread running onCreateView, so messages are handled
			// there. UPDATE_UI and unmatched messages skip every branch and only reach
			// updateCommonUI.
			public void handleMessage(Message msg){
				//Common UI handling
				if(!msg.obj.toString().equals(UPDATE_UI)){
					if(msg.obj.toString().equals(SEARCH_COMPLETE)){
						// Covers the case where the initial load produced no adapter.
						if(dictAdapter == null) dictAdapter = new DictAdapter();
						lvSearch.setAdapter(dictAdapter);
						progressBar.setVisibility(ProgressBar.INVISIBLE);
					}
					else if(msg.obj.toString().equals(PROGRESS_START)){
						progressBar.setVisibility(ProgressBar.VISIBLE);
						lvSearch.setClickable(true);
					}
					else if(msg.obj.toString().equals(PROGRESS_END)){
						progressBar.setVisibility(ProgressBar.GONE);
						lvSearch.setClickable(true);
					}
					else if(msg.obj.toString().equals(DB_INSTALL_COMLETE)){
						try{
							// Reloads all words, rebuilds the adapter and attaches favourites.
							// Exceptions are ignored so that the dialog below is still cancelled.
							searchList = wordService.getAll();
							dictAdapter = new DictAdapter();
							lvSearch.setAdapter(dictAdapter);
							
							TabActivity tabActivity = (TabActivity) getActivity();
							tabActivity.attachFavFragment();
						} catch(Exception e){}
						progressInitDialog.cancel();
					}
				}

				updateCommonUI();
			}
		};
	}
	
	private void updateCommonUI(){
		
	}
	
	private void installDatabase(){
		final DBHelper dbHelper = new DBHelper(getActivity());
		if(!dbHelper.checkDataBase()){
			progressInitDialog = new ProgressDialog(getActivity());
			progressInitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressInitDialog.setTitle(getString(R.string.load));
			progressInitDialog.setMessage(getString(R.string.prepare_data));
			progressInitDialog.setIndeterminate(false);
			progressInitDialog.setCancelable(false);
			progressInitDialog.show();
			// Creating the database off the UI thread keeps the spinner dialog responsive.
			new Thread(){
				public void run(){
					try{
						dbHelper.createDataBase();
					} catch(Exception ex){
						// The message is sent on failure too, so the non-cancelable dialog closes.
						Log.v(Constants.TAG, String.valueOf(ex.getMessage()));
						ex.printStackTrace();
					}
					Message msg = Message.obtain();
					msg.obj = DB_INSTALL_COMLETE;
					messageHandler.sendMessage(msg);
				}
			}.start();
		}
	}

    class DictAdapter extends BaseAdapter{
    	ViewHolder holder;
    	LayoutInflater inflater;
		@Override
		public int getCount() {
			// Counts straight from the shared list, so each new searchList changes the row count
			// once the adapter is set again.
			return searchList.size();
		}
		@Override
		public Object getItem(int position) {
			return searchList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(MainFragment.this.getActivity());
			ViewHolder holder;
			// A new row inflates the layout and caches its two TextViews in the tag. A recycled
			// row takes them back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item, null);
				holder = new ViewHolder();
				holder.tvLangFrom = (TextView) convertView.findViewById(R.id.tvLangFrom);
				holder.tvLangTo = (TextView) convertView.findViewById(R.id.tvLangTo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			try {
				WordModel wordModel = searchList.get(position);
				holder.tvLangFrom.setText(wordModel.langFrom);
				
				// Translations longer than 50 characters are cut to their first 50, so a
				// 60-character text shows 50 characters; a missing one shows nothing.
				if(wordModel.langTo != null && wordModel.langTo.length() > ITEM_TXT_LENGTH){
					holder.tvLangTo.setText(wordModel.langTo.substring(0, ITEM_TXT_LENGTH));
				} else {
					holder.tvLangTo.setText(wordModel.langTo);
				}
				
			} catch (Exception e) { }
			return convertView;
		}
    }
    
	/* Background Task */
	private class SearchTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(final String... params) {
        	// With no argument or a null query, nothing is searched and no message is sent.
        	if(params.length > 0 && params[0] != null){
        		// searchList is replaced on the handler's thread, just before SEARCH_COMPLETE
        		// refreshes the list view there.
        		final List<WordModel> found = wordService.search(params[0]);
        		messageHandler.post(new Runnable(){
        			public void run(){
        				searchList = found;
        			}
        		});
        		// This is queued after the Runnable on the same handler, so the handler sees it
        		// only after searchList holds the new results.
        		Message m = Message.obtain();
        		m.obj = SEARCH_COMPLETE;
		        messageHandler.sendMessage(m);
        	}
        	// Results reach the UI only through messageHandler, not through onPostExecute.
        	return null;
        }
	}
}
