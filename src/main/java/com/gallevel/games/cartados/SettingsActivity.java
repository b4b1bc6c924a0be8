/*
 * Lets the player edit their account (nick, email, password, chat blocking) and local preferences
 * (card back, notifications, sound, vibration) on a form that starts from the values in the
 * AppData singleton. Toggles and card-back picks only change fields of this activity until the
 * modify button is pressed. modifyClicked then validates the form. If an account field changed, it
 * calls UserService.modify, which reports back through usersResult or usersFault; otherwise it
 * saves only the local preferences. Every success alert and every server error leads back to
 * MenuActivity through alertOK and onBackPressed. A broadcast receiver is registered only between
 * onResume and onPause to flag incoming notifications.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevel.games.cartados.models.UserModel;
import com.gallevel.games.cartados.services.UserDelegate;
import com.gallevel.games.cartados.services.UserService;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.LoadingView;

import junit.framework.Assert;

public class SettingsActivity extends Activity implements View.OnClickListener, AlertDialogOKDelegate, UserDelegate
{
	//Identy
	private Context context = this;
	/**
	 * Working copies of the AppData settings, flipped by the switch buttons and written back to
	 * AppData only when the form is saved.
	 */
	private boolean chatBloqued, notifications, notificationSound, vibration;
	/**
	 * Vibration length in milliseconds for Vibrator.vibrate when a notification broadcast arrives.
	 */
	public static final int VIBRATE_TIME=300;
	/**
	 * Selected card back, 1 to 3, matching the tags given to bReverse1 to bReverse3.
	 */
	private int typeReverse;
	//Elements
	private EditText etNick, etEmail, etPwd1, etPwd2;
	private ImageButton bReverse1,bReverse2,bReverse3;
	private ImageButton bNotifications, bSound, bVibration, bChatBloqued;
	
	//Service
	private UserService us;
	
	//Tools
	private LoadingView loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.settings);
		
	    overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
		
		//loadingView
		loadingView = (LoadingView)findViewById(R.id.loadingView);
		etNick = (EditText)findViewById(R.id.etNickSettings);
		etEmail = (EditText)findViewById(R.id.etEmailSettings);
		etPwd1 = (EditText)findViewById(R.id.etPwd1Settings);
		etPwd2 = (EditText)findViewById(R.id.etPwd2Settings);
		
		//ModifyButton
		ImageButton bModify = (ImageButton)findViewById(R.id.bModify);
    	bModify.setOnClickListener(this);
    	
    	//Reveres
		bReverse1 = (ImageButton)findViewById(R.id.bReverse1);
		bReverse2 = (ImageButton)findViewById(R.id.bReverse2);
		bReverse3 = (ImageButton)findViewById(R.id.bReverse3);
    	bReverse1.setOnClickListener(this);
	    bReverse1.setTag(1);
	    bReverse2.setOnClickListener(this);
	    bReverse2.setTag(2);
	    bReverse3.setOnClickListener(this);
	    bReverse3.setTag(3);
	    
	    //Switcher Buttons
	    bNotifications = (ImageButton)findViewById(R.id.bNotifications);
	    bSound = (ImageButton)findViewById(R.id.bSound);
	    bVibration = (ImageButton)findViewById(R.id.bVibration);
	    
	    bNotifications.setOnClickListener(this);
	    bSound.setOnClickListener(this);
	    bVibration.setOnClickListener(this);
	    
	    //Boton Chat Bloqued
	    bChatBloqued = (ImageButton)findViewById(R.id.bChatBloqued);
	    bChatBloqued.setOnClickListener(this);
	    
	    //Services
	    us = new UserService();
	    
	    //Coloco datos
	    etNick.setText(AppData.getInstance().user.nick);
	    // The email box is filled only when a stored email exists, so an account without one shows
	    // an empty field.
	    if (AppData.getInstance().user.email!=null && AppData.getInstance().user.email!="")
	    {
	    	etEmail.setText(AppData.getInstance().user.email);
	    }
	    
	    //Estados de tipo de reverso
	    typeReverse=AppData.getInstance().typeReverse;
    	Resources r = context.getResources();
    	// Builds the highlighted image name "reverso" + number + "on" + deck name in a fixed
    	// package; if no such drawable exists, getIdentifier returns 0.
    	int  picId= r.getIdentifier("reverso"+typeReverse+"on"+AppData.getInstance().nameDeck , "drawable", "com.gallevel.games.cartados");
    	Bitmap bm = BitmapFactory.decodeResource(r, picId);
    	switch (typeReverse) 
    	{
    	case 1:
			bReverse1.setImageBitmap(bm);
    		break;
    	case 2:
    		bReverse2.setImageBitmap(bm);
    		break;
    	case 3:
    		bReverse3.setImageBitmap(bm);
    		break;
    	}
	    
    	//Estados
	    notifications = AppData.getInstance().notifications;
	    notificationSound = AppData.getInstance().notificationSound;
	    vibration = AppData.getInstance().vibration;
	    
	    // Each switch keeps the background from the layout unless the stored value is false, when
	    // it is given the off drawable.
	    if (!notifications) bNotifications.setBackgroundResource(getDrawable(context, "state_list_btn_off"));
	    if (!notificationSound) bSound.setBackgroundResource(getDrawable(context, "state_list_btn_off"));
	    if (!vibration) bVibration.setBackgroundResource(getDrawable(context, "state_list_btn_off"));
	    
	    chatBloqued = AppData.getInstance().chatBloqued;
	    // The chat switch is inverted relative to the others: it is given the on drawable only
	    // when chat is blocked.
	    if (chatBloqued) bChatBloqued.setBackgroundResource(getDrawable(context, "state_list_btn_on"));
		
		setupNavBar();
	}
	
	@Override
	protected void onResume() 
	{
        super.onResume();
        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted while the settings screen is in front.
        mNotificationManager.cancelAll();
        // The receiver is paired with the unregister in onPause; unregistering one that was never
        // registered throws, so both calls must stay in these two callbacks.
        registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(mHandleNotificationReceived);
    }
    
    private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
            // Reads the saved vibration setting in AppData, not the unsaved toggle on this screen.
            if (AppData.getInstance().vibration) 
            {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(VIBRATE_TIME);
            }
            ImageView exclamacion = (ImageView)findViewById(R.id.exclamacion_rigth);
            exclamacion.setVisibility(View.VISIBLE);
        }
    };
	
	public void setupNavBar()
	{		
		TextView tv = (TextView)findViewById(R.id.navbar_txt_titulo);
		tv.setText("AJUSTES");
		ImageButton bPlus = (ImageButton)findViewById(R.id.navbar_btn_right);
		bPlus.setVisibility(ImageButton.VISIBLE);
		// The right navigation button is handled in onClick, where it goes back to the menu.
		bPlus.setOnClickListener(this);
	    
	}
	
	private void hideKeyboard(){
		// Escondemos el teclado de todos los campos
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Each field's window token is passed in turn, so the keyboard closes whichever field had
	    // focus.
	    imm.hideSoftInputFromWindow(etNick.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(etPwd1.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(etPwd2.getWindowToken(), 0);
	}
	
	private void modifyClicked(){
		
		Boolean validation = true;
		String alertStr="";
		
		//Miro validacion de datos
		String nick = etNick.getText().toString();
		// The length is checked before an unchanged nick is blanked, so a stored nick of two
		// letters, such as "ab", still fails until it is lengthened.
		if (nick.length() < 3) 
		{
			validation = false;
			alertStr = alertStr + "- El nick debe tener más de dos letras\n";
		}
		if (nick.equals(AppData.getInstance().user.nick)) 
		{
			// Unchanged nick and email are turned into "" so that only edited account values are
			// non-empty when sent to the service.
			nick = "";
		}
	
		String email = etEmail.getText().toString();
		if (email.equals(AppData.getInstance().user.email)) 
		{
			email = "";
		}
		if (!email.equals(""))
		{
			String emailExpression = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
			
			if (!email.matches(emailExpression)) 
			{
				validation = false;
				alertStr = alertStr + "- El formato del correo electrónico no es correcto\n";
			}
		}
		
		
		
		String pwd = etPwd1.getText().toString();
		// An empty password means "keep the current one", so only lengths 1 and 2 are rejected.
		if ((pwd.length() != 0) && (pwd.length() < 3))
		{
			validation = false;
			alertStr = alertStr + "- La contraseña debe tener más de dos caracteres\n";
		}
		
		String pwd2 = etPwd2.getText().toString();
		// Both boxes must match, so leaving both empty passes and filling only one fails.
		if (!pwd.equals(pwd2)) 
		{
			validation = false;
			alertStr = alertStr + "- Las contraseñas no concuerdan\n";
		}
		//alert validation
		if (!validation) 
		{

			AlertDialogOK ado = new AlertDialogOK();
			// Result code 1 marks a validation alert, which alertOK uses to keep the form open.
			ado.showAlertOK("Error", alertStr, this, context, 1);
		}
		//Test if there are new data
		else if  (((!nick.equals("") && (!nick.equals(AppData.getInstance().user.nick))) || 
				(!pwd.equals("") && (!pwd.equals(AppData.getInstance().user.pwd))) || 
				(!email.equals("") && (!email.equals(AppData.getInstance().user.email))) ||
				(chatBloqued != AppData.getInstance().chatBloqued)))
		{
			loadingViewHidden(false);
			// The loading view stays up until UserService calls usersResult or usersFault, and
			// both hide it.
			us.modify(AppData.getInstance().user.idUser, nick, email, pwd, chatBloqued, this);	
		}
		//there are no new data
		else 
		{
			// Nothing here goes to the server: the local preferences that differ are copied into
			// AppData, and they are saved only if at least one of them changed.
			boolean modify=false;
			if (AppData.getInstance().typeReverse != typeReverse) 
			{
				AppData.getInstance().typeReverse =  typeReverse;
				modify = true;
			}
			if (AppData.getInstance().notifications != notifications) 
			{
				AppData.getInstance().notifications =  notifications;
				modify = true;
			}
			if (AppData.getInstance().notificationSound != notificationSound) 
			{
				AppData.getInstance().notificationSound =  notificationSound;
				modify = true;
			}
			if (AppData.getInstance().vibration != vibration) 
			{
				AppData.getInstance().vibration =  vibration;
				modify = true;
			}
			if (modify)
			{
				AppData.getInstance().saveData();
			}
			AlertDialogOK ado = new AlertDialogOK();
			// Code 0 makes alertOK leave the screen once the success message is acknowledged.
			ado.showAlertOK("Éxito","Usuario modificado correctamente",this,context,0);
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Runs on every click, so any open keyboard is closed before a toggle, a save or leaving
		// the screen.
		hideKeyboard();
		switch (v.getId()) 
		{
			case R.id.bSound:
			{
				// The drawable is chosen from the old value before the flag is inverted: a sound
				// setting that was false gets the on image and becomes true.
				if (!notificationSound)
				{
					bSound.setBackgroundResource(getDrawable(context, "state_list_btn_on"));					
				}
				else
				{
					bSound.setBackgroundResource(getDrawable(context, "state_list_btn_off"));
				}
				
				notificationSound = (!notificationSound)?true:false;
				
				break;
			}
			case R.id.bNotifications:
			{
				if (!notifications)
				{
					bNotifications.setBackgroundResource(getDrawable(context, "state_list_btn_on"));					
				}
				else
				{
					bNotifications.setBackgroundResource(getDrawable(context, "state_list_btn_off"));
				}
				
				notifications = (!notifications)?true:false;
				
				break;
			}
			case R.id.bVibration:
			{
				if (!vibration)
				{
					bVibration.setBackgroundResource(getDrawable(context, "state_list_btn_on"));					
				}
				else
				{
					bVibration.setBackgroundResource(getDrawable(context, "state_list_btn_off"));
				}
				
				vibration = (!vibration)?true:false;
				
				break;
			}
			case R.id.bChatBloqued:
			{
				if (!chatBloqued)
				{
					bChatBloqued.setBackgroundResource(getDrawable(context, "state_list_btn_on"));					
				}
				else
				{
					bChatBloqued.setBackgroundResource(getDrawable(context, "state_list_btn_off"));
				}
				
				chatBloqued = (!chatBloqued)?true:false;
				
				break;
			}
			case R.id.bReverse1:
			case R.id.bReverse2:
			case R.id.bReverse3:
			{
				
				Resources r = context.getResources();
				// The tag of the pressed button, 1 to 3, selects its highlighted image; for tag 2
				// the name is "reverso2on" followed by the deck name.
				int  picId= r.getIdentifier("reverso"+v.getTag()+"on"+AppData.getInstance().nameDeck , "drawable", "com.gallevel.games.cartados");
		    	Bitmap bm = BitmapFactory.decodeResource(r, picId);
				
				// The pressed back gets the highlighted bitmap and the other two get the plain
				// "reverso" + number + deck-name images, so exactly one back looks selected.
				switch (Integer.parseInt(v.getTag().toString())) 
				{
				case 1:
				{
					bReverse1.setImageBitmap(bm);
			    	picId= r.getIdentifier("reverso"+2+AppData.getInstance().nameDeck , "drawable", "com.gallevel.games.cartados");
			    	Bitmap bmNo1 = BitmapFactory.decodeResource(r, picId);
			    	picId= r.getIdentifier("reverso"+3+AppData.getInstance().nameDeck , "drawable", "com.gallevel.games.cartados");
			    	Bitmap bmNo2 = BitmapFactory.decodeResource(r, picId);
			    	bReverse2.setImageBitmap(bmNo1);
			    	bReverse3.setImageBitmap(bmNo2);
			    	// Only the working copy changes; AppData.typeReverse is updated when the form
			    	// is saved.
			    	typeReverse=1;
					// Returns instead of breaking because the inner switch sits inside the outer
					// case.
					return;
				}
				case 2:
				{
					bReverse2.setImageBitmap(bm);
			    	picId= r.getIdentifier("reverso"+1+AppData.getInstance().nameDeck , "drawable", "com.gallevel.games.cartados");
			    	Bitmap bmNo1 = BitmapFactory.decodeResource(r, picId);
			    	picId= r.getIdentifier("reverso"+3+AppData.getInstance().nameDeck , "drawable", "com.gallevel.games.cartados");
			    	Bitmap bmNo2 = BitmapFactory.decodeResource(r, picId);
			    	bReverse1.setImageBitmap(bmNo1);
			    	bReverse3.setImageBitmap(bmNo2);
			    	typeReverse=2;
					return;
				}
				case 3:
				{
					bReverse3.setImageBitmap(bm);
			    	picId= r.getIdentifier("reverso"+1+AppData.getInstance().nameDeck , "drawable", "com.gallevel.games.cartados");
			    	Bitmap bmNo1 = BitmapFactory.decodeResource(r, picId);
			    	picId= r.getIdentifier("reverso"+2+AppData.getInstance().nameDeck , "drawable", "com.gallevel.games.cartados");
			    	Bitmap bmNo2 = BitmapFactory.decodeResource(r, picId);
			    	bReverse1.setImageBitmap(bmNo1);
			    	bReverse2.setImageBitmap(bmNo2);
			    	typeReverse=3;
					return;
				}
				default:
					return;
				}
			}
			
			case R.id.bModify:
			{
				modifyClicked();
				break;
			}
			
			case R.id.navbar_btn_right:
			{
				// The last case needs no break because no code follows the switch.
				onBackPressed();				
			}
		}
		
		
	}
	
	/**Esta función muestra o esconde la pantalla de loading*/
	public void loadingViewHidden(boolean flag){
		// true hides the overlay and false shows it above the other views; INVISIBLE keeps its
		// space in the layout.
		if (flag)
		{
			loadingView.setVisibility(View.INVISIBLE);
			// The overlay's mDisplayBlocked flag is set to match its visibility on both paths.
			loadingView.mDisplayBlocked = false;
		}
		else
		{
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.mDisplayBlocked = true;
		}
	}
	
	/**Avisa de que se le dio al OK el alert*/
	@Override
	public void alertOK(int result)
	{
		// A validation error (result 1) leaves the form open to be corrected; acknowledging any
		// other alert returns to the menu.
		if (result != 1) onBackPressed();
	}

	@Override
	public void usersResult(Object object)
	{
		loadingViewHidden(true);
		
		// The new user model is built from the form boxes, and the server reply object is not
		// read.
		UserModel newUser = new UserModel();
		newUser.idUser = AppData.getInstance().user.idUser;
		newUser.nick = etNick.getText().toString();
		newUser.email = etEmail.getText().toString();
		// An empty email field is sent as "" and the service keeps the current one.
		if (newUser.email.equals("")) newUser.email = AppData.getInstance().user.email;
		newUser.pwd = etPwd1.getText().toString();
		// An empty password box keeps the stored password in AppData, just as an empty email box
		// keeps the stored email.
		if (newUser.pwd.equals("")) newUser.pwd = AppData.getInstance().user.pwd;
		
		
		// Replaces the cached user and then copies every working setting, chat blocking included,
		// so a single saveData call stores both account and local changes.
		AppData.getInstance().user = newUser;
		if (AppData.getInstance().typeReverse != typeReverse) 
		{
			AppData.getInstance().typeReverse =  typeReverse;
		}
		if (AppData.getInstance().notifications != notifications) 
		{
			AppData.getInstance().notifications =  notifications;
		}
		if (AppData.getInstance().notificationSound != notificationSound) 
		{
			AppData.getInstance().notificationSound =  notificationSound;
		}
		if (AppData.getInstance().vibration != vibration) 
		{
			AppData.getInstance().vibration =  vibration;
		}
		if (AppData.getInstance().chatBloqued != chatBloqued) 
		{
			AppData.getInstance().chatBloqued =  chatBloqued;
		}
		// Local preferences on this path are saved only after the server accepts the change; on a
		// fault none of the edits reach AppData.
		AppData.getInstance().saveData();
		AlertDialogOK ado = new AlertDialogOK();
		ado.showAlertOK("Éxito","Usuario modificado correctamente",this,context,0);
	}

	@Override
	public void usersFault(int code, String message)
	{
		loadingViewHidden(true);
		AlertDialogOK ado = new AlertDialogOK();
		// Code 0 makes alertOK leave the screen after a server error, so the unsaved edits on the
		// form are discarded.
		ado.showAlertOK("Error",message,this,context,0);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() 
	{
		hideKeyboard();
		// Back always opens a fresh MenuActivity with the "sliding_bar" extra set to true, rather
		// than returning to the previous activity.
		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("sliding_bar", true);
		// finish is called before startActivity, so this screen is not kept in the back stack
		// behind the menu.
		finish();
		startActivity(intent);		
	}
	
	/**
     * Retrives the resource identifier of the drawable with the given name.
     * @param context
     * @param name the name of the drawable
     * @return the resource identifier of the named drawable
     */
    public static int getDrawable(final Context context, final String name) {
        // Null arguments fail a JUnit assertion and throw AssertionFailedError instead of reaching
        // getIdentifier. The lookup uses the running package name, and an unknown drawable name
        // gives 0.
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }


}
