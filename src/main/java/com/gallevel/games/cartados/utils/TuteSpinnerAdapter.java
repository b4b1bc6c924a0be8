/*
 * Spinner adapter whose first row is a bold header that is always disabled and whose other four
 * rows are suit entries, each with an icon and a value of 20 or 40. getCustomView builds each row
 * and also disables a suit row for good once either player's entry for it in the tute's cante
 * lists is nonzero, since nothing sets a row back to enabled.
 */
package com.gallevel.games.cartados.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevel.games.cartados.R;
import com.gallevel.games.cartados.TuteActivity;

public class TuteSpinnerAdapter extends ArrayAdapter<String>
{
    /**
     * Row texts; rows 1 to 4 use arr_images[row-1] and index row-1 of the cante lists.
     */
    static String[] strings = { "J. Especiales", "Cantar Espadas", "Cantar Copas", "Cantar Bastos", "Cantar Oros" };

    int[] arr_images = { R.drawable.espadas11m1, R.drawable.copas11m1, R.drawable.basto11m1, R.drawable.oros11m1 };
    TuteActivity controller;
    //False si esta desactivado y true si esta activado
    private boolean[] itemsActivated = {false, true, true, true, true};

    public TuteSpinnerAdapter(TuteActivity controller, int textViewResourceId )
    {
        super(controller, textViewResourceId, strings);
        this.controller=controller;

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getCustomView(position, convertView, parent);
    }


    @Override
    public boolean areAllItemsEnabled()
    {
        //Return false to gray out the disabled element
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
    	return itemsActivated[position];
    }

    //Me desactiva la posicion del array
    public void desactivarPosicion(int position)
    {
    	itemsActivated[position]=false;
    }
    
    public View getCustomView(int position, View convertView, ViewGroup parent)
    {
    	View row = controller.getLayoutInflater().inflate(R.layout.tute_spinner, parent, false);

    	// With myCantes null, the row is returned without text or icon.
    	if(controller.tute.myCantes!=null)
    	{
    		for(int i = 0; i<controller.tute.myCantes.size(); i++)
    		{
    			if(controller.tute.myCantes.get(i)!=0)
    			{
    				// Row position matches list index position-1, so a nonzero entry at index 0
    				// disables row 1.
    				if(i==position-1)
    				{
    					desactivarPosicion(position);
    				}
    			}

    		}

    		for(int i = 0; i<controller.tute.opponentCantes.size(); i++)
    		{
    			if(controller.tute.opponentCantes.get(i)!=0)
        		{
        			if(i==position-1)
    				{
        				desactivarPosicion(position);
    				}
        		}

    		}

    		TextView label=(TextView)row.findViewById(R.id.texto);


    		label.setText(strings[position]);

    		if(position != 0){
    			if(!itemsActivated[position])
    			{
    				row.setBackgroundColor(Color.GRAY);
    			}
    			else
    			{
    				row.setBackgroundColor(Color.LTGRAY);
    			}

    			ImageView icon=(ImageView)row.findViewById(R.id.image);

    			icon.setImageResource(arr_images[position-1]);
    			
    			TextView numero=(TextView)row.findViewById(R.id.numero);


				if(position>=1 && position<=4)
	
    		{

	    		// Rows 1 to 4 compare against suit values -1 to -4: row 3 gives ((3-1)*-1)-1 = -3,
	    		// and a match with the sample card's suit shows 40, otherwise 20.
	    		if(((position-1)*-1)-1 == controller.tute.sampleCard.suit)
				{
					numero.setText("40");
				}
				else
				{
					numero.setText("20");
				}
    		}


    		}
    		else
    		{
    			label.setTypeface(null, Typeface.BOLD);

    		}

    	}
        return row;
    }

}
