/*
 * Runs each request intent on the IntentService worker thread, sends it to one MollierWebservice
 * call, and broadcasts a reply intent whose action names either the result or the failure.
 * onHandleIntent initializes lazily, checks connectivity, dispatches on the intent action to the
 * do* helpers and maps each checked exception to an ANSWER_* action; results travel back in the
 * "data" extra. Diagram sync and the weather requests also write to the local database through the
 * Mollier_h_x.getDatabaseHelper() DAOs. A missing network leads to a synchronous retry that counts
 * attempts in the intent's "repeat" extra. The CredentialHelper is static, so service instances in
 * the process share it, while each instance builds its own webservice.
 */
package com.elbelio.mollier_h_x.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elbelio.mollier_h_x.Mollier_h_x;
import com.elbelio.mollier_h_x.exceptions.AddOrUpdateDiagramDataFailedException;
import com.elbelio.mollier_h_x.exceptions.ChangeUserDataForbiddenException;
import com.elbelio.mollier_h_x.exceptions.DeleteDiagramDataFailedException;
import com.elbelio.mollier_h_x.exceptions.GetDiagramDataFailedException;
import com.elbelio.mollier_h_x.exceptions.GetDiagramsFailedException;
import com.elbelio.mollier_h_x.exceptions.GetUserDataFailedException;
import com.elbelio.mollier_h_x.exceptions.GetWeatherDataFailedException;
import com.elbelio.mollier_h_x.exceptions.LoginRequiredException;
import com.elbelio.mollier_h_x.exceptions.NetworkRequiredException;
import com.elbelio.mollier_h_x.exceptions.NoUserItemFoundException;
import com.elbelio.mollier_h_x.exceptions.UserAlreadyExistsException;
import com.elbelio.mollier_h_x.helper.CredentialHelper;
import com.elbelio.mollier_h_x.helper.MollierWebservice;
import com.elbelio.mollier_h_x.helper.MollierWebservice.APIWeather;
import com.elbelio.mollier_h_x.helper.MollierWebservice.APIWeatherDetails;
import com.elbelio.mollier_h_x.helper.MollierWebservice.APIWeatherEntry;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WeatherEntryVO;
import com.elbelio.mollier_h_x.model.WeatherVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import timber.log.Timber;

/**
 * This service is responsible for all webservice calls against the Mollier webservice api
 * 
 * Intents to this service have a field for the intent action to specify the API function and another
 * field with the data object. All requested API functions produce an answer intent with their re-
 * spective data answer object.
 * 
 */
public class MollierService extends IntentService {

  /*****************************************************
   * INTENTS: Broadcast actions for the requested serviceActions. 
   * 
   *****************************************************/
  
  public static final String INTENT_DO_LOGIN = "com.elbelio.mollier_h_x.intent.action.INTENT_DO_LOGIN";
  public static final String INTENT_DO_LOGOUT = "com.elbelio.mollier_h_x.intent.action.INTENT_DO_LOGOUT";
  public static final String INTENT_DO_REGISTER = "com.elbelio.mollier_h_x.intent.action.INTENT_DO_REGISTER";
  public static final String INTENT_CHANGE_USER_DATA = "com.elbelio.mollier_h_x.intent.action.INTENT_CHANGE_USER_DATA";
  public static final String INTENT_DELETE_USER = "com.elbelio.mollier_h_x.intent.action.INTENT_DELETE_USER";
  public static final String INTENT_GET_USER_DATA = "com.elbelio.mollier_h_x.intent.action.INTENT_GET_USER_DATA";
  public static final String INTENT_GET_WEATHERS = "com.elbelio.mollier_h_x.intent.action.INTENT_GET_WEATHERS";
  public static final String INTENT_GET_WEATHER_DATA = "com.elbelio.mollier_h_x.intent.action.INTENT_GET_WEATHER_DATA";
  public static final String INTENT_GET_DIAGRAM_DATA = "com.elbelio.mollier_h_x.intent.action.INTENT_GET_DIAGRAM_DATA";
  public static final String INTENT_SYNC_DIAGRAMS = "com.elbelio.mollier_h_x.intent.action.INTENT_SYNC_DIAGRAMS";
  public static final String INTENT_DELETE_DIAGRAM_DATA = "com.elbelio.mollier_h_x.intent.action.INTENT_DELETE_DIAGRAM_DATA";
  public static final String INTENT_ADD_DIAGRAM_DATA = "com.elbelio.mollier_h_x.intent.action.INTENT_ADD_DIAGRAM_DATA";
  public static final String INTENT_UPDATE_DIAGRAM_DATA = "com.elbelio.mollier_h_x.intent.action.INTENT_UPDATE_DIAGRAM_DATA";
  
