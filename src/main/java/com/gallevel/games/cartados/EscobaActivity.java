package com.gallevel.games.cartados;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gallevel.games.cartados.models.CardModel;
import com.gallevel.games.cartados.models.EscobaModel;
import com.gallevel.games.cartados.models.GameModel;
import com.gallevel.games.cartados.services.EscobaDelegate;
import com.gallevel.games.cartados.services.EscobaService;
import com.gallevel.games.cartados.services.GameDelegate;
import com.gallevel.games.cartados.services.GameService;
import com.gallevel.games.cartados.utils.AlertDialogInfoEscoba;
import com.gallevel.games.cartados.utils.AlertDialogInfoEscobaDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOK;
import com.gallevel.games.cartados.utils.AlertDialogOKCancel;
import com.gallevel.games.cartados.utils.AlertDialogOKCancelDelegate;
import com.gallevel.games.cartados.utils.AlertDialogOKDelegate;
import com.gallevel.games.cartados.utils.AlertDialogRoundEscoba;
import com.gallevel.games.cartados.utils.AlertDialogRoundEscobaDelegate;
import com.gallevel.games.cartados.utils.CardEscobaImage;
import com.gallevel.games.cartados.utils.CustomCronometroTextView;
import com.gallevel.games.cartados.utils.LoadingView;
import com.gallevel.games.cartados.utils.StopView;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Esta vista muestra el tapete de juego y controla todo el flujo de datos
 * necesarios para que la partida fluya. Además muestra y controla todas las
 * animaciones.
 */
