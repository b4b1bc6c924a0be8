/*
 * A tappable card view for Escoba, used for hand cards and for table cards, which are marked by
 * isTable. Touch-down takes the shared token on EscobaActivity only if the card is clickable, no
 * other card holds the token and it is this player's turn. Release toggles the card's highlight
 * through setFondoCartaVisible or setFondoCartaInvisible, passing isTable so the controller knows
 * which row to update. Only hand cards also report their position through cardClicked. Unlike the
 * Cinquillo card, table cards here can be tapped.
 */
package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.gallevel.games.cartados.EscobaActivity;
import com.gallevel.games.cartados.models.CardModel;

import junit.framework.Assert;

public class CardEscobaImage extends ImageView {
    public EscobaActivity controller;
	public int position;

    /**
     * True only while this card holds the shared token.
     */
    Boolean activeTouch = false;

    public String name = null;
    /**
     * Tracks whether the highlight is shown for this card; accepted taps toggle it.
     */
    public Boolean isThrowable = false;
    /**
     * Only the two table config methods set this flag, and nothing clears it.
     */
    public Boolean isTable = false;
    public Boolean isClickable = true;

	public CardEscobaImage(Context context) {
		super(context);
	}
	
	public CardEscobaImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An empty hand slot is hidden but keeps its layout space.
	 */
	public void configWithEmptyCard(Context context, EscobaActivity controller, int position) {
		
		this.position = position;
        isClickable = false;
        this.controller = controller;
        this.setVisibility(View.INVISIBLE);
	}

    public void configWithCard(Context context, final CardModel card, EscobaActivity controller, int position, boolean isOpponent) {

        this.setImageResource(CardEscobaImage.getDrawable(context, card.nameImage()));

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

    public void configWithEmptyTableCard(Context context, EscobaActivity controller, int position) {

        this.position = position;
        isClickable = false;
        this.controller = controller;
        isTable = true;
        this.setVisibility(View.INVISIBLE);
    }

    public void configWithTableCard(Context context, final CardModel card, EscobaActivity controller, int position) {

        this.position = position;
        // The image comes from escoba.table at this.position, while name comes from the card
        // argument, so both must be the same card. The position must be a valid index into table.
        this.setImageResource(CardEscobaImage.getDrawable(context, controller.escoba.table.get(this.position).nameImage()));
        isClickable = true;

        name = card.nameImage();
        this.controller = controller;

        isTable = true;

        this.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the card tappable with the new image.
     */
    public void setImageWithCard(final CardModel card, final Context context) {

        this.setImageResource(CardEscobaImage.getDrawable(context, card.nameImage()));
        isClickable = true;
        name = card.nameImage();
    }


	/**
	 * Resolves a drawable id by resource name in this app's package; getIdentifier returns 0 for
	 * an unknown name.
	 */
	public static int getDrawable(Context context, String name) {
		Assert.assertNotNull(context);
        Assert.assertNotNull(name);
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {

        try {


            if (me.getAction() == MotionEvent.ACTION_DOWN) {

                if (isClickable) {

                    // Me encargo del token cuando toca la carta
                    if (!controller.activeTouch && controller.escoba.game.isMyTurn()) {
                        controller.activeTouch = true;
                        activeTouch = true;
                    }

                }
            } else if (me.getAction() == MotionEvent.ACTION_UP) {

                // The turn is checked again on release. A tap that ends after the turn has passed
                // changes nothing but frees the token.
                if (isClickable && activeTouch && controller.escoba.game.isMyTurn()) {

                    // First accepted tap highlights the card and the next removes the highlight.
                    // Example: two taps on hand card 2 call setFondoCartaVisible(2, false), then
                    // setFondoCartaInvisible(2, false).
                    if(!isThrowable) {
                        controller.setFondoCartaVisible(position, isTable);
                    } else {
                        controller.setFondoCartaInvisible(position, isTable);
                    }

                    isThrowable = !isThrowable;

                    // Selecting a table card changes only its highlight; only hand cards notify
                    // cardClicked.
                    if (!isTable) {
                        controller.cardClicked(position);
                    }
                    setInactive();
                } else if (activeTouch) {
                    setInactive();
                }
            }

        } catch (Exception e) {
            // Freed only if this card took the token, so another card's drag is not affected.
            if (activeTouch) {
                setInactive();
            }
        }

		// Exceptions are dropped, freeing the token this card holds, and the event is always consumed.
		return true;
	}

    public void returnToInitialPosition() {
        // Slides from an offset equal to the view's left and top in its parent back to zero over
        // 300 ms, then frees the token.
        TranslateAnimation moverFigura = new TranslateAnimation(this.getLeft(), 0, this.getTop(), 0);
        moverFigura.setDuration(300);
        moverFigura.setFillAfter(true);
        startAnimation(moverFigura);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setInactive();
            }
        }, 300);
    }

    public void returnToInitialPositionWithoutAnimation() {

        // Same move with zero duration; the token is freed at once.
        TranslateAnimation moverFigura = new TranslateAnimation(this.getLeft(), 0, this.getTop(), 0);
        moverFigura.setDuration(0);
        moverFigura.setFillAfter(true);
        startAnimation(moverFigura);

        setInactive();
    }


    /**
     * Clears the two token flags and nothing else on the controller.
     */
    public void setInactive() {
        controller.activeTouch = false;
        activeTouch = false;
    }

    /**
     * Sets the flag and the highlight together, so the next accepted tap turns both off.
     */
    public void setThrowable() {
        isThrowable = true;
        controller.setFondoCartaVisible(position, isTable);
    }

    public void setNoThrowable() {
        isThrowable = false;
        controller.setFondoCartaInvisible(position, isTable);

    }
}
