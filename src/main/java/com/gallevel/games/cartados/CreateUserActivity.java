/*
 * Sign-up screen that checks a nick, a password with its confirmation and an optional email, then
 * asks UserService to create the account. crearUsuario gathers every failed rule into a single
 * alert; when all pass, it blocks the screen and calls createUser with this activity as the
 * UserDelegate. On success, usersResult stores the returned user with the typed credentials in
 * AppData, saves it, and shows an alert whose OK button (code 1) leads to the main menu. onPause
 * lowers the overlay and stops the service task.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gallevel.games.cartados.models.UserModel;
import com.gallevel.games.cartados.services.UserDelegate;
import com.gallevel.games.cartados.services.UserService;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.LoadingView;

public class CreateUserActivity extends Activity implements View.OnClickListener, AlertDialogOKDelegate, UserDelegate {
	
	private LoadingView loadingView;
	
	/**
	 * Created once in onCreate and used both to start the create request and to stop it in
	 * onPause.
	 */
	private UserService us;
	
	private Context context = this;
	
	private EditText etNick;
	private EditText etPdw;
	private EditText etConfirmPdw;
	private EditText etEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.register);
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
		us = new UserService();
		
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		
		etNick = (EditText) findViewById(R.id.editTextNick);
		etPdw = (EditText) findViewById(R.id.editTextPwd);
		etConfirmPdw = (EditText) findViewById(R.id.editTextConfirmPwd);
		etEmail = (EditText) findViewById(R.id.editTextEmail);
		
		ImageButton bAcept = (ImageButton) findViewById(R.id.buttonAceptar);
		bAcept.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		hideKeyboard();
		
		// The keyboard is hidden for any click, before the button id is checked.
		switch (v.getId()) {
			case R.id.buttonAceptar:
				crearUsuario();
				break;
	
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		hideKeyboard();
		
		// Lowers the overlay on leaving, so a request cut short by stopTask does not leave the
		// screen blocked on return.
		loadingView.setVisibility(View.INVISIBLE);
		loadingView.mDisplayBlocked = false;
		
		us.stopTask();
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etNick.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etPdw.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
	}

	private void crearUsuario() {
		// Unlike the contact form, every rule is checked and each failure adds one line to
		// alertStr, so the user sees all problems at once.
		boolean incomplete = false;
		String alertStr = "";		
	
		//Nick
		String nick = etNick.getText().toString();
		// The nick needs at least 3 characters; "ab" fails and adds the nick line.
		if(nick.length() < 3) {
			incomplete = true;
			alertStr += "- El nick debe tener más de dos caracteres\n";
		}
		
		//Password
		String pwd = etPdw.getText().toString();
		if(pwd.length() < 3) {
			incomplete = true;
			alertStr += "- La contraseña debe tener más de dos caracteres\n";
		} else {
			// The confirmation is compared only when the password itself is long enough. For
			// example, password "abc" with confirmation "abd" adds the mismatch line, while
			// password "ab" reports only the length problem.
			String confirmPwd = etConfirmPdw.getText().toString();
			// verificar confirmación contraseña
			if(!pwd.equals(confirmPwd)) {
				incomplete = true;
				alertStr += "- Las contraseñas introducidas no son iguales\n";
			}
		}
		
		//Email
		String email = etEmail.getText().toString();
		// An empty email is allowed; a non-empty one must match the same pattern the contact form
		// uses.
		if(!email.equals("")){
			// comprobar el formato del correo electrónico
			String emailVal = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
			if(!email.matches(emailVal))
			{
				incomplete = true;
				alertStr += "- El formato del correo electrónico no es correcto";	
			}	
		}
		
		// The error alert uses code 0, which alertOK ignores, so the form stays open for
		// corrections.
		if(incomplete) {
			AlertDialogOK ado = new AlertDialogOK();
			ado.showAlertOK("Error",alertStr, CreateUserActivity.this,this.context, 0);
		} else {
			//Bloquea la pantalla y muestra el loading
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.mDisplayBlocked = true;
			
			// The result arrives later through usersResult or usersFault, which both lower the
			// overlay.
			us.createUser(nick, pwd, email, this);
		}
	}

	//Interfaz
	@Override
	public void usersResult(Object object) {
		loadingView.setVisibility(View.INVISIBLE);
		loadingView.mDisplayBlocked = false;
		
		// Only the returned object's other data, such as its id, is kept: nick, password and email
		// are overwritten with what was typed into the form.
		UserModel user = (UserModel) object;
		user.setNick(etNick.getText().toString());
		user.setPwd(etPdw.getText().toString());
		user.setEmail(etEmail.getText().toString());
		
		// The new user becomes the current AppData user and is saved, so later screens read it
		// from AppData.
		AppData.getInstance().user = user;
		AppData.getInstance().saveData();
		
		Log.i("User ID","User ID: "+AppData.getInstance().user.getIdUser());
		Log.i("User ID","User Nick: "+AppData.getInstance().user.getNick());
		Log.i("User ID","User Email: "+AppData.getInstance().user.getEmail());
		
		String message = "Usuario creado con éxito";
		AlertDialogOK ado = new AlertDialogOK();
		ado.showAlertOK("Éxito",message, CreateUserActivity.this,this.context, 1);
	}

	@Override
	public void usersFault(int code, String message) {
		// The server's error message is shown as is, with code 0, so the form stays open.
		loadingView.setVisibility(View.INVISIBLE);
		loadingView.mDisplayBlocked = false;
		
		AlertDialogOK ado = new AlertDialogOK();
		ado.showAlertOK("Error",message, CreateUserActivity.this,this.context, 0);
	}

	private void goMainMenu() {
		hideKeyboard();

		// Finishes this screen before opening the menu so it does not stay on the back stack.
		Intent intent = new Intent(this, MenuActivity.class);
		finish();
		startActivity(intent);
	}

	//Interfaz
	@Override
	public void alertOK(int code) {
		// Only the success alert (code 1) moves on, to the main menu.
		switch (code) {
		case 1:
			goMainMenu();
			break;			

		default:
			break;
		}		
	}
	
	@Override
	public void onBackPressed() {
		hideKeyboard();

		// Back returns to the login screen with "animation" set, finishing this screen.
		Intent intent = new Intent(this,	LoginActivity.class);
		intent.putExtra("animation", true);
		finish();
		startActivity(intent);
	}
}
