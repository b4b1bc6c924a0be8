/*
 * A tappable card view for Cinquillo, used both in the player's hand and on the table. It does not
 * drag. A tap takes the shared token on CinquilloActivity at touch-down, but only when the card is
 * clickable, the token is free and game.turn equals the current user's id. On release the card is
 * checked with canThrowWithCard; a playable card toggles its highlighted background and reports
 * its position through cardClicked. Every handled path, and any exception, ends by freeing the
 * token.
 */
package com.gallevel.games.cartados.utils;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.gallevel.games.cartados.AppData;
import com.gallevel.games.cartados.CinquilloActivity;
import com.gallevel.games.cartados.models.CardModel;

import junit.framework.Assert;

public class CardCinquilloImage extends ImageView {
    public CinquilloActivity controller;
	public int position;

    /**
     * True only while this card holds the shared token.
     */
    Boolean activeTouch = false;

    public String name = null;
    /**
     * Tracks whether the highlight background is currently shown for this position. Accepted taps
     * toggle it, and setThrowable and setNoThrowable set it.
     */
    public Boolean isThrowable = false;
    public Boolean isClickable = true;

	public CardCinquilloImage(Context context) {
		super(context);
	}
	
	public CardCinquilloImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * An empty hand slot is GONE and takes no space, while an empty table slot is INVISIBLE and
	 * keeps its space.
	 */
	public void configWithEmptyCard(Context context, CinquilloActivity controller, int position) {
		
		this.position = position;
        isClickable = false;
        this.controller = controller;
        this.setVisibility(View.GONE);
	}

    public void configWithCard(Context context, final CardModel card, CinquilloActivity controller, int position, boolean isOpponent) {

        this.setImageResource(CardCinquilloImage.getDrawable(context, card.nameImage()));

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

    public void configWithEmptyTableCard(Context context, CinquilloActivity controller, int position) {

        this.position = position;
        isClickable = false;
        this.controller = controller;
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * Table cards show their image but never react to taps.
     */
    public void configWithTableCard(Context context, final CardModel card, CinquilloActivity controller, int position) {

        this.position = position;
        this.setImageResource(CardCinquilloImage.getDrawable(context, card.nameImage()));
        isClickable = false;

        name = card.nameImage();

        this.controller = controller;

        this.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the card tappable again; setImageWithString below changes only the image and name.
     */
    public void setImageWithCard(final CardModel card, final Context context) {

        this.setImageResource(CardCinquilloImage.getDrawable(context, card.nameImage()));
        this.isClickable = true;
        name = card.nameImage();
    }

    public void setImageWithString (final String newName, final Context context) {

        this.setImageResource(CardCinquilloImage.getDrawable(context, newName));
        name = newName;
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

                // The down check compares game.turn with the user's id; the release check uses
                // isMyTurn() instead.
                if (isClickable) {

                    // Me encargo del token cuando toca la carta
                    if (!controller.activeTouch && controller.cinquillo.game.turn == AppData.getInstance().user.idUser) {
                        controller.activeTouch = true;
                        activeTouch = true;
                    }

                }
            } else if (me.getAction() == MotionEvent.ACTION_UP) {

                if (isClickable && activeTouch) {
                    if (controller.cinquillo.game.isMyTurn()){
                        // position indexes myHand directly, so view positions must match the hand
                        // order.
                        CardModel card = controller.cinquillo.game.myHand.get(position);

                        // An unplayable card only has isThrowable cleared; the highlight is left
                        // as it was and cardClicked is not called.
                        if(!controller.cinquillo.canThrowWithCard(card)) {
                            isThrowable = false;
                            setInactive();
                        } else {
                            // The first accepted tap shows the highlight and the second hides it;
                            // cardClicked is called on both.
                            if(!isThrowable) {
                                controller.setFondoCartaVisible(position);
                            } else {
                                controller.setFondoCartaInvisible(position);
                            }

                            isThrowable = !isThrowable;

                            controller.cardClicked(position);
                            setInactive();
                        }
                    } else {
                        // The turn passed since the touch began: nothing to do but free the token.
                        setInactive();
                    }
                }
            } else if (me.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture calls setInactive whether or not this card took the token.
                setInactive();
            }

        } catch (Exception e) {
            // Any exception, such as a position outside myHand, is only logged, the token this card
            // holds is freed, and the touch is still consumed.
            e.printStackTrace();
            Log.e("PROPIO", e.toString());
            Log.e("PROPIO", "ERROR");
            if (activeTouch)
                setInactive();
        }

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

    /**
     * Same move with zero duration; the token is freed at once.
     */
    public void returnToInitialPositionWithoutAnimation() {

        TranslateAnimation moverFigura = new TranslateAnimation(this.getLeft(), 0, this.getTop(), 0);
        moverFigura.setDuration(0);
        moverFigura.setFillAfter(true);
        startAnimation(moverFigura);

        setInactive();
    }


    /**
     * Unlike the Brisca card, this only clears the two flags and tells the controller nothing
     * more.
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
        controller.setFondoCartaVisible(position);
    }

    public void setNoThrowable() {
        isThrowable = false;
        controller.setFondoCartaInvisible(position);

    }
}
