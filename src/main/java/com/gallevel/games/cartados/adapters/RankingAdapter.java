/*
 * Shows ranking rows, each with the user's position, nick and points. The position number is drawn
 * in two TextViews that carry the same number. The top three places get orange, gray and red
 * colours with opposite one-pixel black shadows, and every other place is reset to plain black.
 * Row views are recycled through the Cell holder.
 */
package com.gallevel.games.cartados.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.models.UserRankingModel;

import java.util.LinkedList;

public class RankingAdapter extends BaseAdapter {
	
	/**
	 * Stays null when the one-argument constructor is used, so it must be assigned before the list
	 * is displayed.
	 */
	public LinkedList<UserRankingModel> users;
	private Context context;
	
	public RankingAdapter(Context context){
		this.context = context;
	}
	
	public RankingAdapter(Context context, LinkedList<UserRankingModel> users){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v;
		Cell cell;
		
		if (convertView != null) {
			v = convertView;
			cell = (Cell) v.getTag();
		} else {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.ranking_view, null);
			cell = new Cell();
			
			cell.tvPosition = (TextView) v.findViewById(R.id.tvPositionRanking);
			cell.tvPosition2 = (TextView) v.findViewById(R.id.tvPositionRanking2);
			cell.tvNick = (TextView) v.findViewById(R.id.tvNickRanking);
			cell.tvPoints = (TextView) v.findViewById(R.id.tvPointsRanking);

			v.setTag(cell);
		}
	
		// Both position views show the ranking value itself, not the list position, so the numbers
		// follow the server's ordering even if the list order differs.
		cell.tvPosition.setText(""+users.get(position).getRanking());
		cell.tvPosition2.setText(""+users.get(position).getRanking());
		cell.tvNick.setText(users.get(position).getNick());
		cell.tvPoints.setText(users.get(position).getPoints()+"");
		
		//Poner diferente el color a los 3 primeros
		if(users.get(position).getRanking() == 1){
			cell.tvPosition.setTextColor(context.getResources().getColor(R.color.orange));
			cell.tvPosition2.setTextColor(context.getResources().getColor(R.color.orange));
			cell.tvPosition.setShadowLayer(1, 1, 1, Color.BLACK);
			cell.tvPosition2.setShadowLayer(1, -1, -1, Color.BLACK);
		}
		else if(users.get(position).getRanking() == 2){
			cell.tvPosition.setTextColor(context.getResources().getColor(R.color.gray));
			cell.tvPosition2.setTextColor(context.getResources().getColor(R.color.gray));
			cell.tvPosition.setShadowLayer(1, 1, 1, Color.BLACK);
			cell.tvPosition2.setShadowLayer(1, -1, -1, Color.BLACK);
		}
		else if(users.get(position).getRanking() == 3){
			cell.tvPosition.setTextColor(context.getResources().getColor(R.color.red_type1));
			cell.tvPosition2.setTextColor(context.getResources().getColor(R.color.red_type1));
			cell.tvPosition.setShadowLayer(1, 1, 1, Color.BLACK);
			cell.tvPosition2.setShadowLayer(1, -1, -1, Color.BLACK);
		}else{
			cell.tvPosition.setTextColor(context.getResources().getColor(R.color.black));
			cell.tvPosition2.setTextColor(context.getResources().getColor(R.color.black));
			cell.tvPosition.setShadowLayer(0, 0, 0, Color.BLACK);
			cell.tvPosition2.setShadowLayer(0, 0, 0, Color.BLACK);
		}

		
		return v;
	}

	public static class Cell {
		
		public TextView tvNick;
		public TextView tvPoints;
		public TextView tvPosition;
		public TextView tvPosition2;
	}

}
