/*
 * A compound view that inflates its own layout, keeps references to its title image and six text
 * fields, and fills them when config is called with a user and a game type. Construction must come
 * first, because config relies on the context and child views stored by the constructor.
 */
package com.gallevel.games.cartados.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.models.ScoreUserModel;
import com.gallevel.games.cartados.models.UserModel;

public class StatsView extends RelativeLayout{

	private TextView tvVictories, tvDraws, tvLosts, tvTotal, tvPosition, tvPoints;
	private ImageView imageTitle;
	private Context context;
	
	/**
	 * Inflating with attachToRoot set to true makes the layout's views children of this view, so
	 * the findViewById calls below can find them right away.
	 */
	public StatsView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(R.layout.stats_view, this, true);
	    this.context = context;
	    
	    this.imageTitle = (ImageView) this.findViewById(R.id.imageTitleStats);
	    this.tvTotal = (TextView) this.findViewById(R.id.tvTotalStats);
	    this.tvVictories = (TextView) this.findViewById(R.id.tvVictoriesStats);
	    this.tvDraws = (TextView) this.findViewById(R.id.tvDrawsStats);
	    this.tvLosts = (TextView) this.findViewById(R.id.tvLostsStats);
	    this.tvPosition = (TextView) this.findViewById(R.id.tvPositionStats);
	    this.tvPoints = (TextView) this.findViewById(R.id.tvPointsStats);
	}

	/**
	 * Each of the five game types picks its own score record from the user and a title drawable
	 * looked up by name in the app package.
	 */
	public void config(UserModel user,  int type){
		int picId = 0;
		ScoreUserModel scores = null;
		Resources r =  this.context.getResources();
		
		switch (type) {
		case GameModel.TYPE_GENERAL:
			scores = user.generalScores;
			// getIdentifier returns 0 when no drawable has that name.
			picId = r.getIdentifier("general_text", "drawable", "com.gallevel.games.cartados");
			break;
		case GameModel.TYPE_ESCOBA:
			scores = user.escobaScores;
			picId = r.getIdentifier("escoba_text", "drawable", "com.gallevel.games.cartados");
			break;
		case GameModel.TYPE_TUTE:
			scores = user.tuteScores;
			picId = r.getIdentifier("tute_text", "drawable", "com.gallevel.games.cartados");
			break;
		case GameModel.TYPE_CINQUILLO:
			scores = user.cinquilloScores;
			picId = r.getIdentifier("cinquillo_text", "drawable", "com.gallevel.games.cartados");
			break;
		case GameModel.TYPE_BRISCA:
			scores = user.briscaScores;
			picId = r.getIdentifier("brisca_text", "drawable", "com.gallevel.games.cartados");
			break;
		default:
			break;
		}
		//Get bitmap and set it
		Bitmap bm = BitmapFactory.decodeResource(r, picId);
		this.imageTitle.setImageBitmap(bm);
		
		//Set values
		int total = scores.wins + scores.draws + scores.lost;
		
		// Prefixing an empty string turns the int into text, because setText with a plain int
		// would treat it as a string resource id.
		tvTotal.setText("" + total);
		tvVictories.setText("" + scores.wins);
		tvDraws.setText("" + scores.draws);
		tvLosts.setText("" + scores.lost);
		tvPosition.setText("" + scores.ranking);
		tvPoints.setText("" + scores.points);
		
	}
	
}
