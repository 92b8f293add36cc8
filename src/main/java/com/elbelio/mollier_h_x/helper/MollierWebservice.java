/*
 * Wraps the app's calls to the Mollier web service: each public do* method sends one blocking
 * request through APIHelper, turns an unaccepted HTTP status into a WebserviceException that it
 * catches itself, and maps listed status codes to the app's checked exceptions and any other
 * exception to NetworkRequiredException. Requests and answers are XML, each read or written by a
 * fresh XStream set up with aliases and the two inner converters. User name, password and id live
 * in the shared CredentialHelper: doLogin and doRegistry fill it, doLogout empties it, and the
 * diagram calls and doGetWeatherData refuse to run without a stored user name.
 */
package com.elbelio.mollier_h_x.helper;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.table.TableUtils;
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
import com.elbelio.mollier_h_x.exceptions.WebserviceException;
import com.elbelio.mollier_h_x.model.AirFlowVO;
import com.elbelio.mollier_h_x.model.AirTransitionsVO;
import com.elbelio.mollier_h_x.model.DiagramVO;
import com.elbelio.mollier_h_x.model.GraphConfigurationVO;
import com.elbelio.mollier_h_x.model.UserVO;
import com.elbelio.mollier_h_x.model.WeatherEntryVO;
import com.elbelio.mollier_h_x.model.WeatherVO;
import com.elbelio.mollier_h_x.model.WellnessAreaVO;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.SingleValueConverter;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.CollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.io.xml.Xpp3Driver;
import com.thoughtworks.xstream.mapper.ClassAliasingMapper;
import com.thoughtworks.xstream.mapper.Mapper;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

import timber.log.Timber;

/**
 * Holds no state of its own besides the context, the credential helper and the base URL; every
 * parse builds a new XStream, so calls do not share parser setup.
 */
public class MollierWebservice
{
	/**
	 * Only used to reach the APIHelper instance for each request.
	 */
	private Context context;
	/**
	 * Shared credential store: written after a successful login or registry, emptied by doLogout,
	 * and read by every call that sends user name and password.
	 */
	private CredentialHelper credentialHelper;
	/**
	 * Built once in the constructor and left null if the URL cannot be formed; getUrl is its only
	 * reader.
	 */
	private URL baseUrl = null;

	public MollierWebservice(Context context, CredentialHelper credentialHelper)
	{
		this.context = context;
		this.credentialHelper = credentialHelper;
		try
		{
			this.baseUrl = new URL("http://api.example:8080/mollier-service/service");
		}
		catch (MalformedURLException e)
		{
			Timber.e(e, "Error performing MollierWebservice Malformed URL Exception occured");
		}
	}

