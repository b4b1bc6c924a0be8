/*
 * A draggable card view for the Brisca hand, shared among all cards through a touch token on
 * BriscaActivity. Touch-down takes the token (controller.activeTouch plus setActiveCard) only if
 * no other card holds it and the card is clickable. Each move re-animates the view so it stays
 * centred under the finger. Release picks an action from the drop's screen position: the deck area
 * swaps the card for the sample card or throws it, the table area throws it, a drag far upward
 * returns it, and anything else reorders the hand. Every ending path frees the token through
 * setInactive. A config method must have set controller before the first touch, because
 * onTouchEvent dereferences it.
 */
package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.gallevel.games.cartados.BriscaActivity;
import com.gallevel.games.cartados.models.CardModel;

import junit.framework.Assert;

public class CardBriscaImage extends ImageView {
    public BriscaActivity controller;
	/**
	 * Index of this card in the hand, passed to throwCard, changeSampleCard and the insertCard
	 * methods.
	 */
	public int position;

    /**
     * Finger offset from the card's centre in view coordinates, used as the animation's
     * translation; reset to 0 on touch-down.
     */
    public float actualX;
    public float actualY;

    /**
     * Offset reached by the previous move; the next animation starts from here.
     */
    public float anteriorX;
    public float anteriorY;

    /**
     * True only while this card holds the shared token.
     */
    Boolean activeTouch = false;

    public String name = null;
    /**
     * The only clickability flag onTouchEvent checks; it is kept apart from View.setClickable,
     * which only some setters also update.
     */
    public Boolean isClickable = true;

	public CardBriscaImage(Context context) {
		super(context);
	}
	
	public CardBriscaImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hidden slot that can't be dragged; the image and name are left as they were.
	 */
	public void configWithEmptyCard(Context context, BriscaActivity controller, final int position) {
		
		this.position = position;

        isClickable = false;
        this.controller = controller;
        this.setVisibility(View.INVISIBLE);
	}

