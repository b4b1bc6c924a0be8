/*
 * Binds a list of chat messages to rows, building a new row for each position instead of reusing
 * convertView. Each message is drawn one of three ways: a "<toque>" message gets the toque layout,
 * a message from the logged-in user gets the right-hand layout with a delivery-state icon, and any
 * other message gets the left-hand layout. A date header is shown on the first row and on any
 * message flagged as starting a new day. getDrawable resolves icon names to drawable ids at run
 * time.
 */
package com.gallevel.games.cartados.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.models.MessageModel;

import java.util.ArrayList;

import junit.framework.Assert;

public class ChatAdapter extends BaseAdapter{
	
	//ESTADO DE MENSAJE ENVIADO
	public static final int MSG_STATE_OK = 0;
	public static final int MSG_STATE_SENDING = 1;
	public static final int MSG_STATE_ERROR = 2;
	public static final int MSG_STATE_TOQUE = 3;
	
	/**
	 * Stays null when the one-argument constructor is used, so it must be assigned before the list
	 * asks for the count or a row.
	 */
	public ArrayList<MessageModel> messages;
	private Context context;
	
	public ChatAdapter(Context context, ArrayList<MessageModel> messages){
		this.messages = messages;
		this.context = context;
	}
	
	public ChatAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Because a fresh layout is inflated on every call, a row can never carry over another
		// message's layout, spinner animation or visible date header.
		View v;
		MessageModel msg = messages.get(position);
		
		//<TOQUE>
		if(msg.getText().contains("<toque>")){
			LayoutInflater vi=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ToqueCell cell = new ToqueCell();
			
			v = vi.inflate(R.layout.chat_view_toque, null);
			
			//TEXTO DEL TOQUE
			cell.toque = (TextView) v.findViewById(R.id.tvToque);
			// Drops the first seven characters, which is the length of "<toque>", so "<toque>Hola"
			// becomes "Hola". contains() matches the tag anywhere, but the cut is always taken
			// from the start.
			cell.toque.setText(msg.getText().substring(7, msg.getText().length()));
			// FECHA DIA A DIA
			
			if(msg.isOtherDay||position==0){
				cell.fecha = (TextView) v.findViewById(R.id.tvFechaChat);
				cell.fecha.setText("-- "+msg.day + " --");
				cell.fecha.setVisibility(View.VISIBLE);
			}
						
		}else{//<MENSAJE NORMAL>
												
			LayoutInflater vi=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			Cell cell = new Cell();
	
			// Compares the logged-in user's id with the sender's id to choose between the
			// right-hand layout, which has a delivery spinner, and the left-hand one, which has
			// none.
			if(AppData.getInstance().user.getIdUser()==msg.getIdUser()){//ES DE MI USUARIO
				
				v = vi.inflate(R.layout.chat_view_right, null);
				
				cell.text = (TextView) v.findViewById(R.id.tvTextConversationRight);
				cell.hour = (TextView) v.findViewById(R.id.tvHourConversationRight);
				cell.hourView = (ImageView) v.findViewById(R.id.ivHourConversationRight);
				cell.imageSpinner = (ImageView) v.findViewById(R.id.conversationImageSpinner);
								
				if(msg.isOtherDay||position==0){
					cell.fecha = (TextView) v.findViewById(R.id.tvFechaChat);
					cell.fecha.setText("-- "+msg.day + " --");
					cell.fecha.setVisibility(View.VISIBLE);
				}
				
				// A message in the sending state shows the clock icon and a spinner that turns
				// once every 700 ms without end. OK and error states hide the spinner and swap in
				// the received or not-received icon. Other states leave the layout's defaults.
				if(msg.getState()==MSG_STATE_SENDING){
					
					int picId = getDrawable(context, "hora_chatprivado");
					cell.hourView.setImageResource(picId);
					cell.imageSpinner.bringToFront();
					cell.imageSpinner.setVisibility(View.VISIBLE);
							
					RotateAnimation anim = new RotateAnimation(0.0f, 360.0f , Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
					anim.setDuration(700);
			        anim.setInterpolator(new LinearInterpolator());
			        anim.setRepeatMode(Animation.RESTART);
			        anim.setRepeatCount(Animation.INFINITE);
					cell.imageSpinner.startAnimation(anim);
										
				}else if(msg.getState()==MSG_STATE_OK){
					
					cell.imageSpinner.setVisibility(View.GONE);
					cell.imageSpinner.setAnimation(null);
					
					cell.hourView.setImageResource(getDrawable(context, "horarecibido_chatprivado"));
								
				}else if(msg.getState()==MSG_STATE_ERROR){
					
					cell.imageSpinner.setVisibility(View.GONE);
					cell.imageSpinner.setAnimation(null);
					
					cell.hourView.setImageResource(getDrawable(context, "horanorecibido_chatprivado"));
					  
				}
				
			}else{//ES DEL OTRO USUARIO
				
				v = vi.inflate(R.layout.chat_view_left, null);
				
				cell.text = (TextView) v.findViewById(R.id.tvTextConversationLeft);
				cell.hour = (TextView) v.findViewById(R.id.tvHourConversationLeft);
				cell.hourView = (ImageView) v.findViewById(R.id.ivHourConversationLeft);

				if(msg.isOtherDay||position==0){
					
					cell.fecha = (TextView) v.findViewById(R.id.tvFechaChat);
					cell.fecha.setText("-- "+msg.day + " --");
					cell.fecha.setVisibility(View.VISIBLE);
				}
			}

			// For normal messages only, the holder is stored on the view and the text and hour are
			// filled in. Toque rows get no tag.
			v.setTag(cell);
			cell.text.setText(msg.getText());
			cell.hour.setText(msg.getHour());
		}
		
		return v;
	}

	public static class Cell {
		
		public TextView text;
		public ImageView hourView;
		public TextView hour;
		public TextView fecha;
		public ImageView imageSpinner;
	}
	
	public static class ToqueCell {
		
		public ImageView altavoz1;
		public ImageView altavoz2;
		public TextView toque;
		public TextView fecha;
	}
	
	/**
	 * Looks up a drawable id by name in the app's own package. getIdentifier returns 0 when no
	 * drawable has that name. The asserts throw if the context or the name is null.
	 */
	public static int getDrawable(Context context,String name){
		
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);
		
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
}
