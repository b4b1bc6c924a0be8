/*
 * Shows one card as an ImageView and lets the player drag it with a finger. The config and
 * setImage methods load the card picture by drawable name and set whether the card may be touched.
 * onTouchEvent then runs the drag in three steps: DOWN takes a lock shared through the
 * TuteActivity controller, MOVE shifts the drawn image with near-instant translate animations, and
 * UP decides by screen position whether the card goes to the deck, to the table or to a new slot
 * in the hand. Drop handlers call setInactive, at once or after the return animation, to free the
 * lock for the next card.
 */
package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.gallevel.games.cartados.TuteActivity;
import com.gallevel.games.cartados.models.CardModel;

import junit.framework.Assert;

public class CardTuteImage extends ImageView{
	
	/**
	 * Offsets of the touch from the view's center, in pixels from the view's layout spot; anterior
	 * is the last drawn offset and actual the newest one.
	 */
	public float anteriorX, anteriorY;
	public float actualX, actualY;
	/**
	 * Index of this card in the hand, passed to the controller's throw, sample-card and insert
	 * calls.
	 */
	public int position;
	/**
	 * True only while this card holds the drag, and MOVE and UP are ignored otherwise;
	 * controller.activeTouch is the shared flag that keeps other cards from starting a drag.
	 */
	Boolean activeTouch=false;
	public TuteActivity controller;
	public String name=null;
	/**
	 * Game-level touch flag checked on DOWN, kept apart from View's own clickable state, which
	 * only some config methods also change.
	 */
	public Boolean isClickable=true;
	
	public CardTuteImage(Context context) {
	    super(context);
	}

