/*
 * Shows the chat between the current user and one opponent of a card game, and sends and receives
 * its messages and "toques" (nudges) through ChatService. Every service reply comes back to
 * chatsResult or chatsFault, which pick a branch from the isBlocking flag and the type of the
 * result. Outgoing items are appended to the end of arrayMessages. Their count is kept in
 * countNewsMsg, and only the oldest of them is in flight at a time; each success or final failure
 * triggers the send of the next. onResume and reloadController reset this state and reload the
 * chat, and onPause stops the service and unregisters the notification receiver.
 */
package com.gallevel.games.cartados;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gallevel.games.cartados.adapters.ChatAdapter;
import com.gallevel.games.cartados.models.ChatModel;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.models.MessageModel;
import com.gallevel.games.cartados.services.ChatDelegate;
import com.gallevel.games.cartados.services.ChatService;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.LoadingView;
import com.gallevel.games.cartados.utils.PullUpToRefreshListView;
import com.gallevel.games.cartados.utils.StopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

public class ChatActivity extends Activity implements View.OnClickListener, AlertDialogOKDelegate, AlertDialogOKCancelDelegate, ChatDelegate {

	/**
	 * Vibration length in milliseconds for incoming messages, toques and notifications about other
	 * games.
	 */
	public static final int VIBRATE_TIME = 300;
	/**
	 * Serves two limits: the number of toques allowed before the cooldown, and the number of
	 * failed attempts before a pending message is marked as an error.
	 */
	private static final int MAX_TOQUES = 3;
	/**
	 * Delivery states stored on MessageModel: a new message starts as SENDING and becomes OK on
	 * success or ERROR after MAX_TOQUES failures.
	 */
	public static final int MSG_STATE_OK = 0;
	public static final int MSG_STATE_SENDING = 1;
	public static final int MSG_STATE_ERROR = 2;

	private ChatService cs;
	private Context context = this;
	private EditText etSend;
	private ChatAdapter adapter;
	private ImageButton bSend;
	private ImageButton bBlock;
	private LoadingView loadingView;
	private StopView stopView;
	private PullUpToRefreshListView tableMessages;
	/**
	 * Shared alert instances, so dismiss() in reloadController and in the toque limit can close a
	 * dialog that is still showing.
	 */
	AlertDialogOK ado;
	AlertDialogOKCancel adoc;

	private ChatModel chat;
	private long otherUserId;
	private long idGame;
	private String otherUserNick;
	private ArrayList<MessageModel> arrayMessages;
	/**
	 * Number of items at the tail of arrayMessages still waiting for the server; the oldest one is
	 * at index size minus countNewsMsg.
	 */
	private int countNewsMsg;
	/**
	 * Next page of older messages to request; each pull-up refresh uses it and then increments it.
	 */
	private int page;
	/**
	 * True until the first ChatModel arrives; it separates the initial load, which scrolls to the
	 * bottom, from loads of older pages, which keep the scroll position.
	 */
	private boolean firstTime;
	/**
	 * Set just before blockUser so the next chatsResult is read as the block toggle, whatever its
	 * payload.
	 */
	private boolean isBlocking;
	private int type;
	/**
	 * Toques sent since the last cooldown reset; it is also changed from the Timer's background
	 * thread.
	 */
	private int toquesDone;
	/**
	 * Consecutive failures for the message currently in flight, reset on each success.
	 */
	private int attempts;

	public ChatActivity() {
		// The adapter is created once and reused; each update reassigns its messages list and
		// attaches it to the list view again.
		adapter = new ChatAdapter(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Non-premium users get a layout that includes the ad view loaded further down.
		if (AppData.getInstance().premium) {
			setContentView(R.layout.chat);
		} else {
			setContentView(R.layout.chat_publi);
		}
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			otherUserId = extras.getLong("otherUserId", 0L);
			otherUserNick = extras.getString("otherUserNick");
			idGame = extras.getLong("idGame", 0);
			type = extras.getInt("type", 0);
		}

		this.setupNavBar();

		if(!AppData.getInstance().premium) {
			AdView adView = (AdView)this.findViewById(R.id.ads);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}

		arrayMessages = new ArrayList<MessageModel>();
		countNewsMsg = 0;
		// The first pull-up requests page 2; page 1 is not requested here.
		page = 2;
		firstTime = true;
		isBlocking = false;
		attempts = 0;

		cs = new ChatService();

		loadingView = (LoadingView)findViewById(R.id.loadingView);
		stopView = (StopView)findViewById(R.id.stopView);
		tableMessages = (PullUpToRefreshListView) findViewById(R.id.listChat);
		tableMessages.setOnRefreshListener(new PullUpToRefreshListView.OnRefreshListener() {
			public void onRefresh() {
				hideKeyboard();
				// With an empty list there is nothing to page back from, so the refresh spinner is
				// just closed.
				if (arrayMessages.size() != 0) {
					loadingViewHidden(false);
					cs.getMoreMessages(AppData.getInstance().user.idUser, idGame, 20, page, ChatActivity.this);
					page++;
				} else {
					tableMessages.onRefreshComplete();
				}
			}
		});

		etSend = (EditText) findViewById(R.id.etSend);		
		bSend = (ImageButton) findViewById(R.id.bSend);
		bSend.setVisibility(View.VISIBLE);
		bSend.setOnClickListener(this);

		ado = new AlertDialogOK();
		adoc = new AlertDialogOKCancel();
	}