  /*****************************************************
   * ANSWERS: Broadcast actions indicating the result of the request of the webservice calls 
   * 
   *****************************************************/
  
  public static final String ANSWER_LOGIN_USER = "com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_USER";
  public static final String ANSWER_LOGOUT_USER = "com.elbelio.mollier_h_x.intent.action.ANSWER_LOGOUT_USER";
  public static final String ANSWER_REGISTER_USER = "com.elbelio.mollier_h_x.intent.action.ANSWER_REGISTER_USER";
  public static final String ANSWER_CHANGE_USER_DATA = "com.elbelio.mollier_h_x.intent.action.ANSWER_CHANGE_USER_DATA";
  public static final String ANSWER_DELETE_USER = "com.elbelio.mollier_h_x.intent.action.ANSWER_DELETE_USER";
  public static final String ANSWER_GET_USER_DATA = "com.elbelio.mollier_h_x.intent.action.ANSWER_GET_USER_DATA";
  public static final String ANSWER_GET_WEATHERS = "com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHERS";
  public static final String ANSWER_GET_WEATHER_DATA = "com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHER_DATA";
  public static final String ANSWER_GET_DIAGRAM_DATA = "com.elbelio.mollier_h_x.intent.action.ANSWER_GET_DIAGRAM_DATA";
  public static final String ANSWER_SYNC_DIAGRAMS = "com.elbelio.mollier_h_x.intent.action.ANSWER_SYNC_DIAGRAMS";
  public static final String ANSWER_DELETE_DIAGRAM_DATA = "com.elbelio.mollier_h_x.intent.action.ANSWER_DELETE_DIAGRAM_DATA";
  public static final String ANSWER_ADD_DIAGRAM_DATA = "com.elbelio.mollier_h_x.intent.action.ANSWER_ADD_DIAGRAM_DATA";
  public static final String ANSWER_UPDATE_DIAGRAM_DATA = "com.elbelio.mollier_h_x.intent.action.ANSWER_UPDATE_DIAGRAM_DATA";
  /**
   * The actions from here on are set only in onHandleIntent's catch blocks, so replies with these
   * actions carry no "data" extra.
   */
  public static final String ANSWER_LOGIN_REQUIRED = "com.elbelio.mollier_h_x.intent.action.ANSWER_LOGIN_REQUIRED";
  public static final String ANSWER_NETWORK_REQUIRED = "com.elbelio.mollier_h_x.intent.action.ANSWER_NETWORK_REQUIRED";
  public static final String ANSWER_NO_USER_FOUND = "com.elbelio.mollier_h_x.intent.action.ANSWER_NO_USER_FOUND";
  public static final String ANSWER_USER_ALREADY_EXISTS = "com.elbelio.mollier_h_x.intent.action.ANSWER_USER_ALREADY_EXISTS";
  public static final String ANSWER_CHANGE_USER_DATA_FORBIDDEN = "com.elbelio.mollier_h_x.intent.action.ANSWER_CHANGE_USER_DATA_FORBIDDEN";
  public static final String ANSWER_DELETE_USER_FAILED = "com.elbelio.mollier_h_x.intent.action.ANSWER_DELETE_USER_FAILED";
  public static final String ANSWER_GET_USER_DATA_FAILED = "com.elbelio.mollier_h_x.intent.action.ANSWER_GET_USER_DATA_FAILED";
  public static final String ANSWER_GET_WEATHERS_FAILED = "com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHERS_FAILED";
  public static final String ANSWER_GET_WEATHER_DATA_FAILED = "com.elbelio.mollier_h_x.intent.action.ANSWER_GET_WEATHER_DATA_FAILED";
  public static final String ANSWER_GET_DIAGRAM_DATA_FAILED = "com.elbelio.mollier_h_x.intent.action.ANSWER_GET_DIAGRAM_DATA_FAILED";
  public static final String ANSWER_DELETE_DIAGRAM_DATA_FAILED = "com.elbelio.mollier_h_x.intent.action.ANSWER_DELETE_DIAGRAM_DATA_FAILED";
  public static final String ANSWER_SYNC_DIAGRAMS_FAILED = "com.elbelio.mollier_h_x.intent.action.ANSWER_SYNC_DIAGRAMS_FAILED";
  public static final String ANSWER_ADD_OR_UPDATE_DIAGRAM_DATA_FAILED = "com.elbelio.mollier_h_x.intent.action.ANSWER_ADD_OR_UPDATE_DIAGRAM_DATA_FAILED";
  