	public CardTuteImage(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public void configWithEmptyCard(Context context, TuteActivity controller, int position)
	{
		this.position=position;
		// An empty slot is hidden and never picks up a drag.
		isClickable=false;
		this.controller=controller;
		setVisibility(INVISIBLE);

	}
	
	
	public void configWithEmptySampleCard(Context context, TuteActivity controller)
	{
		position=0;
		setClickable(false);
		isClickable=false;
		this.controller=controller;
		setVisibility(INVISIBLE);

	}
	
	
	public void configWithCard(Context context, CardModel card, TuteActivity controller, int position, boolean isOpponent)
	{

		
		setImageResource(getDrawable(context, card.nameImage()));
		// Opponent cards are shown but cannot start a drag.
		if(!isOpponent)
		{
			isClickable=true;
		}
		else
		{
			isClickable=false;
		}
		name=card.nameImage();
		this.controller = controller;
		this.position = position;
		setVisibility(VISIBLE);

	    
	}
	
	public void setImageWithString(String newName, Context context)
	{
		setImageResource(getDrawable(context, newName));
		isClickable=true;
		name=newName;

	}
	
	public void setImageWithCard(CardModel card, Context context, boolean isClickable)
	{
		setImageResource(getDrawable(context, card.nameImage()));
		setClickable(isClickable);
		this.isClickable=isClickable;
		name=card.nameImage();

	}
	
	public static int getDrawable(Context context, String name)
	{
	    Assert.assertNotNull(context);
	    Assert.assertNotNull(name);
	    // getIdentifier finds the drawable by its resource name at run time and gives 0 when no
	    // such resource exists; the asserts throw at once on a null context or name.
	    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) 
		{
			
			// Only one card can be dragged at a time: the first card whose DOWN finds the shared
			// flag clear takes it.
			if(!controller.activeTouch && isClickable){
				controller.activeTouch=true;
				controller.setActiveCard(this);	
				activeTouch=true;
				
				//Obtengo donde se ha tocado para ver si se debe mover o no la carta
				anteriorX= event.getX() - getWidth()/2;
				// getX is measured from the view itself, so for a width of 100 a touch at x=80
				// gives an offset of 30 right of center.
				anteriorY= event.getY() - getHeight()/2;
				// Not moved yet: the card is in its place.
				actualX=0;
				actualY=0;

			}
			// Returning true even when the drag is refused keeps this view as the target of the
			// gesture, so its later MOVE and UP events still arrive here and are dropped by the
			// activeTouch checks.
			return true;
		} else
			if (event.getAction() == MotionEvent.ACTION_MOVE && activeTouch) 
			{
				activeTouch=true;
				//Obtengo nueva posicion
				actualX= event.getX()-getWidth()/2;
				actualY = event.getY() - getHeight()/2;
				
					//Creo el animate mediante desplazamiento
					TranslateAnimation moverFigura = 
							new TranslateAnimation(anteriorX, actualX, anteriorY, actualY);
					// A 1 ms animation with fill-after moves only the drawn image, not the layout
					// bounds, so getX stays measured from the original spot and the offsets stay
					// valid from one move to the next.
					moverFigura.setDuration(1);
					moverFigura.setFillAfter(true);
					
					startAnimation(moverFigura);

					//Guardo la posicion
					anteriorX=actualX;
					anteriorY=actualY;
				
				
			} else
				
				if (event.getAction() == MotionEvent.ACTION_UP && activeTouch) 
				{
					//Obtengo nueva posicion
					float actualRawX= event.getRawX()- getWidth()/2 ;
					// Screen coordinates of the drop point, compared below with the on-screen
					// locations of the deck image and the table views.
					float actualRawY = event.getRawY() - getHeight()/2;
					
					
					
					int [] posPinte = new int [2];
					controller.getImageBaraja().getLocationOnScreen(posPinte);
					
					// The deck zone spans 1.5 times the deck image from its top-left corner: a
					// deck at x=500 that is 80 wide accepts a drop x above 500 and below 620.
					int barajaX = posPinte[0];
					int barajaY = posPinte[1];
					
					int [] posMesa = new int [2];
					controller.tableCard1.getLocationOnScreen(posMesa);
					// The table zone runs from tableCard1's corner to tableFantasma's far corner,
					// widened by 20 px on three sides and by 50 px at the bottom.
					int [] posFantasma = new int [2];
					controller.tableFantasma.getLocationOnScreen(posFantasma);
					
					//Si es una carta para cantar
					if((controller.tute.game.deckSize>1 || controller.tute.game.myHand.size()==7) && actualRawX>barajaX && actualRawX<barajaX+controller.getImageBaraja().getWidth()*1.50 && actualRawY>barajaY && actualRawY<barajaY+controller.getImageBaraja().getHeight()*1.50){

						// The deck can only be empty here when the hand holds 7 cards; the drop
						// then counts as a throw.
						if(controller.tute.game.deckSize==0){
							
							//Carta para tirar
							controller.throwCard(position);
							setInactive();
						}
						else
						{
							//Cantar o dejar en canto
							
							if(controller.tute.sampleCardOwner==0 ||  controller.tute.sampleCardAction==2 || controller.tute.game.deckSize ==0)
							{
								// The sample card can be swapped when its owner is 0 or its action
								// is 2; otherwise the card slides back.
								controller.changeSampleCard(position);
								setInactive();

							}
							else
							{
								returnToInitialPosition();
								
							}

						}

						
					}
					else
					//Si es una carta para tirar
					if(actualRawX>posMesa[0]-20 && actualRawX<posFantasma[0]+controller.tableFantasma.getWidth()+20 && actualRawY>posMesa[1]-20 && actualRawY<posFantasma[1]+controller.tableFantasma.getHeight()+50){
						
						controller.throwCard(position);
						setInactive();
	

					}
					else
					//Si no es una carta para insertar en baraja
					if(actualY<-getHeight()){
						
						// A drop more than one card height above its slot that hit neither zone
						// slides back.
						returnToInitialPosition();
	

					}
					else
					{
						
						
						// Otherwise the hand is reordered: the loop walks the hand views from left
						// to right and looks for the gap whose screen x range holds the drop
						// point.
						for(int i=0; i<controller.tute.game.myHand.size(); i++){
							CardTuteImage cardView = controller.getCard(i);
							// If any hand view scanned so far is hidden, the card snaps back
							// without animation and no reorder happens.
							if(cardView.getVisibility()==INVISIBLE)
							{
								returnToInitialPositionWithoutAnimation();
								
								return true;
							}

							
							int [] posCarta = new int [2];
							cardView.getLocationOnScreen(posCarta);
							int cartaX = posCarta[0];

							// Left of the first card: the card moves to the front, unless it is
							// already there.
							if(i==0 && actualRawX < cartaX){
								
								if(position!=0)
								{
									//Reordeno la baraja
									controller.insertCardBack(cardView.position, position);
									

								}
								else
								{
									returnToInitialPosition();
									
								}
								setInactive();
								return true;
	
							}
							else if(i==controller.tute.game.myHand.size()-1 && actualRawX >= cartaX){
								// At or right of the last card's left edge: the card moves to the
								// end, unless it is already last.
								if(position!=i)
								{
									controller.insertCardAdv(cardView.position, position);
	
								}
								else
								{
									
									returnToInitialPosition();

								}
								setInactive();
								
								return true;
	
							}								
							else if(i<controller.tute.game.myHand.size()-1){
								
								CardTuteImage cardView2 = controller.getCard(i+1);
								int [] posCarta2 = new int [2];
								cardView2.getLocationOnScreen(posCarta2);
								int carta2X = posCarta2[0];
								
								if(actualRawX >= cartaX && actualRawX < carta2X){
								
									// Between card i and card i+1, a card coming from the left
									// goes through insertCardAdv at card i's position, and one
									// coming from the right goes through insertCardBack at card
									// i+1's position.
									if(position<cardView.position){
										controller.insertCardAdv(cardView.position, position);
									}
									else if(position>cardView.position){
										controller.insertCardBack(cardView2.position, position);
									}
									else
									{
										returnToInitialPosition();
									}
									setInactive();
									return true;
								}

																		
							}					
	
						}
						


					}
					
					

					
					
				}

		return true;
	}
	
