/*
 * Lists search results, showing each user's nick and a profile button and a play button. Rows are
 * recycled through the Cell holder, and the button panel is shown only for users whose isSearching
 * flag is set. A tap calls the delegate with the row position and a code: 0 for profile, 1 for
 * play.
 */
package com.gallevel.games.cartados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.models.UserModel;
import com.gallevel.games.cartados.utils.SearchUsersDelegate;

import java.util.LinkedList;

public class SearchUsersAdapter extends BaseAdapter {
	
	// Modelo
	private LinkedList<UserModel> users;
	private Context context;
	// Delegate
	public SearchUsersDelegate delegate;
	
	public	SearchUsersAdapter(Context context, LinkedList<UserModel> users){
		this.users = users;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		Cell cell;
		if (convertView != null) {
			v = convertView;
			cell = (Cell) v.getTag();
		} else {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.search_users_view, null);
			cell = new Cell();
			cell.nick = (TextView)v.findViewById(R.id.tvNickSearch);
			cell.layoutButtons = (RelativeLayout) v.findViewById(R.id.layoutButtons);
			cell.bProfile = (ImageButton)v.findViewById(R.id.bProfileSearch);
			cell.bPlay = (ImageButton)v.findViewById(R.id.bPlaySearch);
			v.setTag(cell);
		}
		
		cell.nick.setText(users.get(position).nick);
		// The listeners are replaced on each bind because they capture position. A recycled row
		// that kept its old listeners would report the user it showed before.
		cell.bProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.clickedButtonUser(position,0);
			}
		});
		cell.bPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delegate.clickedButtonUser(position,1);
			}
		});
		
		//Preparamos el layoutButtons
		cell.layoutButtons.getBackground().setAlpha(60);
		if(users.get(position).isSearching){
			cell.layoutButtons.setVisibility(View.VISIBLE);			
		}else{
			cell.layoutButtons.setVisibility(View.INVISIBLE);
		}
		
		return v;
	}

	public static class Cell {
		
		public TextView nick;
		public RelativeLayout layoutButtons;
		public ImageButton bProfile;
		public ImageButton bPlay;
	}

}