  /**
   * Upper bound checked against the "repeat" extra, which starts at 1, so 3 means three attempts
   * in all: the first run and two retries.
   */
  public static final Integer NUM_MAX_REPETITIONS = 3;  
  
  /**
   * Static, so it is created by the first init() in the process and reused by later service
   * instances, even after the system recreates the service.
   */
  private static CredentialHelper staticCredentialHelper = null;
  
  
  /**
   * Per instance, so a recreated service runs init() again and builds a new webService around the
   * shared CredentialHelper.
   */
  private Boolean isInitialized = false;
  private MollierWebservice webService;
  
  
  /**
   * The name passed to IntentService is used for its worker thread.
   */
  public MollierService() {
    super("MollierService");
  }
  
  /**
   * Creates the CredentialHelper if needed and the webservice used for the calls
   * 
   */
  private void init() {
    // Only the first initialization creates the helper. It uses the application context so that it
    // does not hold on to this service instance.
    if (MollierService.staticCredentialHelper == null) {
       MollierService.staticCredentialHelper = new CredentialHelper(this.getApplicationContext());
    }
    this.webService = new MollierWebservice(this.getApplicationContext(), MollierService.staticCredentialHelper);
    this.isInitialized = true;
  }
  
  /**
   * Tries to restart the handling of an intent
   */
  protected Boolean restartIntent(Intent intent) {
    // Retries by calling onHandleIntent again on the same thread right away, with no delay between
    // attempts. A return of true means the nested call has already run to its end and sent its own
    // broadcast, so the caller must not send one. Trace: with no "repeat" extra the count is 1; 1
    // < 3 stores 2 and reruns; 2 < 3 stores 3 and reruns; at 3 the method logs, returns false, and
    // the caller broadcasts ANSWER_NETWORK_REQUIRED.
    Boolean willRestart = false;
    
    // A first-time intent has no "repeat" extra and counts as attempt 1.
    Integer repetitions = intent.getIntExtra("repeat", 1);
    if (repetitions >= MollierService.NUM_MAX_REPETITIONS) {
      // Don't do this anymore
      Timber.e("Intent could not be processed %d times. Giving up.", repetitions);
    } else {
      repetitions++;
      Timber.e("Intent could not be processed. Trying to execute the intent for the %s. time...", repetitions);
      willRestart = true;
      // The count is written into the same Intent object, so the nested onHandleIntent reads the
      // raised value.
      intent.putExtra("repeat", repetitions);
      onHandleIntent(intent);
    }
    
    return willRestart;
  }