	/**
	 * Slides back over 300 ms and releases the drag lock only after the animation ends, so no
	 * other card is picked up mid-slide, unless the caller released it at once.
	 */
	public void returnToInitialPosition()
	{
		TranslateAnimation moverFigura = 
				new TranslateAnimation(actualX, 0, actualY, 0);
		// The animation runs from the current drag offset to 0, the layout spot, and fill-after
		// holds the card there.
		moverFigura.setDuration(300);
		moverFigura.setFillEnabled(true);
		moverFigura.setFillAfter(true);
		startAnimation(moverFigura);
		
		 // Handler() binds to the calling thread's looper, here the UI thread that delivers touch
		 // events, so run fires on it after 300 ms.
		 Handler handler = new Handler(); 
	     handler.postDelayed(new Runnable() { 
		   public void run() { 
			   // Skips the release when a caller already called setInactive, so the controller is
			   // not told twice.
			   if (activeTouch)
			   {
				   setInactive();
			   }

		   } 
		}, 300); 
		
	}
	
	public void returnToInitialPositionWithoutAnimation()
	{
		TranslateAnimation moverFigura = 
				new TranslateAnimation(actualX, 0, actualY, 0);
		// Duration 0 snaps the card back in one frame, and the lock is freed right away.
		moverFigura.setDuration(0);
		moverFigura.setFillEnabled(true);
		moverFigura.setFillAfter(true);
		startAnimation(moverFigura);
		
	   setInactive();
		
	}
	
	public void setInactive()
	{
		// Clears the shared flag and the local flag before notifying the controller.
		controller.activeTouch=false;
	    activeTouch=false;
		controller.setInactiveCard();

	}
	
	

}