    /**
     * Sample-card slot, always at position 0, hidden and not draggable.
     */
    public void configWithEmptySampleCard(Context context, BriscaActivity controller) {

        this.position = 0;

        setClickable(false);
        isClickable = false;

        this.controller = controller;
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * Opponent cards are shown but can't be dragged.
     */
    public void configWithCard(Context context, final CardModel card, BriscaActivity controller, final int position, boolean isOpponent) {

        this.setImageResource(CardBriscaImage.getDrawable(context, card.nameImage()));

            if (!isOpponent) {
               isClickable = true;
            } else {
                isClickable = false;
            }

        name = card.nameImage();

        this.controller = controller;
        this.position = position;
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the card draggable whatever its earlier state; the View's own clickable flag is left
     * unchanged.
     */
    public void setImageWithString (final String newName, final Context context) {
        this.setImageResource(CardBriscaImage.getDrawable(context, newName));
        isClickable = true;
        name = newName;
    }

    public void setImageWithCard(final CardModel card, final Context context, final boolean isClickable) {

        this.setImageResource(CardBriscaImage.getDrawable(context, card.nameImage()));
        this.setClickable(isClickable);
        this.isClickable = isClickable;
        name = card.nameImage();
    }

	/**
	 * Resolves a drawable id by resource name in this app's package; getIdentifier returns 0 when
	 * no drawable has that name. A null argument fails the assertion.
	 */
	public static int getDrawable(Context context, String name) {
		Assert.assertNotNull(context);
        Assert.assertNotNull(name);
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

        // A down on a non-clickable card, or while another card holds the token, still returns
        // true, so the rest of the gesture comes here and is ignored because activeTouch stays
        // false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            //Token
            if (!controller.activeTouch) {
                if (isClickable) {
                    controller.activeTouch = true;
                    controller.setActiveCard(this);
                    activeTouch = true;
                    // The first move animates from this offset. Example: a 100-px-wide card
                    // touched at x=70 starts with anteriorX=20.
                    anteriorX = event.getX() - (this.getWidth() /2);
                    anteriorY = event.getY() - (this.getHeight() /2);
                    actualX = 0;
                    actualY = 0;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {


            if (activeTouch) {

                activeTouch = true;
                actualX = event.getX() - (this.getWidth() /2);
                actualY = event.getY() - (this.getHeight() /2);
                // Because of the 1 ms duration and fillAfter, the card stays at the new offset;
                // chaining from the previous offset makes it follow the finger.
                TranslateAnimation moverFigura = new TranslateAnimation(anteriorX, actualX, anteriorY, actualY);

                moverFigura.setDuration(1);
                moverFigura.setFillAfter(true);
                startAnimation(moverFigura);
                anteriorX = actualX;
                anteriorY = actualY;

            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (activeTouch) {


                //Datos para calcular si la carta quiere que hagamos otra cosa
                float actualRawX = event.getRawX() - (this.getWidth() /2);
                // Raw screen coordinates, shifted by half the card size, so they can be compared
                // with getLocationOnScreen results.
                float actualRawY = event.getRawY() - (this.getHeight() /2);

                //Informacion sobre donde esta el mazo y si lo hemos pulsado
                int posPinte[] = new int[2];
                controller.getImageBaraja().getLocationOnScreen(posPinte);
                int barajaX = posPinte[0];
                int barajaY = posPinte[1];

                int posMesa[] = new int[2];
                controller.tableCard1.getLocationOnScreen(posMesa);
                int posFantasma[] = new int[2];
                controller.tableFantasma.getLocationOnScreen(posFantasma);

                // The deck's hit box runs from its top-left corner to 1.5 times its width and
                // height. Example: a deck at (500,300) that is 80×120 accepts x between 500 and
                // 620 and y between 300 and 480. The deck is skipped when deckSize is below 2 and
                // the hand does not hold exactly 7 cards.
                if (!(controller.brisca.game.deckSize < 2 && controller.brisca.game.myHand.size() != 7) && actualRawX > barajaX && actualRawX < barajaX + (controller.getImageBaraja().getWidth() * 1.5) && actualRawY > barajaY && actualRawY < barajaY + (controller.getImageBaraja().getHeight() * 1.5)) {


                    // With the deck empty, a drop on the deck plays the card.
                    if (controller.brisca.game.deckSize == 0) {
                        controller.throwCard(position);
                        setInactive();

                    }else if (controller.brisca.sampleCardOwner != 0 && controller.brisca.sampleCardAction != 2 && controller.brisca.game.deckSize != 0) {
                        // A sampleCardOwner other than 0, a sampleCardAction other than 2 and a
                        // non-empty deck send the card back; in every other case the card is
                        // swapped with the sample card.
                        returnToInitialPosition();

                    } else {
                        controller.changeSampleCard(position);
                        setInactive();
                    }




                } else if (actualRawX > posMesa[0] && actualRawX < posFantasma[0] + controller.tableFantasma.getWidth() && actualRawY > posMesa[1] && actualRawY < posFantasma[1] + controller.tableFantasma.getHeight()) {

                    // A drop inside the rectangle from tableCard1's top-left corner to
                    // tableFantasma's bottom-right corner plays the card.
                    controller.throwCard(position);
                    setInactive();

                } else if (actualY < -this.getHeight()) {

                   // Dragged up by more than its own height without hitting a target, the card
                   // slides back.
                   returnToInitialPosition();
                } else {


                    //Calculo para ver donde hay que poner la carta
                    for (int i = 0; i < controller.brisca.game.myHand.size(); i++) {


                        // Hand views are read in hand order. If any one of them is hidden, the
                        // reorder stops, the card snaps back and the token is freed.
                        CardBriscaImage cardView = controller.getCard(i);

                        if (cardView.getVisibility() == View.INVISIBLE) {
                            returnToInitialPositionWithoutAnimation();
                            return true;
                        }

                        int posCarta[] = new int[2];
                        cardView.getLocationOnScreen(posCarta);

                        int cartaX = posCarta[0];


                        // Left of the first card moves this card to the front. If it is already
                        // first, it slides back.
                        if (i == 0 && actualRawX < cartaX) {

                            if (position != 0) {

                                controller.insertCardBack(cardView.position, position);
                            } else {
                                returnToInitialPosition();
                            }

                            setInactive();
                            return true;
                        }

                        // At or past the last card's left edge moves this card to the end.
                        if (i == (controller.brisca.game.myHand.size() - 1) && actualRawX >= cartaX) {

                            if (position != i) {
                                controller.insertCardAdv(cardView.position, position);
                            } else {
                                returnToInitialPosition();
                            }

                            setInactive();
                            return true;
                        }

                        if (i < (controller.brisca.game.myHand.size() - 1)) {

                            CardBriscaImage cardView2 = controller.getCard(i + 1);
                            int posCarta2[] = new int[2];
                            cardView2.getLocationOnScreen(posCarta2);
                            int carta2X = posCarta2[0];

                            // Between the left edges of cards i and i+1. A card from further left
                            // goes in at i with insertCardAdv, and one from further right goes in
                            // at i+1 with insertCardBack. Example: card 3 dropped between 0 and 1
                            // calls insertCardBack(1, 3); card 0 dropped between 2 and 3 calls
                            // insertCardAdv(2, 0).
                            if (actualRawX >= cartaX && actualRawX < carta2X) {

                                if (position < cardView.position) {

                                    controller.insertCardAdv(cardView.position, position);

                                } else if (position > cardView.position) {
                                    controller.insertCardBack(cardView2.position, position);
                                } else {
                                    returnToInitialPosition();
                                }

                                // The token is freed at once, even when returnToInitialPosition is
                                // still animating.
                                setInactive();
                                return true;
                            }
                        }
                    }
                }
            }
		}

		// Every event is consumed, including those ignored above.
		return true;
	}

    /**
     * Slides from the last drag offset back to 0 over 300 ms. The token is freed only when the
     * slide ends, so no other card can be picked up meanwhile, unless the caller freed it at once.
     */
    public void returnToInitialPosition() {
        TranslateAnimation moverFigura = new TranslateAnimation(actualX, 0, actualY, 0);
        moverFigura.setDuration(300);
        moverFigura.setFillEnabled(true);
        moverFigura.setFillAfter(true);
        startAnimation(moverFigura);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked so that setInactive, and with it controller.setInactiveCard, is skipped
                // when the token was already freed during the slide.
                if (activeTouch) {
                    setInactive();
                }
            }
        }, 300);
    }

    public void returnToInitialPositionWithoutAnimation() {

        // Same jump back with zero duration; the token is freed at once instead of after a delay.
        TranslateAnimation moverFigura = new TranslateAnimation(actualX, 0, actualY, 0);
        moverFigura.setDuration(0);
        moverFigura.setFillEnabled(true);
        moverFigura.setFillAfter(true);
        startAnimation(moverFigura);

        setInactive();
    }


    /**
     * Releases both sides of the token and clears the controller's active card, undoing what
     * touch-down set.
     */
    public void setInactive() {
        controller.activeTouch = false;
        activeTouch = false;
        controller.setInactiveCard();

    }
}
