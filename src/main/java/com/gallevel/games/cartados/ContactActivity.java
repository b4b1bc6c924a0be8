/*
 * Contact form screen that checks the user's email, subject and message, then sends them as a
 * plain-text email over SMTP on a background task. The click handler validates the inputs in
 * order, adds the email and the player's nick to the message, blocks the screen with the loading
 * view and starts SendEmail. SendEmail reads the shared email, subject and message fields from its
 * worker thread and reports YES or NO back to the UI thread. While the screen is resumed, a
 * receiver for "Notification" broadcasts vibrates and shows an alert icon in the nav bar.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.ConnectionDetector;
import com.gallevel.games.cartados.utils.LoadingView;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class ContactActivity extends Activity implements AlertDialogOKDelegate {
	
	// vibration
	public static final int VIBRATE_TIME = 300;
	
	/**
	 * Overlay shown while the email is being sent; loadingViewHidden toggles its visibility
	 * together with its mDisplayBlocked flag.
	 */
	public LoadingView loadingView;
	
	Context context = this;
	
	EditText etEmail;
	EditText etSubject;
	EditText etMsg;
	 
	/**
	 * Written by the click handler on the UI thread and read by SendEmail.doInBackground, so they
	 * must be set before execute() is called.
	 */
	String email = "";
	String subject = "";
	String message = "";
	/**
	 * Sender and recipient of the contact email; `to` goes through InternetAddress.parse, so it
	 * may hold a comma-separated list.
	 */
	String to = "support@games.example";
	String from = "support@games.example";
	
	public static final int REQUEST_CODE = 1;
	
	/**
	 * The SMTP login, used both by the session authenticator and by the explicit transport.connect
	 * call.
	 */
	static final String myEmail = "support@games.example";
	static final String myPwd = "SMTP_PASSWORD";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.contact);
    	overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
    	
		etEmail = (EditText) findViewById(R.id.etEmail); 
		etSubject = (EditText) findViewById(R.id.etSubject);
		etMsg = (EditText) findViewById(R.id.etMsg);
		
		loadingView = (LoadingView) findViewById(R.id.loadingView);
		
		ImageButton bContact = (ImageButton) findViewById(R.id.bContact);
		bContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				// Re-read on every tap, so a failed validation followed by an edit and a second
				// tap uses the new text.
				email = etEmail.getText().toString();
				subject = etSubject.getText().toString();
				message = etMsg.getText().toString();
				
				// Checks run in a fixed order (email present, email format, subject, message), so
				// only the first failing rule is reported.
				if(email != null && email.length() != 0){
					// comprobar el formato del correo electrónico
					String emailVal = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
					if(!email.matches(emailVal))
					{
						AlertDialogOK ado = new AlertDialogOK();
						// Validation alerts pass code -1, which alertOK ignores, so the user stays
						// on the form.
						ado.showAlertOK("Error","Lo sentimos pero el formato del correo electrónico no es correcto", ContactActivity.this, ContactActivity.this.context, -1);
					} else {
						if(subject != null && subject.length() != 0)
						{
							if(message != null && message.length() > 0)
							{
								// The field is rebuilt from the text box each time, so the email
								// and nick footer is appended only once per send even after
								// earlier failed attempts.
								message = etMsg.getText().toString() + "\n\nCorreo Electrónico: " + email + "\n\nNick:[" + AppData.getInstance().user.nick + "]\n\n\n--- Cartados Android -----\n";
								hideKeyboard();
								
								// The overlay goes up before the task starts, so the button cannot
								// start a second send; onPostExecute lowers it again.
								loadingViewHidden(false);
								
								new SendEmail().execute();
							}
							else
							{
								AlertDialogOK ado = new AlertDialogOK();
								ado.showAlertOK("Error","Lo sentimos pero para enviar el email tiene que especificar el mensaje", ContactActivity.this, ContactActivity.this.context, -1);
							}
						}
						else
						{
							AlertDialogOK ado = new AlertDialogOK();
							ado.showAlertOK("Error","Lo sentimos pero para enviar el email tiene que especificar un asunto", ContactActivity.this, ContactActivity.this.context, -1);
						}
					}
				}
				else
				{
					AlertDialogOK ado = new AlertDialogOK();
					ado.showAlertOK("Error","Lo sentimos pero para enviar el email tiene que especificar un correo electrónico de contacto", ContactActivity.this, ContactActivity.this.context, -1);
				}
			}	
    	});
		
		// set action bar
		setupNavBar();

	}
	
	private void hideKeyboard()
	{
		// Uses the windows of the subject and message boxes; all three fields share the activity
		// window, so any one token would close the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSubject.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(etMsg.getWindowToken(), 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
    	
    	// Clears every notification posted by this app, since the user is now inside it.
    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		
		// Paired with the unregister in onPause: the receiver is live only while this screen is in
		// the foreground, and unregistering a receiver that was never registered throws.
		registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
    	unregisterReceiver(mHandleNotificationReceived);
	}

	/**
	 * Handles the in-app "Notification" broadcast that GCMIntentService sends when the app is in
	 * front, vibrating for VIBRATE_TIME milliseconds if vibration is enabled.
	 */
	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// vibrate
			if(AppData.getInstance().vibration) {
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATE_TIME);
			}
			
			// show alert notification
			ImageView iv = (ImageView) findViewById(R.id.exclamacion_rigth);
			iv.setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Sets the nav bar title and makes its right button act like the back key.
	 */
	public void setupNavBar(){
		TextView tituloBar = (TextView)findViewById(R.id.navbar_txt_titulo);
		tituloBar.setText("CONTACTO");
		
		ImageButton bPlus = (ImageButton)findViewById(R.id.navbar_btn_right);
		bPlus.setVisibility(View.VISIBLE);
		bPlus.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	onBackPressed();
	        }
		});
	}
	
	@Override
	public void onBackPressed() {
		hideKeyboard();
		// Back always finishes this screen and opens the menu with "sliding_bar" set, so the
		// activity is not left on the back stack.
		Intent intent = new Intent(this,	MenuActivity.class);
		intent.putExtra("sliding_bar", true);
		finish();
		startActivity(intent);
	}

	//Interfaz
	@Override
	public void alertOK(int code) {
		// Only the success alert (code 0) leaves the screen; the send-failure alert (code 1) and
		// validation alerts (-1) keep the form so the user can retry.
		switch (code) {
			case 0:
				onBackPressed();
				break;
	
			default:
				break;
		}
	}
	
	//Envia el email y devuelve el resultado
	private class SendEmail extends AsyncTask<String, Void, String> {
	
		@Override
		protected String doInBackground(String... params) {
			
			// Without connectivity the task returns "NO" at once, and the user sees the same error
			// alert as for a failed send.
			ConnectionDetector cd = new ConnectionDetector(MyApplication.getContext());
			
			if(!cd.isConnectingToInternet()) {
				return "NO";
			} else {
		
				// STARTTLS is both enabled and required, so the connection fails with a
				// MessagingException instead of sending in clear text when the server doesn't
				// offer it, and the server's certificate identity is checked.
				Properties props = new Properties();
				props.put("mail.smtp.auth", "true");
				props.put("mail.smtp.starttls.enable", "true");
				props.put("mail.smtp.starttls.required", "true");
				props.put("mail.smtp.ssl.checkserveridentity", "true");
		
				// The authenticator supplies the same credentials as the explicit connect below.
				Session session = Session.getInstance(props, new javax.mail.Authenticator() {
		
					protected PasswordAuthentication getPasswordAuthentication() {
		
						return new PasswordAuthentication(myEmail, myPwd);
					}
				});	
				
				session.setDebug(false);
				
				try {
		
					// The body is sent as UTF-8 plain text, so accented characters in the message
					// and footer are kept.
					Message msg = new MimeMessage(session);
					msg.setFrom(new InternetAddress(from));
					msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
					
					msg.setContent(message, "text/plain; charset=UTF-8");
					
					msg.setSubject(subject);
					
			        Transport transport = session.getTransport("smtp");
			        // The host and port come from the app's settings; the credentials passed here are the
			        // ones this connection uses. The session authenticator is asked only when connect gets no password.
			        transport.connect(getString(R.string.smtp_host), getResources().getInteger(R.integer.smtp_port), myEmail, myPwd);
			        // Sends to the recipients already set on the message, which are the addresses
			        // parsed from `to`.
			        transport.sendMessage(msg, msg.getAllRecipients());
			        transport.close();
		            
		        // The returned string is passed unchanged to onPostExecute.
		        return "YES";
		
				} catch (MessagingException e) {
					e.printStackTrace();
					// Any mail failure, whether connecting, authenticating or sending, is mapped
					// to "NO".
					return "NO";
				}
			}
		}
			
		@Override
		protected void onPostExecute(String results) {
			// Runs on the UI thread and unblocks the display whatever the outcome. Once the user
			// has left the screen there is no window left to show the outcome on.
			loadingViewHidden(true);
			if(isFinishing())
				return;
				
			// "YES" shows a success alert with code 0, which returns to the menu through alertOK;
			// any other result shows a retry message with code 1.
			if(results == "YES") {
				AlertDialogOK ado = new AlertDialogOK();
				ado.showAlertOK("Éxito","Email enviado con éxito", ContactActivity.this, ContactActivity.this.context, 0);					
			}
			else {
				AlertDialogOK ado = new AlertDialogOK();
				ado.showAlertOK("Error","Ha habido un error al enviar el email. Por favor, inténtalo de nuevo más tarde", ContactActivity.this, ContactActivity.this.context, 1);
			}
		}
	}
	
	/**
	 * true hides the overlay and clears mDisplayBlocked; false brings it above the form, shows it
	 * and sets the flag.
	 */
	public void loadingViewHidden(boolean hidden) {
		if(hidden) {
			loadingView.setVisibility(View.INVISIBLE);
			loadingView.mDisplayBlocked = false;
		}
		else {
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);
			loadingView.mDisplayBlocked = true;
		}
	}
}