	public void setupNavBar() {
		TextView titulo = (TextView)findViewById(R.id.navbar_txt_titulo);
		titulo.setText(otherUserNick);

		ImageButton bBack = (ImageButton)findViewById(R.id.navbar_btn_left);
		bBack.setVisibility(View.VISIBLE);
		bBack.setOnClickListener(this);

		ImageButton bToque = (ImageButton)findViewById(R.id.navbar_btn_toque);
		bToque.setVisibility(View.VISIBLE);
		bToque.setOnClickListener(this);

		bBlock = (ImageButton)findViewById(R.id.navbar_btn_right);
		bBlock.setVisibility(View.VISIBLE);
		bBlock.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();

		// Records the game id of the open chat in shared app state; onPause and onBackPressed set
		// it back to 0.
		AppData.getInstance().idChat = this.idGame;

		// onResume rebuilds everything from the server, so local messages, pending counts and
		// paging all start over.
		arrayMessages.removeAll(arrayMessages);
		countNewsMsg = 0;
		page = 2;
		firstTime = true;
		isBlocking = false;

		loadingView.setVisibility(View.VISIBLE);
		loadingView.mDisplayBlocked = true;

		cs.getChat(AppData.getInstance().user.idUser, idGame, ChatActivity.this);

		loadingViewHidden(false);

		// Registered here and unregistered in onPause, so notifications are handled only while the
		// activity is in the foreground.
		registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the service's running task before leaving the conversation, so no reply lands in a
		// paused activity.
		cs.stopTask();

		AppData.getInstance().idChat = 0;

		cs.leaveOneConversation(AppData.getInstance().user.idUser, idGame);

		this.hideKeyboard();

		unregisterReceiver(mHandleNotificationReceived);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	private void hideKeyboard() {   
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSend.getWindowToken(), 0);
	}

	/**
	 * Shows or hides the loading overlay together with the stop overlay; mDisplayBlocked is
	 * switched along with visibility on both.
	 */
	public void loadingViewHidden(boolean hidden) {
		this.stopViewHidden(hidden);
		if (hidden) {
			loadingView.setVisibility(View.INVISIBLE);	
			loadingView.mDisplayBlocked = false;
		} else {
			loadingView.bringToFront();
			loadingView.setVisibility(View.VISIBLE);	
			loadingView.mDisplayBlocked = true;
		}
	}

	public void stopViewHidden(boolean hidden) {
		if (hidden) {
			stopView.setVisibility(View.INVISIBLE);		
			stopView.mDisplayBlocked = false;
		} else {
			stopView.bringToFront();
			stopView.setVisibility(View.VISIBLE);		
			stopView.mDisplayBlocked = true;
		}
	}