  /**
   * Handles one request intent per call. The action chooses the helper, the helper's result goes
   * into the "data" extra, and any declared exception is caught and turned into a failure action.
   * Only the network failure can retry. In every other case exactly one broadcast goes out at the
   * end. The request payload is read from the "user", "weather" or "diagram" extra, depending on
   * the action.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // init() needs getApplicationContext(), so it runs here on first use and not in the
    // constructor.
    if (!this.isInitialized) { this.init(); }

    String serviceAction = intent.getAction();
    Intent serviceAnswer = new Intent();
    Timber.v("Received intent of type %s", serviceAction);
    try {
      // Runs before every action, logout included, so no webservice call starts while offline. Its
      // exception takes the retry path below.
      this.testNetworkAvailability();
      if (serviceAction.equals(INTENT_DO_LOGIN)) {
        // Login, register and change-user-data all read a Serializable UserVO from the "user"
        // extra and reply with the UserVO the webservice returns.
        serviceAnswer.putExtra("data", this.doLogin((UserVO) intent.getSerializableExtra("user")));
        serviceAnswer.setAction(ANSWER_LOGIN_USER);
      } else if (serviceAction.equals(INTENT_DO_LOGOUT)) {
        this.doLogout();
        serviceAnswer.setAction(ANSWER_LOGOUT_USER);
      } else if (serviceAction.equals(INTENT_DO_REGISTER)) {
        serviceAnswer.putExtra("data", this.doRegistry((UserVO) intent.getSerializableExtra("user")));
        serviceAnswer.setAction(ANSWER_REGISTER_USER);
      } else if (serviceAction.equals(INTENT_CHANGE_USER_DATA)) {
        serviceAnswer.putExtra("data", this.doChangeUserData((UserVO) intent.getSerializableExtra("user")));
        serviceAnswer.setAction(ANSWER_CHANGE_USER_DATA);
      } else if (serviceAction.equals(INTENT_GET_USER_DATA)) {
        serviceAnswer.putExtra("data", this.doGetUserData());
        serviceAnswer.setAction(ANSWER_GET_USER_DATA);
      } else if (serviceAction.equals(INTENT_GET_WEATHERS)) {
        // The payload here is a boolean that says whether the fetched weather list was stored
        // locally. The weather data itself goes to the database, not into the broadcast.
        serviceAnswer.putExtra("data", this.doGetWeathers());
        serviceAnswer.setAction(ANSWER_GET_WEATHERS);
      } else if (serviceAction.equals(INTENT_GET_WEATHER_DATA)) {
        serviceAnswer.putExtra("data", this.doGetWeatherData(intent.getStringExtra("weather")));
        serviceAnswer.setAction(ANSWER_GET_WEATHER_DATA);
      } else if (serviceAction.equals(INTENT_GET_DIAGRAM_DATA)) {
        serviceAnswer.putExtra("data", this.doGetDiagramData((DiagramVO) intent.getSerializableExtra("diagram")));
        serviceAnswer.setAction(ANSWER_GET_DIAGRAM_DATA);
      } else if (serviceAction.equals(INTENT_SYNC_DIAGRAMS)) {
        // Replies with true or false from the sync. A failure inside the sync usually becomes
        // false with ANSWER_SYNC_DIAGRAMS. Only exceptions from fetching the server list produce a
        // failure action.
        serviceAnswer.putExtra("data", this.doSyncDiagrams());
        serviceAnswer.setAction(ANSWER_SYNC_DIAGRAMS);
      } else if (serviceAction.equals(INTENT_DELETE_DIAGRAM_DATA)) {
        serviceAnswer.putExtra("data", this.doDeleteDiagramData((DiagramVO) intent.getSerializableExtra("diagram")));
        serviceAnswer.setAction(ANSWER_DELETE_DIAGRAM_DATA);
      } else if (serviceAction.equals(INTENT_ADD_DIAGRAM_DATA)) {
        serviceAnswer.putExtra("data", this.doAddDiagramData((DiagramVO) intent.getSerializableExtra("diagram")));
        serviceAnswer.setAction(ANSWER_ADD_DIAGRAM_DATA);
      } else if (serviceAction.equals(INTENT_UPDATE_DIAGRAM_DATA)) {
        serviceAnswer.putExtra("data", this.doUpdateDiagramData((DiagramVO) intent.getSerializableExtra("diagram")));
        serviceAnswer.setAction(ANSWER_UPDATE_DIAGRAM_DATA);        
      }
    }  catch (LoginRequiredException e) {
      serviceAnswer.setAction(ANSWER_LOGIN_REQUIRED);
    }  catch (NetworkRequiredException e) {
      // If a retry ran, the nested call has already broadcast its own reply, so this invocation
      // ends without sending one.
      if (this.restartIntent(intent)) {
        // Do not send broadcast if we restart the service
        return;
      } else {
        serviceAnswer.setAction(ANSWER_NETWORK_REQUIRED);        
      }
    } catch (NoUserItemFoundException e) {
      serviceAnswer.setAction(ANSWER_NO_USER_FOUND);
    }  catch (UserAlreadyExistsException e) {
      serviceAnswer.setAction(ANSWER_USER_ALREADY_EXISTS);
    }  catch (ChangeUserDataForbiddenException e) {
      serviceAnswer.setAction(ANSWER_CHANGE_USER_DATA_FORBIDDEN);
    } catch (GetUserDataFailedException e) {
      serviceAnswer.setAction(ANSWER_GET_USER_DATA_FAILED);
    } catch (GetWeatherDataFailedException e) {
      // Both weather requests fail with this exception, so both map to ANSWER_GET_WEATHERS_FAILED.
      serviceAnswer.setAction(ANSWER_GET_WEATHERS_FAILED);
    } catch (GetDiagramDataFailedException e) {
      serviceAnswer.setAction(ANSWER_GET_DIAGRAM_DATA_FAILED);
    } catch (DeleteDiagramDataFailedException e) {
      serviceAnswer.setAction(ANSWER_DELETE_DIAGRAM_DATA_FAILED);
    } catch (AddOrUpdateDiagramDataFailedException e) {
      serviceAnswer.setAction(ANSWER_ADD_OR_UPDATE_DIAGRAM_DATA_FAILED);
    } catch (GetDiagramsFailedException e) {
      serviceAnswer.setAction(ANSWER_SYNC_DIAGRAMS_FAILED);
    }
    
    Timber.v("Sending intent of type %s", serviceAnswer.getAction());
    serviceAnswer.addCategory(Intent.CATEGORY_DEFAULT);
    // Sent as an ordinary global broadcast. Every outcome reaches this line except a retried
    // network failure.
    this.sendBroadcast(serviceAnswer);
  }
  
  /**
   * Fails when the device has no active network or when that network is not yet connected, for
   * example while it is still connecting.
   */
  public void testNetworkAvailability() throws NetworkRequiredException  {
    ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo niAktiv = cm.getActiveNetworkInfo();
    if (niAktiv == null || !niAktiv.isConnected()) {
      throw new NetworkRequiredException();
    }
  }
  
