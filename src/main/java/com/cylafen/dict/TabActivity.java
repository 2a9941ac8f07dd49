/*
 * Hosts the dictionary's four bottom tabs and one search bar above them, and sends each search to
 * the fragment of whichever tab is current. The language pair is kept in currentLang. It is read
 * from the application config on create and on resume, flipped and saved by the swap button, and
 * shown as flag backgrounds on the from/to buttons. Tab fragments are looked up by container id
 * each time they are needed, so setupTabs (and attachFavFragment for the fourth tab) must have run
 * first. A grid of character buttons can be toggled to append special characters to the search
 * field.
 */
package com.cylafen.dict;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cylafen.dict.common.DBHelper;
import com.kyview.AdViewLayout;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class TabActivity extends RoboFragmentActivity implements
		TabHost.OnTabChangeListener {

	private TabHost tabHost;
	/**
	 * These tags name the tabs in setupTabs and are compared with getCurrentTabTag to choose which
	 * fragment receives searches and language changes.
	 */
	private static String TAB_1 = "tab1";
	private static String TAB_2 = "tab2";
	private static String TAB_3 = "tab3";
	private static String TAB_4 = "tab4";
	@InjectView(R.id.btnSearch) 	Button btnSearch;
	@InjectView(R.id.edtSearch)     EditText edtSearch;
	@InjectView(R.id.frmKeyboard)   private LinearLayout frmKeyBoard;
	@InjectView(R.id.button_swap)	
	public Button btnSwap;
	@InjectView(R.id.from)			
	public Button btnFrom;
	@InjectView(R.id.to)			
	public Button btnTo;
	
	@InjectView(R.id.btnSpecChar) 	Button btnSpecChar;	
	/**
	 * Short name of the source language; the target side is derived from it with
	 * Languages.getOtherShortName.
	 */
	private String currentLang;

	protected String getConfigLang(){
		DictApplication app = (DictApplication)getApplicationContext();		
		return app.getConfigLang();
	}

	@Override
	public void onResume() {
		super.onResume();		
		// Re-read so that a language saved while the activity was paused shows up in the flags.
		this.currentLang = this.getConfigLang();		
		this.changeButtonFlag();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);
		
		// Loaded before any listener can fire, since the swap handler flips this value.
		this.currentLang = this.getConfigLang();		
		// Tab Initialization
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Must run before the listeners below are used, because they query the tabHost's current
		// tag.
		setupTabs();
		//event for search
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search();
			}
		});
		
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				if (tabHost.getCurrentTabTag().equals(TAB_1)){
					MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentById(R.id.tab_1);
					mainFragment.search(v.getText().toString().trim());
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}			
		});
		
		edtSearch.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Live search runs only for non-empty text, only when the database passes
				// DBHelper's open-and-query check, and only on the word tab. The text is passed
				// untrimmed, and any exception is dropped so that typing never fails.
				if(!TextUtils.isEmpty(s.toString())){
					try{
						DBHelper dbHelper = new DBHelper(TabActivity.this);
						if(dbHelper.checkDataBase()){
							if (tabHost.getCurrentTabTag().equals(TAB_1)){
								MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentById(R.id.tab_1);
								mainFragment.search(s.toString());
							}
						}
					}catch(Exception exception){
					}
				}
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		btnSwap.setOnClickListener(btnSwapOnClickListener);
		initIMKeyBoard();	
		btnSpecChar.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				if (frmKeyBoard.getVisibility()==View.GONE){
					frmKeyBoard.setVisibility(View.VISIBLE);
				}else{
					frmKeyBoard.setVisibility(View.GONE);	
				}					
			}		
		});
		
		initAdLayout();
	}
	
	private void initAdLayout(){
		RelativeLayout adLayout = (RelativeLayout)findViewById(R.id.adLayout);
		AdViewLayout adViewLayout = new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
        adLayout.addView(adViewLayout);
        adLayout.invalidate(); 
	}
	
	private void initIMKeyBoard(){
        frmKeyBoard = (LinearLayout)findViewById(R.id.frmKeyboard);
        //set event for all buttons in key board
        int buttonCount = frmKeyBoard.getChildCount();
        // Every child of frmKeyboard is cast to Button, so a child of any other type in the layout
        // throws a ClassCastException here.
        for (int i=0;i<buttonCount;i++){
        	Button b = (Button)frmKeyBoard.getChildAt(i);
        	b.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Button button	= (Button)v;
					// Appends the key's label at the end of the field, not at the cursor, which
					// fires the TextWatcher and so a live search.
					edtSearch.getText().append(button.getText());
				}        		
        	});        	
        	
        }
	}
	
	
	// Event for swapping 
	private View.OnClickListener btnSwapOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Flips the language, then saves it, then repaints the buttons, so the config and the
			// buttons agree before the current tab is told to reload.
			currentLang = Languages.getOtherShortName(currentLang);			
			DictApplication app = (DictApplication)getApplicationContext();		
			app.saveLangToConfig(currentLang);			
			changeButtonFlag();
			// Repaints both buttons from currentLang alone: when currentLang equals LANG_FROM's
			// short name, btnFrom gets flag_from and btnTo gets flag_to; otherwise the two are
			// exchanged.
			initFlag();			
			//notify the current tab of the language change
			if(tabHost.getCurrentTabTag().equals(TAB_1)){
				MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentById(R.id.tab_1);
				mainFragment.receivedLangChangeMsg();
			}else if (tabHost.getCurrentTabTag().equals(TAB_4)){
				FavFragment favFragment = (FavFragment)getSupportFragmentManager().findFragmentById(R.id.tab_4);
				// The favorites tab is refreshed by calling its onResume directly; tabs 2 and 3
				// are not notified.
				favFragment.onResume();
			}		
		}
	};
	/**
	 * Updates the from/to flag buttons to match the current language.
	 * Called on resume and when the swap language button is clicked.
	 */
	public void changeButtonFlag(){
    	// The from button shows currentLang and the to button shows its counterpart.
    	setNewLanguage(currentLang,true); 
    	setNewLanguage(Languages.getOtherShortName(currentLang),false); 
    }
	
	public void setNewLanguage(String lang, boolean from){		
		Button button=from?btnFrom:btnTo;
		updateButton(button,lang);
	}
	
	protected void initFlag(){
    	if(currentLang.equals(Languages.Language.LANG_FROM.getShortName())){
    		btnFrom.setBackgroundResource(R.drawable.flag_from);
    		btnTo.setBackgroundResource(R.drawable.flag_to);
    	}else{
    		btnFrom.setBackgroundResource(R.drawable.flag_to);
    		btnTo.setBackgroundResource(R.drawable.flag_from);
    	}
    }
	
	
	
	public void updateButton(Button button,String shortName){
		// A short name that matches neither language leaves the button's background unchanged.
		if(shortName.equals(Languages.Language.LANG_FROM.getShortName())){
			button.setBackgroundResource(R.drawable.flag_from);
		}else if (shortName.equals(Languages.Language.LANG_TO.getShortName())){
			button.setBackgroundResource(R.drawable.flag_to);
		}
	}
	
	
	public void hideVirtualKeyboard() {}
	
	// set up the bottom tabs
	private void setupTabs() {
		// setup() is required before addTab when the TabHost comes from findViewById.
		tabHost.setup();
		
		tabHost.addTab(tabHost.newTabSpec(TAB_1)
				.setIndicator(createTabItem(R.drawable.icon3x))
				.setContent(R.id.tab_1));
		
		tabHost.addTab(tabHost.newTabSpec(TAB_2)
				.setIndicator(createTabItem(R.drawable.icon4x))
				.setContent(R.id.tab_2));
		
		tabHost.addTab(tabHost.newTabSpec(TAB_3)
				.setIndicator(createTabItem(R.drawable.icon_bing))
				.setContent(R.id.tab_3));
		
		tabHost.addTab(tabHost.newTabSpec(TAB_4)
				.setIndicator(createTabItem(R.drawable.icon1x))
				.setContent(R.id.tab_4));  		

		tabHost.setOnTabChangedListener(this);
		// Tab 0 is already current after the first addTab, so this call does not trigger
		// onTabChanged, and the highlight is painted directly below.
		tabHost.setCurrentTab(0);
		tabHost.getTabWidget().getChildAt(0)
				.setBackgroundColor(getResources().getColor(R.color.c_foot_bg_selected));
		
		// Containers tab_1 to tab_3 get their fragments here; tab_4 is filled by
		// attachFavFragment.
		this
		.getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.tab_1,new MainFragment()).commit(); 
		
		this
		.getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.tab_2,new GSearchActivity()).commit(); 
		
		this
		.getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.tab_3,new BingActivity()).commit(); 		
	}
	
	public void attachFavFragment() {
		this
		.getSupportFragmentManager()
		.beginTransaction()
		.replace(R.id.tab_4,new FavFragment()).commit(); 		
	}

	/**
	 * Create Tab Icon
	 */
	private LinearLayout createTabItem(int drawableId) {
		LinearLayout layoutTabItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
		ImageView ivIcon = (ImageView) layoutTabItem.findViewById(R.id.ivTabIcon);
		ivIcon.setImageResource(drawableId);
		return layoutTabItem;
	}

	/**
	 * Change the BG color when user click on the Tab
	 */
	@Override
	public void onTabChanged(String arg0) {
		// Resets every indicator to the normal color and then highlights the current index, so one
		// tab stays highlighted.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundColor(getResources().getColor(R.color.c_foot_bg));
		}
		tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab())
				.setBackgroundColor(getResources().getColor(R.color.c_foot_bg_selected));
		
	}
	
	/**
	 * just call Tab child Activity search method.
	 */
	private void search() {
		// Sends the trimmed field text by tab: words to MainFragment, sentences to
		// GSearchActivity, and the third tab to BingActivity. On the fourth tab the search button
		// does nothing.
		if (tabHost.getCurrentTabTag().equals(TAB_1)) {
			
			// SEARCH WORDS
			MainFragment mainFragment = (MainFragment)getSupportFragmentManager().findFragmentById(R.id.tab_1);
			mainFragment
					.search(edtSearch.getText().toString().trim());
		} else if (tabHost.getCurrentTabTag().equals(TAB_2)) {
			// SEARCH SENTENCE 
			GSearchActivity gSearchActivity = (GSearchActivity)getSupportFragmentManager().findFragmentById(R.id.tab_2);			
			gSearchActivity.maybeTranslate(edtSearch.getText().toString().trim());
		} else if (tabHost.getCurrentTabTag().equals(TAB_3)) {
			BingActivity bingActivity = (BingActivity)getSupportFragmentManager().findFragmentById(R.id.tab_3);			
			bingActivity.doTranslate(edtSearch.getText().toString().trim());
		}
	}

}