	/**
	 * Each call handles one of four cases: a block toggle (isBlocking set), one incoming
	 * MessageModel, a ChatModel page, or any other value, which is read as a send confirmation.
	 */
	public void chatsResult(Object results) {
		loadingViewHidden(true);
		if (this.isBlocking) {
			this.isBlocking = false;
			// The block state is flipped locally instead of being read from the results.
			chat.userBlocked = !chat.userBlocked;
			String text;
			if (chat.userBlocked) {
				text = "Usuario bloqueado con éxito";
				bBlock.setBackgroundResource(ChatActivity.getDrawable(context, "bloqueochatverde"));
			} else {
				text = "Usuario desbloqueado con éxito";
				bBlock.setBackgroundResource(ChatActivity.getDrawable(context, "bloqueochatrojo"));
			}
			ado.showAlertOK("Aviso", text, this, context, 0);
		} else {
			if (results.getClass() == MessageModel.class) {
				if (AppData.getInstance().vibration) {
					Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
					v.vibrate(VIBRATE_TIME);
				}
				MessageModel msg = (MessageModel)results;
				// It goes before the pending sends, which stay the last countNewsMsg entries.
				arrayMessages.add(arrayMessages.size()-countNewsMsg, msg);
				adapter.messages = arrayMessages;
				adapter.notifyDataSetChanged();
				tableMessages.setAdapter(adapter);
				tableMessages.setSelection(arrayMessages.size()-1);
			} else if (results.getClass() == ChatModel.class) {
				chat = (ChatModel)results;
				// The fetched messages are older than those held, so they go in front: for
				// example, 20 fetched plus 5 held gives 25, with the fetched ones at indexes 0 to
				// 19.
				ArrayList<MessageModel> aux = new ArrayList<MessageModel>(arrayMessages);
				arrayMessages.removeAll(arrayMessages);
				arrayMessages.addAll(chat.messages);
				arrayMessages.addAll(aux);
				if (chat.userBlocked) {
					bBlock.setBackgroundResource(ChatActivity.getDrawable(context, "state_list_btn_block_green"));
				} else {
					bBlock.setBackgroundResource(ChatActivity.getDrawable(context, "state_list_btn_block_red"));
				}
				if (arrayMessages.size() != 0 && firstTime) {
					adapter.messages = arrayMessages;
					adapter.notifyDataSetChanged();
					tableMessages.setAdapter(adapter);
					tableMessages.setSelection(arrayMessages.size()-1);
				} else if (arrayMessages.size() != 0 && !firstTime) {
					tableMessages.onRefreshComplete();								
					// Saves the first visible row and its pixel offset before the list is reset.
					int savedPosition = tableMessages.getFirstVisiblePosition();
					View firstVisibleView = tableMessages.getChildAt(0);
					int top = (firstVisibleView == null) ? 0 : firstVisibleView.getTop();

					adapter.messages = arrayMessages;
					adapter.notifyDataSetChanged();
					tableMessages.setAdapter(adapter);
					// Moves the saved row down by the number of prepended messages: with 20
					// prepended and row 0 at top -5, row 20 is selected at -5, so the view does
					// not jump.
					tableMessages.setSelectionFromTop(chat.getMessages().size()+savedPosition, top);

				}

				firstTime = false;
			} else {
				this.attempts = 0;
				MessageModel lastMsg;
				// A "TOQUE" confirmation only lowers the count, because toques are never given a
				// state; any other result marks the oldest pending message OK.
				if (!results.equals("TOQUE")) {
					// With size 10 and countNewsMsg 3, index 7 is the message just confirmed;
					// index 8 is sent next.
					lastMsg = arrayMessages.get(arrayMessages.size()-countNewsMsg);
					lastMsg.setState(ChatActivity.MSG_STATE_OK);
					countNewsMsg--;
				} else {
					countNewsMsg--;
				}
				adapter.messages = arrayMessages;
				adapter.notifyDataSetChanged();
				tableMessages.setAdapter(adapter);
				tableMessages.setSelection(arrayMessages.size()-1);
				if (countNewsMsg > 0) {
					MessageModel msg = arrayMessages.get(arrayMessages.size()-countNewsMsg);
					// Sends only the next pending item, which keeps the sends strictly sequential.
					cs.sendMessage(AppData.getInstance().user.idUser, otherUserId, idGame, msg.text, this);
				} else {
					countNewsMsg = 0;
				}
			}
		}
	}