  /*****************************************************
   * COMMUNICATION WITH THE WEBSERVICE
   * 
   *****************************************************/
  
  private UserVO doLogin(UserVO user) throws LoginRequiredException, NetworkRequiredException, NoUserItemFoundException {
    // These helpers pass straight through to MollierWebservice. Their declared exceptions go
    // unchanged to the catch blocks in onHandleIntent.
    return this.webService.doLogin(user);
  }
  
  private void doLogout() {
    this.webService.doLogout();
  }
  
  private UserVO doRegistry(UserVO user) throws LoginRequiredException, NetworkRequiredException, NoUserItemFoundException, UserAlreadyExistsException {
    return this.webService.doRegistry(user);
  }
  
  private UserVO doChangeUserData(UserVO user) throws LoginRequiredException, NetworkRequiredException, NoUserItemFoundException, ChangeUserDataForbiddenException {
    return this.webService.doChangeUserData(user);
  }
  
  private UserVO doGetUserData() throws LoginRequiredException, NetworkRequiredException, NoUserItemFoundException, GetUserDataFailedException {
    return this.webService.doGetUserData();
  }
  
  private DiagramVO doGetDiagramData(DiagramVO diagram) throws LoginRequiredException, NetworkRequiredException, GetDiagramDataFailedException {
    return this.webService.doGetDiagramData(diagram);
  }
  
