/*
 * Lists the news strings passed in the "news" extra through NewsAdapter and stores the first entry
 * in the "ENUM_PREFS" preferences under "oldNew". Back and the right navbar button both finish
 * this screen and open MenuActivity with the sliding_bar extra.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevel.games.cartados.adapters.NewsAdapter;

import java.util.ArrayList;

public class NewsActivity extends Activity implements View.OnClickListener {

	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news);

		ArrayList<String> news = new ArrayList<String>();

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// getStringArrayList returns null when the key is absent, replacing the empty default
			// list; the guard below covers that case before reading item 0.
			news = extras.getStringArrayList("news");
			overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
		} else {
			overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
		}

		setupNavBar();

		// Remember the newest item as already seen
		if (news != null && !news.isEmpty()) {
			// Index 0 is treated as the newest item. commit() writes synchronously, and its
			// success value is not checked.
			SharedPreferences preferences = context.getSharedPreferences("ENUM_PREFS",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putString("oldNew", news.get(0));
			prefsEditor.commit();
		}

		ListView listview = (ListView) findViewById(R.id.listNews);

		// The adapter receives the same list that was read from the extras, possibly null.
		NewsAdapter adapter = new NewsAdapter(this, news);
		listview.setAdapter(adapter);

	}

	public void setupNavBar() {
		TextView navbarTitle = (TextView) findViewById(R.id.navbar_txt_titulo);
		navbarTitle.setText("NOTICIAS");

		ImageButton bPlus = (ImageButton) findViewById(R.id.navbar_btn_right);
		bPlus.setVisibility(View.VISIBLE);
		bPlus.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		exitGame();
	}

	public void exitGame() {
		// Finishes before starting the menu, so this screen does not stay on the back stack.
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("sliding_bar", true);
		finish();
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

		int buttonId = v.getId();

		switch (buttonId) {
			case R.id.navbar_btn_right:
				onBackPressed();
				break;
 
			default:
				break;
		}
	}

}
