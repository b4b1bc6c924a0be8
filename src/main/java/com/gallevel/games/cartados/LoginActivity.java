/*
 * Shows the login screen. It checks that the nick and the password each have at least three
 * characters, shows a blocking loading view, and asks UserService to log in, with this activity as
 * the UserDelegate that receives the reply. A UserModel reply gets the typed nick and password, is
 * stored in the AppData singleton and saved, and then the menu opens. The same delegate callbacks
 * also serve the password-reminder flow: an email typed into an AlertDialogEmail is checked
 * against a format pattern and sent through UserService. onPause hides the loading view and calls
 * stopTask on the service.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gallevel.games.cartados.models.UserModel;
import com.gallevel.games.cartados.services.UserDelegate;
import com.gallevel.games.cartados.services.UserService;
import com.gallevel.games.cartados.utils.AlertDialogEmail;
import com.gallevel.games.cartados.utils.AlertDialogEmailDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.LoadingView;

public class LoginActivity extends Activity implements View.OnClickListener, AlertDialogOKDelegate, AlertDialogEmailDelegate, UserDelegate{
	
	/**
	 * Holds this activity and is passed as the Context argument to every dialog shown here.
	 */
	private Context context = this;
	
	private EditText etNick;
	private EditText etPwd;
	
	private LoadingView loadingView;
	private UserService us;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	 
 	   super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);
	   setContentView(R.layout.login);
        
	   // When AppData already holds a user, the menu is started and this activity finished, but
	   // finish() does not return from onCreate, so the view setup below still runs.
	   if(AppData.getInstance().user!=null){
		   goMainMenu();
	   }
       
       Bundle extras = getIntent().getExtras();
       
       // A true "animation" extra picks the slide-in transition. Otherwise a true "closing" extra
       // picks the fade, and with neither the default transition is used.
       if(extras != null){
       	boolean animation = extras.getBoolean("animation",false);
       	
       	if (animation) {
           	  overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
       	} else {
       		boolean closing = extras.getBoolean("closing",false);
       		if(closing){
       			overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
       		}
       	}
       	
       }
       
       // One UserService per activity instance; onPause calls stopTask on this same instance.
       us	= new UserService();
       
       loadingView = (LoadingView)findViewById(R.id.loadingView);
       
       etNick	= (EditText)findViewById(R.id.editTextNick);
       etPwd	= (EditText)findViewById(R.id.editTextPwd);
       
       ImageButton bRegistrar = (ImageButton) findViewById(R.id.buttonRegistrar);
       bRegistrar.setOnClickListener(this);
       
       ImageButton bRecuperar = (ImageButton) findViewById(R.id.buttonRecuperarDatos);
       bRecuperar.setOnClickListener(this);
       
       ImageButton bAceptar = (ImageButton) findViewById(R.id.buttonAceptar);
       bAceptar.setOnClickListener(this);
       
	}
	
	@Override
	  public void onClick(View v) {
		
		// Hides the soft keyboard for both fields before acting on any button, including buttons
		// whose ids fall to the default branch.
		hideKeyboard();
		
		int buttonId = v.getId();
		switch(buttonId) {
			case R.id.buttonAceptar:
				loguear();
			  	break;
			case R.id.buttonRegistrar:
				hideKeyboard();
				Intent intentRegistrar = new Intent(LoginActivity.this, CreateUserActivity.class);
				startActivity(intentRegistrar);
				// Finishing removes the login screen from the back stack, so leaving registration
				// does not come back to this instance.
				finish();
				break;
			case R.id.buttonRecuperarDatos:
				recuperarDatos();
				break;
			default: break;
		}
	  	
	}	
	
	@Override
	protected void onPause() {
	    super.onPause();
	    hideKeyboard();
	    // Undoes the visibility and the mDisplayBlocked flag that loguear sets, so the view is not
	    // left blocking if the reply never comes.
	    loadingView.setVisibility(View.INVISIBLE);
	    loadingView.mDisplayBlocked = false;
	    us.stopTask();
	}
	
	private void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(etNick.getWindowToken(),0);
	    imm.hideSoftInputFromWindow(etPwd.getWindowToken(),0);	
	}
	
	private void recuperarDatos(){
		AlertDialogEmail ade = new AlertDialogEmail();
        // Request code 0; the dialog reports back through alertEmailOK with the typed email or
        // through alertEmailCancel.
        ade.showAlertEmail("Recordar contraseña","Introduce el correo electrónico con el que te registraste en Cartados",this,context,0);	
	}
	
	private void loguear(){
		boolean incomplete	= false;
		String alertStr 	= "";
		
		String nick	= etNick.getText().toString();
		// Both checks always run, so the alert lists every failed rule on its own line. For
		// example, nick "ab" fails (length 2) and "abc" passes.
		if (nick.length()<3) {
			incomplete = true;
			alertStr += "- El nick debe tener más de dos caracteres\n";
		}
		
		String pwd		= etPwd.getText().toString();
		if(pwd.length()<3){
			incomplete = true;
			alertStr += "- La contraseña debe tener más de dos caracteres";
		}
		
		if(incomplete){
			AlertDialogOK ado = new AlertDialogOK();
            ado.showAlertOK("Error",alertStr,this,context,0);	
		} else {
			// The overlay is brought to the front and marked blocked until usersResult, usersFault
			// or onPause clears it.
			loadingView.bringToFront();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.mDisplayBlocked = true;
            
			us.login(nick, pwd, this);
		}
		
	}
	
	private void goMainMenu(){
		Intent intent = new Intent(this, MenuActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void usersResult(Object object) {
		loadingView.setVisibility(View.INVISIBLE);
	    loadingView.mDisplayBlocked = false;
	    
	    // An exact class comparison, so only a UserModel instance counts as a login. Any other
	    // reply is taken as the answer to the us.email request from alertEmailOK.
	    if(object.getClass().equals(UserModel.class)){
			UserModel user = (UserModel)object;
			// Nick and password come from the text fields, not from the reply, so the fields must
			// still hold what was submitted when the reply arrives.
			user.setNick(etNick.getText().toString());
			user.setPwd(etPwd.getText().toString());
			AppData.getInstance().user = user;
			// Persists the user that onCreate checks in AppData, so the next start can skip
			// straight to the menu.
			AppData.getInstance().saveData();
			
			goMainMenu();
		}else{
			AlertDialogOK ado = new AlertDialogOK();
            ado.showAlertOK("Email enviado","Se ha enviado un correo electrónico con el nombre y contraseña asociados al email indicado",this,context,0);	

		}
	}

	@Override
	public void usersFault(int code, String message) {
		loadingView.setVisibility(View.INVISIBLE);
	    loadingView.mDisplayBlocked = false;
		
	    AlertDialogOK ado = new AlertDialogOK();
        // The message from the service is shown unchanged under an "Error" title.
        ado.showAlertOK("Error",message,this,context,0);
		
	}

	@Override
	public void alertOK(int result) {
	}

	@Override
	public void alertEmailOK(int result, String email) {
		//Envio de nuevos datos para entrar al correo electronico del usuario
		String emailVal = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
		
		if(email.equals("") || !email.matches(emailVal)){
			
			AlertDialogOK ado = new AlertDialogOK();
            ado.showAlertOK("Error","El formato del correo electrónico no es correcto",this,context,0);
		
		} else {
			// Shown until usersResult or usersFault hides it.
			loadingView.setVisibility(View.VISIBLE);
	        loadingView.bringToFront();
	        	
			us.email(email, this);
		}
	}

	@Override
	public void alertEmailCancel(int result) {
	}
	
	@Override
	public void onBackPressed(){
		// Back only closes this screen; it starts nothing.
		finish();
    }
    
    
}
