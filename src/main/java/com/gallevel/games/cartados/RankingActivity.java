/*
 * Shows the player ranking for five game types, one list panel per type inside a ViewFlipper, with
 * arrow buttons that cycle through the types. Pages of rows are requested from UserService with
 * this activity as the delegate. usersResult appends each page. On the first page it also moves
 * the caller's own entry into the header, binds the list of that type's panel and then slides the
 * flipper. The fields type, page, isRefreshing, animating and users carry state between the
 * requests, the clicks and the results. An arrow press stops the running request and resets that
 * state before it asks for the new type.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gallevel.games.cartados.adapters.RankingAdapter;
import com.gallevel.games.cartados.models.UserRankingModel;
import com.gallevel.games.cartados.services.UserDelegate;
import com.gallevel.games.cartados.services.UserService;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.LoadMoreListView;
import com.gallevel.games.cartados.utils.LoadingView;

import java.util.LinkedList;

import junit.framework.Assert;

/**
 * This one instance receives list item clicks, button clicks, UserService results and alert
 * answers, because each of those registrations passes this.
 */
public class RankingActivity extends Activity implements AdapterView.OnItemClickListener,
		android.view.View.OnClickListener, UserDelegate, AlertDialogOKDelegate {

	private UserService us;

	private LoadMoreListView listUsers;

	/**
	 * Holds the rows of the current type without the caller's own entry, which is removed on page
	 * 0, so its indexes match the list positions that onItemClick receives.
	 */
	private LinkedList<UserRankingModel> users;

	/**
	 * One adapter serves all five panels and is attached again to whichever list is current in
	 * usersResult.
	 */
	private RankingAdapter adapter = new RankingAdapter(this);

	// Tipo de ranking
	private int type = 0;
	// Página de ranking para el listener
	private int page = 0;
	/**
	 * True while a load-more request is pending; usersResult then restores the scroll position and
	 * ends the list's loading state.
	 */
	private boolean isRefreshing = false;
	//Progress
	private LoadingView loadingView;
	//ViewFlipper
	private ViewFlipper flipper;
	private ImageView imageType, imageBarraSuperior, imageBarraInferior;
	private ImageButton bLeft, bRight;
	// Vibración
	public static final int VIBRATE_TIME = 300;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ranking);
		overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
		setupNavBar();
		Bundle extras = getIntent().getExtras();
		// Without extras, or without the key, the ranking opens on type 0.
		if(extras!=null){
			type = extras.getInt("typeSelected", 0);
		}
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		// This starts as the first panel's list whatever the type is; usersResult switches to the
		// panel matching type when page 0 arrives.
		listUsers = (LoadMoreListView) findViewById(R.id.listRanking1);
		listUsers.setOnItemClickListener(this);
		// type and page are read when the listener fires, not when it is created, so it always
		// asks for the next page of the type in force at that moment.
		listUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isRefreshing = true;
				us.ranking(AppData.getInstance().user.idUser, type, page,
						RankingActivity.this);
			}
		});
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		// Flipper child indexes follow type order 0 to 4; usersResult's showNext and showPrevious
		// rely on that to stay in step with the arrows.
		flipper.setDisplayedChild(type);
		imageType = (ImageView) findViewById(R.id.imageTypeRanking);
		imageBarraSuperior = (ImageView) findViewById(R.id.ivBarraSuperior);
		imageBarraInferior  = (ImageView) findViewById(R.id.ivBarraInferior);
		bLeft = (ImageButton) findViewById(R.id.bLeftRanking);
		bRight = (ImageButton) findViewById(R.id.bRightRanking);
		bLeft.setOnClickListener(this);
		bRight.setOnClickListener(this);
		us = new UserService();
		users = new LinkedList<UserRankingModel>();
		// The overlay stays up until usersResult or usersFault hides it.
		loadingViewHidden(false);
		us.ranking(AppData.getInstance().user.idUser, type, page, this);

	}
	@Override
	protected void onResume() {
		super.onResume();	
		// All of this app's notifications are cleared each time the ranking comes to the front.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();		
		// Registered only while resumed and unregistered in onPause; the two calls must stay
		// paired, because unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mHandleNotificationReceived);
	}

	public void setupNavBar() {
		// BARRA DE NAVEGACION
		TextView txtTitulo = (TextView) findViewById(R.id.navbar_txt_titulo);
		txtTitulo.setText("RANKING");
		ImageButton bMenu = (ImageButton) findViewById(R.id.navbar_btn_right);
		bMenu.setVisibility(View.VISIBLE);
		bMenu.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		// Because the own entry was removed, row 0 here is the first other player and not the
		// caller.
		UserRankingModel user = users.get(position);
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("idUserProfile", user.idUser);
		intent.putExtra("typeSelected",type);
		intent.putExtra("isRanking",true);
		// Finishing first keeps the ranking off the back stack; the type is passed along in
		// typeSelected.
		finish();
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int buttonId = v.getId();
		switch (buttonId) {
		case R.id.navbar_btn_right: {
			onBackPressed();
			break;
		}
		case R.id.bRightRanking: {		
			// The running request for the old type is stopped first, so its result is not appended
			// to the new type's list, and the old list leaves its loading state.
			us.stopTask();
			isRefreshing = false;
			listUsers.onLoadMoreComplete();
			// Value 2 makes usersResult slide the new panel in from the right, but only once its
			// data has arrived.
			animating = 2;
			// Wraps past the last type, for example 4 + 1 = 5, and 5 % 5 = 0.
			type = (type + 1) % 5;
			page = 0;
			// Empties the list in place, so the same object the adapter holds is cleared and page
			// 0 starts from nothing.
			users.removeAll(users);
			loadingViewHidden(false);
			us.ranking(AppData.getInstance().user.idUser, type, page, this);
			break;
		}
		case R.id.bLeftRanking: {
			us.stopTask();
			isRefreshing = false;
			listUsers.onLoadMoreComplete();
			animating = 1;
			// Java's % keeps the sign of the dividend: from type 0 we get -1 % 5 = -1, and the
			// check below turns it into 4.
			type = (type - 1) % 5;
			if (type < 0) {
				type = type + 5;
			}
			page = 0;
			users.removeAll(users);
			loadingViewHidden(false);
			us.ranking(AppData.getInstance().user.idUser, type, page, this);
			break;
		}
		default: 
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void usersResult(Object object) {
		int selection = 0;
		int top = 0;
		loadingViewHidden(true);
		// The result is cast unchecked to a LinkedList of UserRankingModel and appended after the
		// rows of the earlier pages.
		users.addAll((LinkedList<UserRankingModel>) object);
		listUsers.invalidateViews();
		listUsers.invalidate();
		// On page 0 the first element is the caller's own standing, shown in the header instead of
		// the list, so a page-0 result is expected to contain at least that entry.
		if (page == 0) {
			UserRankingModel me = users.removeFirst();
			setupMe(me);
			Resources r = getResources();
			int picId = 0;
			// Each case selects that type's panel list, wires its click and load-more listeners,
			// picks the title image by name and anchors the lower bar below that panel's
			// container.
			switch (type) {
			case 0: {
				listUsers = (LoadMoreListView) findViewById(R.id.listRanking1);
				listUsers.setOnItemClickListener(this);
				picId = r.getIdentifier("general_text", "drawable",
						"com.gallevel.games.cartados");
				listUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						isRefreshing = true;
						us.ranking(AppData.getInstance().user.idUser, type,
								page, RankingActivity.this);
					}
				});
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageBarraInferior.getLayoutParams();
				p.addRule(RelativeLayout.BELOW, R.id.rl_view_1);
				imageBarraInferior.setLayoutParams(p);
				break;
			}
			case 1: {
				listUsers = (LoadMoreListView) findViewById(R.id.listRanking2);
				listUsers.setOnItemClickListener(this);
				picId = r.getIdentifier("escoba_text", "drawable",
						"com.gallevel.games.cartados");
				listUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						isRefreshing = true;
						us.ranking(AppData.getInstance().user.idUser, type,
								page, RankingActivity.this);
					}
				});
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageBarraInferior.getLayoutParams();
				p.addRule(RelativeLayout.BELOW, R.id.rl_view_2);
				imageBarraInferior.setLayoutParams(p);
				break;
			}
			case 2: {
				listUsers = (LoadMoreListView) findViewById(R.id.listRanking3);
				listUsers.setOnItemClickListener(this);
				picId = r.getIdentifier("tute_text", "drawable",
						"com.gallevel.games.cartados");
				listUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						isRefreshing = true;
						us.ranking(AppData.getInstance().user.idUser, type,
								page, RankingActivity.this);
					}
				});
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageBarraInferior.getLayoutParams();
				p.addRule(RelativeLayout.BELOW, R.id.rl_view_3);
				imageBarraInferior.setLayoutParams(p);
				break;
			}
			case 3: {
				listUsers = (LoadMoreListView) findViewById(R.id.listRanking4);
				listUsers.setOnItemClickListener(this);
				picId = r.getIdentifier("cinquillo_text", "drawable",
						"com.gallevel.games.cartados");
				listUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						isRefreshing = true;
						us.ranking(AppData.getInstance().user.idUser, type,
								page, RankingActivity.this);
					}
				});
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageBarraInferior.getLayoutParams();
				p.addRule(RelativeLayout.BELOW, R.id.rl_view_4);
				imageBarraInferior.setLayoutParams(p);
				break;
			}
			case 4: {
				listUsers = (LoadMoreListView) findViewById(R.id.listRanking5);
				listUsers.setOnItemClickListener(this);
				picId = r.getIdentifier("brisca_text", "drawable",
						"com.gallevel.games.cartados");
				listUsers.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						isRefreshing = true;
						us.ranking(AppData.getInstance().user.idUser, type,
								page, RankingActivity.this);
					}
				});
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) imageBarraInferior.getLayoutParams();
				p.addRule(RelativeLayout.BELOW, R.id.rl_view_5);
				imageBarraInferior.setLayoutParams(p);
				break;
			}
			}
			// picId is the identifier of the title image picked by name in the case above.
			Bitmap bm = BitmapFactory.decodeResource(r, picId);
			imageType.setImageBitmap(bm);
		}
		// Advances after every result, so after page 0 a load-more asks for page 1, and so on.
		page++;
		// The first visible row and its pixel offset are captured before setAdapter, which resets
		// the scroll, and are restored below only for a load-more.
		selection = listUsers.getFirstVisiblePosition();
		View v = listUsers.getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		adapter.users = users;
		adapter.notifyDataSetChanged();
		listUsers.setAdapter(adapter);
		listUsers.setOnItemClickListener(this);
		if (isRefreshing) {
			listUsers.setSelectionFromTop(selection, top);
			isRefreshing = false;
			listUsers.onLoadMoreComplete();
		}
		imageBarraSuperior.setVisibility(View.VISIBLE);
		imageBarraInferior.setVisibility(View.VISIBLE);
		// Value 1 comes from the left arrow and value 2 from the right arrow. ViewFlipper wraps at
		// its ends just as type does, so going from type 0 to 4 moves from the first child to the
		// last.
		if (animating == 1) {
			animating = 0;
			flipper.setInAnimation(inFromLeftAnimation());
			flipper.setOutAnimation(outToRightAnimation());
			flipper.showPrevious();
		} else if (animating == 2) {
			animating = 0;
			flipper.setInAnimation(inFromRightAnimation());
			flipper.setOutAnimation(outToLeftAnimation());
			flipper.showNext();
		}
	}

	private void setupMe(UserRankingModel me) {

		ImageView ivRanking = (ImageView) findViewById(R.id.ivBackgroundMyRanking);
		TextView tvPosition = (TextView) findViewById(R.id.tvPositionMyRanking);
		TextView tvPosition2 = (TextView) findViewById(R.id.tvPositionMyRanking2);
		TextView tvNick = (TextView) findViewById(R.id.tvNickMyRanking);
		TextView tvPoints = (TextView) findViewById(R.id.tvPointsMyRanking);
		
		// Posicion
		String strPosition = me.getRanking() + "";
		// A ranking of 0 is shown as NJ and then falls into the final else branch below, giving
		// black text with no shadow.
		if (strPosition.equals("0")) {
			strPosition = "NJ";
		}
		
		
		
		
		// The bar and both arrows are recolored per type through resource names; a name that does
		// not exist resolves to id 0.
		switch(type){
		case 0:
			ivRanking.setBackgroundResource(getDrawable(context,"barrarankingmarron"));
			bLeft.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_izq_marron"));
			bRight.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_der_marron"));
			break;
		case 1:
			ivRanking.setBackgroundResource(getDrawable(context,"barrarankingamarilla"));
			bLeft.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_izq_amarilla"));
			bRight.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_der_amarilla"));
			break;
		case 2:
			ivRanking.setBackgroundResource(getDrawable(context,"barrarankingnaranja"));
			bLeft.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_izq_naranja"));
			bRight.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_der_naranja"));
			break;
		case 3:
			ivRanking.setBackgroundResource(getDrawable(context,"barrarankingazul"));
			bLeft.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_izq_azul"));
			bRight.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_der_azul"));
			break;
		case 4:
			ivRanking.setBackgroundResource(getDrawable(context,"barrarankingroja"));
			bLeft.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_izq_roja"));
			bRight.setBackgroundResource(getDrawable(context,"state_list_btn_flecha_der_roja"));
			break;
		}	
		tvPosition.setText(strPosition);
		tvPosition2.setText(strPosition);
		tvNick.setText(me.getNick());
		tvPoints.setText(me.getPoints() + "");
		// Places 1 to 3 get their own colors, and the two position views get shadows offset in
		// opposite directions; a radius of 0 in the else branch removes any shadow.
		if (me.getRanking() == 1) {
			tvPosition.setTextColor(getResources().getColor(R.color.orange));
			tvPosition.setShadowLayer(1, 1, 1, Color.BLACK);
			tvPosition2.setShadowLayer(1, -1, -1, Color.BLACK);
		} else if (me.getRanking() == 2) {
			tvPosition.setTextColor(getResources().getColor(R.color.gray));
			tvPosition.setShadowLayer(1, 1, 1, Color.BLACK);
			tvPosition2.setShadowLayer(1, -1, -1, Color.BLACK);
		} else if (me.getRanking() == 3) {
			tvPosition.setTextColor(getResources().getColor(R.color.red_type1));
			tvPosition.setShadowLayer(1, 1, 1, Color.BLACK);
			tvPosition2.setShadowLayer(1, -1, -1, Color.BLACK);
		} else {
			tvPosition.setTextColor(getResources().getColor(R.color.black));
			tvPosition.setShadowLayer(0, 0, 0, Color.BLACK);
			tvPosition2.setShadowLayer(0, 0, 0, Color.BLACK);
		}

	}

	@Override
	public void usersFault(int code, String message) {
		// Confirming the alert reaches alertOK, which leaves for the menu, so a failed load never
		// stays on an empty ranking.
		loadingViewHidden(true);
		AlertDialogOK ado = new AlertDialogOK();
		ado.showAlertOK("Error", message, this, this, -1);

	}

	@Override
	public void onBackPressed() {
		// Finishing the ranking and opening the menu with sliding_bar set replaces the default
		// back behavior.
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("sliding_bar",true);
		finish();
		startActivity(intent);
	}

	/**
	 * true hides the overlay and false shows it in front of every sibling; mDisplayBlocked is set
	 * to match the visibility.
	 */
	public void loadingViewHidden(boolean b) {
		if (b) {
			loadingView.setVisibility(View.INVISIBLE);
			loadingView.mDisplayBlocked = false;
		} else {
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.mDisplayBlocked = true;
		}
	}

	@Override
	public void alertOK(int result) {
		onBackPressed();
	}

	private Animation inFromRightAnimation() {

		// Moves horizontally from one full parent width to the right back to 0, in 300 ms with
		// acceleration, and is paired with outToLeft for the right arrow.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;

	}

	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(300);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;

	}

	/**
	 * Mirror of inFromRight, starting one parent width to the left, and paired with outToRight for
	 * the left arrow.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(300);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;

	}
	
	Context context = this;
	/**
	 * 0 means no slide is pending, 1 comes from the left arrow and 2 from the right; usersResult
	 * sets it back to 0 after sliding.
	 */
	int animating = 0;
	/**
	 * Looks up a drawable id by name in the given context's package and gives 0 when no such name
	 * exists; the asserts throw at once for a null context or name.
	 */
	public static int getDrawable(Context context, String name) {
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	//Notificaciones y Vibraciones
	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Vibrates for VIBRATE_TIME, 300 ms, only when vibration is enabled in AppData, and
			// always shows the exclamation marker.
			if (AppData.getInstance().vibration) {
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_TIME);
			}
			((ImageView) findViewById(R.id.exclamacion_rigth)).setVisibility(View.VISIBLE);
		}
	};



}