public class EscobaActivity extends Activity implements OnClickListener, GameDelegate, AlertDialogOKDelegate,
        EscobaDelegate, AlertDialogRoundEscobaDelegate, AlertDialogOKCancelDelegate, AlertDialogInfoEscobaDelegate {

    // Referencia al objeto Contexto de este Controlador
    public Context context = this;

    // Elementos de la vista
    public ImageView imageMyTurn; // Imagen circular indicando mi turno
    public ImageView imageHisTurn; // Imagen circular indicando el turno del
                                   // rival
    CustomCronometroTextView time; // Texto del cronometro
    CountDownTimer timer; // Temporizador
    public ImageView deckImage; // Imagen de la baraja en mano
    public CardEscobaImage deckCard; // Imagen de la carta que se reparte
    public Button throwButton; // Boton para lanzar las cartas

    // Variables de control
    public boolean activeTouch;
    public boolean isLeaving; // Indica si estamos abandonando la partida
    public boolean throwing; // Indica si estamos lanzando una carta de la mano
    public long idGame; // Id de la partida
    public boolean isRevenge; // Indica si hemos decido echar la revancha
    public RelativeLayout navBar; // Layout de la barra de navegacion
    public ImageButton bLeave; // Boton de la barra de navegacion para salir de
                               // la partida
    public TextView labelHisNick; // Etiqueta que muestra el alias del rival

    public LoadingView loadingView; // Vista cargando informacion
    public StopView stopView; // Vista para impedir que hagamos click en
                              // momentos delicados del juego
    public int directEscoba; // Indica si se espera la respuesta de una escoba
                             // directa (1 simple, 2 doble)
    public int nPlayers; // Numero de jugadores de esta partida

    // Servicios
    public GameService gs;
    public EscobaService es;

    // Modelo
    public EscobaModel escoba;

    // Resources of cards
    public static final String TURN_ON_IMAGE = "turno_on";
    public static final String TURN_OFF_IMAGE = "turno_off";
    public final int[] hisImages = { R.id.imagenRival1, R.id.imagenRival2, R.id.imagenRival3 };
    public final int[] myImages = { R.id.imagenCarta1, R.id.imagenCarta2, R.id.imagenCarta3 };
    public final int[] myFondos = { R.id.fondoCarta1, R.id.fondoCarta2, R.id.fondoCarta3 };
    public final int[] tableCardsImages = { R.id.imagenMesa1, R.id.imagenMesa2, R.id.imagenMesa3, R.id.imagenMesa4,
            R.id.imagenMesa5, R.id.imagenMesa6, R.id.imagenMesa7, R.id.imagenMesa8, R.id.imagenMesa9,
            R.id.imagenMesa10, R.id.imagenMesa11, R.id.imagenMesa12, R.id.imagenMesa13 };
    public final int[] tableCardsFondos = { R.id.fondoMesa1, R.id.fondoMesa2, R.id.fondoMesa3, R.id.fondoMesa4,
            R.id.fondoMesa5, R.id.fondoMesa6, R.id.fondoMesa7, R.id.fondoMesa8, R.id.fondoMesa9, R.id.fondoMesa10,
            R.id.fondoMesa11, R.id.fondoMesa12, R.id.fondoMesa13 };

    // Listas para los elementos de la vista
    public List<CardEscobaImage> arrayMyImages = new ArrayList<>();
    public List<CardEscobaImage> arrayMyFondos = new ArrayList<>();
    public List<CardEscobaImage> arrayHisImages = new ArrayList<>();
    public List<CardEscobaImage> arrayTableCardsImages = new ArrayList<>();
    public List<CardEscobaImage> arrayTableCardsFondos = new ArrayList<>();
    public List<Integer> arrayCardsThrowing = new ArrayList<>();
    public List<CardEscobaImage> theImagesCards = new ArrayList<>();
    public int positionTableFree;

    // Alertas
    AlertDialogOK ado;
    AlertDialogOKCancel adoc;
    AlertDialogRoundEscoba adre;
    AlertDialogInfoEscoba adie;
    LinearLayout alerta;
    TextView tituloAlerta, msgAlerta;
    ImageButton bAlerta, bChat;

    public boolean isDoing = false; // Indica si el controlador esta procesando

    public Intent notification = null; // Objeto para manejar las notificaciones

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cargamos los posibles elementos definidos por el usuario
        AppData.getInstance().loadDeckName(this);

        // Cargamos el layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The AdMob lookup further down sits under the same premium test, so R.id.ads is only
        // looked up with the escoba_publi layout.
        if (AppData.getInstance().premium) {
            setContentView(R.layout.escoba);
        } else {
            setContentView(R.layout.escoba_publi);
        }
        if (AppData.getInstance().escobaTutorial == false) {
            // El tutorial no se ha visto, por tanto mostramos primero las
            // reglas
            Intent i = new Intent(this, TutorialActivity.class);
            i.putExtra("type", 2);
            i.putExtra("fromGame", true);

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                i.putExtra("idGame", bundle.getLong("idGame", 0));
            } else {
                i.putExtra("idGame", 0);
            }
            // Calling finish() inside onCreate makes Android go straight to onDestroy. onResume
            // and onPause therefore never run for this instance, and they would otherwise touch
            // the views, services and alerts this branch leaves null. The game id is handed on to
            // the tutorial, or 0 when this activity got no extras.
            this.finish();
            this.startActivity(i);
        } else {

            // Obtenemos el parametro bundle
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                boolean bool_tutorial = bundle.getBoolean("tutorial_view", false);
                boolean bool_play = bundle.getBoolean("profile_view", false);

                if (bool_tutorial || bool_play) {
                    overridePendingTransition(R.anim.fadeinfull, R.anim.fadeoutfull);
                } else {
                    boolean bool_chat = bundle.getBoolean("chat_view", false);
                    if (bool_chat) {
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }

            } else {
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            if (bundle != null) {
                idGame = bundle.getLong("idGame", 0);
            } else {
                idGame = 0;
            }

            // Creamos los servicios
            gs = new GameService();
            es = new EscobaService();

            // Localizamos el Layout Loading y lo referenciamos en su variable
            // del adapter
            loadingView = (LoadingView) findViewById(R.id.loadingView);
            stopView = (StopView) findViewById(R.id.stopView);

            // Localizamos la carta de la mano y la imagen de la baraja
            deckCard = (CardEscobaImage) findViewById(R.id.imagenRepartir);
            deckCard.controller = this;
            deckImage = (ImageView) findViewById(R.id.imagenBaraja);

            deckCard.setVisibility(View.INVISIBLE);

            // Modificamos la variables para indicar que no se ha pulsado
            // ninguna carta, que no estoy lanzando
            isLeaving = false;
            throwing = false;
            directEscoba = 0;
            // nPlayers is the modulus in secondAnimation: each hand slot deals one card to each of
            // the 2 players before moving on.
            nPlayers = 2;

            setThrowButton(); // Carga el boton para lanzar la carta
            setNavBar(); // Carga la barra de navegacion

            // Cargamos los banner de AdMob
            if (!AppData.getInstance().premium) {
                AdView mAdView = (AdView) findViewById(R.id.ads);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }

            // Define el texto y el evento click para la etiqueta label de la
            // vista
            labelHisNick = (TextView) findViewById(R.id.text_opponent);
            labelHisNick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An opponent idUser of 0 is the CPU, so the profile only opens for a human
                    // opponent. This activity finishes before ProfileActivity starts.
                    if (escoba.game.opponent.idUser != 0) {
                        Intent i = new Intent(EscobaActivity.this, ProfileActivity.class);
                        i.putExtra("idUserProfile", escoba.game.opponent.idUser);
                        i.putExtra("idGame", idGame);
                        i.putExtra("isFromEscoba", true);
                        finish();
                        startActivity(i);
                    }
                }
            });

            // Localizamos los circulos que indican los turnos
            imageMyTurn = (ImageView) findViewById(R.id.imagen_luz_propia);
            imageHisTurn = (ImageView) findViewById(R.id.imagen_luz_cpu);
            time = (CustomCronometroTextView) findViewById(R.id.txt_time);

            // Define los arrays de cartas en mano y en mesa tanto de la imagen
            // como las cartas reales
            setCartasMesa();
            setFondos();

            // Definimos el boton de informacion y le añadimos el evento
            // onClick
            ImageButton bInfo = (ImageButton) findViewById(R.id.btnInfo);
            bInfo.setOnClickListener(this);

            // Creamos las alertas
            ado = new AlertDialogOK();
            adoc = new AlertDialogOKCancel();
            adie = new AlertDialogInfoEscoba();
            adre = new AlertDialogRoundEscoba();
        }
    }

    /**
     * Every resume clears all of the app's notifications and registers again the receiver that
     * onPause unregisters. It then reloads the whole game from the server, since it may have moved
     * on while another screen was shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Ocultamos la vista de carga
        loadingViewHidden(true);

        // Cancelamos todas las notificaciones para que no aparezca el globo de
        // la barra de estado
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        // Registra el broadcast de las notificaciones recibidas
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mHandleNotificationReceived, new IntentFilter("Notification"));
        }

        // Recargamos el controlador para comprobar el estado de la partida.
        // El usuario ha podido salir temporalmente de la aplicacion para
        // entrar en alguna otra actividad y
        // debemos cargar el estado actual
        reloadController();
    }

    // Define el boton para lanzar las cartas (manteniendo oculto mientras no se
    // seleccione alguna carta)
    public void setThrowButton() {
        throwButton = (Button) findViewById(R.id.throw_button);
        throwButton.setOnClickListener(this);
    }

    // Define la barra de navegacion para el juego
    public void setNavBar() {
        navBar = (RelativeLayout) findViewById(R.id.navbar_games); // Layout de
                                                                   // la barra
                                                                   // de
                                                                   // navegacion
        ImageButton bBack = (ImageButton) findViewById(R.id.navbar_btn_back); // Boton
                                                                              // de
                                                                              // back
        bBack.setVisibility(View.VISIBLE);
        bBack.setOnClickListener(this);

        bLeave = (ImageButton) findViewById(R.id.navbar_btn_leave); // Boton de
                                                                    // abandono
        bLeave.setVisibility(View.VISIBLE);
        bLeave.setOnClickListener(this);

        bChat = (ImageButton) findViewById(R.id.navbar_btn_chat); // Boton de
                                                                  // chat
        bChat.setVisibility(View.VISIBLE);
        bChat.setOnClickListener(this);
        // The chat tag records the icon state: "1" is plain and "2" is red with pending messages.
        bChat.setTag("1");
    }

    /**
     * Controla los click de todos los distintos elementos que tienen acciones
     * asociadas
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navbar_btn_back:
                // Simplemente vuelve a la actividad anterior
                exitGame();
                break;
            case R.id.navbar_btn_leave:
                // Muestra el mensaje de confirmación para abandonar la partida
                adoc.showAlertOKCancel("Abandono",
                        "¿Estás seguro de que deseas abandonar la partida? Se te apuntará como una derrota", this,
                        context, 0);
                break;
            case R.id.navbar_btn_chat:
                // Cambia a la vista de chat
                goChat();
                break;
            case R.id.btnInfo:
                // Vista de informacion
                if (escoba.game.status != GameModel.GAME_ENDED && escoba.game.status != GameModel.GAME_ABORTED
                        && escoba.game.status != GameModel.GAME_EXPIRED) {
                    adie.showAlertDialogInfoEscoba(escoba.game.opponent.nick, escoba.myScores, escoba.opponentScores,
                            escoba.game.pointsForGame, this, context, 0);
                }
                break;
            case R.id.throw_button:
                throwClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        exitGame();
    }

    /**
     * Abandona la partida y regresa al menu
     */
    public void exitGame() {
        // Regresamos al menu
        if (notification != null && AppData.getInstance().vibration) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(VIBRATE_TIME);
        }
        Intent i = new Intent(this, MenuActivity.class);
        i.putExtra("animation", true);
        finish();
        startActivity(i);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ocultamos las vistas de carga y de bloqueo
        loadingViewHidden(true);
        stopViewHidden(true);

        // A selected hand card is deselected and then passed to cardClicked, which hides the throw
        // button, so no selection survives the pause. Table selections are only cleared.
        for (int i = 0; i < arrayMyImages.size(); i++) {
            CardEscobaImage card = arrayMyImages.get(i);
            if (card.isThrowable) {
                card.setNoThrowable();
                cardClicked(i);
            }
        }
        for (CardEscobaImage card : arrayTableCardsImages) {
            if (card.isThrowable) {
                card.setNoThrowable();
            }
        }

        // Detenemos los posibles servicios
        gs.stopTask();
        es.stopTask();
        // onResume's reload starts the countdown again.
        if (timer != null) {
            timer.cancel();
        }

        // Guardamos el valor idGame a 0
        AppData.getInstance().idGame = 0;

        // Cerramos la posible alerta que este abierta
        ado.dismiss();
        adoc.dismiss();
        adre.dismiss();
        adie.dismiss();

        // Desregistra el broadcast de las notificaciones
        unregisterReceiver(mHandleNotificationReceived);
    }

    /**
     * Inicializa las imagenes de las cartas del mazo
     */
    public void setCartasMesa() {
        // Almacena los elementos correspondientes a la imagen de las cartas en
        // mesa y su objeto correspondiente model
        for (int i = 0; i < this.tableCardsImages.length; i++) {
            CardEscobaImage cardThrow = (CardEscobaImage) findViewById(this.tableCardsImages[i]);
            cardThrow.configWithEmptyTableCard(this, this, i);
            this.arrayTableCardsImages.add(cardThrow);
        }

        // Almacena los elementos correspondientes a la imagen de las cartas en
        // mano y su objeto correspondiente model
        for (int i = 0; i < this.myImages.length; i++) {
            CardEscobaImage card = (CardEscobaImage) findViewById(this.myImages[i]);
            card.configWithEmptyCard(this, this, i);
            this.arrayMyImages.add(card);
        }

        // Almacena los elementos correspondientes a la imagen de las cartas en
        // mano del rival y su objeto correspondiente model
        for (int i = 0; i < this.hisImages.length; i++) {
            CardEscobaImage card = (CardEscobaImage) findViewById(this.hisImages[i]);
            card.configWithEmptyCard(this, this, i);
            card.bringToFront();
            this.arrayHisImages.add(card);
        }
    }

    /**
     * Inicializa las imagenes de los fondos de las cartas del mazo
     */
    public void setFondos() {
        for (int i = 0; i < this.myFondos.length; i++) {
            CardEscobaImage fondoCard = (CardEscobaImage) findViewById(this.myFondos[i]);
            this.arrayMyFondos.add(fondoCard);
        }
        for (int i = 0; i < this.tableCardsFondos.length; i++) {
            CardEscobaImage fondoCardMesa = (CardEscobaImage) findViewById(this.tableCardsFondos[i]);
            this.arrayTableCardsFondos.add(fondoCardMesa);
        }
    }

    /** Oculta o muestra la vista de carga */
    public void loadingViewHidden(boolean hidden) {
        if (hidden) {
            loadingView.setVisibility(View.INVISIBLE);
            loadingView.mDisplayBlocked = false;
        } else {
            loadingView.bringToFront();
            loadingView.setVisibility(View.VISIBLE);
            loadingView.mDisplayBlocked = true;
        }
    }

    /**
     * Muestra o oculta una vista que bloquea cualquier click que se haga sobre
     * ella
     */
    public void stopViewHidden(boolean hidden) {
        // The stop view blocks touches during animations. Every path that shows it must end in
        // stopViewHidden(true), or the board stays locked.
        if (hidden) {
            stopView.setVisibility(View.INVISIBLE);
            stopView.mDisplayBlocked = false;
        } else {
            stopView.bringToFront();
            stopView.setVisibility(View.VISIBLE);
            stopView.mDisplayBlocked = true;
        }
    }

    /***** EVENTOS DE LOS SERVICIOS *****/

    /**
     * Se produce al recibir respuesta del propio servidor de donde no viene
     * ningun valor relevante
     */
    @Override
    public void gamesResult(Object object) {
        resultOK(object);
    }

    /**
     * Se produce al recibir respuesta del propio servidor y ha ocurrido algun
     * error
     */
    @Override
    public void gamesFault(int errorCode, String description) {
        resultError(errorCode, description);
    }

    /**
     * Se produce al recibir respuesta del servidor y trae informacion sobre la
     * partida de la escoba
     */
    @Override
    public void escobasResult(Object object) {
        resultOK(object);
    }

    /**
     * Se produce al recibir respuesta del propio servidor y ha ocurrido algun
     * error
     */
    @Override
    public void escobasFault(int errorCode, String description) {
        resultError(errorCode, description);
    }

    /***** FUNCIONES NECESARIAS PARA EL FUNCIONAMIENTO DE LOS SERVICIOS *****/

    /**
     * Funcion llamada tras recibir de manera correcta la informacion del
     * servidor
     */
    public void resultOK(Object object) {
        // This is the single entry point for every successful reply. A String is the answer to a
        // service call ("YES", "NO" or the leave reply). Anything else is cast to EscobaModel.
        loadingViewHidden(true);
        stopViewHidden(true);
        if (escoba != null) {
            if (escoba.game != null) {
                if (escoba.game.express == true && escoba.game.seconds < 0) {
                    // Cronometro
                    if (time.getVisibility() == View.VISIBLE) {
                        time.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        // isDoing stays true until one of the end points clears it: the String branch below,
        // config, config2, confirmRound, endGame or the animation finishers. Each end point then
        // replays a push that was queued in notification meanwhile.
        isDoing = true;

        // Si estoy echando la revancha, cuando obtengo informacion la unica que
        // puede llegar es la confirmacion
        // de la partida creada con exito
        if (isRevenge) {
            // While isRevenge is set, any reply is taken as the revenge game being created. Result
            // code -1 makes alertOK leave for the menu.
            ado.showAlertOK("Aviso", "Partida creada con éxito", this, context, -1);
        } else {

            // Si objeto es String viene de un servicio
            if (object.getClass() == String.class) {
                // Si estaba abandonando la sala, la destruyo
                if (isLeaving) {
                    // isLeaving is set in alertOKCancelOK before leaveGame is sent, so the reply
                    // ends in the menu whatever its text.
                    exitGame();
                }
                // Si es confirmacion de la siguiente ronda
                else if (object.equals("YES")) {
                    // "YES" answers a round confirmation that lets play go on. The game is fetched
                    // again to pick up the new deal.
                    loadingViewHidden(false);
                    gs.getOne(idGame, AppData.getInstance().user.idUser, this);
                }
                // Si la respuesta es NO, la partida ha terminado o el rival aun
                // no ha confirmado
                else if (object.equals("NO")) {
                    // Si estoy confirmando el final del juego
                    if (escoba.game.status == GameModel.GAME_ENDED) {
                        // Se ha cerrado la partida
                        String title, msg;

                        // "NO" with status 3 means the last confirmation closed the game. In the
                        // tie message the opponent's points stand for both players, since they are
                        // equal.
                        if (escoba.myScores.points > escoba.opponentScores.points) {
                            title = "¡Enhorabuena!";
                            msg = "Has ganado la partida a " + escoba.game.opponent.nick + " por "
                                    + escoba.myScores.points + " a " + escoba.opponentScores.points
                                    + " puntos. ¡Gran victoria!";
                        } else if (escoba.myScores.points < escoba.opponentScores.points) {
                            title = "¡Oooooh...!";
                            msg = "Has perdido la partida con " + escoba.game.opponent.nick + " por "
                                    + escoba.myScores.points + " a " + escoba.opponentScores.points
                                    + " puntos. ¡Lo sentimos!";
                        } else {
                            title = "¡Empate!";
                            msg = "Has empatado la partida con " + escoba.game.opponent.nick + " a "
                                    + escoba.opponentScores.points
                                    + " puntos. Dejémoslo en que sois igual de buenos... o malos";
                        }

                        // Muestro el cuadro y los botones para salir y realizar
                        // la revancha
                        if (escoba.game.opponent.idUser != 0) {
                            // El rival no es la CPU
                            showAlertFinishRevenge(title, msg);
                        } else {
                            showAlertFinish(title, msg);
                        }
                        bLeave.setVisibility(View.INVISIBLE);
                        deckImage.setVisibility(View.INVISIBLE);
                        deckCard.setVisibility(View.INVISIBLE);
                    } else {
                        // A "NO" that is not final means the opponent has not confirmed yet.
                        // Normal games show the waiting panel; express games reload at once.
                        if (!escoba.game.express) {
                            showAlertFinish("Aviso", "Esperando que el rival acepte continuar la partida...");
                        } else {
                            // The reload's own chain clears isDoing and replays a queued push.
                            reloadController();
                            return;
                        }
                    }
                }
                // The String branch ends processing here and replays any push queued while it ran.
                isDoing = false;
                if (notification != null) {
                    notificationReceived(notification);
                }
            }
            // Si no ha sido la confirmacion y no estaba lanzando cartas ni se
            // ha hecho escoba directa actualizo la partida
            else {
                // During my own throw (throwing) or a direct escoba (directEscoba not 0), the
                // local hand and table must survive for the animation. In that case only the
                // fields in the else branch are copied from the reply.
                if (throwing == false && directEscoba == 0) {
                    // Cargo los datos de object en el modelo
                    EscobaModel aux = (EscobaModel) object;

                    // Si la ronda ha terminado conservo las cartas de la mesa
                    // que ya tenia
                    if (escoba != null && aux.game.deckSize == 0 && aux.game.myHand != null
                            && aux.game.myHand.size() == 0 && aux.game.opponentHandSize == 0 && aux.table.size() == 0) {
                        // A reply with an empty deck, both hands empty and an empty table marks
                        // the end of a round. The previous table is kept so that animateLastPlay,
                        // reached through config2, can still move those cards off the board.
                        aux.table = escoba.table;
                        escoba = aux;
                    } else {
                        escoba = aux;
                    }

                    // Compruebo si tengo mensajes pendientes en el chat
                    if (escoba.game.pendingMessages) {
                        // Once the tag is "2", notificationReceived no longer vibrates or swaps
                        // the icon for chat pushes.
                        int picId = context.getResources().getIdentifier("iconochatrojo", "drawable",
                                "com.gallevel.games.cartados");
                        bChat.setBackgroundResource(picId);
                        bChat.setTag("2");
                    }

                    // Compruebo si la partida es rapida, en ese caso compruebo
                    // el cronometro
                    if (escoba.game.express == true) {
                        // Cronometro
                        if (escoba.game.seconds != -1) {
                            // Any previous countdown is cancelled first, so two timers never write
                            // to the same label.
                            if (timer != null) {
                                timer.cancel();
                            }
                            // Seconds diferente a -1 quiere decir que es mi
                            // turno y se activa el cronometro
                            if (escoba.game.seconds > 9) {
                                // Seconds print as "00:ss" with a leading zero below 10: 7 gives
                                // "00:07", 42 gives "00:42". The minutes part is always 00.
                                time.setText("00:" + escoba.game.seconds);
                            } else {
                                time.setText("00:0" + escoba.game.seconds);
                            }

                            if (time.getVisibility() != View.VISIBLE) {
                                time.setVisibility(View.VISIBLE);
                            }
                            // The timer runs seconds × 1000 ms with one tick per second, so 30 s
                            // gives 30000 ms. Each tick prints the whole seconds left
                            // (millisUntilFinished / 1000), and onFinish leaves "00:00". The timer
                            // only updates the label.
                            timer = new CountDownTimer(escoba.game.seconds * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (millisUntilFinished / 1000 > 9) {
                                        time.setText("00:" + millisUntilFinished / 1000);
                                    } else {
                                        time.setText("00:0" + millisUntilFinished / 1000);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    time.setText("00:00");
                                }
                            }.start();
                        } else {
                            // seconds == -1 means it is not my turn, so the countdown label is
                            // hidden.
                            if (time.getVisibility() == View.VISIBLE) {
                                time.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // Configura el controlador
                    config();
                } else {
                    // Cargo en el modelo solo los valores necesarios
                    EscobaModel aux = (EscobaModel) object;
                    // Only the deck size, my scores, my captured-card count and the seconds come
                    // from this reply. My hand, the table and the turn stay local until the
                    // animation has been shown.
                    escoba.game.deckSize = aux.game.deckSize; // Numero de
                                                              // cartas del
                                                              // mazo
                    escoba.myScores = aux.myScores; // Mi puntuacion
                    escoba.myWinCardsSize = aux.myWinCardsSize; // Numero de
                                                                // cartas que
                                                                // tengo en mi
                                                                // mazo
                    escoba.game.seconds = aux.game.seconds;
                    // Si mi carta cierra la ronda, cambian tambien los del rival y el estado
                    escoba.opponentScores = aux.opponentScores;
                    escoba.opponentWinCardsSize = aux.opponentWinCardsSize;
                    escoba.lastWinner = aux.lastWinner;
                    escoba.game.status = aux.game.status;

                    // Compruebo si tengo mensajes pendientes en el chat
                    if (escoba.game.pendingMessages) {
                        int picId = context.getResources().getIdentifier("iconochatrojo", "drawable",
                                "com.gallevel.games.cartados");
                        bChat.setBackgroundResource(picId);
                        bChat.setTag("2");
                    }

                    // Si estoy lanzando, compruebo el cronometro
                    // Compruebo si la partida es rapida
                    if (throwing && escoba.game.express) {
                        // Cronometro
                        if (timer != null) {
                            timer.cancel();
                        }

                        // This is the same countdown handling as for a full update, but it only
                        // runs while my throw is in progress.
                        if (escoba.game.seconds != -1) {
                            // Seconds diferente a -1 quiere decir que es mi
                            // turno y se activa el cronometro
                            if (escoba.game.seconds > 9) {
                                time.setText("00:" + escoba.game.seconds);
                            } else {
                                time.setText("00:0" + escoba.game.seconds);
                            }

                            if (time.getVisibility() != View.VISIBLE) {
                                time.setVisibility(View.VISIBLE);
                            }

                            timer = new CountDownTimer(escoba.game.seconds * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    if (millisUntilFinished / 1000 > 9) {
                                        time.setText("00:" + millisUntilFinished / 1000);
                                    } else {
                                        time.setText("00:0" + millisUntilFinished / 1000);
                                    }
                                }

                                @Override
                                public void onFinish() {
                                    time.setText("00:00");
                                }
                            }.start();
                        } else {
                            if (time.getVisibility() == View.VISIBLE) {
                                time.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // Sin escoba directa animo mi lanzamiento; si no, animo la
                    // escoba directa
                    if (directEscoba == 0) {
                        // The turn is handed to the opponent locally, because this branch does not
                        // copy the reply's turn. animateThrowing only starts posted steps, so
                        // throwing is cleared before the animation ends.
                        escoba.game.turn = escoba.game.opponent.idUser;
                        // Realiza la animacion para lanzar una carta
                        animateThrowing();
                        throwing = false;
                    } else {
                        // For a direct escoba the opponent's scores and captured-card count are
                        // copied as well. directEscoba goes back to 0 once animateDirectEscoba has
                        // started.
                        escoba.opponentScores = aux.opponentScores;
                        escoba.opponentWinCardsSize = aux.opponentWinCardsSize;
                        animateDirectEscoba();
                        directEscoba = 0;
                    }
                }
            }
        }
    }

    /**
     * Función llamada al haber ocurrido algún error recuperando la información
     * del servidor
     */
    public void resultError(int errorCode, String description) {
        // Only the loading view is hidden. Result code -2 makes alertOK leave for the menu after
        // the error is shown.
        loadingViewHidden(true);
        // Muestra un mensaje informando del error
        ado.showAlertOK("Error", description, this, context, -2);
    }

    /**
     * Configura el controlador con los datos decargados desde el servidor
     */
    public void config() {
        // Configura el texto de la etiqueta con el nick del rival
        this.labelHisNick.setText(escoba.game.opponent.nick);
        // Guarda el valor idGame globalmente en la aplicacion
        AppData.getInstance().idGame = escoba.game.idGame;
        // Si la partida ha sido abandonada por alguno de ellos
        if (escoba.game.status == GameModel.GAME_ABORTED) {
            // Status 4: the game was abandoned, and idAbortedBy tells whether it was me.
            String msg;

            // He sido yo el que he abandonado
            if (escoba.game.idAbortedBy == AppData.getInstance().user.idUser) {
                msg = "Abandonaste la partida, así que has perdido...";
            } else {
                msg = escoba.game.opponent.nick + " abandonó la partida, así que... ¡has ganado!";
            }

            // Muestro el cuadro y los botones para salir y realizar la revancha
            // Si el rival no es la CPU, muestro la opcion de revancha
            if (escoba.game.opponent.idUser != 0) {
                showAlertFinishRevenge("Partida abandonada", msg);
            } else {
                showAlertFinish("Partida abandonada", msg);
            }
            bLeave.setVisibility(View.INVISIBLE);
            deckImage.setVisibility(View.INVISIBLE);
            deckCard.setVisibility(View.INVISIBLE);

            // Borro los posibles tiempos de animacion pendientes
            isDoing = false;
            if (notification != null) {
                notificationReceived(notification);
            }
        }
        // Si se ha agotado el tiempo
        else if (escoba.game.status == GameModel.GAME_EXPIRED) {
            // Status 5: the game expired. A turn of -1 means nobody confirmed the round and it is
            // a draw. Otherwise whoever held the turn lost.
            String msg;

            // Compruebo quien dejo expirar la partida
            if (escoba.game.turn == -1) {
                msg = "La partida expiró porque nadie confirmó la ronda, así que has empatado";
            } else {
                if (escoba.game.turn == AppData.getInstance().user.idUser) {
                    msg = "La partida expiró porque no jugaste tu turno, así que has perdido...";
                } else {
                    msg = "La partida expiró porque " + escoba.game.opponent.nick
                            + " no jugó su turno, así que... ¡has ganado!";
                }
            }

            // Muestro el cuadro y los botones para salir y realizar la revancha
            // Si el rival no es la CPU, muestro la opcion de revancha
            if (escoba.game.opponent.idUser != 0) {
                showAlertFinishRevenge("Partida expirada", msg);
            } else {
                showAlertFinish("Partida expirada", msg);
            }
            bLeave.setVisibility(View.INVISIBLE);
            deckImage.setVisibility(View.INVISIBLE);
            deckCard.setVisibility(View.INVISIBLE);
            // Borro los posibles tiempos de animacion pendientes
            isDoing = false;
            if (notification != null) {
                notificationReceived(notification);
            }
        }
        // Si es mi turno y hay un movimiento del rival pendiente de animar
        else if (escoba.game.turn == AppData.getInstance().user.idUser && escoba.game.lastMovement.size() != 0
                && (((escoba.game.confirmation1 == 0 && escoba.game.confirmation2 == 0)
                        || (escoba.game.confirmation1 == AppData.getInstance().user.idUser && escoba.game.confirmation2 != 0)
                        || (escoba.game.confirmation2 == AppData.getInstance().user.idUser && escoba.game.confirmation1 != 0)))) {
            // This branch is reached when it is my turn, the reply carries the opponent's last
            // move in lastMovement, and either nobody has confirmed a round or both confirmations
            // are filled with one of them mine. The board is drawn as it was before that move, and
            // turnOpponent replays the move after VIBRATE_TIME ms.
            deckCard.setVisibility(View.INVISIBLE);
            deckImage.setVisibility(View.VISIBLE);

            if (escoba.game.deckSize != 0) {
                deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(escoba.game.deckSize, 40)));
            } else {
                // With the deck empty but both hands at 3, the last cards were just dealt, so the
                // deck image stays for the coming deal animation. Otherwise it is hidden.
                if (escoba.game.myHand.size() == 3 && escoba.game.opponentHandSize == 3) {
                    deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(2, 40)));
                } else {
                    deckImage.setVisibility(View.INVISIBLE);
                }
            }

            configImageCards();
            selectTurnImages();

            // After his throw the opponent holds opponentHandSize cards, so the thrown card came
            // from the slot just after them: with 1 card left it is slot 1. A size of 3 means a
            // new deal followed the throw, and the card is taken from slot 0.
            int opponentHandSize = escoba.game.opponentHandSize;
            if (escoba.game.opponentHandSize == 3) {
                opponentHandSize = 0;
            }
            CardEscobaImage cardThrow = this.arrayHisImages.get(opponentHandSize);
            cardThrow.setImageResource(getDrawable(context, CardModel.getReverso()));
            cardThrow.setVisibility(View.VISIBLE);

            // Bloqueo la vista y animo el lanzamiento del rival
            stopViewHidden(false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    turnOpponent();
                }
            }, VIBRATE_TIME);
        } else {
            config2();
        }
    }

    /**
     * Configura el controlador con los datos decargados desde el servidor
     */
    public void config2() {
        // Si mis cartas en mano es igual a 0 y la del rival tambien 0, he de
        // absorber nuevas cartas o he
        // acabado el juego
        if (escoba.game.myHand.size() == 0 && escoba.game.opponentHandSize == 0) {
            if (escoba.game.deckSize != 0) {

                // Configuro el bitmap correspondiente al sobre actual
                deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(escoba.game.deckSize, 40)));
                deckImage.setVisibility(View.VISIBLE);

                // Recargamos el jugador con el nuevo sobre
                loadingViewHidden(false);
                gs.getOne(idGame, AppData.getInstance().user.idUser, this);
            } else {
                if (escoba.game.status == GameModel.GAME_STARTED) {

                    // Si quedan cartas en la mesa y no hemos confirmado la
                    // ronda, animamos la ultima baza
                    if (escoba.table.size() != 0 && escoba.game.confirmation1 != AppData.getInstance().user.idUser
                            && escoba.game.confirmation2 != AppData.getInstance().user.idUser) {
                        animateLastPlay();
                    }
                    // En caso contrario pasamos directamente a la confirmacion
                    // de la ronda
                    else {
                        confirmRound();
                    }

                } else {
                    if (escoba.game.status == GameModel.GAME_ENDED) {

                        // Si quedan cartas en la mesa y no hemos confirmado el
                        // fin del juego, animamos la ultima baza
                        if (escoba.table.size() != 0 && escoba.game.confirmation1 != AppData.getInstance().user.idUser
                                && escoba.game.confirmation2 != AppData.getInstance().user.idUser) {
                            animateLastPlay();
                        }
                        // En caso contrario mostramos directamente el final
                        // del juego
                        else {
                            endGame();
                        }
                    }
                }
            }
        }
        // Si aun quedan cartas en alguna de las manos
        else {
            deckCard.setVisibility(View.INVISIBLE);
            deckImage.setVisibility(View.VISIBLE);

            if (escoba.game.deckSize != 0) {
                deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(escoba.game.deckSize, 40)));
            } else {
                if (escoba.game.myHand.size() == 3 && escoba.game.opponentHandSize == 3) {
                    deckImage.setImageResource(getDrawable(this, CardModel.nameDeck(2, 40)));
                } else {
                    deckImage.setVisibility(View.INVISIBLE);
                }
            }

            // Si yo tengo mis 3 cartas y el rival tambien es porque se acaban
            // de repartir
            if (escoba.game.myHand.size() == 3 && escoba.game.opponentHandSize == 3) {
                // Both hands at 3 means a deal just happened. firstAnimation plays it through
                // posted steps, so the table set up below appears before the deal runs.
                selectTurnImages();

                firstAnimation(0);

                // 30 cards left is the very start of the game: 40 − 3 − 3 − 4 = 30 after both
                // hands and the 4 table cards. In that case thirdAnimation deals the table; on
                // every later deal the table is drawn at once.
                if (escoba.game.deckSize != 30) {
                    // Configuro la mesa
                    CardEscobaImage card = this.arrayHisImages.get(0);
                    card.setVisibility(View.INVISIBLE);
                    card.setImageResource(getDrawable(context, "fondo_carta_transparente"));

                    int i = 0;
                    for (i = 0; i < escoba.table.size(); i++) {
                        CardEscobaImage cardImage = this.arrayTableCardsImages.get(i);
                        CardModel realCard = escoba.table.get(i);
                        cardImage.configWithTableCard(context, realCard, this, cardImage.position);
                        cardImage.setVisibility(View.VISIBLE);
                    }
                    for (int j = escoba.table.size(); j < this.arrayTableCardsImages.size(); j++) {
                        CardEscobaImage cardTable = this.arrayTableCardsImages.get(j);
                        cardTable.configWithEmptyTableCard(context, this, cardTable.position);
                        cardTable.setVisibility(View.INVISIBLE);
                        cardTable.setImageResource(getDrawable(context, "fondo_carta_transparente"));
                    }

                    positionTableFree = i;
                }
            } else {
                // This is not a fresh deal, so the board is drawn straight from the model and
                // processing ends.
                configImageCards();
                selectTurnImages();

                isDoing = false;
                if (notification != null) {
                    notificationReceived(notification);
                }
            }
        }
    }

    /**
     * Configura las cartas de la mano del jugador y del rival
     */
    public void configImageCards() {
        int nMyCards, nHisCards;
        nMyCards = escoba.game.myHand.size();
        nHisCards = escoba.game.opponentHandSize;

        // It is my turn, the opponent's move is still to be replayed, and both hands are full. The
        // deal that followed his throw must not show yet, so my hand is drawn empty and the
        // opponent gets one card: the one turnOpponent throws from slot 0.
        if (escoba.game.turn == AppData.getInstance().user.idUser) {
            if (escoba.game.lastMovement.size() != 0) {
                if (nMyCards == 3 && nHisCards == 3) {
                    nMyCards = 0;
                    nHisCards = 1;
                }
            }
        }

        // Reset array of myCards
        for (int i = 0; i < 3; i++) {
            CardEscobaImage card = this.arrayMyImages.get(i);
            if (i < nMyCards) {
                CardModel realCard = escoba.game.myHand.get(i);
                card.configWithCard(context, realCard, this, i, false);
                card.setVisibility(View.VISIBLE);
            } else {
                card.setVisibility(View.INVISIBLE);
                card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
            }
        }

        // Reset array of hisCards
        for (int i = 0; i < 3; i++) {
            CardEscobaImage card = this.arrayHisImages.get(i);
            if (i < nHisCards) {
                card.setImageResource(getDrawable(context, CardModel.getReverso()));
                card.setVisibility(View.VISIBLE);
            } else {
                card.setVisibility(View.INVISIBLE);
                card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
            }
        }

        // Configuro la mesa
        int i = 0;
        for (i = 0; i < escoba.table.size(); i++) {
            CardEscobaImage cardImage = this.arrayTableCardsImages.get(i);
            CardModel realCard = escoba.table.get(i);
            cardImage.configWithTableCard(context, realCard, this, cardImage.position);
            cardImage.setVisibility(View.VISIBLE);
        }
        for (int j = escoba.table.size(); j < this.arrayTableCardsImages.size(); j++) {
            CardEscobaImage card = this.arrayTableCardsImages.get(j);
            card.configWithEmptyTableCard(context, this, card.position);
            card.setVisibility(View.INVISIBLE);
            card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
        }

        // positionTableFree is the first empty table slot, equal to the number of table cards.
        positionTableFree = i;
    }

    /**
     * Selecciona cual de las 2 imagenes de los circulos sera el que marque mi
     * turno y cual sera el que marque el turno del rival
     */
    public void selectTurnImages() {
        if (escoba.game.turn == AppData.getInstance().user.idUser) {
            this.imageMyTurn.setImageResource(getDrawable(context, TURN_ON_IMAGE));
            this.imageHisTurn.setImageResource(getDrawable(context, TURN_OFF_IMAGE));
        } else {
            this.imageMyTurn.setImageResource(getDrawable(context, TURN_OFF_IMAGE));
            this.imageHisTurn.setImageResource(getDrawable(context, TURN_ON_IMAGE));
        }
    }

    /**
     * Verifica si la escoba directa que se ha hecho durante el REPARTO de
     * cartas inicial es posible
     */
    public void verifyFirstEscoba() {
        // This is only called after thirdAnimation, so the table holds exactly the 4 opening
        // cards, and the get(0) to get(3) lookups rely on that.
        float n = 0;
        for (CardModel card : escoba.table) {
            n += card.value;
        }
        // All four cards summing to 15 is a single escoba (action 0), for example values 1, 2, 5
        // and 7. Otherwise, two disjoint pairs that each sum to 15 make a double escoba (action
        // 1), for example 7 + 8 and 5 + 10. That needs a total of 30, and the three checks cover
        // every way of splitting four cards into two pairs.
        if (n == 15) {
            animateEscoba(0);
        } else {
            // Compruebo posibles combinaciones de sumas de numeros (escobas con
            // combinaciones de varias cartas)
            CardModel card1 = escoba.table.get(0);
            CardModel card2 = escoba.table.get(1);
            CardModel card3 = escoba.table.get(2);
            CardModel card4 = escoba.table.get(3);

            if ((card1.value + card2.value == 15 && card3.value + card4.value == 15)
                    || (card1.value + card3.value == 15 && card2.value + card4.value == 15)
                    || (card1.value + card4.value == 15 && card2.value + card3.value == 15)) {
                animateEscoba(1);
            } else {
                // Hemos terminado de procesar
                isDoing = false;
                if (notification != null) {
                    notificationReceived(notification);
                }
            }
        }
    }

    /**
     * Muestra la alerta de fin de ronda si aun no la he confirmado; si ya la
     * he confirmado, muestra el aviso de espera al rival
     */
    public void confirmRound() {
        deckImage.setVisibility(View.INVISIBLE);
        deckCard.setVisibility(View.INVISIBLE);
        if (escoba.game.confirmation1 != AppData.getInstance().user.idUser
                && escoba.game.confirmation2 != AppData.getInstance().user.idUser) {
            adre.showAlertDialogRoundEscoba(escoba.game.opponent.nick, escoba.myScores, escoba.myWinCardsSize,
                    escoba.opponentScores, escoba.opponentWinCardsSize, escoba.game.pointsForGame, this, context, 0);

        } else {
            showAlertFinish("Aviso", "Esperando que el rival acepte continuar la partida...");
        }

        // Borro los posibles tiempos de animacion pendientes
        isDoing = false;
        if (notification != null) {
            notificationReceived(notification);
        }
    }

    /** Muestra el resultado final del juego */
    public void endGame() {
        if (escoba.game.confirmation1 == AppData.getInstance().user.idUser
                || escoba.game.confirmation2 == AppData.getInstance().user.idUser) {
            // Se ha cerrado la partida
            String title, msg;

            if (escoba.myScores.points > escoba.opponentScores.points) {
                title = "¡Enhorabuena!";
                msg = "Has ganado la partida a " + escoba.game.opponent.nick + " por " + escoba.myScores.points
                        + " a " + escoba.opponentScores.points + " puntos. ¡Gran victoria!";
            } else if (escoba.myScores.points < escoba.opponentScores.points) {
                title = "¡Oooooh...!";
                msg = "Has perdido la partida con " + escoba.game.opponent.nick + " por " + escoba.myScores.points
                        + " a " + escoba.opponentScores.points + " puntos. ¡Lo sentimos!";
            } else {
                title = "¡Empate!";
                msg = "Has empatado la partida con " + escoba.game.opponent.nick + " a " + escoba.myScores.points
                        + " puntos. Dejémoslo en que sois igual de buenos... o malos";
            }

            // Muestro el cuadro y los botones para salir y realizar la revancha
            // Si el rival no es la CPU, muestro la opcion de revancha
            if (escoba.game.opponent.idUser != 0) {
                showAlertFinishRevenge(title, msg);
            } else {
                showAlertFinish(title, msg);
            }

            bLeave.setVisibility(View.INVISIBLE);
            deckImage.setVisibility(View.INVISIBLE);
            deckCard.setVisibility(View.INVISIBLE);
        } else {
            adre.showFinalAlertDialogRoundEscoba(escoba.game.opponent.nick, escoba.myScores, escoba.myWinCardsSize,
                    escoba.opponentScores, escoba.opponentWinCardsSize, escoba.game.pointsForGame, this, context, 0);

            bLeave.setVisibility(View.INVISIBLE);
            deckImage.setVisibility(View.INVISIBLE);
            deckCard.setVisibility(View.INVISIBLE);
        }

        // Borro los posibles tiempos de animacion pendientes
        isDoing = false;
        if (notification != null) {
            notificationReceived(notification);
        }
    }

    /*** Funciones relativas a las animaciones ***/

    /** 1º animacion de las iniciales */
    public void firstAnimation(int number) {
        // number is the hand slot being dealt (0 to 2); at 3 both hands are full. Each slot goes
        // through secondAnimation, which comes back here with number + 1. The stop view blocks
        // touches for the whole deal.
        stopViewHidden(false);
        deckCard.setVisibility(View.VISIBLE);
        deckCard.setImageResource(getDrawable(context, CardModel.getReverso()));
        if (number == 3) {
            // Si se han dado las cartas (nosotros o el rival) terminamos la
            // primera ronda de la animacion
            if (escoba.game.deckSize == 30 && escoba.table.size() == 4) {
                // Si ademas es el principio del juego, seguimos repartiendo
                // las cartas de la mesa
                thirdAnimation(0);
            } else {
                // Only the opening deal (30 cards left, 4 on the table) continues into
                // thirdAnimation. Any other deal ends here.
                stopViewHidden(true);
                // Si no es el principio del juego, termino la animacion
                deckCard.setVisibility(View.INVISIBLE);
                deckCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));

                // Hemos terminado de procesar
                isDoing = false;
                if (notification != null) {
                    notificationReceived(notification);
                }
            }
        } else {
            // En caso contrario se entregarán las cartas
            int position = 0;
            // Each slot is dealt first to the player who holds the turn: position 0 is me, 1 is
            // the opponent.
            if (AppData.getInstance().user.idUser != escoba.game.turn) {
                position = 1;
            }
            int repeat = 0;

            // Comienzo el segundo estado de este ciclo enviando las variables
            // en un array
            List<Integer> array = new ArrayList<Integer>();
            array.add(number);
            array.add(position);
            array.add(repeat);

            secondAnimation(array);
        }
    }

    /** 2º parte de la animacion de las iniciales del movimiento de las cartas */
    public void secondAnimation(List<Integer> array) {
        // array holds [hand slot, step, repeat]. Each call first shows the card the previous call
        // moved, then moves the next card and posts itself again. Trace for my turn at slot 0:
        // (0,0,0) moves a card to me; (0,1,1) shows it and moves one to the opponent; (0,2,2)
        // shows that one and, with repeat equal to nPlayers, calls firstAnimation(1).
        deckCard.returnToInitialPositionWithoutAnimation();

        int posCard = array.get(0);
        int pos = array.get(1);
        int repeat = array.get(2);

        if (escoba.game.deckSize == 0) {
            if (escoba.game.turn == AppData.getInstance().user.idUser && pos == 1 && posCard == 2) {
                deckImage.setVisibility(View.INVISIBLE);
            } else {
                if (escoba.game.turn != AppData.getInstance().user.idUser && pos == 2 && posCard == 2) {
                    deckImage.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (repeat != 0) {
            // myP is the player the previous step dealt to.
            int myP = (pos - 1) % nPlayers;
            switch (myP) {
                case 0: {
                    CardEscobaImage card = this.arrayMyImages.get(posCard);
                    CardModel model = escoba.game.myHand.get(posCard);
                    card.configWithCard(context, model, this, posCard, false);
                    card.setVisibility(View.VISIBLE);
                    card.bringToFront();
                    break;
                }
                case 1: {
                    CardEscobaImage card = this.arrayHisImages.get(posCard);
                    card.setImageResource(getDrawable(context, CardModel.getReverso()));
                    card.setVisibility(View.VISIBLE);
                    card.bringToFront();
                    break;
                }
            }
        }

        if (repeat == nPlayers) {
            // Fin de la segunda etapa de la animacion inicial, comenzamos de
            // nuevo la primera etapa con el proximo numero
            firstAnimation(posCard + 1);
        } else {
            // Sigo repitiendo los pasos de la segunda etapa de la animacion
            // inicial
            // Vuelvo a enviar las lista
            final List<Integer> newArray = new ArrayList<Integer>();
            newArray.add(posCard);
            newArray.add(pos + 1);
            newArray.add(repeat + 1);

            // The next step is posted after VIBRATE_TIME (300 ms), the same length as the
            // animation started below, so each card lands just as the next step runs.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    secondAnimation(newArray);
                }
            }, VIBRATE_TIME);

            int cardTableX, cardTableY;
            int[] posCardTable;

            // pos is reduced only after newArray has stored the unreduced pos + 1.
            pos = pos % nPlayers;
            switch (pos) {
                case 0: {
                    // Me entrego una carta
                    CardEscobaImage card = this.arrayMyImages.get(posCard);
                    posCardTable = new int[2];
                    card.getLocationOnScreen(posCardTable);
                    cardTableX = posCardTable[0];
                    cardTableY = posCardTable[1];

                    int deckCardTableX, deckCardTableY;
                    int[] posDeckCard;

                    posDeckCard = new int[2];
                    deckCard.getLocationOnScreen(posDeckCard);
                    deckCardTableX = posDeckCard[0];
                    deckCardTableY = posDeckCard[1];

                    // Animacion
                    TranslateAnimation moverFigura = new TranslateAnimation(0, cardTableX - deckCardTableX, 0,
                            cardTableY - deckCardTableY);
                    // With fillAfter(false) the deck card snaps back after the move. The next step
                    // also resets it before moving again.
                    moverFigura.setDuration(300);
                    moverFigura.setFillEnabled(true);
                    moverFigura.setFillAfter(false);

                    deckCard.bringToFront();
                    deckCard.startAnimation(moverFigura);
                    break;
                }
                case 1: {
                    // Le entrego una carta al rival
                    CardEscobaImage card = this.arrayHisImages.get(posCard);
                    posCardTable = new int[2];
                    card.getLocationOnScreen(posCardTable);
                    cardTableX = posCardTable[0];
                    cardTableY = posCardTable[1];

                    int deckCardTableX, deckCardTableY;
                    int[] posDeckCard;

                    posDeckCard = new int[2];
                    deckCard.getLocationOnScreen(posDeckCard);
                    deckCardTableX = posDeckCard[0];
                    deckCardTableY = posDeckCard[1];

                    // Animacion
                    TranslateAnimation moverFigura = new TranslateAnimation(0, cardTableX - deckCardTableX, 0,
                            cardTableY - deckCardTableY);
                    moverFigura.setDuration(300);
                    moverFigura.setFillEnabled(true);
                    moverFigura.setFillAfter(false);

                    deckCard.bringToFront();
                    deckCard.startAnimation(moverFigura);
                    break;
                }
            }
        }
    }

    /** 3º parte de la animacion inicial */
    public void thirdAnimation(int number) {
        // Configuramos la carta que se acaba de animar y se ha quedado en su
        // posición
        deckCard.returnToInitialPositionWithoutAnimation();
        // number counts the table cards dealt (0 to 4). Each call reveals the card the previous
        // call moved, which is table card number − 1.
        if (number != 0) {
            CardEscobaImage cardImage = this.arrayTableCardsImages.get(number - 1);
            CardModel realCard = escoba.table.get(number - 1);
            cardImage.configWithTableCard(context, realCard, this, cardImage.position);
            cardImage.setVisibility(View.VISIBLE);
        }

        final int next = number + 1;

        // After the fourth card, positionTableFree is 4, the remaining slots are emptied, and the
        // opening table is checked for a direct escoba.
        if (number == 4) {
            // Se han repartido todas las cartas de la mesa, finalizamos la
            // animacion
            positionTableFree = 4;
            stopViewHidden(true);
            deckCard.setVisibility(View.INVISIBLE);

            for (int j = escoba.table.size(); j < this.arrayTableCardsImages.size(); j++) {
                CardEscobaImage card = this.arrayTableCardsImages.get(j);
                card.configWithEmptyTableCard(context, this, card.position);
                card.setVisibility(View.INVISIBLE);
                card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
            }

            // Compruebo si puedo hacer una escoba directa al revelar las cartas
            // de la mesa
            verifyFirstEscoba();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    thirdAnimation(next);
                }
            }, VIBRATE_TIME);

            CardEscobaImage card = this.arrayTableCardsImages.get(number);
            int[] posCard = new int[2];
            card.getLocationOnScreen(posCard);
            int cardTableX = posCard[0];
            int cardTableY = posCard[1];

            int deckCardTableX, deckCardTableY;
            int[] posDeckCard;

            posDeckCard = new int[2];
            deckCard.getLocationOnScreen(posDeckCard);
            deckCardTableX = posDeckCard[0];
            deckCardTableY = posDeckCard[1];

            // Animacion
            TranslateAnimation moverFigura = new TranslateAnimation(0, cardTableX - deckCardTableX, 0,
                    cardTableY - deckCardTableY);
            moverFigura.setDuration(300);
            moverFigura.setFillEnabled(true);
            moverFigura.setFillAfter(false);

            deckCard.bringToFront();
            deckCard.startAnimation(moverFigura);

        }
    }

    /** Animacion para lanzar una carta */
    public void animateThrowing() {
        // Entry 0 is the hand slot, because throwClicked adds the hand card before any table card.
        // The card flies to the first empty table slot, and fillAfter(true) keeps it there until
        // finishedThrowing resets it. An empty list ends in an error alert with code -1, which
        // leaves the game.
        if (arrayCardsThrowing != null && arrayCardsThrowing.size() > 0) {
            int position = arrayCardsThrowing.get(0);

            CardEscobaImage cardThrow = this.arrayMyImages.get(position);
            CardEscobaImage cardTable = this.arrayTableCardsImages.get(positionTableFree);

            int[] posCardTable = new int[2];
            cardTable.getLocationOnScreen(posCardTable);
            int cardTableX = posCardTable[0];
            int cardTableY = posCardTable[1];

            int[] posCardThrow = new int[2];
            cardThrow.getLocationOnScreen(posCardThrow);
            int cardThrowX = posCardThrow[0];
            int cardThrowY = posCardThrow[1];

            // Animacion
            TranslateAnimation moverFigura = new TranslateAnimation(0, cardTableX - cardThrowX, 0,
                    cardTableY - cardThrowY);
            moverFigura.setDuration(300);
            moverFigura.setFillEnabled(true);
            moverFigura.setFillAfter(true);

            // The card's own position index is what finishedThrowing uses to find and reset it.
            final int number = cardThrow.position;
            Handler handler2 = new Handler();
            handler2.postDelayed(new Runnable() {
                public void run() {
                    finishedThrowing(number);
                }
            }, VIBRATE_TIME);

            cardThrow.bringToFront();
            setFondoCartaInvisible(position, false);
            cardThrow.startAnimation(moverFigura);
        } else {
            ado.showAlertOK("Error", "Ha ocurrido un error inesperado. Por favor, inténtalo de nuevo", this, context,
                    -1);
        }
    }

    /** Para mostrar las cartas correctas tras un lanzamiento */
    public void finishedThrowing(int position) {
        // Tras finalizar la animacion paso a configurar el layout como deberia
        // mostrarse tras haber lanzado una carta
        // Configuro el layout
        CardEscobaImage myCard = this.arrayMyImages.get(position);
        // Reseteo la carta a su posicion inicial (para evitar tener que cambiar
        // todas las posiciones)
        myCard.returnToInitialPositionWithoutAnimation();

        // The hand shrinks by one, so the last visible slot is the one emptied, and
        // setRealPositionCards then redraws the remaining cards from slot 0. For example, with 3
        // cards and slot 0 thrown, slots 0 and 1 show the former cards 1 and 2 and slot 2 is
        // hidden.
        CardEscobaImage lastCard = this.arrayMyImages.get(escoba.game.myHand.size() - 1);
        lastCard.setVisibility(View.INVISIBLE);

        lastCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));
        lastCard.returnToInitialPositionWithoutAnimation();

        // The thrown card is drawn on the free table slot and marked like the selected table
        // cards, so the loop below collects it too.
        CardEscobaImage tableCard = this.arrayTableCardsImages.get(positionTableFree);
        CardModel model = escoba.game.myHand.get(position);
        tableCard.setImageResource(getDrawable(context, model.nameImage()));
        tableCard.setVisibility(View.VISIBLE);
        tableCard.setThrowable();

        positionTableFree++;

        // Actualizo las cartas hechas
        CardModel handCard = new CardModel(escoba.game.myHand.get(position));
        escoba.game.myHand.remove(escoba.game.myHand.get(position));
        escoba.table.add(handCard);

        // Recojo las cartas marcadas de la mesa
        final List<CardModel> winCards = new ArrayList<>();
        final List<CardEscobaImage> imagesCards = new ArrayList<>();

        // winCards holds every marked table card, the thrown one included, so more than one means
        // a capture. These lists must be built before setRealPositionCards, which clears every
        // table mark.
        for (int i = 0; i < escoba.table.size(); i++) {
            CardEscobaImage cardImage = this.arrayTableCardsImages.get(i);
            if (cardImage.isThrowable) {
                CardModel realCard = escoba.table.get(i);
                winCards.add(realCard);
                imagesCards.add(cardImage);
            }
        }
        if (winCards.size() > 1) {
            for (int i = 0; i < escoba.table.size(); i++) {
                CardEscobaImage cardImage = this.arrayTableCardsImages.get(i);
                if (cardImage.isThrowable) {
                    setFondoCartaVisible(i, true);
                }
            }
        }

        // Reseteo todas las cartas del layout
        setRealPositionCards();

        // Segunda parte de la animacion para lanzar una carta
        Handler handler = new Handler();
        // The 400 ms pause leaves the backgrounds of the taken cards visible before they move.
        handler.postDelayed(new Runnable() {
            public void run() {
                finishedThrowing2(winCards, imagesCards);
            }
        }, 400);
    }

    /**
     * Verifica si lanzando la carta he conseguido una escoba, en ese caso
     * muestro el texto, en caso contrario reseteo la posicion de las cartas en
     * la mesa para volver a permitir jugar cartas
     */
    public void finishedThrowing2(List<CardModel> winCards, List<CardEscobaImage> imagesCards) {
        // A capture that is not an escoba flies the cards past the bottom-right corner (width +
        // 50, height + 50), which is my side. An escoba first shows the banner through
        // animateEscoba(2), which moves the same cards afterwards. Without a capture the table is
        // redrawn, and with both hands empty config decides between a new deal and the end of the
        // round.
        if (winCards.size() > 1) {
            if (!escoba.escobaWithCards(winCards)) {
                RelativeLayout window = (RelativeLayout) findViewById(R.id.window);
                int x = window.getWidth() + 50;
                int y = window.getHeight() + 50;

                for (CardEscobaImage card : imagesCards) {
                    card.bringToFront();
                    setFondoCartaInvisible(card.position, card.isTable);

                    int[] posCard = new int[2];
                    card.getLocationOnScreen(posCard);
                    int cardX = posCard[0];
                    int cardY = posCard[1];

                    TranslateAnimation moverFigura = new TranslateAnimation(0, x - cardX, 0, y - cardY);
                    moverFigura.setDuration(600);
                    moverFigura.setFillEnabled(true);
                    moverFigura.setFillAfter(false);

                    card.startAnimation(moverFigura);
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finishedWinning();
                    }
                }, 600);
            } else {
                theImagesCards = imagesCards;

                // Animamos la escoba
                animateEscoba(2);
            }
        } else {
            // Configuramos las luces de mi turno y el del rival
            selectTurnImages();

            // Reseteo todas las cartas de la mesa para volver a jugar
            // normalmente
            setRealPositionTableCards();

            // Si me he quedado sin cartas
            if (escoba.game.myHand.size() == 0 && escoba.game.opponentHandSize == 0) {
                config();
            } else {
                // Hemos terminado de procesar
                isDoing = false;
                if (notification != null) {
                    notificationReceived(notification);
                }
            }
        }
    }

    /** Animacion de cartas llevadas por mi al ganar la baza tras un movimiento */
    public void finishedWinning() {
        // Configuramos las luces de mi turno y el del rival
        selectTurnImages();

        // Reseteo todas las cartas de la mesa para volver a jugar
        // normalmente
        setRealPositionTableCards();

        // Si me he quedado sin cartas
        if (escoba.game.myHand.size() == 0 && escoba.game.opponentHandSize == 0) {
            config();
        } else {
            // Hemos terminado de procesar
            isDoing = false;
            if (notification != null) {
                notificationReceived(notification);
            }
        }
    }

    /** Animacion de la escoba directa */
    public void animateDirectEscoba() {
        // All table model cards are dropped before the animation, and all 13 slots move, empty
        // ones included. On my turn they go to the top edge; otherwise they go past the bottom
        // edge. finishedDirectEscoba redraws the table after the 600 ms move.
        stopViewHidden(false);
        positionTableFree = 0;

        RelativeLayout window = (RelativeLayout) findViewById(R.id.window);
        int x = window.getWidth() + 50;
        int y;
        // Verifico quien se ha llevado la escoba
        if (escoba.game.turn == AppData.getInstance().user.idUser) {
            y = 0;
        } else {
            y = window.getHeight() + 50;
        }
        escoba.table.removeAll(escoba.table);

        // Animo todas las cartas de la mesa fuera de la pantalla
        for (CardEscobaImage card : this.arrayTableCardsImages) {
            card.bringToFront();

            int[] posCard = new int[2];
            card.getLocationOnScreen(posCard);
            int cardX = posCard[0];
            int cardY = posCard[1];

            TranslateAnimation moverFigura = new TranslateAnimation(0, x - cardX, 0, y - cardY);
            moverFigura.setDuration(600);
            moverFigura.setFillEnabled(true);
            moverFigura.setFillAfter(true);

            card.startAnimation(moverFigura);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finishedDirectEscoba();
            }
        }, 600);
    }

    /** Configuracion de las escobas directas */
    public void finishedDirectEscoba() {
        stopViewHidden(true);
        setRealPositionTableCards();

        // Has acabado de realizar el animateDirectEscoba
        isDoing = false;
        if (notification != null) {
            notificationReceived(notification);
        }
    }

    /**
     * Animacion para el movimiento que se queda tras el final del juego o el
     * fin del reparto
     */
    public void animateLastPlay() {
        // The cards go to the bottom when lastWinner is me and to the top otherwise, and only the
        // slots holding table cards move. After 600 ms finishedLastPlay empties the table and
        // continues with endGame (status 3) or confirmRound.
        stopViewHidden(false);
        positionTableFree = 0;

        RelativeLayout window = (RelativeLayout) findViewById(R.id.window);
        int x = window.getWidth() + 50;
        int y;
        // Verifico quien se ha llevado la ultima baza
        if (escoba.lastWinner == AppData.getInstance().user.idUser) {
            // Si he sido yo el ganador
            y = window.getHeight() + 50; // simulo que me las he llevado yo
        } else {
            // Si ha sido mi rival
            y = 0; // simulo que se las ha llevado mi rival.
        }

        for (int i = 0; i < escoba.table.size(); i++) {
            CardEscobaImage card = this.arrayTableCardsImages.get(i);
            card.bringToFront();

            int[] posCard = new int[2];
            card.getLocationOnScreen(posCard);
            int cardX = posCard[0];
            int cardY = posCard[1];

            TranslateAnimation moverFigura = new TranslateAnimation(0, x - cardX, 0, y - cardY);
            moverFigura.setDuration(600);
            moverFigura.setFillEnabled(true);
            moverFigura.setFillAfter(false);

            card.startAnimation(moverFigura);
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finishedLastPlay();
            }
        }, 600);
    }

    /** Configuracion del juego tras mostrar el animateLastPlay */
    public void finishedLastPlay() {
        stopViewHidden(true);
        escoba.table.removeAll(escoba.table);
        setRealPositionTableCards();

        // Si es el fin del juego
        if (escoba.game.status == GameModel.GAME_ENDED) {
            endGame();
        } else {
            // Confirmo la ronda para repartir cartas de nuevo
            confirmRound();
        }
    }

    /** Para realizar el lanzamiento del oponente cuando le ha llegado el turno */
    public void turnOpponent() {
        // lastMovement entry 0 is the card the opponent threw; any further entries are the table
        // cards he took. The slot is remapped the same way as in config.
        int opponentHandSize = escoba.game.opponentHandSize;
        if (escoba.game.opponentHandSize == 3) {
            opponentHandSize = 0;
        }
        CardEscobaImage cardThrow = this.arrayHisImages.get(opponentHandSize);

        // Carta lanzada por el rival
        CardModel card = escoba.game.lastMovement.get(0);
        cardThrow.configWithCard(context, card, this, cardThrow.position, true);

        CardEscobaImage cardTable = this.arrayTableCardsImages.get(positionTableFree);

        int[] posCardTable = new int[2];
        cardTable.getLocationOnScreen(posCardTable);
        int cardTableX = posCardTable[0];
        int cardTableY = posCardTable[1];

        int[] posCardThrow = new int[2];
        cardThrow.getLocationOnScreen(posCardThrow);
        int cardThrowX = posCardThrow[0];
        int cardThrowY = posCardThrow[1];

        // Animacion
        TranslateAnimation moverFigura = new TranslateAnimation(0, cardTableX - cardThrowX, 0,
                cardTableY - cardThrowY);
        moverFigura.setDuration(300);
        moverFigura.setFillEnabled(true);
        // fillAfter(true) keeps the opponent's card on the table slot until
        // finishedThrowingOpponent resets it.
        moverFigura.setFillAfter(true);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finishedThrowingOpponent();
            }
        }, VIBRATE_TIME);

        cardThrow.bringToFront();
        cardThrow.startAnimation(moverFigura);
    }

    /**
     * Para mostrar las cartas correctas tras alguna accion del rival, Tb nos
     * sirve para configurar la mesa con las cartas correctas
     */
    public void finishedThrowingOpponent() {
        // The same remap as in turnOpponent, so the slot that was animated is the one reset.
        int opponentHandSize = escoba.game.opponentHandSize;
        if (escoba.game.opponentHandSize == 3) {
            opponentHandSize = 0;
        }
        CardEscobaImage lastCard = this.arrayHisImages.get(opponentHandSize);
        // Reseteo la carta lanzada por el rival
        lastCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));
        lastCard.returnToInitialPositionWithoutAnimation();

        CardEscobaImage tableCard = this.arrayTableCardsImages.get(positionTableFree);
        tableCard.setImageResource(getDrawable(context, lastCard.name));
        tableCard.setVisibility(View.VISIBLE);

        positionTableFree++;

        // Configuro las variables de las cartas de mi mesa
        CardModel card = escoba.game.lastMovement.get(0);
        // The thrown card joins the table before the search, so a capture always includes it and
        // winCards > 1 means cards were taken. Each lastMovement card is matched to the first
        // equal table card, and j is that card's slot index because the table slots follow the
        // order of escoba.table.
        escoba.table.add(card);
        final List<CardModel> winCards = new ArrayList<>();
        final List<CardEscobaImage> imagesCards = new ArrayList<>();

        for (int i = 0; i < escoba.game.lastMovement.size(); i++) {
            CardModel cardThrow = escoba.game.lastMovement.get(i);
            int j = 0;

            for (CardModel tableCard2 : escoba.table) {
                if (cardThrow.isEqual(tableCard2)) {
                    CardEscobaImage cardImage = this.arrayTableCardsImages.get(j);
                    winCards.add(tableCard2);
                    imagesCards.add(cardImage);
                    break;
                }
                j++;
            }
        }
        if (winCards.size() > 1) {
            for (int i = 0; i < escoba.game.lastMovement.size(); i++) {
                CardModel cardThrow = escoba.game.lastMovement.get(i);
                int j = 0;
                for (CardModel tableCard2 : escoba.table) {
                    if (cardThrow.isEqual(tableCard2)) {
                        CardEscobaImage cardImage = this.arrayTableCardsImages.get(j);
                        cardImage.setThrowable();
                        break;
                    }
                    j++;
                }
            }
        }

        // Segunda parte de la animacion para lanzar una carta del rival
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finishedThrowingOpponent2(winCards, imagesCards);
            }
        }, 400);
    }

    public void finishedThrowingOpponent2(List<CardModel> winCards, List<CardEscobaImage> imagesCards) {
        if (winCards.size() > 1) {
            if (!escoba.escobaWithCards(winCards)) {
                RelativeLayout window = (RelativeLayout) findViewById(R.id.window);
                int x = window.getWidth() + 50;
                // y = -50 sends the taken cards above the top edge, the opponent's side.
                int y = -50;

                for (CardEscobaImage imageCard : imagesCards) {
                    imageCard.bringToFront();
                    setFondoCartaInvisible(imageCard.position, imageCard.isTable);

                    int[] posCard = new int[2];
                    imageCard.getLocationOnScreen(posCard);
                    int cardX = posCard[0];
                    int cardY = posCard[1];

                    TranslateAnimation moverFigura = new TranslateAnimation(0, x - cardX, 0, y - cardY);
                    moverFigura.setDuration(600);
                    moverFigura.setFillEnabled(true);
                    moverFigura.setFillAfter(false);

                    imageCard.startAnimation(moverFigura);
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finishedWinningOpponent();
                    }
                }, 600);
            } else {
                theImagesCards = imagesCards;

                // Animamos la escoba del rival
                animateEscoba(3);
            }
        } else {
            // Configuramos las luces del turno
            selectTurnImages();

            // Reseteo todas las cartas de la mesa para volver a jugar
            // normalmente
            setRealPositionTableCards();
            // The stop view shown in config is lifted here once the opponent's move has been
            // drawn.
            stopViewHidden(true);

            // Si las manos estan llenas o vacias hay que continuar con el
            // reparto o el fin de ronda
            if (escoba.game.turn == AppData.getInstance().user.idUser && escoba.game.lastMovement.size() != 0
                    && ((escoba.game.myHand.size() == 3 && escoba.game.opponentHandSize == 3)
                            || (escoba.game.myHand.size() == 0 && escoba.game.opponentHandSize == 0))) {
                // If the opponent's throw led to a new deal (both hands at 3) or emptied both
                // hands, config2 continues with the deal animation or the end of the round.
                config2();

            } else {
                // Hemos terminado de procesar
                isDoing = false;
                if (notification != null) {
                    notificationReceived(notification);
                }
            }
        }
    }

    /** Animacion de cartas llevadas por el rival al ganar la baza tras un movimiento */
    public void finishedWinningOpponent() {
        // Configuramos las luces del turno
        selectTurnImages();

        // Reseteo todas las cartas de la mesa para volver a jugar
        // normalmente
        setRealPositionTableCards();
        stopViewHidden(true);

        // Si las manos estan llenas o vacias hay que continuar con el reparto o
        // el fin de ronda
        if (escoba.game.turn == AppData.getInstance().user.idUser && escoba.game.lastMovement.size() != 0
                && ((escoba.game.myHand.size() == 3 && escoba.game.opponentHandSize == 3)
                        || (escoba.game.myHand.size() == 0 && escoba.game.opponentHandSize == 0))) {
            config2();

        } else {
            // Hemos terminado de procesar
            isDoing = false;
            if (notification != null) {
                notificationReceived(notification);
            }
        }
    }

    /** Animacion para la escoba */
    public void animateEscoba(int action) {
        // action 0 is a single direct escoba, 1 a double one, 2 my escoba on a throw and 3 the
        // opponent's. Only 1 uses the double banner. Timeline: the banner slides to the centre in
        // 600 ms, slides out from 1000 ms for another 600 ms, and finishedAnimateEscoba runs at
        // 1800 ms, after both moves.
        stopViewHidden(false);
        final ImageView imagenEscoba = (ImageView) findViewById(R.id.imagenEscoba);
        if (action == 1) {
            imagenEscoba.setImageResource(getDrawable(context, "dobleescoba"));
        } else {
            imagenEscoba.setImageResource(getDrawable(context, "escoba"));
        }

        imagenEscoba.bringToFront();

        final RelativeLayout window = (RelativeLayout) findViewById(R.id.window);
        int x = -imagenEscoba.getWidth() - 50;
        int y = -imagenEscoba.getHeight() - 50;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(x, y);
        imagenEscoba.setLayoutParams(params);
        imagenEscoba.setVisibility(View.VISIBLE);

        // Finalizo la animación
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                finishedAnimateEscoba(action);
            }
        }, 1800); // Tiempo de la animación

        // posX centres the banner: a 1080 px wide window and a 400 px banner give 540 − 200 = 340.
        final int posX = window.getWidth() / 2 - imagenEscoba.getWidth() / 2;
        final int posY = window.getHeight() / 2 - imagenEscoba.getHeight() / 2;

        // Animación primera
        TranslateAnimation moverFigura = new TranslateAnimation(x, posX, y, posY);
        moverFigura.setDuration(600);
        moverFigura.setFillEnabled(true);
        moverFigura.setFillAfter(true);
        imagenEscoba.startAnimation(moverFigura);

        // Animacion segunda
        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            public void run() {

                int finalX = window.getWidth() + imagenEscoba.getWidth() + 50;
                TranslateAnimation moverFigura = new TranslateAnimation(posX, finalX, posY, y);
                moverFigura.setDuration(600);
                moverFigura.setFillEnabled(true);
                moverFigura.setFillAfter(true);
                imagenEscoba.startAnimation(moverFigura);
            }
        }, 1000);
    }

    /**
     * Detecta cual ha sido la animacion que ha terminado de realizarse y las
     * acciones que antes no se habian podido realizar lo hace en esta funcion
     */
    public void finishedAnimateEscoba(int action) {
        stopViewHidden(true);

        switch (action) {
            case 0:
                // directEscoba is set before playDirectEscoba, so the reply takes the
                // partial-update branch of resultOK and runs animateDirectEscoba. It is 1 for a
                // single escoba and 2 for a double, and the boolean argument is true only for the
                // double.
                directEscoba = 1;
                loadingViewHidden(false);
                es.playDirectEscoba(escoba.game.idGame, AppData.getInstance().user.idUser, false, this);
                break; // escoba
            case 1:
                directEscoba = 2;
                loadingViewHidden(false);
                es.playDirectEscoba(escoba.game.idGame, AppData.getInstance().user.idUser, true, this);
                break; // doble escoba
            case 2: {
                // Cases 2 and 3 move the cards saved in theImagesCards to my side (bottom-right)
                // or the opponent's (top-right). They end through finishedWinning or
                // finishedWinningOpponent.
                RelativeLayout window = (RelativeLayout) findViewById(R.id.window);
                int x = window.getWidth() + 50;
                int y = window.getHeight() + 50;

                for (CardEscobaImage card : this.theImagesCards) {
                    card.bringToFront();
                    setFondoCartaInvisible(card.position, card.isTable);

                    int[] posCard = new int[2];
                    card.getLocationOnScreen(posCard);
                    int cardX = posCard[0];
                    int cardY = posCard[1];

                    TranslateAnimation moverFigura = new TranslateAnimation(0, x - cardX, 0, y - cardY);
                    moverFigura.setDuration(600);
                    moverFigura.setFillEnabled(true);
                    moverFigura.setFillAfter(false);

                    card.startAnimation(moverFigura);
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finishedWinning();
                    }
                }, 600);
                break;
            }

            case 3:
                RelativeLayout window = (RelativeLayout) findViewById(R.id.window);
                int x = window.getWidth() + 50;
                int y = -50;

                for (CardEscobaImage imageCard : theImagesCards) {
                    imageCard.bringToFront();
                    setFondoCartaInvisible(imageCard.position, imageCard.isTable);

                    int[] posCard = new int[2];
                    imageCard.getLocationOnScreen(posCard);
                    int cardX = posCard[0];
                    int cardY = posCard[1];

                    TranslateAnimation moverFigura = new TranslateAnimation(0, x - cardX, 0, y - cardY);
                    moverFigura.setDuration(600);
                    moverFigura.setFillEnabled(true);
                    moverFigura.setFillAfter(false);

                    imageCard.startAnimation(moverFigura);
                }

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        finishedWinningOpponent();
                    }
                }, 600);

                break;
        }
    }

    /** Comprueba las cartas que se han seleccionado */
    public void cardClicked(int position) {
        // Verifico si la carta pulsada está seleccionada
        CardEscobaImage card = this.arrayMyImages.get(position);
        // Only one hand card can be selected at a time. Selecting one deselects the others and
        // shows the throw button; deselecting hides it.
        if (card.isThrowable) {
            // Muestro el boton throw para lanzar las cartas
            throwButton.setVisibility(View.VISIBLE);
            // Deshabilito todas las demás cartas
            for (CardEscobaImage otherCards : this.arrayMyImages) {
                if (otherCards.position != position) {
                    otherCards.setNoThrowable();
                }
            }
        } else {
            // Oculto el boton throw para lanzar las cartas
            throwButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reconfigura las imagenes de mis cartas segun el modelo y quita las
     * selecciones
     */
    public void setRealPositionCards() {
        for (int i = 0; i < this.arrayMyImages.size(); i++) {
            CardEscobaImage myCard = this.arrayMyImages.get(i);
            if (i < escoba.game.myHand.size()) {
                CardModel card = escoba.game.myHand.get(i);
                myCard.setImageWithCard(card, context);
            } else {
                myCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));
                // Empty hand slots stop taking clicks.
                myCard.isClickable = false;
            }
            myCard.setNoThrowable();
            setFondoCartaInvisible(i, false);
        }
        for (CardEscobaImage card : this.arrayTableCardsImages) {
            card.setNoThrowable();
        }
    }

    /**
     * Reconfigura las imagenes de las cartas de la mesa segun el modelo y
     * quita las selecciones
     */
    public void setRealPositionTableCards() {
        // positionTableFree is reset to the number of table cards, the slot the next thrown card
        // lands on.
        positionTableFree = escoba.table.size();

        for (int i = 0; i < this.arrayTableCardsImages.size(); i++) {
            CardEscobaImage tableCard = this.arrayTableCardsImages.get(i);
            if (i < escoba.table.size()) {
                CardModel card = escoba.table.get(i);
                tableCard.setImageWithCard(card, context);
            } else {
                tableCard.setImageResource(getDrawable(context, "fondo_carta_transparente"));
                tableCard.isClickable = false;
            }
            tableCard.setNoThrowable();
            setFondoCartaInvisible(i, true);
        }
    }

    /** Funcion llamada tras pulsar algun boton sobre la alerta mostrada */
    @Override
    public void alertOK(int result) {

        // Result codes: -1 and -2 leave for the menu, -3 reloads, and any other value, such as 0
        // for plain warnings, only closes the alert.
        if (result == -1) {
            exitGame();
        } else if (result == -2) {
            exitGame();
        } else if (result == -3) {
            reloadController();
        }
    }

    /** Funcion llamada tras pulsar alguna opcion de la alerta de las rondas */
    @Override
    public void alertRoundEscobaOK(int result) {
        // Confirmo el seguir con la partida
        loadingViewHidden(false);
        // The reply is "YES" or "NO" and is handled in the String branch of resultOK.
        gs.confirmationGame(AppData.getInstance().user.idUser, escoba.game.idGame, this);
    }

    /**
     * Funcion llamada tras pulsar alguna opcion de la alerta de las rondas para
     * volver al menu principal
     */
    @Override
    public void alertRoundEscobaVolver(int result) {
        exitGame();
    }

    /** Funcion llamada tras pulsar alguna alerta con OK y Cancel */
    @Override
    public void alertOKCancelOK(int result) {
        // Code 5 comes from the revenge panel. The leave button uses 0 and falls into the else
        // branch. Each flag is set before its request so resultOK knows what the reply belongs to.
        if (result == 5) {
            // Voy a echar la revancha
            isRevenge = true;

            loadingViewHidden(false);

            // Creamos la partida
            gs.createGame(AppData.getInstance().user.idUser, escoba.game.opponent.idUser, GameModel.TYPE_ESCOBA,
                    escoba.game.pointsForGame, escoba.game.express, this);
        } else {
            // Voy a abandonar
            isLeaving = true;

            // Abandono la partida y regreso al menu.
            loadingViewHidden(false);
            gs.leaveGame(AppData.getInstance().user.idUser, escoba.game.idGame, this);
        }
    }

    /** Funcion llamada tras pulsar alguna alerta de informacion */
    @Override
    public void alertInfoEscoba(int result) {
        // No requiere ninguna accion
    }

    /** Funcion llamada tras pulsar alguna alerta con OK y Cancel */
    @Override
    public void alertOKCancelCancel(int result) {
        // Cancelling the revenge leaves the game; cancelling the leave dialog only closes it.
        if (result == 5) {
            // No quiero hacer la revancha
            exitGame();
        }
    }

    /** Funcion llamada para lanzar las cartas cuando se pulse el boton de Throw */
    public void throwClicked() {
        // Recojo las cartas seleccionadas y sus posiciones
        List<CardModel> array = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();

        // Compruebo la carta de mi mano seleccionada
        for (CardEscobaImage cardImage : this.arrayMyImages) {
            // Only the first selected hand card is taken, and it goes into the lists first;
            // animateThrowing relies on that order. Table cards are read by slot position, so the
            // slots must follow the order of escoba.table.
            if (cardImage.isThrowable) {
                CardModel card = escoba.game.myHand.get(cardImage.position);
                array.add(card);
                positions.add(cardImage.position);
                break;
            }
        }

        // Compruebo las cartas de la mesa seleccionadas
        int nCardsTable = 0;
        for (CardEscobaImage cardImage : this.arrayTableCardsImages) {
            if (cardImage.isThrowable) {
                nCardsTable++;
                CardModel card = escoba.table.get(cardImage.position);
                array.add(card);
                positions.add(cardImage.position);
            }
        }

        // Compruebo si se ha llegado al máximo de cartas en mesa y si no he
        // seleccionado ninguna.
        if (escoba.table.size() == 12 && nCardsTable == 0) {
            // With 12 cards on the table, a throw that takes nothing is refused. The thrown card
            // still needs a free slot to land on before any capture is removed, and index 12 of
            // the 13 slots covers that.
            this.ado.showAlertOK("Error",
                    "Se ha llegado al límite máximo de cartas en la mesa. Tienes que seleccionar alguna carta de la misma para continuar",
                    this, context, 0);
        } else {
            // Compruebo que la suma de las cartas es 15
            if (escoba.canThrowWithCards(array) || nCardsTable == 0) {
                // Realizo la animacion
                throwButton.setVisibility(View.INVISIBLE);
                // This point is reached for a plain discard (no table card selected) or when
                // canThrowWithCards accepts the cards. throwing and isDoing are set before
                // es.play, so its reply only updates scores and plays the throw, and pushes are
                // queued meanwhile.
                throwing = true;

                arrayCardsThrowing.removeAll(arrayCardsThrowing);
                arrayCardsThrowing.addAll(positions);
                loadingViewHidden(false);

                isDoing = true;

                // Envio los datos al servicio
                es.play(escoba.game.idGame, AppData.getInstance().user.idUser, array, this);
            } else {
                this.ado.showAlertOK("Error", "Las cartas seleccionadas no suman 15 puntos", this, context, 0);
            }
        }
    }

    /**
     * Función llamada para llevar al usuario a la vista de chat, bien sea para
     * enviar un mensaje como para leer los mensajes anteriores
     */
    public void goChat() {
        // Cambia a la vista de chat
        Intent i = new Intent(this, ChatActivity.class);
        // The chat gets the opponent, the game id and type 1, and this activity finishes.
        i.putExtra("otherUserId", escoba.game.opponent.idUser);
        i.putExtra("otherUserNick", escoba.game.opponent.nick);
        i.putExtra("idGame", escoba.game.idGame);
        i.putExtra("type", GameModel.TYPE_ESCOBA);

        finish();
        startActivity(i);
    }

    /**
     * Función llamada para recargar y configurar el controlador manualmente
     */
    public void reloadController() {
        // Cierro las posibles alertas abiertas
        ado.dismiss();
        adoc.dismiss();
        adre.dismiss();
        adie.dismiss();

        // All card images are blanked until the reply redraws them.
        for (CardEscobaImage card : arrayMyImages) {
            card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
        }
        for (CardEscobaImage card : arrayHisImages) {
            card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
        }
        for (CardEscobaImage card : arrayTableCardsImages) {
            card.setImageResource(getDrawable(context, "fondo_carta_transparente"));
        }

        // Recargo informacion de la partida desde el servidor
        loadingViewHidden(false);

        // isDoing is set before getOne, so pushes arriving before config finishes are queued.
        isDoing = true;
        gs.getOne(idGame, AppData.getInstance().user.idUser, this);
    }

    /** Gestiona la recepcion de una notificacion push */
    public void notificationReceived(Intent intent) {
        // A message containing "ha abandonado" is an abandonment for any game. Code -1 (leave) is
        // used when it is this game, and 0 otherwise.
        long idG = intent.getExtras().getLong("idGame");
        String text = intent.getExtras().getString("message");

        // Primero comprobamos si se trata de un aviso de abandono
        if (text.contains("ha abandonado")) {
            if (AppData.getInstance().vibration) {
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(VIBRATE_TIME);
            }

            // Cierro las posibles alertas abiertas
            ado.dismiss();
            adoc.dismiss();
            adre.dismiss();
            adie.dismiss();
            if (alerta != null) {
                alerta.setVisibility(View.GONE);
            }
            // Mensaje de aviso
            if (idGame != idG) {
                ado.showAlertOK("Abandono", text, this, context, 0);
            } else {
                ado.showAlertOK("Abandono", text, this, context, -1);
            }

        } else {

            if (idG == idGame) {
                // If this game's model is not loaded yet, the push is kept and replayed once
                // processing ends. A type of -1 marks a chat message.
                if (escoba == null || escoba.game == null) {
                    this.notification = intent;
                } else {
                    // Actualizamos la partida ya que ha tenido movimiento el
                    // rival
                    if (intent.getExtras().getInt("type") == -1) {
                        // Este es un mensaje relacionado al chat, comprobamos
                        // la etiqueta que me indica si ya tengo un mensaje en
                        // el chat
                        if (bChat.getTag().equals("1")) {
                            // Si no lo tengo activo la vibracion
                            if (AppData.getInstance().vibration) {
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(VIBRATE_TIME);
                            }
                            // Cambio la imagen de chat por el icono de nuevo
                            // mensaje pendiente
                            int picId = context.getResources().getIdentifier("iconochatrojo", "drawable",
                                    "com.gallevel.games.cartados");
                            bChat.setBackgroundResource(picId);
                            bChat.setTag("2");
                        }
                    } else {
                        // A missing countRound defaults to 1000, so such a push counts as newer.
                        // Only a round counter above the local one triggers anything. While
                        // isDoing is set the push is queued, and the latest replaces any earlier
                        // one.
                        int countRound = intent.getExtras().getInt("countRound", 1000);
                        if (escoba.game.countRound < countRound) {
                            if (isDoing) {
                                notification = intent;
                            } else {
                                // notification is cleared before reloading so the same push is not
                                // replayed a second time.
                                notification = null;
                                // Si no estoy haciendo nada, actualizo el
                                // controlador directamente
                                if (AppData.getInstance().vibration) {
                                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                    v.vibrate(VIBRATE_TIME);
                                }

                                // Cierro las posibles alertas abiertas
                                ado.dismiss();
                                adoc.dismiss();
                                adre.dismiss();
                                adie.dismiss();
                                if (alerta != null) {
                                    alerta.setVisibility(View.GONE);
                                }
                                reloadController();
                            }
                        }
                    }
                }
            } else {
                // El mensaje no es para esta partida y ha llegado por tanto una
                // notificacion
                if (AppData.getInstance().vibration) {
                    // A push for another game only vibrates and shows the exclamation in the
                    // navigation bar.
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(VIBRATE_TIME);
                }

                // Muestro la exclamacion de la barra de navegacion
                ImageView exclamacion_left = (ImageView) findViewById(R.id.exclamacion_left);
                exclamacion_left.setVisibility(View.VISIBLE);
            }
        }
    }

    /***** FUNCIONES GENERICAS *****/

    /**
     * Función genérica para recuperar el id de un recurso drawable cuando
     * solo tenemos su nombre como String
     */
    public static int getDrawable(Context context, String name) {
        // junit Assert throws AssertionFailedError on null. getIdentifier returns 0 when no
        // drawable has that name.
        Assert.assertNotNull(context);
        Assert.assertNotNull(name);

        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public void setFondoCartaVisible(int position, boolean isTable) {
        if (isTable) {
            this.arrayTableCardsFondos.get(position).setVisibility(View.VISIBLE);
        } else {
            this.arrayMyFondos.get(position).setVisibility(View.VISIBLE);
        }
    }

    public void setFondoCartaInvisible(int position, boolean isTable) {
        if (isTable) {
            this.arrayTableCardsFondos.get(position).setVisibility(View.INVISIBLE);
        } else {
            this.arrayMyFondos.get(position).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Función llamada para mostrar un mensaje de aviso o de fin de partida
     */
    public void showAlertFinish(String title, String msg) {
        // This is an in-layout panel, not a dialog. alerta is kept so that pushes can hide it.
        alerta = (LinearLayout) findViewById(R.id.llAlert);
        tituloAlerta = (TextView) findViewById(R.id.tituloAlertDialogOkCancel);
        msgAlerta = (TextView) findViewById(R.id.textoAlertDialogOkCancel);

        tituloAlerta.setText(title);
        msgAlerta.setText(msg);
        alerta.setVisibility(View.VISIBLE);
    }

    /**
     * Función llamada para mostrar la opcion de revancha tras una partida
     * finalizada
     */
    public void showAlertFinishRevenge(String title, String msg) {
        alerta = (LinearLayout) findViewById(R.id.llAlertRevenge);
        tituloAlerta = (TextView) findViewById(R.id.tituloAlertDialogOkCancel_revenge);
        msgAlerta = (TextView) findViewById(R.id.textoAlertDialogOkCancel_revenge);
        bAlerta = (ImageButton) findViewById(R.id.bAlertDialog_revenge);

        // The revenge button asks for confirmation with code 5, which alertOKCancelOK and
        // alertOKCancelCancel handle.
        bAlerta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta.setVisibility(View.GONE);
                adoc.showAlertOKCancel("Aviso",
                        "¿Estás seguro de querer echar la revancha con " + escoba.game.opponent.nick + "?",
                        "Aceptar", "Cancelar", EscobaActivity.this, context, 5);
            }
        });

        tituloAlerta.setText(title);
        msgAlerta.setText(msg);
        alerta.setVisibility(View.VISIBLE);
    }

    /**
     * VIBRATE_TIME is also the delay between animation steps, matching the 300 ms moves.
     */
    public static final int VIBRATE_TIME = 300; // Variable con el tiempo de
                                                // vibración en milisegundos
                                                // utilizada en varios puntos
                                                // del código

    // Broadcast receiver para manejar la recepción de la push
    private final BroadcastReceiver mHandleNotificationReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered without a Handler, so onReceive runs on the main thread
            // and may touch the views directly.
            notificationReceived(intent);
        }
    };

}