  /**
   * Two-way diagram sync between the local database and the server. In the first phase, local rows
   * flagged for deletion are deleted on the server, and rows with ID "0" are uploaded. In the
   * second phase, the server list is fetched and each server diagram is inserted locally or
   * replaces the local copy, unless the local copy was modified more recently. In that case the
   * local copy is pushed instead. Finally the "0" rows read at the start are removed. Every
   * exception inside the two try blocks, including the declared webservice exceptions, is logged
   * and turned into false. Only doGetDiagrams can throw out of this method.
   */
  private boolean doSyncDiagrams() throws NetworkRequiredException, GetDiagramsFailedException, AddOrUpdateDiagramDataFailedException, DeleteDiagramDataFailedException, LoginRequiredException {    
    // This list holds the snapshot read at the start of the sync and is used again at the end.
    // Rows that phase two creates are not in it.
    List<DiagramVO> localDiagrams = new ArrayList<DiagramVO>();
    
    try {
      localDiagrams = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).queryForAll();
      // Add or Update Diagram
      for (DiagramVO localDiagram : localDiagrams) {
        // The local row is removed only when the server reports success. If the server returns
        // false, the row stays flagged and is tried again on the next sync.
        if (localDiagram.isWillDelete()) {
          // Delete on server and locally
          if (this.webService.doDeleteDiagramData(localDiagram)) {
            Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).delete(localDiagram);
          }
        } else {
          // The uploaded object's return value is not used, and this local row keeps ID "0". It is
          // deleted at the end of the sync, so the diagram stays local only if the server list
          // fetched below contains it.
          if (localDiagram.getDiagramID().equals("0")) {
            // DiagramID==0 means, that this diagram does not yet exist on the backend and needs to be uploaded
            localDiagram.setLastUpdate(System.currentTimeMillis());
            localDiagram.setLastModification(System.currentTimeMillis());
            this.webService.doAddOrUpdateDiagramData(localDiagram);
          }
        }
      }
    } catch (Exception localDiagramException) {
      Timber.e(localDiagramException, "Error performing MollierService doSyncDiagrams() sync local diagrams");
      return false;
    }
    
    // Outside the try, so its exceptions reach onHandleIntent. By this point the phase-one uploads
    // and deletions have already taken effect.
    List<DiagramVO> serverDiagrams = this.webService.doGetDiagrams();
    
    try {
      
      // Add Diagrams to local db
      for (DiagramVO serverDiagram : serverDiagrams) {
        
        // Matches the local row on the server's diagramID. A local diagram with a non-zero ID that
        // the server no longer lists is left untouched.
        DiagramVO localOldDiagram = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).queryBuilder().where().eq("diagramID", serverDiagram.getDiagramID()).queryForFirst();
        if (localOldDiagram == null) {
          // Add new Diagram
          
        } else {
          
          // Newest modification wins. For example, server 1000 and local 2000 pushes the local
          // copy and keeps the local rows. Server 2000 and local 2000, or a newer server copy,
          // replaces the local rows. The new timestamps are set on the object sent to the server;
          // the local row is not written here.
          if (serverDiagram.getLastModification() < localOldDiagram.getLastModification()) {
            // We need to update the server Diagram to match our local version
            localOldDiagram.setLastUpdate(System.currentTimeMillis());
            localOldDiagram.setLastModification(System.currentTimeMillis());
            this.webService.doAddOrUpdateDiagramData(localOldDiagram);
            continue;
          }          
          
          // Diagram will be overwritten
          Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class).delete(localOldDiagram.getGraphConfiguration());
          Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class).delete(localOldDiagram.getWellnessArea());
          Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).delete(localOldDiagram.getAirFlows());
          // The old copy's graph configuration, wellness area and air flows are removed together
          // with its diagram row, so the server copy can be inserted fresh below.
          Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).delete(localOldDiagram);
        }        
        
        // Back-references are set before any insert. getGraphConfiguration() and getWellnessArea()
        // must not be null here; a null throws and the sync returns false.
        serverDiagram.getGraphConfiguration().setDiagram(serverDiagram);
        serverDiagram.getWellnessArea().setDiagram(serverDiagram);
        Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class).create(serverDiagram.getGraphConfiguration());    
        Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class).create(serverDiagram.getWellnessArea());
        Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).create(serverDiagram);
        
        // The two child rows are written again after the diagram row exists, so their stored
        // reference matches the diagram as it was persisted.
        Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class).update(serverDiagram.getGraphConfiguration());    
        Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class).update(serverDiagram.getWellnessArea());
        
        // getAirFlows() must not be null, since size() is called on it. A null transitions list on
        // an air flow is skipped. createOrUpdate is used for both levels, so rows that already
        // exist are updated rather than duplicated.
        if (serverDiagram.getAirFlows().size() > 0) {
          for (AirFlowVO airflow : serverDiagram.getAirFlows()) {
            // Add the airflow to the diagram
            airflow.setDiagram(serverDiagram);
            
            if (airflow.getAirTransitions() != null && airflow.getAirTransitions().size() > 0) {
              for (AirTransitionsVO transition : airflow.getAirTransitions()) {
                // Add the transition to the airflow
                transition.setAirFlow(airflow);
                
                Mollier_h_x.getDatabaseHelper().getDao(AirTransitionsVO.class).createOrUpdate(transition);
              }
            }
            Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).createOrUpdate(airflow);
          }
        }
      }       
      
      // Delete all locally created diagrams with id 0
      for (DiagramVO localDiagram : localDiagrams) {
        if (localDiagram.getDiagramID().equals("0")) {
          Mollier_h_x.getDatabaseHelper().getDao(GraphConfigurationVO.class).delete(localDiagram.getGraphConfiguration());
          Mollier_h_x.getDatabaseHelper().getDao(WellnessAreaVO.class).delete(localDiagram.getWellnessArea());
          Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).delete(localDiagram.getAirFlows());
          Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).delete(localDiagram);
        }
      }
      
      return true;
    } catch (Exception e) {
      Timber.e(e, "Error performing MollierService doSyncDiagrams() add server diagrams");
      return false;
    }
  }
  
  private boolean doDeleteDiagramData(DiagramVO diagram) throws LoginRequiredException, NetworkRequiredException, DeleteDiagramDataFailedException {
    return this.webService.doDeleteDiagramData(diagram);
  }
  
  /**
   * Add and update use the same webservice call, so whether a diagram is created or updated on the
   * server does not depend on which request action was used.
   */
  private DiagramVO doAddDiagramData(DiagramVO diagram) throws LoginRequiredException, NetworkRequiredException, AddOrUpdateDiagramDataFailedException {
    return this.webService.doAddOrUpdateDiagramData(diagram);
  }
  
  private DiagramVO doUpdateDiagramData(DiagramVO diagram) throws LoginRequiredException, NetworkRequiredException, AddOrUpdateDiagramDataFailedException {
    return this.webService.doAddOrUpdateDiagramData(diagram);
  }
  
  /**
   * Downloads the weather list and upserts each weather by weatherID, then replaces its stored
   * entries with the fetched ones. Exceptions from the download reach onHandleIntent. Any database
   * error, or an item that is not an APIWeather, is logged and returns false. Weathers processed
   * before the error stay stored.
   */
  private boolean doGetWeathers() throws LoginRequiredException, NetworkRequiredException, GetWeatherDataFailedException {
    ArrayList<WeatherVO> weathers = this.webService.doGetWeathers();
    
    try {
    
      for (final WeatherVO weatherVO : weathers) {
        WeatherVO oldWeather = Mollier_h_x
             .getDatabaseHelper()
             .getDao(WeatherVO.class)
             .queryBuilder().where()
             .eq("weatherID", weatherVO.getWeatherID())
             .queryForFirst();
        
        // A null or empty entries list counts as having no children and skips the entry insert
        // below.
        boolean hasEntries = (((APIWeather) weatherVO).entries != null && ((APIWeather) weatherVO).entries.size() > 0);
         
        if (oldWeather == null) {
          // A new weather is created before its entries, so each entry's setWeather points at a
          // stored row.
          weatherVO.setHasChildren(hasEntries);
          
          // Add this weather
          Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class).create(weatherVO);
        } else {
          // Update this weather
          weatherVO.set_id(oldWeather.get_id());
          // Reusing the existing _id makes update overwrite the same row instead of adding a
          // second weather with the same weatherID.
          weatherVO.setHasChildren(hasEntries);
          
          Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class).update(weatherVO);
          // The entries fetched below replace the stored ones.
          Mollier_h_x.getDatabaseHelper().getDao(WeatherEntryVO.class).delete(oldWeather.getEntries());
        }
        
        if (hasEntries) {
          // The iterator is final so the anonymous Callable can use it. It walks the same list
          // that was checked for entries above.
          final Iterator<APIWeatherEntry> itr = ((APIWeather) weatherVO).entries.iterator();      
          long start = System.currentTimeMillis();
          // callBatchTasks runs every insert in the Callable as one batch instead of committing
          // each row separately. An exception inside it ends up in the catch below.
          Mollier_h_x.getDatabaseHelper().getDao(WeatherEntryVO.class).callBatchTasks(new Callable<Object>() {            
            @Override
            public Object call() throws Exception {
              while (itr.hasNext()) {
                APIWeatherEntry entry = itr.next();
                WeatherEntryVO weatherEntryVO = new WeatherEntryVO();
                weatherEntryVO.setRelativeHumidity(entry.phi);
                weatherEntryVO.setTemperature(entry.t);
                weatherEntryVO.setWeather(weatherVO);            
                Mollier_h_x.getDatabaseHelper().getDao(WeatherEntryVO.class).createOrUpdate(weatherEntryVO);
              }
              return null;
            }
          });
          
          // Elapsed milliseconds are divided by 1000f for the log; for example, 1500 ms prints as
          // "1.50 s".
          Timber.d("Saving weather entries to db took %.2f s", (System.currentTimeMillis() - start)/1000f);          
        }
      }
    } catch (Exception e) {
      Timber.e(e, "Error performing MollierService doGetWeathers()");
      return false;
    }
    
    return true;
  }
  
  /**
   * Calls the API for getting weather data and stores the returned data to the local db.
   * 
   * @param weatherID id of the requested weather
   * @return true if the data was stored, false if storing failed
   * @throws LoginRequiredException
   * @throws NetworkRequiredException
   * @throws GetWeatherDataFailedException
   */
  private boolean doGetWeatherData(String weatherID) throws LoginRequiredException, NetworkRequiredException, GetWeatherDataFailedException {
    // Exceptions from this download reach onHandleIntent. Only the local storing below is turned
    // into a false result.
    APIWeatherDetails apiWeatherDetails = this.webService.doGetWeatherData(weatherID);
    
    final WeatherVO weatherVO = new WeatherVO();
    weatherVO.setNameDE(apiWeatherDetails.nameDE);
    weatherVO.setDefault(apiWeatherDetails.isDefault);
    weatherVO.setFileName(apiWeatherDetails.fileName);
    weatherVO.setLastUpdate(apiWeatherDetails.lastUpdate);
    weatherVO.setLatitude(apiWeatherDetails.latitude);
    weatherVO.setLongitude(apiWeatherDetails.longitude);
    weatherVO.setNameEN(apiWeatherDetails.nameEN);
    weatherVO.setNameFR(apiWeatherDetails.nameFR);
    weatherVO.setWeatherID(apiWeatherDetails.weatherID);
    
    try {
      
      // The lookup uses the requested weatherID, so an existing row for that ID is overwritten
      // with the fetched details.
      WeatherVO oldWeather = Mollier_h_x
          .getDatabaseHelper()
          .getDao(WeatherVO.class)
          .queryBuilder().where()
          .eq("weatherID", weatherID)
          .queryForFirst();
      
      if (oldWeather == null) {        
        // Add this weather
        Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class).create(weatherVO);
      } else {
        // Update this weather
        weatherVO.set_id(oldWeather.get_id());
        weatherVO.setHasChildren(true);
        
        Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class).update(weatherVO);
        // The entries fetched below replace the stored ones.
        Mollier_h_x.getDatabaseHelper().getDao(WeatherEntryVO.class).delete(oldWeather.getEntries());
      }
      
      // Only null is checked here. An empty list runs an empty batch and stores no entries, while
      // the old entries of an existing weather have already been deleted above.
      if (apiWeatherDetails.entries != null) {
        final Iterator<APIWeatherEntry> itr = apiWeatherDetails.entries.iterator(); 
        
        long start = System.currentTimeMillis();
        Mollier_h_x.getDatabaseHelper().getDao(WeatherEntryVO.class).callBatchTasks(new Callable<Object>() {            
          @Override
          public Object call() throws Exception {
            while (itr.hasNext()) {
              APIWeatherEntry entry = itr.next();
              WeatherEntryVO weatherEntryVO = new WeatherEntryVO();
              weatherEntryVO.setRelativeHumidity(entry.phi);
              weatherEntryVO.setTemperature(entry.t);
              weatherEntryVO.setWeather(weatherVO);            
              Mollier_h_x.getDatabaseHelper().getDao(WeatherEntryVO.class).createOrUpdate(weatherEntryVO);
            }
            return null;
          }
        });
        
        Timber.d("Saving weather entries to db took %.2f s", (System.currentTimeMillis() - start)/1000f);         
      }
    } catch (Exception e) {
      Timber.e(e, "Error performing MollierService doGetWeatherData()");
      return false;
    }
    
    return true;
  }
  
}
