/*
 * Feeds the games menu list. Each position is a group of games, shown under a header that is
 * chosen from the status of the group's first game. Inside each group, every game becomes a
 * GameMenuView. The adapter acts as the delegate for those views and passes their clicks on to its
 * own delegate. setNewMessage flags a game as having unread chat, and the flag appears the next
 * time that game's row is built.
 */
package com.gallevel.games.cartados.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.utils.GameMenuDelegate;
import com.gallevel.games.cartados.utils.GamesMenuDelegate;

import java.util.LinkedList;

public class GamesMenuAdapter extends BaseAdapter implements GameMenuDelegate {

	// Delegate
	public GamesMenuDelegate delegate;
	// Model
	public LinkedList<LinkedList<GameModel>> games;
	private Context context;
	private final String NAME_UP_IN_PROGRESS_ME = "partida_curso_arriba_yo";
	private final String NAME_UP_IN_PROGRESS_HIM = "partida_curso_arriba_el";
	private final String NAME_UP_TO_ACCEPT = "partida_pendiente_arriba";
	private final String NAME_UP_FINISHED = "partida_terminada_arriba";

	public GamesMenuAdapter(Context context) {
		this.context = context;
	}

	public GamesMenuAdapter(Context context,
			LinkedList<LinkedList<GameModel>> games) {
		this.games = games;
		this.context = context;
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		Cell cell;
		// Rows are recycled through the Cell holder, so every branch below has to reset the delete
		// button's visibility and the header. Otherwise a recycled row would keep what the
		// previous group set.
		if (convertView != null) {
			v = convertView;
			cell = (Cell) v.getTag();
		} else {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.gamesmenu_view, null);
			cell = new Cell();

			// Imagen superior
			cell.imageUp = (ImageView) v.findViewById(R.id.imageUp);
			cell.bDeleteGames = (ImageButton) v.findViewById(R.id.bDeleteGames);
			// TextView con el tipo de partida
			cell.tvType = (TextView) v.findViewById(R.id.tvType);
			// LinearLayout donde se incluiran las partidas relacionadas con el tipo
			cell.llGamesMenu = (LinearLayout) v.findViewById(R.id.llGamesMenu);

			v.setTag(cell);
		}

		// Cargamos la imagen de la cabecera y configuramos el tipo de partida en
		// funcion de
		// Si de recibida, enviada o terminada las partidas
		Resources r = context.getResources();
		int picUp = 0;
		// The header is based only on the first game, so every game in a group is assumed to share
		// its status. For started games, the turn also selects "TU TURNO" or "TURNO DEL RIVAL".
		int stat = games.get(position).get(0).getStatus();
		switch (stat) {
		case GameModel.GAME_CREATED: // por aceptar
			cell.tvType.setText("PARTIDAS POR ACEPTAR");
			cell.bDeleteGames.setVisibility(View.INVISIBLE);
			picUp = r.getIdentifier(NAME_UP_TO_ACCEPT, "drawable","com.gallevel.games.cartados");
			break;
		case GameModel.GAME_STARTED: // en curso
			GameModel game = games.get(position).get(0);

			cell.bDeleteGames.setVisibility(View.INVISIBLE);
			if (game.turn == AppData.getInstance().user.idUser) {
				cell.tvType.setText("TU TURNO");
				picUp = r.getIdentifier(NAME_UP_IN_PROGRESS_ME, "drawable","com.gallevel.games.cartados");
			} else {
				cell.tvType.setText("TURNO DEL RIVAL");
				picUp = r.getIdentifier(NAME_UP_IN_PROGRESS_HIM, "drawable","com.gallevel.games.cartados");
			}
			break;

		case GameModel.GAME_ENDED: // terminadas
		case GameModel.GAME_ABORTED:
		case GameModel.GAME_EXPIRED:
			cell.tvType.setText("PARTIDAS ACABADAS");
			cell.bDeleteGames.setVisibility(View.VISIBLE);
		    picUp = r.getIdentifier(NAME_UP_FINISHED, "drawable","com.gallevel.games.cartados");
			// Only groups of finished games show the delete button and get the listener that calls
			// the delegate.
			cell.bDeleteGames.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					delegate.deleteGameMenuClicked();
				}
			});
			break;
		}
		Bitmap bm = BitmapFactory.decodeResource(r, picUp);
		cell.imageUp.setImageBitmap(bm);

		// Añadido juegos al LinearLayout
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.llGamesMenu);
		// Clears the game views that a recycled row still holds before adding this group's games.
		// Null entries are skipped.
		ll.removeAllViews();
		for (GameModel game : games.get(position)) {
			if (game != null) {
				GameMenuView gmv = new GameMenuView(context);
				gmv.config(game);
				// Clicks on a game reach gameMenuClicked below, which forwards them to this
				// adapter's delegate.
				gmv.delegate = this;
				ll.addView(gmv);
			}
		}

		return v;
	}

	public static class Cell {
		// Imagen de cabecera
		public ImageView imageUp;
		// Tipo de partida
		public TextView tvType;
		// Borrar
		public ImageButton bDeleteGames;
		// Donde se incluiran los juegos
		public LinearLayout llGamesMenu;
	}

	@Override
	public void gameMenuClicked(GameModel game) {
		delegate.gameMenuClicked(game);
	}

	/**
	 * Searches groups 0, 1 and 3 in that order and skips group 2, so at least four groups must
	 * exist when games is set. It stops at the first game whose id matches. If nothing matches, it
	 * changes nothing.
	 */
	public void setNewMessage(long idGame) {
		if (games != null) {
			for (int i = 0; i < 4; i++) {
				// La lista 2 se salta
				if (i != 2) {
					LinkedList<GameModel> listGames = games.get(i);
					for (GameModel game : listGames) {
						// Marcamos la partida con mensajes pendientes
						if (game.idGame == idGame) {
							game.pendingMessages=true;
							return;
						}
					}
				}
			}
		}
	}
}