	@Override
	public void chatsFault(int code, String message) {
		this.loadingViewHidden(true);
		this.isBlocking = false;
		// A failure while items are pending is retried; with nothing pending, the error came from
		// a load or a block and goes to the alert below.
		if (countNewsMsg != 0) {
			this.attempts++;
			// After the third consecutive failure, the message is marked ERROR and the queue moves
			// on to the next item.
			if (this.attempts >= ChatActivity.MAX_TOQUES) {
				this.attempts = 0;
				MessageModel lastMsg = arrayMessages.get(arrayMessages.size()-countNewsMsg);
				lastMsg.setState(ChatActivity.MSG_STATE_ERROR);
				countNewsMsg--;
				adapter.messages = arrayMessages;
				adapter.notifyDataSetChanged();
				tableMessages.setAdapter(adapter);
				tableMessages.setSelection(arrayMessages.size()-1);
				if (countNewsMsg > 0) {
					MessageModel msgSend = arrayMessages.get(arrayMessages.size()-countNewsMsg);					
					cs.sendMessage(AppData.getInstance().user.getIdUser(), otherUserId, idGame, msgSend.getText(), this);				
				} else {
					countNewsMsg = 0;
					// Only codes 6 and 5 show the server message, and only once the queue is
					// empty.
					if (code == 6 || code == 5) {
						this.hideKeyboard();
						ado.showAlertOK("Error", message, this, this.context, 0);
					}
				}
			} else {
				// With fewer than MAX_TOQUES failures, the same message is sent again.
				MessageModel msg = arrayMessages.get(arrayMessages.size()-countNewsMsg);
				cs.sendMessage(AppData.getInstance().user.getIdUser(), otherUserId, idGame, msg.getText(), this);	
			}
		} else {
			this.hideKeyboard();
			// Result -1 makes alertOK leave the chat through onBackPressed.
			ado.showAlertOK("Error", message, this, this.context, -1);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bSend:
			// Sending is refused while the other user is blocked; chat is read here without a null
			// check.
			if (chat.userBlocked) {
				this.hideKeyboard();
				ado.showAlertOK("Usuario bloqueado", "El usuario está bloqueado. Para hablar con él tienes que desbloquearlo", this, context, 0);
			} else {
				if (!etSend.getText().toString().equals("")) {

					MessageModel newMessage = new MessageModel();
					newMessage.setIdUser(AppData.getInstance().user.getIdUser());
					newMessage.setText(etSend.getText().toString());
					newMessage.setState(ChatActivity.MSG_STATE_SENDING);

					Calendar calendar = Calendar.getInstance();
					int hours = calendar.get(Calendar.HOUR_OF_DAY);
					int minutes = calendar.get(Calendar.MINUTE);
					// Hour and minute are padded to two digits, for example 9 and 7 become
					// "09:07".
					String strMinutes = minutes+"";
					if (minutes < 10) {
						strMinutes = "0"+strMinutes;
					}
					String strHours = hours+"";
					if (hours < 10) {
						strHours = "0"+strHours;
					}
					newMessage.setHour(strHours+":"+strMinutes);

					int day = calendar.get(Calendar.DAY_OF_MONTH);
					// Calendar.MONTH counts from 0, so one is added: day 5 with month index 2
					// becomes "05/03/" followed by the year.
					int month = calendar.get(Calendar.MONTH)+1;
					int year = calendar.get(Calendar.YEAR);
					String strDay = day+"";
					if (day < 10) {
						strDay = "0"+strDay;
					}
					String strMonth = month+"";
					if (month < 10) {
						strMonth = "0"+strMonth;
					}
					newMessage.day = strDay+"/"+strMonth+"/"+year;

					if (arrayMessages.size() > 0) {
						MessageModel lastMsg = arrayMessages.get(arrayMessages.size()-1);
						// isOtherDay is set when the date differs from the last entry in the list.
						if (!newMessage.day.equals(lastMsg.day)) {
							newMessage.isOtherDay = true;
						}
					}

					arrayMessages.add(newMessage);

					adapter.messages = arrayMessages;
					adapter.notifyDataSetChanged();
					tableMessages.setAdapter(adapter);
					tableMessages.onRefreshComplete();
					tableMessages.setSelection(arrayMessages.size()-1);

					countNewsMsg++;
					// A network send starts only when this is the sole pending item; otherwise
					// chatsResult or chatsFault sends it when its turn comes.
					if (countNewsMsg == 1) {
						cs.sendMessage(AppData.getInstance().user.getIdUser(), otherUserId, idGame, etSend.getText().toString(), this);	
					}
					etSend.setText("");
				}
			}
			break;
		case R.id.navbar_btn_left:
			this.onBackPressed();
			break;
		case R.id.navbar_btn_toque:
			this.hideKeyboard();
			if (chat != null) {
				if (chat.userBlocked) {
					ado.showAlertOK("Usuario bloqueado", "El usuario está bloqueado. Para hablar con él tienes que desbloquearlo", this, context, 0);
				} else {
					toquesDone++;
					// The third toque starts a 30-second timer that sets the counter back to 0.
					if (toquesDone == MAX_TOQUES) {
						TimerTask timerTask = new TimerTask() {
							public void run() {
								toquesDone = 0;
							}
						};
						Timer timer = new Timer();
						timer.schedule( timerTask, 30000);
					} else if (toquesDone > MAX_TOQUES) {
						ado.dismiss();
						ado.showAlertOK("Aviso", "No se pueden dar tantos toques seguidos. Espera unos minutos e inténtalo de nuevo", this, context, 0);
						break;
					}
					// The toque is sent as ordinary text starting with the "<toque>" marker and
					// gets no delivery state.
					String text = "<toque>"+AppData.getInstance().user.nick+" ha dado un toque";

					MessageModel newToque = new MessageModel();
					newToque.text = text;

					Calendar calendar = Calendar.getInstance();
					int day = calendar.get(Calendar.DAY_OF_MONTH);
					int month = calendar.get(Calendar.MONTH)+1;
					int year = calendar.get(Calendar.YEAR);
					String strDay = day+"";
					if (day < 10) {
						strDay = "0"+strDay;
					}
					String strMonth = month+"";
					if (month < 10) {
						strMonth = "0"+strMonth;
					}
					newToque.day = strDay+"/"+strMonth+"/"+year;

					arrayMessages.add(newToque);

					countNewsMsg++;

					adapter.messages = arrayMessages;
					adapter.notifyDataSetChanged();
					tableMessages.setAdapter(adapter);
					tableMessages.onRefreshComplete();
					tableMessages.setSelection(arrayMessages.size()-1);

					if (countNewsMsg == 1) {
						cs.sendMessage(AppData.getInstance().user.getIdUser(), otherUserId, idGame, text, this);	
					}

					if (AppData.getInstance().vibration) {
						Vibrator vibrator = (Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(VIBRATE_TIME);
					}
				}
			}
			break;
		case R.id.navbar_btn_right:
			this.hideKeyboard();
			String title, msg;
			if (chat.userBlocked) {
				title = "Desbloquear";
				msg = "desbloquear";
			} else {
				title = "Bloquear";
				msg = "bloquear";
			}
			// Request code 1 opens the confirmation; its OK goes to alertOKCancelOK.
			adoc.showAlertOKCancel(title, "¿Deseas "+msg+" a "+otherUserNick+"?", this, context, 1);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent;
		// Returns to the game screen that matches the game type passed in the extras and tells it,
		// through chat_view, that it was opened from the chat.
		switch (type) {
		case GameModel.TYPE_ESCOBA:
			intent = new Intent(this, EscobaActivity.class);
			break;
		case GameModel.TYPE_TUTE:
			intent = new Intent(this, TuteActivity.class);
			break;
		case GameModel.TYPE_CINQUILLO:
			intent = new Intent(this, CinquilloActivity.class);
			break;
		case GameModel.TYPE_BRISCA:
			intent = new Intent(this, BriscaActivity.class);
			break;
		default:
			intent = null;
			break;
		}
		
		AppData.getInstance().idChat = 0;
		
		intent.putExtra("idGame", idGame);
		intent.putExtra("chat_view", true);
		this.finish();
		startActivity(intent);

		
	}

	/**
	 * The block confirmation is the only OK/Cancel dialog in this activity, so OK always calls
	 * blockUser, which switches blocking for this game's opponent.
	 */
	public void alertOKCancelOK(int result) {
		this.loadingViewHidden(false);
		this.isBlocking = true;
		cs.blockUser(AppData.getInstance().user.idUser, idGame, this);
	}

	public void alertOKCancelCancel(int result) {

	}

	public void alertOK(int result) {
		// Only result -1, used by the load error alert, closes the chat; alerts that pass 0 only
		// close themselves.
		if (result == -1) {
			this.onBackPressed();
		}
	}	

	public static int getDrawable(Context context, String name)
	{
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);

		// Resolves a drawable by name at run time; getIdentifier returns 0 when no such drawable
		// exists.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			int type = intent.getExtras().getInt("type");
			long idGameNotif = intent.getExtras().getLong("idGame");
			long idMessage = intent.getExtras().getLong("idMessage");
			
			Log.e("", "idGame: "+idGame+" idGame: "+AppData.getInstance().idGame+" type: "+type+" idMessage: "+idMessage);
			// Type -1 for this game fetches the single new message, which comes back as a
			// MessageModel to chatsResult; any other notification only vibrates and shows the
			// exclamation icon.
			if (type == -1 && idGame == idGameNotif) {
				cs.getMessage(idMessage, ChatActivity.this);
			} else {
				if (AppData.getInstance().vibration) {
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(VIBRATE_TIME);
				}
				ImageView iv = (ImageView) findViewById(R.id.exclamacion_left);
				iv.setVisibility(View.VISIBLE);

			}
		}
	};

	/**
	 * Runs the same reset and reload as onResume after closing both dialogs, but leaves the
	 * receiver and the notifications as they are.
	 */
	public void reloadController() {
		ado.dismiss();
		adoc.dismiss();
		
		this.hideKeyboard();
		
		arrayMessages.removeAll(arrayMessages);
		countNewsMsg = 0;
		page = 2;
		firstTime = true;
		isBlocking = false;

		this.loadingViewHidden(false);

		cs.getChat(AppData.getInstance().user.idUser, idGame, ChatActivity.this);
	}
}