	/**
	 * Either returns the user parsed from a 200 answer or throws: 409, 404 and 403 become
	 * NoUserItemFoundException, and any other status, an empty or unreadable body or a failed
	 * request become NetworkRequiredException, so the empty UserVO created first is never
	 * returned.
	 */
	public UserVO doLogin(UserVO user) throws LoginRequiredException, NetworkRequiredException, NoUserItemFoundException
	{
		UserVO localUser = new UserVO();
		try
		{
			Response<ResponseBody> response = APIHelper.getInstance(context).login(user.getUserName(), user.getPassword()).blockingGet();
			if (response.code() != HttpURLConnection.HTTP_OK)
			{
				throw new WebserviceException("Login failed", response.code());
			}
			else
			{
				localUser = getResponseUser(response.body().string());
				// The stored password is the one the caller sent, whatever the parsed answer holds
				// for it.
				localUser.setPassword(user.getPassword());

				// Credentials are written only after getResponseUser succeeded, so a failed parse
				// leaves the previous login in place.
				credentialHelper.setUserId(localUser.getUserId());
				credentialHelper.setUserName(localUser.getUserName());
				credentialHelper.setPassword(localUser.getPassword());
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Login was not successfull");

			if (HttpURLConnection.HTTP_CONFLICT == e.getErrorCode() || HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode() || HttpURLConnection.HTTP_FORBIDDEN == e.getErrorCode())
			{
				throw new NoUserItemFoundException();
			}
			// Any other status is a server failure, answered like the missing network.
			throw new NetworkRequiredException();
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doLogin Exception");
			// No answer or no readable one: reported as the missing network, not as an empty result.
			throw new NetworkRequiredException();
		}

		return localUser;
	}

	/**
	 * Emptying the user name makes the diagram calls and doGetWeatherData throw
	 * LoginRequiredException until the next login or registry.
	 */
	public void doLogout()
	{
		this.credentialHelper.setUserId("");
		this.credentialHelper.setUserName("");
		this.credentialHelper.setPassword("");
		
		// The local user table is cleared after the credentials, so a database error is only
		// logged and the user still ends up logged out.
		try
		{
			TableUtils.clearTable(Mollier_h_x.getDatabaseHelper().getConnectionSource(), UserVO.class);
		}
		catch (SQLException e)
		{
			Timber.e(e, "Error clearing user database table");
		}
	}

	/**
	 * Posts the user as <user> XML and, like doLogin, returns only a parsed user or throws: 409
	 * means the name is taken, 404 becomes NoUserItemFoundException, anything else
	 * NetworkRequiredException.
	 */
	public UserVO doRegistry(UserVO registryUser) throws NetworkRequiredException, UserAlreadyExistsException, NoUserItemFoundException, LoginRequiredException
	{
		UserVO user = new UserVO();
		try
		{
			Response<ResponseBody> response = APIHelper.getInstance(context).register(RequestBody.create(MediaType.parse("application/xml"), getRequestUserXML(registryUser))).blockingGet();
			if (response.code() != HttpURLConnection.HTTP_OK)
			{
				throw new WebserviceException("Registry failed", response.code());
			}
			else
			{
				user = getResponseUser(response.body().string());
				// As in doLogin, the password kept is the one sent, not the one in the answer.
				user.setPassword(registryUser.getPassword());

				credentialHelper.setUserId(user.getUserId());
				credentialHelper.setUserName(user.getUserName());
				credentialHelper.setPassword(user.getPassword());
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Registry was not successfull");

			if (HttpURLConnection.HTTP_CONFLICT == e.getErrorCode())
			{
				throw new UserAlreadyExistsException();
			}
			else if (HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode())
			{
				throw new NoUserItemFoundException();
			}
			// Any other status is a server failure, answered like the missing network.
			throw new NetworkRequiredException();
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doRegistry IOException");
			throw new NetworkRequiredException();
		}

		return user;
	}

	/**
	 * Authenticates with the name, password and id of the given user, not the stored ones. On 404,
	 * 401 or 500 it throws ChangeUserDataForbiddenException; on any other unaccepted status the
	 * catch ends without throwing and the empty UserVO created first is returned.
	 */
	public UserVO doChangeUserData(UserVO userVO) throws NetworkRequiredException, LoginRequiredException, ChangeUserDataForbiddenException
	{
		UserVO user = new UserVO();
		try
		{
			// A stored id of "0" is replaced with the given user's id before the request is sent,
			// and it stays replaced even if the request then fails.
			if(TextUtils.equals(credentialHelper.getUserId(), "0"))
			{
				credentialHelper.setUserId(userVO.getUserId());
			}

			Response<ResponseBody> response = APIHelper.getInstance(context).changeUserData(
					userVO.getUserName(), userVO.getPassword(), userVO.getUserId(),
					RequestBody.create(MediaType.parse("application/xml"), getRequestUserXML(userVO))).blockingGet();

			if (response.code() != HttpURLConnection.HTTP_OK)
			{
				throw new WebserviceException("Change user data failed", response.code());
			}
			else
			{
				user = getResponseUser(response.body().string());
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Change User Data was not successfull");

			if (HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode() || HttpURLConnection.HTTP_UNAUTHORIZED == e.getErrorCode() || HttpURLConnection.HTTP_INTERNAL_ERROR == e.getErrorCode())
			{
				throw new ChangeUserDataForbiddenException();
			}
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doChangeUserData IOException");
			throw new NetworkRequiredException();
		}

		return user;
	}

	/**
	 * Uses the stored credentials without checking them first. 404, 401 and 500 throw
	 * GetUserDataFailedException; any other unaccepted status returns the empty UserVO.
	 */
	public UserVO doGetUserData() throws NetworkRequiredException, LoginRequiredException, GetUserDataFailedException
	{
		UserVO user = new UserVO();
		try
		{
			Response<ResponseBody> response = APIHelper.getInstance(context).getUserData(credentialHelper.getUserName(), credentialHelper.getPassword(), credentialHelper.getUserId()).blockingGet();
			if (response.code() != HttpURLConnection.HTTP_OK)
			{
				throw new WebserviceException("Get user data failed", response.code());
			}
			else
			{
				user = getResponseUser(response.body().string());
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Get User Data was not successfull");

			if (HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode() || HttpURLConnection.HTTP_UNAUTHORIZED == e.getErrorCode() || HttpURLConnection.HTTP_INTERNAL_ERROR == e.getErrorCode())
			{
				throw new GetUserDataFailedException();
			}
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doGetUserData Exception");
			throw new NetworkRequiredException();
		}

		return user;
	}

	/**
	 * Sends the diagram as XML built by getRequestDiagramXML. 404, 401 and 403 throw
	 * AddOrUpdateDiagramDataFailedException; other unaccepted statuses return the diagram passed
	 * in unchanged.
	 */
	public DiagramVO doAddOrUpdateDiagramData(DiagramVO diagram) throws NetworkRequiredException, AddOrUpdateDiagramDataFailedException, LoginRequiredException
	{
		if(TextUtils.isEmpty(credentialHelper.getUserName()))
		{
			throw new LoginRequiredException();
		}

		try
		{
			// A parse error in getResponseDiagram is not caught there, so it reaches the generic
			// catch and becomes NetworkRequiredException.
			Response<ResponseBody> response = APIHelper.getInstance(context).addOrUpdateDiagramData(credentialHelper.getUserName(), credentialHelper.getPassword(),
					diagram.getDiagramID(), RequestBody.create(MediaType.parse("application/xml"), getRequestDiagramXML(diagram))).blockingGet();

			if (response.code() != HttpURLConnection.HTTP_OK && response.code() != HttpURLConnection.HTTP_NO_CONTENT)
			{
				throw new WebserviceException("Add or update diagram data failed", response.code());
			}
			else
			{
				// 204 carries no body: the diagram sent stays the result.
				diagram = response.code() == HttpURLConnection.HTTP_NO_CONTENT ? diagram : getResponseDiagram(response.body().string());
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Add or update diagram data was not successfull");

			if (HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode() || HttpURLConnection.HTTP_UNAUTHORIZED == e.getErrorCode() || HttpURLConnection.HTTP_FORBIDDEN == e.getErrorCode())
			{
				throw new AddOrUpdateDiagramDataFailedException();
			}
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doAddOrUpdateDiagramData Exception");
			throw new NetworkRequiredException();
		}

		return diagram;
	}

	/**
	 * Only the diagram id of the argument is used. 404, 401 and 403 throw
	 * GetDiagramDataFailedException; any other unaccepted status returns the empty DiagramVO
	 * created first.
	 */
	public DiagramVO doGetDiagramData(DiagramVO diagramVO) throws NetworkRequiredException, GetDiagramDataFailedException, LoginRequiredException
	{
		DiagramVO diagram = new DiagramVO();

		if(TextUtils.isEmpty(credentialHelper.getUserName()))
		{
			throw new LoginRequiredException();
		}

		try
		{
			Response<ResponseBody> response = APIHelper.getInstance(context).getDiagramData(credentialHelper.getUserName(), credentialHelper.getPassword(), diagramVO.getDiagramID()).blockingGet();
			if (response.code() != HttpURLConnection.HTTP_OK)
			{
				throw new WebserviceException("Get diagram data failed", response.code());
			}
			else
			{
				diagram = getResponseDiagram(response.body().string());
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Get Diagram Data was not successfull");

			if (HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode() || HttpURLConnection.HTTP_UNAUTHORIZED == e.getErrorCode() || HttpURLConnection.HTTP_FORBIDDEN == e.getErrorCode())
			{
				throw new GetDiagramDataFailedException();
			}
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doGetDiagramData Exception");
			throw new NetworkRequiredException();
		}

		return diagram;
	}

	/**
	 * A body that cannot be parsed does not throw here: getResponseDiagramList logs it and returns
	 * an empty list, so callers get the same result as for a user without diagrams.
	 */
	public List<DiagramVO> doGetDiagrams() throws NetworkRequiredException, GetDiagramsFailedException, LoginRequiredException
	{
		List<DiagramVO> diagrams = new ArrayList<>();

		if(TextUtils.isEmpty(credentialHelper.getUserName()))
		{
			throw new LoginRequiredException();
		}

		try
		{
			Response<ResponseBody> response = APIHelper.getInstance(context).getDiagrams(credentialHelper.getUserName(), credentialHelper.getPassword()).blockingGet();
			if (response.code() != HttpURLConnection.HTTP_OK)
			{
				throw new WebserviceException("Get diagram data failed", response.code());
			}
			else
			{
				diagrams = getResponseDiagramList(response.body().string());
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Get Diagrams was not successfull");

			if (HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode() || HttpURLConnection.HTTP_UNAUTHORIZED == e.getErrorCode() || HttpURLConnection.HTTP_FORBIDDEN == e.getErrorCode())
			{
				throw new GetDiagramsFailedException();
			}
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doGetDiagrams Exception");
			throw new NetworkRequiredException();
		}

		return diagrams;
	}

	/**
	 * Returns true for 200 or 204. 404, 401 and 403 throw DeleteDiagramDataFailedException; other
	 * unaccepted statuses leave the result false.
	 */
	public boolean doDeleteDiagramData(DiagramVO diagramVO) throws NetworkRequiredException, DeleteDiagramDataFailedException, LoginRequiredException
	{
		if(TextUtils.isEmpty(credentialHelper.getUserName()))
		{
			throw new LoginRequiredException();
		}

		boolean deletedDiagramData = false;

		try
		{
			Response<ResponseBody> response = APIHelper.getInstance(context).deleteDiagram(credentialHelper.getUserName(), credentialHelper.getPassword(), diagramVO.getDiagramID()).blockingGet();
			if (response.code() != HttpURLConnection.HTTP_OK && response.code() != HttpURLConnection.HTTP_NO_CONTENT)
			{
				throw new WebserviceException("Delete diagram data failed", response.code());
			}
			else
			{
				deletedDiagramData = true;
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Delete Diagram Data was not successfull");

			if (HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode() || HttpURLConnection.HTTP_UNAUTHORIZED == e.getErrorCode() || HttpURLConnection.HTTP_FORBIDDEN == e.getErrorCode())
			{
				throw new DeleteDiagramDataFailedException();
			}
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doDeleteDiagramData Exception");
			throw new NetworkRequiredException();
		}

		return deletedDiagramData;
	}

	/**
	 * Sends no credentials, so it runs without a login. 404, 401 and 500 throw
	 * GetWeatherDataFailedException; other unaccepted statuses and unparsable bodies give an empty
	 * list.
	 */
	public ArrayList<WeatherVO> doGetWeathers() throws NetworkRequiredException, LoginRequiredException, GetWeatherDataFailedException
	{
		ArrayList<WeatherVO> weathers = new ArrayList<>();
		try
		{
			Response<ResponseBody> response = APIHelper.getInstance(context).getWeathers().blockingGet();

			if (response.code() != HttpURLConnection.HTTP_OK)
			{
				throw new WebserviceException("Get weather data failed", response.code());
			}
			else
			{
				weathers = getResponseWeatherList(response.body().string());
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Get Weather Data was not successfull");

			if (HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode() || HttpURLConnection.HTTP_UNAUTHORIZED == e.getErrorCode() || HttpURLConnection.HTTP_INTERNAL_ERROR == e.getErrorCode())
			{
				throw new GetWeatherDataFailedException();
			}
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doGetWeatherData Exception");
			throw new NetworkRequiredException();
		}

		return weathers;
	}

	/**
	 * Needs a stored user name. If the body cannot be parsed, getResponseWeather returns an empty
	 * APIWeatherDetails whose entries list is null, so callers must check it.
	 */
	public APIWeatherDetails doGetWeatherData(String weatherId) throws NetworkRequiredException, LoginRequiredException, GetWeatherDataFailedException
	{
		APIWeatherDetails weather = new APIWeatherDetails();
		if(TextUtils.isEmpty(credentialHelper.getUserName()))
		{
			throw new LoginRequiredException();
		}

		try
		{
			Response<ResponseBody> response = APIHelper.getInstance(context).getWeatherData(credentialHelper.getUserName(), credentialHelper.getPassword(), weatherId).blockingGet();
			if (response.code() != HttpURLConnection.HTTP_OK)
			{
				throw new WebserviceException("Get weather data failed", response.code());
			}
			else
			{
				weather = getResponseWeather(response.body().string());
			}
		}
		catch (WebserviceException e)
		{
			Timber.w("Get Weather Data was not successfull");

			if (HttpURLConnection.HTTP_NOT_FOUND == e.getErrorCode() || HttpURLConnection.HTTP_UNAUTHORIZED == e.getErrorCode() || HttpURLConnection.HTTP_INTERNAL_ERROR == e.getErrorCode())
			{
				throw new GetWeatherDataFailedException();
			}
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice doGetWeatherData Exception");
			throw new NetworkRequiredException();
		}

		return weather;
	}

	/**
	 * Lets the parser build only this app's classes and the plain types XStream allows by default,
	 * so an answer cannot make it create any other class.
	 */
	private static void allowOnlyOwnTypes(XStream xStream)
	{
		// Must run before the wildcard: it resets the permissions to its defaults, which would
		// drop a wildcard added earlier.
		XStream.setupDefaultSecurity(xStream);
		// The double-star pattern covers every class below the app package, including the model
		// VOs and the nested API classes of this helper.
		xStream.allowTypesByWildcard(new String[] {"com.elbelio.mollier_h_x.**"});
	}

	/**
	 * The root <weather> becomes an APIWeatherDetails whose fields are filled from the elements of
	 * the same name, and each <entry> inside <entries> becomes an APIWeatherEntry with t and phi.
	 */
	private APIWeatherDetails getResponseWeather(String responseString)
	{
		XStream mXStream = new XStream(new Xpp3Driver());
		allowOnlyOwnTypes(mXStream);
		mXStream.alias("weather", APIWeatherDetails.class);
		mXStream.alias("entry", APIWeatherEntry.class);

		APIWeatherDetails weatherDetails = new APIWeatherDetails();

		try
		{
			long startTime = System.currentTimeMillis();
			weatherDetails = (APIWeatherDetails)mXStream.fromXML(responseString);
			// Milliseconds are turned into seconds for the log, for example 1530 ms gives 1.53.
			float duration = (float)(System.currentTimeMillis() - startTime) / 1000.0f;

			Timber.d("Parsing weather response took %.2f sec", duration);
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice getResponseWeather");
		}

		return weatherDetails;
	}

	/**
	 * This method is used to get the weather information
	 *
	 * @param weatherListXml Input XML
	 * @return The weatherlist
	 */
	private ArrayList<WeatherVO> getResponseWeatherList(String weatherListXml)
	{
		// The expected shape is a <weathers> root with <weather> children, each with an <entries>
		// list of <entry> elements.
		XStream mXStream = new XStream(new Xpp3Driver());
		allowOnlyOwnTypes(mXStream);
		mXStream.processAnnotations(APIWeather.class);
		mXStream.alias("weather", APIWeather.class);
		mXStream.alias("weathers", APIWeathers.class);
		mXStream.alias("entry", APIWeatherEntry.class);
		// Makes the <weather> children sit directly under the root, with no wrapper element around
		// the weathers list.
		mXStream.addImplicitCollection(APIWeathers.class, "weathers");

		long now = System.currentTimeMillis();
		APIWeathers responseWeatherList = new APIWeathers();

		try
		{
			responseWeatherList = (APIWeathers)mXStream.fromXML(weatherListXml);
		}
		catch (Exception e)
		{
			Timber.e(e, "Error performing MollierWebservice getResponseWeatherList");
		}

		long done = System.currentTimeMillis();

		// Counted only for the log line; with two cities holding 24 and 0 entries it logs 2 cities
		// with 24 entries.
		long entryCount = 0;
		for(APIWeather weather: responseWeatherList.weathers)
		{
			// A weather without <entries> keeps a null list.
			entryCount += weather.entries != null ? weather.entries.size() : 0;
		}

		Timber.d("Successfully parsed %d cities with %d entries in %.2f seconds", responseWeatherList.weathers.size(), entryCount, (done - now) / 1000.0f);

		// Copied because the field is typed List while callers expect an ArrayList; each
		// APIWeather is a WeatherVO, so the elements fit unchanged. After a failed parse this is
		// the empty list of the fresh APIWeathers.
		return new ArrayList<>(responseWeatherList.weathers);
	}

	/**
	 * The answer is read into APIDiagram, whose airFlows and transitions are plain lists, so no
	 * foreign collection converter is needed here. There is no try block: any parse error goes to
	 * the calling method.
	 */
	private DiagramVO getResponseDiagram(String responseString)
	{
		XStream mXStream = new XStream(new DomDriver());
		allowOnlyOwnTypes(mXStream);
		mXStream.processAnnotations(APIDiagram.class);
		mXStream.alias("diagram", APIDiagram.class);
		mXStream.alias("airFlow", APIAirflow.class);
		mXStream.alias("wellnessArea", WellnessAreaVO.class);
		mXStream.alias("graphConfiguration", GraphConfigurationVO.class);
		mXStream.alias("airTransition", AirTransitionsVO.class);
		// Reads every airTransition with the field names and numeric type codes also used when
		// sending.
		mXStream.registerConverter(new AirTransitionConverter());

		return (DiagramVO)mXStream.fromXML(responseString);
	}

	/**
	 * Reads a <diagrams> root whose diagram elements sit directly inside it. Any exception while
	 * setting up or parsing is logged and the empty list of a fresh DiagramsResponse is returned.
	 */
	private List<DiagramVO> getResponseDiagramList(String responseString)
	{
		XStream mXStream = new XStream(new Xpp3Driver());
		allowOnlyOwnTypes(mXStream);
		DiagramsResponse diagramsResponse = new DiagramsResponse();
		try
		{
			mXStream.autodetectAnnotations(true);
			mXStream.processAnnotations(
					new Class[] {DiagramsResponse.class, DiagramVO.class, AirFlowVO.class, AirTransitionsVO.class});
			// Lets ORMLite foreign collection fields of DiagramVO and AirFlowVO be filled while
			// parsing; the aliasing mapper is built over this XStream's own mapper.
			mXStream.registerConverter(new ForeignCollectionConverter(new ClassAliasingMapper(mXStream.getMapper())));
			mXStream.registerConverter(new AirTransitionConverter());
			// Converts an AirTransitionType met as a single value; its codes must stay equal to
			// those in AirTransitionConverter, or types would change between reading and sending.
			mXStream.registerConverter(new SingleValueConverter()
			{
				@Override
				public String toString(Object obj)
				{
					AirTransitionsVO.AirTransitionType type = (AirTransitionsVO.AirTransitionType)obj;
					switch(type)
					{
						case AirTransitionHeatingType: return "2";
						case AirTransitionAdiabaticHumidificationType: return "3";
						case AirTransitionCoolingType: return "4";
						case AirTransitionRotorDryingType: return "5";
						case AirTransitionMixingType: return "6";
						case AirTransitionIsothermicHumidificationType: return "7";
						case AirTransitionRotorHeatingType: return "8";
						case AirTransitionCoolDryingType: return "9";
						case AirTransitionStaticTempAndHumidityType:
						// Any type without its own case, including the static one, is written as
						// "1".
						default: return "1";
					}
				}

				@Override
				public Object fromString(String str)
				{
					// Text that is not a whole number throws NumberFormatException here, which
					// ends the whole list parse in the catch below.
					int value = Integer.parseInt(str);
					switch(value)
					{
						case 2: return AirTransitionsVO.AirTransitionType.AirTransitionHeatingType;
						case 3: return AirTransitionsVO.AirTransitionType.AirTransitionAdiabaticHumidificationType;
						case 4: return AirTransitionsVO.AirTransitionType.AirTransitionCoolingType;
						case 5: return AirTransitionsVO.AirTransitionType.AirTransitionRotorDryingType;
						case 6: return AirTransitionsVO.AirTransitionType.AirTransitionMixingType;
						case 7: return AirTransitionsVO.AirTransitionType.AirTransitionIsothermicHumidificationType;
						case 8: return AirTransitionsVO.AirTransitionType.AirTransitionRotorHeatingType;
						case 9: return AirTransitionsVO.AirTransitionType.AirTransitionCoolDryingType;
						case 1:
						// Unknown codes, for example 0 or 12, are read as the static type, the
						// same fallback AirTransitionConverter uses.
						default: return AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType;
					}
				}

				@Override
				public boolean canConvert(Class type)
				{
					return type.equals(AirTransitionsVO.AirTransitionType.class);
				}
			});

			diagramsResponse = (DiagramsResponse)mXStream.fromXML(responseString);
		}
		catch (Exception e)
		{
			Timber.e(e, "Error parsing diagram");
		}

		return diagramsResponse.diagrams;
	}

	/**
	 * No try block: a body that is not a <user> document throws, and the calling method turns that
	 * into NetworkRequiredException.
	 */
	private UserVO getResponseUser(String responseString)
	{
		XStream mXStream = new XStream(new DomDriver());
		allowOnlyOwnTypes(mXStream);
		mXStream.alias("user", UserVO.class);
		return (UserVO)mXStream.fromXML(responseString);
	}

	/**
	 * Writes every field XStream serialises by default under a <user> root; doRegistry and
	 * doChangeUserData send the result as the request body.
	 */
	private String getRequestUserXML(UserVO registryUser)
	{
		XStream mXStream = new XStream(new DomDriver());
		mXStream.alias("user", UserVO.class);
		return mXStream.toXML(registryUser);
	}

	/**
	 * Element names come from annotations found while writing; foreign collections are written as
	 * item lists through the inherited CollectionConverter marshalling, and transitions through
	 * AirTransitionConverter.
	 */
	private String getRequestDiagramXML(DiagramVO diagram)
	{
		XStream mXStream = new XStream(new Xpp3Driver());
		mXStream.autodetectAnnotations(true);

		mXStream.registerConverter(new ForeignCollectionConverter(new ClassAliasingMapper(mXStream.getMapper())));
		mXStream.registerConverter(new AirTransitionConverter());

		return mXStream.toXML(diagram);
	}

	/**
	 * Writes and reads an AirTransitionsVO element by element, with the type enum as a number from
	 * 1 to 9 and a generated name for transitions without one, so data read back equals what was
	 * sent.
	 */
	private class AirTransitionConverter implements Converter
	{
		@Override
		public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
		{
			AirTransitionsVO airTransition = (AirTransitionsVO)source;

			// A transition without an id is written without the airTransitionID element.
			if(airTransition.getAirTransitionID() != null)
			{
				writer.startNode("airTransitionID");
				context.convertAnother(airTransition.getAirTransitionID());
				writer.endNode();
			}

			// Transitions without a name are sent with "<index>." as their name
			String transitionName = airTransition.getName() != null ? airTransition.getName() : airTransition.getIndex() + ".";
			writer.startNode("name");
			context.convertAnother(transitionName);
			writer.endNode();

			writer.startNode("index");
			context.convertAnother(airTransition.getIndex());
			writer.endNode();

			writer.startNode("power");
			context.convertAnother(airTransition.getPower());
			writer.endNode();

			writer.startNode("relativeHumidity");
			context.convertAnother(airTransition.getRelativeHumidity());
			writer.endNode();

			writer.startNode("specificEnthalpy");
			context.convertAnother(airTransition.getSpecificEnthalpy());
			writer.endNode();

			writer.startNode("specificHumidity");
			context.convertAnother(airTransition.getSpecificHumidity());
			writer.endNode();

			writer.startNode("temperature");
			context.convertAnother(airTransition.getTemperature());
			writer.endNode();

			writer.startNode("type");
			// getType() must not return null here, since a switch on a null enum throws
			// NullPointerException.
			switch (airTransition.getType())
			{
				case AirTransitionHeatingType:
					context.convertAnother(2);
					break;
				case AirTransitionAdiabaticHumidificationType:
					context.convertAnother(3);
					break;
				case AirTransitionCoolingType:
					context.convertAnother(4);
					break;
				case AirTransitionRotorDryingType:
					context.convertAnother(5);
					break;
				case AirTransitionMixingType:
					context.convertAnother(6);
					break;
				case AirTransitionIsothermicHumidificationType:
					context.convertAnother(7);
					break;
				case AirTransitionRotorHeatingType:
					context.convertAnother(8);
					break;
				case AirTransitionCoolDryingType:
					context.convertAnother(9);
					break;
				case AirTransitionStaticTempAndHumidityType:
				default:
					// The static type and any type not listed above are sent as 1.
					context.convertAnother(1);
			}
			writer.endNode();

			writer.startNode("isNewTransition");
			context.convertAnother(airTransition.isNewTransition());
			writer.endNode();

			writer.startNode("mixingPercentage");
			context.convertAnother(airTransition.getMixingPercentage());
			writer.endNode();

			writer.startNode("airFlow");
			// The nested air flow is written by whatever converter XStream has for its class.
			context.convertAnother(airTransition.getAirFlow());
			writer.endNode();
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
		{
			// Uses the device's default locale number format for index and mixingPercentage, and
			// intValue drops any fraction; the float fields use Float.parseFloat, which ignores
			// the locale.
			NumberFormat numberFormat = DecimalFormat.getNumberInstance();

			AirTransitionsVO airTransition = new AirTransitionsVO();

			try
			{
				while (reader.hasMoreChildren())
				{
					// Each child is entered and left again below, so elements with unknown names
					// are skipped rather than breaking the read.
					reader.moveDown();

					if("name".equals(reader.getNodeName()))
					{
						airTransition.setName(reader.getValue());
					}
					else if("airTransitionID".equals(reader.getNodeName()))
					{
						airTransition.setAirTransitionID(reader.getValue());
					}
					else if("index".equals(reader.getNodeName()))
					{
						airTransition.setIndex(numberFormat.parse(reader.getValue()).intValue());
					}
					else if("power".equals(reader.getNodeName()))
					{
						airTransition.setPower(Float.parseFloat(reader.getValue()));
					}
					else if("relativeHumidity".equals(reader.getNodeName()))
					{
						airTransition.setRelativeHumidity(Float.parseFloat(reader.getValue()));
					}
					else if("specificEnthalpy".equals(reader.getNodeName()))
					{
						airTransition.setSpecificEnthalpy(Float.parseFloat(reader.getValue()));
					}
					else if("specificHumidity".equals(reader.getNodeName()))
					{
						airTransition.setSpecificHumidity(Float.parseFloat(reader.getValue()));
					}
					else if("temperature".equals(reader.getNodeName()))
					{
						airTransition.setTemperature(Float.parseFloat(reader.getValue()));
					}
					else if("type".equals(reader.getNodeName()))
					{
						switch (Integer.parseInt(reader.getValue()))
						{
							case 2:
								airTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionHeatingType);
								break;
							case 3:
								airTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionAdiabaticHumidificationType);
								break;
							case 4:
								airTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionCoolingType);
								break;
							case 5:
								airTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionRotorDryingType);
								break;
							case 6:
								airTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionMixingType);
								break;
							case 7:
								airTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionIsothermicHumidificationType);
								break;
							case 8:
								airTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionRotorHeatingType);
								break;
							case 9:
								airTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionCoolDryingType);
								break;
							case 1:
							default:
								airTransition.setType(AirTransitionsVO.AirTransitionType.AirTransitionStaticTempAndHumidityType);
						}
					}
					else if("mixingPercentage".equals(reader.getNodeName()))
					{
						airTransition.setMixingPercentage(numberFormat.parse(reader.getValue()).intValue());
					}
					else if("airFlow".equals(reader.getNodeName()))
					{
						// Reads the nested air flow as an AirFlowVO with the registered
						// converters.
						airTransition.setAirFlow((AirFlowVO)context.convertAnother(airTransition, AirFlowVO.class));
					}

					reader.moveUp();
				}
			}
			catch(ParseException e)
			{
				// An unparsable index or mixingPercentage stops the whole parse; callers see it as
				// a failed parse.
				throw new RuntimeException("Error parsing index");
			}

			// The default name "<index>." stands for a transition without a name
			String name = airTransition.getName();
			// Checked only after all children were read, so it works whether name comes before or
			// after index. For example, name "3." with index 3 becomes null, while "3." with index
			// 4 is kept.
			if(name != null && name.equals(airTransition.getIndex() + "."))
			{
				airTransition.setName(null);
			}
			else
			{
				airTransition.setName(name);
			}

			return airTransition;
		}

		@Override
		public boolean canConvert(Class type)
		{
			return type.equals(AirTransitionsVO.class);
		}
	}

	/**
	 * Fills ORMLite foreign collections during parsing: each list is started from the DAO's empty
	 * foreign collection for that field and filled with one converted item per child element.
	 */
	private class ForeignCollectionConverter extends CollectionConverter
	{
		public ForeignCollectionConverter(Mapper mapper)
		{
			super(mapper);
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			String nodeName = reader.getNodeName();
			if ("airFlows".equals(nodeName)) {
				try {
					// The empty collection comes from the DiagramVO DAO for its airFlows field;
					// each child element is read as an AirFlowVO.
					ForeignCollection<AirFlowVO> result = Mollier_h_x.getDatabaseHelper().getDao(DiagramVO.class).getEmptyForeignCollection("airFlows");
					while (reader.hasMoreChildren()) {
						reader.moveDown();
						result.add((AirFlowVO)context.convertAnother(result, AirFlowVO.class));
						reader.moveUp();
					}
					return result;
				} catch (SQLException e) {
					throw new RuntimeException("Error parsing airFlows");
				}
			} else if ("airTransitions".equals(nodeName)) {
				try {
					ForeignCollection<AirTransitionsVO> result = Mollier_h_x.getDatabaseHelper().getDao(AirFlowVO.class).getEmptyForeignCollection("airTransitions");
					while (reader.hasMoreChildren()) {
						reader.moveDown();
						result.add((AirTransitionsVO)context.convertAnother(result, AirTransitionsVO.class));
						reader.moveUp();
					}
					// Unlike airFlows, an airTransitions element without children yields null
					// instead of an empty collection.
					return result.size() == 0 ? null : result;
				} catch (SQLException e) {
					throw new RuntimeException("Error parsing airTransitions");
				}
			} else if("entries".equals(nodeName))
			{
				try
				{
					// Each child is read as an APIWeatherEntry and copied into a new
					// WeatherEntryVO, t as temperature and phi as relative humidity.
					ForeignCollection<WeatherEntryVO> result = Mollier_h_x.getDatabaseHelper().getDao(WeatherVO.class).getEmptyForeignCollection("entries");

					while (reader.hasMoreChildren())
					{
						reader.moveDown();
						APIWeatherEntry apiWeatherEntry = (APIWeatherEntry)context.convertAnother(result, APIWeatherEntry.class);
						WeatherEntryVO weatherEntry = new WeatherEntryVO();
						weatherEntry.setTemperature(apiWeatherEntry.t);
						weatherEntry.setRelativeHumidity(apiWeatherEntry.phi);
						result.add(weatherEntry);
						reader.moveUp();
					}

					return result;
				}
				catch (SQLException e)
				{
					throw new RuntimeException("Error parsing entries");
				}
				catch (Exception e)
				{
					throw new RuntimeException("Error parsing entries");
				}
			}

			// Collections with any other element name are handled as ordinary collections by the
			// base converter.
			return super.unmarshal(reader, context);
		}

		@Override
		public boolean canConvert(Class type) {
			// Accepts any ForeignCollection type, which the base converter would not accept, so
			// ORMLite fields reach the unmarshal above.
			if (ForeignCollection.class.isAssignableFrom(type)) {
				return true;
			}
			return super.canConvert(type);
		}
	}

	/* --------------------------------------------------------------------------------------------------------------- */
	/* Webservice data classes */

	public static class APIAirflow extends AirFlowVO implements Serializable
	{
		public List<AirTransitionsVO> airTransitions = new ArrayList<>();
	}

	/**
	 * Receive shape of a diagram used by getResponseDiagram; its air flows carry their transitions
	 * as plain lists.
	 */
	public static class APIDiagram extends DiagramVO implements Serializable
	{
		public List<APIAirflow> airFlows = new ArrayList<>();
	}

	/**
	 * The annotation makes the diagram elements sit directly under the <diagrams> root.
	 */
	@XStreamAlias("diagrams")
	public static class DiagramsResponse {
		@XStreamImplicit
		List<DiagramVO> diagrams = new ArrayList<>();
	}

	/**
	 * One weather value pair: t is copied to temperature and phi to relative humidity when
	 * converted to WeatherEntryVO.
	 */
	public static class APIWeatherEntry implements Serializable
	{
		public float t;
		public float phi;
	}

	/**
	 * Receive shape of a weather with its entries as a plain list; a weather without an <entries>
	 * element can end with a null list.
	 */
	public static class APIWeather extends WeatherVO implements Serializable
	{
		public List<APIWeatherEntry> entries = new ArrayList<>();
	}

	/**
	 * Root of the weather list answer; the elements arrive through the implicit collection set up
	 * in getResponseWeatherList.
	 */
	public static class APIWeathers implements Serializable
	{
		public List<APIWeather> weathers = new ArrayList<>();
	}

	/**
	 * Receive shape of one weather's details, filled from elements of the same names; no converter
	 * touches it, so entries stays the parsed APIWeatherEntry list.
	 */
	public static class APIWeatherDetails
	{
		public ArrayList<APIWeatherEntry> entries;
		public String fileName;
		public int isDefault;
		public String lastUpdate;
		public float latitude = 0;
		public float longitude = 0;
		public String nameDE;
		public String nameEN;
		public String nameFR;
		public String weatherID;
	}

	/* --------------------------------------------------------------------------------------------------------------- */
	/* Helper methods for all the requests */

	private URL getUrl(String path)
	{
		try
		{
			// Joins the base URL, a slash and the path, so "diagrams" is appended as a new last
			// path segment.
			return new URL(baseUrl.toString() + "/" + path);
		}
		catch (MalformedURLException e)
		{
			Timber.e(e, "Error performing MollierWebservice Malformed URL Exception occured: %s/%s", baseUrl.toString(), path);
		}

		// If the joined URL is malformed the error is logged and the base URL itself is returned.
		return baseUrl;
	}
}
