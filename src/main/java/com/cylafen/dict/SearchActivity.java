/*
 * Declares an empty BaseActivity subclass that MainFragment extends.
 */
package com.cylafen.dict;

public class SearchActivity extends BaseActivity {
}
